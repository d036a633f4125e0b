/*
 * Holds the settings for showing one worklist table: the list, the viewing user and workstation,
 * filters, sorts, the row limit and the priority-first and changed-first flags. It turns these
 * into URL parameter fragments for page, filter and edit links, and into an SQL access
 * restriction. Most constructors record session data and then call createAccessList, which finds
 * the user's group and loads the .access and .groupaccess list elements. A failed parse sets
 * returnBlank, after which getAccessFilterClause yields a condition that matches nothing.
 * getPageLink and getFilterLink call createPassParams before building links.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.ViewerSession;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ListDbToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

public class WorklistTableParamsImpl extends TableParamsImpl implements WorklistTableParams {

    /**
     * Name of the row limit URL parameter that createPassParams emits as the LIM entry.
     */
    public static final String RESULTLIMIT = "cResultLimit";

    String m_userId;

    /**
     * Only the constructor taking a sort array sets this; in every other case it stays false.
     */
    boolean m_prefetch = false;

    /**
     * Kept as text: isPriorityFirst treats every value except "false", null included, as true, and
     * createPassParams copies it into the STAT entry unchanged, so null becomes "&cStat=null".
     */
    String m_priorityFirst;

    String m_changedFirst;

    ListElem m_accessList = null;
    ListElem m_groupAccessList = null;
    /**
     * Only the six-argument constructor sets this, and it does so before createAccessList, which
     * reads it to decide whether a '#' user id may be used as given.
     */
    public boolean m_isAdmin = false;

    /**
     * m_loggedUser holds the profile user's id and stays null in constructors that never read
     * session.getProfileUser().
     */
    String m_workstationID, m_loggedUser;

    /**
     * Set when any access list fails to parse and never reset, so the access clause stays blanked
     * for this object's lifetime.
     */
    boolean returnBlank = false;

    /**
     * -1 means no limit; createPassParams propagates any value above -1, so a limit of 0 is still
     * passed on.
     */
    int m_rowLimit = -1;

    List<String> updateList;

    protected static final boolean DEBUG = false;
    protected static Syslog m_logger = new Syslog("WorklistTableParams", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    /**
     * Since DEBUG is a false constant, these messages are never logged; flipping it sends them to
     * syslog at level 7.
     */
    protected static void DEBUG(final String msg) {
        if (DEBUG) {
            m_logger.syslog(7, msg);
        }
    }

    @Override
    public List<ListDescriptor> getCompoundLists() {
        return m_listDesc.getCompLists();
    }

    @Override
    public ListElem getAccessList() {
        return m_accessList;
    }

    @Override
    public ListElem getGroupAccessList() {
        return m_groupAccessList;
    }

    @Override
    public boolean isFolder() {
        return m_listDesc.isStateFolder();
    }

    @Override
    public boolean isNewCompound() {
        return m_listDesc.isStateNewCompound();
    }

    /**
     * Joins owner and list name with '/', for example owner "dr" and list "ct" give "dr/ct",
     * URL-encoded when requested.
     */
    private String getFullListName(final boolean encoded) {
        final String result = m_listDesc.getListOwner() + '/' + m_listDesc.getListName();
        if (encoded) {
            return Helper.URLEncodeUTF8(result);
        } else {
            return result;
        }
    }

    @Override
    public String getFolderName(final boolean encoded) {
        if (!isFolder()) {
            return "";
        }

        return getFullListName(encoded);
    }

    @Override
    public String getListName(final boolean encoded) {
        if (!m_listDesc.isStateSaved()) {
            return "";
        }

        return getFullListName(encoded);
    }

    /**
     * Resolves access lists in three steps: the user's group from the access table, then the
     * user's own .access list with the group's .access as fallback, then the group's .groupaccess
     * list. A failed group query is only logged and leaves myGroup null, so both group-based loads
     * are skipped.
     */
    private void createAccessList(String user) {
        String luser = user;

        // Group names are built as '#' plus AGROUP, so an id starting with '#' has the same form;
        // a non-admin asking for such an id gets the logged user's lists instead.
        if (user.startsWith("#") && !m_isAdmin) {
            luser = m_loggedUser;
        }

        String myGroup = null;
        String q = "select AGROUP from " + IMEnvBase.getEnv("ACCESSTBL") + " where USERID=?";
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(q, luser)) {
            try (ResultSet rs = sps.executeQuery()) {
                // Only the first row counts, and a null AGROUP is treated like no group.
                if (rs.next() && rs.getString("AGROUP") != null) {
                    myGroup = '#' + rs.getString("AGROUP");
                }
            }
        } catch (Throwable th) {
            DEBUG("querying the group of the user failed.\n");
            DEBUG(Helper.throwable2String(th));
        }

        try {
            m_accessList = ListDbToolbox.loadListElem(ListType.WORKLIST, luser, ".access");
        } catch (EPException e) {
            DEBUG("Parsing the .access list of user \'" + luser + "\' failed.\n");
            DEBUG(Helper.throwable2String(e));
            returnBlank = true;
        }

        // The fallback also runs after the user's list failed to parse, since m_accessList is
        // still null then, but returnBlank is already true and will blank the result anyway.
        if (m_accessList == null && myGroup != null) {
            try {
                m_accessList = ListDbToolbox.loadListElem(ListType.WORKLIST, myGroup, ".access");
            } catch (EPException e) {
                DEBUG("Parsing the .access list of group \'" + myGroup + "\' failed.\n");
                DEBUG(Helper.throwable2String(e));
                returnBlank = true;
            }
        }

        if (myGroup != null) {
            try {
                m_groupAccessList = ListDbToolbox.loadListElem(ListType.WORKLIST, myGroup, ".groupaccess");
            } catch (EPException e) {
                DEBUG("Parsing the .groupaccess list of group \'" + myGroup + "\' failed.\n");
                DEBUG(Helper.throwable2String(e));
                returnBlank = true;
            }
        }
    }

    /**
     * Leaves m_isAdmin false and m_loggedUser unset, and takes the workstation id from the
     * client's IP address rather than a viewer id.
     */
    public WorklistTableParamsImpl(final ListDescriptor listDescriptor, final Session session, final String cStat, final Integer cResLim) {
        super(listDescriptor, false);
        if (listDescriptor != null) {
            m_listDesc = listDescriptor;
        }

        m_userId = session.getUser().getUserId();
        m_workstationID = session.getClientAddress().getHostAddress();
        if(cStat != null){
            m_priorityFirst = cStat;
        }

        try {
            if (cResLim != null) {
                m_rowLimit = cResLim;
            }
        } catch (final Throwable th) {
            Helper.DEBUG("WorklistTableParams", Helper.throwable2String(th));
        }

        createAccessList(session.getUser().getUserId());
    }

    /**
     * A null user id skips createAccessList, leaving both access lists null, so
     * getAccessFilterClause returns an empty string.
     */
    public WorklistTableParamsImpl(String userId) {
        m_userId = userId;
        if(userId != null) {
        	createAccessList(userId);
        }
    }

    public WorklistTableParamsImpl(String userId,int resLimit) {
    	this(userId);
    	// Set after this(userId) so the access lists are loaded first; the limit does not affect
    	// them.
    	m_rowLimit = resLimit;
    }

    public WorklistTableParamsImpl(final ListDescriptor listDescriptor, final Session session) {
        // Passes null status, limit and changed-first values; the null flags count as true in
        // isPriorityFirst and isChangedFirst, and the row limit stays -1.
        this(listDescriptor, session, null, null, false, null);
    }

    /**
     * Builds a descriptor with id 0 from owner and list name and loads that list's saved filter
     * properties; an SQLException from that load reaches the caller.
     */
    public WorklistTableParamsImpl(Session session, String user, String list, boolean isPrefetch, String[] cSorts) throws SQLException {
        super(null, false);
        m_userId = user;
        m_listDesc = new ListDescriptorImpl(0, user, list);

        m_loggedUser = session.getProfileUser().getUserId();

        createAccessList(user);

        m_filters = ListDbToolbox.getFilterProperties(ListType.WORKLIST, m_listDesc.getListOwner(), m_listDesc.getListName());

        m_sort = cSorts;
        m_prefetch = isPrefetch;
    }

    /**
     * The main constructor: m_isAdmin and m_loggedUser must be set before createAccessList reads
     * them, and initParams runs last on the given descriptor.
     */
    public WorklistTableParamsImpl(final ListDescriptor listDescriptor, final Session session, final String cStat, final Integer resLimit, final boolean isDWS,
            final String cChangedFirst) {
        super(listDescriptor, false);
        m_listDesc = listDescriptor;

        m_loggedUser = session.getProfileUser().getUserId();
        m_userId = session.getUser().getUserId();
        m_isAdmin = session.getRights().hasAdminRight();

        if (isFolder() && m_listDesc.isStateCustom()) {
        }

        try {
            if (resLimit != null) {
                m_rowLimit = resLimit;
            }
        } catch (final Throwable th) {
            Helper.DEBUG("WorklistTableParams", Helper.throwable2String(th));
        }

        m_priorityFirst = cStat;
        m_changedFirst = cChangedFirst;

        // Only a ViewerSession supplies a workstation id; other sessions leave it null, which
        // getWorkstationID reports as "".
        m_workstationID = (String) session.when(ViewerSession.class).thenReturn(v -> v.getViewerId()).orElse(null);
        createAccessList(m_userId);
        initParams(listDescriptor, true);
    }

    @Override
    public String getWorkstationID() {
        if (m_workstationID == null) {
            return "";
        }
        return m_workstationID;
    }

    @Override
    public void setWorkstationID(final String wsID) {
        // A null argument is ignored and the previous id is kept.
        if (wsID != null) {
            m_workstationID = wsID;
        }
    }

    @Override
    public Properties setFiltersDirectly(final Properties filters) {
        final Properties oldFilters = m_filters;
        m_filters = filters;
        return oldFilters;
    }

    @Override
    public String[] setFieldsDirectly(final String[] fields) {
        final String oldFields[] = m_fields;
        m_fields = fields;
        return oldFields;
    }

    @Override
    public String[] setSortsDirectly(final String[] sorts) {
        final String[] oldSorts = m_sort;
        m_sort = sorts;
        return oldSorts;
    }

    @Override
    protected void createPassParams() {
        // Returns early once m_passParamsCreated is set, so the entries below are not rebuilt on
        // every link request.
        if (m_passParamsCreated) {
            return;
        }

        super.createPassParams();

        m_passParams.setProperty("STAT", "&cStat=" + m_priorityFirst);
        m_passParams.setProperty("CHNG", "&cChangedFirst=" + m_changedFirst);

        if (m_listDesc.isStateFolder()) {
            m_passParams.setProperty("FLDR", "&cFolder=" + getFolderName(true));
        }


        // if result limit present then propagate it
        if (m_rowLimit > -1) {
            m_passParams.setProperty("LIM", "&" + RESULTLIMIT + '=' + m_rowLimit);
        }

        // Each compound member is added as its URL-encoded owner/name after a ';'; substring(1)
        // removes the leading ';', and nothing is emitted when the list is empty.
        if (m_listDesc.isStateCompound()) {
            final StringBuffer lists = new StringBuffer();
            final List<ListDescriptor> lds = m_listDesc.getCompLists();
            for (int i = 0; i < lds.size(); i++) {
                final ListDescriptor ld = lds.get(i);
                lists.append(";" + Helper.URLEncodeUTF8(ld.getListOwner() + '/' + ld.getListName()));
            }
            if (lists.length() > 0) {
                m_passParams.setProperty("COMP", "&cCompoundLists=" + lists.substring(1));
            }
        }
    }

    @Override
    public String getCompoundListsAsParams() {

        // Non-compound lists contribute nothing; an empty compound list still yields
        // "&cCompoundLists=" with no value.
        if (!m_listDesc.isStateCompound()) {
            return "";
        }

        final StringBuffer result = new StringBuffer();

        final List<ListDescriptor> lds = m_listDesc.getCompLists();
        for (int i = 0; i < lds.size(); i++) {
            final ListDescriptor ld = lds.get(i);
            // Unlike createPassParams, members here are separated by an encoded newline instead of
            // ';'.
            result.append((i > 0 ? Helper.URLEncodeUTF8("\n") : "") + Helper.URLEncodeUTF8(ld.getListOwner() + '/' + ld.getListName()));
        }

        return "&cCompoundLists=" + result;
    }

    @Override
    public void setDefaultPriorityFirst(final String priorityFirst) {
        m_priorityFirst = priorityFirst;
    }

    @Override
    public void setDefaultChangedFirst(final String changedFirst) {
        m_changedFirst = changedFirst;
    }

    @Override
    public String getPageLink(final TableDescriptor descriptor, final int page) {
        createPassParams();
        return super.getPageLink(descriptor, page);
    }

    @Override
    public String getFilterLink(final String field, final TableDescriptor descriptor) {
        createPassParams();
        // Builds the link from the pass parameters minus PAGE, plus field, table, index page and,
        // for another user's list, cGlobUser.
        final String tablePar = "&cIndexTab=" + descriptor.getFieldManager().getTableName(field);
        final String indexPar = "&cIndexPage=" + descriptor.getIndexPage();
        // Pass in the global user if the list belongs to another user
        final String accessPar = m_userId.equals(getListUser()) ? "" : ("&cGlobUser=" + Helper.URLEncodeUTF8(getListUser()));
        final String exceptParams[] = { "PAGE" };
        String linkParam = getPassParamsExcept(exceptParams) + "&cField=" + field + tablePar + indexPar + accessPar;
        if (!"".equals(linkParam)) {
            // Since linkParam always contains "&cField=", the first '&' is replaced with '?' to
            // start the query string.
            linkParam = '?' + linkParam.substring(1); // erase first '&'
        }
        return descriptor.getTableProperties().getPage("Filter") + linkParam;
    }

    @Override
    public String getList() {
        return m_listDesc.getListName();
    }

    @Override
    public String getListUser() {
        // Unsaved non-folder lists and new compounds have no reliable owner, so the owner comes
        // from the first compound member, or from m_userId when there is none.
        if ((!m_listDesc.isStateSaved() && !m_listDesc.isStateFolder()) || m_listDesc.isStateNewCompound()) {
            if (m_listDesc.isStateCompound()) {
                // find user from first list
                try {
                    // On an empty member list get(0) throws; the throwable is logged and control
                    // falls through to m_userId.
                    return m_listDesc.getCompLists().get(0).getListOwner();
                } catch (final Throwable th) {
                    Helper.DEBUG("WorklistTableParams.getListUser", Helper.throwable2String(th));
                }
            }
            return m_userId;
        }

        return m_listDesc.getListOwner();
    }

    @Override
    public boolean isPrefetch() {
        return m_prefetch;
    }

    @Override
    public String getAccessFilterClause(final Session session) {
        // " AND 1=2" is always false, so appending it to the query's WHERE clause returns no rows.
        if (returnBlank) {
            return " AND 1=2"; // when the access list is broken, blank out
                               // everything
        }

        try {
            final StringBuilder clause = new StringBuilder(1024);
            // Both lists' clauses are concatenated; with neither list loaded the result is an
            // empty string and adds no restriction.
            if (m_accessList != null) {
                clause.append(IMType.getFilterClause(session, m_accessList));
            }
            if (m_groupAccessList != null) {
                clause.append(IMType.getFilterClause(session, m_groupAccessList));
            }
            Helper.DEBUG("accessfilterclause:" + clause);
            return clause.toString();
        } catch (final OwnXMLParseException e) {
            DEBUG("Constructing global restriction filters failed. Generating blank list\n");
            DEBUG(Helper.throwable2String(e));
            return " AND 1=2";
        }
    }

    /**
     * Appends the global user parameter for lists of other users.
     */
    @Override
    public String getEditFiltersLink(final Session session, final TableDescriptor descriptor, String extra) {
        // Mirrors getFilterLink: a null extra becomes "" before cGlobUser is appended.
        if (!m_userId.equals(getListUser())) {
            extra = extra == null ? "" : extra;
            extra += "&cGlobUser=" + Helper.URLEncodeUTF8(getListUser());
        }
        return super.getEditFiltersLink(session, descriptor, extra);
    }

    @Override
    public boolean isPriorityFirst() {
        // Any value other than "false", null included, counts as true.
        return !"false".equals(m_priorityFirst);
    }

    @Override
    public boolean isChangedFirst() {
        return !"false".equals(m_changedFirst);
    }

    @Override
    @Deprecated
    public void printStatFirstAsForm(final PrintWriter out) throws IOException {
        // The deprecated print methods only issue a deprecation warning and write nothing to out.
        Helper.deprecationWarning();
    }

    @Override
    @Deprecated
    public void printChangedFirstAsForm(final PrintWriter out) throws IOException {
        Helper.deprecationWarning();
    }

    @Override
    @Deprecated
    public void printLocalOnlyAsForm(final PrintWriter out) throws IOException {
        Helper.deprecationWarning();
    }

    @Override
    @Deprecated
    public void printFolderAsForm(final PrintWriter out) throws IOException {
        Helper.deprecationWarning();
    }

    @Override
    @Deprecated
    public void printResultLimitAsForm(final PrintWriter out) throws IOException {
        Helper.deprecationWarning();
    }

    @Override
    @Deprecated
    public void printCompoundListsAsForm(final PrintWriter out) throws IOException {
        Helper.deprecationWarning();
    }

    @Override
    @Deprecated
    public void printPageFormParams(final Session session) throws IOException {
        Helper.deprecationWarning();
    }

    @Override
    public int getRowLimit() {
        return m_rowLimit;
    }

    @Override
    public String getMUser() {

        return m_userId;
    }

    @Override
    public void fillCompoundLists(final List<String> lists) {
        // Without a descriptor nothing is added; otherwise the descriptor fills the list starting
        // at level 0.
        if (m_listDesc != null) {
            m_listDesc.fillCompounds(lists, 0);
        }
    }

    @Override
    public void setUpdateList(final List<String> params) {
        // Stores the given list itself, so later changes the caller makes to it show through
        // getUpdateList.
        updateList = params;
    }

    @Override
    public List<String> getUpdateList() {
        return updateList;
    }

}
