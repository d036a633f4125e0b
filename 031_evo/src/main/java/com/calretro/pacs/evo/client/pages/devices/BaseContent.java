package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;

/**
 * Tab page content whose caption is fixed from the title given at construction.
 */
public class BaseContent extends VerticalTabPageContent
{
	public BaseContent ( String title ) {
		setCaption (title);
	}
}
