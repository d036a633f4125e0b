package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;
import java.util.Objects;

/**
 * A keyed list entry: the key (a title, a column id or a list name) and its value.
 */
public class ListItem<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private T value;

	public ListItem() {
	}

	public ListItem(String key, T value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public T getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ListItem))
			return false;
		ListItem<?> other = (ListItem<?>) obj;
		return Objects.equals(key, other.key) && Objects.equals(value, other.value);
	}
}
