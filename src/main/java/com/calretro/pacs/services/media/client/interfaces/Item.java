/*
 * Holds one content element to copy to media, named by a study, part type and part id, all set
 * once in the constructor.
 */
package com.calretro.pacs.services.media.client.interfaces;

/**
 * A content element to copy to media
 * 
*/
public class Item {
	public Item(String study, String partType, String partId) {
		this.study = study;
		this.partType = partType;
		this.partId = partId;
	}
	
	String study;
	String partType;
	String partId;
	

	
	public String getStudy()
	{
		return study;
	}

	public String getPartType()
	{
		return partType;
	}

	public String getPartId()
	{
		return partId;
	}
		
}
