package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;
import com.google.gwt.user.client.ui.Widget;

/**
 * Tab page content whose caption is fixed from the title given at construction.
 */
public class BaseContent extends VerticalTabPageContent
{
	public BaseContent ( String title ) {
		setCaption (title);
	}

	/**
	 * Puts the widget into the content before the one at the index.
	 */
	public void insert ( Widget w, int beforeIndex ) {
		contentHolder.insert (w, beforeIndex);
	}
}
