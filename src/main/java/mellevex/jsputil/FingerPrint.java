/*
 * Holds per-object fingerprints of a study (SOP instance UID, SOP class, image flag, acquisition
 * date and time). It compares a fingerprint built from the object database with one stored beside
 * the study's meta data, and reports whether the study is unchanged, changed or extended. The
 * comparisons walk both lists in ascending SOP instance UID order, so the database query and
 * addObject keep that order. FPIterator keeps only images, entries without a SOP class and watched
 * SOP classes, and writeTo, toRmi and the comparisons see only those entries. The watched class
 * set is a shared static that is reloaded from a properties file on each lookup.
 */
package mellevex.jsputil;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.param.RmiObjectFingerprint;

import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomParser;
import mellevex.dicom.DicomTag;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.Helper;
import mellevex.util.IMKey;
import mellevex.util.IMPropsConfigReader;
import mellevex.util.IMPropsConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class FingerPrint extends Vector<ObjectFingerPrint> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Grayscale Softcopy Presentation State SOPClassUID  
	 */
	protected final static String GSPresentationState = "1.2.840.10008.5.1.4.1.1.11.1";
	/**
	 * Mammography CAD Structured Report SOPClassUID  
	 */
	protected final static String MammographyCADSR = "1.2.840.10008.5.1.4.1.1.88.50"; 
	
	/**
	 * Prefix of every tag from toETag, followed by a dot.
	 */
	private static final String ETAG_VERSION = "1";
	
	
	
	/**
	 * Filtering iterator: hasNext() advances the underlying iterator to the next kept entry and
	 * caches the answer, and next() only returns that entry. So hasNext() must be called before
	 * each next(), and two next() calls in a row return the same object.
	 */
	static class FPIterator implements Iterator<ObjectFingerPrint> {
		Iterator<ObjectFingerPrint> m_iter;
		
		ObjectFingerPrint m_curObj;
		
		/**
		 * m_needHasNext is true while the cached m_hasNextObject is stale, that is, at the start
		 * and after each next().
		 */
		boolean m_needHasNext;
		boolean m_hasNextObject;
		
		FPIterator(FingerPrint fp) {
			m_iter = fp.iterator();
			m_curObj = null;
			m_needHasNext = true;
		}

		public boolean hasNext() {
			if(m_needHasNext) {
				m_hasNextObject = hasNextObject();
				m_needHasNext = false;
			}
			return m_hasNextObject;
		}
		
		/**
		 * Skips entries whose SOP class is set but which are neither images nor watched classes;
		 * on true, m_curObj holds the kept entry.
		 */
		boolean hasNextObject() {
			while(m_iter.hasNext()) {
				m_curObj = (ObjectFingerPrint) m_iter.next();
				if(m_curObj.getSopClassUID() == null)
					return true;
				else {
					if(m_curObj.isImage() || isFingerprintSOPClass(m_curObj.getSopClassUID()))
						return true;
				}
			}
			return false;
		}
		
		public ObjectFingerPrint next() {
			m_needHasNext = true;
			return m_curObj;
		}

		public void remove() {
			throw new UnsupportedOperationException("FPIterator does not support remove()");
		}
		
		
	}
	
	public static enum ChangedFlag {
		UNCHANGED(0),
		CHANGED(1),
		EXTENDED(2);
		
		int m_intValue;
		
		ChangedFlag(int intValue) {
			m_intValue = intValue;
		}
		
		public int getIntValue() {
			return m_intValue;
		}
		
	}
	
	/**
	 * Merge walk with this fingerprint as the current one and orig as the stored one; orig entries
	 * are not filtered. For each current entry, orig entries with a smaller UID are skipped, so
	 * objects gone from the database do not count. A current UID below the next orig UID is a new
	 * object and returns EXTENDED at once, and equal UIDs with differing dates give CHANGED. E.g.
	 * current A,B,C against orig A,C: A matches, then B is below C, so EXTENDED.
	 */
	public ChangedFlag isChanged(FingerPrint orig) {
		// An empty stored fingerprint gives no reference, so nothing counts as changed.
		if(orig.isEmpty()) {
			return ChangedFlag.UNCHANGED;
		}
		ChangedFlag result = ChangedFlag.UNCHANGED;
		
		FPIterator curIter = getFPIterator();
		Iterator<ObjectFingerPrint> origIter = orig.iterator();
		
		while(curIter.hasNext() && origIter.hasNext()) {
			ObjectFingerPrint curObj = curIter.next();
			while(origIter.hasNext()) {
				ObjectFingerPrint origObj = origIter.next();
				int cmp = curObj.m_sopiuid.compareTo(origObj.m_sopiuid);
				if(cmp < 0) {
					return ChangedFlag.EXTENDED;
				} else if(cmp == 0) {
					if(!curObj.compareDates(origObj)) {
						result = ChangedFlag.CHANGED;
					}
					break;
				} 				
			}
		}
		// Current entries left after orig runs out are new objects.
		if(curIter.hasNext()) {
			return ChangedFlag.EXTENDED;
		}
		
		return result;
	}
	
	/**
	 * Same merge walk as isChanged, but collects the fingerprint string of each current entry that
	 * is new or whose dates differ; orig-only entries are skipped and current entries left at the
	 * end are added. E.g. current A,B against orig A with A's date changed yields A and B.
	 */
	public Vector<String> getChangedList(FingerPrint orig) {
		Vector<String> changedObjects = new Vector<String>();
		
		FPIterator curIter = getFPIterator();
		Iterator<ObjectFingerPrint> origIter = orig.iterator();
		
		if(curIter.hasNext() && origIter.hasNext()) {
			ObjectFingerPrint curObj = curIter.next();
			ObjectFingerPrint origObj = origIter.next();
			while(true) {
				int cmp = curObj.m_sopiuid.compareTo(origObj.m_sopiuid);
				if(cmp == 0) {
					if(!curObj.compareDates(origObj)) {
						changedObjects.add(curObj.getFingerPrint());
					}
					if(curIter.hasNext() && origIter.hasNext()) {
						curObj = curIter.next();
						origObj = origIter.next();
					} else {
						break;
					}
				} else if(cmp < 0) {
					changedObjects.add(curObj.getFingerPrint());
					if(curIter.hasNext())
						curObj = curIter.next();
					else {
						break;
					}
				} else {
					if(origIter.hasNext()) {
						origObj = origIter.next();
					} else { 
						break;
					}
				}
			}
			
		}
		
		while(curIter.hasNext()) {
			ObjectFingerPrint curObj = (ObjectFingerPrint) curIter.next();
			changedObjects.add(curObj.getFingerPrint());
		}
		return changedObjects;
	}
	
	FPIterator getFPIterator() {
		return new FPIterator(this);
	}
	
	public void writeTo(Writer writer) throws IOException {
		writeTo(writer, true);
	}
		
	/**
	 * Writes only the entries FPIterator keeps; readFrom skips whitespace between entries, so the
	 * newlines do not affect reading.
	 */
	public void writeTo(Writer writer, boolean includeNewLines) throws IOException {
		FPIterator iter = getFPIterator();
		while(iter.hasNext()) {
			ObjectFingerPrint obj = iter.next();
			obj.writeTo(writer);
			if (includeNewLines) writer.write("\n");
		}
	}
	
	/**
	 * Feeds each image or ETag-class entry into one MD5 digest in list order, so the tag depends
	 * on order as well as content. The Base64 text has '/' and '=' replaced by '.' and '_', which
	 * gives a value of the form 1.<encoded digest>.
	 */
	public String toETag() throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		
		for(ObjectFingerPrint obj: this) {
			if(obj.isImage() || isEtagSOPClass(obj.getSopClassUID())) {
				obj.toETag(md);
			}
		}
		
		return ETAG_VERSION + "." + IMKey.m_base64Encoder.encodeToString(md.digest()).replace('/', '.').replace('=', '_');
	}	
	
	protected void add(String sopiuid, String sopcluid, boolean isImage, String date, String time) {
		add(new ObjectFingerPrint(sopiuid, sopcluid, isImage, date, time));
	}
	
	/**
	 * Inserts before the first entry whose UID is equal or greater, which keeps the list sorted
	 * and puts a duplicate UID ahead of the existing one. Unwatched SOP classes return false, and
	 * a UID of "UNKNOWN CHANGE" is inserted at index 0.
	 */
	public boolean addObject(RmiObjectFingerprint rof) {
		if(!isFingerprintSOPClass(rof.m_sopcluid)) {
			return false;
		}
		int i;
		for(i = 0; i < size(); i++) {
			if(((ObjectFingerPrint) get(i)).m_sopiuid.compareTo(rof.m_sopiuid) >= 0 ||
			"UNKNOWN CHANGE".equals(rof.m_sopiuid)) break;
		}
		insertElementAt(ObjectFingerPrint.fromRmi(rof), i);
		return true;
	}
	

	
	/**
	 * Overwrites the date of the entry at ndx with a fixed value; an index outside the list throws
	 * from elementAt.
	 */
	protected void changeDate(int ndx) {
		((ObjectFingerPrint) elementAt(ndx)).m_date = "19700101"; 
	}

	/**
	 * Same as changeDate, for the acquisition time.
	 */
	protected void changeTime(int ndx) {
		((ObjectFingerPrint) elementAt(ndx)).m_time = "010101"; 
	}	
	
	
	
	/**
	 * Reads to end of input: whitespace is skipped, each '<' starts one entry parsed up to '>',
	 * and any other character is ignored. Entries are appended in input order, without sorting or
	 * filtering.
	 */
	public static FingerPrint readFrom(Reader reader) throws IOException {
		int ch = 0;
		FingerPrint fingerPrint = new FingerPrint();
		while(-1 != (ch = reader.read())) {
			if (Character.isWhitespace(ch)) continue;
			if ('<' == ch) {
				fingerPrint.add(ObjectFingerPrint.readFrom(reader, '>'));
			}
		}
		return fingerPrint;
	}

	/**
	 * Copies every RMI entry in order, without the SOP class check that addObject applies.
	 */
	public static FingerPrint fromRmi(Vector<RmiObjectFingerprint> rmiFP) {
		FingerPrint res = new FingerPrint();
		for (RmiObjectFingerprint rmiOFP : rmiFP) {
			res.add(ObjectFingerPrint.fromRmi(rmiOFP));
		}
		return res;
	}
	
	/**
	 * Watched SOP class UIDs, created lazily by checkAndLoadFingerprintSOPClasses.
	 */
	static HashSet<String> FINGERPRINT_SOP_CLASSES = null;
	
	
	static IMPropsConfigReader EXTRASOPCLUID_CFG = new IMPropsConfigReader(IMEnvBase.getEnv("CONF")+ "/viewerNotifySOPClasses.prp", 
			IMEnvBase.getEnv("DOWNLOAD_HOME")+ "/viewerNotifySOPClasses.prp");

	/* load the sop class uids that must be watched */
	private synchronized static void checkAndLoadFingerprintSOPClasses() {

		// Runs on every lookup. Once the set exists, a result of 1 clears it before refilling;
		// other results add the property values again, and the set absorbs the duplicates.
		int res = EXTRASOPCLUID_CFG.checkAndLoad();
		if(FINGERPRINT_SOP_CLASSES == null) {
			FINGERPRINT_SOP_CLASSES = new HashSet<>();
		} else if(res == 1) {
			FINGERPRINT_SOP_CLASSES.clear();
		}
		
		// WatchedSopClasses is a comma-separated list whose items may carry single quotes, e.g.
		// '1.2','1.3' gives 1.2 and 1.3; items empty after quote removal are dropped.
		String extraSopClUids = ((IMPropsConfiguration) EXTRASOPCLUID_CFG.getConfiguration()).getProperties().getProperty("WatchedSopClasses", "");			
		if(extraSopClUids.length() == 0) {
			return;
		}
		StringTokenizer st = new StringTokenizer(extraSopClUids, ",");                
		while (st.hasMoreTokens()) {
            String uid = Helper.replace(st.nextToken(), "'", "");
            if(!"".equals(uid))
            	FINGERPRINT_SOP_CLASSES.add(uid);
       	}
	}
	
	public static boolean isFingerprintSOPClass(String sopClass){ 
			checkAndLoadFingerprintSOPClasses();
			return FINGERPRINT_SOP_CLASSES.contains(sopClass); 
	}

    
	/**
	 * Watched classes plus PDF, the class in PBREPORT_SOPCLASS, grayscale presentation states and
	 * mammography CAD reports. Only toETag uses this wider set, so non-image objects of the extra
	 * classes alter the ETag but not the changed state.
	 */
	static boolean isEtagSOPClass(String sopClass) {
		return isFingerprintSOPClass(sopClass) ||
				"1.2.840.10008.5.1.4.1.1.104.1".equals(sopClass) /* PDF */ ||
				IMEnvBase.getEnv("PBREPORT_SOPCLASS").equals(sopClass) || 
				GSPresentationState.equals(sopClass) ||
				MammographyCADSR.equals(sopClass);  
	}
	
	/**
	 * Rows are sorted by SOPIUID, as the merge walks need. An object counts as an image when its
	 * row and column counts are both nonzero. If the study has a different source study, objects
	 * of both studies are included.
	 */
	public static FingerPrint getCurrentFingerprint(String study, boolean afterDelete) throws SQLException, IMException {
		FingerPrint result = new FingerPrint();
		String sourceStudy = StudyToolbox.getSourceStudyDB(study);

		StringBuffer query = new StringBuffer();
		ObjectDB.mapObjectTable(study, !afterDelete);
		query.append("select SOPIUID, SOPCLUID, ( IROWS<>0 AND ICOLUMNS<>0 ) as ISIMAGE, PBACQDATE, PBACQTIME from ").append(ObjectDB.MAPPEDOBJTABLE).append(" WHERE ");
		Object[] qPar;
		if(sourceStudy.equals(study)) {
			query.append("STYIUID=?");
			qPar = new String[]{study};
		} else {
			ObjectDB.mapObjectTable(sourceStudy, !afterDelete);
			query.append("STYIUID in (?,?)");
			qPar = new String[]{study, sourceStudy};
		}
		query.append(" ORDER BY SOPIUID");
		
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query.toString(), qPar); ResultSet rs = sps.executeQuery()) {
			while(rs.next()) {
				result.add(new ObjectFingerPrint(rs.getString("SOPIUID"), rs.getString("SOPCLUID"), rs.getInt("ISIMAGE") != 0, rs.getString("PBACQDATE"), rs.getString("PBACQTIME")));
			}
		} 
		return result;
	}

	/**
	 * Any exception while reading the file or its dataset gives null, which callers skip.
	 */
	static String getDICOMTag(String fileName, DicomTag tag) {
		try {
		    DicomParser dParser =  DicomCache.getDicomDump(fileName);
		    DicomItem dItem = dParser.getDataset();
		    return dItem.getElementValue(tag);
		} catch (Exception e) {
		    return null;
		}
	}
	
	/**
	 * Tries the meta/fingerprint file first. Otherwise it parses the first PbR* file in the study
	 * directory whose tag (f215,103a) is non-empty, and otherwise uses an empty fingerprint. The
	 * last two results are written to that file without newlines, so later calls read it directly.
	 */
	public static FingerPrint getStoredFingerprint(String study) throws IOException, IMMultipleMountException {
		String studyDirName = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
		if(studyDirName == null) {
			throw new FileNotFoundException("Study " + study + " could not be located in data repository");
		}
		Meta meta = Meta.getMeta(study, false);
		if(!meta.exists()) {
			throw new FileNotFoundException("Study " + study + " could not be located in meta repository");
		}
		File fingerPrintFile = new File(meta.getLocation() + "/fingerprint");
		if(fingerPrintFile.exists()) {
			try(FileReader reader = new FileReader(fingerPrintFile)) {
				return readFrom(reader);
			}
		}

		String pbrs[] = Helper.getDirectoryContentAsStringArray(studyDirName, "PbR*");
		if(pbrs == null) {
			FingerPrint fp = new FingerPrint();
			if(fingerPrintFile != null) {
				try(FileWriter writer = new FileWriter(fingerPrintFile)) {
					fp.writeTo(writer, false);
				}
			}
			return fp;
		}
		
		for(int i = 0; i < pbrs.length; i++) {
			String result = getDICOMTag(studyDirName + "/" + pbrs[i], new DicomTag(0xf215, 0x103a));
			if(result == null || result.length() <= 0) continue;
			try(StringReader reader = new StringReader(result);) {
				FingerPrint fp = readFrom(reader);
				if(fingerPrintFile != null) {
					try(FileWriter writer = new FileWriter(fingerPrintFile)) {
						fp.writeTo(writer, false);
					}
				}
					
				return fp;
			}
		}
		FingerPrint fp = new FingerPrint();
		if(fingerPrintFile != null)
			try(FileWriter writer = new FileWriter(fingerPrintFile)) {
				fp.writeTo(writer, false);
			}
		return fp;
	}
	
	/**
	 * Returns 0 unchanged, 1 changed or 2 extended; an empty stored fingerprint gives 0 without a
	 * database query.
	 */
	static int getChangedState(String study, FingerPrint storedFingerPrint) throws SQLException, IMException {
		int result = 0;
		if(storedFingerPrint.size() == 0) {
			return result;
		}
				
		FingerPrint currentFingerPrint = getCurrentFingerprint(study, false);
		return currentFingerPrint.isChanged(storedFingerPrint).getIntValue();		
	}
		
	/**
	 * Loading the stored fingerprint creates the cache file when it is missing.
	 */
	public static int getChangedState(String study) throws SQLException, IMException, IOException {
		int result = 0;
		FingerPrint storedFingerPrint = getStoredFingerprint(study);
		if(storedFingerPrint.size() == 0) {
			return result;
		}
		return getChangedState(study, storedFingerPrint);				
	}
	
	/**
	 * Converts only the entries FPIterator keeps, in list order.
	 */
	public Vector<RmiObjectFingerprint> toRmi() {
		Vector<RmiObjectFingerprint> res = new Vector<RmiObjectFingerprint>();
		for(Iterator<ObjectFingerPrint> iter = getFPIterator(); iter.hasNext(); ) {
			ObjectFingerPrint ofp = iter.next();
			res.add(new RmiObjectFingerprint(ofp.m_sopiuid, ofp.m_sopcluid, ofp.m_isImage, ofp.m_date, ofp.m_time));
		}
		return res;
	}
	
}
