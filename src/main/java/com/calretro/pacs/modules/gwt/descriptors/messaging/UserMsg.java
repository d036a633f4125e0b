/*
 * Represents one message inside a messaging thread, with its sender, text, dates, the users who
 * have seen it and a link back to its UserMsgThread. Marking a message seen records the viewer
 * here and then hands the message to the thread, whose result is returned. The seen list and the
 * seen-time list start null and must be set before the seen-tracking methods run.
 */
package com.calretro.pacs.modules.gwt.descriptors.messaging;

import com.calretro.pacs.modules.gwt.helper.PNformatter;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * User Message Info
 */
public class UserMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	private UserGroupName sender;
	private List<Date> stime;
	private String message;
	private Date date;
	private Date lastModified;
	private List<UserGroupName> seen;
	private boolean important = false;
	private boolean recieved  = false;
	private UserMsgThread thread;
	/**
	 * -1 until setMessageID is called.
	 */
	private int MessageID = -1;
	private int threadID = -1;
	private int targetCount = 0;
	private boolean obsolete = false;
	
	
	/**
	 * Two messages match when their numeric message ids are equal; because both default to -1,
	 * messages with no id assigned match each other.
	 */
	boolean equals(UserMsg m) {
		return this.MessageID == m.MessageID;
	}
	
	/**
	 * Adds the user through addSeen and then returns what thread.updateMeSenpai gives back for
	 * this message; thread and seen must both be set.
	 */
	public UserMsgThread setSeen(UserGroupName user) {
		this.addSeen(user);
		return thread.updateMeSenpai(this);
	}
	
	public List<UserGroupName> getSeen() {
		return seen;
	}
	
	public boolean isSeen(UserGroupName user) {
		return seen.contains(user);
	}
	
	/**
	 * Copies sender, text, date, importance and both ids; seen users, seen times, thread,
	 * received, target count, obsolete and last modified keep their defaults, and the sender
	 * object is shared rather than duplicated.
	 */
	public UserMsg copy() {
		UserMsg ret = new UserMsg();
		ret.setDate(date);
		ret.setSender(sender);
		ret.setImportant(important);
		ret.setMessageID(MessageID);
		ret.setThreadID(threadID);
		ret.setMessage(message);
		return ret;
	}
	
	/**
	 * Stores a new UserGroupName built from the same id and a display name formatted by
	 * PNformatter, so the seen list never holds the caller's object. The contains check uses
	 * UserGroupName.equals, which matches by id but treats deleted entries as unequal, so a
	 * deleted entry with the same id does not block the add.
	 */
	public void addSeen(UserGroupName u) {
		String id = u.getId();
		String n = PNformatter.displayText(u.getDisplayName());
		UserGroupName user = new UserGroupName(id,n);
		if(!seen.contains(user))
			this.seen.add(user);
	}

	public void setSeen(List<UserGroupName> seen) {
		this.seen = seen;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public UserGroupName getSender() {
		return sender;
	}

	public void setSender(UserGroupName sender) {
		this.sender = sender;
	}
	
	@Override
	public String toString() {
		String ret = "MESSAGE:";
		ret+= "\nthreadID:"+threadID;
		ret+= "\nmessageID:"+MessageID;
		ret+= "\nsender:"+sender;
		ret+= "\ndate:"+(date==null?"null":date.toString());
		ret+= "\nmessage:"+message;
		ret+= "\nseen:"+(seen==null?"null":seen.toString());
		return ret;
	}

	public boolean isImportant() {
		return important;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}

	public boolean isRecieved() {
		return recieved;
	}

	public void setRecieved(boolean recieved) {
		this.recieved = recieved;
	}

	public UserMsgThread getThread() {
		return thread;
	}

	public void setThread(UserMsgThread thread) {
		this.thread = thread;
	}
	
	public List<Date> getSeenTime() {
		return stime;
	}
	
	public void setSeenTime(List<Date> stime) {
		this.stime = stime;
	}

	public int getMessageID() {
		return MessageID;
	}

	public void setMessageID(int messageID) {
		MessageID = messageID;
	}

	public int getThreadID() {
		return threadID;
	}

	public void setThreadID(int threadID) {
		this.threadID = threadID;
	}
	
	public int getTargetCount() {
		return targetCount;
	}
	
	public void setTargetCount(int targetCount) {
		this.targetCount = targetCount;
	}
	
	public boolean isObsolete() {
		return obsolete;
	}
	
	/**
	 * One-way: the flag can be set but never cleared.
	 */
	public void setObsolete() {
		this.obsolete = true;
	}
	
	public Date getLastModified() {
		return lastModified;
	}
	
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
