package com.calretro.pacs.services.settings.service.properties;

/**
 * The keys of the user config cache settings file: the cache size limit and whether the cache
 * logs in detail.
 */
public enum UserConfigCacheKey {
	limit, detailedLog
}
