package com.calretro.pacs.evo.client.eptypes;

import java.util.Date;

/** Interface for setting the value to a widget having a Date value. */
public interface HasSetValue {
	/**
	 * Called with null when the date choice is cancelled.
	 */
	void setValue(Date date);
}
