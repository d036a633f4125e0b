/*
 * Reports the state of a media creation job as a status, a progress percentage and a warning flag,
 * with equality defined over the first two only.
 */
package com.calretro.pacs.modules.gwt.descriptors.mcs;

import java.io.Serializable;

/**
 * Used for status updates for media creation
 */
public class MediaProgressInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Status {
		DONE
		, ERROR
		, IN_PROGRESS
	}
	
	
	private Status	status;
	private float	progressPercent;
	private boolean warning;
	
	public MediaProgressInfo() {}
	/**
	 * Leaves warning false.
	 */
	public MediaProgressInfo(Status status, float progressPercent) {
		this.status			= status;
		this.progressPercent = progressPercent;
	}
	
	public MediaProgressInfo(Status status, float progressPercent, boolean warning) {
		this.status			= status;
		this.progressPercent = progressPercent;
		this.warning = warning;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public boolean getWarning() {
		return warning;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
	
	public float getProgressPercent() {
		return progressPercent;
	}
	
	public void setProgressPercent(float progressPercent) {
		this.progressPercent = progressPercent;
	}
	
	/**
	 * Two infos are equal when the status matches and progressPercent is exactly the same float;
	 * the warning flag is not compared, so infos that differ only in warning are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof MediaProgressInfo))
			return false;
		
		MediaProgressInfo that = (MediaProgressInfo)obj;
		
		if (this.status != that.status)
			return false;
		
		if (this.progressPercent != that.progressPercent)
			return false;
		
		return true;
	}
}
