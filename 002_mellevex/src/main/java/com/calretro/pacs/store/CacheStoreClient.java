package com.calretro.pacs.store;

import mellevex.exception.IMMultipleMountException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.ResourceTimePreserver;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.FileBlob;
import mellevex.util.Helper;

public class CacheStoreClient
{

	
	/**
	 * simply appends
	 * <p>
	 * IMPORTANT: this thing does NOT provide any Object locking so caller is required to make sure
	 *            only one call per study is done at once
	 */
	static public int updateBlobs(String studyUid, boolean bPreserveCacheTimes, int procMode) 
														
	{
		// where the processed images should be
		String dirLocalCache = null;
		try {
		dirLocalCache = StudyRepositoryWrapper.getLocation(Repository.LOCALCACHE, studyUid);
		} catch ( IMMultipleMountException mre ) {
			// A study mounted in more than one place is reported as failure code 1.
			Helper.ERRORLOG(mre.getMessage()); return 1;
		}

		if (dirLocalCache == null) {
			Helper.ERRORLOG("CacheStoreClient.updateBlob", "WARNING: No localcace repo found (nothing to add?) for "+studyUid);
			// A missing local cache directory is treated as success because there were no files to
			// append.
			return 0; // nothing to add is not an error
		}
		int res = 0;
		// With procMode 1 only the processed blobs are built; with 2 or more the cache blobs are
		// built as well; zero or negative builds nothing and returns 0.
		boolean bCreateProcBlobs = procMode > 0;
		boolean bCreateCacheBlobs = procMode > 1;

		if (bCreateProcBlobs) {
			// Each step stops at the first non-zero result, so a failed processed blob leaves the
			// cache blobs untouched.
			res = CacheStoreServer.updateBlob(Repository.PROCESSED, studyUid, "desc.erblb", dirLocalCache, "*.desc", bPreserveCacheTimes);
			if (res !=0) return res;
			res = CacheStoreServer.updateBlob(Repository.PROCESSED, studyUid, "thumb.erblb", dirLocalCache, "*.p.ei4", bPreserveCacheTimes);
			if (res !=0) return res;
		}
		if (bCreateCacheBlobs) {
			res = CacheStoreServer.updateBlob(Repository.CACHE, studyUid, "initial.erblb", dirLocalCache, "*.t.ei4", bPreserveCacheTimes);
			if (res !=0) return res;
			res = CacheStoreServer.updateBlob(Repository.CACHE, studyUid, "full.erblb", dirLocalCache, "*.f.ei4", bPreserveCacheTimes); 
			if (res !=0) return res;
			res = CacheStoreServer.updateBlob(Repository.CACHE, studyUid, "pdcm.erblb", dirLocalCache, "*.pdcm", bPreserveCacheTimes);
			if (res !=0) return res;
		}
		
		return 0; // ok
	}
	
	/**
	 * compacts the cache and processed blobs
	 * 
	 * IMPORTANT: this thing does NOT provide any Object locking so caller is required to make sure
	 *            only one call per study is done at once
	 */
	static public void compactBlobs(String studyUid, boolean bPreserveCacheTimes)
	{
		// The blob names here must match those written by updateBlobs, or compaction skips them.
		CacheStoreServer.compactBlobs(Repository.CACHE, studyUid, bPreserveCacheTimes, "initial.erblb", "full.erblb", "pdcm.erblb");
		CacheStoreServer.compactBlobs(Repository.PROCESSED, studyUid, bPreserveCacheTimes, "desc.erblb", "thumb.erblb");			
	}
	
	/**
	 * returns the named blob from the repository, or null if it doesn't exist
	 */
	static public FileBlob getBlob(Repository repo, String studyUid, String fileName, ResourceTimePreserver cacheRTP)
	{	
		// Returns null when the blob file or its repository is absent.
		return CacheStoreServer.getBlob(repo, studyUid, fileName, cacheRTP);		
	}
	
}
