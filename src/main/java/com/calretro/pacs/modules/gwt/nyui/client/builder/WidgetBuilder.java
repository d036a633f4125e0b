/*
 * Base class that holds the style name, extra style names, width and height for every builder. T
 * is the concrete builder type, so each setter can return it for chaining. Subclasses call apply()
 * on the widget they create in build().
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.google.gwt.user.client.ui.Widget;

public abstract class WidgetBuilder<T> {
	protected String styleName = null;
	protected String plusStyleName = null;
	protected String width = null;
	protected String height = null;

	/**
	 * Family of calls to allow call chaining.
	 */
	@SuppressWarnings("unchecked")
	public T styleName(String styleName) {
		this.styleName = styleName;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T addStyleName(String styleName) {
		if (null == this.plusStyleName) {
			this.plusStyleName = styleName;
		}
		else {
			// Repeated calls build up space-separated names. For example, "a" then "b" gives "a
			// b".
			this.plusStyleName = this.plusStyleName + " " + styleName;
		}
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T width(String width) {
		this.width = width;
		return (T) this;
	}
	@SuppressWarnings("unchecked")
	public T height(String height) {
		this.height = height;
		return (T) this;
	}

	/**
	 * Only values that were set are applied. setStyleName runs before addStyleName so that the
	 * replacement does not wipe the added names.
	 */
	protected void apply(Widget w) {
		if (null != this.styleName) {
			w.setStyleName(this.styleName);
		}
		
		if (null != this.plusStyleName) {
			w.addStyleName(this.plusStyleName);
		}
		if (null != this.width) {
			w.setWidth(this.width);
		}
		if (null != this.height) {
			w.setHeight(this.height);
		}
	}
}
