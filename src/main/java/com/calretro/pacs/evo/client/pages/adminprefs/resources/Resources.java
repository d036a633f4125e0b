/*
 * Bundle giving the administrator preferences page its stylesheet through one shared instance
 * built by GWT.create.
 */
package com.calretro.pacs.evo.client.pages.adminprefs.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

/**
 * Bundle holding the stylesheet of the administrator preferences page.
 */
public interface Resources extends ClientBundle
{
	public static final Resources INSTANCE = GWT.create(Resources.class);

	/**
	 * NotStrict lets the stylesheet use class names that have no accessor method in this
	 * CssResource.
	 */
	@CssResource.NotStrict
	@Source("AdminPrefs.css")
	public CssResource cssAdminPrefs();
}
