/*
 * Runs on the module's request processor and performs the session steps in order. It checks the
 * executable, builds the agent settings, rewrites the launch configuration, notifies the profiler,
 * and finally hands the build to the event thread. Each failing step has already shown its own
 * error, so run simply returns. LaunchTask later reads the constructor's values through the
 * package-private fields.
 */
package com.zendeno.integrations.netbeans.profiling;

import java.awt.EventQueue;
import java.util.Properties;

import org.netbeans.api.project.Project;
import org.openide.loaders.DataObject;

class SessionStarter implements Runnable {
    final DataObject dataObject;
    final Properties properties;
    final Project project;
    final Properties runProperties;
    final String sessionName;
    final String[] targets;
    final ProfilingSessionHandler owner;

    SessionStarter(ProfilingSessionHandler owner, final DataObject dataObject, final Properties properties,
                   final Project project, final Properties runProperties, final String sessionName,
                   final String[] targets) {
        this.owner = owner;
        this.dataObject = dataObject;
        this.properties = properties;
        this.project = project;
        this.runProperties = runProperties;
        this.sessionName = sessionName;
        this.targets = targets;
    }

    public void run() {
        if (!owner.configureExecutable()) return;

        AgentSettings agentSettings = owner.prepareAgent();

        String buildXmlPath = owner.prepareBuildTarget(dataObject, properties, project,
                runProperties, agentSettings.getAgentArgs());

        if (buildXmlPath == null) return;

        if (owner.sendRemoteRequest(sessionName, agentSettings) == null) return;

        // The Ant targets are started from the event thread, after every preparation step has
        // succeeded on the request processor.
        EventQueue.invokeLater(new LaunchTask(this, buildXmlPath));
    }
}
