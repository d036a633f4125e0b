/*
 * Request parameters for the worklist dashlet, carrying the list of worklist elements to query.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import java.io.Serializable;
import java.util.List;

/** For "worklist" dashlet <BR>
 */
public class UpdateParamsWorklist extends UpdateParams implements Serializable
{
	/**
	 * Unlike the list constructor, this one calls no setType, so the dashlet type is left as the
	 * base class sets it.
	 */
	public UpdateParamsWorklist()
	{
		super();
	}

	public UpdateParamsWorklist(List<DashletWorklistElement> worklistNames)
	{
		super();
		this.worklistNames = worklistNames;
		setType(DashletBase.Type.WORKLIST);
	}

	public List<DashletWorklistElement> getWorklistNames()
	{
		return worklistNames;
	}

	/**
	 * Keeps the caller's list reference as is, so later changes to that list show through
	 * getWorklistNames.
	 */
	public void setWorklistNames(List<DashletWorklistElement> worklistNames)
	{
		this.worklistNames = worklistNames;
	}

	/** <b>List</b> */
	private List<DashletWorklistElement> worklistNames;
}
