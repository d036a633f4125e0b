/*
 * Tracks which Locations each user works from, and edits the Location records themselves. A user's
 * login history is stored as a comma-separated list of Location IDs in the access table. logged
 * appends to that list; getLocations counts the entries and joins them to the user's linked
 * Locations whose LODD is not 'yes'. getSortedLocations then orders the result for the login
 * select box and for choosing a Location ID. isLocationNeeded decides whether any of this applies,
 * checking the user first, then the group, then location.conf. The create, update, delete,
 * addToUser and removeFromUser methods change records through the layout data source or direct
 * SQL, then write a log entry and proliferate the entry to the PCB peer.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.MahagoniToolbox;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.dotcom.proliferate.ProliferateEntry;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.scheduler.SchedulerInterface;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Auxiliary methods for working with Locations.
 */
public class LocationToolbox {
    /**
     * Column IDs that createNewLocation and updateLocation copy from the request, each read from
     * the parameter "qe_" plus the ID. LOTZ is mapped in prop2colid but is not in this list, so
     * the form cannot set it.
     */
    public static String[] ifaceEditableLocFields = {"LOUI", "LONA", "LOSA", "LOCI", "LOST", "LOZI"};

    /**
     * Sentinel ID for the "other" choice in the select box. logged ignores it,
     * getUpdatedLocationID returns it when the user has no Locations, and getLocationData(Session)
     * answers it with just a localized name.
     */
    public static final String LOCID_OTHER = "-1";

    ////////////////////////////////
    // CONSTANTS AND FIELDS
    ////////////////////////////////
    private static final int MAX_REMEMBERED_LOCS = 100;
    /**
     * Upper bound on the select box's visible rows. Because it is 1, the box always renders with
     * size="1", as a drop-down.
     */
    private static final int SELECT_MAXSIZE = 1;
    public static final int SELECT_MAXSIZE_CHANGE = 10;

    // The props I return.
    public static final String PROP_REGISTEREDID = "PROP_REGISTEREDID";
    public static final String PROP_NAME = "PROP_NAME";
    public static final String PROP_STREETADDRESS = "PROP_STREETADDRESS";
    public static final String PROP_CITY = "PROP_CITY";
    public static final String PROP_STATE = "PROP_STATE";
    public static final String PROP_ZIP = "PROP_ZIP";
    public static final String PROP_TIMEZONE = "PROP_TIMEZONE";

    /**
     * Simple structure for holding Locations.
     */
    public static class LocationDesc {
        ////////////////////////////////
        // FIELDS
        ////////////////////////////////
        private String m_id = null;
        /**
         * True when the user-location row has ULDU set to "yes".
         */
        private boolean m_isDefault = false;
        /**
         * Number of times the ID appears in the user's used list, or 10000000 for the default
         * Location. getSortedLocations sorts on this.
         */
        private int m_useCou = 0;
        /**
         * Location name from LONA; getLocations replaces null with "", so the sort can lowercase
         * it without a null check.
         */
        private String m_display = null;
        /**
         * Registered ID from LOUI; getLocations replaces null with "".
         */
        private String m_regid = null;

        ////////////////////////////////
        // CONSTRUCTORS
        ////////////////////////////////
        /**
         * For copying.
         */
        LocationDesc() {

        }

        /**
         * Package-private, so only this toolbox builds descriptors, in getLocations.
         */
        LocationDesc(String id, boolean isDefault, String display, int useCou, String regid) {
            m_id = id;
            m_isDefault = isDefault;
            m_display = display;
            m_useCou = useCou;
            m_regid = regid;
        }

        ////////////////////////////////
        // PUBLIC METHODS
        ////////////////////////////////
        /**
         * Copy method
         * @param other Isn't changed, just copied.
         */
        public void copy(LocationDesc other) {
            // Copies every field, so copy() can swap the contents of two list slots while the
            // objects stay in place.
            m_id = other.getId();
            m_isDefault = other.isDefault();
            m_display = other.getDisplay();
            m_useCou = other.getUseCou();
            m_regid = other.getRegId();
        }

        public String getId() {
            return m_id;
        }

        public void setId(String id) {
            m_id = id;
        }

        public String getRegId() {
            return m_regid;
        }

        public boolean isDefault() {
            return m_isDefault;
        }

        public void setDefault(boolean isDefault) {
            m_isDefault = isDefault;
        }

        public int getUseCou() {
            return m_useCou;
        }

        public void setUseCou(int useCou) {
            m_useCou = useCou;
        }

        public String getDisplay() {
            return m_display;
        }
    }

    ////////////////////////////////
    // CONSTANTS AND FIELDS - GLOBALS
    ////////////////////////////////
    private static IMProperties prop2colid = new IMProperties();

    static {
        // Maps each PROP_ key returned by fillLocationData to the column ID it is read from;
        // fillLocationData resolves the column ID to a database column name.
        prop2colid.setProperty(PROP_CITY, "LOCI");
        prop2colid.setProperty(PROP_NAME, "LONA");
        prop2colid.setProperty(PROP_REGISTEREDID, "LOUI");
        prop2colid.setProperty(PROP_STATE, "LOST");
        prop2colid.setProperty(PROP_STREETADDRESS, "LOSA");
        prop2colid.setProperty(PROP_ZIP, "LOZI");
        prop2colid.setProperty(PROP_TIMEZONE, "LOTZ");
    }

    /**
     * Built from two paths, one under the CONF environment directory and one under CASES_HOME/cfg.
     * isLocationNeeded reads its "enabled" key, with "no" as the fallback.
     */
    public static final DualPropsConfigReader LOCATION_CONF = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/location.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/location.conf");

    ////////////////////////////////
    // PUBLIC METHODS
    ////////////////////////////////
    /**
     * Is used for sorting of the most used Locations.
     *
     * @param userID
     * @param locID  Internal Location ID.
     * @throws SQLException
     */
    public static void logged(String userID, String locID) throws SQLException {
        // Records one login at a Location by appending its ID to the user's used list in the
        // access table.
        Helper.DEBUG("logged called, userID:" + userID + " locid:" + locID);
        // A null ID or the "other" sentinel is not recorded, so neither ever gets a use count.
        if (locID == null || LOCID_OTHER.equals(locID))
            return; // Didn't log in or chose another Location.

        // Read-modify-write with no locking; two logins at once can each read the same list, and
        // the later write keeps only its own addition.
        List<String> locs = readUsedLocs(userID);
        locs.add(locID);
        // Drops only the oldest entry. A full list of 100 grows to 101 and is cut back to 100, so
        // the counts reflect at most the last 100 logins.
        if (locs.size() > MAX_REMEMBERED_LOCS)
            locs.remove(0);

        writeUsedLocs(userID, locs);
    }

    /**
     * Returns the Location ID to be used for the user.
     *
     * @param userID The user in the query
     * @param locID  The user's preference, may be <code>null</code>.
     * @return the updated locID. May return <code>null</code> too, if the Location wasn't needed.
     */
    public static String getUpdatedLocationID(String userID, String locID) {
        // An explicit choice always wins, even the "-1" sentinel; the database is only consulted
        // when locID is null.
        if (locID != null)
            return locID;
        // null tells the caller that no Location applies to this user at all. LOCID_OTHER instead
        // means a Location is needed but the user has none linked.
        if (!isLocationNeeded(userID))
            return null;

        List<LocationDesc> locs;
        try {
            locs = getSortedLocations(userID);
        } catch (SQLException e) {
            // A database error is logged and treated like "not needed", returning null rather than
            // propagating.
            Helper.defaultCatch(e);
            return null;
        }

        if (locs == null || locs.size() == 0)
            return LOCID_OTHER;
        return locs.get(0).getId();
    }

    /**
     * Selection sort over getLocations' result: descending by use count, with ties broken by
     * ascending lowercase name. The default Location's count of 10000000 puts it first unless
     * another entry somehow exceeds it.
     */
    public static List<LocationDesc> getSortedLocations(String userID) throws SQLException {
        List<LocationDesc> locs = getLocations(userID);

        /*
         *  Sort.
         */
        for (int i = 0; i < locs.size() - 1; i++) {
            // ind, max and disp hold the best candidate found so far for slot i.
            int ind = i;
            int max = locs.get(i).getUseCou();
            String disp = locs.get(i).getDisplay().toLowerCase();

            for (int j = i + 1; j < locs.size(); j++) {
                int actCou = locs.get(j).getUseCou();
                String actDisp = locs.get(j).getDisplay().toLowerCase();

                // A higher count wins; an equal count wins only with a smaller name. Example:
                // {Zurich, 3} and {bern, 3} give "bern" < "zurich", so bern moves ahead.
                if (actCou > max || (actCou == max && actDisp.compareTo(disp) < 0)) {
                    ind = j;
                    max = actCou;
                    disp = actDisp;
                }
            }
            // Swaps field contents through a temporary descriptor instead of swapping list
            // elements.
            if (ind != i) {
                LocationDesc temp = new LocationDesc();

                temp.copy(locs.get(i));
                locs.get(i).copy(locs.get(ind));
                locs.get(ind).copy(temp);
            }
        }

        return locs;
    }

    /**
     * Returns two table cells: the localized label, and a select named reg_loc holding the sorted
     * Locations plus the "other" option.
     */
    public static String createLocationSelectBox(String userID, String type) {
        // Two empty cells still take the place of the label and select, so the surrounding row
        // keeps its cell count.
        if (!isLocationNeeded(userID))
            return "<TD>&nbsp;</TD><TD>&nbsp;</TD>";

        StringBuffer html = new StringBuffer();

        // "relogin" right-aligns the label cell; any other type, including null, uses the 12pt
        // style.
        if ("relogin".equals(type))
            html.append("<TD align=\"right\">");
        else
            html.append("<TD style = \"font-size: 12pt;\">");

        html.append(LocalizedMessage.getSimpleMessage("INDEX_LOCATION_LABEL") + ":</TD>" + "<TD align=\"left\" >");
        try {
            List<LocationDesc> locs = getSortedLocations(userID);

            /*
             *  Display.
             */
            int size = locs.size() + 1;
            // locs.size()+1 counts the "other" option, but the cap makes size 1 for every list,
            // including an empty one.
            if (size > SELECT_MAXSIZE)
                size = SELECT_MAXSIZE;
            html.append("<SELECT class=\"loc\" id=\"reg_loc\" name=\"reg_loc\" size=\"" + size + "\">");
            // The first, top-sorted Location is preselected. IDs and names are escaped because
            // they come from the database.
            for (int i = 0; i < locs.size(); i++)
                html.append("<OPTION value=\"" + escapeHtml(locs.get(i).getId()) + "\"" + (i == 0 ? " selected " : "") + ">" +
                        escapeHtml(locs.get(i).getDisplay()) + "</OPTION>");
            // The "other" option is always last and is preselected only when the user has no
            // Locations. The localized text is added without escaping.
            html.append("<OPTION value=\"" + LOCID_OTHER + "\"" + (locs.size() == 0 ? " selected " : "") + ">" +
                    LocalizedMessage.getSimpleMessage("INDEX_LOCATION_OTHER") + "</OPTION>");

            html.append("</SELECT></TD>");
        } catch (Throwable th) {
            // Any failure, including runtime errors, appends "ERROR" to the partial HTML already
            // built. The result may then lack the closing SELECT and TD tags.
            html.append("ERROR");
            Helper.defaultCatch(th);
        }
        return html.toString();
    }

    ////////////////////////////////
    // PRIVATE METHODS
    ////////////////////////////////

    private static String escapeHtml(String s) {
        // null becomes "", so missing IDs or names render as empty text.
        if (s == null)
            return "";
        // Escapes the five characters special in HTML text and attribute values; "A&B" becomes
        // "A&amp;B" and a double quote becomes "&quot;".
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns multiple entries of the same Location ID. The count is at once used as one of the criteria for sorting.
     *
     * @return List of String.
     * @throws SQLException
     */
    private static List<String> readUsedLocs(String userID) throws SQLException {
        // The table broker resolves the column IDs ULUI and UMUL to database column names.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        List<String> locs = new ArrayList<String>();
        String userIDdbname = tb.getDbName("ULUI");
        String useddbname = tb.getDbName("UMUL");

        // Selects every access row whose ULUI column matches. With several matching rows, their
        // lists are concatenated in result order.
        String query = "select " + useddbname + " from " + IMEnvBase.getEnv("ACCESSTBL") + " where " + userIDdbname + "=?";
        Helper.DEBUG("query:" + query);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, userID)) {
            try (ResultSet rs = sps.executeQuery()) {
                while (rs.next()) {
                    String used = rs.getString(1);
                    if (used != null) {
                        // StringTokenizer skips empty tokens, so "5,,7" yields "5" and "7", and an
                        // empty string yields nothing.
                        StringTokenizer st = new StringTokenizer(used, ",");
                        while (st.hasMoreTokens()) {
                            String loc = st.nextToken();
                            locs.add(loc);
                        }
                    }
                }
            }
        }
        return locs;
    }

    /**
     * Inverse operation to <code>readUsedLocs()</code>
     */
    private static void writeUsedLocs(String userID, List<String> locs) throws SQLException {
        // Writes the same column as readUsedLocs, so the two must resolve identical names.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        String userIDdbname = tb.getDbName("ULUI");
        String useddbname = tb.getDbName("UMUL");

        // Joins with commas and no trailing separator: [5, 7, 5] becomes "5,7,5", and an empty
        // list becomes "".
        StringBuffer used = new StringBuffer();
        for (int i = 0; i < locs.size(); i++) {
            used.append(locs.get(i));
            if (i < locs.size() - 1)
                used.append(",");
        }
        String update = "update " + IMEnvBase.getEnv("ACCESSTBL") + " set " + useddbname + "=? where " + userIDdbname + "=?";
        Helper.DEBUG("update:" + update);
        // Updates every access row with this user ID, not just one.
        EPDBConnector.executeCachedUpdate(update, used.toString(), userID);
    }

    /**
     * Builds one descriptor per Location linked to the user, carrying its use count from the used
     * list.
     */
    private static List<LocationDesc> getLocations(String userID) throws SQLException {
        List<String> usedLocs = readUsedLocs(userID);

        // Tallies occurrences; "5,7,5" gives 5→2 and 7→1. IDs in the list that are not linked to
        // the user are counted but never looked up.
        Map<String, Integer> locCounts = new HashMap<String, Integer>();
        for (int i = 0; i < usedLocs.size(); i++) {
            String key = usedLocs.get(i);

            Integer value = 0;
            if (locCounts.get(key) != null)
                value = locCounts.get(key);

            locCounts.put(key, value + 1);
        }

        List<LocationDesc> locs = new ArrayList<LocationDesc>();

        // Column names here come from the static field manager, while readUsedLocs and
        // writeUsedLocs ask the table broker.
        String locIDdbname = IMBaseFieldManagerImpl.staticGetDbName("ULLI");
        String userIDdbname = IMBaseFieldManagerImpl.staticGetDbName("ULUI");
        String defdbname = IMBaseFieldManagerImpl.staticGetDbName("ULDU");
        String namedbname = IMBaseFieldManagerImpl.staticGetDbName("LONA");
        String deleteddbname = IMBaseFieldManagerImpl.staticGetDbName("LODD");
        String regIDdbname = IMBaseFieldManagerImpl.staticGetDbName("LOUI");

        // The natural join pairs user-location links with their Location rows on shared column
        // names. Rows whose LODD is 'yes' are skipped, so soft-deleted Locations drop out.
        String query = "select * from " + IMEnvBase.getEnv("USERLOCATIONTBL") + " natural join " + IMEnvBase.getEnv("LOCATIONTBL") + " where " + userIDdbname + "=? AND " + deleteddbname + " != 'yes'";
        Helper.DEBUG("query:" + query);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, userID)) {
            try (ResultSet rs = sps.executeQuery()) {
                while (rs.next()) {
                    String locID = rs.getString(locIDdbname);

                    // Rows without a Location ID are skipped, so every descriptor has a non-null
                    // ID.
                    if (locID == null) continue;

                    String def = rs.getString(defdbname);
                    String disp = rs.getString(namedbname);
                    if (disp == null)
                        disp = "";

                    Integer cou = locCounts.get(locID);
                    if (cou == null)
                        cou = 0;

                    // The default Location always comes first.
                    if ("yes".equals(def))
                        cou = 10000000;
                    String regid = rs.getString(regIDdbname);
                    if (regid == null)
                        regid = "";
                    locs.add(new LocationDesc(locID, "yes".equals(def), disp, cou, regid));
                }
            }
        }
        return locs;
    }

    ////////////////////////////////
    // Checking for necessity.
    ////////////////////////////////
    public static String getUserEnable(ResultSet rsU) throws SQLException {
        // Reads URLE from the current row; callers pass the value on to isLocationNeeded so that
        // the user level needs no extra query.
        return rsU.getString(IMBaseFieldManagerImpl.staticGetDbName("URLE"));
    }

    /**
     * Same as isLocationNeeded(userID, null), which looks the user's enable flag up in the
     * database.
     */
    public static boolean isLocationNeeded(String userID) {
        return isLocationNeeded(userID, null);
    }

    /**
     * Deep parsing for disabling the Locations.
     *
     * @param userID
     * @param userEnable If caller had this info already, it should be put here. Value 'null' means it doesn't have
     * @return true if some location is needed, otherwise false.
     */
    public static boolean isLocationNeeded(String userID, String userEnable) {
        // Null, empty and these fixed account names never need a Location, and no query is run for
        // them.
        if (userID == null || "".equals(userID) || "@support".equals(userID) || "speedtester".equals(userID))
            return false;

        /*
         * User level
         */
        if (userEnable == null) {
            // The user is found by USID here, while the used-list methods match on ULUI.
            String userIDdbname = IMBaseFieldManagerImpl.staticGetDbName("USID");
            String queryU = "select * from " + IMEnvBase.getEnv("ACCESSTBL") + " where " + userIDdbname + "=?";
            Helper.DEBUG("query (U):" + queryU);
            try {
                try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(queryU, userID)) {
                    try (ResultSet rsU = sps.executeQuery()) {
                        // The first row with "yes" or "no" decides. Rows with any other value, or
                        // no rows at all, fall through to the group level.
                        while (rsU.next()) {
                            String enable = getUserEnable(rsU);

                            if ("yes".equals(enable))
                                return true;
                            else if ("no".equals(enable))
                                return false;
                        }
                    }
                }
            } catch (SQLException e) {
                // Errors at the user level or group level mean "not needed", without trying the
                // next level.
                Helper.defaultCatch(e);
                return false;
            }
        } else {
            // A caller-supplied value is trusted only if it is "yes" or "no"; anything else falls
            // through to the group level, as a missing row would.
            if ("yes".equals(userEnable))
                return true;
            else if ("no".equals(userEnable))
                return false;
        }
        /*
         *   Group level.
         */
        String group = MelviLorToolbox.getUserGroup(userID);
        // Without a group this level is skipped. The group row's GRLE decides with the same yes/no
        // rule as the user level.
        if (group != null) {
            String groupIDdbname = IMBaseFieldManagerImpl.staticGetDbName("GRID");
            String query = "select * from " + IMEnvBase.getEnv("GROUPSTBL") + " where " + groupIDdbname + "=?";
            Helper.DEBUG("query:" + query);
            try {
                try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, group)) {
                    try (ResultSet rs = sps.executeQuery()) {
                        while (rs.next()) {
                            String enable = rs.getString(IMBaseFieldManagerImpl.staticGetDbName("GRLE"));
                            if ("yes".equals(enable))
                                return true;
                            else if ("no".equals(enable))
                                return false;
                        }
                    }
                }
            } catch (SQLException e) {
                Helper.defaultCatch(e);
                return false;
            }
        }
        /*
         *    System level.
         */
        String enable = LOCATION_CONF.getProperty("enabled", "no");
        // Only an exact "yes" enables Locations system-wide; a missing or misspelled setting
        // disables them.
        return "yes".equals(enable);
    }

    /**
     * Deep parsing for disabling the Locations.
     *
     * @return true if some location is needed, otherwise false.
     */
    public static boolean isLocationNeededForAnyUser() {
        /*
         * User level
         */
        String userIDdbname = IMBaseFieldManagerImpl.staticGetDbName("USID");
        // Reads the whole access table and stops at the first user who needs a Location, so the
        // worst case runs a user-level check for every row.
        String queryU = "select * from " + IMEnvBase.getEnv("ACCESSTBL");
        try {
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(queryU)) {
                try (ResultSet rsU = sps.executeQuery()) {
                    while (rsU.next()) {
                        String user = rsU.getString(userIDdbname);

                        // Rows without a user ID are skipped, because isLocationNeeded would
                        // return false for them anyway.
                        if (user == null)
                            continue;

                        // Passes the row's own URLE value. When that value is null,
                        // isLocationNeeded queries the table again for this user.
                        if (isLocationNeeded(user, getUserEnable(rsU)))
                            return true;
                    }
                }
            }
        } catch (SQLException e) {
            // A query error reports false, the same as "no user needs a Location".
            Helper.defaultCatch(e);
            return false;
        }
        return false;
    }

    ////////////////////////////////
    // Get the values for Properties for display.
    ////////////////////////////////

    static IMProperties fillLocationData(ResultSet rs) throws SQLException {
        // Converts the current row into PROP_ keys. A key is left out when its column does not
        // resolve to a name or the row's value is null.
        IMProperties props = new IMProperties();
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        for (Enumeration<?> e = prop2colid.keys(); e.hasMoreElements(); ) {
            String prop = (String) e.nextElement();
            String colid = prop2colid.getProperty(prop);

            if (colid == null)
                continue;
            // Column IDs are resolved through the table broker here; the mapping comes from
            // prop2colid.
            String dbname = tb.getDbName(colid);
            if (dbname == null) continue;
            String value = rs.getString(dbname);
            if (value != null)
                props.setProperty(prop, value);
        }
        return props;
    }

    /**
     * Returns the data of the session's Location, for display.
     */
    public static IMProperties getLocationData(Session session) throws SQLException {
        // The session's numeric Location ID, as a string, is compared with "-1" and used as the
        // LOID query parameter.
        String locID = (Integer.toString(session.getLocation().getId()));
        if (locID == null) {
            if (LocationToolbox.isLocationNeeded(session.getUser().getUserId()))
                Helper.ERRORLOG("No location ID found, sid=" + session.getSessionId());
            return null;
        }
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        IMProperties props = null;

        // The "other" choice has no record, so only a localized PROP_NAME is returned.
        if (LocationToolbox.LOCID_OTHER.equals(locID)) {
            props = new IMProperties();
            props.setProperty(PROP_NAME, LocalizedMessage.getSimpleMessage("INDEX_LOCATION_OTHER"));
            return props;
        }
        String locIDdbname = tb.getDbName("LOID");
        String query = "select * from " + IMEnvBase.getEnv("LOCATIONTBL") + " where " + locIDdbname + "=?";
        Helper.DEBUG("query:" + query);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, locID)) {
            try (ResultSet rs = sps.executeQuery()) {
                // Only the first matching row is used; with no row the method returns null.
                if (rs.next()) {
                    props = fillLocationData(rs);
                }
            }
        }
        return props;
    }

    /**
     * Returns the data of the Location with the given Registered ID.
     *
     * @param registeredID registered location id
     * @param existingOnly if false, a record with just the Registered ID is returned for unknown Locations
     * @return the Location data, or <code>null</code>
     */
    public static IMProperties getLocationData(String registeredID, boolean existingOnly) throws NullPointerException, SQLException {
        // A null registered ID is rejected up front with an explicit exception.
        if (registeredID == null)
            throw new NullPointerException("Registered ID passed to getLocationData() is null");

        IMProperties props = null;
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        // Looks the Location up by LOUI, its registered ID, rather than by the internal LOID.
        String locIDdbname = tb.getDbName("LOUI");
        String query = "select * from " + IMEnvBase.getEnv("LOCATIONTBL") + " where " + locIDdbname + "=?";
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, registeredID)) {
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    props = fillLocationData(rs);
                } else if (!existingOnly) {
                    props = new IMProperties();
                    props.setProperty(PROP_REGISTEREDID, registeredID);
                    // Even for unknown cases at least the Registered ID will be displayed.
                    props.setProperty(PROP_NAME, registeredID);
                }
            }
        }
        return props;
    }


    /**
     * Returns the internal ID of the Location with the given Registered ID and name.
     */
    public static String getInnerID(String locID, String label) throws Exception {
        // Uses literal column names rather than resolved ones, and returns the first match's
        // LOCATIONID.
        String query = "select LOCATIONID from " + IMEnvBase.getEnv("LOCATIONTBL") + " where LOCATIONUSERID=? and LOCATIONNAME=?";
        Helper.DEBUG("query:" + query);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, locID, label)) {
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next())
                    return rs.getString(1);
            }
        }
        // Reached only when no row matches both the registered ID and the name.
        throw new IMException("Location record with this id:'" + locID + "' and name:'" + label + "' doesn't exist!");
    }

    /**
     * Creates new Location.
     */
    public static String createNewLocation(Session session, Map<String, String[]> parameters) throws Exception {
        // Both the registered ID and the name must be present; the other editable fields are
        // optional.
        String regID = MahagoniToolbox.getValue(parameters, "qe_LOUI");
        if (regID == null)
            throw new IMException("Required parameter missing:qe_LOUI");
        String name = MahagoniToolbox.getValue(parameters, "qe_LONA");
        if (name == null)
            throw new IMException("Required parameter missing:qe_LONA");

        /*
         * Check uniqueness
         */
        String query = "select * from " + IMEnvBase.getEnv("LOCATIONTBL") + " where LOCATIONUSERID=? or LOCATIONNAME=?";
        Helper.DEBUG("query:" + query);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, regID, name)) {
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next())
                    throw new IMException("A Location with this Registered Location ID or Name already exists!");
            }
        }
        /*
         *  Persist
         */
        DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS("location", session);
        // A fresh entry with a new root record in the Location table; only fields present in the
        // request are set.
        DBLDSEntry entry = new DBLDSEntry(dblds);
        dblds.setEntry(entry);

        LDSRecord rootRec = entry.addRecord(dblds.getTable(), null);
        /*
         *  Only the editable fields are taken over from the form.
         */
        for (String colid : ifaceEditableLocFields) {
            String value = MahagoniToolbox.getValue(parameters, "qe_" + colid);
            if (value != null)
                rootRec.setNewValue(colid, value);
        }
        // commit returns the changed field pointers, which are turned into log fields right after.
        Set<FieldInstancePointer> changedFIPs = entry.commit();
        Properties logFields = new Properties();
        // The new internal ID is read from the root record after commit, and both logging and the
        // caller use it.
        String locID = entry.getRootRecord().m_rowID.get(0);
        logFields.setProperty("0LAC", "Create");
        SchedulerInterface.logChangedFields(changedFIPs, logFields, entry);
        /*
         *   Call these in strict order, first overwrites and then adds.
         */
        SchedulerInterface.makeLogFieldsFromLocation(session, locID, logFields);
        SchedulerInterface.logIntoTable(session, logFields);

        // After the log is written, the committed entry is proliferated to the PCB peer.
        ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
        pro.proliferateOnly(session);

        return locID;
    }

    /**
     * Updates the Location.
     */
    public static void updateLocation(Session is, Map<String, String[]> parameters, String locID) throws Exception {
        /*
         *  Load it
         */
        DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS("location");
        DBLDSEntry entry = new DBLDSEntry(dblds);
        dblds.setEntry(entry);
        entry.initFromExisting(locID);
        if (entry.getRootRecord().isDeleted())
            throw new IMException("Location record with this id:'" + locID + "' doesn't exist!");
        /*
         * Check uniqueness
         */
        String regID = (MahagoniToolbox.getValue(parameters, "qe_LOUI"));
        String name = (MahagoniToolbox.getValue(parameters, "qe_LONA"));
        // Each check runs only when that field is being submitted, and it ignores the record
        // itself through LOCATIONID != locID. A name kept unchanged therefore never conflicts with
        // itself.
        if (regID != null) {
            String query = "select * from " + IMEnvBase.getEnv("LOCATIONTBL") + " where LOCATIONUSERID=? and LOCATIONID!=?";
            Helper.DEBUG("query:" + query);
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, regID, locID)) {
                try (ResultSet rs = sps.executeQuery()) {
                    if (rs.next())
                        throw new IMException("Another Location with this Registered Location ID already exists!");
                }
            }
        }
        if (name != null) {
            String query = "select * from " + IMEnvBase.getEnv("LOCATIONTBL") + " where LOCATIONNAME=? and LOCATIONID!=?";

            Helper.DEBUG("query:" + query);
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, name, locID)) {
                try (ResultSet rs = sps.executeQuery()) {
                    if (rs.next())
                        throw new IMException("Another Location with this Name already exists!");
                }
            }
        }
        /*
         *  Set it
         */
        for (String colid : ifaceEditableLocFields) {
            String value = MahagoniToolbox.getValue(parameters, "qe_" + colid);
            if (value != null)
                entry.getRootRecord().setNewValue(colid, value);
        }

        /*
         *  Save it
         */
        Set<FieldInstancePointer> changedFIPs = entry.commit();
        Properties logFields = new Properties();
        logFields.setProperty("0LAC", "Edit");
        SchedulerInterface.logChangedFields(changedFIPs, logFields, entry);
        /*
        *   Call these in strict order, first overwrites and then adds.
        */
        SchedulerInterface.makeLogFieldsFromLocation(is, locID, logFields);
        SchedulerInterface.logIntoTable(is, logFields);

        ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
        pro.proliferateOnly(is);
    }

    public static void deleteLocation(Session is, String locID) throws Exception {
        // Rejects a missing record and one already marked with LODD "yes". The second check
        // compares against "" when LODD is unset.
        DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS("location");
        DBLDSEntry entry = new DBLDSEntry(dblds);
        dblds.setEntry(entry);
        entry.initFromExisting(locID);
        if (entry.getRootRecord().isDeleted())
            throw new IMException("Location record with this id:'" + locID + "' doesn't exist!");

        if (entry.getRootRecord().getCurrentValue("LODD", "").equals("yes"))
            throw new IMException("Location record with this id:'" + locID + "' has already been deleted");

        // The Location row is removed through SchedulerInterface; its user links are then removed
        // with direct SQL.
        SchedulerInterface.deleteRecord(IMEnvBase.getEnv("LOCATIONTBL"), "LOID", locID);

        String del = "delete from " + IMEnvBase.getEnv("USERLOCATIONTBL") + " where LOCATIONID=?";
        Helper.DEBUG("delete:" + del);
        EPDBConnector.executeCachedUpdate(del, locID);

        // Logging runs after the row and links are gone, and the locID it passes still identifies
        // the Location.
        Properties logFields = new Properties();
        logFields.setProperty("0LAC", "Delete");
        SchedulerInterface.makeLogFieldsFromLocation(is, locID, logFields);
        SchedulerInterface.logIntoTable(is, logFields);

        ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
        pro.proliferateOnly(is);
    }

    /**
     * Add relationship, and optionally mark it as the user's default.
     *
     * @param is    session.
     * @param user  the user for edit
     * @param locID the location id for edit.
     * @param isDefault whether the Location becomes the user's default
     * @throws Exception
     */
    public static void addToUser(Session is, String user, String locID, boolean isDefault) throws Exception {
        // Adds a user-location row as a child of the Location's root record and commits both
        // together.
        DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS("location");
        DBLDSEntry entry = new DBLDSEntry(dblds);
        dblds.setEntry(entry);
        entry.initFromExisting(locID);
        if (entry.getRootRecord().isDeleted())
            throw new IMException("Location record with this id:'" + locID + "' doesn't exist!");

        LDSRecord userLoc = entry.addRecord(IMEnvBase.getEnv("USERLOCATIONTBL"), entry.getRootRecord());
        userLoc.setValue("ULUI", user);
        userLoc.setValue("ULLI", locID);
        // ULDU is only set when isDefault is true; otherwise it stays unset, which getLocations
        // treats the same as not default.
        if (isDefault)
            userLoc.setValue("ULDU", "yes");
        entry.commit();

        Properties logFields = new Properties();
        logFields.setProperty("0LAC", "Edit");
        // Unlike create and update, the log text is written by hand here, because the changed
        // fields from commit are not collected.
        logFields.setProperty("0LIN", "Location was added to the user " + user + (isDefault ? " as a default Location" : ""));
        SchedulerInterface.makeLogFieldsFromLocation(is, locID, logFields);
        SchedulerInterface.logIntoTable(is, logFields);

        ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
        pro.proliferateOnly(is);
    }

    /**
     * @param deleteAlso remove the Location too if now it is no longer used by any user
     * @throws Exception
     */
    public static void removeFromUser(Session is, String user, String locID, boolean deleteAlso) throws Exception {
        DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS("location");
        DBLDSEntry entry = new DBLDSEntry(dblds);
        dblds.setEntry(entry);
        entry.initFromExisting(locID);
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        if (entry.getRootRecord().isDeleted())
            throw new IMException("Location record with this id:'" + locID + "' doesn't exist!");

        // Removes this user's link with direct SQL, bypassing the loaded entry.
        String update = "delete from " + IMEnvBase.getEnv("USERLOCATIONTBL") + " where " + tb.getDbName("ULUI") + "=? and " + tb.getDbName("ULLI") + "=?";
        Helper.DEBUG("update:" + update);
        EPDBConnector.executeCachedUpdate(update, user, locID);

        /*
         *  Maybe also delete the Location if it isn't used by any other user.
         */
        boolean delLoc = false;
        // Only when asked: if no link to the Location remains, it is soft-deleted by setting LODD
        // to 'yes' rather than removing the row. getLocations then hides it, and deleteLocation
        // will refuse it.
        if (deleteAlso) {
            String query = "select * from " + IMEnvBase.getEnv("USERLOCATIONTBL") + " where " + tb.getDbName("ULLI") + "=?";
            Helper.DEBUG("check query:" + query);
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, locID)) {
                try (ResultSet rs = sps.executeQuery()) {
                    if (!rs.next()) {
                        String update2 = "update " + IMEnvBase.getEnv("LOCATIONTBL") + " set " + tb.getDbName("LODD") + "='yes' where " + tb.getDbName("LOID") + "=?";
                        Helper.DEBUG("location delete:" + update2);
                        EPDBConnector.executeCachedUpdate(update2, locID);
                        delLoc = true;
                    }
                }
            }

        }
        // Reloads the entry after the direct SQL changes, so logging and proliferation work with
        // the record as it now is in the database.
        entry.initFromExisting(locID);

        Properties logFields = new Properties();
        logFields.setProperty("0LAC", "Edit");
        logFields.setProperty("0LIN", "Location was removed from the user " + user + (delLoc ? ". Location was also deleted." : ""));
        SchedulerInterface.makeLogFieldsFromLocation(is, locID, logFields);
        SchedulerInterface.logIntoTable(is, logFields);

        ProliferateEntry pro = new ProliferateEntry(entry, RmiPeerType.PCB);
        pro.proliferateOnly(is);
    }

    /**
     * Returns the registered ID of the top-sorted Location, which is the user's default when one
     * exists, because of its forced count.
     */
    public static String getMostUsedRegisteredID(String userid)
    {
        // A null user, a database error or an empty list all give null.
        if (userid == null)
            return null;
        List<LocationDesc> locs;
        try {
            locs = getSortedLocations(userid);
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            return null;
        }

        if (locs.size() == 0)
            return null;
        LocationDesc ld = locs.get(0);
        if (ld == null)
            return null;
        // Gives "" rather than null when the top Location has no registered ID, because
        // getLocations stores "" for it.
        return ld.getRegId();
    }
}
