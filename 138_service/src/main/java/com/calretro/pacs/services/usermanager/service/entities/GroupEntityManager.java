/*
 * Reads and writes group rows in the table named by the GROUPSTBL environment setting. Every
 * public method first calls init(), which resolves the table and column names once and caches them
 * in fields. Each method then builds its SQL from those names, and fillInEntity turns each result
 * row into a GroupEntity. persist calls exists first and then runs an UPDATE or an INSERT. Errors
 * are printed and not thrown: lookups return null, exists returns false, and writes change
 * nothing.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeyd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupEntityManager {

    /**
     * Guards the one-time name setup; it is set only after every name has been resolved, so a
     * lookup that throws leaves it false and the next call tries again.
     */
    private boolean inited = false;
    /**
     * Table name read from IMEnv on first init and pasted into every query text.
     */
    private String GROUPSTBL;
    private String fieldId;
    private String fieldRights;
    private String fieldHardRights;
    private String fieldTimeZone;
    private String fieldVersion;
    private String fieldDefaultStartPage;
    private String fieldLocationNeeded;

    private void init() {
        if (inited) {
            return;
        }
        GROUPSTBL = IMEnv.getEnv("GROUPSTBL");
        TableBrokerFacade db = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        fieldId = db.getDbName("GRID");
        // The rights and hard rights column names are literal strings, while the other columns are
        // mapped through getDbName.
        fieldRights = "GROUPSRIGHTS";
        fieldHardRights = "HARDRIGHTS";
        fieldTimeZone = db.getDbName("GRTZ");
        fieldVersion = db.getDbName("GVER");
        fieldDefaultStartPage = db.getDbName("GSPA");
        fieldLocationNeeded = db.getDbName("GRLE");
        inited = true;
    }

    /**
     * Reads the columns by label, so any SELECT passed in must list all seven columns; a NULL
     * version becomes 0 because ResultSet.getInt returns 0 for SQL NULL.
     */
    private GroupEntity fillInEntity(ResultSet rs) throws SQLException {
        init();
        GroupEntity entity = new GroupEntity();
        entity.setId(rs.getString(fieldId));
        entity.setRights(rs.getString(fieldRights));
        entity.setHardRights(rs.getString(fieldHardRights));
        entity.setVersion(rs.getInt(fieldVersion));
        entity.setDefaultStartPage(rs.getString(fieldDefaultStartPage));
        entity.setLocationNeeded(IMTypeyd.stringToValue(rs.getString(fieldLocationNeeded)));
        entity.setTimezone(rs.getString(fieldTimeZone));
        return entity;
    }

    /**
     * Returns an empty list when the table has no rows and null when the query fails, so callers
     * must check for both.
     */
    public List<GroupEntity> getGroupEntitis() {
        init();
        List<GroupEntity> entities = new ArrayList<>();
        try {
            Connection con = IMEnv.getDB();
            // Ordering by the upper-cased id ignores case, so the ids "beta" and "Alpha" come back
            // as "Alpha", "beta".
            String q = "SELECT " + fieldId
                    + ", " + fieldRights
                    + ", " + fieldHardRights
                    + ", " + fieldVersion
                    + ", " + fieldDefaultStartPage
                    + ", " + fieldLocationNeeded
                    + ", " + fieldTimeZone
                    + " FROM " + GROUPSTBL
                    + " order by UPPER(" + fieldId + ")";
            // Closing the statement also closes its result set, while the connection supplied by
            // IMEnv is left open.
            try (PreparedStatement select = con.prepareStatement(q)) {
                ResultSet rs = select.executeQuery();
                while (rs.next()) {
                    GroupEntity entity = fillInEntity(rs);
                    entities.add(entity);
                }
            }
            return entities;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null both when no row matches and when the query fails.
     */
    public GroupEntity getGroupEntityById(String id) {
        init();
        GroupEntity entity = null;
        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT " + fieldId
                    + ", " + fieldRights
                    + ", " + fieldHardRights
                    + ", " + fieldVersion
                    + ", " + fieldDefaultStartPage
                    + ", " + fieldLocationNeeded
                    + ", " + fieldTimeZone
                    + " FROM " + GROUPSTBL
                    + " WHERE " + fieldId + "=?";
            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, id);
                ResultSet rs = select.executeQuery();
                // If several rows share the id, only the first one returned is used.
                if (rs.next()) {
                    entity = fillInEntity(rs);
                }
            }
            return entity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A failed query also yields false, and persist then takes the INSERT branch.
     */
    public boolean exists(String id) {
        init();
        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT " + fieldId + " FROM " + GROUPSTBL + " WHERE " + fieldId + "=?";
            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, id);
                ResultSet rs = select.executeQuery();
                return rs.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The existence check and the write are separate statements, and the id decides which branch
     * runs.
     */
    public void persist(GroupEntity entity) {
        init();
        if (exists(entity.getId())) {
            try {
                Connection con = IMEnv.getDB();
                // The six value placeholders come first and the id is bound last, at index 7, to
                // match the WHERE clause.
                String q = "UPDATE " + GROUPSTBL
                        + " SET " + fieldRights + "=?"
                        + ", " + fieldHardRights + "=?"
                        + ", " + fieldVersion + "=?"
                        + ", " + fieldDefaultStartPage + "=?"
                        + ", " + fieldLocationNeeded + "=?"
                        + ", " + fieldTimeZone + "=?"
                        + " WHERE " + fieldId + "=?";
                try (PreparedStatement update = con.prepareStatement(q)) {
                    update.setString(1, entity.getRights());
                    update.setString(2, entity.getHardRights());
                    update.setInt(3, entity.getVersion());
                    update.setString(4, entity.getDefaultStartPage());
                    update.setString(5, IMTypeyd.valueToString(entity.getLocationNeeded()));
                    update.setString(6, entity.getTimezone());
                    update.setString(7, entity.getId());
                    update.execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                Connection con = IMEnv.getDB();
                // Here the id is the first column and is bound at index 1, unlike in the UPDATE.
                String q = "INSERT INTO " + GROUPSTBL + " (" + fieldId
                        + ", " + fieldRights
                        + ", " + fieldHardRights
                        + ", " + fieldVersion
                        + ", " + fieldDefaultStartPage
                        + ", " + fieldLocationNeeded
                        + ", " + fieldTimeZone
                        + ")"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)";
                try (PreparedStatement insert = con.prepareStatement(q)) {
                    insert.setString(1, entity.getId());
                    insert.setString(2, entity.getRights());
                    insert.setString(3, entity.getHardRights());
                    insert.setInt(4, entity.getVersion());
                    insert.setString(5, entity.getDefaultStartPage());
                    insert.setString(6, IMTypeyd.valueToString(entity.getLocationNeeded()));
                    insert.setString(7, entity.getTimezone());
                    insert.execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Only the entity's id is used, and an id with no matching row deletes nothing without error.
     */
    public void remove(GroupEntity entity) {
        init();
        try {
            Connection con = IMEnv.getDB();
            String q = "DELETE FROM " + GROUPSTBL + " WHERE " + fieldId + "=?";
            try (PreparedStatement delete = con.prepareStatement(q)) {
                delete.setString(1, entity.getId());
                delete.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
