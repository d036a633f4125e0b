/*
 * Builds a single log line for a log-to-file event. The constructor starts the message with the
 * priority name, and each addMessage call then appends the current separator followed by one
 * value. The separator defaults to a space and may be changed between calls, which affects only
 * later appends.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;

/**
 * Class describing a LogToFileEvent.
 * 
 */
public class LogToFileEvent extends Event {

	protected String ident;
	protected int logopt;
	protected LogPriorities priority;

	protected StringBuilder message = new StringBuilder();
	private static final long serialVersionUID = 1L;
	
	protected String separator;

	/**
	 * 
	 * @param ident
	 *            Name of the module/entity creating the event
	 */
	public LogToFileEvent(String ident, LogPriorities priority) {
		// Without an explicit logopt, the event uses 0.
		this( ident, 0, priority);
	}

	public LogToFileEvent(String ident, int logopt, LogPriorities priority) {
		super(EventType.LOG_TO_FILE);
		message.append(priority.getName());
		this.ident = ident;
		this.logopt = logopt;
		this.priority = priority;
		this.separator = " ";
	}
	
	public void setSeparator( String separator )
	{
		this.separator = separator;
	}
	
	public void addMessage( String value )
	{
		// Null or empty strings are logged as "-", so with a space separator, addMessage("a")
		// followed by addMessage((String) null) appends " a -".
		message.append( separator + logValue(value) );
	}
	
	public void addMessage( int value )
	{
		message.append( separator + value );
	}
	
	public void addMessage( Integer value )
	{
		// A null Integer goes through the String overload and so becomes "-".
		if( value == null )
			addMessage("");
		else
			addMessage(value.intValue());
	}

	public String getMessage() {
		return message.toString();
	}

	public String getIdent() {
		return ident;
	}

	public int getLogopt() {
		return logopt;
	}

	public LogPriorities getPriority() {
		return priority;
	}

	/**
	 * If the value is null or empty then a single "-" sign will be returned
	 */
	protected static String logValue(String value) {
		if (null == value || "".equals(value))
			return "-";
		else
			return value;

	}
}
