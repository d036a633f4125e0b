/*
 * Asynchronous mirror of the "mcs" service: each call returns immediately and delivers its result,
 * or Void, to the given callback.
 */
package com.calretro.pacs.evo.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface McsServiceAsync {
	
	void deleteMedia(List<String> mediaId, AsyncCallback<Void> callback);
	void getLog(String jobId, AsyncCallback<String> callback);
	void changeMediaPriority(List<String> mediaId, int priority, AsyncCallback<Void> callback);
}
