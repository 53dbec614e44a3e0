/*
 * Checks whether a public top-level class in one file extends or implements the listed types,
 * writing the answer into found[0], a one-element array owned by SourceOpener.declaresAnyClass.
 * Listed names that do not resolve on the file's class path are dropped, and if none resolve the
 * answer is false. With requireAll, every resolved type must be a supertype; otherwise one is
 * enough. Each eligible class overwrites found[0], and the scan stops at the first class that
 * passes.
 */
package com.zendeno.integrations.netbeans.profiling;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.TreePath;
import com.sun.source.util.Trees;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;

import org.netbeans.api.java.source.CancellableTask;
import org.netbeans.api.java.source.CompilationController;
import org.netbeans.api.java.source.JavaSource;

final class SubtypeCheckTask implements CancellableTask<CompilationController> {
	final String[] classNames;
	final boolean[] found;
	final boolean requireAll;

	SubtypeCheckTask(String[] classNames, boolean[] found, boolean requireAll) {
		this.classNames = classNames;
		this.found = found;
		this.requireAll = requireAll;
	}

	public void cancel() {
	}

	public void run(CompilationController compilationController)
			throws Exception {
		// toPhase returns the phase actually reached. If resolution stopped earlier, found[0]
		// keeps whatever the caller set.
		if (compilationController
				.toPhase(JavaSource.Phase.ELEMENTS_RESOLVED)
				.compareTo(JavaSource.Phase.ELEMENTS_RESOLVED) < 0) {
			return;
		}
		Elements elements = compilationController.getElements();
		Trees trees = compilationController.getTrees();
		Types types = compilationController.getTypes();
		Collection<TypeElement> classElements = new ArrayList<TypeElement>();
		for (String className : classNames) {
			TypeElement classElement = elements.getTypeElement(className);
			if (classElement != null) {
				classElements.add(classElement);
			}
		}
		if (classElements.isEmpty()) {
			found[0] = false;
			return;
		}
		CompilationUnitTree compilationUnit = compilationController
				.getCompilationUnit();
		List<? extends Tree> typeDecls = compilationUnit.getTypeDecls();
		for (Tree t : typeDecls) {
			// Only top-level declarations of kind CLASS are checked, so interfaces, enums and
			// nested classes are skipped.
			if (t.getKind() == Tree.Kind.CLASS) {
				TypeElement classElement = (TypeElement) trees
						.getElement(TreePath.getPath(compilationUnit, t));
				if (classElement == null
						|| !classElement.getModifiers().contains(
								Modifier.PUBLIC)) {
					continue;
				}
				// requireAll: every listed type must be a supertype; otherwise one suffices
				boolean found = requireAll;
				for (TypeElement typeElement : classElements) {
					if (typeElement == null) {
						continue;
					}
					if (requireAll) {
						// Comparing against the erased supertype lets a generic supertype match a
						// class that extends a parameterized form of it.
						if (!types.isSubtype(classElement.asType(),
								types.erasure(typeElement.asType()))) {
							found = false;
							break;
						}
					} else {
						if (types.isSubtype(classElement.asType(), types.erasure(typeElement
								.asType()))) {
							found = true;
							break;
						}
					}
				}
				this.found[0] = found;
				if (found) {
					return;
				}
			}
		}
	}
}
