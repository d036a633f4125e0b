/*
 * Reports the state of a burning job: completion and success flags, error text and progress, with
 * the output URL, media size and queue placement filled in afterwards through setUrl and
 * setQueueInfo.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.media;

import java.io.Serializable;

public class DicomBurningResult implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private boolean isComplete;
	private boolean isResultOk;
	private String errorMessage;
	
	private int progress;
	
	private String url;
	private long mediaSize;
	
	private int queuePosition;
	private int queueLength;
	
	/**
	 * Private no-argument constructor, not called in the shown code; it lets reflective
	 * serializers create an instance.
	 */
	@SuppressWarnings("unused")
	private DicomBurningResult() {
		
	}
	
	public DicomBurningResult(boolean isComplete, boolean isResultOk, String errorMessage, int progress) {
		this.isComplete = isComplete;
		this.isResultOk = isResultOk;
		this.errorMessage = errorMessage;
		
		this.progress = progress;
		// Until setUrl or setQueueInfo runs, url stays null and queue position, queue length and
		// media size stay -1, so readers can tell unset values apart from zero.
		this.url = null;
		this.queuePosition = -1;
		this.queueLength = -1;
		this.mediaSize = -1;
	}
	
	public void setUrl(String url, long mediaSize) {
		this.url = url;
		this.mediaSize = mediaSize;
	}
	
	public void setQueueInfo(int queuePosition, int queueLength) {
		this.queuePosition = queuePosition;
		this.queueLength = queueLength;
	}
	
	public boolean isComplete() {
		return isComplete;
	}
	
	public boolean isResultOk() {
		return isResultOk;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public int getProgress() {
		return progress;
	}

	public String getUrl() {
		return url;
	}
	
	public int getQueuePosition() {
		return queuePosition;
	}
	
	public int getQueueLength() {
		return queueLength;
	}

	public long getMediaSize() {
		return mediaSize;
	}
}
