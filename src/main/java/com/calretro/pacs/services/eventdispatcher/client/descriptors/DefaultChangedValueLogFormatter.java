package com.calretro.pacs.services.eventdispatcher.client.descriptors;

import java.util.List;

/**
 * Formats the changed values of an event for the log: each as Key:="old"->"new", free text
 * entries as their text, separated by spaces.
 */
public class DefaultChangedValueLogFormatter {

	/**
	 * Null when there is nothing to log, so the log field is left out.
	 */
	public static String format(List<ChangedValue> changedValues) {
		if (changedValues == null || changedValues.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (ChangedValue changedValue : changedValues) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			if (changedValue.getKey() == null) {
				sb.append(changedValue.getNewValue());
			} else {
				sb.append(changedValue.getKey()).append(":=\"").append(changedValue.getOldValue()).append("\"->\"")
						.append(changedValue.getNewValue()).append('"');
			}
		}
		return sb.toString();
	}

}
