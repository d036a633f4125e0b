/*
 * Asynchronous mirror of the messaging service used by client code. Each method takes the same
 * parameters as its synchronous counterpart plus a trailing AsyncCallback, whose type is the boxed
 * return type: Void for void methods, Integer for send. GWT RPC pairs the two interfaces by name,
 * so a signature change in one must be matched in the other.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.modules.gwt.descriptors.messaging.MessagingData;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMessage;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsgThread;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface MessagingServiceAsync {
	
	public void updateThread(UserMsgThread threadMsg, AsyncCallback<Void> callback);
	/**
	 * The Integer that the synchronous send returns arrives through the callback.
	 */
	public void send(UserMessage message, AsyncCallback<Integer> callback);
	public void fetchAll(int typeId, int pageNumber, AsyncCallback<MessagingData> callback);
	public void fetchAllAdmin(String user, int typeId, int pageNumber, AsyncCallback<MessagingData> callback);
	public void markAsRead(String messageId, boolean markAsRead, AsyncCallback<Void> callback);
	public void markAsStarred(String messageId, AsyncCallback<Void> callback);
	public void delete(String messageId, AsyncCallback<Void> callback);
	public void getUsersGroups(String userNameFilter, int page, List<UserGroupName> addMusers, AsyncCallback<List<UserGroupName>> callback);
	public void getAllUsersForSupport(String userNameFilter, int page, List<UserGroupName> addMusers, AsyncCallback<List<UserGroupName>> callback);
	public void deleteMsg(String user, int msgId, AsyncCallback<Void> callback);
	public void deleteThread(String user, int threadId, int msgTypeId, AsyncCallback<Void> callback); 

}
