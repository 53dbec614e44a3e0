package com.zendeno.integrations.netbeans.profiling;

import com.zendeno.integrations.netbeans.IdeFixture;
import java.util.concurrent.atomic.AtomicReference;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import org.netbeans.api.java.source.JavaSource;

public class SourceOpenerTest extends IdeFixture {
    public SourceOpenerTest(String name) {
        super(name);
    }

    public void testTypeToDescriptor() {
        assertEquals("[J", SourceOpener.typeToDescriptor("long[]"));
        assertEquals("[[Ljava/lang/String;", SourceOpener.typeToDescriptor("java.lang.String[][]"));
    }

    public void testFindExecutableChoosesAmongOverloads() throws Exception {
        openProject(null);
        AtomicReference<String> found = new AtomicReference<>();
        JavaSource.forFileObject(project.dir.getFileObject("src/hello/Main.java")).runUserActionTask(controller -> {
            controller.toPhase(JavaSource.Phase.ELEMENTS_RESOLVED);
            TypeElement main = controller.getElements().getTypeElement("hello.Main");
            ExecutableElement mainMethod = SourceOpener.findExecutable(main, "main", "");
            found.set(SourceOpener.descriptorOf(mainMethod)
                    + " " + SourceOpener.findExecutable(main, "run", "(I)V")
                    + " " + SourceOpener.findExecutable(main, "run", "(Z)V")
                    + " " + SourceOpener.findExecutable(main, "<init>", "()V").getKind()
                    + " " + SourceOpener.findExecutable(main, "stop", "()V")
                    + " " + SourceOpener.findExecutable(main, "run", null));
        }, true);
        assertEquals("([Ljava/lang/String;)V run(int) run(java.lang.String) CONSTRUCTOR null null", found.get());
    }
}
