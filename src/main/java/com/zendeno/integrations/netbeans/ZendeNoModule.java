/*
 * Module lifecycle hook plus static helpers for the integration. It provides one named request
 * processor for background work, progress-bar wrapping, lookups of bundled server locations in the
 * IDE's system filesystem, error and information dialogs, and reading the profiler executable path
 * from a properties file. On restore it creates a session handler and deletes setenv scripts from
 * the bundled container's bin directory. Work passed to runWithProgress runs on the request
 * processor, not the event thread. Every such task reads and sets the static sessionStarted flag.
 */
package com.zendeno.integrations.netbeans;

import com.zendeno.integrations.netbeans.profiling.ProfilingSessionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.Repository;
import org.openide.modules.InstalledFileLocator;
import org.openide.modules.ModuleInstall;
import org.openide.util.RequestProcessor;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;

/**
 * Module installation class for the ZendeNo integration.
 */
public class ZendeNoModule extends ModuleInstall {
    static final long serialVersionUID = -5189672289662559787L;
    private static transient ProfilingSessionHandler profilingSessionHandler;
    /**
     * A RequestProcessor built from just a name has a throughput of one, so posted tasks run one
     * after another and never overlap.
     */
    private static transient RequestProcessor requestProcessor = new RequestProcessor("ZendeNo request processor");

    /**
     * False until the first runWithProgress task starts. Only that first progress bar is labelled
     * "Starting ZendeNo".
     */
    static transient boolean sessionStarted = false;

    public static void runInRequestProcessor(Runnable runnable) {
        requestProcessor.post(runnable);
    }

    /**
     * Wraps the task in an indeterminate progress bar on the request processor. The finally block
     * ends the bar even if the task throws, so a failed start leaves no running indicator.
     */
    public static void runWithProgress(final Runnable task) {
        runInRequestProcessor(new Runnable() {
            public void run() {
                final ProgressHandle progressHandle =
                        ProgressHandleFactory.createHandle(sessionStarted ? "Starting profiling session" :
                                "Starting ZendeNo");
                progressHandle.start();
                progressHandle.switchToIndeterminate();
                // Set after the handle is created, so the first task still gets the "Starting
                // ZendeNo" label.
                sessionStarted = true;
                try {
                    // do the work here
                    task.run();
                } finally {
                    progressHandle.finish(); // end progress bar
                }
            }
        });
    }

    /**
     * Reads the 'bundled_home' attribute of the bundled container's settings entry, locates that
     * path among the installed files and returns its bin subdirectory. Returns null only when the
     * settings entry itself is absent.
     */
    public static File getTomcatBinDir() {
        FileSystem sfs = Repository.getDefault().getDefaultFileSystem();
        FileObject serverSetting = sfs.findResource("J2EE/BundledTomcat/Setting");
        if (serverSetting == null)
            return null;
        String catalinaHome = serverSetting.getAttribute("bundled_home").toString();
        File catalinaBase = InstalledFileLocator.getDefault().locate(catalinaHome, null, false);
        return new File(catalinaBase, "bin");
    }

    /**
     * Copies every non-null attribute, as a string, from the first registered server instance
     * whose 'url' attribute equals serverUrl. Returns null after a dialog when the registry folder
     * is missing, and null without a dialog when no instance matches.
     */
    public static Properties getSasProperties(String serverUrl) {
        FileSystem sfs = Repository.getDefault().getDefaultFileSystem();
        FileObject installedServers = sfs.findResource("J2EE/InstalledServers");
        if (installedServers == null) {
            error("J2EE/InstalledServers does not exist.");
            return null;
        }
        FileObject[] serverInstances = installedServers.getChildren();
        for (FileObject instance : serverInstances) {
            Object url = instance.getAttribute("url");
            if (url != null && url.toString().equals(serverUrl)) {
                Properties sasProps = new Properties();
                @SuppressWarnings("unchecked")
                Enumeration<String> attributeList = instance.getAttributes();
                while (attributeList.hasMoreElements()) {
                    String key = attributeList.nextElement();
                    Object value = instance.getAttribute(key);
                    if (value != null) {
                        sasProps.setProperty(key, value.toString());
                    }
                }
                return sasProps;
            }
        }
        return null;
    }

    /**
     * Takes installRoot from the platform properties file and falls back to the
     * com.sun.aas.installRoot system property. Every null return has already shown an error
     * dialog, so callers only need to stop.
     */
    public static String getBundledSasHome() {
        FileSystem sfs = Repository.getDefault().getDefaultFileSystem();
        FileObject propsFile = sfs.findResource("J2EE/platform.properties");
        if (propsFile == null) {
            error("J2EE/platform.properties does not exist.");
            return null;
        }
        Properties props = new Properties();
        try (InputStream is = propsFile.getInputStream()) {
            props.load(is);
        } catch (IOException e) {
            error("Error reading J2EE/platform.properties.");
            return null;
        }
        String sasHome = props.getProperty("installRoot");
        if (sasHome == null) {
            sasHome = System.getProperty("com.sun.aas.installRoot");
        }
        if (sasHome == null) {
            error("No bundled Sun Application Server could be found.");
            return null;
        }
        return sasHome;
    }

    /**
     * Both the Windows and the Unix script are removed whatever the current OS. File.delete
     * returns false for an absent file, so missing scripts cause no error.
     */
    public static void deleteSetEnvFile() {
        File catalinaBinDir = getTomcatBinDir();
        if (catalinaBinDir != null) {
            File setenvFile = new File(catalinaBinDir, "setenv.bat");
            setenvFile.delete();
            setenvFile = new File(catalinaBinDir, "setenv.sh");
            setenvFile.delete();
        }
    }

    /**
     * The handler is replaced on every call, so each caller gets a new instance with its own
     * connector.
     */
    public static ProfilingSessionHandler getProfilingSessionHandler() {
        initSessionHandler();
        return profilingSessionHandler;
    }

    private static void initSessionHandler() {
        profilingSessionHandler = new ProfilingSessionHandler();
    }

    /**
     * Module installed again.
     */
    public void restored() {
        initSessionHandler();
        // Deletes any setenv script in the bundled container's bin directory, including the agent
        // lines that configureTomcat appends there.
        deleteSetEnvFile();
    }

    public static void notify(String message) {
        message(message, NotifyDescriptor.INFORMATION_MESSAGE);
    }

    public static void error(String message) {
        message(message, NotifyDescriptor.ERROR_MESSAGE);
    }

    /**
     * messageType is a NotifyDescriptor message-type constant such as ERROR_MESSAGE.
     */
    public static void message(String message, int messageType) {
        NotifyDescriptor nd = new NotifyDescriptor.Message(message, messageType);
        DialogDisplayer.getDefault().notify(nd);
    }

    private final static String PROPERTIES_FILE = "zendeno.properties";

    /**
     * The user directory (netbeans.user) is checked before the installation directory
     * (netbeans.home), and the first existing file decides. If that file lacks the
     * zendenoExecutable key, the result is null and the second location is not tried.
     */
    public static String getZendeNoExecutable() {
        String netbeansUser = System.getProperty("netbeans.user");
        if (netbeansUser != null) {
            File zendenoProperties = new File(netbeansUser, PROPERTIES_FILE);
            if (zendenoProperties.exists()) {
                return readExecutableFromFile(zendenoProperties);
            }
        }
        String netbeansHome = System.getProperty("netbeans.home");
        // If netbeans.home is unset, File(null, name) resolves the name against the working
        // directory.
        File zendenoProperties = new File(netbeansHome, PROPERTIES_FILE);
        if (zendenoProperties.exists()) {
            return readExecutableFromFile(zendenoProperties);
        }
        return null;
    }

    private static String readExecutableFromFile(File propertyFile) {
        Properties properties = new Properties();
        // A read failure is only printed. The lookup below then runs on whatever was loaded.
        try (InputStream is = new FileInputStream(propertyFile)) {
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties.getProperty("zendenoExecutable");
    }
}
