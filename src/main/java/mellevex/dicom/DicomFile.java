package mellevex.dicom;

import mellevex.dcprocessing.Herpa;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.BenchTimer;
import mellevex.util.Helper;
import mellevex.util.LockMgrShared;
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
import java.util.regex.Pattern;

/**
 * Wrapper for a DicomParser and a whole lot of logic.
 *
 */
public class DicomFile implements Serializable {
	private static final long serialVersionUID = 1L;

	DicomParser m_parser;
	
	// the date and time the DICOM calls "study date"
	// equals to "STYDATE" and "STYTIME" if present,
	// otherwise equals to "ACQDATE" and "ACQTIME" if present,
	// otherwise "SCHDATE" and "SCHTIME" if present,
	// otherwise "IMGDATE" and "IMGTIME" if present,
	// otherwise "ICRDATE" and "ICRTIME" if present
	String m_theDate;
	String m_theTime;
	String m_theTZ;
	String m_timeZoneOffset;
	
    // true for batch files, which must not compute theDateTime on construction
    boolean isBatch;
    
	static final String BasicTextSRSopClassUID = "1.2.840.10008.5.1.4.1.1.88.11";
	public static final String EnhancedSRSopClassUID = "1.2.840.10008.5.1.4.1.1.88.22";
	static final String ComprehensiveSRSopClassUID = "1.2.840.10008.5.1.4.1.1.88.33";
	public static final String XRayRadiationDoseSRSopClassUID = "1.2.840.10008.5.1.4.1.1.88.67";
    
	static TreeMap<String, String> m_mapDbNameTag = null;
	static TreeMap<String, String> m_mapDbNameCustomField = null;

    static Pattern TZ_OFFSET_PATTERN = Pattern.compile("[+-]\\p{Digit}{2}\\p{Digit}{2}");

    /**
     * The map is loaded once per process. On SQL failure it is reset to null, so the next call
     * retries instead of keeping a half-filled map.
     */
    static synchronized void fillDbNameTagMap() throws SQLException {
    	if(m_mapDbNameTag != null) return;
    	try {
    		m_mapDbNameTag = new TreeMap<String, String>();
    		java.sql.PreparedStatement db = IMEnv.getDB().prepareStatement(
				"select DBNAME, DICOMTAG from " + IMEnvBase.getEnv("FIELDSTBL") + " where DBNAME<>'' AND DICOMTAG<>''");
	        ResultSet rs = db.executeQuery();
	        while(rs.next()) {
	        	String dbName = rs.getString("DBNAME");
	        	String dicomTag = rs.getString("DICOMTAG");
	        	if (dbName != null && dicomTag != null)
	        		m_mapDbNameTag.put(dbName, dicomTag);
	        }
	        rs.close();
		} catch (SQLException sqlEx) {
			m_mapDbNameTag = null;
			throw sqlEx;
		}
    	// fixed mappings for private tags, mostly inside the (f215,1032) sequence
    	m_mapDbNameTag.put("FIGURE", "(f215,1032).(f215,1003)");
    	m_mapDbNameTag.put("AUTHOR", "(f215,1032).(4008,010c)");
    	m_mapDbNameTag.put("TYPEID", "(f215,1032).(4008,0210)");
    	m_mapDbNameTag.put("VERSION", "f215,1010");
    	m_mapDbNameTag.put("NORMALITY", "(f215,1032).(f215,1006)");
    }
    
    static synchronized void fillDbNameCustomFieldMap() throws SQLException {
    	if(m_mapDbNameCustomField != null) return;
    	try {
    		m_mapDbNameCustomField = new TreeMap<String, String>();
    		java.sql.PreparedStatement db = IMEnv.getDB().prepareStatement(
				"select DBNAME, CUSTOMFIELD from " + IMEnvBase.getEnv("FIELDSTBL")
				+ " where DBNAME<>'' AND CUSTOMFIELD IS NOT NULL AND CUSTOMFIELD<>''");
	        ResultSet rs = db.executeQuery();
	        while(rs.next()) {
	        	String dbName = rs.getString("DBNAME");
	        	String customField = rs.getString("CUSTOMFIELD");
	        	if (dbName != null && customField != null) m_mapDbNameCustomField.put(dbName, customField);
	        }
	        rs.close();
		} catch (SQLException sqlEx) {
			m_mapDbNameCustomField = null;
			throw sqlEx;
		}
    }
    
    /**
     * A database error is handled by Helper.defaultCatch and gives null, the same result as an
     * unmapped name.
     */
    static String getTagForDbName(String dbname) {
		try {
			fillDbNameTagMap();
			return m_mapDbNameTag.get(dbname);
		} catch (SQLException sqlEx) {
			Helper.defaultCatch(sqlEx);
			return null;
		}
    }
    
    static String getCustomFieldForDbName(String dbname) {
		try {
			fillDbNameCustomFieldMap();
			return m_mapDbNameCustomField.get(dbname);
		} catch (SQLException sqlEx) {
			Helper.defaultCatch(sqlEx);
			return null;
		}
    }

    private static boolean isSRObject(String sopClass)
    {
    	return (BasicTextSRSopClassUID.equals(sopClass) 
    			|| EnhancedSRSopClassUID.equals(sopClass) 
    			|| ComprehensiveSRSopClassUID.equals(sopClass));
    }
    
	// take the date and time from the first file with a non-null date,
	// trying the fields in the order below. An empty date of a
	// ReportDicomFile is skipped.
    private static String[] theDateOrder = {"STYDATE", "ACQDATE", "SCHDATE", "IMGDATE", "ICRDATE"};
    private static String[] theTimeOrder = {"STYTIME", "ACQTIME", "SCHTIME", "IMGTIME", "ICRTIME"};
	public static void calcTheDateTime(DicomFile[] m_dicomFiles) {
		String theDate = null;
		String theTime = null;
        String theTZ = null;
        
		if(m_dicomFiles == null) return;
		
		for(int i = 0; i < theDateOrder.length; ++i) {
			for(int j = 0; j < m_dicomFiles.length; ++j) {
		        if(m_dicomFiles[j] != null) {
					theDate = m_dicomFiles[j].getValueForDbName(theDateOrder[i]);
					theTime = m_dicomFiles[j].getValueForDbName(theTimeOrder[i]);
		        }
	            if(theDate == null) continue;
	            // Only a ReportDicomFile with an empty date is passed over; an empty date from any
	            // other file type is accepted and ends the search.
	            if("".equals(theDate) && m_dicomFiles[j] instanceof ReportDicomFile) {
	            	// skip empty dates of reports
	            	theDate = null;
	            	theTime = null;
	            	continue;
	            }
	            // The time zone always comes from the same file that supplied the date, so date,
	            // time and offset stay consistent.
	            theTZ = m_dicomFiles[j].getTimeZoneOffset();
	            break;
	        }
	        // The outer loop walks the field priority and the inner loop walks the files, so an
	        // earlier field in any file beats a later field in the first file.
	        if(theDate != null) break;
		}

		// Every non-null file gets the same result, including all nulls when no file has any of
		// the date fields.
		for(int j = 0; j < m_dicomFiles.length; ++j) {
            if(m_dicomFiles[j] != null) m_dicomFiles[j].setTheDateTime(theDate, theTime, theTZ);
	    }
	}
	
	public static void calcTheDateTime(DicomFile m_dicomFile) {
        DicomFile[] m_dicomFiles=new DicomFile[1];
        m_dicomFiles[0]=m_dicomFile;
        calcTheDateTime(m_dicomFiles);
	}
	
	/**
	 * Subclasses are built through this constructor, so the date lookup below runs before any
	 * subclass field initialisers; a getValueForDbNameOnly override that reads its own fields sees
	 * them unset at this point.
	 */
	protected DicomFile(DicomParser parser, boolean isBatch) {
		m_parser = parser;
		
		m_theDate = m_theTime = m_theTZ = null;  
		m_timeZoneOffset = null;
		this.isBatch = isBatch;
		
		if(!isBatch) calcTheDateTime(this);
    }
	
	protected DicomFile(DicomParser parser) {
		this(parser, false);
	}
	
	public String getTimeZoneOffset() {
		// Timezone Offset From UTC (0008,0201)
        if(m_timeZoneOffset == null) {
            m_timeZoneOffset = this.getValueForTag("0008,0201");
            if(m_timeZoneOffset == null) {
                m_timeZoneOffset = "";
	    } else if (!m_timeZoneOffset.isEmpty() 
                        && !TZ_OFFSET_PATTERN.matcher(m_timeZoneOffset).matches()) {
                Helper.ERRORLOG(String.format("Invalid time zone offset '%s' in %s; ignoring",
                            m_timeZoneOffset,
                            this.m_parser.getFileName()));
                m_timeZoneOffset = "";
            }
        }
        return m_timeZoneOffset;
    }

    public void cleanup() {
        m_parser.cleanup();
    }

    /** Returns the parser. */
    public DicomParser getDicomParser() {
        return m_parser;
    }

    /** Sets the dates and times this file represents. */
    protected void setTheDateTime(String theDate, String theTime, String theTZ) {
    	m_theDate = theDate;
    	m_theTime = theTime;
    	m_theTZ = theTZ;
    }

    public String getValueForTagPathFromItem(DicomItem item, String tagPath) {
    	// if the tag does not start with ( it's a regular field...
    	if(tagPath == null) return null;
    	if(item == null) item = m_parser.getDataset();
    	
    	// A path in parentheses may list alternatives separated by '|', and the first non-null one
    	// wins. A plain "gggg,eeee" tag is read from the item directly.
    	if(tagPath.startsWith("(")) {
    		// tag path; alternatives are split by |
    		StringTokenizer st = new StringTokenizer(tagPath, "|");
    		while(st.hasMoreTokens()) {
    			String v=item.getValueForTagPath(st.nextToken());
    			if(v!=null) return v;
    		}
    	}else return getValueForTagFromItem(item,tagPath);
    	return null;
    }

    /**
     * Group and element are hexadecimal; "0008,0201" gives group 0x0008 and element 0x0201. Any
     * failure, including a null tag or a missing comma, returns null.
     */
    public String getValueForTagFromItem(DicomItem item, String tag) {
    	try {
	    	// split the tag
			int pos = tag.indexOf(",");
			int group = Integer.parseInt(tag.substring(0, pos), 16);
			int elem = Integer.parseInt(tag.substring(pos+1), 16);
			
			if(item == null) item = m_parser.getDataset();
			// call the overloaded method
			return item.getElementValue(group, elem);
    	} catch (Throwable th) {
    		// if tag is null or tag not 2 hex numbers separated by comma
    		return null;
    	}
    }

    /**
     * Same parsing as getValueForTagFromItem, but the element is also looked for in nested items.
     */
    String getValueForTagFromItemRecursively(DicomItem item, String tag) {
    	try {
	    	// split the tag
			int pos = tag.indexOf(",");
			int group = Integer.parseInt(tag.substring(0, pos), 16);
			int elem = Integer.parseInt(tag.substring(pos+1), 16);
			
			if(item == null) item = m_parser.getDataset();
			// call the overloaded method
			return item.getElementValueRecursively(group, elem);
    	} catch (Throwable th) {
    		// if tag is null or tag not 2 hex numbers separated by comma
    		return null;
    	}
    }
        
    public String getValueForTag(String tag) {
    	return getValueForTagFromItem(null, tag);
    }
    
    // instance method, override and specify inside classes that need
    // to have some extra DB-name-to-value mapping
    public String getValueForDbNameOnly(String dbname) {
    	if("SIZE".equals(dbname)) return String.valueOf(this.getSize());
    	// A null part is concatenated as the text "null"; with date 20240101, time 120000 and
    	// offset +0100 the result is 20240101_120000+0100.
    	if("THEDATETIME".equals(dbname)) return m_theDate + "_" + m_theTime + m_theTZ;
    	if("RCVDATETIME".equals(dbname)) return this.getReceiveDateTime();
    	
    	// series-level values with fixed defaults for a single file
    	if("SERIUID".equals(dbname)) {
    		// if the series UID (0020,000e) is missing, use the SOP instance UID (0008,0018)
    		String suid = m_parser.getDataset().getElementValue(0x0020, 0x000e);
    		if (suid == null) suid = m_parser.getDataset().getElementValue(0x0008, 0x0018);
    		return suid;
    	} else if("NOOFFRAMES".equals(dbname)) return "0";
    	else if("MAINST".equals(dbname)) return "0";
    	else if("MINSOPIUID".equals(dbname)) 
    		return m_parser.getDataset().getElementValue(0x0008, 0x0018);
    	else return null;
    }

    public String getValueForCustomField(String name) {
        return m_parser.getDataset().getCustomField(name);
    }

    // returns the values of all DB names mapped to DICOM tags
    public Properties toProperties() {
        Properties prp = new Properties();
        Object[] keys = null;
    	// This relies on m_mapDbNameTag having been filled already, for example by an earlier
    	// getValueForDbName call.
    	keys = m_mapDbNameTag.keySet().toArray();
    	for(int i = 0; i < keys.length; ++i) {
    		String key = (String)keys[i];
    		String value = getValueForDbName((String)keys[i]);
    		key = key == null ? "" : key;
    		value = value == null ? "" : value;
    		prp.setProperty(key, value);
    	}
    	return prp;
    }
    
    // instance method, override and specify inside classes that need
    // to have some extra DB-name-to-value mapping
    public String getValueForDbName(String dbname) {
    	// Lookup order is the fixed or subclass values first, then the custom field, then the
    	// DICOM tag.
    	String v = getValueForDbNameOnly(dbname);
    	if(v == null) {
    		String propName = getCustomFieldForDbName(dbname);
    		// A configured custom field takes precedence, and its value is returned even when
    		// null, so the tag mapping is not tried as a fallback.
    		if(propName != null) return getValueForCustomField(propName);
    		String dicomTag = getTagForDbName(dbname);
    		if(dicomTag != null && !"".equals(dicomTag)) 
    			v = getValueForTagPathFromItem(null, dicomTag);
    	}
    	return v;
    }

    public static DicomFile createDicomFile(DicomParser parser)
    {
        String sopClassUid = parser.getDataset().getElementValue(0x0008, 0x0016);
        if (sopClassUid == null) return new DicomFile(parser);
        if(sopClassUid.equals(IMEnvBase.getEnv("PBMODIFICATION_SOPCLASS")))
        	return new PbMDicomFile(parser);
        if(sopClassUid.equals(IMEnvBase.getEnv("PBDICTATION_SOPCLASS")))
        	return new PbDDicomFile(parser);
        // The PB SOP classes are checked before the fixed UIDs, so a configured value that equals
        // one of those UIDs selects the PB type.
        if(sopClassUid.equals(IMEnvBase.getEnv("PBREPORT_SOPCLASS"))) {
        	// if the text in f215,1002 starts with - then it's an order
        	if(parser.getDataset().getElementValue(0xf215, 0x1002, "").startsWith("-"))
        		return new OrderDicomFile(parser);
        	else return new PbRDicomFile(parser);
        }
        
        // encapsulated PDF
        if(sopClassUid.equals("1.2.840.10008.5.1.4.1.1.104.1")) 
        	return new DocumentDicomFile(parser);
        
        // SR objects with a non-empty (f215,1032) sequence are reports
        if(isSRObject(sopClassUid)) {
        	// This cast assumes that (f215,1032) is stored as a sequence element when it is
        	// present.
        	DicomSequence seq = (DicomSequence)parser.getDataset().getElement(0xf215, 0x1032);
        	if(seq != null && !seq.getItems().isEmpty()) return new ReportDicomFile(parser);
        }
        // Anything not matched above, including SR objects without report items, is handled as an
        // image.
        return new ImageDicomFile(parser);
    }

    private long getSize() {
    	File fDicomFile = new File(m_parser.getFileName());
    	return fDicomFile.length();
    }
    
    private String getReceiveDateTime() {
    	File fDicomFile = new File(m_parser.getFileName());
    	long fileTime = fDicomFile.lastModified();
    	return Helper.longToDateTime(fileTime);
    }
    
    public boolean checkAndStartConversion() {
    	return false;
    }

    public final void clearCache(String study, String file, boolean forStore)
        throws IOException {
        String cacheDir=RepositoryHandler.getLocation(Repository.CACHE,study);
    	if(cacheDir != null) {
            Syslog.debugLog("DicomFile", "clearCache from " + cacheDir);
            clearCache(Paths.get(cacheDir), file, forStore);
        } else Syslog.debugLog("DicomFile", "clearCache no cacheDir for " + study);
    }

    public final void clearProcessed(
        String study, String file, boolean forStore) throws IOException
    {
    	String processedDir=RepositoryHandler.getLocation(Repository.PROCESSED,study);
        if(processedDir != null){
            clearProcessed(Paths.get(processedDir), file, forStore);
        }
    }
    
    /**
     * The base implementation does nothing; subclasses that keep cache files remove them here.
     */
    void clearCache(Path cacheDir, String file, boolean forStore)
        throws IOException {
        Syslog.debugLog("DicomFile", "clearCache base implementation");
    }

    void clearProcessed(Path processedDir, String file, boolean forStore) throws IOException
    {
        // Nothing is removed when forStore is true. moveTemp2Processed always passes true, so it
        // never deletes processed files here.
        if (!forStore){
            // remove the processed file and its description
            Files.deleteIfExists(processedDir.resolve(file));
            Files.deleteIfExists(processedDir.resolve(file + ".desc"));
        }
    }

    /** The per-study lock of the local cache: the study's preparing takes it while it updates the blobs. */
    static public LockMgrShared localCacheLock = new LockMgrShared();

    public void moveTemp2Processed(boolean clearCacheAndProcessed)
    {
        moveTemp2Processed(clearCacheAndProcessed, null, "");
    }

    /** As above, timed by bt (when given), each moved file's name given the prefix tag. */
    public void moveTemp2Processed(boolean clearCacheAndProcessed, BenchTimer bt, String prefixTag)
    {
        String study = m_parser.getStudy();
        String file = m_parser.getFile(); // Only used for single-file clean-up.
        // Batch files go on without a file name because the per-file clearing step below is
        // skipped for them.
        if(study == null || !isBatch && file == null) return;

        // Clearing comes before the moves, so files from earlier runs are dealt with before the
        // new temporary output arrives.
        if(!isBatch && clearCacheAndProcessed) try {
            clearCache(study, file, true);
            clearProcessed(study, file, true);
        } catch (IOException e) {
            Helper.ERRORLOG("IOException while clearing cache/processed files for " + study + "/" + file);
        }

        if (bt != null) bt.benchTime(20);
        String processedTmp = m_parser.getProcessedDirectory();
        if(processedTmp != null) {
        	// When useBlob is true, temporary processed output is appended to the blob and no
        	// processed directory is created.
        	if(useBlob()) Herpa.appendTempsToBlob(processedTmp, study);
            else {
            	String dirProcessed=RepositoryHandler.createDirectory(Repository.PROCESSED,study,false);
            	// The move only happens when the target directory could be created; otherwise the
            	// temporary files stay where they are.
            	if(dirProcessed != null) Helper.moveFiles(new File(processedTmp), new File(dirProcessed), prefixTag);
        	}
        }

        String cacheTmp = m_parser.getCacheDirectory();
        if(cacheTmp != null){
        	String dirCache=RepositoryHandler.createDirectory(Repository.CACHE,study,false);
        	if(dirCache != null) Helper.moveFiles(new File(cacheTmp), new File(dirCache), prefixTag);
        }
    }

    boolean useBlob() { return false; }
}
