/*
 * Carries a message name fixed at construction and HTML content set afterwards; both are null
 * after the no-argument constructor.
 */
package com.calretro.pacs.modules.gwt.descriptors.messaging;

import java.io.Serializable;

public class AckMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String			messageName;
	private String			contentHTML;
	
	public AckMessage() {}
	
	public AckMessage(String m_messageName) {
		messageName = m_messageName;
	}
	
	public String getMessageName() {
		return messageName;
	}

	public String getContentHTML() {
		return contentHTML;
	}

	public void setContentHTML(String contentHTML) {
		this.contentHTML = contentHTML;
	}
}
