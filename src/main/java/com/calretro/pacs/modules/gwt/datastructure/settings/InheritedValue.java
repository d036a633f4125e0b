/*
 * Generic setting that pairs a level value with a fallback default. It implements both
 * Serializable and GWT's IsSerializable, so it can travel over Java serialization and over GWT
 * RPC.
 */
package com.calretro.pacs.modules.gwt.datastructure.settings;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class InheritedValue<T> implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The protected no-argument constructor leaves both fields null.
	 */
	protected InheritedValue() {
		super();
	}

	public InheritedValue(T value, T defaultValue) {
		super();
		this.value = value;
		this.defaultValue = defaultValue;
	}

	private T defaultValue;

	private T value;

	/**
	 * Only a null level value falls back to the default. With value null and default 5 the result
	 * is 5. With value 0 and default 5 the result is 0.
	 */
	public T getEffectiveValue() {
		if (value == null) {
			return defaultValue;
		} else {
			return value;
		}
	}

	@Override
	public String toString() {
		return "[defaultValue=" + defaultValue + ",levelValue=" + value + ",effectiveValue=" + getEffectiveValue() + "]";
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(T defaultValue) {
		this.defaultValue = defaultValue;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
