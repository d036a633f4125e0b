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
		
	    public String toString() {
	      return super.toString().toLowerCase();
	    }
	}
 	
	/*--------------------------------*/
	//Related fields
	private DashletTypeEnum contentType = DashletTypeEnum.WEBPAGE;
	private String url;

	public String getUrl(){
		return url;
	}
	public void setUrl(String url){
		this.url = url;
	}
	@Override
	public DashletTypeEnum getContentType() { return contentType; }
	
	public static DashletTypeEnum getType() { return DashletTypeEnum.WEBPAGE; }
}
