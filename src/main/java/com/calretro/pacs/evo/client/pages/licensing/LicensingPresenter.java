/*
 * Defines the licensing presenter contract: the display exposes three clickable buttons and the
 * exception's license type, and start attaches the screen to a container with an event bus.
 */
package com.calretro.pacs.evo.client.pages.licensing;

import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

public interface LicensingPresenter {

	public interface LicensingDisplay extends IsWidget {
		HasClickHandlers getRequestButton();
		
		HasClickHandlers getRequestButton2();

		HasClickHandlers getUploadButton();
		
		String getExceptionLictype();
	}

	public void start(AcceptsOneWidget container, EventBus eventBus);
	
}
