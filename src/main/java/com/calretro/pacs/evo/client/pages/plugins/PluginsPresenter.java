/*
 * Contract for the plugins page: the presenter starts into a container with an event bus and hands
 * the display a list of plugins to show.
 */
package com.calretro.pacs.evo.client.pages.plugins;

import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

import java.util.List;

public interface PluginsPresenter {
   public void start(AcceptsOneWidget container, EventBus eventBus);
	
	public interface PluginsDisplay extends IsWidget {
		public void setData(List<Plugin> data);
	}
}
