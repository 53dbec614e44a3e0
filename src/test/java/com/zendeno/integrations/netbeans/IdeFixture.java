/*
 * Gives every test a fresh work folder, IDE services registered through MockServices, and an
 * executable ZendeNo script with its settings file. The lookup creates the services, not the
 * fixture, so they share state with tests only through static fields: dialogs fill messages, the
 * status bar fills status, the execution engine fills antRuns, and Owner and Paths read project
 * and sourcePath. A test opens a project, triggers an action, calls settle so the posted work
 * finishes, and then checks messages, the last Ant run or what ZendeNo printed. tearDown undoes
 * the global class path registration and forgets the project.
 */
package com.zendeno.integrations.netbeans;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.swing.Icon;
import javax.swing.event.ChangeListener;
import org.netbeans.api.java.classpath.ClassPath;
import org.netbeans.api.java.classpath.GlobalPathRegistry;
import org.netbeans.api.java.platform.JavaPlatform;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.junit.MockServices;
import org.netbeans.junit.NbTestCase;
import org.netbeans.spi.java.classpath.ClassPathProvider;
import org.netbeans.spi.java.classpath.support.ClassPathSupport;
import org.netbeans.spi.project.FileOwnerQueryImplementation;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.execution.ExecutionEngine;
import org.openide.execution.ExecutorTask;
import org.openide.execution.NbClassPath;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.modules.InstalledFileLocator;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.lookup.Lookups;
import org.openide.windows.InputOutput;

/**
 * The IDE around the module in tests: dialogs and Ant runs are recorded, one project owns the
 * files under its folder, and ZendeNo is a script that answers -queryParameters from its ".line"
 * file and runs the stand-in GUI for -ideConnect, with its output in ".out".
 */
public abstract class IdeFixture extends NbTestCase {
    /**
     * Holds each dialog message in order. The lists are thread-safe because the module's request
     * processor and the event queue add to them while the test thread reads.
     */
    public static final List<String> messages = new CopyOnWriteArrayList<>();
    public static final List<String> status = new CopyOnWriteArrayList<>();
    /**
     * Holds the Runnable handed to each execution; antRun reads its private targetNames and
     * properties fields.
     */
    public static final List<Runnable> antRuns = new CopyOnWriteArrayList<>();
    /**
     * Static so that Owner, which the lookup creates, can answer for the project's files; it is
     * null between tests.
     */
    public static TestProject project;
    /**
     * Holds one source root, registered globally by openProject and unregistered in tearDown.
     */
    static ClassPath[] sourcePath;
    protected File zendeno;

    protected IdeFixture(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        // Starts from an empty work folder, so files such as ".line" or setenv.sh left by an
        // earlier test cannot change the outcome.
        clearWorkDir();
        // Replaces the default lookup with one instance of each listed class, so the module finds
        // these dialogs, execution engine, owner query, class paths, file locator and status bar.
        MockServices.setServices(Dialogs.class, Engine.class, Owner.class, Paths.class, Locator.class, Status.class);
        status.clear();
        messages.clear();
        antRuns.clear();
        File user = new File(getWorkDir(), "user");
        user.mkdirs();
        // Locator resolves installed files against this folder's parent, which is the work folder.
        System.setProperty("netbeans.user", user.getPath());
        // The script appends its first argument to "<script>.calls" and exports ZENDENO_NAVIGATION
        // when a ".nav" file sits beside it. For -queryParameters it prints the ".line" file, or
        // nothing when that file is missing, so Connector.queryProfilingParameters gives null. For
        // -ideConnect it replaces itself with a Java process that runs the GUI source with the
        // port and writes its output to ".out".
        zendeno = write("zendeno/bin/zendeno", "#!/bin/bash\necho \"$1\" >> \"$0.calls\"\n"
                + "[ -f \"$0.nav\" ] && export ZENDENO_NAVIGATION=\"$0.nav\"\ncase $1 in\n"
                + "-queryParameters) cat \"$0.line\" 2>/dev/null ;;\n"
                + "-ideConnect) exec java -cp target/classes stubs/gui/ZendeNoGui.java $2 > \"$0.out\" ;;\nesac\n");
        // ProcessBuilder starts the script directly, so it needs the executable bit.
        zendeno.setExecutable(true);
        write("user/zendeno.properties", "zendenoExecutable=" + zendeno.getPath());
        // JVM entries stored in the module's "jvms" preferences node would otherwise carry over
        // between tests.
        NbPreferences.forModule(ZendeNoModule.class).node("jvms").clear();
    }

    @Override
    protected void tearDown() throws Exception {
        // The registry is global, so a root left registered would give the next test an old source
        // path.
        if (sourcePath != null) {
            GlobalPathRegistry.getDefault().unregister(ClassPath.SOURCE, sourcePath);
            sourcePath = null;
        }
        project = null;
    }

    /**
     * Paths are relative to the work folder; parent folders are created and the text is written as
     * UTF-8.
     */
    protected File write(String path, String content) throws Exception {
        File file = new File(getWorkDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    protected String read(String path) throws Exception {
        File file = new File(getWorkDir(), path);
        // A missing file reads as "", so polling and matching can start before anything has been
        // written.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    /** The project in folder "proj" with its source root "proj/src" registered. */
    public TestProject openProject(String projectProperties) throws Exception {
        // Main has a main method and three overloads of run, one of them generic, so a lookup by
        // method name meets several candidates.
        write("proj/src/hello/Main.java", "package hello;\npublic class Main {\n"
                + "    public static void main(String[] args) {}\n    void run(int n) {}\n    <T> void run(java.util.List<T> list, T item) {}\n    void run(String s) {}\n}\n");
        // Declares only the two targets the actions are expected to start.
        write("proj/build.xml", "<project name=\"hello\"><target name=\"run\"/><target name=\"run-single\"/></project>");
        // Null writes no nbproject files at all, which the freeform tests need; an empty string
        // writes empty project and private properties.
        if (projectProperties != null) {
            write("proj/nbproject/project.properties", projectProperties);
            write("proj/nbproject/private/private.properties", "");
        }
        FileObject dir = FileUtil.toFileObject(new File(getWorkDir(), "proj"));
        sourcePath = new ClassPath[] {ClassPathSupport.createClassPath(dir.getFileObject("src"))};
        GlobalPathRegistry.getDefault().register(ClassPath.SOURCE, sourcePath);
        // Setting the static field is what makes Owner answer for files under proj.
        return project = new TestProject(dir);
    }

    /** Waits until the module's request processor and then the event queue have run what was posted. */
    protected static void settle() throws Exception {
        // Posts a countdown to the module's request processor and waits up to 60 seconds for it to
        // run. The empty invokeAndWait then returns only after the events queued before it have
        // run.
        CountDownLatch done = new CountDownLatch(1);
        ZendeNoModule.runInRequestProcessor(done::countDown);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        EventQueue.invokeAndWait(() -> { });
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms at most 400 times, about 20 seconds; the final assert makes a
        // condition that never held fail the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** What ZendeNo's stand-in GUI has printed, once that holds the expected text; fails if it never does. */
    protected String zendenoOutput(String expected) throws Exception {
        await(() -> {
            try {
                // An unreadable file counts as not ready yet.
                return read("zendeno/bin/zendeno.out").contains(expected);
            } catch (Exception e) {
                return false;
            }
        });
        return read("zendeno/bin/zendeno.out");
    }

    /** The properties of the last Ant run started, after checking its targets. */
    @SuppressWarnings("unchecked")
    protected static Map<String, String> antRun(String... targets) throws Exception {
        await(() -> !antRuns.isEmpty());
        // Takes the most recent run, so a test that profiles twice checks the second run.
        Object executor = antRuns.get(antRuns.size() - 1);
        // The targets must match in number and order.
        assertEquals(java.util.Arrays.asList(targets), field(executor, "targetNames"));
        return (Map<String, String>) field(executor, "properties");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the runtime class itself, not in its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Records every notified message and answers OK; createDialog throws, so any action that needs
     * a custom dialog fails the test.
     */
    public static class Dialogs extends DialogDisplayer {
        public Object notify(NotifyDescriptor descriptor) {
            messages.add(String.valueOf(descriptor.getMessage()));
            return NotifyDescriptor.OK_OPTION;
        }

        public Dialog createDialog(DialogDescriptor descriptor) {
            throw new UnsupportedOperationException();
        }
    }

    public static class Engine extends ExecutionEngine {
        /**
         * Records the runnable without running it, so no Ant build happens. The returned task
         * wraps an empty body, is run at once and reports result 0.
         */
        public ExecutorTask execute(String name, Runnable run, InputOutput io) {
            antRuns.add(run);
            ExecutorTask task = new ExecutorTask(() -> { }) {
                public void stop() {
                }

                public int result() {
                    return 0;
                }

                public InputOutput getInputOutput() {
                    return io;
                }
            };
            task.run();
            return task;
        }

        /**
         * Neither permissions nor a library path are needed, because nothing is executed.
         */
        protected PermissionCollection createPermissions(CodeSource source, InputOutput io) {
            return null;
        }

        protected NbClassPath createLibraryPath() {
            return null;
        }
    }

    public static class Status extends StatusDisplayer {
        public String getStatusText() {
            // Returns the last text set, or "" before any was set.
            return status.isEmpty() ? "" : status.get(status.size() - 1);
        }

        public void setStatusText(String text) {
            status.add(text);
        }

        public void addChangeListener(ChangeListener listener) {
        }

        public void removeChangeListener(ChangeListener listener) {
        }
    }

    /** Installed files are looked up in the work folder. */
    public static class Locator extends InstalledFileLocator {
        /**
         * Ignores the module name and the localization flag, so "a/b" becomes "<work folder>/a/b".
         */
        public File locate(String relativePath, String codeNameBase, boolean localized) {
            return new File(new File(System.getProperty("netbeans.user")).getParentFile(), relativePath);
        }
    }

    public static class Owner implements FileOwnerQueryImplementation {
        /**
         * URI queries find no owner; only FileObject queries are answered.
         */
        public Project getOwner(URI uri) {
            return null;
        }

        public Project getOwner(FileObject file) {
            // The open project owns the files below its folder and nothing else.
            return project != null && FileUtil.isParentOf(project.dir, file) ? project : null;
        }
    }

    public static class Paths implements ClassPathProvider {
        public ClassPath findClassPath(FileObject file, String type) {
            // Boot classes come from the default platform, so sources can be parsed against the
            // JDK.
            if (ClassPath.BOOT.equals(type)) {
                return JavaPlatform.getDefault().getBootstrapLibraries();
            }
            // Returns the single registered source root while a project is open.
            return ClassPath.SOURCE.equals(type) && sourcePath != null ? sourcePath[0] : null;
        }
    }

    /**
     * Its lookup holds the project itself, so it also serves as its ProjectInformation; the
     * display name for folder proj is "Project proj", which is the session name the project test
     * expects.
     */
    public static class TestProject implements Project, ProjectInformation {
        public final FileObject dir;

        public TestProject(FileObject dir) {
            this.dir = dir;
        }

        public FileObject getProjectDirectory() {
            return dir;
        }

        public Lookup getLookup() {
            return Lookups.singleton(this);
        }

        public String getName() {
            return dir.getName();
        }

        public String getDisplayName() {
            return "Project " + dir.getName();
        }

        public Icon getIcon() {
            return null;
        }

        public Project getProject() {
            return this;
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }
    }
}
