/*
 * Holds the data a device editor is filled with: lists of categories, time zones and SOP classes,
 * the DICOM settings, the dcrTags map with the dcrPrecGlobal and dcrTrailGlobal strings, and
 * redirHelpIp. Each field has a plain getter and setter that store and return references, so
 * nothing is computed, copied or checked, and a list changed after setCategories is seen by later
 * getCategories calls.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <br/> List of values to fill device editor.
 */
public class DeviceEditorInfo implements Serializable
{
	/**
	 * A fixed serial version keeps serialized instances readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public List<Category> getCategories()
	{
		return categories;
	}
	public void setCategories(List<Category> categories)
	{
		this.categories = categories;
	}
	public List<String> getTimezones()
	{
		return timezones;
	}
	public void setTimezones(List<String> timezones)
	{
		this.timezones = timezones;
	}
	public List<String> getSopClasses()
	{
		return sopClasses;
	}
	public void setSopClasses(List<String> sopClasses)
	{
		this.sopClasses = sopClasses;
	}
	public DicomConfig getDicomConfig()
	{
		return dicomConfig;
	}
	public void setDicomConfig(DicomConfig dicomConfig)
	{
		this.dicomConfig = dicomConfig;
	}
	public Map<String, String> getDcrTags()
	{
		return dcrTags;
	}
	public void setDcrTags(Map<String, String> dcrTags)
	{
		this.dcrTags = dcrTags;
	}
	public String getDcrPrecGlobal()
	{
		return dcrPrecGlobal;
	}
	public void setDcrPrecGlobal(String dcrPrecGlobal)
	{
		this.dcrPrecGlobal = dcrPrecGlobal;
	}
	public String getDcrTrailGlobal()
	{
		return dcrTrailGlobal;
	}
	public void setDcrTrailGlobal(String dcrTrailGlobal)
	{
		this.dcrTrailGlobal = dcrTrailGlobal;
	}

	/**
	 * @return the redirHelpIp
	 */
	public String getRedirHelpIp()
	{
		return redirHelpIp;

	}

	public void setRedirHelpIp(String redirHelpIp)
	{
		this.redirHelpIp = redirHelpIp;
	}

	/**
	 * Every field starts null and stays so until its setter runs, so readers must allow for null
	 * lists, maps and strings.
	 */
	private List<Category> categories;
	private List<String> timezones;
	private List<String> sopClasses;
	private DicomConfig dicomConfig;
	private Map<String, String> dcrTags;
	private String dcrPrecGlobal;
	private String dcrTrailGlobal;
	/** If set up, help links point to this IP. */
	private String redirHelpIp;
}
