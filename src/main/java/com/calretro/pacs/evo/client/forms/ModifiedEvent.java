package com.calretro.pacs.evo.client.forms;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HasHandlers;

/**
 * Fired by a form widget when the user has modified its value.
 */
public class ModifiedEvent extends GwtEvent<ModifiedHandler> {

	private static final Type<ModifiedHandler> TYPE = new Type<ModifiedHandler>();

	public static Type<ModifiedHandler> getType() {
		return TYPE;
	}

	/**
	 * Fires a new modified event on the source.
	 */
	public static void fire(HasHandlers source) {
		fire(source, new ModifiedEvent());
	}

	/**
	 * Fires the given event again, with the source as its source.
	 */
	public static void fire(HasHandlers source, ModifiedEvent event) {
		source.fireEvent(event);
	}

	@Override
	public Type<ModifiedHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ModifiedHandler handler) {
		handler.onModified(this);
	}
}
