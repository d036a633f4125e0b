/*
 * Supplies the application's four style sheets as CSS resources through one GWT-generated bundle,
 * so client code reads every style from INSTANCE rather than creating the bundle itself.
 */
package com.calretro.pacs.evo.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

/**
 * ClientBundle that provides the application's style sheets.
 */
public interface Resources extends ClientBundle {

	public static final Resources INSTANCE = GWT.create(Resources.class);
	
	/**
	 * NotStrict lets each sheet contain selectors that the interface does not declare as methods.
	 */
	@Source("Common.css")
	@CssResource.NotStrict
	CssResource cssCommon();
	
	@Source("MainMenu.css")
	@CssResource.NotStrict
	CssResource cssMainMenu();
	
	@Source("Initview.css")
	@CssResource.NotStrict
	CssResource cssInitView();
	
	@Source("circle.css")
	@CssResource.NotStrict
	CssResource cssCircle();
	
}
