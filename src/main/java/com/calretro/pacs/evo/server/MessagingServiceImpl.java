/*
 * Exposes user messaging to the client. The remote methods forward their arguments to
 * MessagingToolbox together with the session of the current request, so the acting user is taken
 * from the request rather than from the arguments. The overridden methods pass back whatever the
 * toolbox returns.
 */
package com.calretro.pacs.evo.server;

import com.calretro.pacs.evo.client.MessagingService;
import com.calretro.pacs.messaging.MessagingToolbox;
import com.calretro.pacs.modules.gwt.descriptors.messaging.MessagingData;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMessage;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsgThread;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.EPRemoteService;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Date;
import java.util.List;

@SuppressWarnings("serial")
public class MessagingServiceImpl extends EPRemoteService implements MessagingService {

	@Override
	public Integer send(UserMessage message) throws EPException {
		// The returned Integer is the toolbox's value for the sent message, passed back to the
		// client as is.
		return MessagingToolbox.send(getCurrentSession(), message);
	}

	@Override
	public MessagingData fetchAll(int expiration, int history_length) throws EPException {
		// expiration and history_length are not checked here before being passed on.
		return MessagingToolbox.fetchAll(getCurrentSession(), expiration, history_length);
	}
	@Override
	public MessagingData fetchAllAdmin(String userid, int expiration, int history_length) throws EPException {

		// The target userid travels separately from the caller's session, so the toolbox receives
		// both the caller's session and another user's id.
		return MessagingToolbox.fetchAllAdmin(userid, getCurrentSession(), expiration, history_length);
	}

	public List<UserMessage> fetchNew_old(Session session, Date lastMessageDate, int expiration) throws EPException {
		MessagingToolbox.fetchNew_old(getCurrentSession(), lastMessageDate, expiration);
		return null;
	}

	@Override
	public void markAsRead(String messageID, boolean read) throws EPException {
		// The read flag is forwarded as given, so the same call can both mark and unmark a message
		// as read.
		MessagingToolbox.markAsRead(getCurrentSession(), messageID, read);
	}

	@Override
	public void markAsStarred(String messageID) throws EPException {
		MessagingToolbox.markAsStarred(getCurrentSession(), messageID);

	}

	@Override
	public void delete(String messageID) throws EPException {
		MessagingToolbox.delete(getCurrentSession(), messageID);
	}

	@Override
	public List<UserGroupName> getUsersGroups(String filter, int limit, List<UserGroupName> exceptions) throws EPException {
		// The filter, the limit and the exclusion list are forwarded unchanged.
		return MessagingToolbox.getUsersGroups(getCurrentSession(), filter, limit, exceptions);
	}

	@Override
	public void updateThread(UserMsgThread thread) throws EPException {
		MessagingToolbox.updateThread(getCurrentSession(), thread);
	}

	@Override
	public void deleteMsg(String userid, int MessageID) throws EPException {
		MessagingToolbox.deleteMsg(getCurrentSession(), userid, MessageID);
	}

	@Override
	public void deleteThread(String userid, int ThreadID, int MessageID) throws EPException {
		// Both the thread id and a message id are passed on alongside the user id.
		MessagingToolbox.deleteThread(getCurrentSession(), userid, ThreadID, MessageID);
	}

	@Override
	public List<UserGroupName> getAllUsersForSupport(String filter, int limit, List<UserGroupName> ignoreList) throws EPException {
		return MessagingToolbox.getAllUsersForSupport(getCurrentSession(), filter, limit, ignoreList);
	}


}
