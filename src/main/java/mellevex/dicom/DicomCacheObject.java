/*
 * Pairs a cached parser with the file's modification time and size at parse time; isValid reports
 * whether both still match.
 */
package mellevex.dicom;

import java.io.File;

class DicomCacheObject {
    File file;
    DicomParser parser;
    long fileTime;
    long fileSize;
    
    DicomCacheObject(File file, long fileTime, long fileSize, DicomParser parser) {
	this.file = file;
	this.fileTime = fileTime;
	this.fileSize = fileSize;
	this.parser = parser;
    }

    boolean isValid() {
	return (file.lastModified()==fileTime && file.length()==fileSize);
    }
}
