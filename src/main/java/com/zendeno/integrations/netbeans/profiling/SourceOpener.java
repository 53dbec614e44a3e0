/*
 * Maps class-file style names (binary class names, JVM method names and descriptors) to source
 * elements and opens them in the NetBeans editor; it also classifies source files as JUnit tests,
 * applets or runnable. Opening flows from openSource to an OpenTask on a request processor, then
 * to openInUserTask and an ElementOpenTask inside a JavaSource built over all registered paths,
 * and finally to OpenResultRunnable on the event thread. The outcome is offered to the caller's
 * BlockingQueue. Methods are matched by rebuilding a descriptor from each candidate's erased
 * source types and comparing strings. File checks run SubtypeCheckTask over the file's top-level
 * classes.
 */
package com.zendeno.integrations.netbeans.profiling;

import com.zendeno.integrations.netbeans.ZendeNoModule;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Types;
import javax.swing.SwingUtilities;

import org.netbeans.api.java.classpath.ClassPath;
import org.netbeans.api.java.classpath.GlobalPathRegistry;
import org.netbeans.api.java.platform.JavaPlatform;
import org.netbeans.api.java.source.ClasspathInfo;
import org.netbeans.api.java.source.CompilationController;
import org.netbeans.api.java.source.ElementHandle;
import org.netbeans.api.java.source.JavaSource;
import org.netbeans.api.java.source.SourceUtils;
import org.netbeans.spi.java.classpath.support.ClassPathSupport;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

public class SourceOpener {
	/**
	 * JVM names for constructors and static initializers, as they appear in class-file member
	 * names.
	 */
	private static final String CONSTRUCTOR_NAME = "<init>";
	private static final String STATIC_INIT_NAME = "<clinit>";
	/**
	 * Single-letter JVM descriptor codes for primitive types and void, substituted by
	 * typeToDescriptor.
	 */
	public static final String BOOLEAN_DESC = "Z";
	public static final String CHAR_DESC = "C";
	public static final String BYTE_DESC = "B";
	public static final String SHORT_DESC = "S";
	public static final String INT_DESC = "I";
	public static final String LONG_DESC = "J";
	public static final String FLOAT_DESC = "F";
	public static final String DOUBLE_DESC = "D";
	public static final String VOID_DESC = "V";
	/**
	 * Supertypes that mark a file as a JUnit test; isJUnitTest accepts a subtype of any one of
	 * them.
	 */
	private static final String[] TEST_CASE_CLASSES = {
		"junit.framework.TestCase", "junit.framework.TestSuite"
	};
	private static final String[] APPLET_CLASSES = { "java.applet.Applet", "javax.swing.JApplet" };

	private SourceOpener() {
	}

	/**
	 * Array class names are rejected up front. Otherwise package and class are joined, e.g.
	 * "com.a" and "Outer$Inner" give "com.a.Outer$Inner", and an empty package leaves the name
	 * unchanged. The lookup runs off the calling thread, so the result arrives only through
	 * resultQueue.
	 */
	public static void openSource(String packageName, String className, String memberName,
			String descriptor, BlockingQueue resultQueue) {

		if (className.contains("[")) {
	    	ZendeNoModule.message("Cannot show source for arrays.", NotifyDescriptor.WARNING_MESSAGE);
	    	resultQueue.offer(Boolean.FALSE);
	    	return;
	    }
		
		if (packageName.length() > 0) {
			className = packageName + "." + className;
		}
		ZendeNoModule.runInRequestProcessor(new OpenTask(className, memberName, descriptor,
				resultQueue));
	}

	/**
	 * Builds a fresh JavaSource over all registered paths and runs ElementOpenTask in it. The task
	 * itself offers the result to the queue.
	 */
	static void openInUserTask(String className, String memberName, String descriptor,
			BlockingQueue resultQueue) throws IOException {
		JavaSource javaSource = createJavaSource();
		ElementOpenTask elementOpenTask = new ElementOpenTask(className, memberName, descriptor,
				resultQueue, javaSource);
		javaSource.runUserActionTask(elementOpenTask, false);
	}

	/**
	 * Scans constructors when memberName is "<init>" and methods otherwise, keeping those with a
	 * matching name. The first one whose rebuilt descriptor equals the given one wins. If none
	 * does, the last name match is returned, so an overload with the right name is still opened.
	 * Returns null for any null argument or when no name matches, which makes ElementOpenTask fall
	 * back to the class.
	 */
	static ExecutableElement findExecutable(TypeElement classElement, String memberName,
			String descriptor, Types types) {
		if (classElement == null || memberName == null || descriptor == null) {
			return null;
		}
		boolean isConstructor = memberName.equals(CONSTRUCTOR_NAME);
		List<? extends Element> classElements = isConstructor ? ElementFilter.constructorsIn(classElement
				.getEnclosedElements())
				: ElementFilter.methodsIn(classElement.getEnclosedElements());
		ExecutableElement executableElement = null;
		for (Element e : classElements) {
			ExecutableElement ee = (ExecutableElement) e;
			if (!nameMatches(memberName, ee)) {
				continue;
			}

			executableElement = ee;
			if (descriptorMatches(descriptor, ee, types)) {
				break;
			}
		}
		return executableElement;
	}

	private static boolean nameMatches(String memberName, ExecutableElement executableElement) {
		boolean nameEquals = false;
		switch (executableElement.getKind()) {
		case METHOD:
			nameEquals = executableElement.getSimpleName().contentEquals(memberName);
			break;
		case CONSTRUCTOR:
			nameEquals = memberName.equals(CONSTRUCTOR_NAME);
			break;
		case STATIC_INIT:
		case INSTANCE_INIT:
			nameEquals = memberName.equals(STATIC_INIT_NAME);
			break;
		}
		return nameEquals;
	}

	private static boolean descriptorMatches(String descriptor, ExecutableElement executableElement, Types types) {
		// Class-file descriptors spell nested types with $, while the erased type string uses
		// dots, so $ becomes /. For example, "(Lcom/a/Outer$Inner;)V" turns into
		// "(Lcom/a/Outer/Inner;)V", which is what descriptorOf builds for Outer.Inner.
		descriptor = descriptor.replaceAll("\\$", "/");
		String execDescriptor = descriptorOf(executableElement, types);
		return execDescriptor.equals(descriptor);
	}

	/**
	 * Builds a descriptor from the erased source-level types. For example, int foo(String s, long[] a)
	 * gives "(Ljava/lang/String;[J)I", and void bar(List<T> l) gives "(Ljava/util/List;)V".
	 * Constructors always end in V.
	 */
	public static String descriptorOf(ExecutableElement ee, Types types) {
		String descriptor = "(";
		for (VariableElement parameterElement : ee.getParameters()) {
			// Erasure drops type arguments and replaces a type variable with its leftmost bound,
			// so the string can match a class-file descriptor.
			descriptor += typeToDescriptor(types.erasure(parameterElement.asType()).toString());
		}
		if (ee.getKind().equals(ElementKind.CONSTRUCTOR)) {
			descriptor += ")" + VOID_DESC;
		} else {
			descriptor += ")" + typeToDescriptor(types.erasure(ee.getReturnType()).toString());
		}
		return descriptor;
	}

	public static String typeToDescriptor(String type) {
		// Dots become slashes first, so java.lang.String ends up as Ljava/lang/String;.
		type = type.replaceAll("\\.", "/");
		
		String descriptor;
		// A primitive name, optionally followed by [] pairs, is replaced by its letter, e.g. int[]
		// becomes I[].
		if (type.matches("boolean(\\[\\])*")) {
			descriptor = type.replaceAll("boolean", BOOLEAN_DESC);
		} else if (type.matches("char(\\[\\])*")) {
			descriptor = type.replaceAll("char", CHAR_DESC);
		} else if (type.matches("byte(\\[\\])*")) {
			descriptor = type.replaceAll("byte", BYTE_DESC);
		} else if (type.matches("short(\\[\\])*")) {
			descriptor = type.replaceAll("short", SHORT_DESC);
		} else if (type.matches("int(\\[\\])*")) {
			descriptor = type.replaceAll("int", INT_DESC);
		} else if (type.matches("long(\\[\\])*")) {
			descriptor = type.replaceAll("long", LONG_DESC);
		} else if (type.matches("float(\\[\\])*")) {
			descriptor = type.replaceAll("float", FLOAT_DESC);
		} else if (type.matches("double(\\[\\])*")) {
			descriptor = type.replaceAll("double", DOUBLE_DESC);
		} else if (type.matches("void(\\[\\])*")) {
			descriptor = type.replaceAll("void", VOID_DESC);
		} else {
			// Anything else is treated as a reference type: the part before the first [ is wrapped
			// in L and ;, and the brackets are kept after it.
			int arrayIndex = type.indexOf('[');
			if (arrayIndex == -1) {
				descriptor = "L" + type + ";";
			} else {
				descriptor = "L" + type.substring(0, arrayIndex) + ";" + type.substring(arrayIndex);
			}
		}
		// Each trailing [] pair moves to the front as [. For example, Ljava/lang/String;[][]
		// becomes [Ljava/lang/String;[] and then [[Ljava/lang/String;, and I[] becomes [I.
		while (descriptor.endsWith("[]")) {
			descriptor = "[" + descriptor.substring(0, descriptor.length() - 2);
		}
		return descriptor;
	}

	/**
	 * Merges every globally registered source path and compile path into proxy class paths and
	 * adds the default platform's boot libraries. It then creates a JavaSource with no files, so
	 * elements from any registered path can be looked up by name.
	 */
	private static JavaSource createJavaSource() {
		GlobalPathRegistry registry = GlobalPathRegistry.getDefault();
		ClassPath[] sourcePathArray = registry.getPaths(ClassPath.SOURCE).toArray(
				new ClassPath[0]);
		ClassPath sourcePath = ClassPathSupport.createProxyClassPath(sourcePathArray);

		ClassPath[] compilePathArray = registry.getPaths(ClassPath.COMPILE).toArray(
				new ClassPath[0]);
		ClassPath compilePath = ClassPathSupport.createProxyClassPath(compilePathArray);

		return JavaSource.create(ClasspathInfo.create(JavaPlatform.getDefault()
				.getBootstrapLibraries(), compilePath, sourcePath), Collections.emptyList());
	}

	public static TypeElement findTypeElement(String className,
			CompilationController compilationController) {
		if (className != null && compilationController != null) {
			// A nested name is tried first in canonical form, e.g. com.a.Outer$Inner as
			// com.a.Outer.Inner.
			TypeElement classElement = compilationController.getElements().getTypeElement(
					className.replace('$', '.'));
			if (classElement == null) {
				try {
					compilationController.toPhase(JavaSource.Phase.RESOLVED);

					// nested class: resolve the top-level class and scan its source for the binary name
					int dollarIndex = className.indexOf('$');
					// dollarIndex > 0 skips names with no $ or starting with it. The full binary
					// name is kept for the scan, while className is cut to the top-level class,
					// e.g. com.a.Outer$1 becomes com.a.Outer; that shortened name is also what the
					// status message below reports.
					if (dollarIndex > 0) {
						String binaryName = className;
						className = className.substring(0, dollarIndex);
						classElement = compilationController.getElements().getTypeElement(
								className);
						if (classElement != null) {
							FileObject javaFile = SourceUtils.getFile(ElementHandle
									.create(classElement), compilationController
									.getClasspathInfo());
							// The holder is created with the top-level element, and ClassScanTask
							// sets it only on a binary-name match. A scan exception is printed and
							// does not abort the lookup.
							ElementHolder classElementHolder = 
								new ElementHolder(classElement);
							try {
								JavaSource.forFileObject(javaFile).runUserActionTask(
										new ClassScanTask(classElementHolder, binaryName), false);
							} catch (Exception e) {
								e.printStackTrace();
							}
							classElement = (TypeElement) classElementHolder.getElement();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (classElement == null) {
				StatusDisplayer.getDefault().setStatusText("Could not find class " + className);
			}
			return classElement;
		}
		return null;
	}

	/**
	 * Runs the runnable inline when already on the Swing event thread and queues it otherwise, so
	 * the caller cannot assume it has finished on return.
	 */
	public static void runOnEventThread(Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	private static void reportMissingElement(String className) {
		ZendeNoModule.message("Cannot find source element for " + className,
				NotifyDescriptor.ERROR_MESSAGE);
	}

	public static boolean isJavaFile(FileObject fileObject) {
		return "text/x-java".equals(fileObject.getMIMEType());
	}

	public static boolean isJUnitTest(FileObject fileObject) {
		return isJavaFile(fileObject) && declaresAnyClass(fileObject, TEST_CASE_CLASSES, false);
	}

	public static boolean isAppletFile(FileObject fileObject) {
		return isJavaFile(fileObject) && declaresAnyClass(fileObject, APPLET_CLASSES, false);
	}

	/**
	 * With a single name, requiring all means a public top-level class must be a subtype of that
	 * one type.
	 */
	public static boolean declaresClass(FileObject fileObject, String classToImplement) {
		return declaresAnyClass(fileObject, new String[] { classToImplement }, true);
	}

	/**
	 * The one-element array lets SubtypeCheckTask report back from inside the task. It stays false
	 * when the file has no JavaSource, when the task cannot reach ELEMENTS_RESOLVED, or when an
	 * IOException is printed.
	 */
	public static boolean declaresAnyClass(FileObject fileObject, final String[] classesToImplement,
			final boolean requireAll) {
		final boolean[] declaresAnyClass = { false };
		JavaSource javaSource = JavaSource.forFileObject(fileObject);
		if (javaSource == null) {
			return false;
		}
		try {
			javaSource.runUserActionTask(new SubtypeCheckTask(classesToImplement, declaresAnyClass,
					requireAll), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return declaresAnyClass[0];
	}
	
	/**
	 * A Java file counts as runnable when it is a JUnit test, an applet, or declares at least one
	 * class that SourceUtils reports as a main class. A non-Java file never does.
	 */
	public static boolean isRunnableSource(DataObject dataObject) {
		FileObject fileObject = dataObject.getPrimaryFile();
		if (isJUnitTest(fileObject) || isAppletFile(fileObject)) {
			return true;
		}
		if (isJavaFile(fileObject)) {
			return !SourceUtils.getMainClasses(fileObject).isEmpty();
		}
		return false;
	}
}
