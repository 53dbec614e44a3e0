/*
 * Checks that a ".zns" file is recognized as a SnapshotDataObject, and that its node's preferred
 * action sends ZendeNo a LoadSnapshotRequest for that file.
 */
package com.zendeno.integrations.netbeans;

import java.io.File;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;

public class SnapshotDataObjectTest extends IdeFixture {
    public SnapshotDataObjectTest(String name) {
        super(name);
    }

    public void testPreferredActionOfASnapshotNodeLoadsItInZendeNo() throws Exception {
        File snapshot = write("snapshots/run.zns", "snapshot");
        DataObject dataObject = DataObject.find(FileUtil.toFileObject(snapshot));
        assertTrue(dataObject instanceof SnapshotDataObject);
        dataObject.getNodeDelegate().getPreferredAction().actionPerformed(null);
        settle();
        // Waits for ZendeNo's output to show the path followed by "exists", and only then checks
        // the printed request.
        String output = zendenoOutput(snapshot.getPath() + " exists");
        assertTrue(output, output.contains("LoadSnapshotRequest[snapshotFile=" + snapshot.getPath()));
    }
}
