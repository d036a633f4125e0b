package com.calretro.pacs.services.eventdispatcher.client.descriptors;

import java.io.Serializable;

/**
 * One changed value of a logged event: the log key of what changed, its value before and after.
 * A free text entry has no key and no value before; the text stands as the value after.
 */
public class ChangedValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String key;

	private final String beforeValue;

	private final String afterValue;

	public ChangedValue(ChangedValueKey key, String beforeValue, String afterValue) {
		this(key == null ? null : key.getLogKey(), beforeValue, afterValue);
	}

	public ChangedValue(String key, String beforeValue, String afterValue) {
		this.key = key;
		this.beforeValue = beforeValue;
		this.afterValue = afterValue;
	}

	public String getKey() {
		return key;
	}

	public String getBeforeValue() {
		return beforeValue;
	}

	public String getAfterValue() {
		return afterValue;
	}

}
