/*
 * Reads and writes user access rows in a table whose name comes from the ACCESSTBL environment
 * setting, and maps each row to an AccessEntity and back. Callers share one lazily created
 * instance through getInstance. Each query takes a connection from IMEnv.getDB and binds values
 * through a PreparedStatement. Every fetched row goes through fillInEntity, so every full SELECT
 * must list all the columns that method reads. Each method catches its own errors and prints them,
 * so callers get null, false, zero or an unchanged table instead of an exception. A separate pair
 * of methods stores and reads a multilevel authentication code and its time for one user.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.services.usermanager.service.internal.MultilevelAuthInfo;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeyd;
import mellevex.types.enumeration.IMTypeyn;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class AccessEntityManager implements AccessEntityManagerIf {
    private static final String FORMAT_STRING = "yyyy/MM/dd HH:mm:ss";
    /**
     * This is read once, when the single instance is built, so a later change to ACCESSTBL is not
     * seen. The name is joined into every SQL string rather than bound as a parameter.
     */
    private String accessTable = IMEnv.getEnv("ACCESSTBL");
    private static AccessEntityManager manager;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     * After the first call, every caller receives the same object.
     */
    public synchronized static AccessEntityManager getInstance() {
        if (manager == null)
            manager = new AccessEntityManager();
        return manager;
    }

    /**
     * Protected, so outside code normally goes through getInstance, while subclasses and classes
     * in the same package can still construct one directly.
     */
    protected AccessEntityManager() {
    }

    /**
     * Copies the current row into a new entity by column label, so the caller must already have
     * moved the cursor onto a row and selected every column read here. Yes/no-style columns are
     * converted through IMTypeyn or IMTypeyd. The other columns are copied as plain strings or
     * ints.
     */
    private AccessEntity fillInEntity(final ResultSet rs) throws SQLException {
        final AccessEntity entity = new AccessEntity();

        entity.setUserId(rs.getString("USERID"));
        entity.setPassword(rs.getString("PASSWD"));
        entity.setUsername(rs.getString("USERNAME"));
        entity.setEmail1(rs.getString("EMAIL1"));
        entity.setEmail2(rs.getString("EMAIL2"));
        entity.setEmail3(rs.getString("EMAIL3"));
        entity.setAddress(rs.getString("ADDRESS"));
        entity.setPhone1(rs.getString("PHONE1"));
        entity.setPhone2(rs.getString("PHONE2"));
        entity.setUserPwExpire(rs.getString("USERPWEXP"));
        // getInt yields 0 when the column is SQL NULL, so a missing day count reads as 0.
        entity.setUserPwDay(rs.getInt("USERPWDAY"));
        entity.setUserPwRev(rs.getString("USERPWREV"));
        entity.setUserPwCha(IMTypeyn.stringToValue(rs.getString("USERPWCHA")));
        entity.setUserPwExpDate(rs.getString("USERPWEXPDATE"));
        entity.setUserPwLoginCount(rs.getInt("USERPWLOGINCOU"));

        // USERMOSTUSED holds a comma-separated list of location ids
        List<Integer> mostUsedLocationIds = new ArrayList<>();
        final String strMoustUsedLocationIds = rs.getString("USERMOSTUSED");
        // For example, "3,17,42" splits into three parts and becomes [3, 17, 42]. An empty string
        // keeps the empty list, because splitting "" gives one empty part, which Integer.parseInt
        // would reject. Any part that is not a plain integer, such as " 17" with a space, makes
        // parseInt throw, and the whole lookup then fails.
        if (!strMoustUsedLocationIds.equals("")) {
            final String[] mostUsedLocationdIdsInString = strMoustUsedLocationIds.split(",");
            mostUsedLocationIds = Arrays.stream(mostUsedLocationdIdsInString).mapToInt(Integer::parseInt).boxed().
                    collect(Collectors.toList());
        }
        entity.setMostUsedLocationIds(mostUsedLocationIds);
        entity.setTimezone(rs.getString("USERTIMEZONE"));
        entity.setGroupId(rs.getString("AGROUP"));
        entity.setRights(rs.getString("RIGHTS"));
        entity.setUserNote(rs.getString("USERNOTE"));
        entity.setRadiologistId(rs.getString("RADIOLOGISTID"));
        entity.setFlag(rs.getString("FLAG"));
        entity.setAckSystem(IMTypeyn.stringToValue(rs.getString("ACKSYSTEM")));
        entity.setAckWebViewer(IMTypeyn.stringToValue(rs.getString("ACKWEBVIEWER")));
        entity.setVersion(rs.getInt("VERSION"));
        entity.setUserForwardDev(rs.getString("USERFORWARDDEV"));
        entity.setCodeForPw(rs.getString("CODEFORPW"));
        entity.setLocationNeeded(IMTypeyd.stringToValue(rs.getString("USERLOCNEEDED")));
        entity.setRestrictServer(rs.getString("RESTRICTSERVER"));

        return entity;
    }

    @Override
    public AccessEntity getAccessByUserId(String userId) {
        // Stays null when no row matches. Because a failed query also returns null, the caller
        // cannot tell an unknown user from an error.
        AccessEntity entity = null;

        try {
            // Only the statement is closed by the try-with-resources, and closing it also closes
            // its result set.
            final Connection con = IMEnv.getDB();
            final String q = "SELECT USERID, PASSWD, USERNAME, EMAIL1, EMAIL2, EMAIL3, ADDRESS, PHONE1, PHONE2, USERPWEXP, USERPWDAY, " +
                    "USERPWREV, USERPWCHA, USERPWEXPDATE, USERPWLOGINCOU, USERMOSTUSED, USERTIMEZONE, AGROUP, " +
                    "RIGHTS, USERNOTE, RADIOLOGISTID, FLAG, ACKSYSTEM, ACKWEBVIEWER, VERSION, USERFORWARDDEV, " +
                    "CODEFORPW, USERLOCNEEDED, RESTRICTSERVER " +
                    "FROM " + accessTable + " " +
                    "WHERE USERID=?";

            try (final PreparedStatement selectAccess = con.prepareStatement(q)) {
                selectAccess.setString(1, userId);
                final ResultSet rs = selectAccess.executeQuery();
                // If several rows shared the id, only the first one returned would be used.
                if (rs.next())
                    entity = fillInEntity(rs);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return entity;
    }

    @Override
    public List<AccessEntity> getAccessEntities() {
        // The result is an empty list when the table has no rows, but null when the query fails,
        // so callers must check for both.
        final List<AccessEntity> result = new ArrayList<>();

        try {
            final Connection con = IMEnv.getDB();
            final String q = "SELECT USERID, PASSWD, USERNAME, EMAIL1, EMAIL2, EMAIL3, ADDRESS, PHONE1, PHONE2, USERPWEXP, USERPWDAY, " +
                    "USERPWREV, USERPWCHA, USERPWEXPDATE, USERPWLOGINCOU, USERMOSTUSED, USERTIMEZONE, AGROUP, " +
                    "RIGHTS, USERNOTE, RADIOLOGISTID, FLAG, ACKSYSTEM, ACKWEBVIEWER, VERSION, USERFORWARDDEV, " +
                    "CODEFORPW, USERLOCNEEDED, RESTRICTSERVER " +
                    "FROM " + accessTable;

            // There is no WHERE clause, so every row of the table is loaded into memory at once.
            try (final PreparedStatement selectAccess = con.prepareStatement(q)) {
                final ResultSet rs = selectAccess.executeQuery();
                while (rs.next())
                    result.add(fillInEntity(rs));
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return result;
    }

    @Override
    public List<AccessEntity> findAccessByCustomQuery(String queryEnd, String... where) {
        final List<AccessEntity> result = new ArrayList<>();

        try {
            final Connection con = IMEnv.getDB();
            // queryEnd is appended verbatim after the alias a, so it may add joins, a WHERE clause
            // or an ORDER BY that refer to columns of a. Its ? markers are filled from where, in
            // order.
            final String q = "SELECT a.USERID, a.PASSWD, a.USERNAME, a.EMAIL1, a.EMAIL2, a.EMAIL3, a.ADDRESS, " +
                    "a.PHONE1, a.PHONE2, a.USERPWEXP, a.USERPWDAY, a.USERPWREV, a.USERPWCHA, a.USERPWEXPDATE, a.USERPWLOGINCOU, " +
                    "a.USERMOSTUSED, a.USERTIMEZONE, a.AGROUP, a.RIGHTS, a.USERNOTE, a.RADIOLOGISTID, " +
                    "a.FLAG, a.ACKSYSTEM, a.ACKWEBVIEWER, a.VERSION, a.USERFORWARDDEV, " +
                    "a.CODEFORPW, a.USERLOCNEEDED, a.RESTRICTSERVER " +
                    "FROM " + accessTable +  " a " + queryEnd;

            try (final PreparedStatement selectAccess = con.prepareStatement(q)) {
                // JDBC parameters are 1-based, hence i + 1. For example, queryEnd "WHERE
                // a.AGROUP=? AND a.FLAG=?" with where {"G1", "X"} binds G1 at 1 and X at 2. A
                // mismatch between the number of values and the number of markers makes the driver
                // throw, which ends in a null result.
                for (int i=0; i<where.length; i++) {
                    selectAccess.setString(i + 1, where[i]);
                }
                final ResultSet rs = selectAccess.executeQuery();
                while (rs.next())
                    result.add(fillInEntity(rs));
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return result;
    }

    @Override
    public boolean accessExists(String userId) {
        try {
            final Connection con = IMEnv.getDB();
            // Only USERID is selected, because only the presence of a row matters here.
            final String q = "SELECT USERID " +
                    "FROM " + accessTable + " " +
                    "WHERE USERID=?";

            try (final PreparedStatement selectSession = con.prepareStatement(q)) {
                selectSession.setString(1, userId);
                final ResultSet rs = selectSession.executeQuery();
                // Returns true as soon as one row matches. On any error the method returns false,
                // the same answer as for an absent user.
                return rs.next();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void persist(AccessEntity accessEntity) {
        // Chooses UPDATE or INSERT by first calling accessExists, so the check and the write are
        // two separate statements. If the existence query fails, it reports false and an insert is
        // attempted.
        if (accessExists(accessEntity.getUserId())) {
            try {
                final Connection con = IMEnv.getDB();
                final String q = "UPDATE " + accessTable + " " +
                        "SET PASSWD=?, USERNAME=?, EMAIL1=?, EMAIL2=?," +
                            " EMAIL3=?, ADDRESS=?, PHONE1=?, PHONE2=?, USERPWEXP=?," +
                            " USERPWDAY=?, USERPWREV=?, USERPWCHA=?, USERPWEXPDATE=?, USERPWLOGINCOU=?," +
                            " USERMOSTUSED=?, USERTIMEZONE=?, AGROUP=?, RIGHTS=?, USERNOTE=?," +
                            " RADIOLOGISTID=?, FLAG=?, ACKSYSTEM=?, ACKWEBVIEWER=?," +
                            " VERSION=?, USERFORWARDDEV=?, CODEFORPW=?, USERLOCNEEDED=?," +
                            " RESTRICTSERVER=? " +
                        "WHERE USERID=?";

                // Parameter positions follow the SET list, with USERID bound last at 29 for the
                // WHERE clause. Adding a column means renumbering every later index both here and
                // in the insert branch.
                try (final PreparedStatement update = con.prepareStatement(q)) {
                    update.setString(1, accessEntity.getPassword());
                    update.setString(2, accessEntity.getUsername());
                    update.setString(3, accessEntity.getEmail1());
                    update.setString(4, accessEntity.getEmail2());
                    update.setString(5, accessEntity.getEmail3());
                    update.setString(6, accessEntity.getAddress());
                    update.setString(7, accessEntity.getPhone1());
                    update.setString(8, accessEntity.getPhone2());
                    update.setString(9, accessEntity.getUserPwExpire());
                    update.setInt(10, accessEntity.getUserPwDay());
                    update.setString(11, accessEntity.getUserPwRev());
                    update.setString(12, IMTypeyn.valueToString(accessEntity.getUserPwCha()));
                    update.setString(13, accessEntity.getUserPwExpDate());
                    update.setInt(14, accessEntity.getUserPwLoginCount());
                    // The location id list is passed to Helper.implode with "," as the separator,
                    // matching the split on "," in fillInEntity.
                    update.setString(15, Helper.implode(accessEntity.getMostUsedLocationIds(), ","));
                    update.setString(16, accessEntity.getTimezone());
                    update.setString(17, accessEntity.getGroupId());
                    update.setString(18, accessEntity.getRights());
                    update.setString(19, accessEntity.getUserNote());
                    update.setString(20, accessEntity.getRadiologistId());
                    update.setString(21, accessEntity.getFlag());
                    update.setString(22, IMTypeyn.valueToString(accessEntity.getAckSystem()));
                    update.setString(23, IMTypeyn.valueToString(accessEntity.getAckWebViewer()));
                    update.setInt(24, accessEntity.getVersion());
                    update.setString(25, accessEntity.getUserForwardDev());
                    update.setString(26, accessEntity.getCodeForPw());
                    update.setString(27, IMTypeyd.valueToString(accessEntity.getLocationNeeded()));
                    update.setString(28, accessEntity.getRestrictServer());
                    update.setString(29, accessEntity.getUserId());
                    update.execute();
                }

            } catch (final Exception ex) {
                // The failure is only printed, and the caller gets no sign that the row was not
                // written.
                ex.printStackTrace();
            }
        } else {
            try {
                final Connection con = IMEnv.getDB();
                final String q = "INSERT INTO " + accessTable + " " +
                        "(USERID," +
                            " PASSWD, USERNAME, EMAIL1, EMAIL2," +
                            " EMAIL3, ADDRESS, PHONE1, PHONE2, USERPWEXP," +
                            " USERPWDAY, USERPWREV, USERPWCHA, USERPWEXPDATE, USERPWLOGINCOU," +
                            " USERMOSTUSED, USERTIMEZONE, AGROUP, RIGHTS, USERNOTE," +
                            " RADIOLOGISTID, FLAG, ACKSYSTEM, ACKWEBVIEWER," +
                            " VERSION, USERFORWARDDEV, CODEFORPW, USERLOCNEEDED," +
                            " RESTRICTSERVER) " +
                        "VALUES (?," +
                            " ?, ?, ?, ?, ?," +
                            " ?, ?, ?, ?, ?," +
                            " ?, ?, ?, ?, ?," +
                            " ?, ?, ?, ?, ?," +
                            " ?, ?, ?, ?, ?," +
                            " ?, ?, ?)";

                try (final PreparedStatement insert = con.prepareStatement(q)) {
                    // These are the same values as in the update, but USERID comes first, so every
                    // other index is one higher. For example, USERPWDAY is 10 in the update and 11
                    // here.
                    insert.setString(1, accessEntity.getUserId());
                    insert.setString(2, accessEntity.getPassword());
                    insert.setString(3, accessEntity.getUsername());
                    insert.setString(4, accessEntity.getEmail1());
                    insert.setString(5, accessEntity.getEmail2());
                    insert.setString(6, accessEntity.getEmail3());
                    insert.setString(7, accessEntity.getAddress());
                    insert.setString(8, accessEntity.getPhone1());
                    insert.setString(9, accessEntity.getPhone2());
                    insert.setString(10, accessEntity.getUserPwExpire());
                    insert.setInt(11, accessEntity.getUserPwDay());
                    insert.setString(12, accessEntity.getUserPwRev());
                    insert.setString(13, IMTypeyn.valueToString(accessEntity.getUserPwCha()));
                    insert.setString(14, accessEntity.getUserPwExpDate());
                    insert.setInt(15, accessEntity.getUserPwLoginCount());
                    insert.setString(16, Helper.implode(accessEntity.getMostUsedLocationIds(), ","));
                    insert.setString(17, accessEntity.getTimezone());
                    insert.setString(18, accessEntity.getGroupId());
                    insert.setString(19, accessEntity.getRights());
                    insert.setString(20, accessEntity.getUserNote());
                    insert.setString(21, accessEntity.getRadiologistId());
                    insert.setString(22, accessEntity.getFlag());
                    insert.setString(23, IMTypeyn.valueToString(accessEntity.getAckSystem()));
                    insert.setString(24, IMTypeyn.valueToString(accessEntity.getAckWebViewer()));
                    insert.setInt(25, accessEntity.getVersion());
                    insert.setString(26, accessEntity.getUserForwardDev());
                    insert.setString(27, accessEntity.getCodeForPw());
                    insert.setString(28, IMTypeyd.valueToString(accessEntity.getLocationNeeded()));
                    insert.setString(29, accessEntity.getRestrictServer());
                    insert.execute();
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void remove(AccessEntity accessEntity) {
        try {
            final Connection con = IMEnv.getDB();
            final String q = "DELETE FROM " + accessTable + " " +
                    "WHERE USERID=?";

            try (final PreparedStatement deleteAccess = con.prepareStatement(q)) {
                deleteAccess.setString(1, accessEntity.getUserId());
                // Deletes by user id only and ignores the other entity fields. A user with no row
                // leaves the table unchanged, and no error is raised.
                deleteAccess.executeUpdate();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Stays 0 if the query fails, so 0 can mean either an empty table or an error.
        int result = 0;

        try {
            final Connection con = IMEnv.getDB();
            final String q = "SELECT COUNT(*) AS count " +
                    "FROM " + accessTable;

            try (final PreparedStatement selectCount = con.prepareStatement(q)) {
                final ResultSet rs = selectCount.executeQuery();
                if (rs.next())
                    result = rs.getInt("count");
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public void updateMultilevelAuthCode(String userId, MultilevelAuthInfo authInfo) {
        try {
            // The formatted string is used only in the debug message below; the column itself
            // receives a Timestamp.
            String authTimeStr = formatDateString(authInfo.getTime());

            final Connection con = IMEnv.getDB();
            String q = "UPDATE " + accessTable + " "
                + "SET MULTIAUTHCODE=?, MULTIAUTHTIME=? "
                + "WHERE USERID=?";
            Helper.DEBUG("updateMultilevelAuthCode: " + q + " (" + authTimeStr + "," + userId + ")");

            try (final PreparedStatement update = con.prepareStatement(q)) {
                update.setString(1, authInfo.getCode());
                // The Timestamp is built from the Date's millisecond value, so the stored time
                // keeps whatever precision the column allows.
                update.setTimestamp(2, new Timestamp(authInfo.getTime().getTime()));
                update.setString(3, userId);
                update.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MultilevelAuthInfo getMultilevelAuthCode(String userId) {
        // Stays null when the user has no row or when the query fails.
        MultilevelAuthInfo authInfo = null;

        try {
            final Connection con = IMEnv.getDB();
            String q = "SELECT MULTIAUTHCODE, MULTIAUTHTIME FROM " + accessTable + " WHERE USERID=?";
            Helper.DEBUG("getMultilevelAuthCode: " + q + " (" + userId + ")");

            try (final PreparedStatement selectAccess = con.prepareStatement(q)) {
                selectAccess.setString(1, userId);
                final ResultSet rs = selectAccess.executeQuery();
                if (rs.next()) {
                    // Turns the SQL timestamp back into a plain Date through its millisecond
                    // value, the reverse of the write in updateMultilevelAuthCode.
                    final Date date = new Date(rs.getTimestamp("MULTIAUTHTIME").getTime());
                    authInfo = new MultilevelAuthInfo(rs.getString("MULTIAUTHCODE"), date);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return authInfo;
    }

    /**
     * Formats with the year/month/day and 24-hour hour:minute:second pattern, and returns null for
     * a null date. A new SimpleDateFormat is created on each call so that no instance is shared
     * across threads, since that class is not thread-safe.
     */
    private static String formatDateString(Date date) {
        if (date == null) {
            return null;
        }

        SimpleDateFormat simpledateformat = new SimpleDateFormat(FORMAT_STRING);
        return simpledateformat.format(date);
    }
}
