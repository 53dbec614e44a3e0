/*
 * Represents a .zns file, registered under its own MIME type, as an IDE data object with a leaf
 * node whose default action opens the snapshot. The node is built on this object's cookie-set
 * lookup, so the node and the data object expose the same capabilities.
 */
package com.zendeno.integrations.netbeans;

import com.zendeno.integrations.netbeans.actions.OpenSnapshotAction;

import java.io.IOException;

import javax.swing.Action;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataNode;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

@MIMEResolver.ExtensionRegistration(displayName = "ZendeNo Snapshot", mimeType = "application/x-zendeno-snapshot", extension = "zns", position = 1450)
public class SnapshotDataObject extends MultiDataObject {

    public SnapshotDataObject(FileObject primaryFile, MultiFileLoader loader) throws IOException {
        super(primaryFile, loader);
    }

    @Override
    protected Node createNodeDelegate() {
        return new DataNode(this, Children.LEAF, getLookup()) {
            @Override
            public Action getPreferredAction() {
                // A new action is built on each request, from the data object of the primary file
                // entry.
                return new OpenSnapshotAction(SnapshotDataObject.this.getPrimaryEntry().getDataObject());
            }
        };
    }

    @Override
    public Lookup getLookup() {
        return getCookieSet().getLookup();
    }

}
