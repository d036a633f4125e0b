package com.calretro.pacs.services.settings.client.descriptors.messaging;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserName;
import com.calretro.pacs.services.settings.client.descriptors.params.PNformatter;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Single message description
 */
public class UserMsg implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Overloads rather than overrides Object.equals and compares only MessageID, so collection
	 * lookups do not use it. UserMsgThread.isNewMsg calls it directly.
	 */
	boolean equals(UserMsg m){
		return MessageID==m.MessageID;
	}
	private UserName sender;
    private String message;
    private Date date;
    private Date lastModified;
    private List<UserName> seen;
    private boolean important=false;
    private boolean recieved=false;
    private UserMsgThread thread;
    private List<Date> stime;
    private int MessageID=-1;
    /**
     * Requires thread to be set, which addMessage and setMessages do. Returns a new thread that
     * holds only a copy of this message.
     */
    public UserMsgThread setSeen(UserName user){
    	this.addSeen(user);
    	return thread.updateMeSenpai(this);
    }
    public boolean isSeen(UserName user){
    	return seen.contains(user);
    }
    /**
     * Copies only date, sender, important flag, message ID and thread ID. Text, seen list, seen
     * times and lastModified stay null.
     */
    public UserMsg copy(){
    	UserMsg ret  = new UserMsg();
    	{
    		ret.setDate(date);
    		ret.setSender(sender);
    		ret.setImportant(important);
    		ret.setMessageID(MessageID);
    		ret.setThreadID(threadID);
    	}
    	return ret;
    }
    private int threadID=-1;
    /**
     * Requires seen to be non-null. The stored entry is a new UserName with a formatted display
     * name, and an entry already present is not added again.
     */
    public void addSeen(UserName u){
    	String id = u.id;
    	String n = PNformatter.displayText(u.name);
    	UserName user = new UserName(id,n);
    	if(!seen.contains(user))
    		seen.add(user);
    }
    private int targetCount = 0;
	public void setSeen(List<UserName> seen) {
		this.seen = seen;
	}
	public List<UserName> getSeen() {
		return seen;
	}
	private boolean obsolete = false;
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
	public UserName getSender() {
		return sender;
	}
	public void setSender(UserName sender) {
		this.sender = sender;
	}
	@Override
	public String toString(){
		// Requires date and seen to be non-null.
		String ret = "MESSAGE:\nsender:"+this.sender;
		ret+="\ndate:"+this.date.toString();
		ret+="\nmessage:"+this.message;
		ret+="\nseen:"+this.seen.toString();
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
	 * One-way: nothing here clears the flag.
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
