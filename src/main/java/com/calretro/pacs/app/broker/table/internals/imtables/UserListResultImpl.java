/*
 * Builds a text-file result that lists user lists, one space-separated line per list, written to a
 * temporary content file whose field names and default sort (user, then list) are then set in the
 * metadata. Non-admins see lists of their own id and of their access group; admins see every user,
 * "@system" and every group, each narrowed by the LUSR filter. Lists are further narrowed by the
 * LLST filter, and for worklists by per-action state filters. Worklist lines carry extra columns:
 * a macro flag, a forward-target code and the action states. Completeness depends on whether the
 * move-lists work table exists.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.app.broker.table.internals.action.UserListImpl;
import com.calretro.pacs.app.broker.table.internals.lists.GenericUserListImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.UserList;
import com.calretro.pacs.common.interfaces.result.UserListResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.MoveListsActionsToolbox;

import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class UserListResultImpl extends TextFileResult implements UserListResult, Limited {
    /**
     * Holds getOtherlistType() of the constructor argument, not the argument itself; every list
     * lookup and count uses this value.
     */
    ListType m_ilistType;
    private final boolean m_showCounts;

    public UserListResultImpl(TableDescriptor tableDescriptor, ListType ilistType, boolean showCounts) {
        super(tableDescriptor);
        m_showCounts = showCounts;
        m_ilistType = ilistType.getOtherlistType();
        super.objectInit();
    }

    /**
     * Returns the owner's list names sorted case-insensitively. An EPException gives an empty
     * list, so that owner simply contributes no lines.
     */
    private List<String> sortedListFiles(String name) {
        try {
            List<String> listFiles = ListDbToolbox.getListNames(m_ilistType, name);
            Collections.sort(listFiles, Helper.compareCaseInSensitive);
            return listFiles;
        } catch (EPException e) {
            return new ArrayList<>();
        }
    }

    @Override
    protected boolean createTextFile(Session session) {
        UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
        String userFilter = m_descriptor.getFilters().getProperty("LUSR");

        StringBuffer m_sort_rec = new StringBuffer();
        StringBuffer currentRec;
        HashSet<String> currentUsersLists;
        LinkedList<String> lUsers = new LinkedList<String>();

        // Non-admin path: the caller's own id, plus "#" and the access group from the first
        // ACCESSTBL row for that user, if there is one.
        if (session.getRights().hasAdminRight() == false) {
            lUsers.add(session.getUser().getUserId());

            try {
                // The table name comes from the environment and is concatenated into the SQL; only
                // the user id is bound as a parameter.
                try (PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement("SELECT AGROUP FROM " + IMEnvBase.getEnv(
                        "ACCESSTBL") + " WHERE USERID=?")) {
                    ps.setString(1, session.getUser().getUserId());
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            lUsers.add("#" + rs.getString("AGROUP"));
                        }
                    }
                }
            } catch (Throwable t) {
                DEBUG("Constructor Error: " + t.getClass() + " : " + t.getMessage());
                // Any failure while collecting owners aborts the build before a content file is
                // written, and false is returned.
                return false;
            }
        } else {
            try {
                IMType pnType = IMType.getTypeFor("PN");
                // Admin path: each user id, "@system" and each group is kept only when no LUSR
                // filter is set or the filter matches it under the PN type.
                for (String userId : um.getAllUserIds(session.getEnvelope())) {
                    if (userFilter != null && !(pnType.isMatching(session, userFilter, userId, false))) {
                        continue;
                    }
                    lUsers.add(userId);
                }
                if (userFilter == null || pnType.isMatching(session, userFilter, "@system", false)) {
                    lUsers.add("@system");
                }
                for (String groupId : um.getAllGroupIds(session.getEnvelope())) {
                    // The "#" prefix is added before matching, so the filter is tested against
                    // "#group", the same form the rows later carry.
                    groupId = "#" + groupId;
                    if (userFilter != null && !(pnType.isMatching(session, userFilter, groupId, false))) {
                        continue;
                    }
                    lUsers.add(groupId);
                }
            } catch (Throwable t) {
                DEBUG("Constructor Error: " + t.getClass() + " : " + t.getMessage());
                return false;
            }
        }

        // Names of the caller's own lists; non-admins are not shown another owner's list that has
        // the same name as one of these.
        currentUsersLists = new HashSet<String>();
        for (String listName : sortedListFiles(session.getUser().getUserId())) {
            currentUsersLists.add(listName);
        }
        String listFilter = m_descriptor.getFilters().getProperty("LLST");
        IMType listType = IMType.getTypeFor("LLST");
        String userName;
        String listName;
        UserList userList = new UserListImpl();
        userList.setListUserRights(session.getRights());
        userList.setListType(m_ilistType.getLegacyType());
        List<String> listFiles = null;

        // Sorting owners case-insensitively, with each owner's lists already sorted, makes the
        // file come out grouped by owner in that order.
        Collections.sort(lUsers, Helper.compareCaseInSensitive);
        for (String user : lUsers) {
            listFiles = sortedListFiles(user);
            for (String list : listFiles) {

                // Non-admins skip lists whose names start with ".", lists of other owners whose
                // names collide with one of their own lists, and anything owned by "@system".
                if ((session.getRights().hasAdminRight() == false && list.startsWith(".")) ||
                        (session.getRights().hasAdminRight() == false && user.equals(session.getUser().getUserId())
                                == false && currentUsersLists.contains(list)) ||
                        (session.getRights().hasAdminRight() == false && user.equals("@system"))) {
                    continue;
                }

                if (listFilter != null && listType.isMatching(session, listFilter, list, false) == false) {
                    continue;
                }

                listName = list;

                try {
                    currentRec = new StringBuffer();
                    userList.setUser(user);
                    userName = user;
                    userList.setList(listName);
                    // An empty list name is given to userList as "", but the written columns and
                    // the count use the "\t.\t" placeholder instead.
                    if ("".equals(listName)) {
                        listName = "\t.\t";
                    }

                    if (m_ilistType == ListType.WORKLIST) {

                        String[]     filterIdArray     = userList.getActionsFIDarray();
                        String       actionStatesText  = userList.getActionsStates();
                        // States are split on single spaces and matched by index with the filter
                        // ids, so the i-th state is tested against the filter for the i-th action.
                        String[]     actionStateArray  = actionStatesText.trim().split(" ");
                        boolean      actionFiltered    = false;
                        for ( int i=0; i<filterIdArray.length; i++  ) {

                            String filterValue = m_descriptor.getFilters().getProperty( filterIdArray[i] );

                            if ( filterValue != null ) {

                                // The searchfilter wrappers are stripped; a "<searchfilter!>"
                                // wrapper or a leading "!" makes the test negated.
                                filterValue = filterValue.replace("<searchfilter>\"","").replace("\"</searchfilter>", "");

                                boolean negate = false;
                                if ( filterValue.startsWith( "<searchfilter!>\"") ) {
                                    negate = true;
                                    filterValue = filterValue.replace("<searchfilter!>\"","");
                                } else {
                                    if ( filterValue.startsWith( "!" ) ) {
                                        negate = true;
                                        filterValue = filterValue.substring( 1 );
                                    }
                                }
                                // A row is dropped when a plain filter lacks the state or a
                                // negated filter contains it. Example: filter "!AB" with state "B"
                                // is negated and contains "B", so the row is skipped; filter "AB"
                                // with state "C" is also skipped.
                                boolean contains = filterValue.contains( actionStateArray[i] );

                                if ( ( negate && contains ) || ( !negate && !contains ) ) {
                                    actionFiltered = true;
                                }
                            }
                        }

                        // This continue happens before anything is appended to m_sort_rec, so the
                        // list leaves no trace in the file.
                        if ( actionFiltered ) continue;

                    }


                    // Leading "&" placeholder columns: two for every list type and a third for
                    // worklists.
                    currentRec.append('&').append(' ').append('&').append(' ');

                    if (m_ilistType == ListType.WORKLIST) {
                        currentRec.append('&').append(' ');
                    }

                    // Writes a "user/list" key, then the user, then the list, each URL-encoded so
                    // that spaces inside names cannot split the space-separated columns.
                    currentRec.append(Helper.URLEncodeUTF8(userName) + "/" + Helper.URLEncodeUTF8(listName)).append(' ').append(Helper.URLEncodeUTF8(userName)).append(' ').append(Helper.URLEncodeUTF8(listName));
                    if (m_showCounts) {
                        try {
                            // The count is optional; on an IMGeneralException the column becomes
                            // "#" so the columns stay aligned.
                            currentRec.append(' ').append(GenericUserListImpl.countListElements(session, new ListDescriptorImpl(m_ilistType.getLegacyType(), userName, listName)));
                        }
                        catch (IMGeneralException e) {
                            e.printStackTrace();
                            currentRec.append(' ').append('#');
                        }
                    }
                    if (m_ilistType == ListType.WORKLIST) {
                        currentRec.append(' ').append(ListDbToolbox.hasMacro(null, userName, listName) ? "yes" : "no");

                        // Same rules as getFwdTargets in UserWorklistResultImpl: "" for groups,
                        // "normalfolder" as soon as ALLDEVS appears, otherwise "folder" and/or a
                        // single "normal" in set iteration order.
                        String fw = "";
                        if ( !userName.startsWith("#") ) {
                            boolean normalFound = false;
                            HashSet<String> targets = MelviLorToolbox.getForwardTargets(userName);
                            for ( String act : targets ) {
                                if ( EPTypeSharedfw.ALLDEVS.equals( act ) ) {
                                    fw = "normalfolder";
                                    break;
                                } else if ( EPTypeSharedfw.FOLDER.equals( act ) ) {
                                    fw += "folder";
                                } else if ( !normalFound && !EPTypeSharedfw.MEDIA.equals( act ) ) {
                                    fw += "normal";
                                    normalFound = true;
                                }
                            }
                        }
                        Helper.DEBUG("ForwardTargets user:" + userName + " targets:" + fw);
                        currentRec.append(' ').append(fw);

                        // The action states and summary states are appended with no separating
                        // space added here.
                        currentRec.append(userList.getActionsStates());
                    }
                    currentRec.append(userList.getSummaryStates());
                    currentRec.append('\n');

                    m_sort_rec.append(currentRec);
                }
                catch (Throwable t) {
                    Helper.ERRORLOG("Could not get userList '" + listName + "' Error: " + t.getMessage());
                }
            }
        }

        // The content file is named under TMP by the result id, one file per result.
        String contentFileName = IMEnvBase.getEnv("TMP") + "/txt." + m_resultID + ".content";
        Helper.writeTextFile(contentFileName, m_sort_rec.toString());

        String[] aFields = ((IMFieldManagerImpl) m_fieldManager).getFields();
        m_metaData.setFields(aFields);

        m_metaData.setSorts(new String[]{"a_LUSR", "a_LLST"});

        return true;
    }

    @Override
    public String[] getIDFields() {
        return new String[]{"LUSR", "LLST"};
    }

    @Override
    public int getListType() {
        return m_ilistType.getLegacyType(); // ! TODO: Check CommonListLinkAction
    }

    @Override
    public int getLimit() {
        return -1;
    }

    @Override
    public boolean isComplete() {
        try {
            // The result counts as complete only while the move-lists work table does not exist; a
            // SQLException is treated as complete.
            return !MoveListsActionsToolbox.isWorkTableExists();
        }
        catch (SQLException e) { Helper.EXCEPTIONLOG(e); return true;}
    }

    @Override
    public boolean isPostLimit() {
        return true;
    }

    @Override
    public String getMessage() {
        return LocalizedMessage.getSimpleMessage("TABLE_PARTIAL_RESULTS_USERLIST");
    }
}
