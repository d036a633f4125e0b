/*
 * Maps rows of a user-rights table, each a user id, a right key and an access type, to
 * UserRightsEntity objects and back through JDBC. The table name comes from the environment and
 * the column names from the table broker, resolved lazily by init; every method that builds SQL
 * reaches init before its query. Queries bind values as parameters, while table and column names
 * are spliced into the SQL text. Failures are printed and swallowed, and each method falls back to
 * its own default: null, false, true or no change. fill78Upgrade seeds the table from the rights
 * strings held in the Access table.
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

/**
 * Holds no rows itself; each call opens a statement on the connection from IMEnv.getDB and reads
 * or writes the database directly.
 */
public class UserRightsEntityManager {
    /**
     * Set only at the end of init, so a lookup that throws leaves it false and the next call tries
     * the whole resolution again.
     */
    private boolean inited = false;
    /**
     * Filled by init; stays null until some method has called it, which is why every public entry
     * point calls init first.
     */
    private String USERRIGHTSTBL;
    private String fieldUserId;
    private String fieldRightKey;
    private String fieldAccessType;

    /**
     * Resolves the table from the USERRIGHTSTBL environment entry and the three columns from the
     * broker's logical names USID, RGHT and ACCT.
     */
    private void init() {
        if (inited) return;

        USERRIGHTSTBL = IMEnv.getEnv("USERRIGHTSTBL");

        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        fieldUserId = tb.getDbName("USID");
        fieldRightKey = tb.getDbName("RGHT");
        fieldAccessType = tb.getDbName("ACCT");

        inited = true;
    }

    public String getTable() {
        init();
        return USERRIGHTSTBL;
    }

    /**
     * Reads the three columns by their resolved names, so the caller's SELECT must list all of
     * them; the stored access string is parsed back with IMTypeAR.stringToValue.
     */
    private UserRightsEntity fillInEntity(ResultSet rs) throws SQLException {
        init();

        UserRightsEntity entity = new UserRightsEntity();
        entity.setUserId(rs.getString(this.fieldUserId));
        entity.setRightKey(rs.getString(this.fieldRightKey));
        entity.setAccessType(IMTypeAR.stringToValue(rs.getString(this.fieldAccessType)));

        return entity;
    }

    /**
     * Returns an empty list when the table has no rows but null on any failure, so callers must
     * check for null before iterating.
     */
    public List<UserRightsEntity> getAll() {
        init();

        List<UserRightsEntity> entities = new ArrayList<>();

        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT " + this.fieldUserId + ", " + this.fieldRightKey + ", " + this.fieldAccessType + " FROM " + USERRIGHTSTBL;

            try (PreparedStatement select = con.prepareStatement(q)) {
                // The ResultSet is closed together with its statement when the try-with-resources
                // block ends.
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
     * Takes only the first row for the pair; returns null both when nothing matches and when the
     * query fails, so the two cases look the same to a caller.
     */
    public UserRightsEntity getUserRightsEntity(String userId, String rightKey) {
        init();

        UserRightsEntity entity = null;

        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT " + this.fieldUserId + ", " + this.fieldRightKey + ", " + this.fieldAccessType + " FROM " + USERRIGHTSTBL +
                " WHERE " + this.fieldUserId + "=? AND " + this.fieldRightKey + "=?";

            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, userId);
                select.setString(2, rightKey);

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
     * Like getAll: an empty list means the user has no rights, null means the query failed.
     */
    public List<UserRightsEntity> findByUserId(String userId) {
        init();

        List<UserRightsEntity> entities = new ArrayList<>();

        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT " + this.fieldUserId + ", " + this.fieldRightKey + ", " + this.fieldAccessType + " FROM " + USERRIGHTSTBL +
                " WHERE " + this.fieldUserId + "=?";

            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, userId);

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
     * Any failure also yields false, so persist then falls through to the insert branch.
     */
    public boolean exists(String userid, String rightKey) {
        init();

        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT 1 FROM " + USERRIGHTSTBL + " WHERE " + this.fieldUserId + "=? AND " + this.fieldRightKey + "=?";

            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, userid);
                select.setString(2, rightKey);

                ResultSet rs = select.executeQuery();
                if (rs.next()) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Upserts by the user id and right key pair, using two separate statements, a check and then
     * an UPDATE or INSERT; errors are printed and the caller gets no signal.
     */
    public void persist(UserRightsEntity entity) {
        init();

        if (exists(entity.getUserId(), entity.getRightKey())) {
            try {
                Connection con = IMEnv.getDB();
                String q = "UPDATE " + USERRIGHTSTBL +
                    " SET " + this.fieldAccessType + "=?" +
                    " WHERE " + this.fieldUserId + "=? AND " + this.fieldRightKey + "=?";

                try (PreparedStatement update = con.prepareStatement(q)) {
                    // valueToString is the inverse of the parse in fillInEntity, so a saved value
                    // reads back as the same IMTypeAR value.
                    update.setString(1, IMTypeAR.valueToString(entity.getAccessType()));
                    update.setString(2, entity.getUserId());
                    update.setString(3, entity.getRightKey());
                    update.execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                Connection con = IMEnv.getDB();
                String q = "INSERT INTO " + USERRIGHTSTBL + " (" + this.fieldUserId + ", " + this.fieldRightKey + ", " + this.fieldAccessType + ")" +
                    " VALUES (?, ?, ?)";

                try (PreparedStatement insert = con.prepareStatement(q)) {
                    insert.setString(1, entity.getUserId());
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
     * A null entity is ignored rather than deleting anything.
     */
    public void remove(UserRightsEntity entity) {
        if (entity == null) return;

        remove(entity.getUserId(), entity.getRightKey());
    }

    /**
     * Passing a null key widens the delete to every right row of this user.
     */
    public void remove(String userId) {
        remove(userId, null);
    }

    public void remove(String userId, String rightKey) {
        // With a null user id nothing is deleted, which also guards the single-user and entity
        // overloads.
        if (userId == null) return;

        init();

        // An empty key counts as no key: remove("u1", "") builds DELETE ... WHERE user=? only and
        // drops every right of u1, not just rows whose key is empty.
        boolean bUseRightKey = (rightKey != null) && !rightKey.isEmpty() ;
        String q = "DELETE FROM " + USERRIGHTSTBL + " WHERE " + this.fieldUserId + "=?" +
            (bUseRightKey ? " AND " + this.fieldRightKey + "=?" : "");

        try {
            Connection con = IMEnv.getDB();
            try (PreparedStatement delete = con.prepareStatement(q)) {
                delete.setString(1, userId);
                if (bUseRightKey) {
                    delete.setString(2, rightKey);
                }

                delete.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null both when the pair has no row and when the query fails.
     */
    public IMTypeAR.Value getAccess(String userid, String rightKey) {
        init();

        try {
            Connection con = IMEnv.getDB();
            String q = "SELECT access FROM " + USERRIGHTSTBL + " WHERE " + this.fieldUserId + "=? AND " + this.fieldRightKey + "=?";

            try (PreparedStatement select = con.prepareStatement(q)) {
                select.setString(1, userid);
                select.setString(2, rightKey);

                ResultSet rs = select.executeQuery();
                if (rs.next()) {
                    return IMTypeAR.stringToValue(rs.getString(this.fieldAccessType));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Each getter calls init, so the names are resolved even if no query has run yet.
     */
    public String getFieldUserId() {
        init();
        return fieldUserId;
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
     * Reports true when the count row is missing or the query fails, so a failed count reads the
     * same as an empty table.
     */
    public boolean isEmpty() {
        init();

        try {
            Connection con = IMEnv.getDB();

            String q = "SELECT count(*) cnt FROM " + USERRIGHTSTBL;

            try (PreparedStatement select = con.prepareStatement(q)) {
                ResultSet rs = select.executeQuery();
                if (rs.next()) {
                    // The count is read by its alias cnt, given in the query above.
                    return rs.getInt("cnt") == 0;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }


    // Grants access to each right for every user whose legacy rights string contains the right's letter
    public void fill78Upgrade() {
        init();

        try {
            Connection con = IMEnv.getDB();

            // Runs one statement per PacsRight value; the connection is shared, and an exception
            // stops the loop, leaving the later rights unprocessed.
            for(PacsRight right : PacsRight.values()) {
                // REPLACE INTO and LIKE BINARY are MySQL forms; BINARY makes the letter match
                // case-sensitive, and the right's id and letter string are written into the SQL
                // text itself, with the access column set to the literal 'a'.
                String q = "replace into " + USERRIGHTSTBL + " (" + this.fieldUserId  + ", " + this.fieldRightKey  + ", " + this.fieldAccessType+ ") " +
                    "select userid,'" + right.getId() + "' ,'a' " +
                    "from Access " +
                    "where rights like binary '%" + right.letterString() + "%'";

                try (PreparedStatement update = con.prepareStatement(q)) {
                    update.executeUpdate();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
