/*
 * Callback counterpart of MessagingService for which GWT generates the client proxy; each method
 * matches one there by name and parameter types with an AsyncCallback appended. The Void callbacks
 * receive null on success, so completion rather than a value is the signal.
 */
package com.calretro.pacs.common.services.rpc.client;

import com.calretro.pacs.common.descriptors.dashlet.shared.types.messaging.UserName;
import com.calretro.pacs.common.descriptors.settings.messaging.MessagingData;
import com.calretro.pacs.common.descriptors.settings.messaging.UserMessage;
import com.calretro.pacs.common.descriptors.settings.messaging.UserMsgThread;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface MessagingServiceAsync {
	void updateThread(UserMsgThread thread, AsyncCallback<Void> callback);
	/**
	 * send's Integer result arrives boxed in onSuccess, so it can be null if the server returns
	 * null.
	 */
	void send(UserMessage msg, AsyncCallback<Integer> callback);
	void fetchAll(int startNo, int threadCount, AsyncCallback<MessagingData> callback);
	void fetchAllAdmin(String searchTerm, int startNo, int threadCount, AsyncCallback<MessagingData> callback);
	void markAsRead(String threadId, boolean isMarkAsRead, AsyncCallback<Void> callback);
	void markAsStarred(String threadId, AsyncCallback<Void> callback);
	void delete(String threadId, AsyncCallback<Void> callback);
	void getUsersGroups(AsyncCallback<List<UserName>> callback);
	void getAllUsersForSupport(AsyncCallback<List<UserName>> callback);
	void deleteMsg(String threadId, int index, AsyncCallback<Void> callback);
	void deleteThread(String user, int start, int count, AsyncCallback<Void> callback);
}
