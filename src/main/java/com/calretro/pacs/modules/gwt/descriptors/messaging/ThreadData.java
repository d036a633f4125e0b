/*
 * Maps integer thread ids to sets of member names and answers which thread, if any, already covers
 * a given list of members. Threads are registered with add or addKey, while addMember creates the
 * set on first use.
 */
package com.calretro.pacs.modules.gwt.descriptors.messaging;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThreadData implements Serializable{

	/**
	 * Lists each thread id followed by its members separated by "|"; a thread whose member set is
	 * empty contributes its id with no trailing newline, so the next thread continues on the same
	 * line.
	 */
	public String debug() {
		if(data == null)
			return "ThreadData null!";
		if(data.size()==0)
			return "ThreadData empty!";
		String  ret = "ThreadData:\n";
		for(int i=0;i<data.size();i++) {
			ret += "ThreadID:"+((SimpleEntry) data.getItems().get(i)).getKey()+" members:";
				Set<UserGroupName> set = (Set) ((SimpleEntry) data.getItems().get(i)).getValue();
				for(int j=0;j<set.size();j++) {
					ret+=set.toArray()[j];
					if(j<set.size()-1)
						ret+="|";
					else
						ret+="\n";
				}
		}
		return ret;
	}
	
	private KeyValueList<Integer, Set<UserGroupName>> data = new KeyValueList<Integer, Set<UserGroupName>>();
	
	public void add(int id, Set<UserGroupName> members) {
		data.add(id, members);
	}
	
	public void addKey(int k) {
		data.add(k, new HashSet<UserGroupName>());
	}
	
	/**
	 * When the lookup under k returns null, a new set is created and stored under k before the
	 * member is added to it.
	 */
	public void addMember(int k, UserGroupName  m) {
		Set<UserGroupName> l = data.get(k);
		if(l==null){
			l = new HashSet<UserGroupName>();
			data.add(k,l);
		}
		l.add(m);
	}
	
	/**
	 * Returns the key of the first thread, in list order, whose set contains every given member,
	 * or -1 if none does. The set may hold extra members, and an empty list matches the first
	 * thread when one exists.
	 */
	public int threadExists(List<UserGroupName> members) {
		for(int i=0;i<data.size();i++) {
			if(checkList((Set) data.getValues().get(i), members)) {
				return (Integer) ((SimpleEntry) data.getItems().get(i)).getKey();
			}
		}
		return -1; // doesnt
	}
	
	private boolean checkList(Set<UserGroupName> dl, List<UserGroupName> ul) {
		for(int i=0;i<ul.size();i++) {
			if(!dl.contains(ul.get(i)))
				return false;
		}
		return true;
	}
}
