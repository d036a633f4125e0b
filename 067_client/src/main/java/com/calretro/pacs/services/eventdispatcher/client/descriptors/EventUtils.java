/*
 * Builds quoted JSON key and key-value fragments by plain string concatenation.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors;

public class EventUtils {

	public static String generateJASONData(String key, Object value) {
		// A null value yields "key":"" rather than "key":"null"; any other value is written
		// through its toString.
		if (value != null) {
			return generateJASONData(key, value.toString());
		} else {
			return generateJASONData(key, "");
		}

	}

	public static String generateJASONData(String key, String value) {
		return generateJASONKey(key) + "\"" + value + "\"";
	}

	public static String generateJASONKey(String key) {
		return "\"" + key + "\":";
	}

}
