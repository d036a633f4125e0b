/*
 * Manages rows that link a group to a right key with an access type, in the table named by
 * GROUPRIGHTSTBL. As in the group manager, init caches the table and column names once, and each
 * public method calls it before building SQL. fillInEntity maps a row, but it returns null for the
 * Support right, so the list methods skip nulls and a single lookup of that right gives null.
 * persist uses the group and right pair as the key and lets exists choose between update and
 * insert. getTable and the field getters expose the cached names for SQL written elsewhere.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.descriptors.usermanager.PacsRight;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeAR;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupRightsEntityManager {

    /**
     * Set only after all three column names and the table name are resolved, so a failing lookup
     * is retried on the next call.
     */
    private boolean inited = false;
    private String GROUPRIGHTSTBL;
    private String fieldGroupId;
    private String fieldRightKey;
    private String fieldAccessType;

    private void init() {
        if (inited) {
            return;
        }
        GROUPRIGHTSTBL = IMEnv.getEnv("GROUPRIGHTSTBL");
        TableBrokerFacade db = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        fieldGroupId = db.getDbName("GRID");
        fieldRightKey = db.getDbName("RGHT");
        fieldAccessType = db.getDbName("ACCT");
        inited = true;
    }

    /**
     * Calls init so the name is resolved even if no query has run yet.
     */
    public String getTable() {
        init();
        return GROUPRIGHTSTBL;
    }

    /**
     * Returns null for a Support row instead of an entity, so every caller has to handle null.
     */
    private GroupRightsEntity fillInEntity(ResultSet rs) throws SQLException {
        init();
        GroupRightsEntity entity = new GroupRightsEntity();
        entity.setGroupId(rs.getString(fieldGroupId));
        String key = rs.getString(fieldRightKey);
        // the Support right is skipped
        if (key.equals(PacsRight.Support.getId())) {
            return null;
        }
        entity.setRightKey(key);
        entity.setAccessType(IMTypeAR.stringToValue(rs.getString(fieldAccessType)));
        return entity;
    }

    /**
     * No ORDER BY is used, so rows come in whatever order the database returns them; Support rows
     * are left out, and null means the query failed.
     */
    public List<GroupRightsEntity> getAll() {
        init();
        List<GroupRightsEntity> entities = new ArrayList<>();
        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT " + fieldGroupId
                    + ", " + fieldRightKey
                    + ", " + fieldAccessType
                    + " FROM " + GROUPRIGHTSTBL;
            try (PreparedStatement select = con.prepareStatement(q)) {
                ResultSet rs = select.executeQuery();
                while (rs.next()) {
                    GroupRightsEntity gre = fillInEntity(rs);
                    if (gre != null) {
                        entities.add(gre);
                    }
                }
            }
            return entities;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Gives null when no row matches, when the match is the Support right, or when the query
     * fails.
     */
    public GroupRightsEntity getGroupRightsEntity(String groupId, String rightKey) {
        init();
        GroupRightsEntity entity = null;
        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT " + fieldGroupId
                    + ", " + fieldRightKey
                    + ", " + fieldAccessType
                    + " FROM " + GROUPRIGHTSTBL
                    + " WHERE " + fieldGroupId + "=? AND " + fieldRightKey + "=?";
            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, groupId);
                select.setString(2, rightKey);
                ResultSet rs = select.executeQuery();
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
     * Returns every right of one group except Support, or an empty list if none exists.
     */
    public List<GroupRightsEntity> findByGroupId(String groupId) {
        init();
        List<GroupRightsEntity> entities = new ArrayList<>();
        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT " + fieldGroupId
                    + ", " + fieldRightKey
                    + ", " + fieldAccessType
                    + " FROM " + GROUPRIGHTSTBL
                    + " WHERE " + fieldGroupId + "=?";
            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, groupId);
                ResultSet rs = select.executeQuery();
                while (rs.next()) {
                    GroupRightsEntity gre = fillInEntity(rs);
                    if (gre != null) {
                        entities.add(gre);
                    }
                }
            }
            return entities;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every group holding the given right, or an empty list; asking for the Support id
     * always gives an empty list, because fillInEntity drops those rows.
     */
    public List<GroupRightsEntity> findByRightId(String rightId) {
        init();
        List<GroupRightsEntity> entities = new ArrayList<>();
        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT " + fieldGroupId
                    + ", " + fieldRightKey
                    + ", " + fieldAccessType
                    + " FROM " + GROUPRIGHTSTBL
                    + " WHERE " + fieldRightKey + "=?";
            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, rightId);
                ResultSet rs = select.executeQuery();
                while (rs.next()) {
                    GroupRightsEntity gre = fillInEntity(rs);
                    if (gre != null) {
                        entities.add(gre);
                    }
                }
            }
            return entities;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public boolean exists(String groupId, String rightKey) {
        init();
        try {
            Connection con = IMEnv.getDB();
            // Selecting the constant 1 is enough, because only the presence of a row matters.
            String q = "SELECT 1 FROM " + GROUPRIGHTSTBL
                    + " WHERE " + fieldGroupId + "=? AND " + fieldRightKey + "=?";
            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, groupId);
                select.setString(2, rightKey);
                ResultSet rs = select.executeQuery();
                return rs.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * A query error in exists counts as not found, so the INSERT branch runs.
     */
    public void persist(GroupRightsEntity entity) {
        init();
        if (exists(entity.getGroupId(), entity.getRightKey())) {
            try {
                Connection con = IMEnv.getDB();
                // Only the access type is updated, because group and right identify the row.
                String q = "UPDATE " + GROUPRIGHTSTBL
                        + " SET " + fieldAccessType + "=?"
                        + " WHERE " + fieldGroupId + "=? AND " + fieldRightKey + "=?";
                try (PreparedStatement update = con.prepareStatement(q)) {
                    update.setString(1, IMTypeAR.valueToString(entity.getAccessType()));
                    update.setString(2, entity.getGroupId());
                    update.setString(3, entity.getRightKey());
                    update.execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                Connection con = IMEnv.getDB();
                String q = "INSERT INTO " + GROUPRIGHTSTBL + " (" + fieldGroupId
                        + ", " + fieldRightKey
                        + ", " + fieldAccessType
                        + ")"
                        + " VALUES (?, ?, ?)";
                try (PreparedStatement insert = con.prepareStatement(q)) {
                    insert.setString(1, entity.getGroupId());
                    insert.setString(2, entity.getRightKey());
                    insert.setString(3, IMTypeAR.valueToString(entity.getAccessType()));
                    insert.execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * A null entity is ignored; otherwise only its group id and right key are used.
     */
    public void remove(GroupRightsEntity entity) {
        if (entity == null) {
            return;
        }

        remove(entity.getGroupId(), entity.getRightKey());
    }

    /**
     * Deletes the given right of the group, or all rights of the group if rightKey is null or empty.
     */
    public void remove(String groupId, String rightKey) {
        init();
        // A null group id returns without deleting, so the statement is always limited to one
        // group.
        if (groupId == null) {
            return;
        }

        boolean useRightKey = rightKey != null && !rightKey.isEmpty();
        String q = "DELETE FROM " + GROUPRIGHTSTBL + " WHERE " + fieldGroupId + "=?"
                + (useRightKey ? " AND " + fieldRightKey + "=?" : "");
        try {
            Connection con = IMEnv.getDB();
            try (PreparedStatement delete = con.prepareStatement(q)) {
                delete.setString(1, groupId);
                if (useRightKey) {
                    delete.setString(2, rightKey);
                }
                delete.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes all rights of the group, using the null-key case of the two-argument remove.
     */
    public void remove(String groupId) {
        remove(groupId, null);
    }

    public String getFieldGroupId() {
        init();
        return fieldGroupId;
    }

    public String getFieldRightKey() {
        init();
        return fieldRightKey;
    }

    public String getFieldAccessType() {
        init();
        return fieldAccessType;
    }

    /**
     * Starts at true, so a failed query or a missing count row also reports the table as empty.
     */
    public boolean isEmpty() {
        init();
        boolean isEmpty = true;
        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT count(*) cnt FROM " + GROUPRIGHTSTBL;
            try (PreparedStatement select = con.prepareStatement(q)) {
                ResultSet rs = select.executeQuery();
                if (rs.next()) {
                    // Reads the count through its alias cnt; with 3 rows the result is false.
                    isEmpty = rs.getInt("cnt") == 0;
                }
            }
            return isEmpty;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isEmpty;
    }


    /**
     * Fills the group rights table from the rights letters stored in the groups table,
     * giving each found right the access type 'a'.
     */
    public void fill78Upgrade() {
        init();
        try {
            Connection con = IMEnv.getDB();
            // Runs one statement per PacsRight value, each with that right's id and letter string
            // written into the SQL text.
            for (PacsRight right : PacsRight.values()) {
                // Reads a table literally named Groups, using its columns id and groupsrights
                // instead of the resolved names; REPLACE INTO replaces rows that clash on a unique
                // key instead of failing.
                String q = "replace into " + GROUPRIGHTSTBL + " (" + fieldGroupId
                        + ", " + fieldRightKey
                        + ", " + fieldAccessType + ")"
                        + " select id,'" + right.getId() + "' ,'a' "
                        + "from Groups where groupsrights like binary '%" + right.letterString() + "%'";
                try (PreparedStatement update = con.prepareStatement(q)) {
                    update.executeUpdate();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
