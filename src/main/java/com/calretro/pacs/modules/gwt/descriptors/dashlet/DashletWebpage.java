/*
 * Describes a dashlet that shows a web page, adding a URL and background colour to the shared
 * dashlet fields and reporting WEBPAGE as its content type.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;

/**
 * Dashlet description for server/client
 */
@SuppressWarnings("serial")
public class DashletWebpage
extends DashletBase
implements
Serializable
{
 	public enum Properties {
	 	CAPTION,
	 	DASHLET_TYPE,
	 	VISIBLE,
	 	POS_X,
	 	POS_Y,
	 	SIZE_X,
		SIZE_Y,
		Z,
	 	URL;
		
	    /**
	     * Gives lowercase constant names, so POS_X prints as "pos_x".
	     */
	    public String toString() {
	      return super.toString().toLowerCase();
	    }
	}
 	
	/*--------------------------------*/
	//Related fields
	private DashletTypeEnum contentType = DashletTypeEnum.WEBPAGE;
	private String url;
	private String bgColor;

	public String getUrl(){
		return url;
	}
	public void setUrl(String url){
		this.url = url;
	}
	public String getBgColor(){
		return bgColor;
	}
	public void setBgColor(String bgColor){
		this.bgColor = bgColor;
	}
	/**
	 * Returns the field set to WEBPAGE, which no shown code reassigns.
	 */
	@Override
	public DashletTypeEnum getContentType() { return contentType; }
	
	/**
	 * Static, so callers can get the type without an instance. It matches getContentType.
	 */
	public static DashletTypeEnum getType() { return DashletTypeEnum.WEBPAGE; }
}
