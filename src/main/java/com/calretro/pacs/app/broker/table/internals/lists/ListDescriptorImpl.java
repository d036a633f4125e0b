/*
 * Describes one list by type, owner, name and UUID, with a bit-flag state: 1 saved, 2 custom, 4
 * folder, 8 compound, 0x10 saved default, 0x20 expanded, and 0 for default. Construction resolves
 * the UUID and existence through ListDbToolbox. For an existing worklist it also loads the member
 * lists as child descriptors, and each child runs the same lookup. Only the saved, folder and
 * compound bits are set in this class.
 */
package com.calretro.pacs.app.broker.table.internals.lists;

import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.toolbox.ListDbToolbox;

import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ListDescriptorImpl implements ListDescriptor {

    protected int m_ilistState = 0;
    protected int m_ilistType;
    protected String m_slistName;
    protected String m_slistOwner;
    protected String m_sparamName;
    protected List<ListDescriptor> m_lcompoundLists = new ArrayList<ListDescriptor>();
    private Result.ExpandMode m_expandMode;

    private boolean m_bExists;
    private String m_listUUID;

    public ListDescriptorImpl() {
    }

    public ListDescriptorImpl(final int listType, final String listUser, final String listName) {
        setList(listType, listUser, listName, null, true);
    }

    public ListDescriptorImpl(final int listType, final String listUser, final String listName, String listUUID) {
        setList(listType, listUser, listName, listUUID, true);
    }

    /**
     * With lookup false the descriptor takes the given UUID as it is, without asking the database:
     * the list exists when the UUID is given, and no compound children are loaded.
     */
    public ListDescriptorImpl(final int listType, final String listUser, final String listName, String listUUID, boolean lookup) {
        setList(listType, listUser, listName, listUUID, lookup);
    }

    public int getState() {
        return m_ilistState;
    }

    public int getListType() {
        return m_ilistType;
    }

    public String getListName() {
        return m_slistName;
    }

    public String getListOwner() {
        return m_slistOwner;
    }

    public String getListUUID(){ return m_listUUID; }

    public String getListParameterName() {
        return m_sparamName;
    }

    /**
     * Assigns rather than ORs, so every other state bit, including saved and compound, is cleared.
     */
    public void setFolderState(String folderUser, String folderName) {
        m_ilistState = 4;
        m_slistOwner = folderUser;
        m_slistName = folderName;
    }

    /**
     * A slash in the name overrides the owner: "u1/today" gives owner "u1" and name "today". The
     * saved bit is ORed in on every call. With lookup, a null UUID is resolved by type, owner and
     * name, and a given one is checked for existence.
     */
    private void setList(final int listType, final String listUser, String listName, final String listUUID, final boolean lookup) {
        m_ilistType = listType;
        m_slistOwner = listUser;
        if (listName != null) {
            final int p = listName.indexOf('/');
            if (p > -1) {
                m_slistOwner = listName.substring(0, p);
                listName = listName.substring(p + 1);
            }
        }
        m_slistName = listName;
        m_ilistState |= 1;
        if (!lookup) {
            m_listUUID = listUUID;
            m_bExists = listUUID != null;
            return;
        }
        try{
          if(listUUID==null){

              m_listUUID = ListDbToolbox.getActiveUUID(ListType.getForLegacyType(m_ilistType), m_slistOwner, m_slistName);

              m_bExists = m_listUUID!=null;
          }
          else{
            // UUID already known
                m_listUUID = listUUID;
                m_bExists = ListDbToolbox.existsListByUUID(listUUID);
          }

        }
        catch (ListType.NoListTypeForLegacyTypeException e) {
          // On a lookup failure m_bExists keeps its prior value, false for a new object, so the
          // compound loading below is skipped.
          Helper.defaultCatch(e);
        }
        catch (EPException e){
          Helper.defaultCatch(e);
        }
              if (!m_bExists) {
            return;
        }

        // A descriptor already flagged compound skips the query, so children are loaded once.
        if (!isStateCompound()) {
            if (m_ilistType == 0) // compound lists only exist in worklists
	    {
                try {
                    fillCompounds(ListDbToolbox.getCompoundList(m_listUUID));
                } catch (SQLException e) {
                    Helper.defaultCatch(e);
                }
            }
        }
    }

    /**
     * Returns GenericUserListImpl.getListType unchanged, which is -1 for an unknown page.
     */
    public static int getListTypeFrom(final String pageName) {
        final int i = GenericUserListImpl.getListType(pageName);
        if (i > -1) {
            return i;
        }
        return -1;
    }

    /**
     * Ignores empty input and keeps any earlier children; otherwise it replaces them. Each entry
     * may hold several names split on newlines, so ["a\nb", "c"] gives three children with this
     * owner, each built with its own database lookup. The compound bit is set only if at least one
     * child results.
     */
    public void fillCompounds(List<String> compLists) {
        if (compLists == null || compLists.size() == 0 || compLists.get(0) == null || compLists.get(0).length() == 0) {
            return;
        }
        m_lcompoundLists.clear();
        for (int i = 0; i < compLists.size(); i++) {
            StringTokenizer st = new StringTokenizer(compLists.get(i), "\n");
            while (st.hasMoreTokens()) {
                m_lcompoundLists.add(new ListDescriptorImpl(m_ilistType, m_slistOwner, st.nextToken()));
            }
        }
        if (m_lcompoundLists.size() > 0) {
            m_ilistState |= 8;
        } else {
            Helper.DEBUG("ListDescriptor.fillCompoundLists", "lost lists");
            Helper.debugTrace();
        }
    }

    public List<ListDescriptor> getCompLists() {
        return m_lcompoundLists;
    }

    public boolean isStateDefault() {
        return m_ilistState == 0;
    }

    public boolean isStateSaved() {
        return (m_ilistState & 1) > 0;
    }

    public boolean isStateCompound() {
        return (m_ilistState & 8) > 0;
    }

    public boolean isStateFolder() {
        return (m_ilistState & 4) > 0;
    }

    public boolean isStateCustom() {
        return (m_ilistState & 2) > 0;
    }

    public boolean isStateExpanded() {
        return (m_ilistState & 0x20) > 0;
    }

    public boolean isStateSavedDefault() {
        return (m_ilistState & 0x10) > 0;
    }

    /**
     * Within this class setList always sets the saved bit, so this is true only when the compound
     * bit came from fillCompounds without setList, as with the no-arg constructor.
     */
    public boolean isStateNewCompound() {
        return isStateCompound() && !isStateSaved() && !isStateSavedDefault();
    }

    public String toString() {
        StringBuffer result = new StringBuffer("ListDescriptor(");
        result.append("listState=" + m_ilistState);
        result.append(", listType=" + m_ilistType);
        result.append(", listName=" + m_slistName);
        result.append(", listOwner=" + m_slistOwner);
        result.append(", paramName=" + m_sparamName);
        result.append(", compLists=" + Helper.toString(m_lcompoundLists));
        result.append(")");
        return result.toString();
    }

    /**
     * Always false, whatever the 0x20 state bit holds.
     */
    public boolean isListExpanded() {
        return false;
    }

    /**
     * The listType argument is not used; the children are always created as worklists (type 0).
     */
    public void fillCompounds(List<String> lists, final int listType) {
        m_ilistType = 0;
        fillCompounds(lists);
    }

    @Override
    public void setExpandMode(Result.ExpandMode expPrior) {
        m_expandMode = expPrior;
    }

    @Override
    public Result.ExpandMode getExpandMode() {
        return m_expandMode;
    }

    /**
     * Returns the value fixed at construction; no database query is made here.
     */
    public boolean exists() throws ListType.NoListTypeForLegacyTypeException, EPException {
        return m_bExists;
    }
}
