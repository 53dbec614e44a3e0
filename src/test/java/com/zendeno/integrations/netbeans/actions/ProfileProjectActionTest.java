/*
 * Drives ProfileProjectAction on projects of several shapes: a standard project with a main class,
 * a missing project or main class, a freeform project whose ide-targets.xml gains a profiling
 * target, and server projects whose Tomcat setenv.sh or Sun domain.xml is edited. Each case checks
 * the messages, the Ant run started and the files written, and repeated runs must not add a second
 * copy.
 */
package com.zendeno.integrations.netbeans.actions;

import com.zendeno.integrations.netbeans.IdeFixture;
import java.io.File;
import java.util.Map;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.LocalFileSystem;
import org.openide.util.actions.SystemAction;

public class ProfileProjectActionTest extends IdeFixture {
    /**
     * The quoted "-Dtitle=a b" must survive as one argument without its quotes, as the domain.xml
     * check expects.
     */
    private static final String AGENT = "-agentpath:/opt/z/bin/linux-x64/libzendenoti.so=${PARAM} \"-Dtitle=a b\"";

    public ProfileProjectActionTest(String name) {
        super(name);
    }

    private void profile(TestProject project) throws Exception {
        SystemAction.get(ProfileProjectAction.class).perform(project);
        settle();
    }

    private void profileOnServer(String serverInstance) throws Exception {
        // Backslashes are doubled because Properties reads a backslash as an escape.
        write("proj/nbproject/private/private.properties", "j2ee.server.instance=" + serverInstance.replace("\\", "\\\\"));
        profile(project);
    }

    public void testProfilesTheMainClassWithRun() throws Exception {
        // No ".line" file exists here, so the expected JVM arguments use the -agentlib:jprofilerti
        // form.
        profile(openProject("main.class=hello.Main\n"));
        Map<String, String> properties = antRun("run");
        assertEquals("hello.Main", properties.get("main.class"));
        assertTrue(properties.get("run.jvmargs").startsWith("-agentlib:jprofilerti=port="));
        zendenoOutput("sessionName=Project proj");
    }

    public void testMainProjectMessages() throws Exception {
        // A null project, a project with no main.class, and then a main.class with no source file
        // each give one message, in this order, and none of them starts Ant.
        profile(null);
        profile(openProject(""));
        write("proj/nbproject/project.properties", "main.class=hello.Missing");
        profile(project);
        assertEquals("[There is no main project., No main class has been set for the project., Cannot find hello.Missing]",
                messages.toString());
        assertTrue(antRuns.isEmpty());
    }

    public void testFreeformProjectGetsOneProfileTargetCopiedFromDebugNb() throws Exception {
        openProject(null);
        File targets = write("proj/nbproject/ide-targets.xml", "<project name=\"hello\">\n"
                + "<target name=\"debug-nb\"><nbjpdastart/><java classname=\"hello.Main\" fork=\"true\">\n"
                + "<jvmarg value=\"-Xdebug\"/><jvmarg value=\"-Xnoagent\"/><jvmarg value=\"-Djava.compiler=none\"/>\n"
                + "<jvmarg value=\"-Xrunjdwp:transport=dt_socket,address=${jpda.address}\"/><jvmarg value=\"-ea\"/>\n"
                + "</java></target></project>\n");
        write("zendeno/bin/zendeno.line", AGENT);
        LocalFileSystem local = new LocalFileSystem();
        local.setRootDirectory(getWorkDir());
        // Reopens the folder through a LocalFileSystem rooted at the work folder, then profiles
        // twice.
        profile(project = new TestProject(local.findResource("proj")));
        profile(project);
        String xml = new String(java.nio.file.Files.readAllBytes(targets.toPath()), "UTF-8");
        // Splitting at "<target " and subtracting one counts the targets: debug-nb plus a single
        // profile-zendeno, so the second run reused the first run's target.
        assertEquals(xml, 2, xml.split("<target ").length - 1);
        String profileTarget = xml.substring(xml.indexOf("<target name=\"profile-zendeno\""));
        // The copy keeps ordinary JVM arguments such as -ea, drops the debugger ones, and takes
        // the agent line from the zendeno.vmArgs property.
        assertTrue(xml, profileTarget.contains("<jvmarg line=\"${zendeno.vmArgs}\" />"));
        assertTrue(xml, profileTarget.contains("<jvmarg value=\"-ea\" />"));
        assertFalse(xml, profileTarget.matches("(?s).*(Xdebug|Xnoagent|java.compiler|Xrunjdwp).*"));
        Map<String, String> properties = antRun("profile-zendeno");
        assertTrue(properties.get("zendeno.vmArgs").startsWith("-agentpath:/opt/z/bin/linux-x64/libzendenoti.so=port="));
        assertEquals("[]", messages.toString());
    }

    public void testFreeformProjectWithoutDebugTargetShowsTheDebugMessage() throws Exception {
        openProject(null);
        // Profiles first with no ide-targets.xml and then with one that lacks debug-nb; both must
        // give the same Debug Project message.
        profile(project);
        write("proj/nbproject/ide-targets.xml", "<project name=\"hello\"><target name=\"other\"/></project>");
        profile(project);
        assertEquals(2, messages.size());
        assertTrue(messages.get(0), messages.get(0).contains("\"Debug Project\""));
        assertEquals(messages.get(0), messages.get(1));
        assertTrue(antRuns.isEmpty());
    }

    public void testTomcatServerInstancesPickTheFolderOfSetenvSh() throws Exception {
        openProject("");
        String work = getWorkDir().getPath();
        write("tcbase/bin/setenv.sh", "EXISTING=1");
        // Tries four instances: a base with an existing setenv.sh, a home only, a relative base,
        // and the bundled Tomcat whose $bundled_home comes from the config setting.
        profileOnServer("tomcat60:home=" + work + "/tchome:base=" + work + "/tcbase");
        profileOnServer("tomcat60:home=" + work + "/tchome");
        profileOnServer("tomcat60:home=/opt/tomcat:base=tc_base");
        FileObject setting = FileUtil.createData(FileUtil.getConfigRoot(), "J2EE/BundledTomcat/Setting");
        setting.setAttribute("bundled_home", "bundled");
        profileOnServer("tomcat60:home=$bundled_home:base=$bundled_base");
        setting.delete();
        // The block sits between marker lines and prepends the agent to JAVA_OPTS and
        // zendeno/bin/<platform> to the library path. With no ".line", the platform is the running
        // JVM's, for example "linux-x64" on 64-bit Linux, so [^"/]+ accepts any platform name.
        String block = "# zendeno begin\nJAVA_OPTS=\"-agentlib:jprofilerti=port=\\d+ \\$JAVA_OPTS\"\n"
                + "LD_LIBRARY_PATH=\"" + work + "/zendeno/bin/[^\"/]+:\\$LD_LIBRARY_PATH\"\n"
                + "export JAVA_OPTS LD_LIBRARY_PATH\n# zendeno end\n";
        // An existing setenv.sh keeps its content, and the block is appended once.
        assertTrue(read("tcbase/bin/setenv.sh").matches("EXISTING=1\n" + block));
        // The relative base "tc_base" lands under the user folder, and $bundled_home resolves to
        // the work folder's "bundled".
        for (String folder : new String[] {"tchome", "user/tc_base", "bundled"}) {
            assertTrue(folder, read(folder + "/bin/setenv.sh").matches(block));
        }
        assertEquals("[]", messages.toString());
    }

    public void testSunServerDomainGetsOneProfilerElement() throws Exception {
        openProject("");
        String original = "<domain><configs><config><java-config><jvm-options>-server</jvm-options></java-config></config></configs></domain>";
        write("gf/domains/d1/config/domain.xml", original);
        // The instance id carries the server home in brackets; it is registered in the config root
        // with its folders and domain name.
        String instance = "[" + getWorkDir() + "/gf]deployer:gfv3ee6:localhost:4848";
        FileObject server = FileUtil.createData(FileUtil.getConfigRoot(), "J2EE/InstalledServers/gf");
        server.setAttribute("url", instance);
        server.setAttribute("homefolder", getWorkDir() + "/gf");
        server.setAttribute("domainsfolder", getWorkDir() + "/gf/domains");
        server.setAttribute("domainname", "d1");
        write("zendeno/bin/zendeno.line", AGENT);
        profileOnServer(instance);
        profileOnServer(instance);
        // The backup holds the profiler element, so it was written after the first run had edited
        // the domain.
        assertTrue(read("gf/domains/d1/config/domain_backup.xml").contains("<profiler name=\"ZendeNo\""));
        // Whitespace around line breaks is removed, so the check ignores indentation.
        String domain = read("gf/domains/d1/config/domain.xml").replaceAll("\\s*\n\\s*", "");
        // Requires exactly one profiler element, with each agent argument in its own jvm-options.
        assertTrue(domain, domain.matches("<\\?xml.*\\?><domain><configs><config><java-config><jvm-options>-server</jvm-options>"
                + "<profiler name=\"ZendeNo\" enabled=\"true\"><jvm-options>-agentpath:/opt/z/bin/linux-x64/libzendenoti.so=port=\\d+</jvm-options>"
                + "<jvm-options>-Dtitle=a b</jvm-options></profiler></java-config></config></configs></domain>"));
        // A domain without java-config must give the format message, and only the two earlier runs
        // started Ant.
        write("gf/domains/d1/config/domain.xml", "<domain><configs><config/></configs></domain>");
        profileOnServer(instance);
        server.delete();
        assertEquals("[Unexpected XML format. Did not find element \"java-config\"]", messages.toString());
        assertEquals(2, antRuns.size());
    }
}
