/*
 * Plain holder for one row linking an action id to a study id, with the date the study was added;
 * ActionAddStudyIdEntityManager fills, inserts, lists and deletes these rows.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntity;

import java.util.Date;

public class ActionAddStudyIdEntity extends BaseEntity
{
	protected String actionId;
	protected String studyId;
	protected Date addDate;
	
	public String getActionId()
	{
		return actionId;
	}
	public void setActionId(String actionId)
	{
		this.actionId = actionId;
	}
	public String getStudyId()
	{
		return studyId;
	}
	public void setStudyId(String studyId)
	{
		this.studyId = studyId;
	}
	public Date getAddDate()
	{
		return addDate;
	}
	public void setAddDate(Date addDate)
	{
		this.addDate = addDate;
	}
	
	
}
