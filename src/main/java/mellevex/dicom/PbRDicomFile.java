/*
 * DicomFile variant that fills db fields missing from the top-level dataset by searching the items
 * of private sequence (f215,107a), using a static map of db names to paths inside the (0040,0100)
 * sequence. It also moves a ".fingerprint" side file into a metadata directory.
 */
package mellevex.dicom;

import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class PbRDicomFile extends DicomFile {
    /**
     * Shared by all instances; names absent from it fall back to getTagForDbName.
     */
    static Properties m_tagMap = new Properties();

	static {
		m_tagMap.setProperty("SCHDATETIME", "(0040,0100).(0040,0002_0040,0003)");
		m_tagMap.setProperty("SCHDATE",     "(0040,0100).(0040,0002)");
		m_tagMap.setProperty("SCHTIME",     "(0040,0100).(0040,0003)");
		m_tagMap.setProperty("PERFPHNAME",  "(0040,0100).(0040,0006)");
		m_tagMap.setProperty("MAETITLE",    "(0040,0100).(0040,0001)");
		m_tagMap.setProperty("STATION",     "(0040,0100).(0040,0010)");
		m_tagMap.setProperty("OMODALITY",   "(0040,0100).(0008,0060)");
	}
    
	protected PbRDicomFile(DicomParser parser) {
		super(parser);
	}
	public String getValueForDbNameOnly(String dbname) {
		if ("MINSOPIUID".equals(dbname)) {
			// this forces all new entries to the bottom of the aggregate study.
			return "ZZZZZZZ";
		} else {
			return super.getValueForDbNameOnly(dbname);
		}
	}
	public String getValueForDbName(String dbname) {
		
		if ("MAINST".equals(dbname)) {
			String v = getValueForTag(getTagForDbName(dbname));
			// A null or empty MAINST becomes "0".
			return(v == null || "".equals(v) ? "0" : v);
		} else {
			String value = super.getValueForDbName(dbname);
			// The literal string "null" counts as missing, the same as null or empty.
			if (value != null && !"null".equals(value) && !"".equals(value)) {
				return(value);
			} else {
				String tagPath = m_tagMap.getProperty(dbname, getTagForDbName(dbname));
				if (tagPath != null) {
					DicomItem item = getDicomParser().getDataset();
					// Sequence items are searched only when the top-level lookup gave nothing.
					DicomSequence dseq = (DicomSequence) item.getElement(0xf215,0x107a);
					if (dseq != null) {
						Enumeration<DicomItem> en = dseq.getItems().elements();
						// Stops at the first item that yields a value. Paths starting with "(" are
						// read as tag paths; any other tag is searched recursively within the
						// item.
						while(value == null && en.hasMoreElements()) {
							DicomItem temp = en.nextElement();
							if (tagPath.startsWith("(")) {
								value = getValueForTagPathFromItem(temp, tagPath);
							} else {
								value = getValueForTagFromItemRecursively(temp, tagPath);
							}
						}
					}
				}
				return(value);
			}
		}
	}

    /**
     * if a fingerprint file exists for the file being registered -
     * move this fingerprint file to metaDir/fingerprint
     */
	public void storeFingerPrint(String metaDir) {
		if (getDicomParser().getProcessedDirectory() == null || getDicomParser().getFile() == null)
			return;
		final File fingerprintFile = new File(getDicomParser().getProcessedDirectory() + "/" + getDicomParser().getFile() + ".fingerprint");
		if (fingerprintFile.exists()) {
			final File dest = new File(metaDir + "/fingerprint");
			boolean resMove = false;
			String errMsg = "";
			try {
				resMove = Helper.renameTo(fingerprintFile, dest, true);
			} catch (IOException ioEx) {
				errMsg = Helper.toString(ioEx);
			}
			// errMsg stays empty when renameTo returns false without throwing. After a failed move
			// any file at the destination is deleted.
			if (!resMove) {
				Helper.ERRORLOG("PbRDicomFile.storeFingerPrint", "Moving " + fingerprintFile.getAbsolutePath() + " to "
					+ dest.getAbsolutePath() + " failed: " + errMsg);
				if (dest.exists())
					dest.delete();
			}
		}
	}

}
