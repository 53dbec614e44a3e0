/*
 * Carries a snapshot file and a new-window flag to ZendeNo as a serialized Request; toString gives
 * the text that SnapshotDataObjectTest looks for in ZendeNo's output.
 */
package com.zendeno.integrations.protocol;

import java.io.File;

/**
 * Asks ZendeNo to open a snapshot file.
 */
public class LoadSnapshotRequest extends Request {
    /**
     * Both ends must share this value to deserialize the object.
     */
    private static final long serialVersionUID = 1L;

    private final File snapshotFile;
    private final boolean newWindow;

    public LoadSnapshotRequest(File snapshotFile, boolean newWindow) {
        this.snapshotFile = snapshotFile;
        this.newWindow = newWindow;
    }

    public File getSnapshotFile() {
        return snapshotFile;
    }

    public String toString() {
        return "LoadSnapshotRequest[snapshotFile=" + snapshotFile + ", newWindow=" + newWindow + "]";
    }
}
