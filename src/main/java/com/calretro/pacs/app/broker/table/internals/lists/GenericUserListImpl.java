/*
 * Maps small integer list types to the pages that display them and the database tables behind
 * them, and serves list content, per-type calculated-field counters and per-instance list
 * settings. The static block fills INDEXPAGES and LISTTYPETABLEMAP, first from fixed entries and
 * then from every list type LayoutDescriptor reports. The static lookups by page, table or type
 * only read these two structures afterwards. An instance holds a legacy int type, a ListType enum,
 * a user id and a list name that filter and compound queries pass to ListDbToolbox.
 */
package com.calretro.pacs.app.broker.table.internals.lists;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.list.GenericUserList;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.types.PrefetchDesc;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ListDbToolbox;

import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.WorklistToolbox;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.util.Helper;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Implementation which handles lists of any type with one set of methods.
 */
public class GenericUserListImpl implements GenericUserList {
    public static final String CONTAINERLISTS = "cContainerLists";
    public static final String COMPOUNDLISTS = "cCompoundLists";

    /**
     * Pads INDEXPAGES with empty lists until listType is a valid index, so types can be registered
     * out of order; with types 0 and 1 present (size 2), registering type 11 appends ten lists,
     * for indices 2 to 11.
     */
    private static void registerListedPage(int listType, String pageName) {
        while (listType >= INDEXPAGES.size()) {
            INDEXPAGES.add(new ArrayList<>());
        }
        INDEXPAGES.get(listType).add(pageName);
    }

    /**
     * Indexed by list type; each inner list keeps its pages in registration order, and the first
     * entry is the one getPrimaryPage and getDefaultFieldManager use.
     */
    private static final List<List<String>> INDEXPAGES = new ArrayList<>();

    /**
     * Assigned in the static block before its first registerTable call; registering the same table
     * again overwrites its earlier type.
     */
    private static final Map<String, Integer> LISTTYPETABLEMAP;

    private static void registerTable(String table, int listType) {
        LISTTYPETABLEMAP.put(table, listType);
    }

    /**
     * Gets list type for input table.
     *
     * @param table
     *            table to find, should be a physical DB table
     * @return an int representing list type, or -1 if table is unknown
     */
    public static int getListType4Table(String table) {
        // The containsKey check avoids unboxing a null Integer, which would throw instead of
        // yielding -1.
        if (LISTTYPETABLEMAP.containsKey(table)) {
            return LISTTYPETABLEMAP.get(table);
        } else {
            return -1;
        }
    }

    /**
     * Returns the list type the given page belongs to, or -1 if the page is not
     * known.
     */
    public static int getListType(String page) {
        // GetPbs pages have a parameterized filename.
        if (page != null && page.startsWith("/GetPbs/") && page.endsWith(".pbs")) {
            // GetPbs pages count as list type 0 without needing registration.
            return 0;
        }
        // layout pages carry their layout type as second path element
        if (page != null && page.startsWith("/Layout/")) {
            // Since "/" is the delimiter, the first token is "Layout" and the second is the layout
            // type; a page of just "/Layout/" makes the second nextToken throw
            // NoSuchElementException.
            StringTokenizer st = new StringTokenizer(page, "/");
            st.nextToken(); // skip "Layout" token
            String layoutType = st.nextToken();
            return LayoutDescriptor.getLD4LayoutType(layoutType).m_ilistType;
        }

        // Linear scan, so a page registered under several types resolves to the lowest of them.
        for (int i = 0; i < INDEXPAGES.size(); i++) {
            if (INDEXPAGES.get(i).contains(page)) {
                return i;
            }
        }
        return -1;
    }

    public static String getPrimaryPage(int listType) {
        // Throws IndexOutOfBoundsException for an unregistered type or for a padding type with no
        // pages.
        return INDEXPAGES.get(listType).get(0);
    }

    /**
     * Returns the content of the list described by the descriptor.
     *
     * @param lDesc
     *                  the descriptor to use for getting the content.
     * @return the content of the list.
     * @throws IMGeneralException
     *                            problem with list manipulation
     */
    public static Result getListContent(Session session, ListDescriptor lDesc)
        throws IMGeneralException {
        // Only type 0 is served; any other type fails with a RuntimeException rather than an
        // IMGeneralException.
        switch (lDesc.getListType()) {
            case 0:
                try {
                    return WorklistToolbox.getListContent(session, new PrefetchDesc(lDesc), false);
                } catch (SQLException e) {
                    Helper.defaultCatch(e);
                    throw new IMGeneralException("An error occurred while reading list content",
                        "cases/index.jsp", "Error reading list", null);
                }
            default:
                throw new RuntimeException("unhandled list type: " + lDesc.getListType());
        }
    }

    /**
     * Counts how many elements the list contains.
     *
     * @param lDesc
     *                  the descriptor being queried
     * @return how many elements the list contains.
     * @throws IMGeneralException
     */
    public static int countListElements(Session session, ListDescriptor lDesc)
        throws IMGeneralException {
        // Builds the full list content first and then asks it for its total count.
        return getListContent(session, lDesc).countAll(session);
    }

    public static int getNextCalcField(int listtype) {
        // Reads LICN for the row whose LITY equals listtype; if several rows match, the last one
        // read wins, and -1 remains when no row matches or the query fails.
        int ret = -1;
        String query = "select " + IMBaseFieldManagerImpl.staticGetDbName("LICN") + " from "
            + IMEnvBase.getEnv("LISTSTBL") +
            " where " + IMBaseFieldManagerImpl.staticGetDbName("LITY") + "=?";

        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
            sps.setIntArg(1, listtype);
            Helper.DEBUG("query:" + query);

            try (ResultSet rs = sps.executeQuery()) {
                while (rs.next()) {
                    ret = rs.getInt(1);
                }
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
        return ret;
    }

    public static void setNextCalcField(int listtype, int num) {
        // replace into writes the counter for this type, inserting the row or replacing one that
        // collides on the table's keys.
        String update = "replace into " + IMEnvBase.getEnv("LISTSTBL") + " ( " +
            IMBaseFieldManagerImpl.staticGetDbName("LITY") + ", " +
            IMBaseFieldManagerImpl.staticGetDbName("LICN") + " ) values( ?, ? )";
        Helper.DEBUG("update:" + update);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(update)) {
            sps.setIntArg(1, listtype);
            sps.setIntArg(2, num);
            sps.executeUpdate();

            // Copies the updated row for this list type with proliferateDatabaseRow; any failure
            // here or in the update is only logged, so callers get no signal.
            MelviLorToolbox.proliferateDatabaseRow(IMEnvBase.getEnv("LISTSTBL"),
                IMBaseFieldManagerImpl.staticGetDbName("LITY"), "" + listtype, "PCB", false);
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }
    }

    /**
     * Starts as WORKLIST, in line with m_type starting at 0.
     */
    private ListType listType = ListType.WORKLIST;

    static { // fill default information about default lists.
        // Registered first, /cases/index.jsp becomes the primary page for type 0.
        registerListedPage(0, "/cases/index.jsp");
        registerListedPage(0, "/cases/merge.jsp");
        registerListedPage(0, "/cases/getpbs.jsp");

        registerListedPage(1, "/melvilor/users.jsp");

        registerListedPage(11, "/melvilor/tasksnew.jsp");

        registerListedPage(12, "/melvilor/subjobs.jsp");

        registerListedPage(13, "/melvilor/jobs.jsp");

        // Layout pages are appended after the fixed pages, so a layout type that shares a fixed
        // type keeps the fixed page as its primary page.
        Iterator<Integer> indexTypes = LayoutDescriptor.getKnownListTypes().iterator();

        while (indexTypes.hasNext()) {
            int type = indexTypes.next();
            List<String> pages = LayoutDescriptor.getLD4ListType(type).m_lpages;
            for (int i = 0; i < pages.size(); i++) {
                registerListedPage(type, pages.get(i));
            }
        }

        // Created here because the final field is assigned in the static block, and it must exist
        // before the registerTable calls below.
        LISTTYPETABLEMAP = new HashMap<>();

        registerTable(IMEnvBase.getEnv("STUDYTBL"), 0);
        registerTable(IMEnvBase.getEnv("ACCESSTBL"), 1);
        registerTable("Task", 11);
        registerTable("Subjob", 12);
        registerTable("Job", 13);

        // Layout tables are registered after the fixed ones, so a layout naming the same table
        // overrides its fixed type.
        Iterator<Integer> tableTypes = LayoutDescriptor.getKnownListTypes().iterator();

        while (tableTypes.hasNext()) {
            int type = tableTypes.next();
            registerTable(LayoutDescriptor.getLD4ListType(type).m_stable, type);
        }

    }

    protected int m_type = 0;

    protected String userId;

    protected String list;

    public GenericUserListImpl() {
    }

    @Override
    public void setListType(int type) {
        m_type = type;
        try {
            // If the legacy value has no enum counterpart, listType keeps its previous value while
            // m_type changes, so the two can disagree.
            this.listType = ListType.getForLegacyType(type);
        } catch (Exception e) {
            // ignore. can't deal with the wrong value here, but it may
            // already have been set manually with setListEnumType
        }
    }

    @Override
    public int getListType() {
        return m_type;
    }

    @Override
    public void setUser(String user) {
        userId = user;
    }

    /**
     * Sets the list name being worked with. May contain the associated user
     * username and the list name separated by a /
     */
    @Override
    public void setList(String listName) {
        // Does nothing until a user is set, so setUser must come before setList; "u1/daily" splits
        // at the first slash into user "u1" and list "daily", replacing the user.
        if (userId == null || listName == null) {
            return;
        }
        int p = listName.indexOf('/');
        if (p > -1) {
            userId = listName.substring(0, p);
            list = listName.substring(p + 1);
        } else {
            list = listName;
        }
    }

    @Override
    public List<String> rename(Session session, String newListName, User user) throws IOException {
        return null;
    }

    public static void proliferateFile(String fileName) {
        try {
            String[] cmd = new String[3];
            String[] env = new String[1];

            // Runs DOTCOM_HOME/proliferate.sh -f fileName with HOME as its only environment
            // variable; any Throwable is swallowed.
            cmd[0] = IMEnvBase.getEnv("DOTCOM_HOME") + "/proliferate.sh";
            cmd[1] = "-f";
            cmd[2] = fileName;

            env[0] = "HOME=" + IMEnvBase.getEnv("HOME");

            Helper.runCommand(cmd, env);
        } catch (Throwable th) {
            // failures to proliferate are ignored
        }
    }

    public static void proliferateFiles(List<String> fileNames) {
        // Runs the script once per file; because proliferateFile swallows errors, a failure for
        // one file does not stop the rest.
        for (int i = 0; i < fileNames.size(); i++) {
            proliferateFile(fileNames.get(i));
        }
    }

    public static boolean isCompound(int listType, String user, String list) throws SQLException {
        // Only type 0 can be compound; for any other type the && short-circuits and no query runs.
        return listType == 0 && ListDbToolbox.getCompoundList(ListType.WORKLIST, user, list).size() != 0;
    }

    @Override
    public boolean isCompound() throws SQLException {
        return GenericUserListImpl.isCompound(m_type, userId, list);
    }

    @Override
    public final FieldManager getDefaultFieldManager() {
        // For a negative or out-of-range type, or a padding type with no pages, a plain field
        // manager is returned instead.
        if (m_type > -1 && m_type < INDEXPAGES.size() && INDEXPAGES.get(m_type) != null
            && INDEXPAGES.get(m_type).size() > 0) {
            return IMBaseFieldManagerImpl.createFieldManager(null, INDEXPAGES.get(m_type).get(0), null);
        }
        return new IMBaseFieldManagerImpl();
    }

    @Override
    public void setListEnumType(ListType listType) {
        this.listType = listType;
        // Also sets m_type from the enum's legacy value; setListType then converts that value
        // back, leaving this enum in place if the conversion fails.
        setListType(listType.getLegacyType());
    }

    @Override
    public ListType getListEnumType() {
        return listType;
    }

    @Override
    public Properties getFilters(ListType listType) throws SQLException {
        return ListDbToolbox.getFilterProperties(listType, userId, list);
    }
}
