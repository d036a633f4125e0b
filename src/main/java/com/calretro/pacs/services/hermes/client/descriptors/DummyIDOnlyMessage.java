/*
 * Message carrying only a proposed request UID; its request type is left null.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

public class DummyIDOnlyMessage extends HermesMessage {
	
	private static final long serialVersionUID = 1L;

	public DummyIDOnlyMessage() {
		
	}
	
	public DummyIDOnlyMessage(String uuid) {
		setProposedRequestUID(uuid);
	}
	
}
