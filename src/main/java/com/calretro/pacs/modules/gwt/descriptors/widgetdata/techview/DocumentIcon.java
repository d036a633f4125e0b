/*
 * Serializable description of a document icon: image name, hover text, a deletable flag and a
 * click URL.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview;

import java.io.Serializable;

public class DocumentIcon implements Serializable 
{
	private static final long serialVersionUID = 1L;

	private String image, hoverText;

	private boolean isDeletable;
	
	private String m_clickURL = null;

	public DocumentIcon() {}
	
	public DocumentIcon(String image, String hoverText, boolean isDeletable)
	{
		this.image = image;
		this.hoverText = hoverText;
		this.isDeletable = isDeletable;
	}	
	
	
	public String getClickURL() {
		return m_clickURL;
	}

	/**
	 * Stores the argument plus "&type=" and the current image, so set the image first: "view?id=5"
	 * with image "pdf" gives "view?id=5&type=pdf". Each call rebuilds from its argument, so
	 * suffixes don't stack; a null image appends the text null.
	 */
	public void setClickURL(String m_clickURL) {
		this.m_clickURL = m_clickURL+"&type="+this.image;
	}

	public String getImage()
	{
		return image;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public String getHoverText()
	{
		return hoverText;
	}

	public void setHoverText(String hoverText)
	{
		this.hoverText = hoverText;
	}

	public boolean isDeletable()
	{
		return isDeletable;
	}

	public void setDeletable(boolean isDeletable)
	{
		this.isDeletable = isDeletable;
	}


}
