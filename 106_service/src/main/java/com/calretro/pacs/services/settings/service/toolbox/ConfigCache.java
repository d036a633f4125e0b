/*
 * Caches configuration trees per UserType in two maps, simple and composed, selected by the
 * composed flag. Trees are cloned through getClone when stored and again when read. Removing an
 * entry clears composed entries of the levels below it.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ConfigCache {
	
	/**
	 * Key used for every type other than USER and GROUP, so each of those types holds at most one
	 * entry per map.
	 */
	public static String NAME_NONAME = "NONAME" ;
	
	private static EnumMap<UserType, Map<String, TagRoot>> simpleCache = new EnumMap<UserType, Map<String, TagRoot>>(UserType.class);
	private static EnumMap<UserType, Map<String, TagRoot>> composedCache = new EnumMap<UserType, Map<String, TagRoot>>(UserType.class);
	
	static {
		// Fills a map for every UserType up front, so getTypeMap returns an existing map for any
		// non-null type.
		for (UserType key : UserType.values()) {
			simpleCache.put(key, new HashMap<String, TagRoot>());
			composedCache.put(key, new HashMap<String, TagRoot>());
		}
	}

	
	public ConfigCache() {
	}
	
	
	public static void addConfig(UserType type, String name, boolean composed, TagRoot config) {
		Map<String, TagRoot> typeMap = getTypeMap(type, composed);
		String cacheKey = getCacheKey(type, name);
		if ( typeMap.containsKey(cacheKey) ) {
			typeMap.remove(cacheKey) ;
		}
		// A null config is kept as a key with a null value: isLoaded then reports true while
		// getConfig returns null.
		if ( config == null ) {
			typeMap.put(cacheKey, null) ;
		}
		else {
			typeMap.put(cacheKey, (TagRoot)config.getClone()) ;
		}
	}
	
	
	public static boolean isLoaded(UserType type, String name, boolean composed) {
		Map<String, TagRoot> typeMap = getTypeMap(type, composed);
		String cacheKey = getCacheKey(type, name);
		boolean loaded = typeMap.containsKey(cacheKey);
		return loaded ;
	}
	
	
	public static TagBase getConfig(UserType type, String name, boolean composed) {
		Map<String, TagRoot> typeMap = getTypeMap(type, composed);
		String cacheKey = getCacheKey(type, name);
		TagBase result = null ;
		// Returns null both for an absent key and for a stored null; use isLoaded to tell them
		// apart.
		if ( typeMap.get(cacheKey) != null ) {
			result = typeMap.get(cacheKey).getClone() ;
		}
		return result ;
	}
	
	
	public static void removeConfig(UserType type, String name) {
		String cacheKey = getCacheKey(type, name);
		simpleCache.get(type).remove(cacheKey) ;
		composedCache.get(type).remove(cacheKey) ;
		// removing a config also drops the composed configs of the levels below it
		switch(type) {
			// Clears whole maps, not just entries matching the removed name.
			case SERVER:
				composedCache.get(UserType.GROUP).clear() ;
				composedCache.get(UserType.USER).clear() ;
				break;
			case GROUP:
				composedCache.get(UserType.USER).clear() ;
				break;
			case USER:
				// A USER key beginning with "#" also clears all composed USER entries; an empty
				// name throws StringIndexOutOfBoundsException here.
				if ( "#".equals(cacheKey.substring(0, 1)) ) {
					composedCache.get(UserType.USER).clear() ;
				}
				break;
			default:
				break;
			}
	}
	
	
	private static Map<String, TagRoot> getTypeMap(UserType type, boolean composed) {
		if ( composed ) {
			return composedCache.get(type);
		}
		else {
			return simpleCache.get(type);
		}
	}
	
	
	private static String getCacheKey(UserType type, String name) {
		String cacheKey = NAME_NONAME ;
		// The name is ignored for other types: (GROUP, "a") gives "a", (SERVER, "a") gives
		// "NONAME".
		if ( UserType.USER.equals(type) || UserType.GROUP.equals(type) ) {
			cacheKey = name ;
		}
		return cacheKey;
	}
	
	
}
