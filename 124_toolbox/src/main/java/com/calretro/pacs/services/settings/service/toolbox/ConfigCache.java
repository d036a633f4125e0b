/*
 * Keeps parsed configuration trees in static per-UserType caches, one for simple and one for
 * composed configurations, keyed by AET for users and groups and by one shared name for every
 * other type. addConfig and getConfig both clone, so callers never share a stored tree with the
 * cache. removeConfig drops an entry from both caches and clears dependent composed entries.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigCache {
	public static String NAME_NONAME = "NONAME";
	private static EnumMap<UserType, Map<String, TagRoot>> simpleCache;
	private static EnumMap<UserType, Map<String, TagRoot>> composedCache;
	private static final Object lock = new Object();
	
	static {
		reset();
	}

	/**
	 * Replaces both caches with fresh empty maps for every UserType, so getTypeMap never returns
	 * null for a valid type and all earlier entries are dropped.
	 */
	public static void reset(){
		simpleCache = new EnumMap<UserType, Map<String, TagRoot>>(UserType.class);
		composedCache = new EnumMap<UserType, Map<String, TagRoot>>(UserType.class);
		for(UserType key : UserType.values()){
			// The true argument makes each simple map access-ordered, so a get moves its key to
			// the end; composed maps use plain HashMap order.
			simpleCache.put(key, Collections.synchronizedMap(new LinkedHashMap<String, TagRoot>(16, 0.75f, true)));
			composedCache.put(key, Collections.synchronizedMap(new HashMap<String, TagRoot>()));
		}
	}
	
	/**
	 * Add object (clone) to cache
	 */
	public static void addConfig(UserType authority, String aet, boolean composed, TagRoot Tag)
	{
		Map<String,TagRoot> map = getTypeMap(authority, composed);
		String key = getCacheKey(authority, aet);
		
		synchronized(lock) {
			// Here our key must not be in the cache
			map.remove(key);
			// Null is stored rather than skipped, so isLoaded reports the configuration as loaded
			// although getConfig returns null for it.
			if(Tag == null){
				map.put(key, null);
			} else {
				map.put(key, (TagRoot)Tag.getClone());
			}
		}
	}
	/**
	 * Is given configuration already in cache. (the cached value can be null also!)
	 */
	public static boolean isLoaded(UserType authority, String aet, boolean composed)
	{
		Map<String,TagRoot> map = getTypeMap(authority, composed);
		String key = getCacheKey(authority, aet);
		return map.containsKey(key);
	}
	/**
	 * Get configuration from our cache if present
	 * @return null if configuration is not in cache
	 */
	public static TagBase getConfig(UserType authority, String aet, boolean composed)
	{
		Map<String,TagRoot> map = getTypeMap(authority, composed);
		String key = getCacheKey(authority, aet);
		
		TagBase ret = null;
		if(map.get(key)!=null)
			ret = (TagBase)map.get(key).getClone();
		return ret;
	}

	/**
	 * Removes configuration related to given AET
	 */
	public static void removeConfig(UserType authority, String aet)
	{
		String key = getCacheKey(authority, aet);
		synchronized(lock) {
			simpleCache.get(authority).remove(key);
			composedCache.get(authority).remove(key);
			// A SERVER removal clears the composed GROUP and USER maps, and a GROUP removal clears
			// the composed USER map.
			switch (authority) {
			case SERVER:
				composedCache.get(UserType.GROUP).clear();
				composedCache.get(UserType.USER).clear();
				break;
			case GROUP:
				composedCache.get(UserType.USER).clear();
				break;
			case USER:
				if("#".equals(key.substring(0,1)))
						composedCache.get(UserType.USER).clear();
				break;
			default:
				break;
			}
		}
	}
	private static Map<String,TagRoot> getTypeMap(UserType authority, boolean composed){
		if(composed)
			return composedCache.get(authority);
		else
			return simpleCache.get(authority);
	}
	private static String getCacheKey(UserType authority, String aet){
		String key = NAME_NONAME;
		// Example: USER with aet "abc" gives key "abc", but SERVER with "abc" gives NONAME, so
		// other types share one entry.
		if(UserType.USER.equals(authority) || UserType.GROUP.equals(authority))
			key = aet;
		return key;
	}
	
}
