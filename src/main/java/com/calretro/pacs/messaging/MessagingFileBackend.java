/*
 * Stores user messaging in SQL tables. Threads (MsgThread) link to target users and groups,
 * messages (MsgElement) carry unread rows in MsgElementNew, and important messages also get
 * per-target rows and acknowledgments. Broadcasts live in their own tables and are shown as a
 * pseudo thread with id -1000. send writes a message through putMessageDB, while getAllMessages
 * and getNewMessages read threads back, filling each message's seen list and resolving display
 * names through a static one-minute cache. updateThread records what the session user has seen and
 * bumps TimeModified so later polls pick the change up. Per-user hiding uses MsgElementDeleted
 * markers that a later send flags for unhiding, and each caught SQLException is logged and not
 * rethrown, so failures surface as null, -1, empty or partial results.
 */
package com.calretro.pacs.messaging;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.messaging.MessagingData;
import com.calretro.pacs.modules.gwt.descriptors.messaging.ThreadData;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMessage;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsg;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsgThread;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.MessagingEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.types.IMType;
import mellevex.types.string.IMTypePANM;
import mellevex.users.UserFile;
import mellevex.util.Helper;

import java.io.File;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Messaging backend storing threads, messages and broadcasts in the database.
 * Single message deletion works on the per user inbox directory.
 */
public class MessagingFileBackend extends MessagingBackend
{
	/**
	 * Dateformat of messaging
	 */
	public static final String MESSAGES_DATE_FORMAT = "EEE MMM dd HH:mm:ss yyyy";

	/**
	 * Pattern used to turn Date limits into the string parameters compared against the timestamp
	 * columns in the queries below.
	 */
	public static final String SQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Source identifier passed with every MessagingEvent sent to LogToolbox.
	 */
	private static final String LOG_IDENTIFICATION = "messaging_backend_service";
	
	/**
	 * Inbox directory chosen from the session at construction; only delete reads it.
	 */
	private UserFile inboxDir;
	/**
	 * Supplies the current user, that user's groups, the envelope for user manager calls and the
	 * session id for events; most methods dereference it.
	 */
	private Session session;
	private UserManagerFacade userManager;
	
	/**
	 * Sets only the user manager; session and inboxDir stay null here, so every method that reads
	 * them needs the Session constructor.
	 */
	public MessagingFileBackend()
	{
		userManager=(UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
	}
	
	public MessagingFileBackend(Session session)
	{
		userManager=(UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
		
		this.session = session;	
		
		// Derived once here, so later changes to the session's users do not move the directory
		// delete works in.
		this.inboxDir = getInboxDir(session);
	}

	@Override
	public Integer send(UserMessage message)
	{
		if(message.getSenderID()==null) //falls back to the session user as sender
		{
			message.setSenderID(session.getUser().getUserId());
		}
		// The interned literal "NewMessageThread" is one object for every instance in the JVM, so
		// sends serialize with each other and with getNewMessages and getNewMessagesAdmin, which
		// lock the same literal.
		synchronized("NewMessageThread")
		{
			synchronized("NewMessageThread"+message.getThreadID())
			{
				// putMessageDB does not write the stamp; the stored row times are left to the
				// database.
				if(message.getStamp()==null)
				{
					message.setStamp(new Date());
				}
				// Returns the thread id the message went into, or null when creating the thread,
				// the message row or a target link of a new thread failed.
				return putMessageDB(message);
			}
		}
	}
	
	@Override
	public void cleanupAfterUser(String userid,String fullname)
	{
		String query;
		// Per-user working rows (hide markers, unread rows, important-message targets) are deleted
		// outright, while rows that history still shows are kept, flagged UserDeleted and given
		// the full name, which readers then display instead of asking the user manager. All
		// statements share one try, so the first SQLException skips the remaining ones.
		try
		{
			//delete user from temporary tables
			query="DELETE FROM MsgElementDeleted WHERE USERID=?";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setStringArg(1,userid);
				sps.executeUpdate();
			}

			query="DELETE FROM MsgElementNew WHERE USERID=?";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setStringArg(1,userid);
				sps.executeUpdate();
			}

			query="DELETE FROM MsgElementToTarget WHERE USERID=?";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setStringArg(1,userid);
				sps.executeUpdate();
			}
			
			query="UPDATE MsgBroadcastAcknowledged SET UserDeleted=TRUE,USERNAME=? WHERE USERID=?";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setStringArg(1,fullname);
				sps.setStringArg(2,userid);
				sps.executeUpdate();
			}

			query="UPDATE MsgThreadToUsers SET UserDeleted=TRUE,USERNAME=? WHERE USERID=?";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setStringArg(1,fullname);
				sps.setStringArg(2,userid);
				sps.executeUpdate();
			}

			// Matched by SenderID, so messages the user sent keep their text and show the stored
			// name as sender.
			query="UPDATE MsgElement SET UserDeleted=TRUE,USERNAME=? WHERE SenderID=?";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setStringArg(1,fullname);
				sps.setStringArg(2,userid);
				sps.executeUpdate();
			}
			
			query="UPDATE MsgBroadcastToUsers SET UserDeleted=TRUE,USERNAME=? WHERE USERID=?";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setStringArg(1,fullname);
				sps.setStringArg(2,userid);
				sps.executeUpdate();
			}
			
			query="UPDATE MsgElementAcknowledged SET UserDeleted=TRUE,USERNAME=? WHERE USERID=?";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setStringArg(1,fullname);
				sps.setStringArg(2,userid);
				sps.executeUpdate();
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	@Override
	public void cleanupAfterGroup(String id)
	{
		// Group links are flagged, not deleted; getThreadsAfter and getAllThreadIdsForUser skip
		// flagged rows, so members stop reaching the thread through that group.
		String query="UPDATE MsgThreadToGroups SET GroupDeleted=TRUE WHERE ID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setStringArg(1,id);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Static and shared by every instance; maps a user id to the raw full name, and the whole map
	 * is dropped by the first getFullName call made more than 60000 ms after the last clear.
	 */
	public static Map<String,String> usernames=new HashMap<>(); //name cache, cleared every minute
	/**
	 * Millisecond time of the last clear; starting at 0 makes the first call clear the empty map
	 * and open the first window.
	 */
	public static long timestamp=0;
	private String getFullName(String id)
	{
		// Group targets carry a leading # and are returned as the id itself, without a lookup.
		if(id.startsWith("#"))
		{
			return id;
		}
		Date d=new Date();
		long time=d.getTime();
		// Example: timestamp 1000 and now 62000 give 61000 > 60000, so the cache is emptied and
		// timestamp becomes 62000.
		if(time-timestamp>60000)
		{
			usernames.clear();
			timestamp=time;
		}
		String name=usernames.get(id);
		if(name!=null)
		{
			// The cache keeps the raw name; displayOrdinaryText is applied on every return, cached
			// or not.
			return IMTypePANM.displayOrdinaryText(session,name);
		}
		User u;
		try
		{
			u = userManager.getUserByUserId(session.getEnvelope(),id);
		}
		catch(SessionException e)
		{
			// Lookup failures return a marker string as the name instead of throwing, and nothing
			// is cached, so the next call retries.
			e.printStackTrace();
			Helper.ERRORLOG(e.getMessage());
			return "ERROR: session exception";
		}
		catch(NotFoundException e)
		{
			e.printStackTrace();
			Helper.ERRORLOG("ERROR: Couldn't find user by id:"+id+" in MessagingFileBackend");
			Helper.ERRORLOG(e.getMessage());
			return "ERROR: not found exception";
		}		
		usernames.put(id,u.getFullName());
		return IMTypePANM.displayOrdinaryText(session,u.getFullName());
	}
	
	/**
	 * Finds the smallest id n where n-1 exists and n does not: ids 1,2,4 give candidates 3 and 5,
	 * and MIN picks 3. Gaps below the lowest id are never reused, and on an empty table MIN is
	 * NULL, which getInt reads as 0. Returns -1 on SQL error.
	 */
	private int findLowestAvailableThreadID()
	{
		String query="SELECT MIN(t1.ThreadID + 1) AS nextID FROM MsgThread t1 LEFT JOIN MsgThread t2 ON t1.ThreadID + 1 = t2.ThreadID WHERE t2.ThreadID IS NULL";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			try(ResultSet rs=sps.executeQuery())
			{
				rs.next(); //executed at least once anyway
				return rs.getInt(1);
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return -1;
	}
	
	/**
	 * Reserves the next id and inserts the bare thread row; -1 means either step failed, which
	 * putMessageDB turns into a null result.
	 */
	private int makeNewThread()
	{
		int id=findLowestAvailableThreadID();
		if(id==-1)
			return -1;
		String query="INSERT INTO MsgThread (ThreadID) VALUE (?)";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,id);
			sps.executeUpdate();
			return id;
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return -1;
	}
	
	/**
	 * Same gap search as findLowestAvailableThreadID, over MessageID: ids 5,6,7 give 8.
	 */
	private int findLowestAvailableElementID()
	{
		String query="SELECT MIN(t1.MessageID + 1) AS nextID FROM MsgElement t1 LEFT JOIN MsgElement t2 ON t1.MessageID + 1 = t2.MessageID WHERE t2.MessageID IS NULL";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			try(ResultSet rs=sps.executeQuery())
			{
				rs.next(); //executed at least once anyway
				return rs.getInt(1);
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return -1;
	}
	
	/**
	 * Inserts the message row under a freshly found id and returns that id, or -1; putMessageDB
	 * passes the body already run through Helper.sqlEncode.
	 */
	private int makeNewELement(int threadID,String text,boolean important,String senderID)
	{
		int id=findLowestAvailableElementID();
		if(id==-1)
			return -1;
		String query="INSERT INTO MsgElement (MessageID,ThreadID,MsgText,Important,SenderID) VALUE (?,?,?,?,?)";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,id);
			sps.setIntArg(2,threadID);
			sps.setStringArg(3,text);
			sps.setBoolArg(4,important);
			sps.setStringArg(5,senderID);
			sps.executeUpdate();
			return id;
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return -1;
	}
	
	/**
	 * Links a group, by id without the # prefix, to a thread; false on SQL error lets putMessageDB
	 * drop the message row and give up.
	 */
	private boolean addTargetGroup(int threadID,String id)
	{
		String query="INSERT INTO MsgThreadToGroups (ID,ThreadID) VALUE (?,?)";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setStringArg(1,id);
			sps.setIntArg(2,threadID);
			sps.executeUpdate();
			return true;
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return false;
	}
	
	/**
	 * Links one user to a thread, with the same false-on-error contract as addTargetGroup.
	 */
	private boolean addTargetUser(int threadID,String userId)
	{
		String query="INSERT INTO MsgThreadToUsers (USERID,ThreadID) VALUE (?,?)";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setStringArg(1,userId);
			sps.setIntArg(2,threadID);
			sps.executeUpdate();
			return true;
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return false;
	}
	
	/**
	 * Replaces the group targets (# prefix) of the list with the members of the groups
	 */
	private void expandTargets(List<UserGroupName> t)
	{
		// The list grows as members are appended and shrinks as groups are removed. limit is the
		// original size, and i advances only past non-group entries, so the originals, which stay
		// in front, are all visited. Example: [#g,u1] with members m1,m2 becomes [#g,u1,m1,m2],
		// then [u1,m1,m2]; i then steps over u1 and m1 and stops at 2.
		int limit=t.size();
		for(int i=0;i<limit&&i<t.size();)
		{
			if(t.get(i).id.startsWith("#"))
			{
				try
				{
					List<BaseUser> users=userManager.getBaseUsersInGroup(session.getEnvelope(),t.get(i).id.substring(1),false);
					for(int j=0;j<users.size();++j)
					{
						t.add(new UserGroupName(users.get(j).getUserId(),users.get(j).getUserName()));
					}
				}
				catch(InsufficientRightsException e)
				{
					Helper.ERRORLOG(e.getMessage());
				}
				catch(SessionException e)
				{
					Helper.ERRORLOG(e.getMessage());
				}
				// The group entry is removed even when its member lookup failed, so such a group
				// contributes no targets.
				t.remove(i);
			}
			else
			{
				++i;
			}
		}
	}
	
	/**
	 * A MsgElementNew row marks the message unread for that user. updateMsgSeenDB and
	 * updateImportantMsgSeenDB delete it, and getSeenForMessage counts as seen every thread member
	 * without such a row.
	 */
	private void addNewTarget(int messageID,String id)
	{
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps("INSERT INTO MsgElementNew (MessageID,USERID) VALUE (?,?)"))
		{
			sps.setIntArg(1,messageID);
			sps.setStringArg(2,id);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	private void updateThreadLastModified(int threadID)
	{
		// LastModified is what getThreadsAfter compares, so a reply brings the thread back into
		// the getAllMessages window.
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps("UPDATE MsgThread SET LastModified=NOW() WHERE ThreadID=?"))
		{
			sps.setIntArg(1,threadID);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Deletes a message from MsgElement table
	 * @param id primary key value
	 */
	private void deleteMsgElement(int id)
	{
		// Used by putMessageDB to drop the message row when linking a target of a new thread
		// fails.
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps("DELETE FROM MsgElement WHERE MessageID=?"))
		{
			sps.setIntArg(1,id);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}

	private void addTargetsToImportantMsg(int msgid,List<String> uids)
	{
		// One statement is reused: the message id is bound once and only the user id changes per
		// row. The session user is skipped, so getTargetCountForMessage counts the other
		// recipients only, and obsoleteCheckForMsg marks the message obsolete when it is read as
		// that user.
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps("INSERT INTO MsgElementToTarget VALUES(?,?)"))
		{
			sps.setIntArg(1,msgid);
			for(int i=0;i<uids.size();++i)
			{
				if(!uids.get(i).equals(session.getUser().getUserId()))
				{
					sps.setStringArg(2,uids.get(i));
					sps.executeUpdate();
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	private void unhideThreadDB(int threadID) //flags the hidden messages of the thread for unhiding when the thread is changed
	{
		// Called on every send, so a new message flags the hide markers of every user on the
		// thread; each user's next read then deletes the marker instead of applying it.
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps("UPDATE MsgElementDeleted SET UnHide=TRUE WHERE ThreadID=?"))
		{
			sps.setIntArg(1,threadID);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	private void unhideThreadDB(String userid,int threadID) //removes the hidden marker of the thread for the user
	{
		// With the marker gone, readMessagesForThread no longer cuts off older messages, so the
		// thread shows from its start again.
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps("DELETE FROM MsgElementDeleted WHERE USERID=? AND ThreadID=?"))
		{
			sps.setStringArg(1,userid);
			sps.setIntArg(2,threadID);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Order matters: hide markers are flagged first, then the thread is created or touched and the
	 * message row written. Target links, important-message targets, unread rows and the sender
	 * acknowledgment follow, and the sent event comes last.
	 */
	private Integer putMessageDB(UserMessage message)
	{
		// Receives the raw id before any new thread is created, so for a new thread it runs with
		// -1.
		unhideThreadDB(message.getThreadID());
		boolean newThread=false;
		int thread=message.getThreadID();
		// -1 asks for a new thread; any other id is treated as existing, gets its LastModified
		// bumped, and has no target links added.
		if(thread==-1)
		{
			thread=makeNewThread();
			newThread=true;
			if(thread==-1)
				return null;
		}
		else
		{
			updateThreadLastModified(thread);
		}
		List<UserGroupName> target=message.getTargets();
		String senderid=message.getSenderID();
		int msg=makeNewELement(thread,Helper.sqlEncode(message.getBody()),message.isImportant(),senderid);
		if(msg==-1)
			return null;
		// Records whether the session user belongs to a targeted group; if not, the sender is
		// linked to a new thread directly so the thread stays reachable for them.
		boolean inGroup=false;
		List<String> targetids=new ArrayList<String>(); //the list of raw user IDs (excluded groups with # prefix)
		for(int i=0;i<target.size();++i)
		{
			String n=target.get(i).id;
			if(n.startsWith("#"))
			{
				if(message.isImportant()) //important messages track their targets user by user
				{
					// For important messages a group is flattened to its current members so
					// acknowledgments can be tracked per user; users who join the group later get
					// no target row.
					Set<String> userSet=userManager.getUserIdsInGroup(n.substring(1));
					for(String userId:userSet)
					{
						targetids.add(userId);
					}
				}
				if(!inGroup)
				{
					List<Group> gs=session.getUser().getGroups();
					for(int j=0;j<gs.size();++j)
					{
						if(n.equals("#"+gs.get(j).getId()))
						{
							inGroup=true;
							break;
						}
					}
				}
				// Target links are written only for a new thread; a failed link removes the
				// message row and ends with null.
				if(newThread&&!addTargetGroup(thread,n.substring(1)))
				{
					deleteMsgElement(msg);
					return null;
				}
			}
			else
			{
				if(message.isImportant())
				{
					targetids.add(n);
				}
				if(newThread&&!addTargetUser(thread,n))
				{
					deleteMsgElement(msg);
					return null;
				}
			}
		}
		addTargetsToImportantMsg(msg,targetids); //adding targets for important messages
		if(newThread&&!inGroup)
		{
			addTargetUser(thread,senderid);
		}
		// Group entries become individual members only here, after the group links were written,
		// so the thread keeps the group link while unread rows go to users.
		expandTargets(target);
		for(int i=0;i<target.size();++i)
		{
			String n=target.get(i).id;
			if(!n.startsWith("#"))
			{
				addNewTarget(msg,n);
			}
		}
		// The sender also gets an unread row unless already listed; the check relies on
		// UserGroupName equality against an entry with an empty name.
		if(!target.contains(new UserGroupName(senderid,"")))
		{
			addNewTarget(msg,senderid);
		}
		if(message.isImportant()) //set seen for the sender, because he/she sent this message
		{
			setSeenForImportantMsgBySender(msg);
		}
		LogToolbox.sendEvent(MessagingEvent.createUserMessageSentEvent(LOG_IDENTIFICATION,this.session.getUser().getUserId(),this.session.getSessionId(),msg,message));
		// Returns the thread id, not the message id; a caller sending into a new thread learns the
		// allocated id this way.
		return thread;
	}

	@Override
	public void reply(String origMessageID, UserMessage message)
	{
	}

	/**
	 * Gets a broadcast messages, if any, from DB
	 */
	private UserMsgThread readBroadcastFromDB(String userid,String date_limit)
	{
		UserMsgThread ret=new UserMsgThread();
		List<Integer> news=getBroadcastsAfter(userid,date_limit);
		// null rather than an empty thread, so getAllMessagesDB adds no broadcast entry when there
		// is nothing to show.
		if(news.size()==0)
			return null;
		for(int i=0;i<news.size();++i)
		{
			// A null lastDate makes a normal broadcast list every recipient in its seen list.
			UserMsg um=getMsgBroadcastDB(news.get(i),null);
			ret.addMessage(um);
		}
		ret.setThreadID(-1000); //pseudo thread consisting of all the broadcasts
		// The empty member list is how updateThread recognises the broadcast pseudo thread when it
		// comes back.
		ret.setMembers(new ArrayList<UserGroupName>());
		return ret;
	}
	
	/**
	 * Gets broadcasts if any from db
	 */
	private UserMsgThread getBroadcastDB(String userid,int expiration)
	{
		// The limit is now minus expiration days, e.g. expiration 7 keeps broadcasts created in
		// the last seven days. It is formatted with SQL_DATE_FORMAT and bound as a string.
		Calendar cal=Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR,-expiration);
		Date limit=cal.getTime();
		SimpleDateFormat sdf=new SimpleDateFormat(SQL_DATE_FORMAT);
		String date_string=sdf.format(limit);
		return readBroadcastFromDB(userid,date_string);
	}
	
	/**
	 * Selects the newly found broadcasts above a certain date 
	 */
	private List<Integer> getBroadcastsAfter(String userid,String date)
	{
		List<Integer> ret=new ArrayList<Integer>();
		// Only recipient rows not flagged UserDeleted and broadcasts created strictly after the
		// limit are returned.
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(
				"SELECT MsgBroadcast.BroadcastID FROM MsgBroadcast JOIN MsgBroadcastToUsers ON MsgBroadcast.BroadcastID=MsgBroadcastToUsers.BroadcastID WHERE TimeCreated>? AND USERID=? AND UserDeleted IS NULL"))
		{
			sps.setStringArg(1,date);
			sps.setStringArg(2,userid);
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					ret.add(rs.getInt("BroadcastID"));
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Selects the thread ids of newly found threads using a certain user and with message that came after some date
	 */
	private List<Integer> getThreadsAfter(String userid,String date)
	{
		List<Integer> ret=new ArrayList<Integer>();
		// The first part finds threads the user is linked to directly, the second finds threads
		// linked to a group the user belongs to through UserGroup. UNION merges them, so a thread
		// reached both ways appears once.
		String query="SELECT MsgThread.ThreadID FROM MsgThread JOIN MsgThreadToUsers ON MsgThread.ThreadID=MsgThreadToUsers.ThreadID WHERE USERID=? AND UserDeleted IS NULL AND MsgThread.LastModified>=?";
		query+=" UNION ";
		query+="SELECT MsgThread.ThreadID FROM MsgThread JOIN MsgThreadToGroups JOIN UserGroup ON MsgThreadToGroups.ID=UserGroup.ID AND MsgThread.ThreadID=MsgThreadToGroups.ThreadID WHERE MsgThreadToGroups.GroupDeleted IS NULL AND USERID=? AND MsgThread.LastModified>=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setStringArg(1,userid);
			sps.setStringArg(2,date);
			sps.setStringArg(3,userid);
			sps.setStringArg(4,date);
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					ret.add(rs.getInt("ThreadID"));
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Gets the information about who saw a broadcast
	 */
	private void getSeenForBroadcast(UserMsg m,String lastDate)
	{
		String query="";
		query+="SELECT MsgBroadcastToUsers.USERID,MsgBroadcastToUsers.UserDeleted,MsgBroadcastToUsers.USERNAME FROM MsgBroadcast JOIN MsgBroadcastToUsers";
		query+=" ON MsgBroadcast.BroadcastID=MsgBroadcastToUsers.BroadcastID";
		query+=" WHERE MsgBroadcast.BroadcastID=?";
		// With lastDate, recipient rows come back only if the broadcast's TimeModified is before
		// it; without it all recipients are listed. Every returned recipient counts as seen, with
		// a null time.
		if(lastDate!=null)
		{
			query+=" AND MsgBroadcast.TimeModified<?";
		}
		Helper.DEBUG("MessagingFileBackend.getSeenForBroadcast query: "+query);
		try(SmartPreparedStatement sps=EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,m.getMessageID());
			if(lastDate!=null)
			{
				sps.setStringArg(2,lastDate);
			}
			List<UserGroupName> ul=new ArrayList<UserGroupName>();
			List<Date> dl=new ArrayList<Date>();
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					String t=rs.getString("USERID");
					UserGroupName un;
					if(rs.getBoolean("UserDeleted"))
					{
						String uns=rs.getString("USERNAME");
						un=new UserGroupName(t,IMTypePANM.displayOrdinaryText(session,uns),true);
					}
					else
					{
						un=new UserGroupName(t,getFullName(t));
					}
					ul.add(un);
					dl.add(null); //unknown time of when the user saw it
				}
			}
			m.setSeen(ul);
			m.setSeenTime(dl);
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}

	/**
	 * Reads the information about who saw a message to the UserMsg element
	 * This is only used in case of normal messages, since only users that have not acknowledged appear in MsgElementNew
	 */
	private void getSeenForMessage(UserMsg m)
	{
		// Seen users are the thread's direct users plus its groups' members, minus anyone with a
		// MsgElementNew row for this message. Example: users A,B, group members C,D and A still
		// unread give the seen list B,C,D. All three parameters bind the same message id.
		String query="SELECT aaa.USERID,aaa.UserDeleted,aaa.USERNAME FROM (";
		//fetches all users of the thread
		query+="SELECT MsgThreadToUsers.USERID,MsgThreadToUsers.UserDeleted,MsgThreadToUsers.USERNAME FROM MsgElement JOIN MsgThread JOIN MsgThreadToUsers";
		query+=" ON MsgElement.ThreadID=MsgThread.ThreadID AND MsgThread.ThreadID=MsgThreadToUsers.ThreadID";
		query+=" WHERE MsgElement.MessageID=?";
		query+=" UNION ";
		//fetches the members of all groups of the thread
		query+="SELECT UserGroup.USERID,'NULL' AS UserDeleted,'' AS USERNAME FROM MsgElement JOIN MsgThread JOIN MsgThreadToGroups JOIN UserGroup";
		query+=" ON MsgElement.ThreadID=MsgThread.ThreadID AND MsgThreadToGroups.ID=UserGroup.ID AND MsgThread.ThreadID=MsgThreadToGroups.ThreadID";
		query+=" WHERE MsgElement.MessageID=?";
		query+=") AS aaa LEFT OUTER JOIN (";
		//read the users that haven't seen this message from the New-table
		query+="SELECT USERID FROM MsgElementNew WHERE MessageID=?";
		query+=") AS bbb ON aaa.USERID=bbb.USERID WHERE bbb.USERID IS NULL";
		Helper.DEBUG("MessagingFileBackend.getSeenForMessage query: "+query);
		try(SmartPreparedStatement sps=EPDBConnector.getCachedSps(query))
		{
			int x=m.getMessageID();
			sps.setIntArg(1,x);
			sps.setIntArg(2,x);
			sps.setIntArg(3,x);
			List<UserGroupName> ul=new ArrayList<UserGroupName>();
			List<Date> dl=new ArrayList<Date>();
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					String t=rs.getString("USERID");
					UserGroupName un;
					// Deleted users show the stored name and the deleted flag; others are resolved
					// through getFullName and its cache.
					if(rs.getBoolean("UserDeleted"))
					{
						String uns=rs.getString("USERNAME");
						un=new UserGroupName(t,IMTypePANM.displayOrdinaryText(session,uns),true);
					}
					else
					{
						un=new UserGroupName(t,getFullName(t));
					}
					ul.add(un);
					dl.add(null); //unknown time of when the user saw it
				}
			}
			m.setSeen(ul);
			m.setSeenTime(dl);
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Looks up whether a user is a target of a certain message, marks the message obsolete if not.
	 * Only important messages have a target table.
	 * @param m message to look at
	 * @param userid user to look up
	 */
	private void obsoleteCheckForMsg(UserMsg m,String userid)
	{
		// Existence check only: the loop just notes whether any row came back. No row for this
		// user, as for the session user who sent it, marks the message obsolete.
		String query="SELECT * FROM MsgElementToTarget WHERE MessageID=? AND USERID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,m.getMessageID());
			sps.setStringArg(2,userid);
			boolean found=false;
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					found=true;
				}
			}
			if(!found)
			{
				m.setObsolete();
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Reads who has seen an important broadcast message
	 */
	private void getSeenForImportantBroadcast(UserMsg m)
	{
		// Acknowledgment rows carry a Time, so unlike normal broadcasts the seen list here has
		// real times.
		String query="SELECT USERID,Time,UserDeleted,USERNAME FROM MsgBroadcastAcknowledged WHERE BroadcastID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,m.getMessageID());
			List<UserGroupName> ul=new ArrayList<UserGroupName>();
			List<Date> dl=new ArrayList<Date>();
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					String t=rs.getString("USERID");
					UserGroupName un;
					if(rs.getBoolean("UserDeleted"))
					{
						String uns=rs.getString("USERNAME");
						un=new UserGroupName(t,IMTypePANM.displayOrdinaryText(session,uns),true);
					}
					else
					{
						un=new UserGroupName(t,getFullName(t));
					}
					ul.add(un);
					dl.add(Date.from(rs.getTimestamp("Time").toInstant()));
				}
			}
			m.setSeen(ul);
			m.setSeenTime(dl);
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}		
	}
	
	/**
	 * Reads who has seen an important message
	 */
	private void getSeenForImportantMessage(UserMsg m)
	{
		String query="SELECT USERID,Time,UserDeleted,USERNAME FROM MsgElementAcknowledged WHERE MessageID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,m.getMessageID());
			List<UserGroupName> ul=new ArrayList<UserGroupName>();
			List<Date> dl=new ArrayList<Date>();
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					String t=rs.getString("USERID");
					UserGroupName un;
					if(rs.getBoolean("UserDeleted"))
					{
						String uns=rs.getString("USERNAME");
						un=new UserGroupName(t,IMTypePANM.displayOrdinaryText(session,uns),true);
					}
					else
					{
						un=new UserGroupName(t,getFullName(t));
					}
					ul.add(un);
					dl.add(Date.from(rs.getTimestamp("Time").toInstant()));
				}
			}
			m.setSeen(ul);
			m.setSeenTime(dl);
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	private int getTargetCountForMessage(int msgid)
	{
		// Counts MsgElementToTarget rows, which exclude the session user at send time; 0 also
		// comes back on SQL error.
		String query="SELECT COUNT(USERID) FROM MsgElementToTarget WHERE MessageID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,msgid);
			try(ResultSet rs=sps.executeQuery())
			{
				rs.next(); //executed at least once anyway
				return rs.getInt("COUNT(USERID)");
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return 0;
	}
	
	/**
	 * Gets the messages that the server has stored for a UserMsgThread, it can be used 
	 * to get the whole thread or just new messages.
	 */
	private UserMsgThread readMessagesForThread(int threadID,String expiration,int history_length,String userid,boolean admin)
	{
		UserMsgThread ret=new UserMsgThread();
		ret.setThreadID(threadID);
		try
		{
			// -1 means no hide marker applies and every row is kept.
			int mIdxLimit=-1;
			if(!admin) //should hide hidden messages only if we're in a user context
			{
				String query="SELECT MessageID,UnHide FROM MsgElementDeleted where USERID=? AND ThreadID=?";
				try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
				{
					sps.setStringArg(1,userid);
					sps.setIntArg(2,threadID);
					try(ResultSet rs=sps.executeQuery())
					{
						// Only the first marker row is read. If it is flagged UnHide, the session
						// user's marker is deleted and nothing is skipped; otherwise its MessageID
						// becomes the cut-off.
						if(rs.next())
						{
							if(rs.getBoolean("UnHide")&&!admin) //logical "and" between two conditions is intentional
							{
								unhideThreadDB(session.getUser().getUserId(),threadID);
							}
							else
							{
								mIdxLimit=rs.getInt("MessageID");
							}
						}
					}
				}
			}
			// Rows arrive newest first, limited to history_length and created after the expiration
			// string. The hide cut-off is applied after the LIMIT, so a hidden thread can yield
			// fewer rows: messages 38 to 45 with limit 5 and cut-off 43 read 45 down to 41 and
			// keep only 45 and 44.
			String query="SELECT * FROM MsgElement WHERE TimeCreated>? AND ThreadID=? ORDER BY TimeCreated DESC LIMIT ?";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setStringArg(1,expiration);
				sps.setIntArg(2,threadID);
				sps.setIntArg(3,history_length);
				try(ResultSet rs=sps.executeQuery())
				{
					while(rs.next())
					{
						int msgID=rs.getInt("MessageID");
						if(mIdxLimit!=-1&&msgID<=mIdxLimit)
						{
							continue;
						}
						UserMsg msg=new UserMsg();
						msg.setDate(Date.from(rs.getTimestamp("TimeCreated").toInstant()));
						msg.setLastModified(Date.from(rs.getTimestamp("TimeModified").toInstant()));
						msg.setThreadID(rs.getInt("ThreadID"));
						msg.setMessageID(msgID);
						msg.setImportant(rs.getBoolean("Important"));
						msg.setMessage(rs.getString("MsgText"));
						String t=rs.getString("SenderID");
						UserGroupName un;
						if(rs.getBoolean("UserDeleted"))
						{
							String uns=rs.getString("USERNAME");
							un=new UserGroupName(t,IMTypePANM.displayOrdinaryText(session,uns),true);
						}
						else
						{
							un=new UserGroupName(t,getFullName(t));
						}
						msg.setSender(un);
						// Important messages get their target count, acknowledgments and obsolete
						// check, while normal ones derive seen from the unread rows.
						if(msg.isImportant())
						{
							msg.setTargetCount(getTargetCountForMessage(msgID));
							getSeenForImportantMessage(msg);
							obsoleteCheckForMsg(msg,userid);
						}
						else
						{
							getSeenForMessage(msg);
						}
						ret.addMessageToFront(msg);
					}
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		
		return ret;
	}
	
	/**
	 * Reads the all the messages of a certain user.
	 */
	private List<UserMsgThread> getAllMessagesDB(String userid,int expiration,int history_length,boolean admin)
	{
		List<UserMsgThread> result=new ArrayList<UserMsgThread>();
		// The broadcast pseudo thread, when present, is first in the result; applyHistoryLength
		// trims it because the broadcast query has no LIMIT.
		UserMsgThread broad=getBroadcastDB(userid,expiration);
		if(broad!=null)
		{
			result.add(broad);
			broad.applyHistoryLength(history_length);
		}
		Calendar cal=Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR,-expiration);
		Date limit=cal.getTime();
		SimpleDateFormat sdf=new SimpleDateFormat(SQL_DATE_FORMAT);
		String date=sdf.format(limit);
		List<Integer> threads=getThreadsAfter(userid,date); //selects thread only with newer message than expiration
		for(int i=0;i<threads.size();++i)
		{
			UserMsgThread ret=readMessagesForThread(threads.get(i),date,history_length,userid,admin);
			getLastModifiedForThread(ret);
			// Threads whose messages were all expired or hidden are left out of the result.
			if(ret!=null&&ret.getMessages().size()>0)
			{
				getTargetsForThread(ret); //retrieving who(what) was in this thread
				result.add(ret);
			}
		}
		return result;
	}

	/**
	 * Builds a comma separated, quoted list of the thread ids the user or the session user's groups belong to
	 * @return the list, or null if there is no thread
	 */
	private String getAllThreadIdsForUser(String userid)
	{
		// The group part uses the session user's groups even when userid names someone else.
		// Example: two groups build "?,?", the user id is bound at 1 and the group ids at 2 and 3.
		// The result looks like '3','7', ready to splice into IN clauses.
		String tidlist="";
		String query="SELECT ThreadID FROM MsgThreadToUsers WHERE USERID=? AND UserDeleted IS NULL";
		List<Group> gs=session.getUser().getGroups();
		if(gs.size()>0)
		{
			String list="";
			for(int i=0;i<gs.size();++i)
			{
				list+="?";
				if(i<gs.size()-1)
				{
					list+=",";
				}
			}
			query+=" UNION SELECT ThreadID FROM MsgThreadToGroups WHERE GroupDeleted IS NULL AND ID IN ("+list+")";
		}
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setStringArg(1,userid);
			for(int i=0;i<gs.size();++i)
			{
				sps.setStringArg(i+2,gs.get(i).getId());
			}
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					tidlist+="'"+rs.getInt("ThreadID")+"',";
				}
			}
			// null instead of an empty string lets callers tell that the user has no thread at
			// all.
			if(tidlist.length()==0)
			{
				return null;
			}
			tidlist=tidlist.substring(0,tidlist.length()-1); //removing final ","
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}		
		return tidlist;
	}
	
	private void getAllThreads(MessagingData data)
	{
		ThreadData td=new ThreadData();
		try
		{
			String tidlist=getAllThreadIdsForUser(session.getUser().getUserId());
			// With no threads, an empty ThreadData is still assigned, so tdata is never left unset
			// on this path.
			if(tidlist==null)
			{
				data.tdata=td;
				return;
			}
			// tidlist is spliced into the SQL text rather than bound; it holds only quoted
			// integers read back from the database.
			String query="SELECT ThreadID,USERID,UserDeleted FROM MsgThreadToUsers WHERE ThreadID IN ("+tidlist+")";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
					ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					// Names stay null here and only the deleted flag is kept.
					td.addMember(rs.getInt("ThreadID"),new UserGroupName(rs.getString("USERID"),null,rs.getBoolean("UserDeleted")));
				}
			}
			query="SELECT ThreadID,ID FROM MsgThreadToGroups WHERE ThreadID IN ("+tidlist+")";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query);
					ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					// Groups get the # prefix, matching how group targets are written elsewhere.
					td.addMember(rs.getInt("ThreadID"),new UserGroupName("#"+rs.getString("ID"),null));
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		data.tdata=td;
	}
	
	/**
	 * Reads the all the messages of the current user
	 * @param expiration specifies after how many days old messages must be ignored
	 * @param history_length specifies how much message should be read from DB belonging to one thread
	 */
	@Override
	public MessagingData getAllMessages(int expiration,int history_length)
	{
		// Only this user-facing variant fills tdata, and it passes admin false so hide markers are
		// applied.
		MessagingData ret=new MessagingData();
		getAllThreads(ret);
		ret.threads=getAllMessagesDB(session.getUser().getUserId(),expiration,history_length,false);
		return ret;
	}
	
	/**
	 * Reads all the messages of a certain user from DB
	 * @param userid user read as
	 * @param expiration specifies after how many days old messages must be ignored
	 * @param history_length specifies how much message should be read from DB belonging to one thread
	 * @return messages of the user, including the ones hidden by the user
	 */
	@Override
	public MessagingData getAllMessagesAdmin(String userid,int expiration,int history_length)
	{
		// The admin variant passes true, so hide markers are ignored and nothing is unhidden, and
		// it leaves tdata unset.
		MessagingData ret=new MessagingData();
		ret.threads=getAllMessagesDB(userid,expiration,history_length,true);
		return ret;
	}
	
	
	/**
	 * Gets a brodcast messages, if any, from MsgBroadcast table
	 */
	private List<Coord> readNewBroadcastFromTable(String userid,String lastDate)
	{
		List<Coord> ret=new ArrayList<Coord>();
		// Uses TimeModified >= lastDate, so broadcasts whose acknowledgments changed since then
		// come back too, because updateImportantBroadcastSeenDB bumps TimeModified. Each Coord
		// holds the broadcast id as x and -1000 as y.
		String query="SELECT MsgBroadcast.BroadcastID FROM MsgBroadcast INNER JOIN MsgBroadcastToUsers ON MsgBroadcast.BroadcastID=MsgBroadcastToUsers.BroadcastID WHERE MsgBroadcastToUsers.USERID=? AND MsgBroadcast.TimeModified>=?";
		Helper.DEBUG("MessagingFileBackend.readNewBroadcastFromTable query: "+query);
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setStringArg(1,userid);
			sps.setStringArg(2,lastDate);
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					ret.add(new Coord(rs.getInt("BroadcastID"),-1000));
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Keeps a candidate when its thread is linked to one of the session user's groups or, failing
	 * that, to the user directly; the group check runs first and the user query only when it
	 * misses.
	 */
	private List<Integer> getNewMsg(String lastDate)
	{
		String uid=session.getUser().getUserId();
		List<Group> mygroups=session.getUser().getGroups();
		List<Integer> ret=new ArrayList<Integer>();
		List<Integer> mids=getNewMsgIds_old(lastDate);
		for(int i=0;i<mids.size();++i)
		{
			boolean found=false;
			List<String> ss=getGroupsForMsg(mids.get(i));
			for(int j=0;j<mygroups.size();++j)
			{
				if(ss.contains(mygroups.get(j).getId()))
				{
					found=true;
					break;
				}
			}
			if(found)
			{
				ret.add(mids.get(i));
			}
			else
			{
				ss=getUsersForMsg(mids.get(i));
				if(ss.contains(uid))
				{
					ret.add(mids.get(i));
				}
			}
		}
		return ret;
	}

	@Deprecated //Checks only date, not targets
	private List<Integer> getNewMsgIds_old(String date)
	{
		List<Integer> ret=new ArrayList<Integer>();
		String query="SELECT MessageID FROM MsgElement WHERE TimeModified>=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setStringArg(1,date);
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					ret.add(rs.getInt("MessageID"));
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return ret;
	}

	private List<Coord> getNewMsgIds(String userid,String date)
	{
		List<Coord> ret=new ArrayList<Coord>();
		// The thread restriction is spliced in; when getAllThreadIdsForUser returns null the text
		// reads IN (null), which matches no row. Each Coord holds the message id as x and the
		// thread id as y.
		String query="SELECT MessageID,ThreadID FROM MsgElement WHERE TimeModified>=? AND ThreadID IN ("+getAllThreadIdsForUser(userid)+")";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setStringArg(1,date);
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					ret.add(new Coord(rs.getInt("MessageID"),rs.getInt("ThreadID")));
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return ret;
	}
	
	private List<String> getGroupsForMsg(int mid)
	{
		List<String> ret=new ArrayList<String>();
		// Returns group ids as stored, without the # prefix, which is the form getNewMsg compares
		// with Group.getId.
		String query="SELECT MsgThreadToGroups.ID FROM MsgElement INNER JOIN MsgThreadToGroups ON MsgElement.ThreadID=MsgThreadToGroups.ThreadID WHERE MsgElement.MessageID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,mid);
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					ret.add(rs.getString("ID"));
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return ret;
	}
	
	private List<String> getUsersForMsg(int mid)
	{
		List<String> ret=new ArrayList<String>();
		String query="SELECT MsgThreadToUsers.USERID FROM MsgElement INNER JOIN MsgThreadToUsers ON MsgElement.ThreadID=MsgThreadToUsers.ThreadID WHERE MsgElement.MessageID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,mid);
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					ret.add(rs.getString("USERID"));
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return ret;
	}
	
	private UserMsgThread getThread(List<UserMsgThread> l,int id)
	{
		// Linear search returning the first thread with the id, or null.
		for(int i=0;i<l.size();++i)
		{
			if(l.get(i).getThreadID()==id)
			{
				return l.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Reads who (what) is the target of a certain thread, appends information to the thread object
	 */
	private void getTargetsForThread(UserMsgThread t)
	{
		// Groups are added first, with the # form as both id and name, then users.
		String query="SELECT ID,GroupDeleted FROM MsgThreadToGroups WHERE ThreadID=?";
		try
		{
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setIntArg(1,t.getThreadID());
				try(ResultSet rs=sps.executeQuery())
				{
					while(rs.next())
					{
						String s="#"+rs.getString("ID");
						UserGroupName un=new UserGroupName(s,s,rs.getBoolean("GroupDeleted"));
						t.addMember(un);
					}
				}
			}
			query="SELECT USERID,UserDeleted,USERNAME FROM MsgThreadToUsers WHERE ThreadID=?";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setIntArg(1,t.getThreadID());
				try(ResultSet rs=sps.executeQuery())
				{
					while(rs.next())
					{
						String s=rs.getString("USERID");
						UserGroupName un;
						if(rs.getBoolean("UserDeleted"))
						{
							String uns=rs.getString("USERNAME");
							un=new UserGroupName(s,IMTypePANM.displayOrdinaryText(session,uns),true);
						}
						else
						{
							un=new UserGroupName(s,getFullName(s));
						}
						t.addMember(un);
					}
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	private UserMsg getMsgBroadcastDB(int id,String lastDate)
	{
		UserMsg um=new UserMsg();
		// If the id has no row, rs.next() is false and the first getter throws, so the catch logs
		// it and a mostly empty UserMsg is returned. Broadcast senders are shown by raw id as both
		// id and name, without getFullName.
		String query="SELECT * FROM MsgBroadcast WHERE BroadcastID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,id);
			try(ResultSet rs=sps.executeQuery())
			{
				rs.next(); //executed at least once anyway
				um.setMessageID(rs.getInt("BroadcastID"));
				um.setThreadID(-1000);
				um.setDate(Date.from(rs.getTimestamp("TimeCreated").toInstant()));
				um.setLastModified(Date.from(rs.getTimestamp("TimeModified").toInstant()));
				um.setImportant(rs.getBoolean("Important"));
				if(um.isImportant()) //broadcasts can be important
				{
					getSeenForImportantBroadcast(um);
				}
				else
				{
					getSeenForBroadcast(um,lastDate);
				}
				um.setMessage(rs.getString("MsgText"));
				String t=rs.getString("SenderID");
				um.setSender(new UserGroupName(t,t));
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return um;
	}
	
	private UserMsg getMsgElementDB(int id)
	{
		UserMsg um=new UserMsg();
		String query="SELECT * FROM MsgElement WHERE MessageID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,id);
			try(ResultSet rs=sps.executeQuery())
			{
				rs.next(); //executed at least once anyway
				int msgID=rs.getInt("MessageID");
				um.setMessageID(msgID);
				um.setThreadID(rs.getInt("threadID"));
				um.setImportant(rs.getBoolean("Important"));
				um.setDate(Date.from(rs.getTimestamp("TimeCreated").toInstant()));
				um.setLastModified(Date.from(rs.getTimestamp("TimeModified").toInstant()));
				if(um.isImportant())
				{
					um.setTargetCount(getTargetCountForMessage(msgID));
					getSeenForImportantMessage(um);
				}
				else
				{
					getSeenForMessage(um);
				}
				um.setMessage(rs.getString("MsgText"));
				String t=rs.getString("SenderID");
				UserGroupName un;
				if(rs.getBoolean("UserDeleted"))
				{
					String uns=rs.getString("USERNAME");
					un=new UserGroupName(t,IMTypePANM.displayOrdinaryText(session,uns),true);
				}
				else
				{
					un=new UserGroupName(t,getFullName(t));
				}
				um.setSender(un);
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return um;
	}
	
	/**
	 * Looks up if the thread the actual message belongs to was hidden by the session user and is flagged for unhiding
	 */
	private boolean needToGetWholeThread(int mid)
	{
		// True only when the session user has a marker flagged UnHide on the thread this message
		// belongs to.
		String query="SELECT a.ThreadID FROM MsgElement as a JOIN MsgElementDeleted as b ON a.ThreadID=b.ThreadID WHERE b.UnHide=TRUE AND b.USERID=? AND a.MessageID=?";
		try
		{
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setStringArg(1,session.getUser().getUserId());
				sps.setIntArg(2,mid);
				try(ResultSet rs=sps.executeQuery())
				{
					if(rs.next())
					{
						return true;
					}
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return false;
	}
	
	private void clearThreadFromList(int tid,List<Coord> ms)
	{
		// Removes every Coord whose y, the thread id, matches; i advances only when nothing was
		// removed, so adjacent matches are not skipped.
		for(int i=0;i<ms.size();)
		{
			if(ms.get(i).getY()==tid)
			{
				ms.remove(i);
			}
			else
			{
				++i;
			}
		}
	}
	
	private void checkForUnhide(Set<Integer> ts,List<Coord> ms)
	{
		// A message in a thread flagged for unhiding adds that thread to ts and removes all its
		// messages from the list, the current one included, so i stays put. Example:
		// [(10,3),(11,3),(12,5)] with thread 3 flagged leaves [(12,5)] and ts {3}.
		for(int i=0;i<ms.size();)
		{
			if(needToGetWholeThread(ms.get(i).getX()))
			{
				ts.add(ms.get(i).getY());
				clearThreadFromList(ms.get(i).getY(),ms);
			}
			else
			{
				++i;
			}
		}
	}
	
	private void getLastModifiedForThread(UserMsgThread umt)
	{
		if(umt==null)
			return;
		String query="SELECT LastModified FROM MsgThread WHERE ThreadID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,umt.getThreadID());
			try(ResultSet rs=sps.executeQuery())
			{
				rs.next(); //executed at least once anyway
				umt.setLastModified(Date.from(rs.getTimestamp("LastModified").toInstant()));
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}

	/**
	 * Reads messages after a certain date
	 */
	private List<UserMsgThread> getNewMessagesDB(String userid,Date lastMessageDate,int exp,int his,boolean admin)
	{
		List<UserMsgThread> result=new ArrayList<UserMsgThread>();
		SimpleDateFormat sdf=new SimpleDateFormat(SQL_DATE_FORMAT);
		// Broadcasts and messages whose TimeModified is at or after this moment count as new, so
		// seen changes come back as well as fresh messages.
		String date=sdf.format(lastMessageDate);
		List<Coord> news=readNewBroadcastFromTable(userid,date);
		boolean broadcast=false;
		if(news.size()>0) //found any broadcast
		{
			// The flag sets the insert position below: index 1 keeps the broadcast pseudo thread
			// at index 0.
			broadcast=true;
			UserMsgThread thread=new UserMsgThread();
			thread.setThreadID(-1000);
			thread.setMembers(new ArrayList<UserGroupName>());
			for(int i=0;i<news.size();++i)
			{
				UserMsg um=getMsgBroadcastDB(news.get(i).getX(),date);
				thread.addMessage(um);
			}
			result.add(thread);
		}
		//either found broadcast, either not, go on...
		news=getNewMsgIds(userid,date);
		Set<Integer> unHideThreads=new HashSet<Integer>();
		// Threads flagged for unhiding are reread whole, within exp days and his messages, instead
		// of only their new messages.
		checkForUnhide(unHideThreads,news);
		if(unHideThreads.size()>0)
		{
			Calendar cal=Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR,-exp);
			Date limit=cal.getTime();
			// From here on, date holds the expiration limit, not the last poll time.
			date=sdf.format(limit);
			for(Integer i:unHideThreads)
			{
				UserMsgThread ret=readMessagesForThread(i,date,his,userid,admin);
				getLastModifiedForThread(ret);
				if(ret!=null&&ret.getMessages().size()>0)
				{
					getTargetsForThread(ret); //retrieving who(what) was in this thread
					result.add(broadcast?1:0,ret);
				}
			}
		}
		// The remaining new messages are grouped by thread. An entry already in result, including
		// one reread above, collects them; otherwise a new thread with its targets is inserted
		// right after the broadcast entry.
		for(int i=0;i<news.size();++i)
		{
			UserMsg um=getMsgElementDB(news.get(i).getX());
			UserMsgThread thread;
			if((thread=getThread(result,um.getThreadID()))==null)
			{
				thread=new UserMsgThread();
				thread.setThreadID(um.getThreadID());
				getTargetsForThread(thread); //retrieving who(what) was in this thread
				result.add(broadcast?1:0,thread);
			}
			thread.addMessage(um);
		}
		return result;
	}
	
	@Override
	public MessagingData getNewMessagesAdmin(String userid,Date lastMessageDate,int exp,int his)
	{
		// Same interned lock as send, so in this JVM a poll does not run while send is inside
		// putMessageDB.
		synchronized("NewMessageThread")
		{
			MessagingData ret=new MessagingData();
			ret.threads=getNewMessagesDB(userid,lastMessageDate,exp,his,true);
			return ret;
		}
	}
	
	@Override
	public MessagingData getNewMessages(Date lastMessageDate,int exp,int his)
	{

		synchronized("NewMessageThread")
		{
			MessagingData ret=new MessagingData();
			ret.threads=getNewMessagesDB(session.getUser().getUserId(),lastMessageDate,exp,his,false);
			return ret;
		}
	}

	@Override
	public void markAsRead(String messageID,boolean read)
	{
	}

	@Override
	public void markAsStarred(String messageID)
	{
	}
	
	/** 
	 * delete message from inbox directory
	 */
	@Override
	public void delete(String messageID)
	{
		// messageID becomes a file name with .rec, and the resolved path is checked against the
		// inbox before anything is deleted. Example: "../x" normalizes to a path outside the inbox
		// and is only logged.
		UserFile msgFile = inboxDir.resolve(messageID+".rec");
		File file = msgFile.toFile();
		if(!isInsideDir(inboxDir.toFile(),file))
		{
			Helper.ERRORLOG("Message file outside of inbox directory: "+messageID);
			return;
		}
		// A missing file is silently ignored, and the result of File.delete is not checked.
		if(msgFile.exists())
			file.delete();
	}
	
	private static boolean isInsideDir(File dir,File f)
	{
		// Both paths are made absolute and normalized, so ".." segments are resolved before the
		// prefix test. Path.startsWith compares whole name elements, so /inbox2/a is not inside
		// /inbox, and the directory itself is rejected.
		Path base=dir.toPath().toAbsolutePath().normalize();
		Path p=f.toPath().toAbsolutePath().normalize();
		return p.startsWith(base)&&!p.equals(base);
	}
	
	private UserFile getInboxDir(Session session)
	{
		// Admins get the session user's inbox unless that id starts with #; everyone else gets the
		// profile user's inbox.
		String sessionUser = session.getProfileUser().getUserId();
		String messageUser = session.getUser().getUserId();
		String user;
		if(session.getRights().hasAdminRight()&&!messageUser.startsWith("#"))
		{
			user = messageUser;
		}
		else
		{
			user = sessionUser;
		}
		return getInboxDir(user);
	}

	private UserFile getInboxDir(String regID)
	{
		return IMType.getInboxDirectory(regID);
	}
	
	/**
	 * Sets the important broadcast messages of the thread as seen
	 */
	private void updateBroadcastDB(UserMsgThread thread)
	{
		// Normal broadcasts record nothing when seen; only important ones get an acknowledgment
		// and an event.
		List<UserMsg> msgs=thread.getMessages();
		for(int i=0;i<msgs.size();++i)
		{
			UserMsg msg=msgs.get(i);
			if(msg.isImportant()) //in case of broadcasts, only important messages are marked
			{
				logSeenMessage(msg,true);
				updateImportantBroadcastSeenDB(msg.getMessageID());
			}
		}
	}
	
	/**
	 * Marks a normal message as seen in DB
	 */
	private void updateMsgSeenDB(UserMsg msg)
	{
		// The unread row goes first. TimeModified is bumped only when the reader is not the
		// sender, so getNewMsgIds reports the changed seen list to other users' polls.
		String id=session.getUser().getUserId();
		String query="DELETE FROM MsgElementNew WHERE MessageID=? AND USERID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,msg.getMessageID());
			sps.setStringArg(2,id);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		if(!msg.getSender().id.equals(id)) //simulating trigger:
		{
			//NOTE: only if someone else has read this message we modify TimeModified
			query="UPDATE MsgElement SET TimeModified=NOW() WHERE MessageID=?";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setIntArg(1,msg.getMessageID());
				sps.executeUpdate();
			}
			catch(SQLException e)
			{
				Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
			}
		}
	}
	
	/**
	 * Sets an important message as seen by the sender, no row is deleted
	 * from MsgElementNew
	 */
	private void setSeenForImportantMsgBySender(int messageID)
	{
		// Writes the sender's acknowledgment only; the sender's MsgElementNew row written by
		// putMessageDB stays.
		String id=session.getUser().getUserId();
		String query="INSERT INTO MsgElementAcknowledged (MessageID,USERID) VALUE (?,?)";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,messageID);
			sps.setStringArg(2,id);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Marks an important broadcast message as seen
	 */
	private void updateImportantBroadcastSeenDB(int messageID)
	{
		// After the acknowledgment insert, the TimeModified bump makes readNewBroadcastFromTable
		// return this broadcast to later polls.
		String id=session.getUser().getUserId();
		String query="INSERT INTO MsgBroadcastAcknowledged (BroadcastID,USERID) VALUE (?,?)";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,messageID);
			sps.setStringArg(2,id);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		//simulating trigger after insertion:
		query="UPDATE MsgBroadcast SET TimeModified=NOW() WHERE BroadcastID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,messageID);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}

	/**
	 * Applies seen on an important non-broadcast message
	 */
	private void updateImportantMsgSeenDB(int messageID)
	{
		// Each of the three steps has its own try, so a failure in one still lets the others run.
		String id=session.getUser().getUserId();
		String query="DELETE FROM MsgElementNew WHERE MessageID=? AND USERID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,messageID);
			sps.setStringArg(2,id);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		query="INSERT INTO MsgElementAcknowledged (MessageID,USERID) VALUE (?,?)";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,messageID);
			sps.setStringArg(2,id);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		//simulating trigger after insertion:
		query="UPDATE MsgElement SET TimeModified=NOW() WHERE MessageID=?";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,messageID);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Decides with fitting method to mark a message as seen
	 */
	private void updateThreadDB(UserMsgThread thread)
	{
		// Important messages also bump the thread's LastModified, once per important message in
		// the thread.
		List<UserMsg> msgs=thread.getMessages();
		for(int i=0;i<msgs.size();++i)
		{
			UserMsg msg=msgs.get(i);
			if(msg.isImportant())
			{
				logSeenMessage(msg,false);
				updateImportantMsgSeenDB(msg.getMessageID());
				updateThreadLastModified(thread.getThreadID());
			}
			else
				updateMsgSeenDB(msg);
		}
	}
	
	/**
	 * Marks the messages of the thread as seen by the current user.
	 * A thread without members is handled as the broadcast pseudo thread.
	 * @param thread thread holding the seen messages
	 */
	@Override
	public void updateThread(UserMsgThread thread)
	{
		// An empty member list marks the broadcast pseudo thread as built by readBroadcastFromDB
		// and getNewMessagesDB.
		if(thread.getMembers().size()==0) //handle broadcasts differently
		{
			updateBroadcastDB(thread);
			return;
		}
		synchronized("NewMessageThraad"+thread.getThreadID())
		{
			updateThreadDB(thread);
		}
	}

	/**
	 * Generates an event into the log when a fresh message is seen by a user
	 */
	private void logSeenMessage(UserMsg msg,boolean broadcast)
	{
		// The broadcast flag tells the event whether the message id is a broadcast id or a
		// MsgElement id.
		LogToolbox.sendEvent(MessagingEvent.createMessageSeenEvent(LOG_IDENTIFICATION,this.session.getUser().getUserId(),this.session.getSessionId(),broadcast,msg));
	}
	
	/**
	 * Removes a thread and its contained messages from DB
	 */
	private void deleteThreadDB(int tid)
	{
		// Link rows go first, then for each message its unread, acknowledgment, target, element
		// and hide rows, and finally the thread row. Message ids are collected before the
		// MsgElement rows are deleted, since the lookup reads that table.
		synchronized("NewMessageThread-1") //preventing new messages from coming into the messagesystem at the same time
		{
			deleteThreadRowFrom("MsgThreadToUsers",tid);
			deleteThreadRowFrom("MsgThreadToGroups",tid);
			List<Integer> elements=getElementsForThread(tid);
			for(int i=0;i<elements.size();++i)
			{
				deleteMsgRowFrom("MsgElementNew",elements.get(i));
				deleteMsgRowFrom("MsgElementAcknowledged",elements.get(i));
				deleteMsgRowFrom("MsgElementToTarget",elements.get(i));
				deleteMsgRowFrom("MsgElement",elements.get(i));
				deleteMsgRowFrom("MsgElementDeleted",elements.get(i));
			}
			deleteThreadRowFrom("MsgThread",tid);
		}
	}
	
	void deleteThreadRowFrom(String tname,int id)
	{
		// The table name is concatenated into the SQL text and only the id is bound;
		// deleteThreadDB passes fixed names.
		String query="DELETE FROM "+tname+" WHERE ThreadID=?";
		try(SmartPreparedStatement sps=EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,id);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	void deleteMsgRowFrom(String tname,int id)
	{
		// Same pattern as deleteThreadRowFrom, keyed by MessageID instead of ThreadID.
		String query="DELETE FROM "+tname+" WHERE MessageID=?";
		try(SmartPreparedStatement sps=EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,id);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}		
	}
	
	/**
	 * Gathers the ids of all messages of a message thread
	 * @param tid thread id
	 * @return list of message ids
	 */
	List<Integer> getElementsForThread(int tid)
	{
		List<Integer> ret=new ArrayList<Integer>();
		// Reads ids straight from MsgElement, so deleteThreadDB must call it before removing those
		// rows.
		String query="SELECT MessageID FROM MsgElement WHERE ThreadID=?";
		try(SmartPreparedStatement sps=EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,tid);
			try(ResultSet rs=sps.executeQuery())
			{
				while(rs.next())
				{
					ret.add(rs.getInt("MessageID"));
				}
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return ret;
	}

	@Override
	public void deleteMsg(String userid,int messageID)
	{
		String query = "INSERT INTO MsgThread (MessageID,USERID) VALUE (?,?)";
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
		{
			sps.setIntArg(1,messageID);
			sps.setStringArg(2,userid);
			sps.executeUpdate();
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	@Override
	public void deleteThread(String userid,int threadID,int messageID)
	{
		String query;
		try
		{
			// Hides the thread for one user rather than deleting it: the old marker is replaced by
			// one pointing at messageID. readMessagesForThread then skips that message and every
			// lower id until a later send flags the marker for unhiding. Example: messageID 43
			// leaves 44 and up visible.
			query="DELETE FROM MsgElementDeleted WHERE USERID=? AND ThreadID=?";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setStringArg(1,userid);
				sps.setIntArg(2,threadID);
				sps.executeUpdate();
			}
			
			query="INSERT INTO MsgElementDeleted (USERID,ThreadID,MessageID) VALUE (?,?,?)";
			try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))
			{
				sps.setStringArg(1,userid);
				sps.setIntArg(2,threadID);
				sps.setIntArg(3,messageID);
				sps.executeUpdate();
			}
		}
		catch(SQLException e)
		{
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
}
