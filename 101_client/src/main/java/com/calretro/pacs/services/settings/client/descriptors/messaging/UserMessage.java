package com.calretro.pacs.services.settings.client.descriptors.messaging;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * This is the class to use for all messaging!
 *
 */
public class UserMessage implements Serializable {

	/**
	 * Fixed version for serialized instances; change it only when old serialized forms should stop
	 * loading.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * Icons to use when displaying message in a list
	 *
	 */
	public enum Icon {
		NONE, INFORMATION, WARNING, ERROR, QUESTION
	}

	public enum Properties {
		FROMID, TOID, ICON, STAMP, SUBJECT, BODY, READ
	}

	private String messageID;
	private String fromRegID;   //ID not username
	private String fromFullName; //Full name of sender
	private String toRegID;
	private Date stamp;
	private Date deliveredStamp;
	private String subject;
	private Icon icon;
	private String body;
	private boolean read;
	/**
	 * Stays -1 until a thread is assigned, the same value ThreadData.threadExists returns for no
	 * match.
	 */
	private int threadID=-1;
	private List<UserName> targets;
	private boolean important=false;

	public UserMessage(){}
	
	public UserMessage(String body) {
		this(null, null, Icon.NONE, null, null, body);
	}

	public UserMessage(String subject, String body) {
		this(null, null, Icon.NONE, null, subject, body);
	}

	public UserMessage(String fromRegID, String subject, String body) {
		this(fromRegID, null, Icon.NONE, null, subject, body);
	}
	
	/**
	 * With a literal null as the second argument this overload and the one taking a Date are
	 * ambiguous, so the argument needs a cast.
	 */
	public UserMessage(String fromRegID, String toRegID, String subject, String body) {
		this(fromRegID, toRegID, Icon.NONE, null, subject, body);
	}

	public UserMessage(String fromRegID, Date stamp, String subject, String body) {
		this(fromRegID, null, Icon.NONE, stamp, subject, body);
	}
	
	/**
	 * A literal null second argument is ambiguous between this overload and the one taking an
	 * Icon, so it needs a cast.
	 */
	public UserMessage(String fromRegID, String toRegID, Date stamp, String subject, String body) {
		this(fromRegID, toRegID, Icon.NONE, stamp, subject, body);
	}

	public UserMessage(String fromRegID, Icon icon, Date stamp, String subject, String body) {
		this(fromRegID, null, icon, stamp, subject, body);
	}

	/**
	 * Forwards with a null sender full name.
	 */
	public UserMessage(String fromRegID, String toRegID, Icon icon, Date stamp, String subject, String body) {
		this(fromRegID, null, toRegID, icon, stamp, subject, body);
	}
	
	public UserMessage(String fromRegID, String fromFullName, String toRegID, Icon icon, Date stamp, String subject, String body) {
		this(fromRegID, fromFullName, toRegID, icon, stamp, subject, body, false);
	}

	public UserMessage(String fromRegID, String fromFullName, String toRegID, Icon icon, Date stamp, String subject, String body,  boolean read) {
		this(null, fromRegID, fromFullName, toRegID, icon, stamp, subject, body, read);
	}

	
	/**
	 * All other constructors end here. A null messageID gets a random one.
	 */
	public UserMessage(String messageID, String fromRegID, String fromFullName, String toRegID, Icon icon, Date stamp, String subject, String body,  boolean read) {
		
		//generate random message ID
		if (messageID == null) {
		    // 62 symbols over 40 positions gives 62^40 possible IDs. Uniqueness is only probable
		    // and is never checked.
		    String sampleAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789" ;  
		    Random random = new Random() ;  
		    char[] buf = new char[40] ;
		    for (int idx = 0; idx < buf.length; ++idx) {  
		      buf[idx] = sampleAlphabet.charAt(random.nextInt(sampleAlphabet.length())) ;  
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
		
		// The body is assigned directly, while the other fields go through their setters.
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

	public void setStamp(Date stamp) {
		this.stamp = stamp;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public String getSenderID() {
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
	
	public List<UserName> getTargets() {
		return targets;
	}
	
	public void setTargets(List<UserName> targets) {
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
