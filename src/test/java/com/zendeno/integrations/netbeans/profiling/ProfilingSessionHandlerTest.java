package com.zendeno.integrations.netbeans.profiling;

import com.zendeno.integrations.netbeans.IdeFixture;
import com.zendeno.integrations.netbeans.ZendeNoModule;
import java.io.File;

public class ProfilingSessionHandlerTest extends IdeFixture {
    public ProfilingSessionHandlerTest(String name) {
        super(name);
    }

    public void testShowsSourceWhenZendeNoAsks() throws Exception {
        openProject("");
        // Indexes the project's sources first, so the lookup for hello.Main made during navigation
        // can find the class.
        org.netbeans.modules.parsing.api.indexing.IndexingManager.getDefault().refreshIndexAndWait(project.dir.getFileObject("src").toURL(), null);
        write("zendeno/bin/zendeno.nav", "hello Main[] - -\nhello Main run (Ljava/lang/String;)V\n");
        ZendeNoModule.getProfilingSessionHandler().loadSnapshot(write("s.zns", ""));
        settle();
        String output = zendenoOutput("(Ljava/lang/String;)V ->");
        // The array form Main[] cannot be opened, so its answer is false and it causes the single
        // message asserted below. The run method resolves, so its answer is true.
        assertTrue(output, output.contains("hello Main[] - - -> false"));
        assertTrue(output, output.contains("hello Main run (Ljava/lang/String;)V -> true"));
        assertTrue(status.toString(), status.contains("Opening run(java.lang.String) ..."));
        assertEquals("[Cannot show source for arrays.]", messages.toString());
    }

    public void testAgentParametersComeFromTheExecutableOncePerJvm() throws Exception {
        ProfilingSessionHandler handler = new ProfilingSessionHandler();
        assertTrue(handler.configureExecutable());
        AgentSettings settings = handler.prepareAgent();
        // No zendeno.line file exists yet, so the arguments fall back to the jprofilerti agent
        // library with the chosen port.
        assertEquals("-agentlib:jprofilerti=port=" + settings.getPort(), settings.getAgentArgs());
        write("zendeno/bin/zendeno.line", "-agentpath:/z/bin/linux-x64/libzendenoti.so=${PARAM},x\nignored\n");
        settings = handler.prepareAgent();
        // ${PARAM} becomes port=<port> and the rest of the line is kept. Only the first line of
        // the file is used.
        assertEquals("-agentpath:/z/bin/linux-x64/libzendenoti.so=port=" + settings.getPort() + ",x", settings.getAgentArgs());
        write("zendeno/bin/zendeno.line", "-agentpath:/y/lib.so=${PARAM}");
        assertTrue(handler.prepareAgent().getAgentArgs().startsWith("-agentpath:/z/"));
        // Three prepareAgent calls made only two queries, so the third call reused the earlier
        // answer even though the file had been rewritten.
        assertEquals("-queryParameters\n-queryParameters\n", read("zendeno/bin/zendeno.calls"));
        zendeno.setLastModified(zendeno.lastModified() - 10000);
        // Moving the executable's modification time back makes the handler query it again, so the
        // rewritten /y/ line now takes effect.
        assertTrue(handler.prepareAgent().getAgentArgs().startsWith("-agentpath:/y/lib.so=port="));
    }

    public void testMissingExecutableStopsTheSession() throws Exception {
        openProject("main.class=hello.Main\n");
        write("user/zendeno.properties", "zendenoExecutable=" + new File(getWorkDir(), "none").getPath());
        // The user properties point zendenoExecutable at a file that does not exist. Starting must
        // then show exactly one message and start no Ant run.
        ZendeNoModule.getProfilingSessionHandler().startProfiling(null, "p", new java.util.Properties(), project, null, new String[] {"run"});
        settle();
        assertTrue(messages.toString(), messages.get(0).startsWith("The ZendeNo executable could not be found."));
        assertEquals(1, messages.size());
        assertTrue(antRuns.isEmpty());
    }
}
