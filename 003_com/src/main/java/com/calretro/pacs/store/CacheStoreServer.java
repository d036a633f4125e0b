package com.calretro.pacs.store;

import mellevex.exception.IMMultipleMountException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.ResourceTimePreserver;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.FileBlob;
import mellevex.util.Helper;

/**
 * This class manages blob files kept in the cache
 * directory of a study: appending files to a blob,
 * compacting a blob and looking a blob up.
 */

public class CacheStoreServer {

  /**
   * This method appends the files of a directory to a blob
   * in the cache directory of the study.
   *
   * @param repo repository of the study
   * @param study name of study
   * @param blobName the name of the blob the files are
   *        appended to
   * @param dir directory of files for adding to the blob
   * @param filter file matching filter for inclusion
   *        in the blob
   * @param preserveCacheTime true means datestamps are not changed
   * @return 1 if no cache directory was found, otherwise the
   *         result of FileBlob.appendFilesFormDirectory
   */
  public static int updateBlob(Repository repo, String study, 
                               String blobName, String dir, 
                               String filter, 
                               boolean preserveCacheTime) {

    // A null resource is allowed in try-with-resources and is simply not closed, so with
    // preserveCacheTime false nothing restores the datestamps afterwards.
    try (ResourceTimePreserver rtp = (preserveCacheTime) ?
          new ResourceTimePreserver(repo,study) : null) {

      String dirCache;

      // When a preserver exists but has no location, the directory is still created, so a blob can
      // be written even for a study with no cache directory yet.
      if (rtp == null || rtp.getLocation() == null)
        dirCache = StudyRepositoryWrapper.createDirectory(repo,study,false);
      else 
        dirCache = rtp.getLocation();

      // Returning 1 means a missing cache directory is reported with the same code a caller may
      // also get back from appendFilesFormDirectory.
      if (dirCache == null){
        Helper.ERRORLOG("CacheStoreServer.updateBlob",
          "Failed to locate/create cache repo for " + study);
          return 1;
      }
      
      String blobPath = dirCache + "/" + blobName;
      return FileBlob.appendFilesFormDirectory(blobPath,dir,filter);
    }
  }

  /**
   * Runs FileBlob.compact on the named blob in the study's cache directory and never creates that
   * directory; a missing directory is logged and ignored, and IMMultipleMountException is caught
   * rather than thrown.
   */
  public static void compactBlob(Repository repo, String study, String blobName,
                                 boolean preserveCacheTime) {
    try {
      try (ResourceTimePreserver rtp = (preserveCacheTime) ?
           new ResourceTimePreserver(repo, study) : null) {
        // Unlike updateBlob, a preserver with a null location is not retried through
        // StudyRepositoryWrapper, so compaction is skipped.
        String dirCache = (rtp == null) ?
          StudyRepositoryWrapper.getLocation(repo, study) : rtp.getLocation();
        if (dirCache == null) {
          Helper.INFOLOG("CacheStoreServer.compactBlob: No repo for "+study);
          return;
        }
        String blobPath = dirCache + "/" + blobName;
        FileBlob.compact(blobPath);
      }  // ResourceTimePreserver, if it exists
    }
    catch (IMMultipleMountException e) { Helper.defaultCatch(e); }
  }
 
  
  /**
   * This method looks up a blob in the cache directory
   * of a study.
   *  
   * @param repoIn repository of the study
   * @param study name of study
   * @param blobName the name of the blob 
   * @param cacheRTP Study RTP, used for the location if not null
   * @return FileBlob for requested blob, or null if it does not exist
   */
  public static FileBlob getBlob(Repository repoIn, 
                                 String study, String blobName,
                                 ResourceTimePreserver cacheRTP) {
    // Stays null if the lookup throws IMMultipleMountException, so that case also ends in the null
    // return below.
    String dirCache = null;
    try {
      dirCache = (cacheRTP != null) ? cacheRTP.getLocation() :
        StudyRepositoryWrapper.getLocation(repoIn, study);
    }
    catch (IMMultipleMountException e) { Helper.defaultCatch(e); }
    if (dirCache == null) {
      Helper.INFOLOG("CacheStoreServer.getBlob: No cache repo for " + study);
      return null;
    }
    
    String blobPath = dirCache + "/" + blobName;
  
    // The blob path is built without checking the file, so existence is tested here and a missing
    // blob gives null rather than an empty FileBlob.
    FileBlob blob = new FileBlob(blobPath);
    if (blob.exists()) {
      return blob;
    }
    return null;
  }

}
