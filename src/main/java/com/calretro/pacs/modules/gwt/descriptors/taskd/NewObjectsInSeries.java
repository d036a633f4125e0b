/*
 * Pairs a series UID with the list of ObjectData entries for it; both are fixed at construction,
 * and the list is stored and returned as passed, not copied.
 */
package com.calretro.pacs.modules.gwt.descriptors.taskd;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;

import java.io.Serializable;
import java.util.List;

public class NewObjectsInSeries implements Serializable
{

	private static final long serialVersionUID = 1L;
	private String seriesUid;
	private List<ObjectData> objects;


	public NewObjectsInSeries(String seriesUid, List<ObjectData> objects)
	{
		this.seriesUid = seriesUid;
		this.objects = objects;
	}

	public String getSeriesUid()
	{
		return seriesUid;
	}

	public List<ObjectData> getObjects()
	{
		return objects;
	}

}
