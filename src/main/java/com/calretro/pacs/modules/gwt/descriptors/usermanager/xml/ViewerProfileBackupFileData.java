package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import java.io.Serializable;

/**
 * Tartalmazza az egyenkenti backupok adatait.<br/>
 *
 */
public class ViewerProfileBackupFileData implements Serializable {
	/** serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** ID_AUTO_PREFIX. */
	public static final String ID_AUTO_PREFIX = "save_"; // mentes
	/** ID_CUSTOM_PREFIX. */
	public static final String ID_CUSTOM_PREFIX = "custom_";  //egyeni

	/**
	 * Only the description can change after construction; id, file name and creation date are
	 * fixed by the public constructor.
	 */
	protected String id;
	protected String fileName;
	protected String creationDate;
	protected String description;
	
	/**
	 * LEIRAS : konstruktor.
	 */
	protected ViewerProfileBackupFileData() {
		//needed for serialization
	}

	/**
	 * LEIRAS : konstruktor.
	 * @param id in param
	 * @param fileName in param
	 * @param creationDate in param
	 * @param description in param
	 */
	public ViewerProfileBackupFileData(String id, String fileName, String creationDate, String description) {
		// Values are stored without checks; any of them may be null, which toString prints as
		// "null".
		this.id = id;
		this.fileName = fileName;
		this.creationDate = creationDate;
		this.description = description;
	}

	/**
	 * LEIRAS: A backup azonositoja.
	 * @return String.
	 */
	public String getId() {
		return id;
	}

	/**
	 * LEIRAS: A backup fajl neve.
	 * @return String.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * LEIRAS: A backup letrehozasanak datuma.
	 * @return String.
	 */
	public String getCreationDate() {
		return creationDate;
	}

	/**
	 * LEIRAS: A backup leirasa.
	 * @return String.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * LEIRAS: A backup leirasanak beallitasa.
	 * @param description in param.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * LEIRAS: tostring.
	 * @return String.
	 */
	@Override
	public String toString(){
		// Example: ("save_1", "a.xml", null, "x") gives "ViewerProfileBackupFileData( save_1,
		// a.xml, null, x)".
		return "ViewerProfileBackupFileData( "+id+", "+fileName+", "+creationDate+", "+description+")";
	}
	
}
