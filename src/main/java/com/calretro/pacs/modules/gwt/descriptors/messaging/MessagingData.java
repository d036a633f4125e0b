/*
 * Bundles thread membership data, the list of message threads and a timestamp taken when the
 * object is created.
 */
package com.calretro.pacs.modules.gwt.descriptors.messaging;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MessagingData implements Serializable{
	public ThreadData tdata;
	public Date time = new Date();
	public List<UserMsgThread> threads;
	
	/**
	 * Emits one line per thread with a 1-based index and its message count, e.g. "thread 1,
	 * messages 3"; threads must not be null.
	 */
	public String toDebugString() {
		String ret = "";
		for(int i=0;i<threads.size();i++){
			ret+="thread "+(i+1)+", messages "+threads.get(i).getMessages().size()+"\n";
		}
		return ret;
	}
}
