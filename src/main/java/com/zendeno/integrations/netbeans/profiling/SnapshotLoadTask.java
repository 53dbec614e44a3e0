package com.zendeno.integrations.netbeans.profiling;

import com.zendeno.integrations.protocol.LoadSnapshotRequest;

import java.io.File;

/**
 * Runs on the request processor. After the executable check it asks ZendeNo to open the snapshot
 * file.
 */
class SnapshotLoadTask implements Runnable {
    final ProfilingSessionHandler owner;
    final File snapshotFile;

    SnapshotLoadTask(ProfilingSessionHandler owner, File snapshotFile) {
        this.owner = owner;
        this.snapshotFile = snapshotFile;
    }

    public void run() {
        if (!owner.configureExecutable()) return;
        owner.connector.sendProfilingRequest(new LoadSnapshotRequest(snapshotFile, true));
    }
}
