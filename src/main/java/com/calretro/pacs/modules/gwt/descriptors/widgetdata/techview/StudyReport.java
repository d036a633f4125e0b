/*
 * Serializable record of one study report: interpretation text, file name, info text, an icon, and
 * a SopClass value that picks PBREPORT, PBDICTATION or SR. Each field stays unset until its setter
 * runs.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview;

import java.io.Serializable;

public class StudyReport implements Serializable {

	private static final long serialVersionUID = 1L;

	public static enum SopClass { PBREPORT, PBDICTATION, SR };
	
	private String interpretation;
	private String fname;

	private String info;
	
	private SopClass sopcluid;
	/**
	 * Shares the DocumentIcon passed to setIcon, so changes to that object show up here.
	 */
	private DocumentIcon icon;
	
	public StudyReport() {}
	
	public String getInterpretation()
	{
		return interpretation;
	}

	public void setInterpretation(String interpretation)
	{
		this.interpretation = interpretation;
	}

	public String getFname()
	{
		return fname;
	}

	public void setFname(String fname)
	{
		this.fname = fname;
	}


	public String getInfo()
	{
		return info;
	}

	public void setInfo(String info)
	{
		this.info = info;
	}

	public SopClass getSopcluid()
	{
		return sopcluid;
	}

	public void setSopcluid(SopClass sopcluid)
	{
		this.sopcluid = sopcluid;
	}

	
	public void setIcon(DocumentIcon icon)
	{
		this.icon = icon;
	}

	public DocumentIcon getIcon()
	{
		return icon;
	}

}
