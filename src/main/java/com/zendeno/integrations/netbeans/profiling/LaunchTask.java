/*
 * Last step of a session start: SessionStarter posts it to the event thread, and it runs the
 * starter's Ant targets against the chosen build file.
 */
package com.zendeno.integrations.netbeans.profiling;

class LaunchTask implements Runnable {
    final SessionStarter starter;
    final String buildXmlPath;

    LaunchTask(SessionStarter starter, String buildXmlPath) {
        this.starter = starter;
        this.buildXmlPath = buildXmlPath;
    }

    public void run() {
        starter.owner.runAntTarget(starter.properties, starter.project, starter.targets, buildXmlPath);
    }
}
