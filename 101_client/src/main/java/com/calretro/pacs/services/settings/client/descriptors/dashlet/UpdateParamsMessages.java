package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import java.io.Serializable;
import java.util.Date;

/** Used for messaging data. <BR>
 */
public class UpdateParamsMessages extends UpdateParams implements Serializable
{
	/**
	 * Fixed so adding fields does not by itself change the serialized identity of this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the other constructors, this one does not call setType, so the type stays as the base
	 * class leaves it.
	 */
	public UpdateParamsMessages()
	{
		super();
	}

	/**
	 * history_length stays 0, which per its field note means history runs up to lastMessageDate.
	 */
	public UpdateParamsMessages(Date last_time)
	{
		super();
		this.lastMessageDate = last_time;
		expiration = -1;
		setType(DashletBase.Type.MESSAGES);
	}

	public UpdateParamsMessages(Date last_time, int expiration)
	{
		super();
		this.lastMessageDate = last_time;
		this.expiration = expiration;
		setType(DashletBase.Type.MESSAGES);
	}

	public UpdateParamsMessages(Date last_time, int expiration, int history_length)
	{
		super();
		this.lastMessageDate = last_time;
		this.expiration = expiration;
		this.history_length = history_length;
		setType(DashletBase.Type.MESSAGES);
	}

	public UpdateParamsMessages(Date last_time, int expiration, int history_length, String userid)
	{
		super();
		this.lastMessageDate = last_time;
		this.expiration = expiration;
		this.history_length = history_length;
		this.userid = userid;
		// Passing any userid, even null, marks the request as admin.
		admin = true;
		setType(DashletBase.Type.MESSAGES);
	}

	/** Last message received time */
	public Date lastMessageDate;
	/** Expiration time to return when reading messages */
	public int expiration = -1;
	/** Number of days to display in history. 0 = display up to lastMessageDate */
	public int history_length = 0;
	/** If null, current user is used. If not null and current user is admin, get data for specified user */
	public String userid = null;
	/** For admin */
	public boolean admin = false;

}
