/*
 * Checks that ProfileSingleProjectAction runs only for a selection that names one project. An
 * empty selection, or two different projects, start no Ant run. A project together with one of its
 * source files starts a run with that file as main.class, and so does the source file alone.
 */
package com.zendeno.integrations.netbeans.actions;

import com.zendeno.integrations.netbeans.IdeFixture;
import java.io.File;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.lookup.Lookups;

public class ProfileSingleProjectActionTest extends IdeFixture {
    public ProfileSingleProjectActionTest(String name) {
        super(name);
    }

    /**
     * Builds the action on a fixed lookup of the given objects, fires it, then waits in settle()
     * before the caller checks antRuns.
     */
    private void profile(Object... selection) throws Exception {
        new ProfileSingleProjectAction(Lookups.fixed(selection)).actionPerformed(null);
        settle();
    }

    public void testProfilesTheOneSelectedProject() throws Exception {
        openProject("main.class=hello.Main\n");
        TestProject other = new TestProject(FileUtil.toFileObject(new File(getWorkDir(), "user")));
        profile();
        // Two distinct projects are ambiguous, so neither this call nor the empty one above may
        // record a run.
        profile(project, other);
        assertTrue(antRuns.isEmpty());
        DataObject main = DataObject.find(project.dir.getFileObject("src/hello/Main.java"));
        profile(project, main);
        assertEquals("hello.Main", antRun("run").get("main.class"));
        // The file alone also counts as a single-project selection, which gives the second
        // recorded run.
        profile(main);
        assertEquals(2, antRuns.size());
        assertEquals("[]", messages.toString());
    }
}
