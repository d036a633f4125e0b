package com.calretro.pacs.services.settings.client.descriptors.messaging;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Single thread description
 */
public class UserMsgThread implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<UserName> members;
	private List<UserMsg> messages = new ArrayList<UserMsg>();
	/**
	 * An empty member list means broadcast. Requires members to be non-null.
	 */
	public boolean isBroadcast(){
		return this.members.size()==0;
	}
	boolean isNewMsg(UserMsg m){
		for(int i=0;i<this.messages.size();i++){
			if(this.messages.get(i).equals(m)){
				return false;
			}
		}
		return true;
	}
	/**
	 * The new thread shares this member list rather than a copy, and holds one copied message.
	 */
	public UserMsgThread updateMeSenpai(UserMsg id){
		UserMsgThread umt = new UserMsgThread();
		{
			umt.setMembers(this.members);
			umt.setThreadID(this.threadID);
			umt.addMessage(id.copy());
		}
		return umt;
	}
	/**
	 * Has a side effect: messages returned here are marked seen by me in this thread. Important
	 * messages are never included, and the copies carry no text.
	 */
	public UserMsgThread getCopy(UserName me){
		   UserMsgThread umt = new UserMsgThread();
	        {
	            umt.setMembers(this.members);
	            for(int j=0;j<this.messages.size();j++)
	                if(!this.messages.get(j).isImportant() && (!this.messages.get(j).isSeen(me))){
	                	this.messages.get(j).addSeen(me);
	                	umt.addMessage(this.messages.get(j).copy());
	                }
	        }
	        return umt;
	}
	public int getNewCount(String id,String full){
		return getNewCount(new UserName(id,full));
	}
	/**
	 * Counts messages neither seen by me nor sent by me. The sender is compared with equals, while
	 * isNew compares only the id.
	 */
	public int getNewCount(UserName me){
		int ret =0;
		for(int i=0;i<this.messages.size();i++)
			if(!this.messages.get(i).getSeen().contains(me))
				if(!this.messages.get(i).getSender().equals(me))
					ret++;
		return ret;
	}
	/**
	 * Drops the oldest messages from the front. For example, 5 messages with hl 3 lose the first
	 * two, and hl 0 or less empties the list.
	 */
	public void applyHistoryLength(int hl){
		while(messages.size()>hl) messages.remove(0);
	}
	/**
	 * True if n holds a message not sent by me whose MessageID is absent here.
	 */
	public boolean hasNewMsg(UserName me,UserMsgThread n){//Sent because somehow there is a new message, check if it isnt from me...
		//means current doesnt have it but new is
		for(int i=0;i<n.messages.size();i++)
		{
			if(n.messages.get(i).getSender().equals(me)) continue;//its me!!!!
			if(this.isNewMsg(n.messages.get(i))) return true;
		}
		return false;
	}
	private Date lastModified;
	public void setLastModified(Date d){this.lastModified=d;}
	/**
	 * Without an explicit value, falls back to the latest message lastModified. Fails on an empty
	 * message list.
	 */
	public Date getLastModified(){
		if(lastModified!=null) return lastModified;
		Date ret = this.messages.get(0).getLastModified();
		for(int i=1;i<this.messages.size();i++)
			if(this.messages.get(i).getLastModified().after(ret))
				ret = this.messages.get(i).getLastModified();
		return ret;
	}
	public boolean isNew(UserName me){
		for(int i=0;i<this.messages.size();i++){
			if(!this.messages.get(i).getSeen().contains(me))
				if(!this.messages.get(i).getSender().id.equals(me.id))
					return true;
		}
		return false;
	}
	private int threadID=-1;
	public boolean isNewImportant(UserName me){
		for(int i=0;i<this.messages.size();i++){
			if(!this.messages.get(i).getSeen().contains(me))
				if(this.messages.get(i).isImportant())
					if(!this.messages.get(i).getSender().equals(me))
						return true;
		}
		return false;
	}
	
	/**
	 * Overloads rather than overrides Object.equals and compares threadID only.
	 */
	public boolean equals(UserMsgThread other){
		if(this.threadID == other.threadID) return true;
		return false;
	}
	/**
	 * Order does not matter. Sizes must match and each list must contain every element of the
	 * other.
	 */
	public boolean equalsMembers(List<UserName> l){
		if(members.size()!=l.size()) return false;
		for(int i=0;i<members.size();i++)
			if(!members.contains(l.get(i))) return false;
		for(int i=0;i<l.size();i++)
			if(!l.contains(members.get(i))) return false;
		return true;
	}
	public UserMsgThread updateMsgs(List<UserMsg> list, UserName me, boolean clicked){
		UserMsgThread ret = new UserMsgThread();
		{
			ret.setMembers(this.members);
		}
		for(int i=0;i<list.size();i++){
			boolean found = false;
			for(int j=0;j<this.messages.size();j++) 
				if(this.messages.get(j).getDate().equals((list.get(i).getDate()))){
					this.messages.set(j, list.get(i));
					found = true;
					break;
				}
			if(!found){
				if(clicked && !list.get(i).isImportant()){
					if(!list.get(i).getSeen().contains(me)){//Means didnt see
						list.get(i).getSeen().add(me);
						ret.addMessage(list.get(i).copy());
					}
				}
				this.messages.add(list.get(i));
			}
		}
		return ret;
	}
	public void addMessageToFront(UserMsg m){
		m.setThread(this);
		this.messages.add(0,m);
	}
	public void addMessage(UserMsg m){
		m.setThread(this);
		this.messages.add(m);
	}
	/**
	 * Fails on an empty message list.
	 */
	public int getLastID(){
		int ret =this.messages.get(this.messages.size()-1).getMessageID(); 
		return ret;
	}
	public List<UserMsg> getMessages() {
		return messages;
	}
	/**
	 * Each message is pointed back at this thread before the list is adopted.
	 */
	public void setMessages(List<UserMsg> messages) {
		for(int i=0;i<messages.size();i++)
			messages.get(i).setThread(this);
		this.messages = messages;
	}
	public List<UserName> getMembers() {
		return members;
	}
	/**
	 * Creates the list on first use and skips duplicates.
	 */
	public void addMember(UserName m){
		if(members==null) this.members = new ArrayList<UserName>();
			if(!members.contains(m))
				members.add(m);
	}
	public void setMembers(List<UserName> members) {
		this.members = members;
	}
	@Override
	public String toString(){
		String ret = "Members:"+members.toString();
		for(int i=0;i<messages.size();i++)
			ret+="\n"+messages.get(i).toString();
		return ret;
	}
	public int getThreadID() {
		return threadID;
	}
	public void setThreadID(int threadID) {
		this.threadID = threadID;
	}
}
