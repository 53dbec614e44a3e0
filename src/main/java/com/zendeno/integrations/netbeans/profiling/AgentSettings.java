/*
 * Holds the port the profiler listens on and the agent option string built around that port, as
 * prepareAgent creates them for one session.
 */
package com.zendeno.integrations.netbeans.profiling;

class AgentSettings {
    private int port;
    private String agentArgs;
    final ProfilingSessionHandler owner;

    AgentSettings(ProfilingSessionHandler owner, int port, String agentArgs) {
        this.owner = owner;
        this.port = port;
        this.agentArgs = agentArgs;
    }

    public int getPort() {
        return port;
    }

    public String getAgentArgs() {
        return agentArgs;
    }
}
