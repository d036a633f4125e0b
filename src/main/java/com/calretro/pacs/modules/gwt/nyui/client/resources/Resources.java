/*
 * Bundles the NyUI stylesheets so widgets can load their CSS through one shared instance. Each
 * method returns a CssResource built from the named file. A widget calls ensureInjected on its
 * resource before using plain style names, as ProgressBar does with cssProgressBar() before
 * styling its parts "ProgressBar" and "Bar". @NotStrict keeps those class names as written.
 */
package com.calretro.pacs.modules.gwt.nyui.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;

/**
 * NyUI specific resource bundle
 * 
 * 
 */
public interface Resources extends ClientBundle {

	/**
	 * GWT.create produces the bundle implementation, and this single shared instance serves every
	 * widget that injects its stylesheet.
	 */
	public static final Resources INSTANCE =  GWT.create(Resources.class);
	
	@NotStrict
	@Source("CssConfirmationButton.css")
	CssResource cssCssConfirmationButton();
	
	@NotStrict
	@Source("CssButton.css")
	CssResource cssCssButton();
	
	@NotStrict
	@Source("VerticalTabPage.css")
	CssResource cssVerticalTabPage();
	
	@NotStrict
	@Source("Plugins.css")
	CssResource cssPlugins();
	
	@NotStrict
	@Source("DragAndDrop.css")
	CssResource cssDragAndDrop();
	
	@NotStrict
	@Source("DropDown.css")
	CssResource cssDropDown();

	@NotStrict
	@Source("FloatingActionPopup.css")
	CssResource cssFloatingActionPopup();
		
	@NotStrict
	@Source("Lasso.css")
	CssResource cssLasso();

	@NotStrict
	@Source("ProgressBar.css")
	CssResource cssProgressBar();
	
	@NotStrict
	@Source("Form.css")
	CssResource cssForm();
	
	@NotStrict
	@Source("TextBox.css")
	CssResource cssTextBox();

	@NotStrict
	@Source("Scroller.css")
	CssResource cssScroller();

	@NotStrict
	@Source("Overridable.css")
	CssResource cssOverridable();

	@NotStrict
	@Source("ActivityTicker.css")
	CssResource cssActivityTicker();
	
	@NotStrict
	@Source("Carousel.css")
	CssResource cssCarousel();
}
