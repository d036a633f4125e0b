/*
 * Reads and writes user access rows and maps each row to an AccessEntity. Every query takes its
 * connection from IMEnv.getDB and builds entities with fillInEntity, so the column lists in the
 * SELECTs and the labels fillInEntity reads must stay in step. persist first calls accessExists
 * and then runs an UPDATE or an INSERT. Errors are printed and swallowed. Lookups and lists return
 * null, accessExists returns false, getCount returns 0, and persist and remove return with no
 * signal to the caller.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeyd;
import mellevex.types.enumeration.IMTypeyn;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class AccessEntityManager
{
    /**
     * Read once per instance from the environment and concatenated into every SQL string, because
     * a table name cannot be bound as a ? parameter.
     */
    private String accessTable = IMEnv.getEnv("ACCESSTBL");

    /**
     * Maps the row the cursor is on, so the caller must already have called rs.next(). Columns are
     * read by label. The a.-prefixed columns in findAccessByCustomQuery still come back as bare
     * labels such as USERID, which lets one mapper serve all three queries.
     */
    private AccessEntity fillInEntity(ResultSet rs) throws SQLException
    {
        AccessEntity entity = new AccessEntity();
        entity.setUserId(rs.getString("USERID"));
        entity.setPassword(rs.getString("PASSWD"));
        entity.setPassword2(rs.getString("PASSWD2"));
        entity.setUsername(rs.getString("USERNAME"));
        entity.setEmail1(rs.getString("EMAIL1"));
        entity.setEmail2(rs.getString("EMAIL2"));
        entity.setEmail3(rs.getString("EMAIL3"));
        entity.setAddress(rs.getString("ADDRESS"));
        entity.setPhone1(rs.getString("PHONE1"));
        entity.setPhone2(rs.getString("PHONE2"));
        entity.setUserPwExpire(rs.getString("USERPWEXP"));
        entity.setUserPwDay(rs.getInt("USERPWDAY"));
        entity.setUserPwRev(rs.getString("USERPWREV"));
        // Stored flag strings become IMTypeyn or IMTypeyd values here, and persist turns them back
        // with valueToString.
        entity.setUserPwCha(IMTypeyn.stringToValue(rs.getString("USERPWCHA")));
        entity.setUserPwExpDate(rs.getString("USERPWEXPDATE"));
        entity.setUserPwLoginCount(rs.getInt("USERPWLOGINCOU"));
        List<Integer> mostUsedLocationIds =  new ArrayList<>();
        // USERMOSTUSED holds a comma-separated list of integer ids. An empty string gives an empty
        // list.
        String strMoustUsedLocationIds = rs.getString("USERMOSTUSED");
        if(!strMoustUsedLocationIds.equals("")) {
            // "3,17,42" becomes [3, 17, 42], and "3,17," also gives [3, 17] because split drops
            // trailing empty pieces. "3, 17" fails on " 17" with NumberFormatException, which
            // reaches the caller's catch and turns the whole lookup into null.
            String[] mostUsedLocationdIdsInString = strMoustUsedLocationIds.split(",");
            mostUsedLocationIds = Arrays.stream(mostUsedLocationdIdsInString).mapToInt(Integer::parseInt).boxed().collect(Collectors.toList());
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

    /**
     * Returns the entity for the first row with this USERID. It returns null both when no row
     * matches and when anything throws, and callers cannot tell the two apart.
     */
    public AccessEntity getAccessByUserId(String userId)
    {
        AccessEntity entity = null;
        try
        {
            Connection con = IMEnv.getDB();
            String q = "SELECT USERID, PASSWD, PASSWD2, USERNAME, " +
                    "EMAIL1, EMAIL2, EMAIL3, ADDRESS, PHONE1, PHONE2, " +
                    "USERPWEXP, USERPWDAY, USERPWREV, USERPWCHA, USERPWEXPDATE, " +
                    "USERPWLOGINCOU, USERMOSTUSED, USERTIMEZONE, AGROUP, RIGHTS, " +
                    "USERNOTE, RADIOLOGISTID, FLAG, ACKSYSTEM, ACKWEBVIEWER, " +
                    "VERSION, USERFORWARDDEV, CODEFORPW, USERLOCNEEDED, RESTRICTSERVER " +
                    "FROM " + accessTable + " " +
                    "WHERE USERID=?";
            try (PreparedStatement selectAccess = con.prepareStatement(q))
            {
                selectAccess.setString(1, userId);
                // The ResultSet is closed along with the statement when the try-with-resources
                // block ends.
                ResultSet rs = selectAccess.executeQuery();
                if (rs.next())
                {
                    entity = fillInEntity(rs);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }

        return entity;
    }

    /**
     * Loads every row of the table. An empty table gives an empty list, while any failure discards
     * rows read so far and returns null.
     */
    public List<AccessEntity> getAccessEntities()
    {
        List<AccessEntity> result = new ArrayList<>();
        try
        {
            Connection con = IMEnv.getDB();
            String q = "SELECT USERID, PASSWD, PASSWD2, USERNAME, " +
                    "EMAIL1, EMAIL2, EMAIL3, ADDRESS, PHONE1, PHONE2, " +
                    "USERPWEXP, USERPWDAY, USERPWREV, USERPWCHA, USERPWEXPDATE, " +
                    "USERPWLOGINCOU, USERMOSTUSED, USERTIMEZONE, AGROUP, RIGHTS, " +
                    "USERNOTE, RADIOLOGISTID, FLAG, ACKSYSTEM, ACKWEBVIEWER, " +
                    "VERSION, USERFORWARDDEV, CODEFORPW, USERLOCNEEDED, RESTRICTSERVER " +
                    "FROM " + accessTable;

            try (PreparedStatement selectAccess = con.prepareStatement(q))
            {
                ResultSet rs = selectAccess.executeQuery();
                while (rs.next())
                {
                    result.add(fillInEntity(rs));
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * queryEnd is appended raw after the table alias "a", so it may add joins, WHERE or ORDER BY
     * clauses that refer to a.-columns. The where values fill its ? placeholders in order, and all
     * are bound as strings. For example, queryEnd "WHERE a.AGROUP=? ORDER BY a.USERNAME" with
     * where "admins" binds "admins" to parameter 1. If the placeholder count and where.length
     * differ, the driver fails and the method returns null.
     */
    public List<AccessEntity> findAccessByCustomQuery(String queryEnd, String... where)
    {

        List<AccessEntity> result = new ArrayList<>();
        try
        {
            Connection con = IMEnv.getDB();
            String q = "SELECT a.USERID, a.PASSWD, a.PASSWD2, a.USERNAME, " +
                    "a.EMAIL1, a.EMAIL2, a.EMAIL3, a.ADDRESS, a.PHONE1, a.PHONE2, " +
                    "a.USERPWEXP, a.USERPWDAY, a.USERPWREV, a.USERPWCHA, " +
                    "a.USERPWEXPDATE, a.USERPWLOGINCOU, a.USERMOSTUSED, " +
                    "a.USERTIMEZONE, a.AGROUP, a.RIGHTS, a.USERNOTE, " +
                    "a.RADIOLOGISTID, a.FLAG, a.ACKSYSTEM, a.ACKWEBVIEWER, " +
                    "a.VERSION, a.USERFORWARDDEV, a.CODEFORPW, a.USERLOCNEEDED, " +
                    "a.RESTRICTSERVER " +
                    "FROM " + accessTable + " a " + queryEnd;
            try (PreparedStatement selectAccess = con.prepareStatement(q))
            {
                // JDBC parameter indexes start at 1, so where[0] goes to parameter 1.
                for(int i = 0; i < where.length; i++)
                {
                    selectAccess.setString(i + 1, where[i]);
                }

                ResultSet rs = selectAccess.executeQuery();
                while (rs.next())
                {
                    result.add(fillInEntity(rs));
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * True when at least one row has this USERID. A query failure returns false, which makes
     * persist choose the INSERT branch.
     */
    public boolean accessExists(String userId)
    {
        try
        {
            Connection con = IMEnv.getDB();
            String q = "SELECT USERID FROM " + accessTable + " " +
                    "WHERE USERID=?";
            try (PreparedStatement selectSession = con.prepareStatement(q))
            {
                selectSession.setString(1, userId);
                ResultSet rs = selectSession.executeQuery();
                return rs.next();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * An existing USERID is updated in place and a new one is inserted. USERID appears only in the
     * WHERE clause of the UPDATE, so an update never changes it.
     */
    public void persist(AccessEntity accessEntity)
    {
        if (accessExists(accessEntity.getUserId()))
        {
            try
            {
                Connection con = IMEnv.getDB();
                String q = "UPDATE " + accessTable + " " +
                        "SET PASSWD=?, PASSWD2=?, USERNAME=?, EMAIL1=?, EMAIL2=?," +
                        " EMAIL3=?, ADDRESS=?, PHONE1=?, PHONE2=?, USERPWEXP=?," +
                        " USERPWDAY=?, USERPWREV=?, USERPWCHA=?, USERPWEXPDATE=?, USERPWLOGINCOU=?," +
                        " USERMOSTUSED=?, USERTIMEZONE=?, AGROUP=?, RIGHTS=?, USERNOTE=?," +
                        " RADIOLOGISTID=?, FLAG=?, ACKSYSTEM=?, ACKWEBVIEWER=?," +
                        " VERSION=?, USERFORWARDDEV=?, CODEFORPW=?, USERLOCNEEDED=?," +
                        " RESTRICTSERVER=? " +
                        "WHERE USERID=?";

                try (PreparedStatement update = con.prepareStatement(q))
                {
                    // Indexes follow the SET list, and USERID comes last at 30 to fill the WHERE
                    // placeholder.
                    update.setString(1, accessEntity.getPassword());
                    update.setString(2, accessEntity.getPassword2());
                    update.setString(3, accessEntity.getUsername());
                    update.setString(4, accessEntity.getEmail1());
                    update.setString(5, accessEntity.getEmail2());
                    update.setString(6, accessEntity.getEmail3());
                    update.setString(7, accessEntity.getAddress());
                    update.setString(8, accessEntity.getPhone1());
                    update.setString(9, accessEntity.getPhone2());
                    update.setString(10, accessEntity.getUserPwExpire());
                    update.setInt(11, accessEntity.getUserPwDay());
                    update.setString(12, accessEntity.getUserPwRev());
                    update.setString(13, IMTypeyn.valueToString(accessEntity.getUserPwCha()));
                    update.setString(14, accessEntity.getUserPwExpDate());
                    update.setInt(15, accessEntity.getUserPwLoginCount());
                    // The id list is joined with "," so that fillInEntity's split can read it
                    // back.
                    update.setString(16, Helper.implode(accessEntity.getMostUsedLocationIds(), ","));
                    update.setString(17, accessEntity.getTimezone());
                    update.setString(18, accessEntity.getGroupId());
                    update.setString(19, accessEntity.getRights());
                    update.setString(20, accessEntity.getUserNote());
                    update.setString(21, accessEntity.getRadiologistId());
                    update.setString(22, accessEntity.getFlag());
                    update.setString(23, IMTypeyn.valueToString(accessEntity.getAckSystem()));
                    update.setString(24, IMTypeyn.valueToString(accessEntity.getAckWebViewer()));
                    // VERSION is written as given and is not compared in the WHERE clause, so the
                    // update does not depend on the stored version.
                    update.setInt(25, accessEntity.getVersion());
                    update.setString(26, accessEntity.getUserForwardDev());
                    update.setString(27, accessEntity.getCodeForPw());
                    update.setString(28, IMTypeyd.valueToString(accessEntity.getLocationNeeded()));
                    update.setString(29, accessEntity.getRestrictServer());
                    update.setString(30, accessEntity.getUserId());
                    update.execute();
                }
            }
            catch (Exception ex)
            {
                // The failure is only printed. The caller cannot learn that the row was not
                // written.
                ex.printStackTrace();
            }
        }
        else
        {
            try
            {
                Connection con = IMEnv.getDB();
                String q = "INSERT INTO " + accessTable + " " +
                        "(USERID," +
                        " PASSWD, PASSWD2, USERNAME, EMAIL1, EMAIL2," +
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
                        " ?, ?, ?, ?," +
                        " ?, ?, ?, ?," +
                        " ?)";
                try (PreparedStatement insert = con.prepareStatement(q))
                {
                    // USERID comes first in the INSERT, so every other field sits one index higher
                    // than in the UPDATE: the password is 1 there and 2 here, and RESTRICTSERVER
                    // is 29 there and 30 here.
                    insert.setString(1, accessEntity.getUserId());
                    insert.setString(2, accessEntity.getPassword());
                    insert.setString(3, accessEntity.getPassword2());
                    insert.setString(4, accessEntity.getUsername());
                    insert.setString(5, accessEntity.getEmail1());
                    insert.setString(6, accessEntity.getEmail2());
                    insert.setString(7, accessEntity.getEmail3());
                    insert.setString(8, accessEntity.getAddress());
                    insert.setString(9, accessEntity.getPhone1());
                    insert.setString(10, accessEntity.getPhone2());
                    insert.setString(11, accessEntity.getUserPwExpire());
                    insert.setInt(12, accessEntity.getUserPwDay());
                    insert.setString(13, accessEntity.getUserPwRev());
                    insert.setString(14, IMTypeyn.valueToString(accessEntity.getUserPwCha()));
                    insert.setString(15, accessEntity.getUserPwExpDate());
                    insert.setInt(16, accessEntity.getUserPwLoginCount());
                    insert.setString(17, Helper.implode(accessEntity.getMostUsedLocationIds(), ","));
                    insert.setString(18, accessEntity.getTimezone());
                    insert.setString(19, accessEntity.getGroupId());
                    insert.setString(20, accessEntity.getRights());
                    insert.setString(21, accessEntity.getUserNote());
                    insert.setString(22, accessEntity.getRadiologistId());
                    insert.setString(23, accessEntity.getFlag());
                    insert.setString(24, IMTypeyn.valueToString(accessEntity.getAckSystem()));
                    insert.setString(25, IMTypeyn.valueToString(accessEntity.getAckWebViewer()));
                    insert.setInt(26, accessEntity.getVersion());
                    insert.setString(27, accessEntity.getUserForwardDev());
                    insert.setString(28, accessEntity.getCodeForPw());
                    insert.setString(29, IMTypeyd.valueToString(accessEntity.getLocationNeeded()));
                    insert.setString(30, accessEntity.getRestrictServer());
                    insert.execute();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only the entity's user id is used. A user id with no row deletes nothing and reports
     * nothing.
     */
    public void remove(AccessEntity accessEntity)
    {
        try
        {
            Connection con = IMEnv.getDB();
            String q = "DELETE FROM " + accessTable + " " +
                    "WHERE USERID=?";
            try (PreparedStatement deleteAccess = con.prepareStatement(q))
            {

                deleteAccess.setString(1, accessEntity.getUserId());
                deleteAccess.executeUpdate();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the row count, or 0 on failure, which looks the same as an empty table.
     */
    public int getCount()
    {
        int result = 0;
        try
        {
            Connection con = IMEnv.getDB();
            String q = "SELECT COUNT(*) AS count FROM " + accessTable;
            try (PreparedStatement selectCount = con.prepareStatement(q))
            {
                ResultSet rs = selectCount.executeQuery();
                if (rs.next())
                {
                    // Read by the alias "count" set in the query above.
                    result = rs.getInt("count");
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }
}
