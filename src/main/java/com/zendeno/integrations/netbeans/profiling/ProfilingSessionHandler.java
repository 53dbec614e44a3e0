/*
 * Starts profiling sessions from the IDE. It finds the profiler executable, picks a free port and
 * builds the agent option, then rewrites the launch configuration for the kind of run. Next it
 * tells the profiler, over the connector, to expect that port, and finally it runs the Ant
 * targets. startProfiling and loadSnapshot post SessionStarter or SnapshotLoadTask to the module's
 * request processor, and those call the package-private steps in a fixed order.
 * configureExecutable must succeed first, because later steps read the executable path from the
 * shared connector. Changed file paths and restore flags are written into the passed properties
 * under zendeno.* keys.
 */
package com.zendeno.integrations.netbeans.profiling;

import com.zendeno.integrations.netbeans.ZendeNoModule;
import com.zendeno.integrations.netbeans.actions.ActionUtil;
import com.zendeno.integrations.protocol.CancelHandler;
import com.zendeno.integrations.protocol.Connector;
import com.zendeno.integrations.protocol.ZendeNoErrorHandler;
import com.zendeno.integrations.protocol.NavigationHandler;
import com.zendeno.integrations.protocol.NavigationRequest;
import com.zendeno.integrations.protocol.RemoteProfilingRequest;
import com.zendeno.integrations.util.IntegrationUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.tools.ant.module.api.support.ActionUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.ElementFilter;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaders;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.netbeans.api.java.platform.JavaPlatform;
import org.netbeans.api.project.Project;
import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.NbPreferences;

public class ProfilingSessionHandler implements CancelHandler, ZendeNoErrorHandler, NavigationHandler {
    /**
     * Key for the executable timestamp inside the 'jvms' preference node; every other key in that
     * node is a Java platform path.
     */
    private static final String TIMESTAMP_KEY = "timestamp";

    /**
     * Property holding the path of the generated setenv file.
     */
    public static final String SETENV_FILE_PROPERTY = "zendeno.setenvFile";
    /**
     * Set to "true" only when configureTomcat creates the setenv script because none existed
     * before.
     */
    public static final String SETENV_FILE_DELETE_PROPERTY = "zendeno.setenvFileDelete";

    /**
     * These three keys are set together, only after domain.xml has been backed up, rewritten and
     * written back.
     */
    public static final String RESTORE_SUN_CONFIG_PROPERTY = "zendeno.restoreSunConfig";
    public static final String SUN_CONFIG_FILE_PROPERTY = "zendeno.sunConfigFile";
    public static final String SUN_CONFIG_BACKUP_FILE_PROPERTY = "zendeno.sunConfigBackupFile";

    /**
     * Placed as comment lines around the block appended to a setenv script: after "rem" on Windows
     * and after "#" elsewhere.
     */
    public static final String BEGIN_MARKER = "zendeno begin";
    public static final String END_MARKER = "zendeno end";

    /**
     * The connector is handed this object three times. This object implements the cancel, error
     * and navigation interfaces the connector can call back. Its executable path is filled in by
     * configureExecutable.
     */
    Connector connector = new Connector(this, this, null, this);

    public void canceled(String message) {
    }

    public void showError(String message, Exception e) {
        // A null exception shows only the message; otherwise the exception text follows on a new
        // line. Example: "Failed" with an exception whose message is "x" shows "Failed:\nx".
        ZendeNoModule.error(message + (e == null ? "" : ":\n" + e.getMessage()));
    }

    /**
     * Blocks until a result for the requested class and method is put in the queue, then returns
     * it. An interrupt ends the wait with false.
     */
    public boolean navigateTo(NavigationRequest navigationRequest) {
        BlockingQueue<Boolean> openQueue = new ArrayBlockingQueue<Boolean>(1);
        SourceOpener.openSource(navigationRequest.getPackageName(), navigationRequest.getClassName(),
                navigationRequest.getMethodName(), navigationRequest.getMethodSignature(), openQueue);
        try {
            return openQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Must succeed before anything reads connector.getZendenoExecutable(). Fails with a dialog
     * when the path is null, empty or not an existing file.
     */
    final boolean configureExecutable() {
        String zendenoExecutable = ZendeNoModule.getZendeNoExecutable();
        // The NullPointerException is never thrown. It only carries the rejected path into the
        // dialog text, so a null path shows as "null".
        if (zendenoExecutable == null || zendenoExecutable.length() == 0 || !new File(zendenoExecutable).exists()) {
            showError("The ZendeNo executable could not be found.\n" +
                    "Please repeat the IDE integration in the ZendeNo GUI.",
                    new NullPointerException(zendenoExecutable));
            return false;
        }
        connector.setZendenoExecutable(zendenoExecutable);
        return true;
    }

    public void startProfiling(final DataObject dataObject, final String sessionName, final Properties properties,
                               final Project project, final Properties runProperties, final String[] targets) {
        ZendeNoModule.runWithProgress(new SessionStarter(this, dataObject, properties, project, runProperties,
                sessionName, targets));
    }

    /**
     * Returns the build file, relative to the project directory, that runAntTarget should run, or
     * null after an error dialog. With a data object, the agent goes into run.jvmargs for a single
     * class. Without one, zendeno.freeformProject selects ide-targets.xml; otherwise
     * zendeno.serverType selects the container or application-server setup, and both of those run
     * build.xml.
     */
    String prepareBuildTarget(DataObject dataObject, Properties properties, Project project, Properties runProperties,
                              String agentArgs) {
        String installDir = IntegrationUtil.getInstallDir(connector.getZendenoExecutable());
        // The native library directory of the ZendeNo install, for the platform named in the
        // agent arguments.
        String workDir = installDir + File.separator +
                IntegrationUtil.getLibraryDir(IntegrationUtil.extractPlatform(agentArgs));

        String buildXmlPath = "build.xml";
        // A null data object means a project-level or server run instead of a single class.
        if (dataObject == null) {
            String freeformProject = properties.getProperty("zendeno.freeformProject");
            if (freeformProject != null) {
                if (!configureFreeformTargets(properties, project, agentArgs, workDir)) {
                    return null;
                }
                // Freeform projects run the rebuilt profile-zendeno target from this file instead
                // of from build.xml.
                buildXmlPath = "nbproject/ide-targets.xml";
            } else {
                // In this branch, zendeno.serverType must be present, because equals is called on
                // it directly.
                String serverType = properties.getProperty("zendeno.serverType");
                if (serverType.equals("tomcat")) {
                    if (!configureTomcat(properties, agentArgs, workDir)) {
                        return null;
                    }
                } else if (serverType.equals("sun")) {
                    if (!configureSunAppServer(properties, agentArgs)) {
                        return null;
                    }
                } else {
                    ZendeNoModule.error("Internal error. Unknown server type \"" + serverType + "\".");
                    return null;
                }
            }
        } else {
            if (!validateSource(dataObject, runProperties, properties, agentArgs, workDir)) {
                return null;
            }
        }
        return buildXmlPath;
    }

    /**
     * Uses the first install folder of the default Java platform. On non-Windows systems a leading
     * slash is added when the filesystem path lacks one. The result is then an absolute path,
     * which serves as both the cache key and the query argument.
     */
    private String getJavaPlatformPath() {
        JavaPlatform javaPlatform = JavaPlatform.getDefault();
        Collection<FileObject> installFolders = javaPlatform.getInstallFolders();
        FileObject installFolder = installFolders.iterator().next();
        String pathName = installFolder.getPath();
        if (!IntegrationUtil.isWindows() && !pathName.startsWith("/")) {
            pathName = "/" + pathName;
        }
        return pathName;
    }

    /**
     * Picks a free port and puts it into the cached agent template. Example: a template ending in
     * "=${PARAM}" with port 8849 ends in "=port=8849". Only the first ${PARAM} is replaced.
     */
    public AgentSettings prepareAgent() {
        int port = Connector.findUnusedPort();

        String agentLine = getCachedProfilingParameters(getJavaPlatformPath());

        if (agentLine == null) {
            agentLine = "-agentlib:jprofilerti=${PARAM}"; // use default setting if there is a problem
        }
        // The dollar sign and the braces are escaped because replaceFirst treats its first
        // argument as a regular expression.
        agentLine = agentLine.replaceFirst("\\$\\{PARAM\\}", "port=" + port);
        return new AgentSettings(this, port, agentLine);

    }

    /**
     * Asks the profiler to wait for a connection on the agent's port under the session name, then
     * returns the agent arguments unchanged.
     */
    String sendRemoteRequest(String sessionName, AgentSettings agentSettings) {
        RemoteProfilingRequest request = new RemoteProfilingRequest(true, sessionName, null, null, sessionName, null,
                agentSettings.getPort());
        connector.sendProfilingRequest(request);
        return agentSettings.getAgentArgs();
    }

    public void loadSnapshot(File snapshotFile) {
        ZendeNoModule.runWithProgress(new SnapshotLoadTask(this, snapshotFile));
    }

    /**
     * Caches profiling parameters per Java platform path in the "jvms" preference node. The whole
     * node is cleared when the executable's modification time differs from the stored timestamp,
     * so a changed ZendeNo install is queried again. Null answers are not cached and are retried
     * next time.
     */
    private String getCachedProfilingParameters(final String javaPlatformPath) {
        Preferences preferences =
                NbPreferences.forModule(ZendeNoModule.class).node("jvms");
        try {
            String currentTimestampStr = preferences.get(TIMESTAMP_KEY, "");
            // The stored value is the executable's lastModified time as a decimal string. If the
            // file is absent, File.lastModified gives 0, so "0" is compared.
            String timestampStr = String.valueOf(new File(connector.getZendenoExecutable()).lastModified());
            if (!timestampStr.equals(currentTimestampStr)) {
                // Every key is removed, the old timestamp included, and then the new timestamp is
                // written. After that, all platforms are queried again.
                String[] keys = preferences.keys();
                for (String key : keys) {
                    preferences.remove(key);
                }
                preferences.put(TIMESTAMP_KEY, timestampStr);
            }
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        String profilingParameters = preferences.get(javaPlatformPath, null);
        if (profilingParameters == null) {
            // Only a non-null answer is stored, so a failed query is tried again on the next
            // session.
            profilingParameters = connector.queryProfilingParameters(javaPlatformPath);
            if (profilingParameters != null) {
                preferences.put(javaPlatformPath, profilingParameters);
            }
        }
        return profilingParameters;
    }

    /**
     * Only a Java source file with a runnable class passes. The agent is placed in front of the
     * project's own run.jvmargs in the override properties. Example: agent "A" and run.jvmargs
     * "-Xmx512m" give "A -Xmx512m". When there are no jvmargs, the result is just "A".
     */
    private boolean validateSource(DataObject dataObject, Properties runProperties, Properties properties,
                                   String agentArgs, String workDir) {
        FileObject selectedNode = dataObject.getPrimaryFile();
        if (!SourceOpener.isJavaFile(selectedNode)) {
            ZendeNoModule.error("The selected node does not seem to be a valid Java source file.");
            return false;
        }
        if (!SourceOpener.isRunnableSource(dataObject)) {
            ZendeNoModule.notify("The selected class is not runnable.");
            return false;
        }
        String jvmArgs = runProperties.getProperty("run.jvmargs", "");
        if (jvmArgs.length() > 0) {
            jvmArgs = " " + jvmArgs;
        }
        properties.setProperty("run.jvmargs", agentArgs + jvmArgs);
        // On Windows, work.dir is set to the native library directory only when PATH does not
        // already mention it. Other systems never set it.
        if (IntegrationUtil.isWindows()) {
            if (isNotOnPath(workDir)) {
                properties.setProperty("work.dir", workDir);
            }
        }
        return true;
    }

    /**
     * Rebuilds the "profile-zendeno" target in nbproject/ide-targets.xml as a copy of "debug-nb"
     * and writes the file back. The agent arguments reach Ant through the zendeno.vmArgs
     * property.
     */
    private boolean configureFreeformTargets(Properties properties, Project project, String agentArgs, String workDir) {
        // FileUtil.toFile gives the file on disk, so the file can be read and overwritten with
        // plain streams.
        File ideTargetsFile = FileUtil.toFile(project.getProjectDirectory().getFileObject("nbproject/ide-targets.xml"));
        Document document = readXml(ideTargetsFile);
        if (document == null) return false;

        Element zendenoTarget = findTargetElement(document, "profile-zendeno");
        if (zendenoTarget != null) {
            // Removing the old copy first keeps exactly one profile-zendeno target across runs.
            zendenoTarget.detach();
        }
        Element debugNbTarget = findTargetElement(document, "debug-nb");
        if (debugNbTarget == null) {
            // Without debug-nb there is nothing to copy. The old profile-zendeno target has been
            // detached only from the in-memory document, and the file is not written.
            ActionUtil.debugErrorMessage();
            return false;
        }
        // A JDOM clone is a deep copy with no parent, so edits to it leave debug-nb unchanged.
        zendenoTarget = debugNbTarget.clone();
        zendenoTarget.setAttribute("name", "profile-zendeno");
        // The rewritten jvmarg refers to this property by name, which is how the agent reaches
        // Ant.
        properties.setProperty("zendeno.vmArgs", agentArgs);
        // Tells rewriteJvmArgs whether to point the enclosing element's dir attribute at
        // ${zendeno.workDir}.
        boolean workDirSet = false;
        if (IntegrationUtil.isWindows()) {
            if (isNotOnPath(workDir)) {
                workDirSet = true;
                properties.setProperty("zendeno.workDir", workDir);
            }
        }
        rewriteJvmArgs(zendenoTarget, workDirSet);
        // The copy is appended after the existing children of debug-nb's parent.
        debugNbTarget.getParentElement().addContent(zendenoTarget);
        if (!writeXml(document, ideTargetsFile)) {
            return false;
        }
        return true;
    }

    /**
     * The first environment variable whose name equals PATH, ignoring case, decides. Its value is
     * matched as a case-insensitive substring. A null value, or no PATH variable, counts as not on
     * the path. Example: PATH "C:\Tools;C:\LIB\X" contains workDir "c:\lib\x", so the result is
     * false.
     */
    private boolean isNotOnPath(String workDir) {
        Map<String, String> env = IntegrationUtil.getEnvironment();
        for (Map.Entry<String, String> entry : env.entrySet()) {
            String key = entry.getKey();
            if (key.equalsIgnoreCase("PATH")) {
                String path = entry.getValue();
                return path == null || !path.toLowerCase().contains(workDir.toLowerCase());
            }
        }
        return true;
    }

    /**
     * Searches only the direct "target" children of the root and returns the first one whose name
     * attribute matches, or null.
     */
    private Element findTargetElement(Document document, String targetName) {
        Element rootElement = document.getRootElement();
        List<Element> targetElements = rootElement.getChildren("target");
        for (Element element : targetElements) {
            if (targetName.equals(element.getAttributeValue("name"))) {
                return element;
            }
        }
        return null;
    }

    /**
     * In the cloned target, the "-Xdebug" jvmarg becomes line="${zendeno.vmArgs}", which Ant
     * splits into separate arguments. The other debugger arguments are dropped through the
     * iterator, which keeps the traversal valid.
     */
    private void rewriteJvmArgs(Element zendenoTarget, boolean workDirSet) {
        for (Iterator<Element> i = zendenoTarget.getDescendants(new ElementFilter()).iterator(); i.hasNext();) {
            Element element = i.next();
            if (element.getName().equals("jvmarg")) {
                String value = element.getAttributeValue("value");
                // A jvmarg that uses line or file instead of value is left unchanged.
                if (value == null) {
                    continue;
                }

                if (value.equals("-Xdebug")) {
                    element.removeAttribute("value");
                    element.setAttribute("line", "${zendeno.vmArgs}");
                    // The dir attribute is set on the element that directly encloses this jvmarg.
                    if (workDirSet) {
                        Element javaElement = element.getParentElement();
                        javaElement.setAttribute("dir", "${zendeno.workDir}");
                    }
                } else if (value.equals("-Xnoagent") || value.equals("-Djava.compiler=none") ||
                        value.startsWith("-Xrunjdwp:")) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Parses without validation. Any failure, including a missing file or malformed XML, shows an
     * error dialog and returns null. A failure while closing the stream is ignored.
     */
    protected Document readXml(File buildXml) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(buildXml);
            InputStream istream = new BufferedInputStream(fileInputStream);
            SAXBuilder builder = new SAXBuilder();
            builder.setXMLReaderFactory(XMLReaders.NONVALIDATING);
            Document doc = builder.build(istream);
            fileInputStream.close();
            return doc;
        } catch (Exception e) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e1) {
                    // ignore
                }
            }
            ZendeNoModule.error("Error while reading " + buildXml.getPath());
            return null;
        }
    }

    /**
     * Pretty-printing reformats the whole document, not only the changed elements. Returns false
     * after an error dialog; a failure while closing is ignored.
     */
    protected boolean writeXml(Document document, File buildXml) {
        Format prettyFormat = Format.getPrettyFormat();
        XMLOutputter outputter = new XMLOutputter(prettyFormat);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(buildXml);
            outputter.output(document, fileOutputStream);
        } catch (IOException e) {
            ZendeNoModule.error("Error while writing " + buildXml.getPath());
            return false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
        return true;
    }

    /**
     * Appends a marked block to setenv.bat or setenv.sh in the bin directory. That directory is
     * under zendeno.tomcatHome when set, otherwise the bundled container's. The block prepends the
     * agent to JAVA_OPTS and the native library directory to the library search path. Existing
     * script lines are kept ahead of the block. The script path is always stored in properties,
     * and the delete flag only when the script is new.
     */
    private boolean configureTomcat(Properties properties, String agentArgs, String workDir) {
        String catalinaBase = properties.getProperty("zendeno.tomcatHome");
        File catalinaBinDir;
        if (catalinaBase == null) {
            catalinaBinDir = ZendeNoModule.getTomcatBinDir();
        } else {
            catalinaBinDir = new File(catalinaBase, "bin");
        }

        //Configure the JVM used when running Catalina
        boolean isWindows = IntegrationUtil.isWindows();
        // A missing bin directory is created, including its parents, before the write check.
        if (!catalinaBinDir.exists()){
            if (!catalinaBinDir.mkdirs()){
                ZendeNoModule.error("The Tomcat base directory \"" + catalinaBase + "\" cannot be created.");
                return false;
            }
        }
        if (!catalinaBinDir.canWrite()) {
            ZendeNoModule.error("Cannot write to the Tomcat bin directory \"" + catalinaBase + "\"");
            return false;
        }
        File setEnvScript = new File(catalinaBinDir, "setenv." + (isWindows ? "bat" : "sh"));
        properties.put(SETENV_FILE_PROPERTY, setEnvScript.getPath());
        List<String> lines;
        if (setEnvScript.exists()) {
            lines = IntegrationUtil.readLines(setEnvScript, this);
        } else {
            properties.put(SETENV_FILE_DELETE_PROPERTY, "true");
            lines = new LinkedList<String>();
        }
        if (isWindows) {
            lines.add("rem " + BEGIN_MARKER);
            lines.add("set JAVA_OPTS=" + agentArgs + " %JAVA_OPTS%");
            lines.add("set PATH=" + workDir + ";%PATH%");
            lines.add("rem " + END_MARKER);
        } else {
            lines.add("# " + BEGIN_MARKER);
            lines.add("JAVA_OPTS=\"" + agentArgs + " $JAVA_OPTS\"");
            final String LD = IntegrationUtil.getLibraryPathVariable();
            // Example with agent "A" and library variable V: JAVA_OPTS="A $JAVA_OPTS", then
            // V="dir:$V", then both are exported.
            lines.add(LD + "=\"" + workDir + ":$" + LD + "\"");
            lines.add("export JAVA_OPTS " + LD);
            lines.add("# " + END_MARKER);
        }
        if (!IntegrationUtil.writeLines(lines, setEnvScript, this)) {
            return false;
        }
        return true;
    }

    /**
     * An explicit zendeno.sasHome wins over the bundled server. A null from getBundledSasHome
     * has already been reported.
     */
    private boolean configureSunAppServer(Properties properties, String agentArgs) {
        String sasHome = properties.getProperty("zendeno.sasHome");
        if (sasHome == null) {
            sasHome = ZendeNoModule.getBundledSasHome();
        }
        if (sasHome == null) return false;

        // The server home must exist and be writable before the domain configuration under it is
        // touched.
        File sasHomeDirectory = new File(sasHome);
        if (!sasHomeDirectory.exists()) {
            ZendeNoModule.error("The Sun Application Server directory \"" + sasHomeDirectory + "\" does not exist.");
            return false;
        }
        if (!sasHomeDirectory.canWrite()) {
            ZendeNoModule.error("Cannot write to the Sun Application Server directory \"" + sasHomeDirectory + "\"");
            return false;
        }

        if (!configureSunDomain(sasHomeDirectory, agentArgs, properties)) return false;

        return true;
    }

    /**
     * Copies <domains>/<domain>/config/domain.xml to domain_backup.xml in the same folder, then
     * adds the profiler element and writes domain.xml back. The domains folder is
     * zendeno.sasDomainDir when set, else "domains" under the server home, and the domain defaults
     * to domain1. The restore keys are recorded only after a successful write. A later failure
     * therefore leaves them unset, even though the backup may already exist.
     */
    private boolean configureSunDomain(File sasHomeDirectory, String agentArgs, Properties properties) {
        File sasDomainsDir = properties.getProperty("zendeno.sasDomainDir") != null ?
                new File(properties.getProperty("zendeno.sasDomainDir")) : new File(sasHomeDirectory, "domains");
        String sasDomain = properties.getProperty("zendeno.sasDomain");
        if (sasDomain == null) {
            sasDomain = "domain1";
        }
        File domainDir = new File(sasDomainsDir, sasDomain + "/config");
        File domainFile = new File(domainDir, "domain.xml");
        File backupFile = new File(domainDir, "domain_backup.xml");
        try {
            IntegrationUtil.copyFile(domainFile, backupFile);
        } catch (IOException e) {
            ZendeNoModule.error("Cannot create backup for \"" + domainFile.getPath() + "\"");
            return false;
        }
        Document document = readXml(domainFile);
        if (document == null) return false;

        if (!addProfilerConfig(document, agentArgs)) return false;
        if (!writeXml(document, domainFile)) return false;

        properties.put(RESTORE_SUN_CONFIG_PROPERTY, "true");
        properties.put(SUN_CONFIG_BACKUP_FILE_PROPERTY, backupFile.getPath());
        properties.put(SUN_CONFIG_FILE_PROPERTY, domainFile.getPath());

        return true;
    }

    /**
     * Follows configs, then config, then java-config by the first child at each level, so only the
     * first config element changes. removeChild drops only the first existing profiler child. Then
     * an enabled profiler element named ZendeNo gets one jvm-options child for each argument that
     * splitArguments produces.
     */
    private boolean addProfilerConfig(Document document, String agentArgs) {
        Element configsElement = document.getRootElement().getChild("configs");
        if (configsElement == null) {
            showMissingElement("configs");
            return false;
        }
        Element configElement = configsElement.getChild("config");
        if (configElement == null) {
            showMissingElement("config");
            return false;
        }
        Element javaConfigElement = configElement.getChild("java-config");
        if (javaConfigElement == null) {
            showMissingElement("java-config");
            return false;
        }
        javaConfigElement.removeChild("profiler");
        Element profilerElement = new Element("profiler");
        profilerElement.setAttribute("name", "ZendeNo");
        profilerElement.setAttribute("enabled", "true");

        List<String> agentArgList = new ArrayList<String>();
        IntegrationUtil.splitArguments(agentArgList, agentArgs);
        for (String agentArg : agentArgList) {
            Element jvmOptionsElement = new Element("jvm-options");
            jvmOptionsElement.setText(agentArg);
            profilerElement.addContent(jvmOptionsElement);
        }
        javaConfigElement.addContent(profilerElement);

        return true;
    }

    private void showMissingElement(String elementName) {
        ZendeNoModule.error("Unexpected XML format. Did not find element \"" + elementName + "\"");
    }

    /**
     * Resolves the build file against the project directory and runs the targets with the override
     * properties. An IOException from starting the build is reported through ErrorManager.
     */
    boolean runAntTarget(final Properties properties, final Project project, final String[] targets,
                         String buildXmlPath) {
        FileObject buildXml = project.getProjectDirectory().getFileObject(buildXmlPath);
        try {
            ActionUtils.runTarget(buildXml, targets, properties);
        } catch (IOException e) {
            ErrorManager.getDefault().notify(e);
        }
        return true;
    }
}
