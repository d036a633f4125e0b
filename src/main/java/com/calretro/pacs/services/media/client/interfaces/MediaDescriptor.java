package com.calretro.pacs.services.media.client.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * A single media creation job: the content items and the options for processing the request
 * 
*/
public class MediaDescriptor {

	/**
	 * Items keep insertion order and duplicates are allowed.
	 */
	List<Item> contentList = new ArrayList<Item>();
	/**
	 * Every option starts unset as null, and addViewer starts false, so an unconfigured descriptor
	 * requests nothing extra.
	 */
	String mediaType = null;
	String compression = null;
	String addReport = null;
	boolean addViewer = false;
	String profileUser = null;
	String coercionRules = null;

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getCompression() {
		return compression;
	}

	public void setCompression(String compression) {
		this.compression = compression;
	}

	/** Returns the report type to include in the package.**/
	public String getAddReport() {
		return addReport;
	}

	public void setAddReport(String addReport) {
		this.addReport = addReport;
	}

	/** Returns boolean to indicate whether viewer should be added to the package**/	
	public boolean isAddViewer() {
		return addViewer;
	}

	public void setAddViewer(boolean addViewer) {
		this.addViewer = addViewer;
	}

	public String getProfileUser() {
		return profileUser;
	}

	public void setProfileUser(String profileUser) {
		this.profileUser = profileUser;
	}

	public String getCoercionRules() {
		return coercionRules;
	}

	public void setCoercionRules(String coercionRules) {
		this.coercionRules = coercionRules;
	}

	

	public void addContentItem(Item item)
	{
		contentList.add(item);
	}
	
	
	
	
	/**
	 * Returns the live list, so changes made through it alter this descriptor.
	 */
	public List<Item> getContentList()
	{
		return contentList;
	}
}
