/*
 * Extends the study holder with quick-view image size, attachments, links, column headers, a
 * timestamp, and order, partial, link-study and delete-immediate flags. Attachments start as an
 * empty list, while links, headers and timestamp stay null until set.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TechViewData extends StudyData implements Serializable {

	private List<ObjectData> attachments = new ArrayList<ObjectData>();
	private static final long serialVersionUID = 1L;
	private int qvImgWidth;
	private int qvImgHeight;
	private boolean isLinkStudy;
	private List<ObjectData> links;
	private String[] studyHeaders;
	private Date timeStamp;
	/**
	 * Both flags default to false, the same value an unset boolean field would have.
	 */
	private boolean isOrder=false;
	private boolean isPartial=false;
	/**
	 * These two fields hide the private ones in StudyData, and the overriding accessors below read
	 * and write only these, so a TechViewData keeps its key and address apart from the superclass
	 * fields.
	 */
	private String studyKey;
	private String streamServerAddress;
	private boolean deleteImmediate;
	
	
	
	/**
	 * Returns the array stored by setStudyHeaders, the same reference and not a copy.
	 */
	public String[] getStudyColids() {
		return studyHeaders;
	}
	public void setStudyHeaders(String[] studyColids) {
		this.studyHeaders = studyColids;
	}
	public int getQvImgWidth() {
		return qvImgWidth;
	}
	public void setQvImgWidth(int qvImgWidth) {
		this.qvImgWidth=qvImgWidth;
	}
	public int getQvImgHeight() {
		return qvImgHeight;
	}
	public void setQvImgHeight(int qvImgHeight) {
		this.qvImgHeight=qvImgHeight;
	}
	public boolean isLinkStudy() {
		return this.isLinkStudy;
	}
	public void setLinkStudy(boolean isLinkStudy) {
		this.isLinkStudy=isLinkStudy;
	}
	public List<ObjectData> getAttachments() {
		return this.attachments;
	}
	public void setAttachments(List<ObjectData> attachments) {
		this.attachments=attachments;
	}
	public void setLinks(List<ObjectData> links) {
		this.links=links;
	}
	public List<ObjectData> getLinks() {
		return this.links;
	}
	public void setTimestamp(Date resultTimestamp) {
		this.timeStamp=resultTimestamp;
	}
	public Date getTimestamp() {
		return this.timeStamp;
	}
	public boolean isOrder() {
		return isOrder;
	}
	
	public void setOrder(boolean isOrder) {
		this.isOrder = isOrder;
	}
	public boolean isPartial() {
		return isPartial;
	}
	public void setPartial(boolean isPartial) {
		this.isPartial = isPartial;
	}

	@Override
	public String getStudyKey() {
		return studyKey;
	}

	@Override
	public void setStudyKey(String studyKey) {
		this.studyKey = studyKey;
	}

	@Override
	public String getStreamServerAddress() {
		return streamServerAddress;
	}

	@Override
	public void setStreamServerAddress(String streamServerAddress) {
		this.streamServerAddress = streamServerAddress;
	}

	public boolean isDeleteImmediate() {
		return deleteImmediate;
	}

	public void setDeleteImmediate(boolean deleteImmediate) {
		this.deleteImmediate = deleteImmediate;
	}

}
