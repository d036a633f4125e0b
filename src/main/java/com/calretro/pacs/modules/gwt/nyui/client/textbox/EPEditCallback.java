package com.calretro.pacs.modules.gwt.nyui.client.textbox;

/**
 * The EPEditCallback is the listener object that is virtually overridden by the specific
 * methods found in the custom listener objects.
 * It is instantiated in the referring object as a listener and used as a parameter to 
 * appropriate setters
 * @param <T> the type of which to cast the callback
 */
public abstract class EPEditCallback<T> {
	/**
	 * This method is made to be overridden with a specific method.
	 * @param value the edited value
	 */
	public abstract void onEditCompleted(T value);
	
	/**
	 * this method is made to be overrriden with a specific method. 
	 * It is also an abstract method used to set specifics
	 * @param value
	 */
	public abstract void onEditCancelled(T value);
	
	/**
	 * This method is made to be overriden.
	 */
	public abstract void onBlur(T value);
	
	/**
	 * This method is made to be overriden.
	 */
	public abstract void onFocus(T value);
}
