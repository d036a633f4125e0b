/*
 * Builds quoted "name":"value" text fragments by string concatenation, and adds a pair to a map
 * only when both the key and the value are present.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors;

import java.util.Map;

public class EventUtils {
	public static String generateJASONData (String name, Object value) {
		// A null value becomes an empty string, so ("id", null) yields "id":"".
		return value != null ? generateJASONData (name, value.toString ()) : generateJASONData (name, "");
	}
	
	public static String generateJASONData (String name, String value) {
		return generateJASONKey (name) + "\"" + value + "\"";
	}
	
	public static String generateJASONKey (String name) {
		return "\"" + name + "\":";
	}
	
	public static void putIfNotNull (Map<String, String> map, String key, String value) {
		// A null key or null value leaves the map unchanged.
		if ((key != null) && (value != null))
			map.put(key, value);
	}
}
