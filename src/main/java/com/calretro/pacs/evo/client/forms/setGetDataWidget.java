package com.calretro.pacs.evo.client.forms;

/**
 * Interface for widgets that must be passed data to function correctly
 *
 */
public interface setGetDataWidget {

	/**
	 * fullLoad's meaning is left to implementers.
	 */
	public abstract void setStaticData(Object staticData, boolean fullLoad);

	public abstract void setData(Object data);

	public abstract Object getData();

}
