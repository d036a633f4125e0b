/*
 * Specializes cache clearing for document DICOM files by deleting each cache-directory entry whose
 * name starts with the file name and ends in ".pdf".
 */
package mellevex.dicom;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 *  The document file specific operations
 */
public class DocumentDicomFile extends DicomFile {
	private static final long serialVersionUID = 1L;
	protected DocumentDicomFile(DicomParser parser) {
		super(parser);
	}
	
	@Override
	void clearCache(Path cacheDir, String file, boolean forStore) throws IOException {
		try (DirectoryStream<Path> ds = Files.newDirectoryStream (cacheDir, file+"*.pdf")) {
		    for (Path path : ds) {
		    	Files.deleteIfExists(path);
		    }
		}			
	}
}
