/*
 * Event-thread step that opens the element in the editor, posts the boolean outcome to the owning
 * task's queue, and then clears the status text.
 */
package com.zendeno.integrations.netbeans.profiling;

import javax.lang.model.element.Element;

import org.netbeans.api.java.source.ui.ElementOpen;
import org.openide.awt.StatusDisplayer;

class OpenResultRunnable implements Runnable {
	final Element element;
	final String text;
	final ElementOpenTask owner;

	OpenResultRunnable(ElementOpenTask owner, Element element, String text) {
		this.owner = owner;
		this.element = element;
		this.text = text;
	}

	public void run() {
		owner.resultQueue.offer(Boolean.valueOf(ElementOpen.open(
				owner.javaSource.getClasspathInfo(), element)));
		// Clears only its own message, so a newer status text set in the meantime is kept.
		if (text.equals(StatusDisplayer.getDefault().getStatusText())) {
			StatusDisplayer.getDefault().setStatusText("");
		}
	}
}
