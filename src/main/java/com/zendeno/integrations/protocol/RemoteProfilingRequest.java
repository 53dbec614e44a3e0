/*
 * Carries what ZendeNo needs to wait for the agent of a JVM the IDE launches: whether to start a
 * session, its name, host, configuration, class path, working directory and port. Apart from the
 * constructor, toString is its only method; the tests look for its "sessionName=" and "port=N]"
 * parts in ZendeNo's output.
 */
package com.zendeno.integrations.protocol;

/**
 * Asks ZendeNo to wait for the agent of a JVM that the IDE starts, on the given port.
 */
public class RemoteProfilingRequest extends Request {
    private static final long serialVersionUID = 1L;

    private final boolean startSession;
    private final String sessionName;
    private final String host;
    private final String configurationName;
    private final String classPath;
    private final String workingDirectory;
    /**
     * This is the same number as the agent's port= option, which ProfileActionTest checks.
     */
    private final int port;

    public RemoteProfilingRequest(boolean startSession, String sessionName, String host, String configurationName,
                                  String classPath, String workingDirectory, int port) {
        this.startSession = startSession;
        this.sessionName = sessionName;
        this.host = host;
        this.configurationName = configurationName;
        this.classPath = classPath;
        this.workingDirectory = workingDirectory;
        this.port = port;
    }

    public String toString() {
        return "RemoteProfilingRequest[startSession=" + startSession + ", sessionName=" + sessionName +
                ", host=" + host + ", configurationName=" + configurationName + ", classPath=" + classPath +
                ", workingDirectory=" + workingDirectory + ", port=" + port + "]";
    }
}
