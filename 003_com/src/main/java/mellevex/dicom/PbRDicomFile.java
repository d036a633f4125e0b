/*
 * Builds database field values for one DICOM file and falls back to the items of the private
 * sequence (F215,107A) when the root dataset gives nothing. A static map supplies tag paths inside
 * those items for scheduling fields and overrides the usual tag for those names. MINSOPIUID is
 * always reported as a fixed string, and MAINST defaults to "0". storeFingerPrint moves a
 * fingerprint file kept next to the processed file into the study directory.
 */
package mellevex.dicom;

import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class PbRDicomFile extends DicomFile {
	/**
	 * Keyed by database field name; names not in the map fall back to getTagForDbName.
	 */
	static Properties m_tagMap;

	static {
		m_tagMap = new Properties();
		m_tagMap.setProperty("SCHDATETIME", "(0040,0100).(0040,0002_0040,0003)");
		m_tagMap.setProperty("SCHDATE", "(0040,0100).(0040,0002)");
		m_tagMap.setProperty("SCHTIME", "(0040,0100).(0040,0003)");
		m_tagMap.setProperty("PERFPHNAME","(0040,0100).(0040,0006)");
		m_tagMap.setProperty("MAETITLE","(0040,0100).(0040,0001)");
		m_tagMap.setProperty("STATION","(0040,0100).(0040,0010)");
		m_tagMap.setProperty("OMODALITY","(0040,0100).(0008,0060)");
	}

	protected PbRDicomFile(DicomParser parser) {
		super(parser);
	}

	@Override
	public String getValueForDbNameOnly(String dbname) {
		if ("MINSOPIUID".equals(dbname)) {
			// Every file of this kind reports the same fixed MINSOPIUID instead of the inherited
			// lookup.
			return "ZZZZZZZ";
		} else {
			return super.getValueForDbNameOnly(dbname);
		}
	}

	@Override
	public String getValueForDbName(String dbname) {
		// This is a workaround for the boolean MAINST field
		if ("MAINST".equals(dbname)) {
			String v = getValueForTag(getTagForDbName(dbname));
			// Missing or empty MAINST becomes "0", and the private sequence is never searched for
			// it.
			if (v == null || "".equals(v)) {
				v = "0";
			}

			return v;
		}

		String value = super.getValueForDbName(dbname);
		// The text "null" counts as missing here, the same as null or empty.
		if (value == null || "null".equals(value) || "".equals(value)) {
			// Fall back to the items of the private sequence (F215,107A)
			String tagPath = m_tagMap.getProperty(dbname, getTagForDbName(dbname));
			if (tagPath != null) {

				DicomItem item = getDicomParser().getDataset();
				DicomSequence dseq = (DicomSequence) item.getElement(0xf215, 0x107a);
				if (dseq != null) {
					Enumeration<DicomItem> en = dseq.getItems().elements();
					// Items are tried in order and the first non-null result, even an empty
					// string, ends the search.
					while (value == null && en.hasMoreElements()) {
						DicomItem temp = en.nextElement();

						// Paths beginning with '(' are resolved as tag paths within the item;
						// other forms go through the recursive tag search.
						if (tagPath.startsWith("(")) {
							value = getValueForTagPathFromItem(temp, tagPath);
						} else {
							value = getValueForTagFromItemRecursively(temp, tagPath);
						}
					}
				}
			}
		}
		return value;
	}

	public void storeFingerPrint(String studyDir) {
		if (getDicomParser().getProcessedDirectory() != null && getDicomParser().getFile() != null) {
			// The source is the processed directory plus the file name with ".fingerprint"
			// appended; with either part null nothing is done.
			File fingerprintFile = new File(getDicomParser().getProcessedDirectory() + "/" + getDicomParser().getFile() + ".fingerprint");
			if (fingerprintFile.exists()) {
				File dest = new File(studyDir + "/.info/fingerprint");
				boolean resMove = false;
				String errMsg = "";
				try {
				   resMove = Helper.renameTo(fingerprintFile, dest, true);
				} catch(IOException ioEx) {
				   errMsg = Helper.toString(ioEx);
				}
				// After a failed move, or an IOException, the error is logged and anything already
				// at the destination is deleted.
				if (!resMove) {
					Helper.ERRORLOG("PbRDicomFile.storeFingerPrint",
							"Moving "+fingerprintFile.getAbsolutePath()+" to "+dest.getAbsolutePath()+" failed: " + errMsg);
					if ( dest.exists() )
						dest.delete();
				} 
			}
		}
	}
}
