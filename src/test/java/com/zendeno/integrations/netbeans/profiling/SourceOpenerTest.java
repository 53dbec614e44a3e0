/*
 * Tests the static helpers in SourceOpener that map JVM-style names onto javac model elements.
 * They convert source type names to descriptors, check whether a file declares a class (including
 * through a generic supertype), and pick a method among overloads by its descriptor. The element
 * checks run inside a JavaSource user action task, where the Elements and Types of a resolved
 * compilation are available.
 */
package com.zendeno.integrations.netbeans.profiling;

import com.zendeno.integrations.netbeans.IdeFixture;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Types;
import org.netbeans.api.java.source.JavaSource;
import org.openide.filesystems.FileUtil;

public class SourceOpenerTest extends IdeFixture {
    public SourceOpenerTest(String name) {
        super(name);
    }

    public void testTypeToDescriptor() {
        // Each array dimension adds one '['. A primitive becomes its one-letter code, and a class
        // becomes L<slashed name>;.
        assertEquals("[J", SourceOpener.typeToDescriptor("long[]"));
        assertEquals("[[Ljava/lang/String;", SourceOpener.typeToDescriptor("java.lang.String[][]"));
    }

    public void testDeclaresClassMatchesAGenericSupertype() throws Exception {
        openProject(null);
        File sorted = write("proj/src/hello/Sorted.java", "package hello;\npublic abstract class Sorted implements Comparable<Sorted> {}\n");
        // Sorted only implements Comparable<Sorted>, so the match has to come from its
        // parameterized supertype.
        assertTrue(SourceOpener.declaresClass(FileUtil.toFileObject(sorted), "java.lang.Comparable"));
    }

    public void testFindExecutableChoosesAmongOverloads() throws Exception {
        openProject(null);
        AtomicReference<String> found = new AtomicReference<>();
        JavaSource.forFileObject(project.dir.getFileObject("src/hello/Main.java")).runUserActionTask(controller -> {
            controller.toPhase(JavaSource.Phase.ELEMENTS_RESOLVED);
            TypeElement main = controller.getElements().getTypeElement("hello.Main");
            Types types = controller.getTypes();
            // An empty descriptor still finds main, whose descriptor is then computed back from
            // the element.
            ExecutableElement mainMethod = SourceOpener.findExecutable(main, "main", "", types);
            found.set(SourceOpener.descriptorOf(mainMethod, types)
                    + " " + SourceOpener.findExecutable(main, "run", "(I)V", types)
                    + " " + SourceOpener.findExecutable(main, "run", "(Ljava/util/List;Ljava/lang/Object;)V", types)
                    + " " + SourceOpener.findExecutable(main, "run", "(Z)V", types)
                    + " " + SourceOpener.findExecutable(main, "<init>", "()V", types).getKind()
                    + " " + SourceOpener.findExecutable(main, "stop", "()V", types)
                    + " " + SourceOpener.findExecutable(main, "run", null, types));
        }, true);
        // In order: main's descriptor; the exact int overload; the generic overload, matched
        // through its erased List and Object parameters; the run(java.lang.String) overload
        // returned for (Z)V; a constructor for <init>; and null both for stop and for run with a
        // null descriptor.
        assertEquals("([Ljava/lang/String;)V run(int) <T>run(java.util.List<T>,T) run(java.lang.String) CONSTRUCTOR null null", found.get());
    }
}
