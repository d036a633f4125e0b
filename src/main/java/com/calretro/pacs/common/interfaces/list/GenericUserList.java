package com.calretro.pacs.common.interfaces.list;

import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * Generic interface which user list classes should implement plus some specifics which are not related to viewports.
 */
public interface GenericUserList {

	/**
	 * name of table column with string data
	 */
	public static final String COMPOUNDLISTS = "cCompoundLists";

	/**
	 * Sets list type.
	 * @param listType the user list type.
	 */
	public void setListType(int listType);

	/**
	 * Returns the list type.
	 * @return the the user list type.
	 */
	public int getListType();

	/**
	 * Sets {@link ListType}
	 */
	public void setListEnumType(ListType listType);
	/**
	 * Gets {@link ListType}
	 */
	public ListType getListEnumType();
	/**
	 * Sets user. Mainly needed for folder lists, as they can be only calculated in dependence of user.
	 * @param strUser containing currently logged user.
	 */
	public void setUser(String strUser);

	/**
	 * Sets name of list (with info char if needed)
	 * @param strListName containing name of list.
	 */
	public void setList(String strListName);


	/**
	 * Rename list Attention, compound lists are now supported too!
	 * @param newName containing new list name
	 * @return List of mapped names
	 */
	public List<String> rename(Session session, String newName, User currentUser) throws IOException;


	/**
	 * Check via database whether the list is a compound list or not.
	 * @return true if the list is a compound list.
	 */
	public boolean isCompound() throws SQLException;

	/**
	 * @return The FieldManager for this list.
	 */
	public FieldManager getDefaultFieldManager();

	/**
	 * Return the filter properties attached to the "category" of this list.
	 */
	public Properties getFilters(ListType category) throws SQLException;

}
