package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValue;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.DefaultChangedValueLogFormatter;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventUtils;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LEVEL;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Logs events that are logged into the file (with possibility 
 * that event is also additionaly logged in the database)
 *
 */
public class LogToFileEvent extends Event{
	
	/**
	 * Base event for file logging; callers can read isLogToDatabase to know whether the event type
	 * also wants a database entry.
	 */
	private static final long serialVersionUID = 1L;
	
	protected static final String USER_SYSTEM = "system";
	
	protected String ident;
	protected int logopt;
	protected LogPriorities priority;
	protected String level;
	protected String action;
	protected String userId;
	protected String information;
	protected List<ChangedValue> changedValues; 
	
	/**
	 * No arg constructor
	 */
	public LogToFileEvent(){
		
	}
	
	/**
	 * Creates log to file event with default level and priority 
	 * @param ident
	 * @param userId
	 */
	public LogToFileEvent(String ident, String userId){
		// Uses LOG_TO_FILE, whose own priority and level become this event's defaults.
		this(ident, EventType.LOG_TO_FILE, userId);
	}
	
	/**
	 * 
	 * @param ident
	 * @param type Event type (defines priority and level)
	 * @param userId
	 */
	public LogToFileEvent(String ident, EventType type, String userId){
		// logopt is always 0 from this and the other short constructors; only the full constructor
		// sets it.
		this(ident,0, type, type.getPriority(), type.getLevel(), userId);
	}
	
	/**
	 * 
	 * @param ident
	 * @param priority
	 * @param level
	 * @param userId
	 */
	public LogToFileEvent(String ident, LogPriorities priority, LEVEL level, String userId){
		this(ident,0 ,EventType.LOG_TO_FILE, priority, level, userId);
	}
	
	/**
	 * 
	 * @param ident
	 * @param type Event type
	 * @param priority
	 * @param level
	 * @param userId
	 */
	public LogToFileEvent(String ident, EventType type, LogPriorities priority, LEVEL level, String userId){
		this(ident,0 , type, priority, level, userId);
	}
	/**
	 * 
	 * @param ident
	 * @param logopt 
	 * @param type Event type 
	 * @param priority
	 * @param level
	 * @param userId
	 */
	public LogToFileEvent(String ident, int logopt, EventType type, LogPriorities priority, LEVEL level, String userId){
		// type and level must be non-null, since both are dereferenced here; a null userId is
		// instead replaced with "system".
		super(type);
		this.ident = ident;
		this.logopt = logopt;
		this.priority = priority;
		this.level = level.getName();
		this.action = type.getActionName();
		if(userId == null){
			this.userId = USER_SYSTEM;
		}else{
			this.userId = userId;
		}

		// Starts with an empty list so append calls work without a null check; the no-arg
		// constructor leaves it null, so appending on such an instance throws until
		// setChangedValues is called.
		this.changedValues = new ArrayList<ChangedValue>();
	}
	
	/**
	 * Returns hash with event parameters, useful for logging or for event debugging
	 */
	@Override
	public Map<String, String> getParams() {
		Map<String, String> ret = super.getParams();
		
		ret.put(DbLogEventParam.TYPE.getColId(), priority.getName());
		ret.put(DbLogEventParam.LEVEL.getColId(), level);
		ret.put(DbLogEventParam.ACTION.getColId(), action);
		ret.put("User id", userId);
		ret.put(DbLogEventParam.INFORMATION.getColId(), information);
		
		// The changed-value entry is added only when the formatter returns non-null, while
		// information is added even when it has never been set.
		EventUtils.putIfNotNull(ret, DbLogEventParam.CHANGED_VALUE.getColId(), 
				DefaultChangedValueLogFormatter.format(this.changedValues));
		
		return ret;
	}
	

	
	/**
	 * Null becomes an empty string, so a change from null to "" and from "" to "" log the same
	 * way.
	 */
	private static String getLogValue(Object o){
		String valueText = "";
		if(o != null){
			valueText = o.toString();
		}
		return valueText;
	}
	
	public void appendChangedValue(ChangedValueKey key, Object oldValue, Object newValue){
		this.changedValues.add(new ChangedValue(key, getLogValue(oldValue), getLogValue(newValue)));
	}
	
	public void appendChangedValue(String key, Object oldValue, Object newValue){
		this.changedValues.add(new ChangedValue(key, getLogValue(oldValue), getLogValue(newValue)));
	}
	
	/**
	 * Adds a free-text entry with no key and no old value, with the text stored as the new value.
	 */
	public void appendChangedValueText(String text){
		this.changedValues.add(new ChangedValue((String)null, null, text));
	}
	
	/**
	 * Null is stored as "EMPTY", matching what getInformation returns when nothing was ever set.
	 */
	public void setInformation(String information){
		if(information == null){
			this.information = "EMPTY";
		}else{
			this.information = information;
		}
	}
	
	public boolean isLogToDatabase(){
		return this.type.isLogToDatabase();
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

	public String getLevel() {
    	return level;
    }

	public String getAction() {
    	return action;
    }

	public String getUserId() {
    	return userId;
    }

	public String getInformation() {
    	if(information == null){
    		return "EMPTY";
    	}
    	return information;
    }

	public List<ChangedValue> getChangedValues() {
    	return changedValues;
    }

	/**
	 * Replaces the list by reference; later appends go into the caller's list.
	 */
	public void setChangedValues(List<ChangedValue> changedValues) {
    	this.changedValues = changedValues;
    }

	
}
