package com.calretro.pacs.services.settings.client.descriptors.messaging;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserName;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps thread IDs to the set of their members.
 */
public class ThreadData implements Serializable{
	public String debug(){
		if(data==null) return "ThreadData null!";
		if(data.size()==0) return "ThreadData empty!";
		String ret = "ThreadData:\n";
		for(int i=0;i<data.size();i++){
			SimpleEntry<Integer,Set<UserName>> entry = data.getItems().get(i);
			ret+="ThreadID:"+entry.getKey()+" members:";
			Set<UserName> set = entry.getValue();
			// Members are joined with "|" and the line ends with a newline after the last one, so
			// an entry with an empty set writes no newline.
			for(int j=0;j<set.size();j++){
				ret+=set.toArray()[j];
				if(j<set.size()-1) ret+="|";
				else ret+="\n";
			}
		}
		return ret;
	}
	private KeyValueList<Integer,Set<UserName>> data = new KeyValueList<Integer, Set<UserName>>();
	public void add(int id,Set<UserName> members){data.add(id, members);}
	/**
	 * Registers the thread with an empty member set.
	 */
	public void addKey(int k){data.add(k, new HashSet<UserName>());}
	/**
	 * If the key has no set yet, a new set is stored under it before the member is added.
	 */
	public void addMember(int k, UserName m){Set<UserName> l = data.get(k); if(l==null){l=new HashSet<UserName>(); data.add(k, l);} l.add(m);}
	
	/**
	 * Returns the key of the first entry that checkList accepts for these members, or -1 if none
	 * does.
	 */
	public int threadExists(List<UserName> members){
		for(int i=0;i<data.size();i++)//For thread list
			if(checkList(data.getValues().get(i), members))
				return data.getItems().get(i).getKey();
		return -1;
	}
	
	private boolean checkList(Set<UserName> dl, List<UserName> ul){
		for(int i=0;i<ul.size();i++)
			if(!dl.contains(ul.get(i).id))
				return false;
		
		return true;
	}	
}
