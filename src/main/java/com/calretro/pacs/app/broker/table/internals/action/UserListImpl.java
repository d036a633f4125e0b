/*
 * Builds a per-user list object that ties the registered DC actions and summaries to one user's
 * list. An instance initializer snapshots every registered action and summary. setListUserRights
 * then filters the actions by the user's rights into actionsDependsOnRigths, and the FID, name,
 * enabled-name and state getters all read that filtered array. Those getters return null until it
 * has been set. setList forwards the list name to every action, not only the filtered ones. The
 * static lock methods let callers serialize work on a user's list through one shared LockMgr.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.app.broker.table.internals.lists.GenericUserListImpl;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.common.interfaces.list.UserList;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.summaries.Summary;
import mellevex.summaries.SummaryManager;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.LockMgr;
import mellevex.util.Syslog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class UserListImpl  extends GenericUserListImpl implements UserList
{
	public static final String PREFETCHFILTERNAME = "prefetch";
	public static final String PREFETCHLITEFILTERNAME = "prefetch-lite";
	public static final String ACCESSFILTERNAME = ".access";
	public static final String ARCHIVEFILTERNAME = ".archive";
	public static final String GROUPACCESSFILTERNAME = ".groupaccess";
	
	protected static final boolean DEBUG = false;
	
	protected static Syslog m_logger = new Syslog("UserList", 0, IMEnvBase.getEnv("LOG_FACILITY"));
	
	
	/**
	 * One lock manager serves all instances, keyed by joined strings: user "u" with list "l" locks
	 * "u_l", and adding type 2 gives "u_2_l". A release must use the same overload and arguments
	 * as its acquire, or it addresses a different key.
	 */
	static LockMgr m_lockManager = new LockMgr();
	
	public static void acquireListLock(String user, String list)	{
		m_lockManager.lock(user + "_" + list);
	}
	
	public static void releaseListLock(String user, String list)	{
		m_lockManager.release(user + "_" + list);
	}
	
	/**
	 * Including the list type in the key lets equal list names of different types be locked
	 * independently.
	 */
	public static void acquireListLock(String user, int listtype, String list)	{
		m_lockManager.lock(user + "_" + listtype + "_" + list);
	}
	
	public static void releaseListLock(String user, int listtype, String list)	{
		m_lockManager.release(user + "_" + listtype + "_" + list);
	}
	
	protected static void DEBUG(String msg) {
	}
	

	/**
     * Access to declared {@link DcAction}
     */
    DcAction[] actionsAll; // all actions 
    /**
     * Stays null until setListUserRights runs; the getters below treat null as "rights not known
     * yet".
     */
    DcAction[] actionsDependsOnRigths; // actions which depend on user rights 
    
    Summary[] m_summaries;
    	
    	
    {
    	// Runs for every instance before the constructor body, so each object holds the action and
    	// summary arrays current at its creation.
    	actionsAll = DcActionManager.getActions();
    	
    	m_summaries = SummaryManager.getSummaries();
    }
    

    /**
     * Keeps the order of actionsAll, so the arrays built by the getters line up index by index.
     * Each call replaces the previous filtered array.
     */
    public void setListUserRights(EffectiveRight userRights)
    {
    	Vector<DcAction> vActions = new Vector<DcAction>();
    	
		for (int i = 0; i < actionsAll.length; i++) {
			if (userRights.hasRight(actionsAll[i].getReqRights())) {
				vActions.add(actionsAll[i]);
			}
		}
		
		actionsDependsOnRigths = vActions.toArray(new DcAction[0]);
	}

    /**
     * After super.setList, every action in actionsAll receives the user and list name, including
     * actions the user has no right to. An EPException from one action is logged and the loop
     * continues with the rest.
     */
    public void setList(String listName)
    {
    	super.setList(listName);
    	
		for (int i = 0; i < actionsAll.length; i++) {
			try {
				actionsAll[i].setList(userId, listName);
			} catch (EPException e) {
				Helper.EXCEPTIONLOG(e);
			}
		}
	}
    
    /**
     * Get connected DC actions field ID's
     * @return field ID's related to DC actions
     */
    public String[] getActionsFIDarray()
    {
    	// One FID per rights-filtered action, in the same order as getActionsNameArray.
    	if (actionsDependsOnRigths == null) return null;
    	
    	String[] fieldsID = new String[actionsDependsOnRigths.length];
    	for (int i = 0; i < actionsDependsOnRigths.length; i++)
    		fieldsID[i] = actionsDependsOnRigths[i].getFID();
    	
    	return fieldsID;
    	
    }
    
    /**
     * Get connected DC actions field name's visible on UI
     */
    public String[] getActionsNameArray()
    {
    	if (actionsDependsOnRigths == null) return null;
    	
    	String[] actionsName = new String[actionsDependsOnRigths.length];
    	for (int i = 0; i < actionsDependsOnRigths.length; i++) {
    		// The message key comes from the action name, upper-cased with spaces turned into
    		// underscores: "Auto Route" looks up "ACTIONS_AUTO_ROUTE".
    		actionsName[i] = LocalizedMessage.getSimpleMessage("ACTIONS_"+actionsDependsOnRigths[i].getName().toUpperCase().replace(" ", "_"));
    	}
    		
    	return actionsName;
    	
    }
    
    /**
     * Get connected DC actions field name
     */
    public List<String> getEnabledActionsNameList()
    {
    	if (actionsDependsOnRigths == null) {
    		Helper.DEBUG("getEnabledActionsNameList", "NULL");
    		return null;
    	}
    	
    	List<String> actionsName = new ArrayList<String>();
    	
    	// Unlike the array getters, this includes only actions whose isEnabled is true, so its
    	// indexes need not match the FID array.
    	for (int i = 0; i < actionsDependsOnRigths.length; i++) {
    		Helper.DEBUG("getEnabledActionsNameList", "Found: " + actionsDependsOnRigths[i].getName());
    		if (actionsDependsOnRigths[i].isEnabled()) {
    			Helper.DEBUG("getEnabledActionsNameList", "Enabled " );
    			actionsName.add(actionsDependsOnRigths[i].getName());
    		}
    	}
    		
    	return actionsName;
    	
    }
    
    public String getActionsStates()
    {
    	// Yields null when the user or list is unset. Otherwise each filtered action adds a
    	// space-prefixed flag, so an enabled action followed by a disabled one gives " on off".
    	if ((userId == null) || (list == null)) return null;
    	StringBuffer states = new StringBuffer();
    	for (int i = 0; i < actionsDependsOnRigths.length; i++){
    		states.append(actionsDependsOnRigths[i].isEnabled() ? " on" : " off");
    	}
    	return states.toString();
    }
    
    public String getSummaryStates()
    {
    	if ((userId == null) || (list == null)) return null;
    	StringBuffer states = new StringBuffer();
    	for (int i = 0; i < m_summaries.length; i++) {
    		// Only summaries available on the current list type contribute, so the number of flags
    		// can differ between list types.
    		if (m_summaries[i].availableOn(m_type)) {
    			states.append(m_summaries[i].isEnabled(userId, m_type, list) ? " on" : " off");
    		}
    	}
    	
    	return states.toString();
    }
    
    /**
     * Renames list
     * @param newListName new list name
     * @return list of studies(if any) which were prevented to be renamed(indexed, duplicated in
     * dc list, etc.)
     * @throws IOException 
     */
    public List<String> rename(Session session, String newListName, User user) throws IOException {
    	return null;
    }
    
    /**
     * Delete list from results (bookmarks, worklists)
     * @param shouldBackup need to back up list
     * @return list of studies (if any) which were prevented to be deleted(duplicated in
     * dc list, etc.)
     * @throws IMException
     * @throws IOException 
     */
    public List<String> delete(Session session, boolean shouldBackup) throws IOException, IMException, SQLException {
    	return null;
    }


}
