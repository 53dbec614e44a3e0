/*
 * Cancellable NetBeans user-action task that resolves one source file and runs ClassFinder over
 * its compilation unit for a single binary class name, leaving any match in the shared
 * ElementHolder.
 */
package com.zendeno.integrations.netbeans.profiling;

import org.netbeans.api.java.source.CancellableTask;
import org.netbeans.api.java.source.CompilationController;
import org.netbeans.api.java.source.JavaSource;

final class ClassScanTask implements CancellableTask<CompilationController> {
	volatile boolean cancelled;
	final ElementHolder resultHolder;
	final String className;

	ClassScanTask(ElementHolder resultHolder,
			String className) {
		this.resultHolder = resultHolder;
		this.className = className;
		this.cancelled = false;
	}

	public void cancel() {
		cancelled = true;
	}

	public void run(CompilationController compilationController)
			throws Exception {
		// Attribution up to RESOLVED is needed before Trees.getElement can map class trees to
		// elements.
		compilationController.toPhase(JavaSource.Phase.RESOLVED);
		ClassFinder finder = new ClassFinder(this, compilationController);
		finder.scan(compilationController.getCompilationUnit(), className);
	}
}
