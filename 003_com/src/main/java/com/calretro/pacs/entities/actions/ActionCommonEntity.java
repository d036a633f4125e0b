/*
 * Holds the settings shared by automatic actions keyed by a String id: identity and list fields,
 * scheduling settings, and bookkeeping fields such as status, server id and modify date. Four
 * fields (schedule, scheduleHour, chunkSize and priors) form a settings group. clearSettings
 * resets that group, duplicateSettings copies it into a new entity, and appendChanged compares it
 * with an older copy to fill an AutoActionEvent.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityId;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.action.EntityStatus;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.toolbox.LogToolbox;

import java.util.Date;

public class ActionCommonEntity extends BaseEntityId<String>
{
	protected String id;
	protected ActionType type;
	protected String listOwner;
	protected String listName;
	
	/**
	 * lastScheduled sits among the scheduling fields, but clearSettings, duplicateSettings and
	 * appendChanged leave it out, so it is not part of the settings group.
	 */
	protected String schedule;
	protected Integer scheduleHour;	
	protected Date lastScheduled;
	protected Integer chunkSize;
	protected String priors;
	
	protected Date creationTime;
	protected EntityStatus status;
	protected String serverId;
	protected Date lastModifyDate;

	@Override
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public ActionType getType()
	{
		return type;
	}
	public void setType(ActionType type)
	{
		this.type = type;
	}
	/**
	 * String overload for callers holding the stored form; ActionType.convert decides what an
	 * unknown or null string becomes.
	 */
	public void setType(String type)
	{
		this.type = ActionType.convert(type);
	}	
	public String getListOwner()
	{
		return listOwner;
	}
	public void setListOwner(String listOwner)
	{
		this.listOwner = listOwner;
	}
	public String getListName()
	{
		return listName;
	}
	public void setListName(String listName)
	{
		this.listName = listName;
	}
	public String getSchedule()
	{
		return schedule;
	}
	public void setSchedule(String schedule)
	{
		this.schedule = schedule;
	}
	public Integer getScheduleHour()
	{
		return scheduleHour;
	}
	public void setScheduleHour(Integer scheduleHour)
	{
		this.scheduleHour = scheduleHour;
	}
	public Date getLastScheduled()
	{
		return lastScheduled;
	}
	public void setLastScheduled(Date lastScheduled)
	{
		this.lastScheduled = lastScheduled;
	}
	public Integer getChunkSize()
	{
		return chunkSize;
	}
	public void setChunkSize(Integer chunkSize)
	{
		this.chunkSize = chunkSize;
	}
	public String getPriors()
	{
		return priors;
	}
	public void setPriors(String priors)
	{
		this.priors = priors;
	}
	public Date getCreationTime()
	{
		return creationTime;
	}
	public void setCreationTime(Date creationTime)
	{
		this.creationTime = creationTime;
	}
	public EntityStatus getStatus()
	{
		return status;
	}
	/**
	 * Returns null when no status is set instead of dereferencing it, so an unset status reads as
	 * a null code.
	 */
	public String getStatusCode()
	{
		if (status == null)
			return null;
		
		return status.getCode();
	}	
	public void setStatus(EntityStatus status)
	{
		this.status = status;
	}
	
	/**
	 * Like the ActionType overload, EntityStatus.convert decides the result for unrecognised or
	 * null text.
	 */
	public void setStatus(String status)
	{
		this.status = EntityStatus.convert(status);
	}
	
	public String getServerId()
	{
		return serverId;
	}
	public void setServerId(String serverId)
	{
		this.serverId = serverId;
	}
	public Date getLastModifyDate()
	{
		return lastModifyDate;
	}
	public void setLastModifyDate(Date lastModifyDate)
	{
		this.lastModifyDate = lastModifyDate;
	}
	
	/**
	 * Nulls only the settings group; the identity, list, lastScheduled, status and date fields
	 * keep their values.
	 */
	public void clearSettings()
	{
		schedule = null;
		scheduleHour = null;
		chunkSize = null;
		priors = null;
	}
	
	/**
	 * Builds a fresh entity holding just the settings group, so id, type, list, status and date
	 * fields of the copy stay null and it is not a full clone. Values are shared references, which
	 * is harmless for immutable String and Integer.
	 */
	public ActionCommonEntity duplicateSettings()
	{
		ActionCommonEntity ret =  new ActionCommonEntity();
		ret.schedule = schedule;
		ret.scheduleHour = scheduleHour;
		ret.chunkSize = chunkSize;
		ret.priors = priors;
		
		return ret;
	}
	
	/**
	 * Treats this entity as the new state and oldPart as the previous one, passing each settings
	 * field's name, old value and new value to LogToolbox.appendIfChangedValue. oldPart must not
	 * be null, because its fields are read directly.
	 */
	public void appendChanged(AutoActionEvent event, ActionCommonEntity oldPart)
	{
		LogToolbox.appendIfChangedValue(event, "schedule", oldPart.schedule, schedule);
		LogToolbox.appendIfChangedValue(event, "scheduleHour", oldPart.scheduleHour, scheduleHour);
		LogToolbox.appendIfChangedValue(event, "chunkSize", oldPart.chunkSize, chunkSize);
		LogToolbox.appendIfChangedValue(event, "priors", oldPart.priors, priors);
	}
	

}
