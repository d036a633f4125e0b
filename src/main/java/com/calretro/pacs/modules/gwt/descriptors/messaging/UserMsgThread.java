package com.calretro.pacs.modules.gwt.descriptors.messaging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * Contains User Messages as a thread....
 * 
 *
 */
public class UserMsgThread implements Serializable
{
	private static final long serialVersionUID = 1L;
	private List<UserMsg> messages = new ArrayList<UserMsg>(); // List of Messages in this thread.
	private List<UserGroupName> members; // List of members in this thread.
	/**
	 * A message counts as new when no stored message equals it; equality is UserMsg.equals, so
	 * duplicates already held are not new.
	 */
	boolean isNewMsg(UserMsg m)
	{
		for (int i=0; i<messages.size(); i++)
		{
			if (messages.get(i).equals(m))
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * Compares the incoming thread n against this one; messages sent by me never count, so only
	 * another member's unseen message returns true.
	 */
	public boolean hasNewMsg(UserGroupName me,UserMsgThread n)
	{
		// We will walk through messages, and if any isn't from me and is a new message, ret true.
		for (int i=0; i<n.messages.size(); i++)
		{
			if (!n.messages.get(i).getSender().equals(me) && isNewMsg(n.messages.get(i)))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Drops the oldest messages from the front until at most hl remain; hl of zero or less empties
	 * the list.
	 */
	public void applyHistoryLength(int hl)
	{
		while (messages.size()>hl)
		{
			messages.remove(0);
		}
	}
	private int threadID = -1; // ID of this thread.
	private Date lastModified;
	/**
	 * An empty member list marks a broadcast thread; members must be set first, as a null list
	 * throws here.
	 */
	public boolean isBroadcast() 
	{
		return (members.size() == 0);
	}
	/**
	 * Builds a one-message thread for merging: it shares this member list and keeps the thread ID
	 * so the receiver can match it.
	 */
	public UserMsgThread updateMeSenpai(UserMsg msg)
	{
		UserMsgThread umt = new UserMsgThread();
		umt.setMembers(members);
		umt.setThreadID(threadID); // MUST HAVE ID!!
		umt.addMessage(msg.copy()); // Add the new message to thread!
		return umt;
	}
	/**
	 * Marks each copied message seen on this thread's own messages as a side effect, so a second
	 * call for the same user returns no messages; important messages are always skipped.
	 */
	public UserMsgThread getCopy(UserGroupName me) // Only copies messages not yet seen by me (marking them as seen)
	{
		UserMsgThread umt = new UserMsgThread();
		umt.setMembers(members);
		for (int i=0; i<messages.size(); i++)
		{	
			UserMsg msg=messages.get(i);
			// we will make sure it's not important, and has not been seen, then we will send the msg we seen.
			if (!msg.isImportant() && !msg.isSeen(me))
			{
				
				
				msg.addSeen(me);
				umt.addMessage(msg.copy());
			}
		}
		return umt;
	}
	public int getNewCount(String id,String full)
	{
		return getNewCount(new UserGroupName(id,full));
	}
	/**
	 * Counts messages neither seen by me nor sent by me; sender match uses UserGroupName equality.
	 */
	public int getNewCount(UserGroupName me)
	{
		// Messages sent by me are not counted as new.
		int ret = 0;
		for (int i=0; i<messages.size(); i++)
		{
			if (!messages.get(i).getSeen().contains(me) && !messages.get(i).getSender().equals(me))
			{
				ret++;
			}
		}
		return ret;
	}
	public void setLastModified(Date d)
	{
		this.lastModified=d;
	}
	/**
	 * An explicit lastModified wins; otherwise the latest message date is used, which throws on an
	 * empty thread.
	 */
	public Date getLastModified() 
	{
		if (lastModified!=null)
		{
			return lastModified;
		}
		
		Date ret = messages.get(0).getLastModified();
		for (int i=1; i<messages.size(); i++)
		{
			if (messages.get(i).getLastModified().after(ret))
			{
				ret =messages.get(i).getLastModified();
			}
		}
		
		return ret;
	}
	/**
	 * Unlike getNewCount, the sender test here compares only ids, so a sender with the same id but
	 * another full name is still treated as me.
	 */
	public boolean isNew(UserGroupName me)
	{
		for (int i=0; i<messages.size(); i++)
		{
			if (!messages.get(i).getSeen().contains(me) && !messages.get(i).getSender().id.equals(me.id))
			{
				return true;
			}
		}
		return false;
	}
	public boolean isNewImportant(UserGroupName me)
	{
		for (int i=0; i<messages.size(); i++)
		{
			if (!messages.get(i).getSeen().contains(me) && messages.get(i).isImportant() && !messages.get(i).getSender().equals(me))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Overloads rather than overrides Object.equals, so collections and hashing do not use it; two
	 * threads with the default ID of -1 compare equal.
	 */
	public boolean equals(UserMsgThread other)
	{
		if (threadID==other.threadID)
		{
			return true;
		}
		return false;
	}
	/**
	 * Order-insensitive membership test; the size check comes first so both index loops stay in
	 * bounds.
	 */
	public boolean equalsMembers(List<UserGroupName> l)
	{
		if (members.size() != l.size())
		{
			return false;
		}
		for (int i=0; i<members.size(); i++)
		{
			if (!members.contains(l.get(i)))
			{
				return false;
			}
		}
		for (int i=0; i<l.size(); i++)
		{
			if (!l.contains(members.get(i)))
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * Will updateMsgs (contains their details!!) 
	 * @param list List of messages to update with their details.
	 * @return This is a new Msg thread object with everything to Merge Senpai!
	 */
	public UserMsgThread updateMsgs(List<UserMsg> list,UserGroupName me,boolean clicked)
	{
		UserMsgThread ret=new UserMsgThread();
		
		ret.setMembers(this.members);
		for (int i=0; i<list.size(); i++)
		{
			boolean found=false;
			for (int j=0; j<messages.size(); j++)
			{
				if (messages.get(j).getDate().equals(list.get(i).getDate()))
				{
					messages.set(j, list.get(i));
					
					found=true;
					break;
				}
			}
			if (!found)
			{
				if (clicked && !list.get(i).isImportant() && !list.get(i).getSeen().contains(me))
				{
					list.get(i).getSeen().add(me); // Mark the message as seen by me.
					ret.addMessage(list.get(i).copy());
				}
				messages.add(list.get(i));
				
			}
		}
		
		return ret;
	}

	/**
	 * Both add methods point the message back at this thread before storing it.
	 */
	public void addMessageToFront(UserMsg m)
	{
		m.setThread(this);
		messages.add(0, m);
	}
	
	public void addMessage(UserMsg m)
	{
		m.setThread(this);
		messages.add(m);
	}
	/**
	 * Throws on an empty thread; assumes the last message holds the newest ID.
	 */
	public int getLastID()
	{
		return messages.get(messages.size()-1).getMessageID();
	}
	public List<UserMsg> getMessages() {
		return messages;
	}
	/**
	 * Rebinds each message to this thread, then keeps the given list itself rather than a copy.
	 */
	public void setMessages(List<UserMsg> messages) 
	{
		for (int i=0; i<messages.size(); i++)
		{
			messages.get(i).setThread(this);
		}
		this.messages = messages;
	}
	public List<UserGroupName> getMembers() {
		return members;
	}
	/**
	 * Creates the list lazily and ignores duplicates, so members stays a set in practice.
	 */
	public void addMember(UserGroupName m)
	{
		if (members==null)
		{
			members= new ArrayList<UserGroupName>();
		}
		if (!members.contains(m))
		{
			members.add(m);	
		}
	}
	public void setMembers(List<UserGroupName> members) {
		this.members = members;
	}
	@Override
	public String toString() 
	{
		String ret = "ID:"+threadID+" Members:"+members.toString();
		for (int i=0; i<messages.size(); i++)
		{
			ret += "\n"+messages.get(i).toString();
		}
		return ret;
	}
	public int getThreadID() {
		return threadID;
	}
	public void setThreadID(int threadID) {
		this.threadID = threadID;
	}
	
	
	
}
