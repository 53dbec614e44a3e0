/*
 * Profiles the main project, choosing how from the project's configuration. The IDE's
 * main-project-sensitive wrapper calls perform with the current main project. A project with no
 * readable properties but an nbproject/ide-targets.xml file is treated as freeform and runs the
 * profile-zendeno target. A project whose private properties name a j2ee.server.instance goes
 * through configureServer, and any other project goes through profileMainClass. Each branch fills
 * a fresh adapted Properties object with the keys defined here and hands it, with the project, to
 * the session handler's startProfiling.
 */
package com.zendeno.integrations.netbeans.actions;

import com.zendeno.integrations.netbeans.ZendeNoModule;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.netbeans.api.java.classpath.GlobalPathRegistry;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.spi.project.ui.support.MainProjectSensitiveActions;
import org.netbeans.spi.project.ui.support.ProjectActionPerformer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

public class ProfileProjectAction extends CallableSystemAction implements ProjectActionPerformer {

    /**
     * These are keys written into the adapted properties passed to startProfiling; the SAS_* keys
     * hold the application server home, the domains directory and the domain name.
     */
    public final static String SERVER_TYPE = "zendeno.serverType";
    public final static String SAS_HOME = "zendeno.sasHome";
    public final static String SAS_DOMAINS_DIR = "zendeno.sasDomainDir";
    public final static String SAS_DOMAIN = "zendeno.sasDomain";
    public final static String TOMCAT_HOME = "zendeno.tomcatHome";
    public final static String FREEFORM_PROJECT = "zendeno.freeformProject";

    public final static String SERVER_TYPE_TOMCAT = "tomcat";
    public final static String SERVER_TYPE_SUN = "sun";

    /**
     * This Ant target runs for freeform projects in place of run or run-single.
     */
    public final static String FREEFORM_PROFILE_TARGET = "profile-zendeno";

    public final static String IDE_TARGETS_FILE = "nbproject/ide-targets.xml";

    /**
     * The wrapper is built during field initialization, so getName() is called before the
     * constructor body runs. The wrapper invokes perform on this object with the main project,
     * which may be null when none is set.
     */
    Action mainProjectAction = MainProjectSensitiveActions.mainProjectSensitiveAction(this, getName(), null);

    /**
     * Always true, so the wrapper never disables itself for a particular project; unsuitable
     * projects are reported inside perform instead.
     */
    public boolean enable(Project p) {
        return true;
    }

    public void performAction() {
        // The wrapped action is fired later on the Swing event thread, not within this call.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                mainProjectAction.actionPerformed(new ActionEvent(this, 0, null));
            }
        });
    }

    protected boolean asynchronous() {
        return false;
    }

    public String getName() {
        return "Profile Main Project With ZendeNo";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected String iconResource() {
        return "/com/zendeno/integrations/netbeans/actions/resources/profile.png";
    }

    public void perform(Project project) {
        if (project == null) {
            ZendeNoModule.message("There is no main project.", NotifyDescriptor.INFORMATION_MESSAGE);
            return;
        }
        // The display name labels the profiling session and assumes the project lookup holds a
        // ProjectInformation.
        String projectDisplayName = project.getLookup().lookup(ProjectInformation.class).getDisplayName();
        Properties adaptedProjectProperties = new Properties();
        Properties projectProperties = ActionUtil.readProjectProperties(project);
        if (projectProperties == null) {
            // Unreadable project properties are accepted only when ide-targets.xml exists; the
            // freeform branch then receives a null projectProperties.
            FileObject ideTargetsFile = project.getProjectDirectory().getFileObject(IDE_TARGETS_FILE);
            if (ideTargetsFile == null) {
                ActionUtil.debugErrorMessage();
                return;
            }
            profileFreeformProject(adaptedProjectProperties, projectDisplayName, project, projectProperties);
        } else {
            Properties privateProjectProperties = ActionUtil.readPrivateProperties(project);
            if (privateProjectProperties == null) {
                ZendeNoModule.message("The private project properties could not be read.", NotifyDescriptor.INFORMATION_MESSAGE);
                return;
            }
            // A server instance in the private properties marks a web project; without one, the
            // main class is profiled.
            String serverInstance = privateProjectProperties.getProperty("j2ee.server.instance");
            if (serverInstance != null) {
                configureServer(serverInstance, adaptedProjectProperties, projectDisplayName, project, projectProperties);
            } else {
                profileMainClass(adaptedProjectProperties, projectDisplayName, project, projectProperties);
            }
        }
    }

    private void profileFreeformProject(Properties adaptedProjectProperties, String projectDisplayName, Project project, Properties projectProperties) {
        adaptedProjectProperties.put(FREEFORM_PROJECT, "true");
        ZendeNoModule.getProfilingSessionHandler().startProfiling(null, projectDisplayName, adaptedProjectProperties, project, projectProperties, new String[] { FREEFORM_PROFILE_TARGET });
    }

    private void profileMainClass(Properties adaptedProjectProperties, String projectDisplayName, Project project, Properties projectProperties) {
        // The empty default means a missing main.class and an empty one are both caught by the
        // same length check.
        String mainClass = projectProperties.getProperty("main.class", "");
        if (mainClass.length() == 0) {
            ZendeNoModule.message("No main class has been set for the project.", NotifyDescriptor.INFORMATION_MESSAGE);
            return;
        }
        // Example: main.class com.x.App becomes com/x/App.java, which is searched across every
        // registered source path.
        String resourcePath = mainClass.replace('.', '/') + ".java";
        FileObject fileObject = GlobalPathRegistry.getDefault().findResource(resourcePath);
        if (fileObject == null) {
            ZendeNoModule.message("Cannot find " + mainClass, NotifyDescriptor.ERROR_MESSAGE);
            return;
        }
        DataObject dataObject;
        try {
            dataObject = DataObject.find(fileObject);
        } catch (DataObjectNotFoundException ex) {
            ZendeNoModule.message("Cannot find data object for " + mainClass, NotifyDescriptor.ERROR_MESSAGE);
            return;
        }
        // Only main.class is copied into the adapted properties, while the full project properties
        // travel alongside them.
        adaptedProjectProperties.setProperty("main.class", mainClass);
        ZendeNoModule.getProfilingSessionHandler().startProfiling(dataObject, projectDisplayName, adaptedProjectProperties, project, projectProperties, new String[] { "run" });
    }

    private void configureServer(String serverInstance, Properties adaptedProjectProperties, String projectDisplayName, Project project, Properties projectProperties) {
        if (serverInstance.startsWith("tomcat")) {
            adaptedProjectProperties.setProperty(SERVER_TYPE, SERVER_TYPE_TOMCAT);
            // An instance id containing $bundled_home gets only the server type and no Tomcat
            // home.
            if (serverInstance.indexOf("$bundled_home") == -1) {
                // The base directory is preferred over the home directory. Example:
                // tomcat60:home=/opt/tc:base=/work/tc captures /work/tc. Without a base part, the
                // second pattern captures the text after home=.
                Pattern pat = Pattern.compile("tomcat.*:home=.*:base=(.*)");
                Matcher matcher = pat.matcher(serverInstance);
                if (!matcher.find()) {
                    pat = Pattern.compile("tomcat.*:home=(.*)");
                    matcher = pat.matcher(serverInstance);
                    if (!matcher.find()) {
                        ZendeNoModule.message("Cannot find Tomcat home.", NotifyDescriptor.ERROR_MESSAGE);
                        return;
                    }
                } 
                String tomcatHome = matcher.group(1);
                // A relative home is resolved against the netbeans.user system property, and a
                // missing bin directory beneath it is created; the mkdir result is not checked.
                if (!new File(tomcatHome).isAbsolute()) {
                    tomcatHome = new File(System.getProperty("netbeans.user"), tomcatHome).getPath();
                    File bin = new File(tomcatHome, "bin");
                    if (!bin.exists()) {
                        bin.mkdir();
                    }
                }
                adaptedProjectProperties.setProperty(TOMCAT_HOME, tomcatHome);
            }
        } else if (serverInstance.equals("deployer:Sun:AppServer::localhost:4848")) {
            adaptedProjectProperties.setProperty(SERVER_TYPE, SERVER_TYPE_SUN);
        } else if ((serverInstance.indexOf("deployer:Sun:AppServer::") > 0) && (serverInstance.indexOf(']') > 0)) {
            Properties instanceProperties = ZendeNoModule.getSasProperties(serverInstance);
            if (instanceProperties == null) {
                ZendeNoModule.error("The properties for the server instance cannot be read.");
                return;
            }
            adaptedProjectProperties.setProperty(SERVER_TYPE, SERVER_TYPE_SUN);
            int firstBracket = serverInstance.indexOf(']');
            String homeDir = serverInstance.substring(1, firstBracket);
            adaptedProjectProperties.setProperty(SAS_HOME, homeDir);            
            // The domains directory and the domain name come from the LOCATION and DOMAIN instance
            // properties.
            String sasDomainsDir = instanceProperties.getProperty("LOCATION");
            adaptedProjectProperties.setProperty(SAS_DOMAINS_DIR, sasDomainsDir);
            String sasDomain = instanceProperties.getProperty("DOMAIN");
            adaptedProjectProperties.setProperty(SAS_DOMAIN, sasDomain);            
        } else if ((serverInstance.indexOf("deployer:gf") > 0) && (serverInstance.indexOf(']') > 0)) {
            Properties instanceProperties = ZendeNoModule.getSasProperties(serverInstance);
            if (instanceProperties == null) {
                ZendeNoModule.error("The properties for the server instance cannot be read.");
                return;
            }
            adaptedProjectProperties.setProperty(SERVER_TYPE, SERVER_TYPE_SUN);            
            String homeDir = instanceProperties.getProperty("homefolder");
            adaptedProjectProperties.setProperty(SAS_HOME, homeDir);            
            String sasDomainsDir = instanceProperties.getProperty("domainsfolder");
            adaptedProjectProperties.setProperty(SAS_DOMAINS_DIR, sasDomainsDir);
            String sasDomain = instanceProperties.getProperty("domainname");
            adaptedProjectProperties.setProperty(SAS_DOMAIN, sasDomain);            
        } else {
            // Any other server type ends here with a message and no profiling.
            ZendeNoModule.message("Profiling web projects is only possible with Tomcat servers and\n" +
                "Sun application servers.\n" +
                "\n" +
                "For other application servers, please use the integration wizard in the\n" +
                "ZendeNo GUI.", NotifyDescriptor.INFORMATION_MESSAGE);
            return;
        }
        // Reached only by the Tomcat and Sun branches; no data object is passed when profiling on
        // a server.
        ZendeNoModule.getProfilingSessionHandler().startProfiling(null, projectDisplayName, adaptedProjectProperties, project, projectProperties, new String[] { "run" });

    }
}
