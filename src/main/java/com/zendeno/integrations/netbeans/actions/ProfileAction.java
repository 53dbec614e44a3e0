/*
 * Profiles a single selected source file. performAction resolves the node's data object and reads
 * the owning project's properties. It then finds the source root that holds the file and derives
 * the class to run from the file's path under that root. The derived javac.includes and run.class
 * settings go to the profiling session handler with the run-single target. A failure to read the
 * properties or to find a root ends in an information message instead.
 */
package com.zendeno.integrations.netbeans.actions;

import com.zendeno.integrations.netbeans.ZendeNoModule;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.netbeans.api.java.classpath.GlobalPathRegistry;
import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.openide.NotifyDescriptor;
import org.openide.cookies.EditCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataShadow;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CookieAction;

public class ProfileAction extends CookieAction {
    static final long serialVersionUID = -2259808001602512292L;

    public String getName() {
        return "Profile File With ZendeNo";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * Exactly one activated node is required, so performAction can read activatedNodes[0] without
     * a length check.
     */
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }

    protected Class[] cookieClasses() {
        return new Class[] {EditCookie.class};
    }
    
    protected boolean asynchronous() {
        return false;
    }

    protected void performAction(Node[] activatedNodes) {
        // a DataShadow is resolved to its original data object
        Node node = activatedNodes[0];
        DataObject dataObject = node.getCookie(DataObject.class);
        if (dataObject instanceof DataShadow) {
            DataShadow dataShadow = (DataShadow) dataObject;
            DataObject dataObjectOrig = dataShadow.getOriginal();
            // The node is swapped as well, so the display name passed to the session handler is
            // the original's, not the shadow's.
            node = dataObjectOrig.getNodeDelegate();
            dataObject = node.getCookie(DataObject.class);
        }
        FileObject fileObject = dataObject.getPrimaryFile();
        Project project = FileOwnerQuery.getOwner(fileObject);
        Properties projectProperties = ActionUtil.readProjectProperties(project);
        if (projectProperties == null) {
            ZendeNoModule.message("The project properties could not be read.", NotifyDescriptor.INFORMATION_MESSAGE);
            return;
        }

        FileObject sourceRoot = findSourceRoot(fileObject);
        if (sourceRoot == null) {
            ZendeNoModule.message("The source directory could not be determined.", NotifyDescriptor.INFORMATION_MESSAGE);
            return;
        }
        Properties props = new Properties();
        // Example: root src and file src/com/x/Main.java give includes com/x/Main.java; stripping
        // the five characters of .java and turning slashes into dots gives run.class com.x.Main.
        String includes = FileUtil.getRelativePath(sourceRoot, fileObject);
        props.setProperty("javac.includes", includes);
        if (includes.endsWith(".java")) {
            includes = includes.substring(0, includes.length() - 5);
        } 
        String runClass = includes.replace('/', '.');
        props.setProperty("run.class", runClass);
        
        ZendeNoModule.getProfilingSessionHandler().startProfiling(dataObject, node.getDisplayName(), props, project, projectProperties, new String[] {"run-single"});
    }
    
    /**
     * Returns the first registered source root that is an ancestor of the file, in the set's
     * iteration order, or null when none contains it.
     */
    private FileObject findSourceRoot(FileObject fileObject) {
        Set sourceRoots = GlobalPathRegistry.getDefault().getSourceRoots();
        for (Iterator iterator = sourceRoots.iterator(); iterator.hasNext();) {
            FileObject sourceRoot = (FileObject) iterator.next();
            if (FileUtil.isParentOf(sourceRoot, fileObject)) {
                return sourceRoot;
            }
        }
        return null;
    }

    
}
