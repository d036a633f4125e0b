/*
 * Extends StudyData with what the tech view needs beyond the study itself: quick-view image width
 * and height, attachment and link object lists, column header ids, a result timestamp and three
 * flags (link study, order, delete immediate). Every member only stores a value, with no checks.
 * The list and array setters keep the caller's reference rather than copying it.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TechViewData extends StudyData implements Serializable{

	/**
	 * Starts as an empty list, unlike links, so getAttachments returns a non-null list until
	 * setAttachments replaces it.
	 */
	private List<ObjectData> attachments = new ArrayList<ObjectData>();
	
	private static final long serialVersionUID = 1L;
	private int qvImgWidth;
	private int qvImgHeight;
	private boolean isLinkStudy;
	
	/**
	 * Has no initial value, so getLinks returns null until setLinks is called.
	 */
	private List<ObjectData> links;
	
	private String[] studyHeaders; 
	
	private Date timeStamp;
	 
	private boolean isOrder = false;
	
	 
	 /**
	  * Returns the array stored by setStudyHeaders; there is no separate column-id field.
	  */
	 public String[] getStudyColids() {
	   return studyHeaders;
	 }

   public void setStudyHeaders(String[] studyColids) {
     this.studyHeaders =studyColids;
   }

  public int getQvImgWidth() {
	   return qvImgWidth;
   }

   public void setQvImgWidth(int qvImgWidth) {
	   this.qvImgWidth = qvImgWidth;
   }

   public int getQvImgHeight() {
	   return qvImgHeight;
   }

   public void setQvImgHeight(int qvImgHeight) {
	   this.qvImgHeight = qvImgHeight;
   }

   public boolean isLinkStudy() {
	   return isLinkStudy;
   }

   public void setLinkStudy(boolean isLinkStudy) {
	   this.isLinkStudy = isLinkStudy;
   }

   public List<ObjectData> getAttachments() {
	   return attachments;
   }

   public void setAttachments(List<ObjectData> attachments) {
	   this.attachments = attachments;
   }

   public void setLinks(List<ObjectData> links) {
	   this.links = links;
   }

   public List<ObjectData> getLinks() {
	   return links;
   }

   private boolean deleteImmediate;
   
   
   public void setTimestamp(Date resultTimestamp) {
     this.timeStamp = resultTimestamp;
   }
   
   public Date getTimestamp() {
     return timeStamp;
   }

   public boolean isOrder() {
     return isOrder;
   }

   public void setOrder(boolean isOrder) {
     this.isOrder = isOrder;
   }

  public boolean isDeleteImmediate() {
    return deleteImmediate;
  }

  public void setDeleteImmediate(boolean deleteImmediate) {
    this.deleteImmediate = deleteImmediate;
  }
  
}
