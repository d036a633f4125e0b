/*
 * Wraps a parsed DICOM dataset and resolves database field names to values, trying built-in
 * computed fields first, then a custom-field mapping, then DICOM tag paths. Both mappings are
 * loaded once from the FIELDSTBL table into static maps. createDicomFile picks the subclass from
 * the SOP Class UID. A non-batch constructor immediately derives a shared date/time/time-zone
 * triple from a priority list of date fields. moveTemp2Processed later moves the parser's
 * temporary processed and cache output into repository directories, and local-cache moves run
 * under a per-study lock.
 */
package mellevex.dicom;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.BenchTimer;
import mellevex.util.Helper;
import mellevex.util.LockMgrShared;
import mellevex.util.LockedResourceShared;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

/**
 * Base class for different DICOM file types
 */
public class DicomFile implements Serializable {
    private static final long serialVersionUID = 1L;

	/**
	 * Source of every value lookup, as well as the file name, study, file and temporary
	 * directories used when moving output.
	 */
	DicomParser m_parser;
	/**
	 * These three stay null until setTheDateTime runs, which happens in the constructor for
	 * non-batch files and in calcTheDateTime on an array for batch files.
	 */
	String m_theDate;
	String m_theTime;
	String m_theTZ;
	/**
	 * Lazily filled by getTimeZoneOffset: null means not read yet, and "" means the tag was absent
	 * or invalid.
	 */
	String m_timeZoneOffset;

	/**
	 * When true, the constructor skips the date calculation, and moveTemp2Processed accepts a null
	 * file and skips clearing old output.
	 */
	boolean isBatch=false;
	
	// --- SOP Class UIDs ---
	static final String BasicTextSRSopClassUID =        "1.2.840.10008.5.1.4.1.1.88.11";
	public static final String EnhancedSRSopClassUID =  "1.2.840.10008.5.1.4.1.1.88.22";
	static final String ComprehensiveSRSopClassUID =    "1.2.840.10008.5.1.4.1.1.88.33";
	/**
	 * Not among the UIDs isSRObject tests, so this class never becomes a ReportDicomFile through
	 * that check.
	 */
	public static final String XRayRadiationDoseSRSopClassUID = "1.2.840.10008.5.1.4.1.1.88.67";

	
	/**
	 * Cache to map DBName to DICOM Tag, which in turn is loaded from the FIELDSTBL table
	 */
	static TreeMap<String,String> m_mapDbNameTag = null;

	/**
	 * Cache to map DBName to CustomField, which in turn is loaded from the FIELDSTBL table
	 */
	static TreeMap<String,String> m_mapDbNameCustomField = null;

	/**
	 * Requires a sign followed by exactly four digits: "+0130" matches, while "0130" and "+1:30"
	 * do not.
	 */
	static Pattern TZ_OFFSET_PATTERN = Pattern.compile("[+-]\\p{Digit}{2}\\p{Digit}{2}");


	/**
	 * Fills the Map for the DbName --> Tag lookup
	 */
	static synchronized void  fillDbNameTagMap() throws SQLException {
		// Together with synchronized, this loads the map once per process, so later table changes
		// are not seen.
		if (m_mapDbNameTag != null) return;
		// Only rows with both DBNAME and DICOMTAG non-empty are read, and the table name comes
		// from the FIELDSTBL environment entry.
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
			"select DBNAME, DICOMTAG from "+IMEnvBase.getEnv("FIELDSTBL")+" where DBNAME<>'' AND DICOMTAG<>''") ;
		    ResultSet rs = sps.executeQuery() ) {
			m_mapDbNameTag = new TreeMap<>();
			while (rs.next()){
				String dbName = rs.getString("DBNAME");
				String dicomTag = rs.getString("DICOMTAG");
				if ((dbName != null) && (dicomTag != null))
					m_mapDbNameTag.put(dbName , dicomTag);
			}
		} catch (SQLException sqlEx) {
			// Resetting to null drops any partly filled map, so the next call runs the query
			// again.
			m_mapDbNameTag = null;
			throw sqlEx;
		}			
		/* Some statical entries, not drawn from the database */
		m_mapDbNameTag.put("FIGURE","(f215,1032).(f215,1003)");
		// These fixed entries are added after the table rows, so they replace any table mapping
		// with the same name. Entries in parentheses are item tag paths, and VERSION is a plain
		// group,element tag.
		m_mapDbNameTag.put("AUTHOR","(f215,1032).(4008,010c)");
		m_mapDbNameTag.put("TYPEID","(f215,1032).(4008,0210)");
		m_mapDbNameTag.put("VERSION","f215,1010");
		m_mapDbNameTag.put("NORMALITY","(f215,1032).(f215,1006)");
	}

	/**
	 * Follows the same load-once, reset-on-failure pattern for DBNAME to CUSTOMFIELD, but adds no
	 * fixed entries.
	 */
	static synchronized void  fillDbNameCustomFieldMap() throws SQLException {
		if (m_mapDbNameCustomField != null) return;
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
			"select DBNAME, CUSTOMFIELD from "+IMEnvBase.getEnv("FIELDSTBL")+" where DBNAME<>'' AND CUSTOMFIELD IS NOT NULL AND CUSTOMFIELD<>''") ;
		    ResultSet rs = sps.executeQuery() ) {
			m_mapDbNameCustomField = new TreeMap<>();
			while (rs.next()){
				String dbName = rs.getString("DBNAME");
				String customField = rs.getString("CUSTOMFIELD");
				if ((dbName != null) && (customField != null)) {
					m_mapDbNameCustomField.put(dbName , customField);
				}
			}
		} catch (SQLException sqlEx) {
			m_mapDbNameCustomField = null;
			throw sqlEx;
		}				
	}


	/**
	 * Returns the DICOM tag/tag path corresponding to a DbName, or null if
	 * it doesn't map to a tag/tag path
	 */
	static String  getTagForDbName(String dbname) {
	    // A load failure is logged through Helper.defaultCatch and reported as null, so callers
	    // treat the name as unmapped.
	    try {
		    fillDbNameTagMap();
		    return m_mapDbNameTag.get(dbname);
	    } catch (SQLException sqlEx) {
		    Helper.defaultCatch(sqlEx);
		    return null;
	    }
	}

	/**
	 * Returns the CustomField corresponding to a DbName, or null if
	 * it doesn't map to a CustomField
	 */
	static String  getCustomFieldForDbName(String dbname) {
	    // Same as getTagForDbName: a SQL failure yields null, so getValueForDbName falls through
	    // to the tag lookup.
	    try {
		    fillDbNameCustomFieldMap(); 
		    return m_mapDbNameCustomField.get(dbname);
	    } catch (SQLException sqlEx) {
		    Helper.defaultCatch(sqlEx);
		    return null;
	    }
	}

    /**
     * Returns true if the SOPClass UID mentioned is the SOPClass UID of
     * a possible Report Object.
     */
    private static boolean isSRObject(String sopClass){
	return BasicTextSRSopClassUID.equals(sopClass) ||
	    EnhancedSRSopClassUID.equals(sopClass) ||
	    ComprehensiveSRSopClassUID.equals(sopClass);
    }

    // priority list which time/date entry to use in the report as the database date
	private static String[] theDateOrder = { "STYDATE", "ACQDATE", "SCHDATE", "IMGDATE", "ICRDATE" } ;
	/**
	 * Parallel to theDateOrder: index i pairs each date field with its time field, such as STYDATE
	 * with STYTIME.
	 */
	private static String[] theTimeOrder = { "STYTIME", "ACQTIME", "SCHTIME", "IMGTIME", "ICRTIME" } ;

    /**
     * The outer loop walks the date priorities and the inner loop walks the files, and the first
     * non-empty date found wins. Example: if no file has STYDATE but the second has ACQDATE, the
     * first pass finds nothing and the second pass takes that file's ACQDATE, ACQTIME and
     * time-zone offset. Every file then receives the same triple.
     */
    public static void calcTheDateTime(DicomFile[] files){
	String theDate = null;
	String theTime = null;
	String theTZ = null;

	if (files == null)
	    return;

	for (int i=0; i<theDateOrder.length; i++){
	    for (int f=0; f < files.length; f++){
			if ( files[f] != null ){
				theDate = files[f].getValueForDbName(theDateOrder[i]);
				theTime = files[f].getValueForDbName(theTimeOrder[i]);
			}
			// A missing date at this priority moves on to the next file.
			if (theDate == null) continue;
			/*
			 * An empty date of a report object is skipped
			 */
			if ( ("".equals(theDate) ) && 
						 (files[f] instanceof ReportDicomFile) ){
				// A report with an empty date is treated as missing, so it does not stop the
				// search.
				theDate = null;
				theTime = null;
				continue;
			}

			// The time zone comes from the same file that supplied the date.
			theTZ = files[f].getTimeZoneOffset();
			break;
	    }
	    // Only a non-empty date ends the search. If no priority yields one, the values left from
	    // the last check are applied.
	    if (theDate != null && !"".equals(theDate))
		break;
	}
	// Every non-null file gets the identical triple, so all objects in a call share one
	// THEDATETIME.
	for (int i1=0; i1 < files.length; i1++){
	    if ( files[i1] != null )
		files[i1].setTheDateTime(theDate, theTime, theTZ);
        }
    }

    public static void calcTheDateTime(DicomFile file){
	DicomFile[] files = new DicomFile[1];
	files[0] = file;
	calcTheDateTime(files);
    }

    /**
     * This calls getValueForDbName, which subclasses may override, before any subclass fields are
     * set.
     */
    protected DicomFile(DicomParser parser, boolean isBatch) {
	m_parser = parser;
	m_theDate = null;
	m_theTime = null;
	m_theTZ = null;
	m_timeZoneOffset = null;
	this.isBatch=isBatch;
	if (!isBatch)
		calcTheDateTime(this);
    }
    protected DicomFile(DicomParser parser) {
		this(parser,false);
	}

	/**
	 * Reads tag 0008,0201 once and caches it. Example: "+0100" is kept, while "1:00" is logged
	 * with the file name and replaced by "".
	 */
	public String getTimeZoneOffset() {
		if (m_timeZoneOffset == null) {
			m_timeZoneOffset = getValueForTag("0008,0201");
			if (m_timeZoneOffset == null ) {
				m_timeZoneOffset = "";
			} else if ( !m_timeZoneOffset.isEmpty() &&
						  !TZ_OFFSET_PATTERN.matcher( m_timeZoneOffset ).matches() ) {
				Helper.ERRORLOG( String.format( "Invalid time zone offset '%s' in %s; ignoring",
																			   m_timeZoneOffset,
												m_parser.getFileName() ) );
				m_timeZoneOffset = "";
			}
		}
		return m_timeZoneOffset;
	}

	public void cleanup() {
		m_parser.cleanup();
	}
	 
	public DicomParser getDicomParser() {
		return m_parser;
	}

    protected void setTheDateTime(String theDate, String theTime, String theTZ){
	m_theDate = theDate;
	m_theTime = theTime;
	m_theTZ = theTZ;
    }

    /**
     * A tag without parentheses is read as a plain group,element. Otherwise the path is split on
     * "|" into alternatives, and the first non-null result wins, so "(a).(b)|(c)" tries (a).(b)
     * and then (c). A null item means the top-level dataset.
     */
    public String getValueForTagPathFromItem(DicomItem item,String tagPath) {
	if (tagPath==null) return null;
	if (item==null)
	    item=m_parser.getDataset();
	if (!tagPath.startsWith("(")) {
	    return getValueForTagFromItem(item, tagPath);
	} else {
	    StringTokenizer st = new StringTokenizer(tagPath, "|");
	    while (st.hasMoreTokens()) {
		    String v = item.getValueForTagPath(st.nextToken());
		    if (v!=null) return v;
	    }
	    return null;
	}
    }

    /**
     * Both parts are parsed as hexadecimal: "0008,0201" gives group 8 and element 0x201. Any
     * exception, such as a missing comma or bad hex digits, yields null.
     */
    public String getValueForTagFromItem(DicomItem item,String tag) {
	try {
	    int pos = tag.indexOf(",");
	    int group = Integer.parseInt(tag.substring(0, pos), 16);
	    int elem = Integer.parseInt(tag.substring(pos + 1), 16);
	    if (item==null)
		item=m_parser.getDataset();
		return item.getElementValue(group, elem);
	} catch (Throwable th) {
	    return null;
	}
    }

    /**
     * Similiar to getValueForTagFromItem but recursively searches for the first occurence of
     * a given tag in the object tree (if the given tag-level not exists)
     */
    String getValueForTagFromItemRecursively(DicomItem item,String tag) {
	// Parses the tag the same way, but searches nested items for the first occurrence instead of
	// one level only.
	try {
	    int pos = tag.indexOf(",");
	    int group = Integer.parseInt(tag.substring(0, pos), 16);
	    int elem = Integer.parseInt(tag.substring(pos + 1), 16);
	    if (item==null) item=m_parser.getDataset();
	    return item.getElementValueRecursively(group, elem);
	} catch (Throwable th) {
		return null;
	}
    }

    public String getValueForTag(String tag) {
		return getValueForTagFromItem(null, tag);
    }
    /**
     * Answers only names computed from the file or dataset and returns null for all others, which
     * lets getValueForDbName fall back to the mappings. THEDATETIME joins the triple as date_time
     * followed by the offset, for example "D_T+0100".
     */
    public String getValueForDbNameOnly(String dbname) {
		if ( "SIZE".equals(dbname) )
			return String.valueOf( getSize() );
		else if ( "THEDATETIME".equals(dbname) )
			return m_theDate + "_" + m_theTime + m_theTZ;
		else if ( "RCVDATETIME".equals(dbname) )
			return getReceiveDateTime();
		else if ( "SERIUID".equals(dbname) ) {
			// 32,14 is tag (0020,000E). When it is missing, the SOP Instance UID (0008,0018)
			// stands in.
			String suid =  m_parser.getDataset().getElementValue(32, 14); /* Series Instance UID */
			if ( suid == null )
				suid = m_parser.getDataset().getElementValue(8, 24); /* SOP Instance UID */
			return suid;
		}
		else if ( "NOOFFRAMES".equals(dbname) )
			return "0";
		else if ( "MAINST".equals(dbname) )
			return "0";
		else if ( "MINSOPIUID".equals(dbname) )
			return m_parser.getDataset().getElementValue(8, 24); /* SOP Instance UID */
		
		return null;
		
    }
    public String getValueForCustomField(String name){
		return m_parser.getDataset().getCustomField(name);
    }
	
    /**
     * Reads m_mapDbNameTag directly, so fillDbNameTagMap must already have run. Null values become
     * "" because Properties does not accept null.
     */
    public Properties toProperties() {
		Properties prp = new Properties();
        Object[] keys = m_mapDbNameTag.keySet().toArray();
		for (int i=0;i<keys.length;i++) {
		    String key = (String) keys[i];
			String value = getValueForDbName((String)keys[i]);
			key   = key == null ? ""   : key;
			value = value == null ? ""	  : value;
			prp.setProperty(key,value);
		}
		return prp;
    }
	
    /**
     * The lookup order is computed field, then custom field, then tag path. A name with a custom
     * field returns that result even when it is null, and its tag mapping is never consulted.
     */
    public String getValueForDbName(String dbname) {
		String v = getValueForDbNameOnly(dbname);
		if (v==null) {
				String propName = getCustomFieldForDbName(dbname);
				if ( propName != null )
					return getValueForCustomField(propName);
				String dicomTag = getTagForDbName(dbname);
				if ( dicomTag != null && ! "".equals(dicomTag) ) {
					v = getValueForTagPathFromItem(null, dicomTag);
				}
		}
		return v;
    }
	
    /**
     * Returns the appropriate DicomFile object subclass of the provided DicomParser
     */
    public static DicomFile createDicomFile(DicomParser parser) {
		// 8,22 is tag (0008,0016), the SOP Class UID.
		String sopClassUid = parser.getDataset().getElementValue(8, 22);
	    /*
	     * The SOP class is missing. So lets the superclass handle
	     * this.
	     */
		if ( sopClassUid == null )
			return new DicomFile(parser);
		
		// The configured UIDs are checked in this order, and a UID that matches none of the
		// branches falls through to ImageDicomFile.
		if ( sopClassUid.equals(IMEnvBase.getEnv( "PBMODIFICATION_SOPCLASS" )) )
			return new PbMDicomFile(parser);
		else if ( sopClassUid.equals(IMEnvBase.getEnv( "PBDICTATION_SOPCLASS" )) )
			return new PbDDicomFile(parser);
		else if ( sopClassUid.equals(IMEnvBase.getEnv( "PBREPORT_SOPCLASS" )) ) {
			// Element (f215,1002) defaults to "", and a leading "-" selects OrderDicomFile.
			if ((parser.getDataset().getElementValue(0xf215, 0x1002, "")).startsWith("-"))
				return new OrderDicomFile(parser); /* text generated from order data */
			else 
				return new PbRDicomFile(parser);
		}
		// Encapsulated PDF
		else if ( sopClassUid.equals("1.2.840.10008.5.1.4.1.1.104.1") ){
			return new DocumentDicomFile(parser);
		}
		else if ( isSRObject(sopClassUid) ){
			// An SR object becomes a ReportDicomFile only when sequence (f215,1032) exists and has
			// items; otherwise it is handled as an image.
			DicomSequence seq = (DicomSequence)
				parser.getDataset().getElement(0xf215, 0x1032);
			if ( seq != null && !seq.getItems().isEmpty() )
				return new ReportDicomFile(parser);
		}
		return new ImageDicomFile(parser);
    }
	
    /**
     * File.length gives 0 when the file does not exist.
     */
    private long getSize() {
		File fDicomFile = new File(m_parser.getFileName());
        return fDicomFile.length();
    }

    /**
     * File.lastModified gives 0 when the file does not exist.
     */
    private  String getReceiveDateTime() {
		File fDicomFile = new File(m_parser.getFileName());
		long fileTime = fDicomFile.lastModified();
		return Helper.longToDateTime(fileTime);
    }

    /**
     * The base class starts nothing and reports false.
     */
    public boolean checkAndStartConversion() {
    	return false;
    }

    /**
     * A multiple-mount error is logged and treated like a missing directory. The actual clearing
     * is delegated to the overridable Path overload.
     */
    public final void clearCache(String study, String file, boolean forStore) throws IOException {
    	String cacheDir=null;
		try {
			cacheDir = StudyRepositoryWrapper.getLocation(Repository.CACHE, study);
		} catch (IMMultipleMountException e) {
			Helper.defaultCatch(e);
		}
		if (cacheDir != null) {
	    	Syslog.debugLog("DicomFile","clearCache from "+cacheDir);
			clearCache(Paths.get(cacheDir),file,forStore);
	    } else {
	    	Syslog.debugLog("DicomFile","clearCache no cacheDir for "+study);
	    }
    }

    /**
     * Resolves the PROCESSED location the same way and does nothing when none is found.
     */
    public final void clearProcessed(String study, String file, boolean forStore) throws IOException {
    	String processedDir=null;
    	try {
			processedDir = StudyRepositoryWrapper.getLocation(Repository.PROCESSED, study);
		} catch (IMMultipleMountException e) {
			Helper.defaultCatch(e);
		}
		if (processedDir!=null) {
			clearProcessed(Paths.get(processedDir),file,forStore);
	    }
    }

    /**
     * Only logs here, so in the base class clearing the cache removes nothing.
     */
    void clearCache(Path cacheDir, String file, boolean forStore) throws IOException {
    	Syslog.debugLog("DicomFile", "clearCache base implementation");
    }
    void clearProcessed(Path processedDir, String file, boolean forStore) throws IOException {
		// Deletes the file and its ".desc" companion only when not called for a store, so
		// moveTemp2Processed, which passes true, leaves them in place.
		if (!forStore) {
			Files.deleteIfExists(processedDir.resolve(file));
	    	Files.deleteIfExists(processedDir.resolve(file + ".desc"));
		}
    }

    /**
     * Static and keyed by study, so all instances moving into the same study's local cache take
     * turns.
     */
    static public LockMgrShared localCacheLock = new LockMgrShared();
    
    public void moveTemp2Processed(boolean clearCacheAndProcessed) {
    	moveTemp2Processed(clearCacheAndProcessed,null,null);
    }
    
    public void moveTemp2Processed(boolean clearCacheAndProcessed, BenchTimer bt, String prefixTag) {
		String study = m_parser.getStudy();
		String file = m_parser.getFile();
		// A batch needs only the study, and a single object also needs its file name.
		if (study == null || (!isBatch && file == null)) {
			return;
		}
		// Clearing runs only for single objects, and an IOException is logged rather than
		// rethrown, so the move still proceeds.
		if (!isBatch && clearCacheAndProcessed) {
	    	try {
	    		clearCache(study,file,true);
		    	clearProcessed(study,file,true);
			} catch (IOException e) {
				Helper.ERRORLOG("IOException while clearing cache/processed files for "+study+"/"+file);
			}
		}
		if (bt!=null) bt.benchTime(20);
		// A global cache moves files into the PROCESSED repository. Otherwise they go to
		// LOCALCACHE under the study lock.
		String processedTmp = m_parser.getProcessedDirectory();
		if (processedTmp != null) {
            Helper.DEBUG("DicomFile","Placing processed file(s) from "+processedTmp+" to their final places (global: "+m_parser.isGlobalCache()+ ")");
	    	if (m_parser.isGlobalCache()) {
				String dirProcessed = StudyRepositoryWrapper.createDirectory(Repository.PROCESSED, study, false);
				if (bt!=null) bt.benchTime(21);
				if (dirProcessed != null) {
				    Helper.moveFiles(new File(processedTmp),new File(dirProcessed), prefixTag);
				}
	    	} else {
				String dirProcessed = StudyRepositoryWrapper.createDirectory(Repository.LOCALCACHE, study, false);
				if (bt!=null) bt.benchTime(22);
				if (dirProcessed != null) {
					// Waits up to 30*1000 for the lock. On timeout the move is skipped and logged,
					// and try-with-resources releases the lock.
					try (LockedResourceShared lck = localCacheLock.lock(study,false,30*1000L)) {
						if (bt!=null) bt.benchTime(23);
		                Helper.moveFiles(new File(processedTmp),new File(dirProcessed), prefixTag);
					} catch (TimeoutException e) {
						Helper.ERRORLOG("Timeout exception while moving processed temps to localcache for "+study+"/"+file);
					}
			    }
	    	}
		}
		// Uses the same routing for cache files, but global files go to the CACHE repository.
		// Local processed and cache files both land in the LOCALCACHE directory.
		String cacheTmp = m_parser.getCacheDirectory();
		if (cacheTmp != null) {
            Helper.DEBUG("DicomFile","Placing cache file from "+cacheTmp+" to their final places (global: "+m_parser.isGlobalCache()+ ")");
	    	if (m_parser.isGlobalCache()) {
				String dirCache = StudyRepositoryWrapper.createDirectory(Repository.CACHE, study, false);
                Helper.DEBUG("DicomFile","Cache file target: "+dirCache);
				if (bt!=null) bt.benchTime(22);
				if (dirCache != null) {
					Helper.moveFiles(new File(cacheTmp),new File(dirCache), prefixTag);
		    	}
	    	} else {
				String dirCache = StudyRepositoryWrapper.createDirectory(Repository.LOCALCACHE, study, false);
				if (bt!=null) bt.benchTime(22);
				if (dirCache != null) {
					try (LockedResourceShared lck = localCacheLock.lock(study,false,30*1000L)) {
						if (bt!=null) bt.benchTime(23);
	                    Helper.moveFiles(new File(cacheTmp), new File(dirCache), prefixTag);
					} catch (TimeoutException e) {
						Helper.ERRORLOG("Timeout exception while moving temps to (local)cache for "+study+"/"+file);
					}
				}
	    	}
		}
    }

    /**
	 * Moves the temporary files of the given parser to their final places
	 */
    public static void moveT2P(DicomParser parser, boolean clearCacheAndProcessed) {
    	// A plain base instance is built only to perform the move, and as a non-batch object it
    	// also runs the date calculation in its constructor.
    	new DicomFile(parser).moveTemp2Processed(clearCacheAndProcessed);
    }


}
