package com.calretro.pacs.evo.client.forms;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handler for {@link ModifiedEvent}: told when the user has modified a form widget.
 */
public interface ModifiedHandler extends EventHandler {

	void onModified(ModifiedEvent event);
}
