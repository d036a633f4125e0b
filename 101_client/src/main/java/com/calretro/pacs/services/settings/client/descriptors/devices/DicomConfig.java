/*
 * Carries the DICOM-specific settings of a device: preferredTS, storescuFlags, a time zone, a
 * hard-edit choice, several on/off flags, four timeouts and a query/retrieve limit. Every field is
 * a wrapper type (Boolean, Integer) or an object reference, so each can hold null as well as a
 * value, and a null Boolean is a third state apart from true and false. Getters and setters only
 * pass references through; no value is validated or defaulted here.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices;

import java.io.Serializable;

/**
 * Non-empty fields for DICOM devices.
 *
 */
public class DicomConfig implements Serializable
{
	/**
	 * A fixed serial version keeps serialized instances readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public TransferSyntax getPreferredTS()
	{
		return preferredTS;
	}
	public void setPreferredTS(TransferSyntax preferredTS)
	{
		this.preferredTS = preferredTS;
	}
	public String getStorescuFlags()
	{
		return storescuFlags;
	}
	public void setStorescuFlags(String storescuFlags)
	{
		this.storescuFlags = storescuFlags;
	}
	public Boolean getCaseInsensitive()
	{
		return caseInsensitive;
	}
	public void setCaseInsensitive(Boolean caseInsensitive)
	{
		this.caseInsensitive = caseInsensitive;
	}
	public Boolean getEmptyMatching()
	{
		return emptyMatching;
	}
	public void setEmptyMatching(Boolean emptyMatching)
	{
		this.emptyMatching = emptyMatching;
	}
	/**
	 * hardEdit may be null, for instance when it comes from AutoYesNo.getByString, which returns
	 * null for a null or unknown string.
	 */
	public AutoYesNo getHardEdit()
	{
		return hardEdit;
	}
	public void setHardEdit(AutoYesNo hardEdit)
	{
		this.hardEdit = hardEdit;
	}
	public String getTimeZone()
	{
		return timeZone;
	}
	public void setTimeZone(String timeZone)
	{
		this.timeZone = timeZone;
	}
	public Boolean getRemovePrivateTags()
	{
		return removePrivateTags;
	}
	public void setRemovePrivateTags(Boolean removePrivateTags)
	{
		this.removePrivateTags = removePrivateTags;
	}
	/**
	 * The getter returns an Integer; code that unboxes it to int throws NullPointerException when
	 * the limit was never set.
	 */
	public Integer getQueryRetrieveLimit()
	{
		return queryRetrieveLimit;
	}
	public void setQueryRetrieveLimit(Integer queryRetrieveLimit)
	{
		this.queryRetrieveLimit = queryRetrieveLimit;
	}
	public Integer getSendTimeout()
	{
		return sendTimeout;
	}
	public void setSendTimeout(Integer sendTimeout)
	{
		this.sendTimeout = sendTimeout;
	}
	public Integer getReceiveTimeout()
	{
		return receiveTimeout;
	}
	public void setReceiveTimeout(Integer receiveTimeout)
	{
		this.receiveTimeout = receiveTimeout;
	}
	public Integer getConnectionTimeout()
	{
		return connectionTimeout;
	}
	public void setConnectionTimeout(Integer connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}
	public Integer getWaitTimeout()
	{
		return waitTimeout;
	}
	public void setWaitTimeout(Integer waitTimeout)
	{
		this.waitTimeout = waitTimeout;
	}
	public Boolean getSendingUpdates()
	{
		return sendingUpdates;
	}
	public void setSendingUpdates(Boolean sendingUpdates)
	{
		this.sendingUpdates = sendingUpdates;
	}
	public Boolean getPropagateDelete()
	{
		return propagateDelete;
	}
	public void setPropagateDelete(Boolean propagateDelete)
	{
		this.propagateDelete = propagateDelete;
	}
	public Boolean getKeepAliveBetweenStudies()
	{
		return keepAliveBetweenStudies;
	}
	public void setKeepAliveBetweenStudies(Boolean keepAliveBetweenStudies)
	{
		this.keepAliveBetweenStudies = keepAliveBetweenStudies;
	}
	public Boolean getCdWriter()
	{
		return cdWriter;
	}
	public void setCdWriter(Boolean cdWriter)
	{
		this.cdWriter = cdWriter;
	}

	/**
	 * All sixteen fields start null, as Java gives object and wrapper fields no other default.
	 */
	private TransferSyntax preferredTS;
	private String storescuFlags;
	private Boolean caseInsensitive;
	private Boolean emptyMatching;
	private AutoYesNo hardEdit;
	private String timeZone;
	private Boolean removePrivateTags;
	private Integer queryRetrieveLimit;
	/**
	 * The four timeouts carry no unit or default here; each stays null until its setter is called.
	 */
	private Integer sendTimeout;
	private Integer receiveTimeout;
	private Integer connectionTimeout;
	private Integer waitTimeout;
	private Boolean sendingUpdates;
	private Boolean propagateDelete;
	private Boolean keepAliveBetweenStudies;
	private Boolean cdWriter;

}
