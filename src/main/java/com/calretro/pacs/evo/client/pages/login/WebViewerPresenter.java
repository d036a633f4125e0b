/*
 * Contract for the web viewer page. The presenter starts into a container with an event bus, and
 * the display takes study UIDs and an access key map and can load studies or toggle fullscreen.
 */
package com.calretro.pacs.evo.client.pages.login;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

import java.util.List;
import java.util.Map;

public interface WebViewerPresenter {
   void start(AcceptsOneWidget container, EventBus eventBus);
   
   public interface WebViewerDisplay extends IsWidget {
	   /**
	    * Sets the list of active studies
	    */
	   void setStudies(List<String> studyUIDs);
	   
	   void loadStudies();
	   
	   void switchFullscreen();
	   
	   /**
	    * Sets the access key map
	    */	   
	   void setAccessKeys(Map<String, String> accessKeysMap);
   }
}
