/*
 * Declares the synchronous GWT remote service at the relative path "messaging" for user messages
 * and threads. It sends messages, fetches paged message data by type for the current user or, in
 * the admin variant, for a named user, marks messages read or starred, deletes messages and
 * threads, and looks up users and groups page by page. Every call can fail with EPException.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.modules.gwt.descriptors.messaging.MessagingData;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMessage;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsgThread;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath("messaging")
public interface MessagingService extends RemoteService {

	public void updateThread(UserMsgThread threadMsg) throws EPException;
	/**
	 * Returns an Integer from the server in place of void, unlike the other write calls.
	 */
	public Integer send(UserMessage message) throws EPException;
	public MessagingData fetchAll(int typeId, int pageNumber) throws EPException;
	public MessagingData fetchAllAdmin(String user, int typeId, int pageNumber) throws EPException;
	public void markAsRead(String messageId, boolean markAsRead) throws EPException;
	public void markAsStarred(String messageId) throws EPException;
	public void delete(String messageId) throws EPException;
	public List<UserGroupName> getUsersGroups(String userNameFilter, int page, List<UserGroupName> addMusers) throws EPException;
	public List<UserGroupName> getAllUsersForSupport(String userNameFilter, int page, List<UserGroupName> addMusers) throws EPException;
	/**
	 * Unlike delete, these take a user name and numeric ids rather than a string message id.
	 */
	public void deleteMsg(String user, int msgId) throws EPException;
	public void deleteThread(String user, int threadId, int msgTypeId) throws EPException; 

}
