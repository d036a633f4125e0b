/*
 * Describes one callback hook: its name, enabled flag, target URL, message format, the actions
 * that trigger it, the fields it sends, and its last-log references. No field has a setter, so
 * every value is fixed by the constructor. The lists are still shared with the caller, though.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook;

import java.io.Serializable;
import java.util.List;

public class CallbackHookRecord implements Serializable {
	
	private static final long serialVersionUID = 1L;
 	/**
 	 * Five column ids held as the default notification field set.
 	 */
 	public static final String[] DEFAULT_NOTIFICATION_COLIDS = { "0LAC", "0LLD", "0LPA", "SYUI", "0LUI" } ;
	
	private boolean createNew;
	
	private String name;
	private boolean enabled;
	private String url;
	private CallbackHookFormatEnum messageFormat;
	private List<String> triggerActions;
	private List<String> notificationFields;
	
	//for reference
	private String lastLogId;
	/**
	 * Kept for reference alongside lastLogId; nothing in this class reads it beyond the getter and
	 * toString.
	 */
	private String lastLogDATM;
	
	/**
	 * Leaves both booleans false and every reference null.
	 */
	protected CallbackHookRecord() {
	}
	
	public CallbackHookRecord(boolean createNew, String name, boolean enabled, String url,
			CallbackHookFormatEnum messageFormat, List<String> triggerActions,
			List<String> notificationFields, String lastLogId, String lastLogDATM) {
		super();
		this.createNew = createNew;
		this.name = name;
		this.enabled = enabled;
		this.url = url;
		this.messageFormat = messageFormat;
		this.triggerActions = triggerActions;
		this.notificationFields = notificationFields;
		this.lastLogId = lastLogId;
		this.lastLogDATM = lastLogDATM;
	}
		
	/**
	 * Prints the name under the label Id/Name and leaves out createNew.
	 */
	@Override
	public String toString() {
		return "{Id/Name=" + name + ", Enabled=" + enabled
				+ ", URL=" + url + ", Format=" + messageFormat + ", Actions="
				+ triggerActions + ", Fields="
				+ notificationFields + ", LastLogId=" +lastLogId+", LastLogDATM="+lastLogDATM+ "}";
	}
	
	public boolean isCreateNew(){
		return createNew;
	}	

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getUrl() {
		return url;
	}

	public CallbackHookFormatEnum getMessageFormat() {
		return messageFormat;
	}

	public List<String> getTriggerActions() {
		return triggerActions;
	}

	public List<String> getNotificationFields() {
		return notificationFields;
	}

	public String getLastLogId() {
		return lastLogId;
	}

	public String getLastLogDATM() {
		return lastLogDATM;
	}

}
