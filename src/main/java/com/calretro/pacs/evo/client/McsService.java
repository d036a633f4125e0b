/*
 * Declares the synchronous GWT remote service at the relative path "mcs": it deletes media by id
 * list, returns a job's log as a String and changes the priority of listed media, and any call may
 * throw any exception.
 */
package com.calretro.pacs.evo.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath("mcs")
public interface McsService extends RemoteService {
	
	public void deleteMedia(List<String> mediaId) throws Exception;
	public String getLog(String jobId)throws Exception;
	public void changeMediaPriority(List<String> mediaId, int priority) throws Exception;
	
}
