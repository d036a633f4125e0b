package com.calretro.pacs.common.interfaces.list;

import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * Spezialied Interface which user list classes should implement.<br>
 * It extends the more simpler {@link GenericUserList} interface
 * 
 *
 */
public interface UserList extends GenericUserList{
	
	/** Used for working with filters */
	public static final String PREFETCHFILTERNAME = "prefetch";
	/**
	 * Filter name for the lite prefetch variant. It differs from PREFETCHFILTERNAME only by the
	 * suffix.
	 */
	public static final String PREFETCHLITEFILTERNAME = "prefetch-lite";
	/**
	 * The names below start with a dot, unlike the prefetch names. They look like suffixes, so
	 * keep the leading dot when changing them.
	 */
	public static final String ACCESSFILTERNAME = ".access";
	public static final String ARCHIVEFILTERNAME = ".archive";
	public static final String GROUPACCESSFILTERNAME = ".groupaccess";

	/**
	 * Associates an user rights object with this list object.
	 * @param uRight User Rights
	 */
	public void setListUserRights(EffectiveRight uRight);
		
	/**
	 * Sets name of list (with info char if needed)
	 * @param strListName containing name of list.
	 */
	public void setList(String strListName);
	
	/**
	 * Get FIDS, used for displaying list info in output tree. Separated by ';' and extracted via parsing. Not really nice, but
	 * important to fix by readable internal list storage.
	 * @return List of String containing all fids
	 */
	public String[] getActionsFIDarray();
	
	
	/**
	 * Get localized names of applicable actions, used for displaying list info. Look in List for the location. Not really nice, 
	 * I know, it's just a feature of this "it works and no one touches it" piece of code...
	 * @return List of String containing the localized names separated by ','
	 */
	public String[] getActionsNameArray();

	/**
	 * Get localized names of applicable actions, used for displaying list info. Look in List for the location. Not really nice, 
	 * I know, it's just a feature of this "it works and no one touches it" piece of code...
	 * @return List of String containing the localized names separated by ','
	 */
	public List<String> getEnabledActionsNameList();
	
	/**
	 * Filter+Group -> External action list
	 * @return external action list of the group + filter
	 */
	public String getActionsStates();
	
	/**
	 * Returns readable summary of filter+groups to display
	 * @return readable summary of filter+groups to display
	 */
	public String getSummaryStates();
	
	/**
	 * Rename list Attention, compound lists are now supported too!
	 * @param newName containing new list name
	 * @return List of mapped names
	 */
	@Override
	public List<String> rename(Session session, String newName, User currentUser) throws IOException;
	
	/**
	 * delete list Attention, compound lists are now supported too!
	 * @return List of deleted names
	 * @throws IMException, IMGeneralException, SQLException, IOException
	 */
	public List<String> delete(Session session, boolean onlyCompoundList) throws IMGeneralException, IOException, IMException, SQLException;
	


}
