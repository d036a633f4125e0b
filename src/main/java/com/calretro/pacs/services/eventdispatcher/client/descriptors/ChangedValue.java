package com.calretro.pacs.services.eventdispatcher.client.descriptors;

import java.io.Serializable;

/**
 * One changed value of a logged event: the log key of what changed, its old and new value.
 * A free text entry has no key and no old value; the text stands as the new value.
 */
public class ChangedValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String key;

	private final String oldValue;

	private final String newValue;

	public ChangedValue(ChangedValueKey key, String oldValue, String newValue) {
		this(key == null ? null : key.getLogKey(), oldValue, newValue);
	}

	public ChangedValue(String key, String oldValue, String newValue) {
		this.key = key;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getKey() {
		return key;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

}
