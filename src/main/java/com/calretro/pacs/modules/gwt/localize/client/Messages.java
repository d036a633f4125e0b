/*
 * Holds one shared implementation of the shared Messages interface, created through GWT.create
 * deferred binding.
 */
package com.calretro.pacs.modules.gwt.localize.client;

import com.google.gwt.core.client.GWT;

public class Messages {
	public static com.calretro.pacs.modules.gwt.localize.shared.Messages INSTANCE = (com.calretro.pacs.modules.gwt.localize.shared.Messages) GWT.create(com.calretro.pacs.modules.gwt.localize.shared.Messages.class);
}
