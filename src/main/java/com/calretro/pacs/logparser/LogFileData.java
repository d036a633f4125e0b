/*
 * Holds where one log type lives: the directory of the live file, the directory its archived
 * copies go to, and the live file's name.
 */
package com.calretro.pacs.logparser;

import com.calretro.pacs.modules.gwt.descriptors.LogTypeEnum;

public class LogFileData {
	private LogTypeEnum	type;
	private String		currentDirPathString;
	private String		archiveDirPathString;
	private String		filename;
	
	public LogFileData(LogTypeEnum type, String currentDirPathString, String archiveDirPathString, String filename) {
		this.type 	= type;
		this.currentDirPathString	= currentDirPathString;
		this.archiveDirPathString	= archiveDirPathString;
		this.filename				= filename;
	}

	/**
	 * Joins directory and name with '/', so a directory "/logs" and "info.log" give
	 * "/logs/info.log".
	 */
	public String getCurrentFilePathString () {
		return currentDirPathString + "/" + filename;
	}
	
	public LogTypeEnum getType() {
		return type;
	}

	public String getCurrentDirPathString() {
		return currentDirPathString;
	}

	public String getArchiveDirPathString() {
		return archiveDirPathString;
	}

	public String getFilename() {
		return filename;
	}
}
