/*
 * Appends files to named blob files in a study's repository directory, compacts those blobs, and
 * looks blobs up by name. Each method first finds the directory, either from a
 * ResourceTimePreserver or through StudyRepositoryWrapper. It then builds the path as directory +
 * "/" + blob name and works on that path through FileBlob.
 */
package com.calretro.pacs.store;

import mellevex.exception.IMMultipleMountException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.ResourceTimePreserver;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.FileBlob;
import mellevex.util.Helper;

public class CacheStoreServer
{

	
	/**
	 * simply appends
	 */
	static public int updateBlob(Repository repo, String studyUid, String blobLocalName, 
		String srcDirectory, String filenameFilter, boolean bPreserveCacheTime) 
	{
		// Java allows a null resource in try-with-resources and skips close for it, so no
		// preserver is created or closed when times are not preserved.
		try (ResourceTimePreserver rtp = bPreserveCacheTime ? new ResourceTimePreserver(repo, studyUid) : null ) { 
			// Even with a preserver, a null location falls back to creating the directory, with
			// failOnExist false so an existing one is reused.
			String dirCache = 	rtp !=null && rtp.getLocation() != null ? rtp.getLocation() :
										StudyRepositoryWrapper.createDirectory(repo, studyUid, false /*failOnExist*/);
			if (dirCache == null) {
				Helper.ERRORLOG("CacheStoreServer.updateBlob", "Failed to locate/create cache repo for "+studyUid);
				return 1;
			}

			String blobPath = dirCache + "/" + blobLocalName;
			return FileBlob.appendFilesFormDirectory(blobPath, srcDirectory, filenameFilter);
		}
	}
	
	/**
	 * compacts the given blobs of the study's repository
	 */
	static public void compactBlobs(Repository repo, String studyUid, boolean bPreserveCacheTime, String... blobLocalNames)
	{
		try ( ResourceTimePreserver rtp = bPreserveCacheTime ? new ResourceTimePreserver(repo, studyUid) : null) 
		{
			// Unlike updateBlob, a preserver's null location is not looked up or created again,
			// and it leads to the log and early return.
			String dirCache = rtp == null ? StudyRepositoryWrapper.getLocation(repo, studyUid) : rtp.getLocation();
			if (dirCache == null) {
				Helper.INFOLOG("CacheStoreServer.compactBlob: No repo for "+studyUid);
				return;
			}
			for (String blobLocalName : blobLocalNames) {
				String blobPath = dirCache + "/" + blobLocalName;
				FileBlob.compact(blobPath);
			}

		} catch ( IMMultipleMountException mre ) {
			// A multiple-mount exception goes to defaultCatch, and the method still returns
			// normally with no error reported to the caller.
			Helper.defaultCatch(mre);
		}
	}
	
	
	/**
	 * returns the named blob from the repository, or null if it doesn't exist
	 */
	
	static public FileBlob getBlob(Repository repo, String studyUid, String fileName, ResourceTimePreserver cacheRTP)
	{
		String dirCache = null;
		try {
		// A caller-supplied preserver is used only for its location and is not closed here, so the
		// caller keeps ownership of it.
		dirCache = cacheRTP != null ? 	cacheRTP.getLocation() :
										StudyRepositoryWrapper.getLocation(repo, studyUid);
		} catch ( IMMultipleMountException mre ) {
			// After this catch dirCache is still null, so the method logs "No cache repo" and
			// returns null, as if the repository were absent.
			Helper.defaultCatch(mre);
		}
		if (dirCache != null) {
			String blobPath = dirCache + "/" +  fileName;
			FileBlob blob = new FileBlob(blobPath);
			// A directory that exists but has no such file also gives null, with no log line.
			if (blob.exists()) return blob;
		} else {
			Helper.INFOLOG("CacheStoreServer.getBlob: No cache repo for "+studyUid);
		}
		return null;
	}	
}
