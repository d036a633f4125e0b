/*
 * Bundles a timestamp with a list of per-series new-object groups; the no-arg constructor leaves
 * both null, and the list is stored and returned as given.
 */
package com.calretro.pacs.modules.gwt.descriptors.taskd;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class NewObjectsResult implements Serializable
{

	private static final long serialVersionUID = 1L;
	private Date resultTimestamp;
	private List<NewObjectsInSeries> series;

	public NewObjectsResult(){}
	
	public NewObjectsResult(Date resultTimestamp, List<NewObjectsInSeries> series)
	{
		this.resultTimestamp = resultTimestamp;
		this.series = series;
	}

	public Date getTimestamp()
	{
		return resultTimestamp;
	}

	public List<NewObjectsInSeries> getSeries()
	{
		return series;
	}

}
