/*
 * Adds image-specific behaviour to DicomFile. Frame counts depend on the presence of pixel data,
 * and MODALITY lookups read the OMODALITY value. Cache and processed-file cleanup also remove
 * derived image files after the base class has done its own cleanup.
 */
package mellevex.dicom;

import mellevex.util.Syslog;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**  
 * Operations for an image-like DICOM file
 */
public class ImageDicomFile extends DicomFile {
	private static final long serialVersionUID = 1L;

	public ImageDicomFile(DicomParser parser, boolean isBatch) {
		super(parser, isBatch);
	}

	protected ImageDicomFile(DicomParser parser) {
		super(parser);
	}

	@Override
	public String getValueForDbNameOnly(String dbname) {
		// With pixel data (7FE0,0010) present, this reports Number of Frames (0028,0008), passing
		// "1" as the fallback to getElementValue. Without pixel data it reports "0".
		if ("NOOFFRAMES".equals(dbname)) {
			/* number of frames only when pixel data is present */
			DicomElement pixelData = m_parser.getDataset().getElement(0x7fe0, 0x0010);
			if (pixelData != null) return m_parser.getDataset().getElementValue(0x0028, 0x0008, "1");
			else return "0";
		}
		return super.getValueForDbNameOnly(dbname);
	}

	@Override
	public String getValueForDbName(String dbname) {
		if ("MODALITY".equals(dbname)) {
			return super.getValueForDbName("OMODALITY");  /* the original dicom modality */
		}
		return super.getValueForDbName(dbname);
	}

	@Override
	void clearCache(Path cacheDir, String file, boolean forStore) throws IOException {
		super.clearCache(cacheDir, file, forStore);
		Syslog.debugLog("ImageDicomFile","clearCache image implementation");
		// Matches the file name, an underscore, anything, then one of the listed extensions, such
		// as "img_2.jpg" for file "img". Files.delete throws if an entry disappears before
		// deletion, which ends the loop.
		try (DirectoryStream<Path> ds = Files.newDirectoryStream (cacheDir, file+"_*.{jpg,j2k,cw1,cw3,cw4,raw}")) {
			for (Path p: ds) {
				Syslog.debugLog("ImageDicomFile","clearCache "+p);
				Files.delete(p);
			}
		}			
	}

	@Override
	void clearProcessed(Path processedDir, String file, boolean forStore) throws IOException {
		super.clearProcessed(processedDir, file, forStore);
		Syslog.debugLog("ImageDicomFile","clearProcessed image implementation");
		// Processed output is matched without the jpg and raw extensions that cache cleanup
		// covers.
		try (DirectoryStream<Path> ds = Files.newDirectoryStream (processedDir, file+"_*.{j2k,cw1,cw3,cw4}")) {
			for (Path p: ds) {
				Syslog.debugLog("ImageDicomFile","clearCache "+p);
				Files.delete(p);
			}
		}
	}
}
