/*
 * Keeps a database table of installed component versions, one kind per PatchType, and reads it
 * back. recordVersions asks ReleaseAndPatchInfo for each component's running version and inserts
 * the non-null ones. getVersionHistory lists rows newest first, optionally for one type, and
 * isFreshInstall compares them with the running versions. TYPE values are written with the enum's
 * toString, which PatchType does not override, so they equal the constant names used by the WHERE
 * filter and by getEnum. main logs the fresh-install check, then records, or prints when the
 * argument print is given.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.imsession.IMEnv;
import mellevex.jsputil.ReleaseAndPatchInfo;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility class to record release version history to the database.
 */
public class VersionHistory {

    /**
     * Within this class the friendly name is used only for printing; stored and filtered values
     * are the constant names.
     */
    public enum PatchType {

        PLATFORM("platform"),
        SERVER("server"),
        VIEWER("viewer"),
        DAP("desktopapps"),
        PLUGINS("plugins"),
        ASROOT("asroot"),
        UNKNOWN("unknown");

        String friendlyName;

        PatchType(String friendlyName) {
            this.friendlyName = friendlyName;
        }

        public String getFriendlyName() {
            return friendlyName;
        }

        /**
         * The lookup is case-sensitive: null, server in lower case or any unmatched name gives
         * UNKNOWN instead of an exception.
         */
        public static PatchType getEnum(String name) {
            PatchType type;
            try {
                type = PatchType.valueOf(name);
            } catch (IllegalArgumentException | NullPointerException e) {
                type = null;
            }

            if (null != type) {
                return type;
            } else {
                return UNKNOWN;
            }
        }
    }

    public static class Version {

        public final PatchType type;
        public final String versionNumber;

        public Version(PatchType type, String versionNumber) {
            this.type = type;
            this.versionNumber = versionNumber;
        }
    }

    public static KeyValueList<Version, Date> getVersionHistory() {
        return getVersionHistory(null);
    }

    /**
     * A null type means no filter. Each row becomes a Version paired with its INSTALLDATE
     * timestamp, newest first. A SQL error is logged and the rows read so far are returned.
     */
    public static KeyValueList<Version, Date> getVersionHistory(PatchType patchType) {
        KeyValueList<Version, Date> result = new KeyValueList<>();

        String wherePart = "";
        if (null != patchType) {
            wherePart = " WHERE TYPE = '" + patchType.name() + "'";
        }

        try {
            Connection con = EPDBConnector.tl_instance().getDB();

            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM ")
                    .append(TableEnum.VERSIONHISTORYTBL.getTableSQLName())
                    .append(wherePart)
                    .append(" ORDER BY INSTALLDATE DESC");

            try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query.toString())) {

                while (rs.next()) {
                    result.add(new Version(PatchType.getEnum(rs.getString("TYPE")),
                            rs.getString("VERSION")), rs.getTimestamp("INSTALLDATE"));
                }
            }

        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
        return result;
    }

    /**
     * Runs six queries, one per type other than UNKNOWN. A type with no rows passes. More than one
     * row, or a single row whose version differs from the running one, means not fresh. Example:
     * SERVER has one row 5.2 while 5.3 runs, so the result is false. A null running version never
     * equals the stored one, so a single row then also gives false.
     */
    public static boolean isFreshInstall() {
        for (PatchType type : PatchType.values()) {
            if (!PatchType.UNKNOWN.equals(type)) {
                KeyValueList<Version, Date> history = getVersionHistory(type);
                if (history.isEmpty()) {
                    Helper.DEBUG("History for " + type + " is empty.");
                } else if (history.size() > 1) {
                    Helper.DEBUG("More than one " + type + " patch is installed, not a fresh install.");
                    return false;
                } else if (!history.getEntry(0).getKey().versionNumber.equals(getVersion(type))) {
                    Helper.DEBUG("Version number recorded for " + type + " [" + history.getEntry(0).getKey().versionNumber + "] does not match running version [" + getVersion(type) + "], not a fresh install");
                    return false;
                }
            }
        }
        return true;
    }

    private static void recordVersion(PatchType type, String version) {
        try {
            Connection con = EPDBConnector.tl_instance().getDB();

            StringBuilder query = new StringBuilder();
            // INSERT IGNORE, MySQL-style, skips without error a row that would break a unique key
            // of the table. INSTALLDATE is not listed, so it takes the column's default.
            query.append("INSERT IGNORE INTO ")
                    .append(TableEnum.VERSIONHISTORYTBL.getTableSQLName())
                    .append(" (TYPE, VERSION) VALUES (?, ?)");

            Helper.DEBUG("VersionHistory query: " + query.toString() + " [" + type.toString() + ", " + version + "]");

            try (PreparedStatement st = con.prepareStatement(query.toString())) {
                st.setString(1, type.toString());
                st.setString(2, version);
                st.executeUpdate();
            }

        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
    }

    private static void printVersions() {
        // ESC[50D moves the cursor 50 columns left and ESC[30C moves it 30 right, so on an ANSI
        // terminal the second column starts at column 31 as long as the first text is under 50
        // characters.
        System.out.println("Patch" + (char) 27 + "[50D" + (char) 27 + "[30CInstall date");
        System.out.println("-------------------------------------------------");
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (SimpleEntry<Version, Date> entry : getVersionHistory()) {
            System.out.println(entry.getKey().type.getFriendlyName()
                    + "-" + entry.getKey().versionNumber
                    + (char) 27 + "[50D" + (char) 27 + "[30C"
                    + dateFormatter.format(entry.getValue()));
        }
    }

    private static String getVersion(PatchType type) {
        String versionString = null;
        // UNKNOWN has no case here, so it yields null.
        switch (type) {
            case DAP:
                versionString = ReleaseAndPatchInfo.getInstance().getPlaasVersion();
                break;
            case PLATFORM:
                versionString = ReleaseAndPatchInfo.getInstance().getPlatformVersion();
                break;
            case PLUGINS:
                versionString = ReleaseAndPatchInfo.getInstance().getPluginVersion();
                break;
            case SERVER:
                versionString = ReleaseAndPatchInfo.getInstance().getServerVersion();
                break;
            case VIEWER:
                versionString = ReleaseAndPatchInfo.getInstance().getViewerVersion();
                break;
            case ASROOT:
                versionString = ReleaseAndPatchInfo.getInstance().getAsrootVersion();
                break;
        }
        return versionString;
    }

    public static void recordVersions() {
        // Only types whose running version is known are recorded; UNKNOWN is skipped.
        for (PatchType type : PatchType.values()) {
            if (!PatchType.UNKNOWN.equals(type)) {
                String versionString = getVersion(type);
                Helper.DEBUG(type + " version: " + versionString);

                if (null != versionString) {
                    recordVersion(type, versionString);
                }
            }

        }
    }

    public static void main(String[] args) {
        Helper.DEBUG("Fresh install: " + VersionHistory.isFreshInstall());
        Helper.DEBUG("Recording patch versions to the database.");
        // Any first argument other than print, or none, records versions. isFreshInstall runs
        // before either mode, so its log reflects the table before this run's inserts.
        if ((null != args) && (args.length > 0) && "print".equals(args[0])) {
            // Print mode
            printVersions();
        } else {
            // Normal operation
            recordVersions();
        }
    }

}
