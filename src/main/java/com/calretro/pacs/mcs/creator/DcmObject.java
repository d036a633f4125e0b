/*
 * Holds the study, file name, SOP class and entry type of one item placed on the media. The two
 * constructors differ: the first sets a SOP class and the REGULAR type, the second sets an
 * explicit type and subdirectory but no SOP class. Equality and hashing depend only on study and
 * file name.
 */
package com.calretro.pacs.mcs.creator;

import java.util.Objects;

/**
 * An object to hold information about items (DICOM objects) in the media
 * 
 * Contains only basic information: study; sop class; file
 *
 */
public class DcmObject {
	String study;
	String sopClass;
	String fileName;
	DcmObjectType type;
	String psSubDir;
	
	public DcmObject( String study, String fileName, String sopClass ) {
		this.study = study;
		this.fileName = fileName;
		this.sopClass = sopClass;
		this.type = DcmObjectType.REGULAR;
		this.psSubDir = null;
	}
	
	/**
	 * The SOP class stays null here, so any check against a SOP class UID fails for objects built
	 * this way.
	 */
	public DcmObject(String study, String fileName, DcmObjectType type, String psSubDir) {
		this.study = study;
		this.fileName = fileName;
		this.sopClass = null;
		this.type = type;
		this.psSubDir = psSubDir;
	}
	
	public String getStudy() {
		return study;
	}

	public String getSopClass() {
		return sopClass;
	}

	public String getFileName() {
		return fileName;
	}

	public DcmObjectType getType() {
		return type;
	}

	public String getPsSubDir() {
		return psSubDir;
	}

	protected void setType(DcmObjectType type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object obj) {
		DcmObject dcmObj = (DcmObject) obj;
		// Objects with the same study and file name are equal even if their type or SOP class
		// differ, so a hash set keeps only the first one added.
		return study.equals(dcmObj.study) && fileName.equals(dcmObj.fileName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(study, fileName);
	}
}
