/*
 * Runs ProfileAction on a file node in the opened project. A Java class must start one run-single
 * Ant run aimed at that class with the agent arguments, and any other file must only show a
 * message.
 */
package com.zendeno.integrations.netbeans.actions;

import com.zendeno.integrations.netbeans.IdeFixture;
import java.util.Map;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

public class ProfileActionTest extends IdeFixture {
    public ProfileActionTest(String name) {
        super(name);
    }

    private void profile(String path) throws Exception {
        Node node = DataObject.find(FileUtil.toFileObject(getWorkDir()).getFileObject(path)).getNodeDelegate();
        SystemAction.get(ProfileAction.class).performAction(new Node[] {node});
        settle();
    }

    public void testProfilesTheFileWithRunSingle() throws Exception {
        openProject("run.jvmargs=-Xmx64m\n");
        write("zendeno/bin/zendeno.line", "-agentpath:/opt/z/bin/linux-x64/libzendenoti.so=${PARAM}\n");
        profile("proj/src/hello/Main.java");
        Map<String, String> properties = antRun("run-single");
        assertEquals("hello/Main.java", properties.get("javac.includes"));
        assertEquals("hello.Main", properties.get("run.class"));
        String jvmArgs = properties.get("run.jvmargs");
        // ${PARAM} must become port=N, and the project's run.jvmargs must follow after one space,
        // as in "-agentpath:/opt/z/bin/linux-x64/libzendenoti.so=port=8849 -Xmx64m".
        assertTrue(jvmArgs, jvmArgs.matches("-agentpath:/opt/z/bin/linux-x64/libzendenoti.so=port=\\d+ -Xmx64m"));
        // Pulls out "port=N" and waits for ZendeNo to print it at the end of a request, so the
        // request and the agent must use one port.
        zendenoOutput(jvmArgs.replaceAll(".*=(port=\\d+).*", "$1") + "]");
        // No dialog may have been shown.
        assertEquals("[]", messages.toString());
    }

    public void testRefusesAFileThatIsNotJavaSource() throws Exception {
        openProject("");
        write("proj/src/hello/notes.txt", "text");
        profile("proj/src/hello/notes.txt");
        assertEquals("[The selected node does not seem to be a valid Java source file.]", messages.toString());
        assertTrue(antRuns.isEmpty());
    }
}
