/*
 * Offers a context action that profiles the one project the current selection points to.
 * getSelectedProjects gathers projects from the lookup directly and through the owners of selected
 * files. actionPerformed then passes a lone result to the shared ProfileProjectAction's perform.
 */
package com.zendeno.integrations.netbeans.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;

public class ProfileSingleProjectAction extends AbstractAction implements ContextAwareAction {

    private Lookup lookup;

    /**
     * Without a lookup, the global action context is consulted each time the projects are
     * gathered.
     */
    public ProfileSingleProjectAction() {
        this(null);
    }

    public ProfileSingleProjectAction(Lookup lookup) {
        this.lookup = lookup;
        putValue(Action.NAME, "Profile With ZendeNo");
    }

    public void actionPerformed(ActionEvent e) {
        Project[] selectedProjects = getSelectedProjects();
        // A selection that spans several distinct projects, or none at all, does nothing.
        if (selectedProjects.length == 1) {
            ProfileProjectAction profileProjectAction = SystemAction.get(ProfileProjectAction.class);
            profileProjectAction.perform(selectedProjects[0]);
        }
    }

    /**
     * Each context gets its own instance bound to that lookup.
     */
    public Action createContextAwareInstance(Lookup lookup) {
        return new ProfileSingleProjectAction(lookup);
    }

    public Project[] getSelectedProjects() {
        Lookup context = lookup == null ? Utilities.actionsGlobalContext() : lookup;
        Collection<? extends Project> projects = context.lookup(new Lookup.Template<Project>(Project.class)).allInstances();
        // The set drops duplicates, so a project selected directly and also through its files
        // counts once. Example: a project node plus two of its files yield one project, and the
        // action runs.
        Set<Project> projectsSet = new HashSet<Project>();
        for (Project project : projects) {
            projectsSet.add(project);
        }
        // collect projects to which the selected files belong to
        Collection<? extends DataObject> selectedDataObjects = context.lookup(new Lookup.Template<DataObject>(DataObject.class)).allInstances();
        for (DataObject dataObject : selectedDataObjects) {
            FileObject primaryFile = dataObject.getPrimaryFile();
            Project project = FileOwnerQuery.getOwner(primaryFile);
            // Files with no owning project are skipped.
            if (project != null) {
                projectsSet.add(project);
            }
        }

        return projectsSet.toArray(new Project[projectsSet.size()]);
    }
}
