/*
 * Caches string values used as file paths; a lookup drops any entry whose file no longer exists
 * and returns null instead of a stale path.
 */
package mellevex.repohandler;

import mellevex.util.Cache;

import java.io.File;

class RHCache extends Cache<String, String> {

	public RHCache(int maxSize, int maxAge) {
		super(maxSize, maxAge);
	}

	@Override
	public String get(String key) {
		synchronized(m_cache) {
			String result = super.get(key);
			if (result == null) return null;
			if(new File(result).exists()) {
				return result;
			} else {
				invalidate(key);
				return null;
			}
		}
	}
}
