package mellevex.repohandler;

import mellevex.util.Cache;
import mellevex.util.IdMutexProvider;

import java.io.File;

public class RHCache {
    private final Cache<String, ResourceLocationResult> m_cache;
    IdMutexProvider m_imp;

    /**
     * Cached entries are checked on disk at most once per 5000 ms, so a deleted location can still
     * be returned for up to five seconds.
     */
    private static final long CHECKTIMEOUT = 5000;

    public RHCache(int maxSize, int maxAge) {
        m_cache = new Cache<String, ResourceLocationResult>(maxSize, maxAge);
        m_imp = new IdMutexProvider();
    }

    /**
     * When inclusive is false, an entry that is due for its check is kept only if its status is
     * OK; other statuses are dropped at that check.
     */
    public ResourceLocationResult get(String key, boolean inclusive) {
        // The per-key mutex keeps the check and invalidation atomic for each key.
        synchronized (m_imp.getMutex(key)) {
            ResourceLocationResult res = m_cache.get(key);
            if (res == null) {
                return null;
            } else {
                // WHY DO IT HERE?
                // BECAUSE WE DO NOT WANT A FULL DISK TRAVERSAL ALL THE TIME BUT
                // WE MUST NOT RETURN CACHED RESULTS WHICH DOES NOT EXIST ANYMORE.

                if (res.m_lastChecked + CHECKTIMEOUT < System.currentTimeMillis()) {
                    // check validity if a bit mor time
                    if (new File(res.m_location).exists() && (res.m_status == ResourceStatus.OK.getValue() || inclusive)) {
                        // Refreshing the check time restarts the 5000 ms window.
                        res.m_lastChecked = System.currentTimeMillis();
                        return res;
                    } else {
                        m_cache.invalidate(key);
                        return null;
                    }
                } else {
                    return res;
                }
            }
        }
    }

    public String getLocation(String key) {
        ResourceLocationResult rlr = get(key, true);
        return rlr == null ? null : rlr.m_location;
    }

    /**
     * Put does not take the key mutex.
     */
    public void put(String dir, ResourceLocationResult rlr) {
        m_cache.put(dir, rlr);
    }

    public void invalidate(String cacheKey) {
        m_cache.invalidate(cacheKey);
    }
}
