package com.calretro.pacs.common.interfaces.list;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.exception.EPException;

import java.util.List;

/**
 * Interface to abstract information about a prefetchlist.
 */
public interface ListDescriptor {
	/**
	 * List type: the 3 default lists : prefetch access/archive/groups
	 */
	public static final int LIST_DEFAULT = 0;

	/**
	 * List type: filter for user list
	 */
	public static final int LIST_USERFILTER = 1;

	/**
	 * List type: filter used on scheduler's patients viewport.
	 */
	public static final int LIST_SCHEDULERPATIENTSFILTER = 2;

	/**
	 * List type: filter used on scheduler's orders viewport.
	 */
	public static final int LIST_SCHEDULERORDERSFILTER = 3;

	/**
	 * List type: filter used on scheduler's facilities viewport.
	 */
	public static final int LIST_SCHEDULERFACILITIESFILTER = 4;

	/**
	 * List type: filter used on scheduler's devices viewport.
	 */
	public static final int LIST_SCHEDULERDEVICESFILTER = 5;

	/**
	 * List type: filter used on scheduler's procedures viewport.
	 */
	public static final int LIST_SCHEDULERPROCEDURESFILTER = 6;

	/**
	 * List type: filter used on scheduler's insurers viewport.
	 */
	public static final int LIST_SCHEDULERINSURERSFILTER = 7;

	/**
	 * List type: filter used on scheduler's referrers viewport.
	 */
	public static final int LIST_SCHEDULERREFERRERSFILTER = 8;

	/**
	 * List type: filter used on scheduler's logs viewport.
	 */
	public static final int LIST_SCHEDULERLOGSFILTER = 9;

	/**
	 * List type: filter used on scheduler's ICD9 viewport.
	 */
	public static final int LIST_SCHEDULERICD9FILTER = 10;

	/**
	 * Type codes from here on carry no description; the codes are not contiguous, since 15, 22 and
	 * 23 are never assigned.
	 */
	public static final int LIST_TASKS = 11;

	public static final int LIST_SUBJOBS = 12;

	public static final int LIST_JOBS = 13;

	public static final int LIST_DEVICECAT = 14;

	/**
	 * The value 15 is skipped, so code that iterates over list types must not assume the codes
	 * form a dense range.
	 */
	public static final int LIST_DOCTYPE = 16;

	public static final int LIST_LOCATION = 17;

	public static final int LIST_GROUP = 18;

	public static final int LIST_BILLINGFILTER = 19;

	public static final int LIST_LDAPCONFIG = 20;

	public static final int LIST_PRACTICE = 21;

	/**
	 * The values 22 and 23 are skipped between LIST_PRACTICE and LIST_QR.
	 */
	public static final int LIST_QR = 24;

	public static final int LIST_MCS = 25;

	public static final int LIST_NUKEDSTUDIES = 26;

	/**
	 * State flag: default list state (means: last list configured)
	 */
	public static final int DEFAULT_STATE = 0;

	/**
	 * State flag: list saved to filesystem (means, its not default list state)
	 */
	public static final int SAVED_STATE = 1;

	/**
	 * State flag: list defined by filestate or database
	 */
	public static final int CUSTOM_STATE = 2;

	/**
	 * State flag: list is folder
	 */
	public static final int FOLDER_STATE = 4;

	/**
	 * State flag: list is compound
	 */
	public static final int COMPOUND_STATE = 8;

	/**
	 * State flag: list is associated to loggedin user
	 */
	public static final int SAVEDDEFAULT_STATE = 16;

	/**
	 * State flag: list is saved expanded (only worklist for the moment)
	 */
	public static final int EXPANDED_STATE = 32;

	/**
	 * get state of this prefetchlist
	 * @return state of this prefetchlist
	 */
	public int getState();

	/**
	 * get type of this prefetchlist
	 * @return type of this prefetchlist
	 */
	public int getListType();

	/**
	 * get name of this prefetchlist
	 * @return name of this prefetchlist
	 */
	public String getListName();
	
	/**
	 * get the owner of this prefetchlist, this can be any user name, or global, or other system user
	 * like ALL_USERS
	 * @return list owner
	 */
	public String getListOwner();
	
	/**
	 * get UUID of this prefetchlist
	 * @return UUID of this prefetchlist
	 */
	public String getListUUID();

	/**
	 * Get complete listname (listname|Users or Listname|IMD...
	 * @return complete listname
	 */
	public String getListParameterName();

	/**
	 * returns list of all sub lists (which this one is made up of) if list is a compound
	 * @return List&lt;ListDescriptor&gt; containing sub lists
	 */
	public List<ListDescriptor> getCompLists();

	/**
	 * set folder state of this list to enabled or disabled
	 * @param rowID folderid to set
	 * @param folderState true if state is to be set or not
	 */
	public void setFolderState(String rowID, String folderState);

	/**
	 * Fill list of compounds of this list.
	 * @param listCompounds list of String
	 */
	public void fillCompounds(List<String> listCompounds);

	/**
	 * Fill list of compound with arbitary list. Mainly used to fill GlobalArchiveList/GlobalGrouplist/GlobalAccessList with
	 * this prefetchlist
	 * @param listCompounds list of String
	 * @param nListType list type
	 */
	public void fillCompounds(List<String> listCompounds, int nListType);

	/**
	 * check whether is default state or not
	 * @return true if is default state
	 */
	public boolean isStateDefault();


	/**
	 * checks if this prefetch list is saved to filesystem
	 * @return true if is state saved
	 */
	public boolean isStateSaved();


	/**
	 * check whether is compound state or not
	 * @return true if is compound state
	 */
	public boolean isStateCompound();


	/**
	 * check whether is folder state or not
	 * @return true if is folder state
	 */
	public boolean isStateFolder();

	/**
	 * Check whether this list is custom or not
	 * @return true if is custom Prefetchlist, else false
	 */
	public boolean isStateCustom();


	/**
	 * Returns if list is saved expanded or not
	 * @return true if is expanded Worklist
	 */
	public boolean isStateExpanded();


	/**
	 * Returns if list related to loggedin or not
	 * @return true if is saved state of loggedin
	 */
	public boolean isStateSavedDefault();
	/**
	 * Returns if list state is to be saved new and its a compound list
	 * @return true if is a new and compound pl, else false
	 */
	public boolean isStateNewCompound();

	/**
	 * check whether list already exists or not
	 * @return true if exists
	 * @throws ListType.NoListTypeForLegacyTypeException, EPException
	 */
	public boolean exists() throws ListType.NoListTypeForLegacyTypeException, EPException;

	/**
	 * Return ClientListID / Display String List
	 * @see java.lang.Object#toString()
	 */
	public String toString();
	
	/**
	 * Reports whether the list is shown expanded. It may differ from isStateExpanded, which reads
	 * the EXPANDED_STATE bit of getState.
	 */
	public boolean isListExpanded();

	/**
	 * Sets how rows of this list are expanded. Use one of the Result.ExpandMode values.
	 */
	public void setExpandMode(Result.ExpandMode mode);
	
	/**
	 * Returns the expand mode last set with setExpandMode.
	 */
	public Result.ExpandMode getExpandMode();
	
}
