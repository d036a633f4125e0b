/*
 * Keeps one text file per VID in the LOGIN_TMP directory, where each study has a "[study]" header
 * line followed by its serialized fingerprint. createVIDFile writes the sections under a lock
 * named after the VID. It takes fingerprints from a supplied map, from the existing file in UPDATE
 * mode, or from one batched remote call for studies not yet recorded, and returns Properties
 * mapping each study to "eTag|fingerprint text". The readers parse the sections back. In a
 * section, "NA-" lines are skipped, or make a single-study read return false, and the UNKNOWN
 * CHANGE marker adds a placeholder entry. addToVidFile merges one object into a study and rewrites
 * the whole file only when something changed.
 */
package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.call.studybatch.BatchStudyCaller;
import com.calretro.rmisubstitute.call.studybatch.StudyGetFingerprintExecutable;
import com.calretro.rmisubstitute.param.RmiObjectFingerprint;

import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.LockMgr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class VIDManager implements Serializable {
	private static final long serialVersionUID = 1L;
	final static String UNKNOWN_CHANGE_LINE = "UNKNOWN CHANGE";
	/**
	 * This one static manager serves all callers, so writes to the same VID are serialized by the
	 * name "vidfile_" plus the VID; the readers below take no lock.
	 */
	static LockMgr LOCK_MGR = new LockMgr();

	public static enum OpenMode {
		/**
		 * Append VID contents to an existing file
		 */
		APPEND,

		/**
		 * Initiating VID contents in a new file
		 */
		INITIAL,

		/**
		 * Update an existing VID file
		 */
		UPDATE;
	};

	/**
	 * Passing a null map means fingerprints come from the existing file or from the remote call.
	 */
	static Properties createVIDFile(Session session, String vid, String[] studies, OpenMode openMode) throws Exception {
		return createVIDFile(session, vid, studies, openMode, null);
	}

	private static Properties createVIDFile(Session session, String vid, String[] studies, OpenMode openMode,
			Map<String, FingerPrint> fingerprintMap) throws Exception {
		File loginDir = new File(IMEnvBase.getEnv("LOGIN_TMP"));
		loginDir.mkdirs();

		// create the vid file if its doesn't exist
		File vidFile = new File(loginDir, vid + ".vid");

		// get the new VID file string
		// construct the result properties
		Properties vidContent = new Properties();

		final String lockName = "vidfile_" + vid;
		LOCK_MGR.lock(lockName);
		try {
			Map<String, FingerPrint> oldFingerprintMap = null;
			String[] addedStudies = studies;

			// In UPDATE mode only studies missing from the file are fetched: for studies {A,B,C}
			// and a file holding A and B, only C is requested. The file must already exist, since
			// reading a missing file throws.
			if (openMode == OpenMode.UPDATE) { // if updating find out what are the added studies
				oldFingerprintMap = readStudyFingerprintsFromVID(vid);
				Set<String> addedStudySet = new HashSet();
				addedStudySet.addAll(Arrays.asList(studies));
				addedStudySet.removeAll(oldFingerprintMap.keySet());
				addedStudies = addedStudySet.toArray(String[]::new);
			} else {
				oldFingerprintMap = new HashMap();
			}

			// Only APPEND keeps the existing contents; INITIAL and UPDATE truncate the file.
			// UPDATE depends on the old file being read above before this line opens it.
			BufferedWriter vidWriter = new BufferedWriter(new FileWriter(vidFile, openMode == OpenMode.APPEND));
			Helper.DEBUG("getting fresh fingerprints for studies " + Helper.toString(addedStudies));
			// The remote call is skipped when a map is supplied; rmiRes is then null, but it is
			// only read in the last branch below, which is not reached in that case.
			HashMap<String, Vector<RmiObjectFingerprint>> rmiRes = fingerprintMap != null ? null : BatchStudyCaller
					.makeCallCombined(RMISubstitute.createContext(session), addedStudies, new StudyGetFingerprintExecutable());

			// go thru all studies
			for (String study : studies) {
				// write to the file
				vidWriter.write("[" + study + "]\n");
				StringWriter studyVidWriter = new StringWriter(8192);
				FingerPrint fp;
				// The order of preference is the supplied map, then the fingerprint already in the
				// file, then the fresh remote result.
				if (fingerprintMap != null)
					fp = fingerprintMap.get(study);
				else if (oldFingerprintMap.containsKey(study))
					fp = oldFingerprintMap.get(study);
				else
					fp = FingerPrint.fromRmi(rmiRes.get(study));

				// If toETag throws, eTag stays null and is written as the text "null" before the
				// "|" separator.
				String eTag = null;
				try {
					eTag = fp.toETag();
				} catch (NoSuchAlgorithmException e) {
					// shouldn't happen
				}
				fp.writeTo(studyVidWriter);
				String studyVidContent = studyVidWriter.toString();

				if (vidContent != null)
					vidContent.setProperty(study, eTag + "|" + studyVidContent);
				vidWriter.write(studyVidContent);

			}
			// Closing flushes the buffered text to disk while the lock is still held.
			vidWriter.close();

		} finally {
			// Releasing in finally frees the name even when a remote call or a write fails.
			LOCK_MGR.release(lockName);
		}

		return vidContent;
	}

	/**
	 * This methods takes a vid file update it and writes the result back to disk. I assumed: 1. The study is the last one in the file and no changes for this study after
	 * calling this method until the file is written.
	 * 
	 * @param session
	 * @param vid
	 * @param study
	 * @param rof
	 * @throws Exception
	 */
	public static void addToVidFile(Session session, String vid, String study, RmiObjectFingerprint rof) throws Exception {

		// Nothing happens if the file is missing or the study has no section in it. The rewrite
		// passes the merged map in INITIAL mode, so no remote call is made, and the sections come
		// out in the map's key order.
		String vidFileName = IMEnvBase.getEnv("LOGIN_TMP") + "/" + vid + ".vid";
		File vidFile = new File(vidFileName);
		if (vidFile.exists()) {
			Map<String, FingerPrint> fingerPrints = readStudyFingerprintsFromVID(vid);
			if (fingerPrints.containsKey(study)) {
				if (fingerPrints.get(study).addObject(rof)) // if anything has changed, we have to rewrite it as a whole
					createVIDFile(session, vid, fingerPrints.keySet().toArray(new String[0]), OpenMode.INITIAL, fingerPrints);
			}
		}
	}

	/**
	 * Read the entire vid file and return a written fingerprint
	 * 
	 * @param vid
	 * @return
	 * @throws IOException
	 */
	public static HashMap<String, FingerPrint> readStudyFingerprintsFromVID(String vid) throws IOException {
		// A section's lines are joined without newlines before parsing. A header such as "[1.2.3]"
		// becomes study "1.2.3" once all brackets are removed. Sections with no content lines are
		// left out of the result, and lines before the first header are discarded when that header
		// resets the buffer.
		String vidFileName = IMEnvBase.getEnv("LOGIN_TMP") + "/" + vid + ".vid";
		File vidFile = new File(vidFileName);
		BufferedReader vidReader = new BufferedReader(new FileReader(vidFile));
		HashMap<String, FingerPrint> fingerprints = new HashMap();
		String line = null;
		String curStudy = null;
		StringBuilder sb = new StringBuilder(1024);
		boolean hasUnknownChange = false;

		while (null != (line = vidReader.readLine())) {
			if (line.startsWith("[")) {
				// A new header completes the previous section, so it is parsed and stored here.
				if (curStudy != null && sb.length() > 0) {
					FingerPrint fp = FingerPrint.readFrom(new StringReader(sb.toString()));
					if (hasUnknownChange) {
						fp.add(UNKNOWN_CHANGE_LINE, UNKNOWN_CHANGE_LINE, true, "19700101", "000000");
					}
					fingerprints.put(curStudy, fp);
				}
				curStudy = line.replaceAll("[\\]\\[]", "");
				sb.setLength(0);
				hasUnknownChange = false;
			} else if (line.startsWith("NA-")) {
				// lines for objects no longer permitted are skipped
			} else if (UNKNOWN_CHANGE_LINE.equals(line)) {
				hasUnknownChange = true;
			} else
				sb.append(line);
		}

		// The last section has no following header and is completed here.
		if (curStudy != null && sb.length() > 0) {
			FingerPrint fp = FingerPrint.readFrom(new StringReader(sb.toString()));
			if (hasUnknownChange)
				fp.add(UNKNOWN_CHANGE_LINE, UNKNOWN_CHANGE_LINE, true, "19700101", "000000");
			fingerprints.put(curStudy, fp);
		}

		vidReader.close();

		return fingerprints;

	}

	/**
	 * Scans to the target section and stops at the next header. Content lines are appended to sb,
	 * each followed by "\n" when withNewLines is set. An "NA-" line returns false at once and
	 * leaves any lines already appended in sb. Otherwise the result tells whether the UNKNOWN
	 * CHANGE marker was seen.
	 */
	static boolean readStudyFingerPrintFromVID(String vid, String study, StringBuilder sb, boolean withNewLines) throws IOException {
		String vidFileName = IMEnvBase.getEnv("LOGIN_TMP") + "/" + vid + ".vid";
		File vidFile = new File(vidFileName);

		BufferedReader vidReader = new BufferedReader(new FileReader(vidFile));
		try {
			String line = null;
			boolean isStudyFound = false;
			boolean hasUnknownChange = false;

			while (null != (line = vidReader.readLine())) {
				if (line.startsWith("[")) {
					if (isStudyFound)
						break;

					String vidStudy = line.replaceAll("[\\]\\[]", "");
					isStudyFound = study.equals(vidStudy);
				} else if (isStudyFound) {
					if (line.startsWith("NA-")) {
						return false;
					} else if (UNKNOWN_CHANGE_LINE.equals(line)) {
						hasUnknownChange = true;
					} else {
						sb.append(line);
						if (withNewLines) {
							sb.append("\n");
						}
					}
				}
			}

			// If the study is absent, sb is cleared, which also drops anything the caller had put
			// in it.
			if (!isStudyFound) {
				sb.setLength(0);
			}

			return hasUnknownChange;
		} finally {
			vidReader.close();
		}
	}

	/**
	 * Returns null when the study is absent or its section is empty. The unknown-change flag is
	 * ignored here.
	 */
	public static String getStudyFingerPrintStringFromVID(String vid, String study, boolean withNewLines) throws IOException {
		StringBuilder sb = new StringBuilder();
		readStudyFingerPrintFromVID(vid, study, sb, withNewLines);
		if (sb.length() == 0)
			return null;

		return sb.toString();
	}

	/**
	 * Adds the placeholder entry only when the marker was present and includeUnknown is true.
	 */
	public static FingerPrint getStudyFingerPrintFromVID(String vid, String study, boolean includeUnknown) throws IOException {
		StringBuilder sb = new StringBuilder();
		boolean hasUnknownChange = readStudyFingerPrintFromVID(vid, study, sb, false);
		if (sb.length() == 0)
			return null;
		FingerPrint fp = FingerPrint.readFrom(new StringReader(sb.toString()));
		if (hasUnknownChange && includeUnknown)
			fp.add(UNKNOWN_CHANGE_LINE, UNKNOWN_CHANGE_LINE, true, "19700101", "000000");

		return fp;
	}

	/**
	 * Repeated study names collapse to one key, and each value comes from the current fingerprint
	 * rather than from a VID file.
	 */
	public static HashMap<String, FingerPrint> getLocalFingerPrints(Collection<String> studies) throws SQLException, IMException {
		HashMap<String, FingerPrint> fingerprints = new HashMap();
		for (String study : studies) {
			FingerPrint fp = FingerPrint.getCurrentFingerprint(study);
			fingerprints.put(study, fp);
		}
		return fingerprints;
	}

}
