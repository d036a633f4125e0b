/*
 * Describes one user message with sender, recipient, icon, timestamps, text, flags, a thread id
 * and a target list. Every convenience constructor chains down to the full constructor with a null
 * message id, which then generates a random one, so only the no-argument constructor leaves the id
 * null. Constructors given no icon pass NONE, and those without a recipient or sender name pass
 * null.
 */
package com.calretro.pacs.modules.gwt.descriptors.messaging;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * User Message Info
 */
public class UserMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Icon shown with the message.
	 */
	public static enum Icon {
		NONE,
		INFORMATION,
		WARNING,
		ERROR,
		QUESTION
	}
	
	public static enum Properties {
		FROMID,
		TOID,
		ICON,
		STAMP,
		SUBJECT,
		BODY,
		READ
	}
	
	private String			messageID;		// transfer object's message id
	private String			fromRegID;
	private String			fromFullName;	// sender's full name, shown without extra lookups
	private String			toRegID;
	/**
	 * Separate from stamp: no constructor sets it, so it stays null until setDeliveredStamp is
	 * called.
	 */
	private Date			deliveredStamp;
	private Icon			icon;
	private Date			stamp;
	private String			subject;
	private boolean			read;
	
	private String 			body;
	
	/**
	 * Stays -1 until setThreadID assigns a thread.
	 */
	private int threadID = -1;
	/**
	 * Null until setTargets is called; no constructor fills it.
	 */
	private List<UserGroupName> targets;
	private boolean important = false;
	
	public UserMessage() {}
	
	public UserMessage(String body) {
		this(null, null, Icon.NONE, null, null, body);
	}
	
	public UserMessage(String subject, String body) {
		this(null, null, Icon.NONE, null, subject, body);
	}
	
	public UserMessage(String fromRegID, String subject, String body) {
		this(fromRegID, null, Icon.NONE, null, subject, body);
	}
	
	public UserMessage(String fromRegID, String toRegID, String subject, String body) {
		this(fromRegID, toRegID, Icon.NONE, null, subject, body);
	}

	/**
	 * The Date overload leaves the recipient null, whereas the four-String overload sets it and
	 * leaves the stamp null.
	 */
	public UserMessage(String fromRegID, Date stamp, String subject, String body) {
		this(fromRegID, null, Icon.NONE, stamp, subject, body);
	}
	
	public UserMessage(String fromRegID, String toRegID, Date stamp, String subject, String body) {
		this(fromRegID, toRegID, Icon.NONE, stamp, subject, body);
	}
	
	/**
	 * Takes an explicit icon but no recipient.
	 */
	public UserMessage(String fromRegID, Icon icon, Date stamp, String subject, String body) {
		this(fromRegID, null, icon, stamp, subject, body);
	}
	
	/**
	 * Passes null for the sender's full name.
	 */
	public UserMessage(String fromRegID, String toRegID, Icon icon, Date stamp, String subject, String body) {
		this(fromRegID, null, toRegID, icon, stamp, subject, body);
	}
	
	public UserMessage(String fromRegID, String fromFullName, String toRegID, Icon icon, Date stamp, String subject, String body) {
		this(fromRegID, fromFullName, toRegID, icon, stamp, subject, body, false);
	}
	
	/**
	 * This overload and every shorter one pass a null message id, so each message built through
	 * them gets a generated id.
	 */
	public UserMessage(String fromRegID, String fromFullName, String toRegID, Icon icon, Date stamp, String subject, String body, boolean read) {
		this(null, fromRegID, fromFullName, toRegID, icon, stamp, subject, body, read);
	}
	
	/**
	 * A null messageID is replaced with 40 characters picked by java.util.Random from the 62 ASCII
	 * letters and digits; a supplied id is kept as given. The remaining fields go through their
	 * setters, except body, which is assigned directly.
	 */
	public UserMessage(String messageID, String fromRegID, String fromFullName, String toRegID, Icon icon, Date stamp, String subject, String body, boolean read) {
		if(messageID == null ) {
			// generate a random 40-character alphanumeric id
			String sampleAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
			Random random = new Random();
			char[] buf = new char[40];
		
			for (int i = 0; i < 40; ++i) {
				buf[i] = sampleAlphabet.charAt(random.nextInt(sampleAlphabet.length()));
			}
			this.messageID = new String(buf);
		} else {
			this.messageID = messageID;
		}
		setRecipientID(toRegID);
		setSenderID(fromRegID);
		setSubject(subject);
		setIcon(icon);
		setStamp(stamp);
		setSenderFullName(fromFullName);
		setRead(read);
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Date getStamp() {
		return stamp;
	}

	/**
	 * Keeps the caller's Date object itself, so later changes to it show through here.
	 */
	public void setStamp(Date stamp) {
		this.stamp = stamp;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public String getSenderID()	{
		return fromRegID;
	}

	public void setSenderID(String fromRegID) {
		this.fromRegID = fromRegID;
	}

	public String getMessageID() {
		return messageID;
	}

	public String getRecipientID() {
		return toRegID;
	}

	public void setRecipientID(String toRegID) {
		this.toRegID = toRegID;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getSenderFullName() {
		return fromFullName;
	}

	public void setSenderFullName(String fromFullName) {
		this.fromFullName = fromFullName;
	}

	public boolean isRead() {
		return read;
	}
	
	public void setRead(boolean read) {
		this.read = read;
	}

	public Date getDeliveredStamp() {
		return deliveredStamp;
	}

	public void setDeliveredStamp(Date deliveredStamp) {
		this.deliveredStamp = deliveredStamp;
	}

	public List<UserGroupName> getTargets() {
		return targets;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setTargets(List<UserGroupName> targets) {
		this.targets = targets;
	}

	public boolean isImportant() {
		return important;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}

	public int getThreadID() {
		return threadID;
	}

	public void setThreadID(int threadID) {
		this.threadID = threadID;
	}
	
}
