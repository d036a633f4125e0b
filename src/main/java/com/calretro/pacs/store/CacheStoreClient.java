/*
 * Static entry point that builds, compacts and reads a study's blob files in the CACHE and
 * PROCESSED repositories, passing all blob work to CacheStoreServer. updateBlobs first looks up
 * the study's local cache directory. It then asks the server to pack files matching fixed patterns
 * into named blobs, stopping at the first non-zero result. compactBlobs covers the same five blob
 * names, and getBlob forwards a read unchanged.
 */
package com.calretro.pacs.store;

import mellevex.exception.IMMultipleMountException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.ResourceTimePreserver;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.FileBlob;
import mellevex.util.Helper;

/**
 * Class to access the CacheStore blobs
 */

public class CacheStoreClient {

    /**
     * try to create the blobs and return 0 on success or a non-zero code on failure.
     *  
     * @param study the study number
     * @param preserveCacheTimes preserve the blob timestamps
     * @param processMode 0: nothing 1: only processedstudy blobs 2: cachestudy + processedstudy blobs
     * @return return 0 if creating the blobs succeeded, a non-zero code on failure
     */
    public static int updateBlobs(String study, boolean preserveCacheTimes, int processMode) {
        String dirLocalCache;
        try {
            dirLocalCache = StudyRepositoryWrapper.getLocation(Repository.LOCALCACHE, study);
        } catch (IMMultipleMountException e) {
            Helper.ERRORLOG(e.getMessage());
            return 1;
        } 

        // A null location only logs a warning: execution goes on and null is passed as the source
        // directory to every updateBlob call below.
        if (dirLocalCache == null) {
            Helper.INFOLOG("CacheStoreClient.updateBlob", "WARNING: No localcace repo found (nothing to add?) for " + study);
        }

        int res = 0;

        // Mode thresholds: zero or negative builds nothing and returns 0, 1 builds only the
        // processed blobs, and 2 or more builds both, so 5 acts like 2.
        boolean bCreateProcBlobs = processMode > 0;
        boolean bCreateCacheBlobs = processMode > 1;

        // Each server result is returned as is, so the first failure skips every later blob.
        if (bCreateProcBlobs) {
            res = CacheStoreServer.updateBlob(Repository.PROCESSED, study, "desc.erblb", dirLocalCache, "*.desc", preserveCacheTimes);
            if (res != 0) {
                return res;
            }

            res = CacheStoreServer.updateBlob(Repository.PROCESSED, study, "thumb.erblb", dirLocalCache, "*.p.ei4", preserveCacheTimes);
            if (res != 0) {
                return res;
            }
        }

        if (bCreateCacheBlobs) {
            res = CacheStoreServer.updateBlob(Repository.CACHE, study, "initial.erblb", dirLocalCache, "*.t.ei4", preserveCacheTimes);
            if (res != 0) {
                return res;
            }

            res = CacheStoreServer.updateBlob(Repository.CACHE, study, "full.erblb", dirLocalCache, "*.f.ei4", preserveCacheTimes);
            if (res != 0) {
                return res;
            }

            res = CacheStoreServer.updateBlob(Repository.CACHE, study, "pdcm.erblb", dirLocalCache, "*.pdcm", preserveCacheTimes);
            if (res != 0) {
                return res;
            }
        }

        // Reached only when every enabled update returned 0, including when no update ran.
        return 0;
    }
        
    public static void compactBlobs(String study, boolean preserveCacheTimes) {
        // Both calls always run; neither reports a result, so a caller cannot see a failure.
        CacheStoreServer.compactBlobs(Repository.CACHE, study, preserveCacheTimes, "initial.erblb", "full.erblb", "pdcm.erblb");
        CacheStoreServer.compactBlobs(Repository.PROCESSED, study, preserveCacheTimes, "desc.erblb", "thumb.erblb");
    }
    
    public static FileBlob getBlob(Repository repo, String study, String blobName, ResourceTimePreserver cacheRTP) {
        return CacheStoreServer.getBlob(repo, study, blobName, cacheRTP);
    }
}
