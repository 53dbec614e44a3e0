/*
 * Walks a compiled source tree for the class whose binary name equals the scan parameter and hands
 * the match to the owning ClassScanTask's result holder. Once the owner's cancelled flag is set,
 * no further class trees are examined.
 */
package com.zendeno.integrations.netbeans.profiling;

import com.sun.source.tree.ClassTree;
import com.sun.source.util.TreePathScanner;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;

import org.netbeans.api.java.source.CompilationController;
import org.netbeans.api.java.source.ElementUtilities;

class ClassFinder extends TreePathScanner {
	final CompilationController controller;
	final ClassScanTask owner;

	ClassFinder(ClassScanTask owner,
			CompilationController compilationController) {
		this.owner = owner;
		controller = compilationController;
	}

	/**
	 * Comparing binary names lets this match nested, local and anonymous classes such as
	 * com.a.Outer$1, which cannot be looked up by a canonical name. On a match, the body of that
	 * class is not descended into.
	 */
	public Void visitClassNamed(ClassTree classTree, String className) {
		if (owner.cancelled) {
			return null;
		}
		Element element = controller.getTrees().getElement(getCurrentPath());
		if (element != null && element.getKind() == ElementKind.CLASS
				&& ElementUtilities.getBinaryName((TypeElement) element)
						.equals(className)) {
			owner.resultHolder.setElement(element);
			return null;
		}
		return (Void) super.visitClass(classTree, className);
	}

	@Override
	public Object visitClass(ClassTree classTree, Object param) {
		return visitClassNamed(classTree, (String) param);
	}
}
