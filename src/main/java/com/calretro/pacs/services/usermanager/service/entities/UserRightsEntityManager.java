/*
 * Reads and writes user-right rows, each holding a user id, a right key and an access type, in the
 * table named by the USERRIGHTSTBL environment value. The SQL is built from column names that the
 * table broker supplies. The methods that build their own SQL call init first, which resolves
 * these names once and keeps them in fields, so IMEnv and the Connector must be ready by the first
 * such call. persist calls exists to choose between UPDATE and INSERT. Most methods print and
 * swallow exceptions, returning null, false or nothing instead of throwing.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityManagerBase;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;

import mellevex.imsession.IMEnv;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.types.enumeration.IMTypeAR;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A class manager for UserRightsEntity.
 * Provides search by field operations.
 * Does not cache the records.
 */
public class UserRightsEntityManager extends DVCLEntityManagerBase<UserRightsEntityEnum, UserRightsEntity> implements UserRightsEntityManagerIf {

    /**
     * Set by init once the table and column names are resolved; until then the four name fields
     * below are null.
     */
    private boolean inited = false;
    private String USERRIGHTSTBL;
    private String fieldUserId;
    private String fieldRightKey;
    private String fieldAccessType;

    protected UserRightsEntityManager() {
        super(UserRightsEntityEnum.class);
    }

    /**
     * Resolves the table name from the environment and the three column names from the broker keys
     * USID, RGHT and ACCT; inited is set last, so later calls return at once.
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

    @Override
    public String getTable() {
        init();
        return USERRIGHTSTBL;
    }

    /**
     * Returns every row as an entity: an empty list for an empty table, or null if the query or
     * the mapping throws.
     */
    public List<UserRightsEntity> getAll() {
        init();
        List<UserRightsEntity> entities = new ArrayList<UserRightsEntity>();
        String q = "SELECT " + fieldUserId + ", " + 
                fieldRightKey + ", " +
                fieldAccessType + " " +
                "FROM " + USERRIGHTSTBL;
        try {
            // Both the statement and the result set are closed by try-with-resources before the
            // list is returned.
            try (SmartPreparedStatement select = EPDBConnector.getCachedSps(q);
                ResultSet rs = select.executeQuery();) {
                while (rs.next()) {
                    UserRightsEntity entity = fillInEntity(rs);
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
     * Returns the row for this user and right pair, or null when none matches or the query fails;
     * if several rows match, only the first row read is used.
     */
    public UserRightsEntity getUserRightsEntity(String userId, String rightKey) {
        init();
        UserRightsEntity entity = null;
        String q = "SELECT " + fieldUserId + ", " + 
                fieldRightKey + ", " +
                fieldAccessType + " " +
                "FROM " + USERRIGHTSTBL + " " +
                "WHERE " + fieldUserId + "=? " +
                "AND " + fieldRightKey + "=?";
        try {
            try (SmartPreparedStatement select = 
                    EPDBConnector.getCachedSpsWithParams(q, new Object[]{userId, rightKey});
                ResultSet rs = select.executeQuery();) {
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
     * Uses the same mapping as getAll, limited to one user; an unknown user gives an empty list,
     * while null means the query failed.
     */
    @Override
    public List<UserRightsEntity> findByUserId(String userId) {
        init();
        List<UserRightsEntity> entities = new ArrayList<UserRightsEntity>();
        String q = "SELECT " + fieldUserId + ", " + 
                fieldRightKey + ", " +
                fieldAccessType + " " +
                "FROM " + USERRIGHTSTBL + " " +
                "WHERE " + fieldUserId + "=?";
        try {
            try (SmartPreparedStatement select = 
                    EPDBConnector.getCachedSpsWithParams(q, new Object[]{userId});
                ResultSet rs = select.executeQuery();) {
                while (rs.next()) {
                    UserRightsEntity entity = fillInEntity(rs);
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
     * Runs SELECT 1 for the pair and reports whether any row came back; an error is reported as
     * false, which persist then treats as a missing row.
     */
    public boolean exists(String userid, String rightKey) {
        init();
        try {
            String q = "SELECT 1 FROM " + USERRIGHTSTBL + " " +
                    "WHERE " + fieldUserId + "=? " +
                    "AND " + fieldRightKey + "=?";
            return SpsTools.isResultNonEmpty(q, new Object[]{userid, rightKey});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Upserts by the user and right pair: if the pair exists, only its access type is updated,
     * otherwise a new row is inserted. The access type is stored as the string from
     * IMTypeAR.valueToString, and the existence check and the write run as separate statements.
     */
    @Override
    public void persist(UserRightsEntity entity) {
        init();
        if (exists(entity.getUserId(), entity.getRightKey())) {
            try {
                String q = "UPDATE " + USERRIGHTSTBL + " " +
                        "SET " + fieldAccessType + "=? " +
                        "WHERE " + fieldUserId + "=? " +
                        "AND " + fieldRightKey + "=?";
                try {
                    // Parameters follow the placeholder order: access type first, then user id and
                    // right key for the WHERE clause.
                    EPDBConnector.executeCachedUpdate(
                            q, 
                            new Object[]{IMTypeAR.valueToString(entity.getAccessType()), 
                                entity.getUserId(), 
                                entity.getRightKey()});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                String q = "INSERT INTO " + USERRIGHTSTBL + " (" +
                        fieldUserId + ", " +
                        fieldRightKey + ", " +
                        fieldAccessType + ") " +
                        "VALUES (?, ?, ?)";
                try {
                    EPDBConnector.executeCachedUpdate(
                            q, 
                            new Object[]{entity.getUserId(), 
                                entity.getRightKey(), 
                                IMTypeAR.valueToString(entity.getAccessType())});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void remove(UserRightsEntity entity) {
        // A null entity is ignored rather than passed to the base class.
        if (entity == null) return;
        super.remove(entity);
    }

    /**
     * Run a delete.
     * @param userId
     */
    @Override
    public void remove(String userId) {
        // Passing a null right key drops the right-key condition, so every row for the user is
        // deleted.
        remove(userId, null);
    }

    /**
     * Run a delete.
     * @param userId
     * @param rightKey
     */
    @Override
    public void remove(String userId, String rightKey) {
        // A null user id returns before init, so nothing is deleted.
        if (userId == null) return;
        init();
        // An empty right key is treated like null; for example, remove("u1", "") builds a WHERE on
        // the user column alone and binds only "u1".
        boolean bUseRightKey = rightKey != null && !rightKey.isEmpty();
        String q = "DELETE FROM " + USERRIGHTSTBL + " " +
                "WHERE " + fieldUserId + "=?" +
                (bUseRightKey ? " AND " + fieldRightKey + "=?" : "");
        try {
            EPDBConnector.executeCachedUpdate(
                    q, 
                    bUseRightKey ? new Object[]{userId, rightKey} : new Object[] {userId});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the value from IMTypeAR.stringToValue for the first matching row, or null when no
     * row matches or the query fails.
     */
    @Override
    public IMTypeAR.Value getAccess(String userid, String rightKey) {
        init();
        String q = "SELECT access " + 
                "FROM " + USERRIGHTSTBL + " " +
                "WHERE " + fieldUserId + "=? " +
                "AND " + fieldRightKey + "=?";
        try {
            try (SmartPreparedStatement select = 
                    EPDBConnector.getCachedSpsWithParams(q, new Object[]{userid, rightKey});
                ResultSet rs = select.executeQuery();) {
                if (rs.next()) {
                    return IMTypeAR.stringToValue(rs.getString(fieldAccessType));
                }
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Calls init first, so these getters work before any query has run.
     */
    @Override
    public String getFieldUserId() {
        init();
        return fieldUserId;
    }

    @Override
    public String getFieldRightKey() {
        init();
        return fieldRightKey;
    }

    @Override
    public String getFieldAccessType() {
        init();
        return fieldAccessType;
    }

    /**
     * For each PacsRight, copies into this table every user id from the Access table whose rights
     * text contains that right's letter string, matched case-sensitively through LIKE BINARY, with
     * the right's id and the access 'a'. The values are concatenated into the SQL, so no
     * parameters are bound. REPLACE INTO replaces an existing row that collides on a unique key.
     */
    @Override
    public void fill78Upgrade() {
        init();
        try {
            // The try encloses the whole loop, so an exception on one right skips all the rights
            // after it.
            for (PacsRight right : PacsRight.values()) {
                String q = "replace into " + USERRIGHTSTBL + " ("
                        + fieldUserId + ", "
                        + fieldRightKey + ", "
                        + fieldAccessType + ")"
                        + " select userid,'" + right.getId() + "' ,'a' from Access"
                        + " where rights like binary '%" + right.letterString() + "%'";
                EPDBConnector.executeCachedUpdate(q, new Object[] {});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds an entity from a record supplied by the base class.
     */
    @Override
    protected UserRightsEntity createNewEntity(DBLDSRecord record) {
        return new UserRightsEntity(record);
    }

    /**
     * Renames a right key across all rows through the base class's updateFieldValues on the
     * rightkey field; an SQLException goes to Helper.defaultCatch instead of reaching the caller.
     */
    @Override
    public void updateRightKeyChange(String from, String to) {
        try {
            // USERRIGHTSTBL
            this.updateFieldValues(UserRightsEntityEnum.rightkey, from, to);
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
    }
}
