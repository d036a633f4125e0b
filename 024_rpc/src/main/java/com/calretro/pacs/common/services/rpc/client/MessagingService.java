/*
 * Declares the synchronous GWT RPC contract for user messaging at rpc/messaging, two levels above
 * the module base URL: sending messages, paging threads for users and for admins, marking,
 * starring and deleting threads or single messages, and listing user names. Each method declares
 * EPException, which GWT hands to the async callback's onFailure as that type.
 */
package com.calretro.pacs.common.services.rpc.client;

import com.calretro.pacs.common.descriptors.dashlet.shared.types.messaging.UserName;
import com.calretro.pacs.common.descriptors.exception.EPException;
import com.calretro.pacs.common.descriptors.settings.messaging.MessagingData;
import com.calretro.pacs.common.descriptors.settings.messaging.UserMessage;
import com.calretro.pacs.common.descriptors.settings.messaging.UserMsgThread;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath("../../rpc/messaging")
public interface MessagingService extends RemoteService {
	void updateThread(UserMsgThread thread) throws EPException;
	Integer send(UserMessage msg) throws EPException;
	/**
	 * fetchAll and fetchAllAdmin page by a start number and a thread count; fetchAllAdmin adds a
	 * search term.
	 */
	MessagingData fetchAll(int startNo, int threadCount) throws EPException;
	MessagingData fetchAllAdmin(String searchTerm, int startNo, int threadCount) throws EPException;
	void markAsRead(String threadId, boolean isMarkAsRead) throws EPException;
	void markAsStarred(String threadId) throws EPException;
	void delete(String threadId) throws EPException;
	List<UserName> getUsersGroups() throws EPException;
	List<UserName> getAllUsersForSupport() throws EPException;
	void deleteMsg(String threadId, int index) throws EPException;
	void deleteThread(String user, int start, int count) throws EPException;
}
