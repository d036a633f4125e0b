package mellevex.meta;

import mellevex.util.Cache;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Cache of study locations that drops hits whose directory no longer exists on disk.
 */
public class MetaCache extends Cache<String, Meta> {
    /**
     * maxsize is in maximum pair
     * maxAge is in milliseconds
     *
     * @param maxSize number of pairs in the cache
     * @param maxAge  how long the pair lives in the cache
     */
    public MetaCache(int maxSize, int maxAge) {
        super(maxSize, maxAge);
    }

    @Override
    public Meta get(String uid) {
        Meta r = super.get(uid);
        if (r == null) {
            return null;
        }

        // A null location or any failure while checking the path counts as a miss.
        try {
            if (Files.exists(Paths.get(r.getLocation()))) {
                return r;
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }
}
