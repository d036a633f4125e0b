/*
 * Serializable holder of two public string fields, a context id and a language postfix, which stay
 * null when the no-argument constructor is used.
 */
package com.calretro.pacs.modules.gwt.datastructure.list;

import java.io.Serializable;

public class ViewerContext implements Serializable {

	private static final long serialVersionUID = 1L;

	public ViewerContext() {

	}

	public ViewerContext(String contextId, String languagePostfix) {
		this.contextId = contextId;
		this.languagePostfix = languagePostfix;
	}

	public String contextId = null;
	public String languagePostfix = null;

}
