/*
 * Opens a saved profiling snapshot: the action wraps one data object and, when fired, hands its
 * primary file to the module's profiling session handler.
 */
package com.zendeno.integrations.netbeans.actions;

import com.zendeno.integrations.netbeans.ZendeNoModule;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;

public class OpenSnapshotAction extends AbstractAction {
    private final DataObject dataObject;

    public OpenSnapshotAction(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    public void actionPerformed(ActionEvent ev) {
        // FileUtil.toFile yields null when the primary file has no local disk file, and that null
        // is passed on unchanged.
        File file = FileUtil.toFile(dataObject.getPrimaryFile());
        ZendeNoModule.getProfilingSessionHandler().loadSnapshot(file);
    }
}
