/*
 * Builds, saves and compares lists of per-object fingerprints (SOP instance UID, SOP class UID,
 * image flag, acquisition date and time) so callers can tell whether a study has changed since a
 * list was stored. The current list comes from a database query sorted by SOPIUID. The stored list
 * comes from the study's .info/fingerprint file, or else from a tag in a PbR* file, and is then
 * written to that file. isChanged and getChangedList walk both lists together in SOPIUID order,
 * using FPIterator to keep only images, entries with no SOP class, and watched SOP classes; the
 * watched classes come from a shared set rebuilt from a properties file.
 */
package mellevex.jsputil;

import com.calretro.rmisubstitute.param.RmiObjectFingerprint;

import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomParser;
import mellevex.dicom.DicomTag;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Comparison methods assume the elements are sorted ascending by m_sopiuid with String.compareTo,
 * as getCurrentFingerprint's ORDER BY and addObject's insertion produce.
 */
public class FingerPrint extends Vector<ObjectFingerPrint> {
	private static final long serialVersionUID = 1L;
    protected static final String GSPresentationState = "1.2.840.10008.5.1.4.1.1.11.1"; 
    protected static final String MammographyCADSR = "1.2.840.10008.5.1.4.1.1.88.50";
    private static final String ETAG_VERSION = "1";

	/**
	 * next does not advance; it returns the entry found by the last hasNext, so every next must
	 * follow a hasNext, and calling next again without hasNext returns the same entry.
	 */
	static class FPIterator implements Iterator<ObjectFingerPrint> {
		Iterator<ObjectFingerPrint> m_iter;
		ObjectFingerPrint m_curObj;
		boolean m_needHasNext;
		boolean m_hasNextObject;

		FPIterator(FingerPrint fp) {
			m_iter = fp.iterator();
			m_curObj = null;
			m_needHasNext = true;
		}

		public boolean hasNext() {
			if (m_needHasNext) {
				// The cached flag lets repeated hasNext calls return the same answer without
				// consuming further entries.
				m_hasNextObject = hasNextObject();
				m_needHasNext = false;
			}
			return m_hasNextObject;
		}

		/**
		 * Advances the wrapped iterator past unwanted entries and leaves m_curObj on the first
		 * wanted one.
		 */
		boolean hasNextObject() {
			while (m_iter.hasNext()) {
				m_curObj = m_iter.next();
				if (m_curObj.getSopClassUID() == null )
                    return true;
				else if (m_curObj.isImage() || FingerPrint.isFingerprintSOPClass(m_curObj.getSopClassUID()))
					return true;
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

	/* how the current state of the study compares to the stored prints */
	public static enum ChangedFlag {
		UNCHANGED(0), CHANGED(1), EXTENDED(2);

		int m_intValue;

		private ChangedFlag(int intValue) {
			m_intValue = intValue;
		}

		public int getIntValue() {
			return m_intValue;
		}
	}

	/* returns 0 unchanged, 1 changed, 2 extended */
	public ChangedFlag isChanged(FingerPrint orig) {
		if (orig.isEmpty())
			return ChangedFlag.UNCHANGED;

		ChangedFlag result = ChangedFlag.UNCHANGED;
		FPIterator curIter = getFPIterator();
		Iterator<ObjectFingerPrint> origIter = orig.iterator();
		while (curIter.hasNext() && origIter.hasNext()) {
			ObjectFingerPrint curObj = curIter.next();
			while (origIter.hasNext()) {
				ObjectFingerPrint origObj = origIter.next();
				// compare is obtained to read chars in same order as them
				// being sorted during constrcution process
				int cmp = curObj.m_sopiuid.compareTo(origObj.m_sopiuid);
				if (cmp < 0) {
					return ChangedFlag.EXTENDED;
				} else if (cmp == 0) {
					if (!curObj.compareDates(origObj))
						result = ChangedFlag.CHANGED;
					// go to next cur obj
					break;
				}
			}
		}

		if (curIter.hasNext()) {
			// another obj in cur
			return ChangedFlag.EXTENDED;
		}

		return result;
	}

	/**
	 * Merge-walks both lists and collects the fingerprint strings of current entries missing from
	 * orig or matching with different dates. Example: cur [a,b,d], orig [a,c,d] with equal dates
	 * for a and d yields [b]: b<c adds b, d>c advances orig, d matches, then cur is exhausted.
	 */
	public Vector<String> getChangedList(FingerPrint orig) {
		Vector<String> changedObjects = new Vector<String>();
		FPIterator curIter = getFPIterator();
		Iterator<ObjectFingerPrint> origIter = orig.iterator();
		if (curIter.hasNext() && origIter.hasNext()) {
			ObjectFingerPrint curObj = curIter.next();
			ObjectFingerPrint origObj = origIter.next();
			while (true) {
				// compare is obtained to read chars in same order as them
				// being sorted during constrcution process
				int cmp = curObj.m_sopiuid.compareTo(origObj.m_sopiuid);
				if (cmp == 0) {
					if (!curObj.compareDates(origObj)) {
						// those with bad dates are also considered as added
						changedObjects.add(curObj.getFingerPrint());
					}
					if (curIter.hasNext() && origIter.hasNext()) {
						curObj = curIter.next();
						origObj = origIter.next();
					} else
						break;
				} else if (cmp < 0) {
					// the current object has no match in orig
					changedObjects.add(curObj.getFingerPrint());
					if (curIter.hasNext())
						curObj = curIter.next();
					else
						break;
				} else {
					// similar case but go to next obj
					if (origIter.hasNext()) {
						origObj = origIter.next();
					} else
						break;
				}
			}
		}

		// the remaining objects are not covered by orig
		while (curIter.hasNext()) {
			ObjectFingerPrint curObj = curIter.next();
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
	 * Only the entries FPIterator keeps are written, so reading the output back can give a shorter
	 * list.
	 */
	public void writeTo(Writer writer, boolean includeNewLines) throws IOException {
		FPIterator iter = getFPIterator();
		while (iter.hasNext()) {
			ObjectFingerPrint obj = iter.next();
			obj.writeTo(writer);
			if (includeNewLines)
				writer.write("\n");
		}
	}

	/**
	 * Uses all elements, not FPIterator, and feeds images and ETag classes to the digest in list
	 * order, so the same objects in a different order give a different tag.
	 */
	public String toETag() throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		for (ObjectFingerPrint obj : this) {
			if (obj.isImage() || isEtagSOPClass(obj.getSopClassUID()))
				obj.toETag(md);
		}
		// The result has the form "1.<base64>" with '/' and '=' replaced; changing ETAG_VERSION
		// makes every earlier tag differ.
		return ETAG_VERSION + "." + IMKey.m_base64Encoder.encodeToString(md.digest()).replace('/', '.').replace('=', '_');		
	}
	
	/**
	 * Appends at the end without sorting, so callers must supply entries in SOPIUID order.
	 */
	protected void add(String sopiuid, String sopcluid, boolean isImage, String date, String time) {
		add(new ObjectFingerPrint(sopiuid, sopcluid, isImage, date, time));
	}
	
	// add and find place in sorted order
	public boolean addObject(RmiObjectFingerprint rof) {
		if (!isFingerprintSOPClass(rof.m_sopcluid))
			return false;
		// find place for new element
		int i;
		for (i = 0; i < this.size(); i++)
			if ((get(i)).m_sopiuid.compareTo(rof.m_sopiuid) >= 0)
				break;
			else if("UNKNOWN CHANGE".equals(rof.m_sopiuid)){
				// an unknown change is put at the front
				break;
			}
		insertElementAt(ObjectFingerPrint.fromRmi(rof), i);
		return true;
	}

	/**
	 * Overwrites the date of the entry at ndx with a fixed value; ndx out of range throws.
	 */
	protected void changeDate(int ndx) {
		((ObjectFingerPrint) this.elementAt(ndx)).m_date = "19700101";
	}

	protected void changeTime(int ndx) {
		((ObjectFingerPrint) this.elementAt(ndx)).m_time = "010101";
	}
	
	/**
	 * Whitespace and characters outside '<' are skipped; each '<' starts one entry that
	 * ObjectFingerPrint parses up to '>', kept in file order.
	 */
	public static FingerPrint readFrom(Reader reader) throws IOException {
		int ch = 0;
		FingerPrint fingerPrint = new FingerPrint();
		while (-1 != (ch = reader.read())) {
			if (Character.isWhitespace(ch))
				continue;
			if (ch == '<')
				fingerPrint.add(ObjectFingerPrint.readFrom(reader, '>'));
		}
		return fingerPrint;
	}

	/**
	 * Copies every entry in order with no SOP class filter, unlike toRmi.
	 */
	public static FingerPrint fromRmi(Vector<RmiObjectFingerprint> rmiFP) {
		FingerPrint res = new FingerPrint();
		for (RmiObjectFingerprint rmiOFP: rmiFP)
			res.add(ObjectFingerPrint.fromRmi(rmiOFP));
		return res;
	}
	
	/**
	 * Shared by all callers, created on first use and only rebuilt inside the synchronized loader.
	 */
	static HashSet<String> FINGERPRINT_SOP_CLASSES = null;
	static IMPropsConfigReader EXTRASOPCLUID_CFG = new IMPropsConfigReader(IMEnvBase.getEnv("CONF") + "/viewerNotifySOPClasses.prp", IMEnvBase.getEnv("DOWNLOAD_HOME") + "/viewerNotifySOPClasses.prp");
	/**
	 * Called on every isFingerprintSOPClass check. A result of 1 clears the set; otherwise the
	 * tokens are added again, which the set absorbs. Example: WatchedSopClasses "'1.2','3.4'"
	 * becomes {1.2, 3.4}; an empty property leaves the set as it is, which is empty right after a
	 * reload.
	 */
	private static synchronized void checkAndLoadFingerprintSOPClasses() {
		int res = EXTRASOPCLUID_CFG.checkAndLoad();
		if (FINGERPRINT_SOP_CLASSES == null) {
			FINGERPRINT_SOP_CLASSES = new HashSet<String>();
		} else if (res == 1) {
			// configuration was reloaded, rebuild the set
			FINGERPRINT_SOP_CLASSES.clear();
		}
		// else configuration loaded but not changed, so no need to do anything
		String extraSopClUids = ((IMPropsConfiguration)EXTRASOPCLUID_CFG.getConfiguration()).getProperties().getProperty("WatchedSopClasses", "");
		if (extraSopClUids.length() == 0)
			return;
		StringTokenizer st = new StringTokenizer(extraSopClUids, ",");
		while (st.hasMoreTokens()) {
			String uid = Helper.replace(st.nextToken(), "'", "");
			if (!"".equals(uid))
				FINGERPRINT_SOP_CLASSES.add(uid);
		}
	}
	public static boolean isFingerprintSOPClass(String sopClass) {
		checkAndLoadFingerprintSOPClasses();
		return FINGERPRINT_SOP_CLASSES.contains(sopClass);
	}
	
	static boolean isEtagSOPClass(String sopClass) {
		return (isFingerprintSOPClass(sopClass) ||
				"1.2.840.10008.5.1.4.1.1.104.1".equals(sopClass) ||
				IMEnvBase.getEnv("PBREPORT_SOPCLASS").equals(sopClass) ||
				GSPresentationState.equals(sopClass) ||
				MammographyCADSR.equals(sopClass));
	}
	
	/**
	 * When the study has a different source study, objects of both are fetched, and the second
	 * parameter is bound only in that case. ISIMAGE is true only when both row and column counts
	 * are nonzero.
	 */
	public static FingerPrint getCurrentFingerprint(String study) throws SQLException, IMException {
		FingerPrint result = new FingerPrint();
		String sourceStudy = StudyToolbox.getSourceStudyDB(study);
		StringBuffer query = new StringBuffer();
		query.append("select SOPIUID, SOPCLUID, ( IROWS<>0 AND ICOLUMNS<>0 ) as ISIMAGE, PBACQDATE, PBACQTIME from ");
		query.append(IMEnvBase.getEnv("OBJECTTBL")).append(" WHERE ");
		if (sourceStudy.equals(study))
			query.append("STYIUID=?");
		else
			query.append("( STYIUID=? OR STYIUID=?)");
		query.append(" ORDER BY SOPIUID");
		PreparedStatement ps = IMEnv.getDB().prepareStatement(query.toString());
		ps.setString(1, study);
		if (!sourceStudy.equals(study))
			ps.setString(2, sourceStudy);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			result.add(new ObjectFingerPrint(rs.getString("SOPIUID"),
											 rs.getString("SOPCLUID"),
											 rs.getInt("ISIMAGE")!=0,
											 rs.getString("PBACQDATE"),
											 rs.getString("PBACQTIME")));
		}
		return result;
	}

	/**
	 * Any failure returns null, so the caller just moves to the next file.
	 */
	static String getDICOMTag(String fileName, DicomTag tag) {
		try {
			DicomParser dParser = DicomCache.getDicomDump(fileName);
			DicomItem dItem = dParser.getDataset();
			return dItem.getElementValue(tag);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Tries in order: the existing fingerprint file; the first PbR* file whose tag value is
	 * non-empty, parsed and cached to the file; otherwise an empty list, also written out, so
	 * later calls read the file. A study with no location throws FileNotFoundException.
	 */
	public static FingerPrint getStoredFingerprint(String study) throws IOException {
		String studyDirName = RepositoryHandler.getLocation(Repository.DICOM, study);
		if(studyDirName==null){
			throw new FileNotFoundException("Study " + study + " could not be located in data repository");
		}
		File fingerPrintFile = new File(studyDirName + "/.info/fingerprint");
		if (fingerPrintFile.exists()) {
			try (FileReader reader = new FileReader(fingerPrintFile)) {
				return readFrom(reader);
			}
		} else {
			String[] pbrs = Helper.getDirectoryContentAsStringArray(studyDirName, "PbR*");
			// A null listing is handled like no PbR files at all.
			if(pbrs == null) {
				FingerPrint fp = new FingerPrint();
				if (fingerPrintFile!=null) {
					try (FileWriter writer = new FileWriter (fingerPrintFile)) {
						fp.writeTo(writer, false);
					}
				}
				return fp;
			}
			for (int i=0 ; i < pbrs.length ; i++) {
				String result = FingerPrint.getDICOMTag(studyDirName + "/" + pbrs[i], new DicomTag(0xf215, 0x103a));
				if (result != null && result.length() > 0) {
					try (StringReader reader = new StringReader(result)) {
						FingerPrint fp = FingerPrint.readFrom(reader);
						if (fingerPrintFile!=null) {
							try (FileWriter writer = new FileWriter (fingerPrintFile)) {
								fp.writeTo(writer, false);
							}
						}
						return fp;
					} 
				}
			}
			FingerPrint fp = new FingerPrint();
			if (fingerPrintFile!=null) {
				try (FileWriter writer = new FileWriter (fingerPrintFile)) {
					fp.writeTo(writer, false);
				}
			}
			return fp;
		}
	}
	
	// returns 0 unchanged, 1 changed, 2 extended
	static int getChangedState(String study, FingerPrint storedFingerPrint) throws SQLException, IMException {
		int result = 0;
		if (storedFingerPrint.size() == 0) {
			//this can be the case when there no previous PbR for study and no fingerprint file
			return result;
		}
		FingerPrint currentFingerPrint = FingerPrint.getCurrentFingerprint(study);
		return currentFingerPrint.isChanged(storedFingerPrint).getIntValue();
	}
	
	// returns 0 unchanged, 1 changed, 2 extended
	public static int getChangedState(String study) throws SQLException, IMException, IOException {
		int result = 0;
		FingerPrint storedFingerPrint = FingerPrint.getStoredFingerprint(study);
		if (storedFingerPrint.size() == 0) {
			//this can be the case when there no previous PbR for study and no fingerprint file
			return result;
		}
		return getChangedState(study, storedFingerPrint);
	}
	
	/**
	 * Exports only the entries FPIterator keeps, so fromRmi on the result can give fewer entries
	 * than this list holds.
	 */
	public Vector<RmiObjectFingerprint> toRmi() {
		Vector<RmiObjectFingerprint> res = new Vector<RmiObjectFingerprint>();	
		Iterator<ObjectFingerPrint> iter = getFPIterator();
		while (iter.hasNext()) {
			ObjectFingerPrint ofp = iter.next();
			res.add(new RmiObjectFingerprint(ofp.m_sopiuid, ofp.m_sopcluid, ofp.m_isImage, ofp.m_date, ofp.m_time));
		}
		return res;
	}
}
