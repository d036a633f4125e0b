/*
 * Specialises DicomFile for structured report files: it answers a few database field names itself,
 * maps textual status ids to numeric states, counts key images in the FIGURE field and resolves
 * tag paths starting with '<' against a content tree parsed from this file once and kept in
 * m_root. Other names and paths go to the superclass. Its cache and processed-file cleanups first
 * run the superclass cleanup and then delete extra files by name pattern.
 */
package mellevex.dicom;

import mellevex.dicom.sr.ContentItem;
import mellevex.dicom.sr.NodePath;
import mellevex.dicom.sr.NodePathParser;
import mellevex.types.enumeration.IMTypeos;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class ReportDicomFile extends DicomFile {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Content tree built by ContentItem.parse on the first '<' path lookup and reused by every
	 * later one; nothing here resets it.
	 */
	ContentItem m_root = null;

	protected ReportDicomFile(DicomParser parser) {
		super(parser);
	}

	@Override
	public String getValueForDbName(String dbname) {
		if ("MAINST".equals(dbname)) {
			// MAINST comes from private element (F215,1002) of the dataset, with "0" passed as the
			// fallback argument.
			return m_parser.getDataset().getElementValue(0xF215, 0x1002, "0");
		}
		if ("MINSOPIUID".equals(dbname)) {
			// fixed value for reports
			return "ZZZZZZZ";
		}
		// SRCSTUDY is resolved through the same tag as STYIUID, so both names give the same value.
		if ("STYIUID".equals(dbname) || "SRCSTUDY".equals(dbname)) {
            return getValueForTagFromItem(
                	m_parser.getDataset(),
                	getTagForDbName("STYIUID"));
		}
		return super.getValueForDbName(dbname);
	}
	
	/**
	 * Convert dicom status id to dicom status enum from approvable or
 	 * last states ranges. If the status id is null or unknown, returns 0.
 	 * The method doesn't check if status id is valid.
	 */
	public static int convertStatusId(String statusId) {
		if (null == statusId) {
			return 0;
		}

		if ("CREATED".equals(statusId)) {
			return 50;
		}

		if ("RECORDED".equals(statusId)) {
			return 60;
		}

		if (IMTypeos.APPROVABLE_DICOM_STATUS_ID.equals(statusId)) {
			int assignValue = IMTypeos.getApprovableEPRangesAssignValue();
            return assignValue;
		}

		if (IMTypeos.LAST_DICOM_STATUS_ID.equals(statusId)) {
			int assignValue = IMTypeos.getLastEPRangesAssignValue();
            return assignValue;
		}

		return 0;
	}
	
	public int getNumOfKeyImages() {
		String figure = super.getValueForDbName("FIGURE");
		if (figure == null || "".equals(figure)) 
			return 0;
		
        // The first entry may be preceded by a single "%0A", each later one needs a double "%0A";
        // searching from idPos+5 skips the match just found. For "%0AID+1%0A%0AID+2" the first hit
        // is at 0, the search from 5 finds index 7, the search from 12 finds none, giving 2.
        int idPos = figure.indexOf("%0AID+", 0);
        int keyImageCounter = 0;		
		while (-1 != idPos) { 
			keyImageCounter++;
	        idPos = figure.indexOf("%0A%0AID+", idPos+5);
		}

		return keyImageCounter;
	}
	
	public int getStatus() {
		String statusId = super.getValueForDbName("ISTATUS");
		
		return convertStatusId(statusId);
	}
	
	public int getReportStatus() {
		String type = super.getValueForDbName("ITYPE");
		
		// Returns -1 when ITYPE is not REPORT, including when it is null.
		if (!"REPORT".equals(type))
			return -1;
			
		return getStatus();
	}
	
	@Override
	public String getValueForTagPathFromItem(DicomItem item, String tagPath) {
		if (tagPath == null)
			return null;
		
		// A null item falls back to the whole dataset, but only the superclass branch reads it;
		// '<' paths always read m_root.
		if (item == null)
			item = m_parser.getDataset();
		
		if (tagPath.startsWith("<")) {
			if (m_root == null) {
				m_root = ContentItem.parse(this);
			}
			// alternatives are separated by '|'; the first one with a value wins
			while (tagPath.startsWith("<")) {
				NodePathParser parser = new NodePathParser(tagPath);
				try {
					NodePath nodePath = parser.parse();
					String value = nodePath.getValueFrom(m_root);
					if (value != null)
						return value;
					
				  	// After a miss the parser's position shows where parsing stopped; if it is at
				  	// '|', the text after it becomes the next alternative, and once that text no
				  	// longer starts with '<' the loop ends and the superclass resolves it as a
				  	// plain tag path.
				  	int pos = parser.getCurrentPosition();
					if (pos != -1) {					
						if (tagPath.charAt(pos) == '|')
							tagPath = tagPath.substring(pos + 1);
					} else {
						return null;
					}
					
				} catch (NodePathParser.ParseException pEx) {	
					return null;
				} catch (Throwable th) {				
					return null;
				}
			}
		}
		
		if (tagPath.startsWith("<"))
			return null;
		
		return super.getValueForTagPathFromItem(item, tagPath);
	}

	@Override
	void clearCache(Path cacheDir, String file, boolean forStore) throws IOException {
		super.clearCache(cacheDir, file, forStore);
		// The "*r*.jpg" pattern is not tied to the file argument, so every matching JPEG in
		// cacheDir is deleted; a missing directory makes newDirectoryStream throw an IOException.
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(cacheDir, "*r*.jpg")) {
			for (Path path : ds) {
				Files.deleteIfExists(path);
			}
		}
	}

	@Override
	void clearProcessed(Path processedDir, String file, boolean forStore) throws IOException {
		super.clearProcessed(processedDir, file, forStore);
		// Likewise removes every "*.ima*" entry in processedDir; deleteIfExists tolerates entries
		// already gone.
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(processedDir, "*.ima*")) {
			for (Path path : ds) {
				Files.deleteIfExists(path);
			}
		}
	}
}
