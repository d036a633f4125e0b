package com.calretro.pacs.evo.client.forms;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

/**
 * A widget that fires {@link ModifiedEvent}s and knows whether it holds unsaved changes.
 */
public interface HasModifiedHandlers extends HasHandlers {

	HandlerRegistration addModifiedHandler(ModifiedHandler handler);

	boolean isDirty();

	/**
	 * Takes the current value as the original one, which is no longer a modification.
	 */
	void setAsOriginal();

	/**
	 * Marks the widget as modified; a widget whose state follows its children keeps it as is.
	 */
	default void setDirty() {
	}

	/**
	 * Marks the widget as unmodified; a widget whose state follows its children keeps it as is.
	 */
	default void clearDirty() {
	}
}
