/*
 * Bundles the login page stylesheet as a GWT client resource.
 */
package com.calretro.pacs.evo.client.pages.login.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

public interface Resources extends ClientBundle {
    /**
     * GWT.create supplies the generated bundle, and NotStrict lets the stylesheet use class names
     * that the plain CssResource declares no methods for.
     */
    public static final Resources INSTANCE = GWT.create(Resources.class);
    
    //********************** CssResources Resources ***********************
	@Source("LoginPage.css")
	@CssResource.NotStrict
	public CssResource cssLoginView();
}
