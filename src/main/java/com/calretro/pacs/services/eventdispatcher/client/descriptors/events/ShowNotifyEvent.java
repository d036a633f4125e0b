package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

/**
 * The <code>ShowNotifyEvent</code> defines an message event,
 * which should be displayed on the client, represented by an session id.
 *
 */
public class ShowNotifyEvent extends Event 
{
	/**
	 * Unused on its own; the message, session and application decide where the notice is shown.
	 */
	private static final long serialVersionUID = 1L;

	/** The message to display. **/
	protected String message;
	
	/** The session, for which this event should be displayed. **/
	protected String sessionId;
	
	/** The application for which the event is to display. **/
	protected String appId;
	
	
	/**
	 * Default constructor for GWT serialization.
	 */
	public ShowNotifyEvent()
	{
		
	}
	
	/**
	 * Creates the event.
	 * 
	 * @param message	the message to display
	 * @param sessionId	the session to display
	 * @param appId	the application to display
	 */
	public ShowNotifyEvent(String message, String sessionId, String appId)
	{
		this(message, sessionId, appId, EventType.SHOW_NOTIFY);
	}

	/**
	 * Creates the event of a particular notify type (such as SHOW_NOTIFY_SSLUPLOAD).
	 */
	public ShowNotifyEvent(String message, String sessionId, String appId, EventType type)
	{
		super(type);
		this.message = message;
		this.sessionId = sessionId;
		this.appId = appId;
	}

	// *********************************************************************************************
	// Public functions.
	// *********************************************************************************************
	
	/**
	 * Returns the message to display.
	 *  
	 * @return	the message to display
	 */
	public String getMessage()
	{
		return message;
	}
	
	/**
	 * Returns the session id for which this event should be displayed.
	 * 
	 * @return	the session id, for which this event should be displayed
	 */
	public String getSessionId()
	{
		return sessionId;
	}
	
	/**
	 * Returns the application for which the event should be displayed.
	 * 
	 * @return	the application, for which the event should be displayed 
	 */
	public String getAppId()
	{
		return appId;
	}
	
}
