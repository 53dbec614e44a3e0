package com.zendeno.integrations.netbeans.profiling;

import javax.lang.model.element.Element;

/**
 * Holds the element found so far; a scan that finds a better match replaces it.
 */
final class ElementHolder {
	private Element element;

	ElementHolder(Element element) {
		this.element = element;
	}

	Element getElement() {
		return element;
	}

	void setElement(Element element) {
		this.element = element;
	}
}
