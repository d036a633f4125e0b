package com.calretro.pacs.services.settings.client.descriptors.messaging;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Class for storing and transmitting Messages
 */
public class MessagingData implements Serializable {
    public List<UserMsgThread> threads;
    public Date time = new Date();
    
    /**
     * Requires threads to be non-null. Writes one line per thread, numbered from 1, e.g. "thread
     * 1, messages 3".
     */
    public String toDebugString(){
        String ret="";
        for(int i=0;i<threads.size();i++){
            ret+="thread "+(i+1)+", messages "+threads.get(i).getMessages().size()+"\n";
        }
        return ret;
    }
    public ThreadData tdata;
}
