/*
 * Keeps user-to-user messages and broadcasts in SQL tables reached through IMEnv.getDB() and turns
 * them into UserMsgThread lists for the session's user or, in the admin variants, for a named
 * user. Sending (send → putMessageDB) writes a thread row, a message element, thread membership
 * rows, pending-delivery rows in MsgElementNew and, for important messages, target and
 * acknowledgement rows. Reading builds whole threads (getAllMessages) or only what changed since a
 * timestamp (getNewMessages); broadcasts are gathered into one pseudo thread with id -1000 and no
 * members, placed first in the result. updateThread writes back what the user has seen, and
 * per-user hiding is kept in MsgElementDeleted. Most methods use the stored session, and send and
 * both new-message readers hold the same interned "NewMessageThread" lock.
 */
package com.calretro.pacs.services.settings.service.messaging;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserName;
import com.calretro.pacs.common.descriptors.settings.messaging.MessagingData;
import com.calretro.pacs.common.descriptors.settings.messaging.ThreadData;
import com.calretro.pacs.common.descriptors.settings.messaging.UserMessage;
import com.calretro.pacs.common.descriptors.settings.messaging.UserMsg;
import com.calretro.pacs.common.descriptors.settings.messaging.UserMsgThread;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.settings.client.messaging.MessagingBackend;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.imsession.IMEnv;
import mellevex.types.IMType;
import mellevex.types.string.IMTypePANM;
import mellevex.util.Helper;
import mellevex.util.OperLogEntry;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessagingFileBackend extends MessagingBackend {

	/**
	 * SimpleDateFormat pattern kept as a public constant; nothing in this class formats with it.
	 */
	public final static String MESSAGES_DATE_FORMAT = "EEE MMM dd HH:mm:ss yyyy";
	/**
	 * Cutoff timestamps are formatted with this pattern and spliced into SQL as quoted literals
	 * compared to TimeCreated, TimeModified and LastModified; the fields are zero-padded, so
	 * string order matches time order.
	 */
	public final static String SQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Directory of the inbox files; only delete() reads it, and it stays null after the
	 * no-argument constructor.
	 */
	private String inboxPath;
	/**
	 * User whose identity drives sending, seen-marking, name display and group checks; the
	 * no-argument constructor leaves it null, so every method that reads it needs the session
	 * constructor.
	 */
	private Session session;
	private UserManagerFacade userManager;
	
	/**
	 * Sets up only the user manager; session and inboxPath stay null.
	 */
	public MessagingFileBackend(){
		super();
		userManager = ((UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller));
	}
	
	/**
	 * The user manager is looked up through the Connector registry, and the inbox path is worked
	 * out once from the session and kept for delete().
	 */
	public MessagingFileBackend(Session session) {
		super();
		userManager = ((UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller));
		this.session = session;
		this.inboxPath = getInboxPath(session);
	}
	
	//placeholder
	public void reply(String origMessageID, UserMessage message) {
	}

	/**
	 * Fills in a missing sender with the session user and a missing stamp with the current time,
	 * then stores the message; the result is the thread id, or null when storing failed or the
	 * body was a delete command.
	 */
	public Integer send(UserMessage message) {
		if(message.getSenderID() == null) {
			message.setSenderID(session.getUser().getUserId());
		}

		Integer ret = null;
		// A string literal is interned, so this lock is the same object the new-message readers
		// synchronize on; a poll therefore cannot run in the middle of a store.
		synchronized("NewMessageThread"){
			synchronized("NewMessageThread"+message.getThreadID()){
				if(message.getStamp() == null) message.setStamp(new Date());
				
				ret = putMessageDB(message);
			}
		}
		return ret;
	}

	/**
	 * Called when a user is removed: rows that only track that user's pending state (hidden
	 * threads, undelivered messages, important-message targets) are deleted, while rows that
	 * record history are kept but flagged UserDeleted and given the full name.
	 */
	public void cleanupAfterUser(String userid, String fullname) {
		// All statements share one try, so an SQLException logs and skips every statement after
		// the failing one.
		try{
			Connection con = IMEnv.getDB();
			PreparedStatement st;
			String query = "";
			query = "DELETE FROM MsgElementDeleted WHERE USERID=?";
			st = con.prepareStatement(query);
			st.setString(1,userid);
			st.execute();
			query = "DELETE FROM MsgElementNew WHERE USERID=?";
			st = con.prepareStatement(query);
			st.setString(1,userid);
			st.execute();
			query = "DELETE FROM MsgElementToTarget WHERE USERID=?";
			st = con.prepareStatement(query);
			st.setString(1,userid);
			st.execute();
			st.execute();
			
			// From here on rows are kept; readers see UserDeleted and show the stored USERNAME
			// instead of calling getFullName, whose user lookup would no longer succeed.
			query = "UPDATE MsgBroadcastAcknowledged SET UserDeleted=TRUE,USERNAME=? WHERE USERID=?";
			st = con.prepareStatement(query);
			st.setString(1,fullname);
			st.setString(2,userid);
			st.execute();
			query = "UPDATE MsgThreadToUsers SET UserDeleted=TRUE,USERNAME=? WHERE USERID=?";
			st = con.prepareStatement(query);
			st.setString(1,fullname);
			st.setString(2,userid);
			st.execute();
			query= "UPDATE MsgElement SET UserDeleted=TRUE,USERNAME=? WHERE SenderID=?";
			st = con.prepareStatement(query);
			st.setString(1,fullname);
			st.setString(2,userid);
			st.execute();
			query= "UPDATE MsgBroadcastToUsers SET UserDeleted=TRUE,USERNAME=? WHERE USERID=?";
			st = con.prepareStatement(query);
			st.setString(1,fullname);
			st.setString(2,userid);
			st.execute();
			query = "UPDATE MsgElementAcknowledged SET UserDeleted=TRUE,USERNAME=? WHERE USERID=?";
			st = con.prepareStatement(query);
			st.setString(1,fullname);
			st.setString(2,userid);
			st.execute();
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Flags the group's thread memberships as deleted instead of removing them; getThreadsAfter
	 * and getAllThreadIdsForUser skip flagged rows, while getTargetsForThread still lists them
	 * with the deleted flag.
	 */
	public void cleanupAfterGroup(String id) {
		try{
			Connection con = IMEnv.getDB();
			String query = "UPDATE MsgThreadToGroups SET GroupDeleted=TRUE WHERE ID=?";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,id);
			st.execute();
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Writes an admin-level operation log entry for an important message: each target's string
	 * form prefixed by "t:", then the stamp and the body.
	 */
	private void logSentMessage(UserMessage message) {
		OperLogEntry le = new OperLogEntry();
		le.setLevel(OperLogEntry.LEVEL.ADMIN);
		le.setAction("importantmsgsent");
		le.setField(OperLogEntry.FIELD.USER,session.getUser().getUserId());
		String msg = "";
		for(int i=0; i<message.getTargets().size(); i++) msg += "t:"+message.getTargets().get(i)+" ";
		le.setField(OperLogEntry.FIELD.MESSAGE,msg+"stamp:"+message.getStamp()+" msg:"+message.getBody());
		le.log(session, "messaging_backend_service", 0, 6);
	}

	
	/**
	 * Cache from user id to raw full name, static and so shared by every instance; getFullName
	 * empties it once it is more than a minute old.
	 */
	public static Map<String,String> usernames = new HashMap<String,String>();
	/**
	 * Time in milliseconds when the cache was last emptied; 0 makes the first call clear it and
	 * start the clock.
	 */
	public static long timestamp = 0;
	/**
	 * Ids starting with "#" stand for groups and are returned unchanged. Other ids come from the
	 * cache or from the user manager, and the raw name is always passed through
	 * displayOrdinaryText for the session before it is returned.
	 */
	private String getFullName(String id) {
		if(id.startsWith("#")) return id;
		Date d = new Date();
		long time = d.getTime();
		// 60*1000 ms is one minute; a call 61 000 ms after the last clear empties the whole map,
		// so renamed users show their new name within about a minute.
		if(time-timestamp>(60*1000)) {
			usernames.clear();
			timestamp = time;
		}
		
		String name = usernames.get(id);
		if(name!=null) return IMTypePANM.displayOrdinaryText(session,name);

		User u;
		try {
			u = userManager.getUserByUserId(session.getEnvelope(), id);
		} catch (SessionException e) {
			e.printStackTrace();
			Helper.ERRORLOG(e.getMessage());
			
			// Error texts are returned in place of the name and not cached, so the next call tries
			// the lookup again.
			return "ERROR: session exception";
		} catch (NotFoundException e) {
			e.printStackTrace();
			Helper.ERRORLOG("ERROR: Couldn't find user by id:"+id+" in MessagingFileBackend");
			Helper.ERRORLOG(e.getMessage());
			
			
			return "ERROR: not found exception";
		}
		
		usernames.put(id, u.getFullName());
		return IMTypePANM.displayOrdinaryText(session, u.getFullName());
	}
	
	/**
	 * Finds the first gap after an existing id. With ids 1,2,3,5 the joined rows are 2,3,4,6 and
	 * only 4 and 6 lack a match, so MIN gives 4. Ids below the smallest existing one are never
	 * found, and on an empty table MIN is NULL, which getInt reads as 0.
	 */
	private int findLowestAvailableThreadID(){ //return lowest available threadID or -1 if error
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT MIN(t1.ThreadID + 1) AS nextID FROM MsgThread t1 LEFT JOIN MsgThread t2 ON t1.ThreadID + 1 = t2.ThreadID WHERE t2.ThreadID IS NULL";
			ResultSet rs = st.executeQuery(query);
			rs.next();
			return rs.getInt(1);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
			return -1;
		}
	}
	
	/**
	 * Takes the gap id and inserts it in a separate statement; send holds the global lock around
	 * this, so two sends do not pick the same id from this class.
	 */
	private int makeNewThread(){ //inserts new thread into table and returns threadID of new thread or -1 if error
		try{
			int id = findLowestAvailableThreadID();
			if(id==-1) return -1;
			
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "INSERT INTO MsgThread (ThreadID) VALUE ("+id+")";
			st.executeUpdate(query);
			return id;
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
			return -1;
		}
	}
	
	/**
	 * Same gap search as for threads: MessageIDs 10,11,13 give 12, and an empty table gives 0.
	 */
	private int findLowestAvailableElementID(){ //return lowest available message element ID or -1 if error
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT MIN(t1.MessageID + 1) AS nextID FROM MsgElement t1 LEFT JOIN MsgElement t2 ON t1.MessageID + 1 = t2.MessageID WHERE t2.MessageID IS NULL";
			ResultSet rs = st.executeQuery(query);
			rs.next();
			return rs.getInt(1);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
			return -1;
		}
	}
	
	/**
	 * The important flag is written as a TRUE or FALSE literal and the ids are numbers, while text
	 * and sender are bound parameters.
	 */
	private int makeNewELement(int threadID, String text, boolean important, String senderID){ //inserts new message element into table and returns element id or -1 if error
		try{
			int id = findLowestAvailableElementID();
			if(id==-1) return -1;
			
			Connection con = IMEnv.getDB();
			String query = "INSERT INTO MsgElement (MessageID,ThreadID,MsgText,Important,SenderID) VALUE ("+id+","+threadID+",?,"+(important?"TRUE":"FALSE")+",?)";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,text);
			st.setString(2,senderID);
			st.executeUpdate();
			return id;
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
			return -1;
		}
	}
	
	/**
	 * Records a group id, without its "#" prefix, as a member of the thread; false tells
	 * putMessageDB to roll back the new element.
	 */
	private boolean addTargetGroup(int threadID, String id){
		try{
			Connection con = IMEnv.getDB();
			String query = "INSERT INTO MsgThreadToGroups (ID,ThreadID) VALUE (?,"+threadID+")";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,id);
			st.execute();
			return true;
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
			return false;
		}
	}
	
	/**
	 * Records a user id as a direct member of the thread; the result is checked for targets but
	 * not when the sender is added.
	 */
	private boolean addTargetUser(int threadID, String id){
		try{
			Connection con = IMEnv.getDB();
			String query = "INSERT INTO MsgThreadToUsers (USERID,ThreadID) VALUE (?,"+threadID+")";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,id);
			st.execute();
			return true;
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
			return false;
		}
	}
	
	/**
	 * Replaces each "#group" entry of the list in place with one UserName per member of that
	 * group. The group entry is removed even when the lookup fails, and members are appended at
	 * the end. With [#g, u1] and group g = {a, b}: limit is 2, #g becomes [u1, a, b], then u1 and
	 * a move i to 2 and the loop stops, so b is not visited.
	 */
	private void expandTargets(List<UserName> t){
		int limit = t.size();
		int i = 0;
		for(;i<limit&&i<t.size();){
			if(t.get(i).id.startsWith("#")){
				try {
					List<User> users = userManager.getUsersInGroup(session.getEnvelope(), userManager.getGroupByGroupId(session.getEnvelope(), t.get(i).id.substring(1))); 
					for(int j=0; j<users.size(); j++){
						t.add(new UserName(users.get(j).getUserId(),users.get(j).getFullName()));
					}
				} catch (InsufficientRightsException e) {
					Helper.ERRORLOG(e.getMessage());
				} catch (SessionException e) {
					Helper.ERRORLOG(e.getMessage());
				} catch (NotFoundException e) {
					Helper.ERRORLOG(e.getMessage());
				}
				// i is not advanced because the removal shifts the next entry into position i.
				t.remove(i);
			}else{
				i++;
			}
		}
	}
	
	/**
	 * A row in MsgElementNew means the user has not yet seen the message; getSeenForMessage treats
	 * thread members without such a row as having seen it.
	 */
	private void addNewTarget(int messageID, String id){ //add target to new table for message id
		try{
			Connection con = IMEnv.getDB();
			String query = "INSERT INTO MsgElementNew (MessageID,USERID) VALUE ("+messageID+",?)";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,id);
			st.execute();
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Raising LastModified makes the thread pass the date filter of getThreadsAfter again.
	 */
	private void updateThreadLastModified(int threadID){
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "UPDATE MsgThread SET LastModified=NOW() WHERE ThreadID="+threadID;
			st.execute(query);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Removes only the element row, used to back out a message when adding a thread member fails.
	 */
	private void deleteMsgElement(int id){
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "DELETE FROM MsgElement WHERE MessageID="+id;
			st.execute(query);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Skips the session user, so the sender gets no target row; each other id becomes one
	 * MsgElementToTarget row, which getTargetCountForMessage counts and obsoleteCheckForMsg looks
	 * up.
	 */
	private void addTargetsToImportantMsg(int msgid, List<String> uids){
		try{
			Connection con = IMEnv.getDB();
			for(int i=0; i<uids.size(); i++){
				// One try wraps the loop, so an SQLException stops the inserts for the remaining
				// ids.
				if(uids.get(i).equals(session.getUser().getUserId())) continue;
				String query = "INSERT INTO MsgElementToTarget VALUES("+msgid+",?)";
				PreparedStatement st = con.prepareStatement(query);
				st.setString(1,uids.get(i));
				st.execute();
			}
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Flags every user's hide row on this thread with UnHide, so the next read of the thread by
	 * those users removes the hide and shows the full history.
	 */
	private void unhideThreadDB(int threadID){
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "UPDATE MsgElementDeleted SET UnHide=TRUE WHERE ThreadID="+threadID;
			st.execute(query);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Removes a single user's hide row for the thread, so its messages show again for that user.
	 */
	private void unhideThreadDB(String userid, int threadID){
		try{
			Connection con = IMEnv.getDB();
			String query = "DELETE FROM MsgElementDeleted WHERE USERID=? AND ThreadID="+threadID;
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,userid);
			st.execute();
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Bodies that are delete commands delete a whole thread instead of posting: the exact body
	 * removes the message's own thread, and the "#" form names the thread, so
	 * "DELETE_THIS_PLEASE#42" has 19 prefix characters cut off and parseInt("42") picks thread 42.
	 */
	private Integer putMessageDB(UserMessage message){ //returns the thread id, or null on error or thread deletion
		if(message.getBody().equals("DELETE_THIS_PLEASE")){
			deleteThreadDB(message.getThreadID());
			return null;
		}else if(message.getBody().startsWith("DELETE_THIS_PLEASE#")){
			deleteThreadDB(Integer.parseInt(message.getBody().substring(19)));
			return null;
		}else{ //regular put
			// A new post unhides the thread for everyone who hid it, before the element is
			// written.
			unhideThreadDB(message.getThreadID());

			if(message.isImportant()) logSentMessage(message); 
			
			boolean newThread = false;
			int thread = message.getThreadID();
			// -1 asks for a new thread; members are added only for a new thread, so targets of a
			// reply to an existing thread do not change its membership.
			if(thread==-1){ //need a new thread
				thread = makeNewThread();
				newThread = true;
				if(thread==-1) return null;
			}else{ //yank the thread to the top
				updateThreadLastModified(thread);
			}
			List<UserName> target = message.getTargets();
			String senderid = message.getSenderID();
			int msg = makeNewELement(thread, message.getBody(), message.isImportant(), senderid);
			if(msg==-1) return null;
			// Becomes true when a group target is one of the session user's groups, meaning the
			// sender already belongs to the thread through that group.
			boolean inGroup = false;
			List<String> targetids = new ArrayList<String>();
			for(int i=0; i<target.size(); i++){ //keep track of new delivery targets
				String n = target.get(i).id;
				if(n.startsWith("#")){
					// For important messages each group is resolved now to its current members, so
					// the target list is fixed at send time and later group changes do not affect
					// it.
					if(message.isImportant()){
						try{
							Group g = userManager.getGroupByGroupId(session.getEnvelope(), n.substring(1));
							List<User> users = userManager.getUsersInGroup(session.getEnvelope(), g);
							for(int j=0; j<users.size(); j++) targetids.add(users.get(j).getUserId());
						} catch (SessionException | NotFoundException | InsufficientRightsException e) {
							Helper.ERRORLOG(e.getMessage());
						}
					}
					if(!inGroup){
						List<Group> gs = session.getUser().getGroups();
						for(int j=0; j<gs.size(); j++){
							if(n.equals("#"+gs.get(j).getId())){
								inGroup = true;
								break;
							}
						}
					}
					// A failed membership insert removes the just-written element and returns
					// null; the thread row made above is left as it is.
					if(newThread) if(!addTargetGroup(thread, n.substring(1))){
						deleteMsgElement(msg); //pretty much out of luck now
						return null;
					}
				}else{
					if(message.isImportant()) targetids.add(n);
					if(newThread) if(!addTargetUser(thread, n)){
						deleteMsgElement(msg); //pretty much out of luck now
						return null;
					}
				}
			}
			addTargetsToImportantMsg(msg, targetids); //save important msg targets
			// The sender becomes a direct member of a new thread unless one of the group targets
			// already covers the session user.
			if(newThread) if(!inGroup) addTargetUser(thread, senderid); //add sender to thread unless reached through a target group
			// From here the message's own target list holds user ids in place of groups, so each
			// member of a target group gets a pending-delivery row below.
			expandTargets(target); //expand groups to users
			for(int i=0; i<target.size(); i++){
				String n = target.get(i).id;
				if(n.startsWith("#")) continue;
				addNewTarget(msg, n);
			}
			// Relies on UserName equality with an empty display name to tell whether the sender
			// already got a row in the loop above.
			if(!target.contains(new UserName(senderid,""))) addNewTarget(msg, senderid); //add sender to new table
			
			// Records an acknowledgement for the session user, so the sender is counted as having
			// seen their own important message.
			if(message.isImportant()) setSeenForImportantMsgBySender(msg);
			
			return thread;
		}
	}
	
	/**
	 * Returns null when no broadcast qualifies, so callers add no broadcast thread. Otherwise all
	 * qualifying broadcasts go into one thread with id -1000 and an empty member list, the mark
	 * updateThread uses to send it down the broadcast path.
	 */
	private UserMsgThread readBroadcastFromDB(String userid, String date_limit){
		UserMsgThread ret = new UserMsgThread();
		
		List<Integer> news = getBroadcastsAfter(userid,date_limit);
		if(news.size()==0) return null;
		
		for(int i=0; i<news.size(); i++){
			UserMsg um = getMsgBroadcastDB(news.get(i));
			ret.addMessage(um);
		}
		ret.setThreadID(-1000);
		ret.setMembers(new ArrayList<UserName>());
		
		return ret;
	}
	
	/**
	 * The cutoff is now minus expiration days: with expiration 30, broadcasts created within the
	 * last 30 days are read.
	 */
	private UserMsgThread getBroadcastDB(String userid, int expiration){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -expiration);
		Date limit = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(SQL_DATE_FORMAT);
		String date_string = sdf.format(limit);
		return readBroadcastFromDB(userid, date_string);
	}
	
	/**
	 * Only broadcasts addressed to the user and created strictly after the cutoff; the thread
	 * query uses >= on LastModified instead.
	 */
	private List<Integer> getBroadcastsAfter(String userid, String date){
		List<Integer> ret = new ArrayList<Integer>();
		try{
			Connection con = IMEnv.getDB();
			String query = "SELECT MsgBroadcast.BroadcastID FROM MsgBroadcast JOIN MsgBroadcastToUsers ON MsgBroadcast.BroadcastID=MsgBroadcastToUsers.BroadcastID WHERE TimeCreated>'"+date+"' AND USERID=?";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,userid);
			ResultSet rs = st.executeQuery();
			while(rs.next()){
				ret.add(rs.getInt("BroadcastID"));
			}
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Unions threads where the user is a direct, non-deleted member with threads reached through
	 * one of the user's groups in UserGroup whose membership is not flagged deleted; both
	 * placeholders take the same userid, and UNION drops a thread reached both ways.
	 */
	private List<Integer> getThreadsAfter(String userid, String date){
		List<Integer> ret = new ArrayList<Integer>();
		try{
			Connection con = IMEnv.getDB();
			String query = "";
			query = "SELECT MsgThread.ThreadID FROM MsgThread JOIN MsgThreadToUsers ON MsgThread.ThreadID=MsgThreadToUsers.ThreadID WHERE USERID=? AND UserDeleted IS NULL AND MsgThread.LastModified>='"+date+"'";
			query += ""
					+" UNION ";
			query +="SELECT MsgThread.ThreadID FROM MsgThread JOIN MsgThreadToGroups JOIN UserGroup ON MsgThreadToGroups.ID=UserGroup.ID AND MsgThread.ThreadID=MsgThreadToGroups.ThreadID WHERE MsgThreadToGroups.GroupDeleted IS NULL AND USERID=? AND MsgThread.LastModified>='"+date+"'";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,userid);
			st.setString(2,userid);
			ResultSet rs = st.executeQuery();
			while(rs.next()){
				ret.add(rs.getInt("ThreadID"));
			}
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return ret;
	}
	
	/**
	 * For an ordinary broadcast every recipient is listed in the seen list; no per-user time is
	 * stored, so each seen time is null to keep both lists the same length.
	 */
	private void getSeenForBroadcast(UserMsg m){
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "";
			query += 
"SELECT MsgBroadcastToUsers.USERID,MsgBroadcastToUsers.UserDeleted,MsgBroadcastToUsers.USERNAME"+
" FROM MsgBroadcast JOIN MsgBroadcastToUsers"+
" ON MsgBroadcast.BroadcastID=MsgBroadcastToUsers.BroadcastID"+
" WHERE MsgBroadcast.BroadcastID="+m.getMessageID();
			ResultSet rs = st.executeQuery(query);
			List<UserName> ul = new ArrayList<UserName>();
			List<Date> dl = new ArrayList<Date>();
			while(rs.next()){
				String t = rs.getString("USERID");
				UserName un;
				if(rs.getBoolean("UserDeleted")==true){
					String uns = rs.getString("USERNAME");
					un = new UserName(t,IMTypePANM.displayOrdinaryText(session,uns),true);
				}else{
					un = new UserName(t,getFullName(t));
				}
				ul.add(un);
				dl.add(null);
			}
			m.setSeen(ul);
			m.setSeenTime(dl);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Seen means "member of the thread, directly or through a group, with no pending row in
	 * MsgElementNew for this message". For a thread with members a, b, c where only b still has a
	 * pending row, the list is a and c. Group-derived rows carry a fixed UserDeleted text and an
	 * empty USERNAME, and no seen times are kept.
	 */
	private void getSeenForMessage(UserMsg m){
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "";
			query += "SELECT aaa.USERID,aaa.UserDeleted,aaa.USERNAME FROM (";
			query +=
"SELECT MsgThreadToUsers.USERID,MsgThreadToUsers.UserDeleted,MsgThreadToUsers.USERNAME FROM MsgElement JOIN MsgThread JOIN MsgThreadToUsers"+
" ON MsgElement.ThreadID=MsgThread.ThreadID AND MsgThread.ThreadID=MsgThreadToUsers.ThreadID"+
" WHERE MsgElement.MessageID="+m.getMessageID();
			query += 
  " UNION "+
"SELECT UserGroup.USERID,'NULL' AS UserDeleted,'' AS USERNAME FROM MsgElement JOIN MsgThread JOIN MsgThreadToGroups JOIN UserGroup"+
" ON MsgElement.ThreadID=MsgThread.ThreadID AND MsgThreadToGroups.ID=UserGroup.ID AND MsgThread.ThreadID=MsgThreadToGroups.ThreadID"+
" WHERE MsgElement.MessageID="+m.getMessageID();
			query += ") AS aaa LEFT OUTER JOIN (";
			query += "SELECT USERID FROM MsgElementNew WHERE MessageID="+m.getMessageID();
			query += ") AS bbb ON aaa.USERID=bbb.USERID WHERE bbb.USERID IS NULL";
			ResultSet rs = st.executeQuery(query);
			List<UserName> ul = new ArrayList<UserName>();
			List<Date> dl = new ArrayList<Date>();
			while(rs.next()){
				String t = rs.getString("USERID");
				UserName un;
				if(rs.getBoolean("UserDeleted")==true){
					String uns = rs.getString("USERNAME");
					un = new UserName(t,IMTypePANM.displayOrdinaryText(session,uns),true);
				}else{
					un = new UserName(t,getFullName(t));
				}
				ul.add(un);
				dl.add(null);
			}
			m.setSeen(ul);
			m.setSeenTime(dl);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * The user has no MsgElementToTarget row when they were not a recipient at send time or when
	 * cleanupAfterUser removed their rows.
	 */
	private void obsoleteCheckForMsg(UserMsg m, String userid){ //set obsolete bool on message if userid is no longer targeted under an important message
		try{
			Connection con = IMEnv.getDB();
			String query = "SELECT * FROM MsgElementToTarget WHERE MessageID="+m.getMessageID()+" AND USERID=?";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,userid);
			ResultSet rs = st.executeQuery();
			boolean found = false;
			while(rs.next()) found = true;
			if(!found) m.setObsolete();
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Important broadcasts list only users who acknowledged, each with the acknowledgement Time,
	 * keeping the two lists aligned by index.
	 */
	private void getSeenForImportantBroadcast(UserMsg m){
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT USERID,Time,UserDeleted,USERNAME FROM MsgBroadcastAcknowledged WHERE BroadcastID="+m.getMessageID();
			ResultSet rs = st.executeQuery(query);
			List<UserName> ul = new ArrayList<UserName>();
			List<Date> dl = new ArrayList<Date>();
			while(rs.next()){
				String t = rs.getString("USERID");
				UserName un;
				if(rs.getBoolean("UserDeleted")==true){
					String uns = rs.getString("USERNAME");
					un = new UserName(t,IMTypePANM.displayOrdinaryText(session,uns),true);
				}else{
					un = new UserName(t,getFullName(t));
				}
				ul.add(un);
				dl.add(Date.from(rs.getTimestamp("Time").toInstant()));
			}
			m.setSeen(ul);
			m.setSeenTime(dl);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Same as for important broadcasts, but reading acknowledgements of thread messages; the
	 * sender appears here through setSeenForImportantMsgBySender.
	 */
	private void getSeenForImportantMessage(UserMsg m){
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT USERID,Time,UserDeleted,USERNAME FROM MsgElementAcknowledged WHERE MessageID="+m.getMessageID();
			ResultSet rs = st.executeQuery(query);
			List<UserName> ul = new ArrayList<UserName>();
			List<Date> dl = new ArrayList<Date>();
			while(rs.next()){
				String t = rs.getString("USERID");
				UserName un;
				if(rs.getBoolean("UserDeleted")==true){
					String uns = rs.getString("USERNAME");
					un = new UserName(t,IMTypePANM.displayOrdinaryText(session,uns),true);
				}else{
					un = new UserName(t,getFullName(t));
				}
				ul.add(un);
				dl.add(Date.from(rs.getTimestamp("Time").toInstant()));
			}
			m.setSeen(ul);
			m.setSeenTime(dl);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Number of intended recipients of an important message, shown against the number of
	 * acknowledgements; 0 when the query fails.
	 */
	private int getTargetCountForMessage(int msgid){
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT COUNT(USERID) FROM MsgElementToTarget WHERE MessageID="+msgid;
			ResultSet rs = st.executeQuery(query);
			rs.next();
			return rs.getInt("COUNT(USERID)");
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
			return 0;
		}
	}
	
	/**
	 * Builds one thread's messages in the time window. For non-admin reads a hide row either is
	 * removed (when UnHide is set) or sets mIdxLimit so messages up to that id stay hidden.
	 */
	private UserMsgThread readMessagesForThread(int threadID, String expiration, int history_length, String userid, boolean admin){
		UserMsgThread ret = new UserMsgThread();
		
		ret.setThreadID(threadID);
		
		try{
			int mIdxLimit = -1;
			Connection con = IMEnv.getDB();
			Statement st;
			String query;
			if(!admin){
				query = "SELECT MessageID,UnHide FROM MsgElementDeleted where USERID=? AND ThreadID="+threadID;
				PreparedStatement ps = con.prepareStatement(query);
				ps.setString(1,userid);
				ResultSet rs = ps.executeQuery();
				if(rs.next()){
					// The UnHide branch removes the hide row and leaves mIdxLimit at -1, so the
					// full history is returned on this read.
					if(rs.getBoolean("UnHide")&&!admin) unhideThreadDB(session.getUser().getUserId(), threadID);
					else mIdxLimit = rs.getInt("MessageID");
				}
			}
			st = con.createStatement();
			// LIMIT takes the newest history_length rows before the hide filter, so with limit 20
			// and 5 of those hidden only 15 messages come back.
			query = "SELECT * FROM MsgElement WHERE TimeCreated>'"+expiration+"' AND ThreadID="+threadID+" ORDER BY TimeCreated DESC LIMIT "+history_length;
			ResultSet rs = st.executeQuery(query);
			while(rs.next()){
				int msgID = rs.getInt("MessageID");
				// With mIdxLimit 57, messages 55 and 57 are skipped and 58 is kept.
				if(mIdxLimit!=-1&&msgID<=mIdxLimit) continue;
				
				UserMsg msg = new UserMsg();
				msg.setDate(Date.from(rs.getTimestamp("TimeCreated").toInstant()));
				msg.setLastModified(Date.from(rs.getTimestamp("TimeModified").toInstant()));
				msg.setThreadID(rs.getInt("ThreadID"));
				msg.setMessageID(msgID);
				msg.setImportant(rs.getBoolean("Important"));
				msg.setMessage(rs.getString("MsgText"));
				String t = rs.getString("SenderID");
				UserName un;
				if(rs.getBoolean("UserDeleted")==true){
					String uns = rs.getString("USERNAME");
					un = new UserName(t,IMTypePANM.displayOrdinaryText(session,uns),true);
				}else{
					un = new UserName(t,getFullName(t));
				}
				msg.setSender(un);

				if(msg.isImportant()){
					msg.setTargetCount(getTargetCountForMessage(msgID));
					getSeenForImportantMessage(msg);
					obsoleteCheckForMsg(msg,userid); //check if our user has been deleted from the db to set the obsolete flag
				}else getSeenForMessage(msg);
				
				// Rows arrive newest first and each one goes to addMessageToFront.
				ret.addMessageToFront(msg);
			}
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		
		return ret;
	}
	
	/**
	 * The broadcast thread, when there is one, comes first; then every thread active since the
	 * cutoff that still has visible messages after hiding, with its members filled in.
	 */
	private List<UserMsgThread> getAllMessagesDB(String userid, int expiration, int history_length, boolean admin){
		List<UserMsgThread> result = new ArrayList<UserMsgThread>();
		
		UserMsgThread broad = getBroadcastDB(userid, expiration);
		if(broad!=null){
			result.add(broad);
			// Broadcasts have no LIMIT in their query, so the history length is applied to the
			// assembled thread.
			broad.applyHistoryLength(history_length);
		}
		
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -expiration);
		Date limit = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(SQL_DATE_FORMAT);
		String date = sdf.format(limit);
		
		List<Integer> threads = getThreadsAfter(userid,date);
		for(int i=0; i<threads.size(); i++){
			UserMsgThread ret = readMessagesForThread(threads.get(i), date, history_length, userid, admin);
			// Called before the null check; it returns at once for null.
			getLastModifiedForThread(ret);
			if(ret!=null){
				if(ret.getMessages().size()>0){
					getTargetsForThread(ret);
					result.add(ret);
				}
			}
		}
		
		return result;
	}

	/**
	 * Builds a quoted, comma-separated list of thread ids for SQL IN clauses, e.g. "'3','7'"; null
	 * when the user is in no thread. The userid parameter is used for direct membership, but the
	 * group part always uses the session user's groups.
	 */
	private String getAllThreadIdsForUser(String userid){
		String tidlist = "";
		try{
			Connection con = IMEnv.getDB();
			String query = "SELECT ThreadID FROM MsgThreadToUsers WHERE USERID=? AND UserDeleted IS NULL";
			List<Group> gs = session.getUser().getGroups();
			if(gs.size()>0){
				String list = "";
				for(int i=0; i<gs.size(); i++){
					// Group ids are quoted into the query text, not bound.
					list += "'"+gs.get(i).getId()+"'";
					if(i<gs.size()-1) list += ",";
				}
				query += " UNION SELECT ThreadID FROM MsgThreadToGroups WHERE GroupDeleted IS NULL AND ID IN ("+list+")";
			}
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,userid);
			ResultSet rs = st.executeQuery();
			
			while(rs.next()) tidlist += "'"+rs.getInt("ThreadID")+"',";
			if(tidlist.length()==0) return null;
			// Drops the trailing comma left by the loop above.
			tidlist = tidlist.substring(0,tidlist.length()-1);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return tidlist;
	}
	
	/**
	 * Fills data.tdata with the members of each of the session user's threads; user names are left
	 * null and groups appear as "#id". An empty ThreadData is set when the user has no threads or
	 * a query fails.
	 */
	private void getAllThreads(MessagingData data){
		ThreadData td = new ThreadData();
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			
			String tidlist = getAllThreadIdsForUser(session.getUser().getUserId());
			if(tidlist==null){
				data.tdata = td;
				return;
			}
			
			String query = "SELECT ThreadID,USERID,UserDeleted FROM MsgThreadToUsers WHERE ThreadID IN ("+tidlist+")";
			ResultSet rs = st.executeQuery(query);
			while(rs.next()) td.addMember(rs.getInt("ThreadID"), new UserName(rs.getString("USERID"),null,rs.getBoolean("UserDeleted")));
			
			query = "SELECT ThreadID,ID FROM MsgThreadToGroups WHERE ThreadID IN ("+tidlist+")";
			rs = st.executeQuery(query);
			while(rs.next()) td.addMember(rs.getInt("ThreadID"), new UserName("#"+rs.getString("ID"),null));
			
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		data.tdata = td;
	}
	
	@Override
	public MessagingData getAllMessages(int expiration, int history_length) {
		MessagingData ret = new MessagingData();
		
		getAllThreads(ret);
		
		ret.threads = getAllMessagesDB(session.getUser().getUserId(), expiration, history_length, false);

		return ret;
	}

	/**
	 * Reads as the given user with admin set, so hide rows are ignored; tdata is not filled.
	 */
	public MessagingData getAllMessagesAdmin(String userid, int expiration, int history_length) {
		MessagingData ret = new MessagingData();
		
		ret.threads = getAllMessagesDB(userid, expiration, history_length, true);
		
		return ret;
	}
	
	/**
	 * Uses TimeModified, which updateImportantBroadcastSeenDB raises, so a broadcast comes back to
	 * pollers after anyone acknowledges it.
	 */
	private List<Coord> readNewBroadcastFromTable(String userid, String lastDate){ //returns list of broadcast ids and threadID -1000
		List<Coord> ret = new ArrayList<Coord>();
		
		try{
			Connection con = IMEnv.getDB();
			String query = "SELECT MsgBroadcast.BroadcastID FROM MsgBroadcast INNER JOIN MsgBroadcastToUsers"+
							" ON MsgBroadcast.BroadcastID=MsgBroadcastToUsers.BroadcastID"+
							" WHERE MsgBroadcastToUsers.USERID=?"+
							" AND MsgBroadcast.TimeModified>='"+lastDate+"'";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,userid);
			ResultSet rs = st.executeQuery();
			
			while(rs.next()) ret.add(new Coord(rs.getInt("BroadcastID"),-1000));
			
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		
		return ret;
	}
	
	/**
	 * Keeps message ids changed since lastDate whose thread has one of the session user's groups
	 * or lists the session user directly; groups are checked first, and the user list is read only
	 * when no group matched.
	 */
	private List<Integer> getNewMsg(String lastDate){
		String uid = session.getUser().getUserId();
		List<Group> mygroups = session.getUser().getGroups();
		List<Integer> ret = new ArrayList<Integer>();
		
		List<Integer> mids = getNewMsgIds_old(lastDate);
		for(int i=0; i<mids.size(); i++){
			boolean found = false;
			List<String> ss = getGroupsForMsg(mids.get(i));
			for(int j=0; j<mygroups.size(); j++) if(ss.contains(mygroups.get(j).getId())){
				found = true;
				break;
			}
			if(found){
				ret.add(mids.get(i));
			}else{
				ss = getUsersForMsg(mids.get(i));
				if(ss.contains(uid)) ret.add(mids.get(i));
			}
		}

		return ret;
	}
	
	@Deprecated
	private List<Integer> getNewMsgIds_old(String date){ //returns list of message ids (any thread)
		List<Integer> ret = new ArrayList<Integer>();
		
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT MessageID FROM MsgElement WHERE TimeModified>='"+date+"'";
			ResultSet rs = st.executeQuery(query);
			
			while(rs.next()) ret.add(rs.getInt("MessageID"));
			
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		
		return ret;
	}
	
	/**
	 * Pairs are (message id, thread id); the thread filter comes from getAllThreadIdsForUser, and
	 * TimeModified lets seen updates bring a message back.
	 */
	private List<Coord> getNewMsgIds(String userid, String date){ //returns list of message ids with their thread IDs
		List<Coord> ret = new ArrayList<Coord>();
		
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT MessageID,ThreadID FROM MsgElement WHERE TimeModified>='"+date+"' AND ThreadID IN ("+getAllThreadIdsForUser(userid)+")";
			ResultSet rs = st.executeQuery(query);
			
			while(rs.next()) ret.add(new Coord(rs.getInt("MessageID"),rs.getInt("ThreadID")));
			
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		
		return ret;
	}
	
	private List<String> getGroupsForMsg(int mid){
		List<String> ret = new ArrayList<String>();
		
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT MsgThreadToGroups.ID FROM MsgElement INNER JOIN"+
							" MsgThreadToGroups ON MsgElement.ThreadID=MsgThreadToGroups.ThreadID"+
							" WHERE MsgElement.MessageID="+mid;
			ResultSet rs = st.executeQuery(query);
			
			while(rs.next()) ret.add(rs.getString("ID"));
			
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		
		return ret;
	}
	
	private List<String> getUsersForMsg(int mid){
		List<String> ret = new ArrayList<String>();
		
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT MsgThreadToUsers.USERID FROM MsgElement INNER JOIN"+
							" MsgThreadToUsers ON MsgElement.ThreadID=MsgThreadToUsers.ThreadID"+
							" WHERE MsgElement.MessageID="+mid;
			ResultSet rs = st.executeQuery(query);
			
			while(rs.next()) ret.add(rs.getString("USERID"));
			
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		
		return ret;
	}
	
	/**
	 * Linear search returning the first thread with the id, or null.
	 */
	private UserMsgThread getThread(List<UserMsgThread> l, int id){
		for(int i=0; i<l.size(); i++) if(l.get(i).getThreadID()==id) return l.get(i);
		return null;
	}
	
	/**
	 * Adds group members as "#id" (display name also "#id", with the deleted flag) and then direct
	 * users, using the stored name for deleted users and getFullName for others.
	 */
	private void getTargetsForThread(UserMsgThread t){
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT ID,GroupDeleted FROM MsgThreadToGroups WHERE ThreadID="+t.getThreadID();
			ResultSet rs = st.executeQuery(query);
			while(rs.next()){
				String s = "#"+rs.getString("ID");
				UserName un = new UserName(s,s,rs.getBoolean("GroupDeleted"));
				t.addMember(un);
			}
			
			st = con.createStatement();
			query = "SELECT USERID,UserDeleted,USERNAME FROM MsgThreadToUsers WHERE ThreadID="+t.getThreadID();
			rs = st.executeQuery(query);
			while(rs.next()){
				String s = rs.getString("USERID");
				UserName un;
				if(rs.getBoolean("UserDeleted")==true){
					String uns = rs.getString("USERNAME");
					un = new UserName(s,IMTypePANM.displayOrdinaryText(session,uns),true);
				}else{
					un = new UserName(s,getFullName(s));
				}
				t.addMember(un);
			}
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Broadcast messages get thread id -1000 to match the pseudo thread; the sender's display name
	 * is the raw sender id.
	 */
	private UserMsg getMsgBroadcastDB(int id){
		UserMsg um = new UserMsg();
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT * FROM MsgBroadcast WHERE BroadcastID="+id;
			ResultSet rs = st.executeQuery(query);
			rs.next();
			um.setMessageID(rs.getInt("BroadcastID"));
			um.setThreadID(-1000);
			um.setDate(Date.from(rs.getTimestamp("TimeCreated").toInstant()));
			um.setLastModified(Date.from(rs.getTimestamp("TimeModified").toInstant()));
			um.setImportant(rs.getBoolean("Important"));
			if(um.isImportant()) getSeenForImportantBroadcast(um);
			else getSeenForBroadcast(um);
			um.setMessage(rs.getString("MsgText"));
			String t = rs.getString("SenderID");
			um.setSender(new UserName(t,t));
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return um;
	}
	
	/**
	 * Same fields as readMessagesForThread builds, but for a single id with no hide filter and no
	 * obsolete check.
	 */
	private UserMsg getMsgElementDB(int id){
		UserMsg um = new UserMsg();
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT * FROM MsgElement WHERE MessageID="+id;
			ResultSet rs = st.executeQuery(query);
			rs.next();
			int msgID = rs.getInt("MessageID");
			um.setMessageID(msgID);
			um.setThreadID(rs.getInt("threadID"));
			um.setImportant(rs.getBoolean("Important"));
			um.setDate(Date.from(rs.getTimestamp("TimeCreated").toInstant()));
			um.setLastModified(Date.from(rs.getTimestamp("TimeModified").toInstant()));
			if(um.isImportant()){
				um.setTargetCount(getTargetCountForMessage(msgID));
				getSeenForImportantMessage(um);
			}else getSeenForMessage(um);
			um.setMessage(rs.getString("MsgText"));
			String t = rs.getString("SenderID");
			UserName un;
			if(rs.getBoolean("UserDeleted")==true){
				String uns = rs.getString("USERNAME");
				un = new UserName(t,IMTypePANM.displayOrdinaryText(session,uns),true);
			}else{
				un = new UserName(t,getFullName(t));
			}
			um.setSender(un);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return um;
	}
	
	/**
	 * True when the message's thread has a hide row for the session user with UnHide set; the user
	 * id is quoted into the query text.
	 */
	private boolean needToGetWholeThread(int mid){ //check if message belongs to a thread that we need to unhide and return true if so
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT a.ThreadID FROM MsgElement as a JOIN MsgElementDeleted as b ON a.ThreadID=b.ThreadID WHERE b.UnHide=TRUE AND b.USERID='"+session.getUser().getUserId()+"' AND a.MessageID="+mid;
			ResultSet rs = st.executeQuery(query);
			if(!rs.next()) return false;
			query = "DELETE FROM MsgElementDeleted WHERE USERID='"+session.getUser().getUserId()+"' AND ThreadID="+rs.getInt("ThreadID");
			return true; 
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
			return false;
		}
	}
	
	/**
	 * Removes, in place, every pair whose thread id (Y) equals tid; i advances only when nothing
	 * was removed.
	 */
	private void clearThreadFromList(int tid, List<Coord> ms){
		int i = 0;
		while(i<ms.size()){
			if(((Integer)ms.get(i).getY()).intValue()==tid) ms.remove(i);
			else i++;
		}
	}
	
	/**
	 * Collects threads that must be re-read in full into ts and drops all their messages from ms.
	 * i is not advanced after a hit, because the current pair shares that thread and was removed
	 * too. With [(5,T1),(6,T2),(7,T1)] and T1 flagged, the list becomes [(6,T2)].
	 */
	private void checkForUnhide(Set<Integer> ts, List<Coord> ms){ //check if any msg belongs to thread that needs to be refreshed, and clear other msgs from same thread from the list
		for(int i=0; i<ms.size();){
			if(needToGetWholeThread((Integer)ms.get(i).getX())){
				ts.add(ms.get(i).getY());
				clearThreadFromList((Integer)ms.get(i).getY(),ms);
			}else{
				i++;
			}
		}
	}
	
	/**
	 * Copies the thread row's LastModified onto the object; null input is ignored.
	 */
	private void getLastModifiedForThread(UserMsgThread umt){
		if(umt==null) return;
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT LastModified FROM MsgThread WHERE ThreadID="+umt.getThreadID();
			ResultSet rs = st.executeQuery(query);
			rs.next();
			umt.setLastModified(Date.from(rs.getTimestamp("LastModified").toInstant()));
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Builds the changes since lastMessageDate. Broadcasts come first. Threads flagged for
	 * unhiding are re-read in full over the exp-day window. Remaining new messages are grouped by
	 * thread, and threads not yet in the result get a new container with their members. Index 1 is
	 * used when a broadcast thread is present so it stays at index 0.
	 */
	private List<UserMsgThread> getNewMessagesDB(String userid, Date lastMessageDate, int exp, int his, boolean admin){
		List<UserMsgThread> result = new ArrayList<UserMsgThread>();
		
		SimpleDateFormat sdf = new SimpleDateFormat(SQL_DATE_FORMAT);
		String date = sdf.format(lastMessageDate);
		
		//read from broadcasts table
		List<Coord> news = readNewBroadcastFromTable(userid, date);
		boolean broadcast = false;
		if(news.size()>0){
			broadcast = true;
			UserMsgThread thread = new UserMsgThread();
			thread.setThreadID(-1000);
			thread.setMembers(new ArrayList<UserName>());
			for(int i=0; i<news.size(); i++){ //add new broadcast messages
				UserMsg um = getMsgBroadcastDB((Integer)news.get(i).getX());
				thread.addMessage(um);
			}
			result.add(thread);
		}
		
		//read from all new msgs
		news = getNewMsgIds(userid, date);
		Set<Integer> unHideThreads = new HashSet<Integer>();
		checkForUnhide(unHideThreads,news);
		if(unHideThreads.size()>0){ //re-read all threads that we need from DB
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, -exp);
			Date limit = cal.getTime();
			// date now holds the expiration cutoff instead of the poll time, so unhidden threads
			// get their whole visible history.
			date = sdf.format(limit);
			for(Integer i : unHideThreads){
				UserMsgThread ret = readMessagesForThread(i, date, his, userid, admin);
				getLastModifiedForThread(ret);
				if(ret!=null){
					if(ret.getMessages().size()>0){
						getTargetsForThread(ret);
						result.add(broadcast?1:0, ret);
					}
				}
			}
		}
		
		for(int i=0; i<news.size(); i++){
			UserMsg um = getMsgElementDB((Integer)news.get(i).getX());
			UserMsgThread thread;
			if((thread=getThread(result,um.getThreadID()))==null){
				thread = new UserMsgThread();
				thread.setThreadID(um.getThreadID());
				getTargetsForThread(thread); //extract targets
				result.add(broadcast?1:0, thread);
			}
			thread.addMessage(um);
		}

		return result;
	}

	@Override
	public MessagingData getNewMessagesAdmin(String userid, Date lastMessageDate, int exp, int his) {
		MessagingData ret;
		
		// Holds the shared interned lock, so polling waits for any send in progress and sees each
		// message with all of its rows.
		synchronized("NewMessageThread"){
			
			ret = new MessagingData();
			ret.threads = getNewMessagesDB(userid, lastMessageDate, exp, his, true);
		}
		
		return ret;
	}
	
	@Override
	public MessagingData getNewMessages(Date lastMessageDate, int exp, int his) {
		MessagingData ret;
		
		synchronized("NewMessageThread"){
			
			ret = new MessagingData();
			ret.threads = getNewMessagesDB(session.getUser().getUserId(), lastMessageDate, exp, his, false);
		}
		
		return ret;
	}

	public void markAsRead(String messageID, boolean read) {
		
	}

	public void markAsStarred(String messageID) {
		
	}

	/**
	 * Deletes the file "<inboxPath>/<messageID>.rec". File.delete reports a missing file by
	 * returning false, which is ignored here.
	 */
	public void delete(String messageID) {
		try {
			new File(this.inboxPath + '/' + messageID + ".rec").delete();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Admins reading a non-group user use that session user's id; anyone else uses the profile
	 * user's id. The '/' appended here is cut off again, so the bare id reaches
	 * IMType.getInboxDirectoryName.
	 */
	private String getInboxPath(Session session) {
		String m_user = session.getProfileUser().getUserId();
		
		String messageUser = session.getUser().getUserId();
		
		String nameP = "";
		if (session.getRights().hasAdminRight() && !messageUser.startsWith("#")) {
			nameP = messageUser + '/';
		} else {
			nameP = m_user + '/';
		}
		
		nameP = nameP.substring(0, nameP.length() - 1);
		return getInboxPath(nameP);
	}
	
	private String getInboxPath(String regID) {
		return IMType.getInboxDirectoryName(regID);
	}
	
	/**
	 * Only important broadcasts are written back: each is logged and acknowledged for the session
	 * user, and ordinary broadcasts need no update.
	 */
	private void updateBroadcastDB(UserMsgThread thread){
		List<UserMsg> msgs = thread.getMessages();
		for(int i=0; i<msgs.size(); i++){
			UserMsg msg = msgs.get(i);
			if(msg.isImportant()){
				logSeenMessage(msg, false);
				updateImportantBroadcastSeenDB(msg.getMessageID());
			}
		}
	}
	
	/**
	 * Removing the pending row marks the message seen. Raising TimeModified makes other users'
	 * next poll fetch it again with the updated seen list.
	 */
	private void updateMsgSeenDB(UserMsg msg){ //remove self from new list and update last modified time on normal message
		String id = session.getUser().getUserId();
		
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "DELETE FROM MsgElementNew WHERE MessageID="+msg.getMessageID()+" AND USERID='"+id+"'";
			st.execute(query);
			if(!msg.getSender().id.equals(id)){ //no need to update last modified if this is a sent message
				query = "UPDATE MsgElement SET TimeModified=NOW() WHERE MessageID="+msg.getMessageID();
				st.execute(query);
			}
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Acknowledgement for the session user, not the message's senderID field; the user id is
	 * quoted into the query.
	 */
	private void setSeenForImportantMsgBySender(int messageID){
		String id = session.getUser().getUserId();
		
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "INSERT INTO MsgElementAcknowledged (MessageID,USERID) VALUE ("+messageID+",'"+id+"')";
			st.execute(query);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Acknowledges, then raises TimeModified so readNewBroadcastFromTable returns the broadcast to
	 * pollers and their seen lists update.
	 */
	private void updateImportantBroadcastSeenDB(int messageID){
		String id = session.getUser().getUserId();
		
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "INSERT INTO MsgBroadcastAcknowledged (BroadcastID,USERID) VALUE ("+messageID+",'"+id+"')";
			st.execute(query);
			query = "UPDATE MsgBroadcast SET TimeModified=NOW() WHERE BroadcastID="+messageID;
			st.execute(query);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Clears the pending row, adds an acknowledgement, then raises TimeModified so others re-fetch
	 * the message.
	 */
	private void updateImportantMsgSeenDB(int messageID){ //remove from new table and add to seen (marked important)
		String id = session.getUser().getUserId();
		
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "DELETE FROM MsgElementNew WHERE MessageID="+messageID+" AND USERID='"+id+"'";
			st.execute(query);
			query = "INSERT INTO MsgElementAcknowledged (MessageID,USERID) VALUE ("+messageID+",'"+id+"')";
			st.execute(query);
			query = "UPDATE MsgElement SET TimeModified=NOW() WHERE MessageID="+messageID;
			st.execute(query);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Important messages also raise the thread's LastModified, while ordinary ones update only the
	 * message.
	 */
	private void updateThreadDB(UserMsgThread thread){
		List<UserMsg> msgs = thread.getMessages();
		for(int i=0; i<msgs.size(); i++){
			UserMsg msg = msgs.get(i);
			if(msg.isImportant()){
				logSeenMessage(msg,false);
				updateImportantMsgSeenDB(msg.getMessageID()); //remove from new table and add to seen (marked important)
				updateThreadLastModified(thread.getThreadID()); //yank the thread to the top
			}else{
				updateMsgSeenDB(msg);
			}
		}
	}
	
	/**
	 * A thread with no members is the broadcast pseudo thread built by the readers, and it is
	 * written back without a lock.
	 */
	public void updateThread(UserMsgThread thread) {
		if(thread.getMembers().size()==0){ //broadcasts
			
			updateBroadcastDB(thread);
			
			return;
		}
		
		synchronized("NewMessageThraad"+thread.getThreadID()){
			updateThreadDB(thread);
		}
	}

	/**
	 * Admin-level log entry recording message id, sender id and creation date for the session
	 * user.
	 */
	private void logSeenMessage(UserMsg msg, boolean broadcast){
		OperLogEntry le = new OperLogEntry();
		le.setLevel(OperLogEntry.LEVEL.ADMIN);
		if(broadcast) le.setAction("broadcastmsgseen");
		else le.setAction("importantmsgseen");
		le.setField(OperLogEntry.FIELD.USER,session.getUser().getUserId());
		le.setField(OperLogEntry.FIELD.MESSAGE,"msgid: "+msg.getMessageID()+" sender:"+msg.getSender().id+" stamp:"+msg.getDate());
		le.log(session, "messaging_backend_service", 0, 6);
	}
	
	/**
	 * Removes rows from child tables before the thread and element rows: membership first, then
	 * each message's pending, acknowledgement, target, element and hide rows, and the thread row
	 * last. The lock name is a compile-time constant and so one interned object.
	 */
	private void deleteThreadDB(int tid){
		synchronized("NewMessageThread"+"-1"){
			//delete thread members
			deleteThreadRowFrom("MsgThreadToUsers",tid);
			deleteThreadRowFrom("MsgThreadToGroups",tid);
			//delete all messages
			List<Integer> elements = getElementsForThread(tid);
			for(int i=0; i<elements.size(); i++){
				deleteMsgRowFrom("MsgElementNew",elements.get(i));
				deleteMsgRowFrom("MsgElementAcknowledged",elements.get(i));
				deleteMsgRowFrom("MsgElementToTarget",elements.get(i));
				deleteMsgRowFrom("MsgElement",elements.get(i));
				deleteMsgRowFrom("MsgElementDeleted",elements.get(i));
			}
			//delete thread model
			deleteThreadRowFrom("MsgThread", tid);
		}
	}
	
	/**
	 * The table name is placed into the SQL text as given, so callers pass one of the table names
	 * used in this class.
	 */
	void deleteThreadRowFrom(String tname, int id){
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "DELETE FROM "+tname+" WHERE ThreadID="+id;
			st.execute(query);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Same as deleteThreadRowFrom but matching MessageID.
	 */
	void deleteMsgRowFrom(String tname, int id){
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "DELETE FROM "+tname+" WHERE MessageID="+id;
			st.execute(query);
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
	
	/**
	 * Message ids of every element in the thread; an empty list on failure, so deleteThreadDB then
	 * removes only the thread-level rows.
	 */
	List<Integer> getElementsForThread(int tid){
		List<Integer> ret = new ArrayList<Integer>();
		try{
			Connection con = IMEnv.getDB();
			Statement st = con.createStatement();
			String query = "SELECT MessageID FROM MsgElement WHERE ThreadID="+tid;
			ResultSet rs = st.executeQuery(query);
			while(rs.next()) ret.add(rs.getInt("MessageID"));
		}catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		return ret;
	}

	/**
	 * Inserts the message id and the bound user id into the MsgThread table.
	 */
	public void deleteMsg(String userid, int MessageID) {
		try{
			Connection con = IMEnv.getDB();
			String query = "INSERT INTO MsgThread (MessageID,USERID) VALUE ("+MessageID+",?)";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,userid);
			st.executeUpdate();
		} catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}

	/**
	 * Delete-then-insert keeps at most one hide row per user and thread; readMessagesForThread
	 * reads that row's MessageID as the hide limit.
	 */
	public void deleteThread(String userid, int ThreadID, int MessageID) {
		//make sure we don't already have an entry for this from some other session
		try{
			Connection con = IMEnv.getDB();
			String query = "DELETE FROM MsgElementDeleted WHERE USERID=? AND ThreadID="+ThreadID;
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,userid);
			st.execute();
		} catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
		//record the thread as hidden for this user:
		//	USERID is the user hiding the thread
		//	ThreadID is the ID of the hidden thread
		//	MessageID is the last message of that thread that stays hidden; later messages are shown again
		try{
			Connection con = IMEnv.getDB();
			String query = "INSERT INTO MsgElementDeleted (USERID,ThreadID,MessageID) VALUE (?,"+ThreadID+","+MessageID+")";
			PreparedStatement st = con.prepareStatement(query);
			st.setString(1,userid);
			st.executeUpdate();
		} catch(SQLException e){
			Helper.ERRORLOG(e.getSQLState()+"|"+e.getMessage());
		}
	}
}
