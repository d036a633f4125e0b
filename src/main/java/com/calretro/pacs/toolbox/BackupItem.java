package com.calretro.pacs.toolbox;

/**
 * Represents a backup file.
 */
public class BackupItem implements Comparable<BackupItem> {

	//the date when it was created
    private String dateString;
    //the time when it was created
    private String timeString;
    //the file id of the backuped file, used to access it
    private String id;

    public BackupItem(String dateString, String timeString, String id) {
	super();
	this.dateString = dateString;
	this.timeString = timeString;
	this.id = id;
    }

    /**
     * Orders by concatenated date and time strings, so fixed-width digit strings sort
     * chronologically, for example "20240102" + "093000123".
     */
    @Override
    public int compareTo(BackupItem other) {
	String timestamp1 = dateString + timeString;
	String timestamp2 = other.dateString + other.timeString;
	return timestamp1.compareTo(timestamp2);
    }

    @Override
    public String toString() {
	return id + ": " + dateString + " " + timeString;
    }

	public String getDateString() {
		return dateString;
	}

	public String getTimeString() {
		return timeString;
	}

	public String getId() {
		return id;
	}
}
