/*
 * GWT client bundle that exposes the actions page stylesheet as a non-strict CSS resource through
 * one shared generated instance.
 */
package com.calretro.pacs.evo.client.pages.actions.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface Resources extends ClientBundle {
	public static final Resources INSTANCE = (Resources) GWT.create(Resources.class);
	
	@Source("ActionsPage.css")
	@CssResource.NotStrict
	CssResource cssActionsPage();
}
