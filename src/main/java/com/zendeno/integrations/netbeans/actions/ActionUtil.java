package com.zendeno.integrations.netbeans.actions;

import com.zendeno.integrations.netbeans.ZendeNoModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;

/**
 * Reads a project's property files and shows the message for projects that cannot be profiled.
 */
public class ActionUtil {

    private ActionUtil() {
    }

    public static Properties readProjectProperties(Project project) {
        return readProperties(project, "nbproject/project.properties");
    }

    public static Properties readPrivateProperties(Project project) {
        return readProperties(project, "nbproject/private/private.properties");
    }

    /**
     * Null when there is no project, or the file is missing or cannot be read.
     */
    private static Properties readProperties(Project project, String path) {
        if (project == null) {
            return null;
        }
        FileObject propertiesFile = project.getProjectDirectory().getFileObject(path);
        if (propertiesFile == null) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream is = propertiesFile.getInputStream()) {
            properties.load(is);
        } catch (IOException e) {
            return null;
        }
        return properties;
    }

    /**
     * Shown for a project with neither standard project properties nor a "debug-nb" target in
     * nbproject/ide-targets.xml.
     */
    public static void debugErrorMessage() {
        ZendeNoModule.error("This project cannot be profiled: it has no standard project properties\n" +
                "and no \"debug-nb\" target in " + ProfileProjectAction.IDE_TARGETS_FILE + ".\n" +
                "\n" +
                "Please run \"Debug Project\" once, so that NetBeans generates the debug target,\n" +
                "and then profile the project again.");
    }
}
