/*
 * Runs inside a JavaSource user task to locate a class, and optionally one of its methods or
 * constructors, and then open it in the editor. SourceOpener.findTypeElement finds the class, and
 * findExecutable finds the member by matching the JVM descriptor in signature. The open itself is
 * handed to OpenResultRunnable on the event thread. Whoever waits on resultQueue gets
 * Boolean.FALSE from here when nothing is found or an exception occurs.
 */
package com.zendeno.integrations.netbeans.profiling;

import java.util.concurrent.BlockingQueue;

import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

import org.netbeans.api.java.source.CancellableTask;
import org.netbeans.api.java.source.CompilationController;
import org.netbeans.api.java.source.JavaSource;
import org.openide.awt.StatusDisplayer;

final class ElementOpenTask implements CancellableTask<CompilationController> {
	final String className;
	final String memberName;
	final String signature;
	final BlockingQueue resultQueue;
	final JavaSource javaSource;

	ElementOpenTask(String className, String memberName, String signature,
			BlockingQueue resultQueue, JavaSource javaSource) {
		this.className = className;
		this.memberName = memberName;
		this.signature = signature;
		this.resultQueue = resultQueue;
		this.javaSource = javaSource;
	}

	public void cancel() {
	}

	public void run(CompilationController compilationController)
			throws Exception {
		try {
			compilationController.toPhase(JavaSource.Phase.ELEMENTS_RESOLVED);
			Element elementToOpen = null;
			TypeElement classElement = SourceOpener.findTypeElement(className,
					compilationController);
			if (memberName != null && memberName.length() > 0
					&& classElement != null) {
				elementToOpen = SourceOpener.findExecutable(classElement,
						memberName, signature, compilationController.getTypes());
			}
			// A missing or unmatched member falls back to opening the class itself.
			if (elementToOpen == null) {
				elementToOpen = classElement;
			}
			if (elementToOpen != null) {
				String text = "Opening " + elementToOpen.toString() + " ...";
				StatusDisplayer.getDefault().setStatusText(text);
				SourceOpener.runOnEventThread(
						new OpenResultRunnable(this, elementToOpen, text));
			} else {
				resultQueue.offer(Boolean.FALSE);
			}
		} catch (Exception e) {
			// FALSE is offered before rethrowing so that the queue's consumer still receives an
			// answer.
			resultQueue.offer(Boolean.FALSE);
			throw e;
		}
	}
}
