package com.calretro.pacs.modules.gwt.descriptors.repohandler;

/**
 * To store the enum fields in a serializable collection object
 */
public enum RepoType {

	/**
	 * id value is to be used in the Map that contains enum-data pairs
	 * display is to show to the user when needed
	 * envName is the name in the JBoss environment file describing the directories of this repository
	 */
	DATA(0, "Data", "REPOSITORY_DICOM_DATA"),
	/**
	 * RepoVisualizerParam.test uses id as the first index into its value array, so ids must stay
	 * 0..n-1 in declaration order.
	 */
	PROCESSED(1, "Processed", "REPOSITORY_PROCESSED"),
	CACHE(2, "Cache", "REPOSITORY_CACHE"),
	;

	int id;
	String display;
	String envName;

	RepoType(int id, String display, String envName) {
		// id is kept apart from ordinal, yet test code relies on the two matching.
		this.id = id;
		this.display = display;
		this.envName = envName;
	}

	public int getId() {
		return id;
	}

	public String getDisplay() {
		return display;
	}

	public String getEnvName() {
		return envName;
	}
}
