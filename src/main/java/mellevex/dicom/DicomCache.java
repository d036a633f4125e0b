package mellevex.dicom;

import mellevex.util.Cache;
import mellevex.util.Helper;
import mellevex.util.LockMgr;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Cache for parsed versions of (PbR) DICOM files
 */
public class DicomCache extends Cache<String,DicomCacheObject> {
    /**
     * One shared cache of at most 200 entries, each expiring after 10 minutes (10*60*1000 ms).
     */
    static DicomCache THE_CACHE = new DicomCache(200,10*60*1000);
    /**
     * Per-path locks, so each PbR file is parsed by only one thread at a time.
     */
    static LockMgr LOCK_MGR =  new LockMgr();

    DicomCache(int maxSize, int maxAge) {
	super(maxSize,maxAge);
    }

    @Override
    public DicomCacheObject get(String path) {
		// The validity check and removal happen under the cache lock, so no other thread sees a
		// stale entry between them.
		synchronized(m_cache) {
			DicomCacheObject elem = super.get(path);
			if (elem==null)
				return null;
			// An entry whose file has changed on disk since parsing is dropped and reported as a
			// miss.
			if (!elem.isValid()) {
				super.invalidate(path);
				return null;
			}
			return elem;
		}
    }

    /**
     * Parse a DICOM file and returns the DicomParser object. If there was an
     * error in parsing the object, an IOException is thrown.
     *
     * Warning: The caller is responsible to clean up the parser
     */
    public static DicomParser parseDicomObject(String filePath)
	throws IOException, InterruptedException {
		DicomParser objParser = new DicomParser(filePath);
		if (!objParser.parse()) {
			throw new IOException("Reading dataset from " + filePath + " failed");
		}
		return objParser;
    }
	
    /**
     * Return the cached dump of the specified Dicom file. Only PbR files
     * are cached; all other files are parsed on every call.
     */
    public static DicomParser getDicomDump(String filePath) 
	throws IOException, InterruptedException {
		Path path = Paths.get(filePath);
		String fname = path.getFileName().toString();
		// Only files whose name contains "PbR." are cached; every other file is parsed freshly on
		// each call.
		if (fname.indexOf("PbR.")==-1){
			Helper.DEBUG("DumpCache: NOT A PBR "+filePath);
			return parseDicomObject(filePath);
		}
		// Cache lookup without the lock first, so hits never wait on a parse in progress.
		DicomCacheObject elem = THE_CACHE.get(filePath);
		if (elem!=null) {
			Helper.DEBUG("DumpCache: RETURN CACHED "+filePath);
			return elem.parser;
		}
		LOCK_MGR.lock(filePath);
		try{
			// Checked again under the lock because another thread may have parsed and cached the
			// file while this one waited.
			elem = THE_CACHE.get(filePath);
			if (elem!=null) {
				Helper.DEBUG("DumpCache: RETURN CACHED "+filePath);
				return elem.parser;
			}
			// Time and size are read before parsing, so a change made during the parse makes the
			// entry invalid at the next lookup.
			File file = path.toFile();
			long fileTime = file.lastModified();
			long fileSize = file.length();
			DicomParser parser = parseDicomObject(filePath);
			THE_CACHE.put(filePath,new DicomCacheObject(file,fileTime,fileSize,parser));
			Helper.DEBUG("DumpCache: RETURN NEW "+filePath);
			return parser;
		} finally {
			// The lock is released even when parsing throws, so later callers are not blocked.
			LOCK_MGR.release(filePath);
		}	
	}
}
