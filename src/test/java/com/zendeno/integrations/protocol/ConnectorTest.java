package com.zendeno.integrations.protocol;

import com.zendeno.integrations.netbeans.IdeFixture;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectorTest extends IdeFixture {
    /**
     * Callbacks add to this list while await on the test thread reads it, so it needs a
     * thread-safe list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    public ConnectorTest(String name) {
        super(name);
    }

    /**
     * Each handler only appends a tagged string, so seen shows which handlers ran and in what
     * order.
     */
    private Connector connector(String executable) {
        Connector connector = new Connector(message -> seen.add("canceled " + message),
                (message, e) -> seen.add("error " + message), () -> seen.add("closed"),
                request -> seen.add("navigate " + request.getClassName()));
        connector.setZendenoExecutable(executable);
        return connector;
    }

    public void testCancelMessageThenCloseHandler() throws Exception {
        write("zendeno/bin/zendeno.nav", "- Main - -\ncancel profiling stopped\n");
        connector(zendeno.getPath()).sendProfilingRequest(new LoadSnapshotRequest(new File("a.zns"), true));
        await(() -> seen.contains("closed"));
        assertEquals("[navigate Main, canceled profiling stopped, closed]", seen.toString());
        assertTrue(read("zendeno/bin/zendeno.out").contains("- Main - - -> true"));
    }

    public void testFailureToStartGoesToTheErrorHandler() throws Exception {
        connector(new File(getWorkDir(), "missing").getPath()).sendProfilingRequest(new LoadSnapshotRequest(null, true));
        assertEquals("[error ZendeNo could not be started or did not connect]", seen.toString());
        // When the executable cannot be started, the parameter query returns null instead of
        // throwing.
        assertNull(connector(new File(getWorkDir(), "missing").getPath()).queryProfilingParameters("/jdk"));
    }
}
