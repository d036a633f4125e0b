/*
 * Records a user's change to DICOM settings as an event: the constructor tags it
 * MODIFY_DICOM_SETTINS with the user id, and both param accessors extend the parent's output with
 * the changed-values text.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import java.util.Map;
import java.util.Properties;

public class ModifyDicomSettingsEvent extends UserEvent
{
	private static final long	serialVersionUID	= 1L;

	protected String changedValues;

	public ModifyDicomSettingsEvent( String userId, String changedValues )
	{
		super(EventType.MODIFY_DICOM_SETTINS,userId);
		
		this.changedValues = changedValues;
	}

	@Override
    public Map<String,Object> getParams()
    {
		Map<String,Object> ret = super.getParams();
		ret.put("Changed values", changedValues);
		return ret;
    }
	
	@Override
	public Properties getDblogPoperties()
	{
		Properties logFields = super.getDblogPoperties();
		// Properties rejects null values, so a null changedValues makes this call throw
		// NullPointerException.
		logFields.setProperty(DbLogEventParam.CHANGED_VALUE.getColId(), changedValues);
		return logFields;
	}
	
};
