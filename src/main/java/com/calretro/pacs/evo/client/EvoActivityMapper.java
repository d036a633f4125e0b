package com.calretro.pacs.evo.client;

import com.google.gwt.place.shared.Place;

/**
 * Maps {@link com.google.gwt.place.shared.Place Places } to
 * {@link com.google.gwt.activity.shared.Activity Activities}.
 */
public interface EvoActivityMapper
{
	/**
	 * Asynchronously retrieve an Activity to run in response to the given
	 * Place.
	 * 
	 * @param newPlace a Place
	 * @param asyncActivityCallback is a callback that will be called when the
	 *        activity becomes ready for use, which may happen in the present
	 *        event loop or some time later.
	 */
	public void getActivityAsync(Place newPlace, AppActivityMapper.AsyncActivityCallback asyncActivityCallback);
}
