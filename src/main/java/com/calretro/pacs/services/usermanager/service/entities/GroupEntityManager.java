/*
 * Singleton that reads and writes the groups table over the IMEnv JDBC connection and maps each
 * row to a GroupEntity. Every public method first calls init, which looks up the table name in the
 * environment and the column names through the table broker, once. persistNoThrow picks UPDATE or
 * INSERT by calling exists. The other methods read, delete or list ids that contain a space.
 * Failures are printed or logged and become null, false, an empty list or no action, never an
 * exception.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeyd;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupEntityManager implements GroupEntityManagerIf {

    /**
     * Set only at the end of init, so an exception during the lookups leaves it false and the next
     * call retries them all.
     */
    private boolean inited = false;

    /**
     * The groups table's SQL name, read from the "GROUPSTBL" environment key. It is null until
     * init runs.
     */
    private String GROUPSTBL;
    private String fieldId;
    private String fieldRights;
    private String fieldHardRights;
    private String fieldTimeZone;
    private String fieldVersion;
    private String fieldLocationNeeded;
    private String fieldFailedLogins;
    private String fieldAutoUnlock;
    private String fieldAuthTarget;
    private String fieldForwardTargets;

    private static GroupEntityManager manager;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized GroupEntityManager getInstance() {
        if (manager == null) {
            manager = new GroupEntityManager();
        }

        return manager;
    }

    protected GroupEntityManager() {
    }

    @Override
    public String getTable() {
        init();
        return GROUPSTBL;
    }

    private void init() {
        if (inited) {
            return;
        }

        // If the environment has no value for this key, the table name stays whatever IMEnv
        // returns, and the queries below use it as is.
        GROUPSTBL = IMEnv.getEnv("GROUPSTBL");

        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        fieldId = tb.getDbName("GRID");                  // grid
        // These two column names are fixed literals rather than broker lookups.
        fieldRights = "GROUPSRIGHTS";      // grgt
        fieldHardRights = "HARDRIGHTS";
        fieldTimeZone = tb.getDbName("GRTZ");            // grtz
        fieldVersion = tb.getDbName("GVER");             // gver
        fieldLocationNeeded = tb.getDbName("GRLE");      // grle
        fieldFailedLogins = tb.getDbName("GFAI");        // gfai
        fieldAutoUnlock = tb.getDbName("GAUL");          // gaul
        fieldAuthTarget = tb.getDbName("GRAT");          // grat
        fieldForwardTargets = tb.getDbName("GDEV");      // gdev

        inited = true;
    }

    /**
     * Columns are read by name, so the SELECT order does not matter. getInt turns SQL NULL into 0
     * for version, failed logins and auto unlock.
     */
    private GroupEntity fillInEntity(ResultSet rs) throws SQLException {
        init();

        GroupEntity entity = new GroupEntity();

        entity.setId(rs.getString(fieldId));
        entity.setRights(rs.getString(fieldRights));
        entity.setHardRights(rs.getString(fieldHardRights));
        entity.setVersion(rs.getInt(fieldVersion));
        entity.setLocationNeeded(IMTypeyd.stringToValue(rs.getString(fieldLocationNeeded)));
        entity.setTimezone(rs.getString(fieldTimeZone));
        entity.setFailedLogins(rs.getInt(fieldFailedLogins));
        entity.setAutoUnlock(rs.getInt(fieldAutoUnlock));
        entity.setAuthTarget(rs.getString(fieldAuthTarget));
        entity.setForwardTargets(rs.getString(fieldForwardTargets));

        return entity;
    }

    @Override
    public List<GroupEntity> getEntitiesNoThrow() {
        init();

        List<GroupEntity> entities = new ArrayList<>();

        try {
            Connection con = IMEnv.getDB();

            // Sorting on UPPER of the id makes the order case-insensitive, so "admin" and "Admin"
            // sort together.
            final String q = "SELECT " + fieldId + ", " + fieldRights + ", " + fieldHardRights + ", " + fieldVersion + ", " + fieldLocationNeeded + ", "
                    + fieldTimeZone + ", " + fieldFailedLogins + ", " + fieldAutoUnlock + ", " + fieldAuthTarget + ", " + fieldForwardTargets + " FROM " + GROUPSTBL
                    + " order by UPPER(" + fieldId + ")";

            try (PreparedStatement select = con.prepareStatement(q)) {
                ResultSet rs = select.executeQuery();

                while (rs.next()) entities.add(fillInEntity(rs));
            }

            return entities;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure returns null rather than an empty list, so callers must handle both null
            // and empty.
            return null;
        }
    }

    @Override
    public GroupEntity getEntityNoThrow(String id) {
        init();

        GroupEntity entity = null;

        try {
            Connection con = IMEnv.getDB();

            final String q = "SELECT " + fieldId + ", " + fieldRights + ", " + fieldHardRights + ", " + fieldVersion + ", " + fieldLocationNeeded + ", "
                    + fieldTimeZone + ", " + fieldFailedLogins + ", " + fieldAutoUnlock + ", " + fieldAuthTarget + ", " + fieldForwardTargets + " FROM " + GROUPSTBL
                    + " WHERE " + fieldId + "=?";

            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, id);
                ResultSet rs = select.executeQuery();

                // Only the first row is mapped. No match and a failure both return null.
                if (rs.next()) entity = fillInEntity(rs);
            }

            return entity;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean exists(String id) {
        init();

        try {
            Connection con = IMEnv.getDB();

            // Only the id column is selected, since the answer is just whether any row exists.
            final String q = "SELECT " + fieldId + " FROM " + GROUPSTBL + " WHERE " + fieldId + "=?";

            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, id);
                ResultSet rs = select.executeQuery();

                return rs.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void persistNoThrow(GroupEntity entity) {
        init();

        // exists returns false on a database error as well as on no match, so an error there sends
        // the save down the INSERT path.
        if (exists(entity.getId())) {
            try {
                Connection con = IMEnv.getDB();

                // Every column except the id is overwritten, including nulls from the entity.
                // Placeholders 1 to 9 follow the SET order and 10 is the id.
                final String q = "UPDATE " + GROUPSTBL + " SET " + fieldRights + "=?, " + fieldHardRights + "=?, " + fieldVersion + "=?, " + fieldLocationNeeded + "=?, "
                        + fieldTimeZone + "=?, " + fieldFailedLogins + "=?, " + fieldAutoUnlock + "=?, " + fieldAuthTarget + "=?, " + fieldForwardTargets + "=? WHERE " + fieldId + "=?";

                try (PreparedStatement update = con.prepareStatement(q)) {
                    update.setString(1, entity.getRights());
                    update.setString(2, entity.getHardRights());
                    update.setInt(3, entity.getVersion());
                    update.setString(4, IMTypeyd.valueToString(entity.getLocationNeeded()));
                    update.setString(5, entity.getTimezone());
                    update.setInt(6, entity.getFailedLogins());
                    update.setInt(7, entity.getAutoUnlock());
                    update.setString(8, entity.getAuthTarget());
                    update.setString(9, entity.getForwardTargets());
                    update.setString(10, entity.getId());
                    update.execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                Connection con = IMEnv.getDB();

                final String q = "INSERT INTO " + GROUPSTBL + " (" + fieldId + ", " + fieldRights + ", " + fieldHardRights + ", " + fieldVersion + ", " + fieldLocationNeeded + ", "
                        + fieldTimeZone + ", " + fieldFailedLogins + ", " + fieldAutoUnlock + ", " + fieldAuthTarget + ", " + fieldForwardTargets + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                // Logs only the SQL text with its placeholders, not the values.
                Helper.DEBUG("insert:" + q);

                try (PreparedStatement insert = con.prepareStatement(q)) {
                    insert.setString(1, entity.getId());
                    insert.setString(2, entity.getRights());
                    insert.setString(3, entity.getHardRights());
                    insert.setInt(4, entity.getVersion());
                    insert.setString(5, IMTypeyd.valueToString(entity.getLocationNeeded()));
                    insert.setString(6, entity.getTimezone());
                    insert.setInt(7, entity.getFailedLogins());
                    insert.setInt(8, entity.getAutoUnlock());
                    insert.setString(9, entity.getAuthTarget());
                    insert.setString(10, entity.getForwardTargets());

                    insert.execute();
                }
            } catch (Exception ex) {
                // Insert failures go through Helper.defaultCatch, while update failures above are
                // only printed. Neither is rethrown.
                Helper.defaultCatch(ex);
            }
        }
    }

    @Override
    public void remove(GroupEntity entity) {
        init();

        try {
            Connection con = IMEnv.getDB();

            // Only the entity's id is used. If no row has that id, nothing happens.
            final String q = "DELETE FROM " + GROUPSTBL + " WHERE " + fieldId + "=?";

            try (PreparedStatement delete = con.prepareStatement(q)) {
                delete.setString(1, entity.getId());
                delete.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public List<String> getGroupIdWithSpaceList() {
        List<String> groupIdList = new ArrayList<>();

        init();

        try {
            // The pattern matches ids with at least one space anywhere, such as "lab users". It is
            // a literal, so no parameter is bound.
            final String query = "SELECT " + fieldId + " FROM " + GROUPSTBL + " WHERE " + fieldId + " LIKE '% %'";

            Helper.DEBUG("getGroupIdWithSpaceList:" + query);

            try (PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
                 ResultSet rs = ps.executeQuery()) {

                while (rs.next()) {
                    groupIdList.add(rs.getString(fieldId));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Unlike getEntitiesNoThrow, this returns an empty list on failure as well as when nothing
        // matches.
        return groupIdList;
    }
}
