package com.zendeno.integrations.util;

import com.zendeno.integrations.protocol.ZendeNoErrorHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Platform, file and command line helpers shared by the integrations.
 */
public class IntegrationUtil {
    private static final String OS_NAME = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
    private static final String AGENT_PATH = "-agentpath:";

    private IntegrationUtil() {
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static Map<String, String> getEnvironment() {
        return System.getenv();
    }

    /**
     * The installation directory is the parent of the folder holding the executable, so
     * "/opt/zendeno/bin/zendeno" gives "/opt/zendeno".
     */
    public static String getInstallDir(String zendenoExecutable) {
        return new File(zendenoExecutable).getAbsoluteFile().getParentFile().getParent();
    }

    /**
     * The name of the folder holding the agent library of an "-agentpath:" argument, so
     * "-agentpath:/opt/z/bin/linux-x64/libzendenoti.so=port=8849" gives "linux-x64". Without an
     * agent path, the platform of the running JVM.
     */
    public static String extractPlatform(String agentArgs) {
        int start = agentArgs.indexOf(AGENT_PATH);
        if (start == -1) {
            return currentPlatform();
        }
        String library = agentArgs.substring(start + AGENT_PATH.length());
        int optionsIndex = library.indexOf('=');
        if (optionsIndex != -1) {
            library = library.substring(0, optionsIndex);
        }
        return new File(new File(library).getParent()).getName();
    }

    private static String currentPlatform() {
        String os = isWindows() ? "windows" : OS_NAME.startsWith("mac") ? "macos" : OS_NAME.replace(' ', '-');
        String arch = System.getProperty("os.arch");
        if (arch.equals("amd64") || arch.equals("x86_64")) {
            arch = "x64";
        } else if (arch.equals("x86") || arch.equals("i386")) {
            arch = "x86";
        }
        return os + "-" + arch;
    }

    /**
     * The platform's native library folder, relative to the installation directory.
     */
    public static String getLibraryDir(String platform) {
        return "bin" + File.separator + platform;
    }

    public static String getLibraryPathVariable() {
        return OS_NAME.startsWith("mac") ? "DYLD_LIBRARY_PATH" : "LD_LIBRARY_PATH";
    }

    /**
     * Returns a modifiable list of the file's lines; after a read error, the error is shown and
     * the list is empty.
     */
    public static List<String> readLines(File file, ZendeNoErrorHandler errorHandler) {
        try {
            return new ArrayList<String>(Files.readAllLines(file.toPath(), Charset.defaultCharset()));
        } catch (IOException e) {
            errorHandler.showError("Cannot read " + file.getPath(), e);
            return new ArrayList<String>();
        }
    }

    public static boolean writeLines(List<String> lines, File file, ZendeNoErrorHandler errorHandler) {
        try {
            Files.write(file.toPath(), lines, Charset.defaultCharset());
            return true;
        } catch (IOException e) {
            errorHandler.showError("Cannot write " + file.getPath(), e);
            return false;
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Appends the arguments of a command line split at white space; a double-quoted part stays
     * within one argument, without its quotes.
     */
    public static void splitArguments(List<String> into, String commandLine) {
        StringBuilder argument = new StringBuilder();
        boolean quoted = false;
        boolean inArgument = false;
        for (char c : commandLine.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                inArgument = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inArgument) {
                    into.add(argument.toString());
                    argument.setLength(0);
                    inArgument = false;
                }
            } else {
                argument.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            into.add(argument.toString());
        }
    }
}
