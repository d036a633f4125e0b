/*
 * Reads and writes rows that pair a group id with a visible-group id in one table. Every public
 * method first calls init, which resolves the table name from the IMEnv environment and both
 * column names through the table broker, then builds SQL from those strings with the values bound
 * as parameters. Query methods turn each row into an entity through fillInEntity. persist checks
 * exists before inserting so the same pair is not added twice, and the remove overloads all funnel
 * into the two-argument form. Errors are printed and swallowed, and callers see them only as null
 * or false returns.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupVisibleGroupsEntityManager {
    /**
     * init runs its lookups once per instance, and afterwards the table and column strings stay
     * fixed.
     */
    private boolean inited = false;
    /**
     * These stay null until init runs, so any method that builds SQL must call init first or the
     * query text would contain "null".
     */
    private String GROUPVISIBLEGROUPSTBL, fieldGroupId, fieldVisibleGroupId;

    private void init() {
        if (inited) {
            return;
        }

        GROUPVISIBLEGROUPSTBL = (String) IMEnv.getEnv("GROUPVISIBLEGROUPSTBL");
        // Column names come from the broker by logical key, so the SELECT lists and the ResultSet
        // reads in fillInEntity use the same resolved names.
        TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        fieldGroupId       = tb.getDbName("GRID");
        fieldVisibleGroupId= tb.getDbName("GRVG");

        inited = true;
    }

    /**
     * Columns are read by the resolved names, so any query whose rows are passed here must select
     * both columns.
     */
    private GroupVisibleGroupsEntity fillInEntity(ResultSet rs)
        throws SQLException {
        init();

        GroupVisibleGroupsEntity entity = new GroupVisibleGroupsEntity();
        entity.setGroupId(rs.getString(fieldGroupId));
        entity.setVisibleGroupId(rs.getString(fieldVisibleGroupId));
        return entity;
    }

    /**
     * Returns an empty list when the table has no rows but null when the query fails, so callers
     * must handle both cases.
     */
    public List<GroupVisibleGroupsEntity> getAll() {
        init();

        List<GroupVisibleGroupsEntity> entities = new ArrayList<GroupVisibleGroupsEntity>();

        try {
            Connection con = IMEnv.getDB();
            String q =
                "SELECT " + fieldGroupId + ", " + fieldVisibleGroupId + " FROM " +
                GROUPVISIBLEGROUPSTBL;

            try (PreparedStatement select = con.prepareStatement(q)) {
                ResultSet rs = select.executeQuery();

                while (rs.next()) {
                    entities.add(fillInEntity(rs));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }

        return entities;
    }

    /**
     * Returns the row matching both ids, or null when none matches or when the query fails; if the
     * pair occurs more than once, only the first row is read.
     */
    public GroupVisibleGroupsEntity getGroupVisibleGroupsEntity(
        String groupId, String visibleGroupId) {
        init();

        GroupVisibleGroupsEntity entity = null;

        try {
            Connection con = IMEnv.getDB();
            String q =
                "SELECT " + fieldGroupId + ", " + fieldVisibleGroupId + " FROM " +
                GROUPVISIBLEGROUPSTBL + " WHERE " + fieldGroupId + "=? AND " +
                fieldVisibleGroupId + "=?";

            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, groupId);
                select.setString(2, visibleGroupId);

                ResultSet rs = select.executeQuery();

                if (rs.next()) {
                    entity = fillInEntity(rs);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }

        return entity;
    }

    /**
     * Lists every row recorded for one group, returning an empty list when there are none and null
     * on failure.
     */
    public List<GroupVisibleGroupsEntity> findByGroupId(String groupId) {
        init();

        List<GroupVisibleGroupsEntity> entities = new ArrayList<GroupVisibleGroupsEntity>();

        try {
            Connection con = IMEnv.getDB();
            String q =
                "SELECT " + fieldGroupId + ", " + fieldVisibleGroupId + " FROM " +
                GROUPVISIBLEGROUPSTBL + " WHERE " + fieldGroupId + "=?";

            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, groupId);

                ResultSet rs = select.executeQuery();

                while (rs.next()) {
                    entities.add(fillInEntity(rs));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }

        return entities;
    }

    /**
     * Selects a constant instead of columns because only the presence of a row matters; a query
     * error returns false, the same as finding no row.
     */
    public boolean exists(String groupId, String visibleGroupId) {
        init();

        try {
            Connection con = IMEnv.getDB();
            String q =
                "SELECT 1 FROM " + GROUPVISIBLEGROUPSTBL + " WHERE " +
                fieldGroupId + "=? AND " + fieldVisibleGroupId + "=?";

            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, groupId);
                select.setString(2, visibleGroupId);

                ResultSet rs = select.executeQuery();

                return rs.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        }
    }

    public void persist(GroupVisibleGroupsEntity entity) {
        init();

        // exists also yields false on error, so a failed check still leads to an insert attempt.
        if (exists(entity.getGroupId(), entity.getVisibleGroupId())) {
            // already exists
            return;
        }

        try {
            Connection con = IMEnv.getDB();
            String q =
                "INSERT INTO " + GROUPVISIBLEGROUPSTBL + " (" + fieldGroupId +
                ", " + fieldVisibleGroupId + ")" + " VALUES (?, ?)";

            try (PreparedStatement insert = con.prepareStatement(q)) {
                insert.setString(1, entity.getGroupId());
                insert.setString(2, entity.getVisibleGroupId());
                insert.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null entity is ignored; otherwise both ids are passed on, so a null or empty visible-group
     * id widens the delete to the whole group.
     */
    public void remove(GroupVisibleGroupsEntity entity) {
        if (entity == null) {
            return;
        }
        remove(entity.getGroupId(), entity.getVisibleGroupId());
    }

    /**
     * Passing null drops the second condition, so every row for the group is deleted.
     */
    public void remove(String groupId) {
        remove(groupId, null);
    }

    public void remove(String groupId, String visibleGroupId) {
        init();

        // A null group id returns without touching the table.
        if (groupId == null) {
            return;
        }
        // Example: remove("A", "") and remove("A", null) both build DELETE ... WHERE <group
        // column>=? and clear all of A's rows, while remove("A", "B") adds the second condition
        // and removes only that pair.
        boolean bUseVisibleGroupId = visibleGroupId != null && !visibleGroupId.isEmpty();
        String q =
            "DELETE FROM " + GROUPVISIBLEGROUPSTBL + " WHERE " + fieldGroupId + "=?" +
            (bUseVisibleGroupId ? " AND " + fieldVisibleGroupId + "=?" : "");

        try {
            Connection con = IMEnv.getDB();

            try (PreparedStatement delete = con.prepareStatement(q)) {
                delete.setString(1, groupId);
                // The second parameter is bound only when the query text has a second placeholder;
                // binding it otherwise would fail.
                if (bUseVisibleGroupId) {
                    delete.setString(2, visibleGroupId);
                }
                delete.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
