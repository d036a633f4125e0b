/*
 * Exposes Settings.css as a GWT client bundle singleton; NotStrict lets the stylesheet use class
 * names that have no matching accessor method.
 */
package com.calretro.pacs.evo.client.pages.settings.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface Resources extends ClientBundle
{
	public static final Resources INSTANCE = GWT.create(Resources.class);

	@CssResource.NotStrict
	@Source("Settings.css")
	public CssResource cssSettings();
}
