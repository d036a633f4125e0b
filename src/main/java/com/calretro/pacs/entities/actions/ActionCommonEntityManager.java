/*
 * Runs SQL against the common action table for action records, building each statement from the
 * column names in ActionCommonEntityEnum and the inherited m_tableName. Most reads keep only rows
 * whose server id equals DotcomConfig.selfId() and whose status code is in a given set. The list
 * rename and delete updates match only on list name, owner and ACTIVE status. Statements come from
 * EPDBConnector and are closed by try-with-resources. Whole-row reads become entities through the
 * inherited fillInEntity.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.DVCLEntityManagerSingleStrId;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.action.EntityStatus;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dotcom.DotcomConfig;
import mellevex.layout.datasource.DBLDSRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ActionCommonEntityManager extends DVCLEntityManagerSingleStrId<ActionCommonEntityEnum, ActionCommonEntity> {
    public ActionCommonEntityManager() {
        super(ActionCommonEntityEnum.class);
    }


    /**
     * Returns the id from the first row the database returns for this type, owner and list name
     * among this server's ACTIVE or DELETED rows, or null when no row matches.
     */
    public String getIdForLast(String type, String listOwner, String listName) throws SQLException {

        String q = "SELECT " + ActionCommonEntityEnum.id.getDbName() +
                   " FROM " + m_tableName + " WHERE " +
                ActionCommonEntityEnum.type.getDbName() + "=?  AND " +
                ActionCommonEntityEnum.listowner.getDbName() + "=?  AND " +
                ActionCommonEntityEnum.listname.getDbName() + "=?  AND " +
                ActionCommonEntityEnum.serverid.getDbName() + "='" + DotcomConfig.selfId() + "' AND " +
                ActionCommonEntityEnum.status.getDbName() + " in ('" +
                EntityStatus.ACTIVE.getCode() + "', '" +
                EntityStatus.DELETED.getCode() + "')";

        // Placeholders are bound in the order type, owner, list name; the server id and status
        // codes are already in the SQL text.
        try (SmartPreparedStatement select = EPDBConnector.getCachedSps(q)) {
            select.setStringArg(1, type);
            select.setStringArg(2, listOwner);
            select.setStringArg(3, listName);

            try (ResultSet rs = select.executeQuery()) {
                if (rs.next()) {
                    return rs.getString(1);
                }
            }
        }
        return null;
    }

    /**
     * Sets the status of the row with this id; status must not be null, because its code is read
     * before the update runs.
     */
    public void changeStatus(String id, EntityStatus status) throws SQLException {
        String q = "UPDATE " + m_tableName + " SET " +
                ActionCommonEntityEnum.status.getDbName() + "=? WHERE " +
                ActionCommonEntityEnum.id.getDbName() + "=?";
        try (SmartPreparedStatement update = EPDBConnector.getCachedSps(q)) {
            update.setStringArg(1, status.getCode());
            update.setStringArg(2, id);
            update.executeUpdate();
        }
    }

    /**
     * Overwrites only the last-scheduled time of the row with this id and leaves the rest of the
     * record as stored.
     */
    public void changeLastScheduled(String id, Date lastScheduled) throws SQLException {
        String q = "UPDATE " + m_tableName + " SET " +
                ActionCommonEntityEnum.lastscheduled.getDbName() + "=? WHERE " +
                ActionCommonEntityEnum.id.getDbName() + "=?";
        try (SmartPreparedStatement update = EPDBConnector.getCachedSps(q)) {
            update.setDateArg(1, lastScheduled);
            update.setStringArg(2, id);
            update.executeUpdate();

        }
    }

    /**
     * Builds the filter in two parts: fixed conditions on server id and on ACTIVE or FINISHING
     * status, then one equality check for each non-null argument, with params kept in the same
     * order as the ? marks. For example, with owner set, list name null and type set, params is
     * [selfId, ACTIVE code, FINISHING code, owner, type name].
     */
    public List<String> getAllActiveActionIds(String owner, String listName, ActionType type) throws SQLException {
        List<String> ids = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT " + ActionCommonEntityEnum.id.getDbName() +
                " FROM " + m_tableName +
                " WHERE " + ActionCommonEntityEnum.serverid.getDbName() + "=? AND " +
                ActionCommonEntityEnum.status.getDbName() + " in (?,?) ");

        List<String> params = new ArrayList<>();
        params.add(DotcomConfig.selfId());
        params.add(EntityStatus.ACTIVE.getCode());
        params.add(EntityStatus.FINISHING.getCode());

        if (owner != null) {
            query.append(" AND " + ActionCommonEntityEnum.listowner.getDbName() + "=?");
            params.add(owner);
        }
        if (listName != null) {
            query.append(" AND " + ActionCommonEntityEnum.listname.getDbName() + "=?");
            params.add(listName);
        }
        if (type != null) {
            query.append(" AND " + ActionCommonEntityEnum.type.getDbName() + "=?");
            // Type is matched by the enum constant's name.
            params.add(type.name());
        }

        // The whole params list goes in with the SQL, so correct binding depends on its order
        // matching the order in which conditions were appended.
        try (SmartPreparedStatement select = EPDBConnector.getCachedSpsWithParams(query.toString(), params)) {
            try (ResultSet rs = select.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getString(ActionCommonEntityEnum.id.getDbName()));
                }
            }
        }
        return ids;
    }

    /**
     * Both getAllActiveAction overloads ask for ACTIVE rows only; this one passes a null user,
     * which drops the list owner filter.
     */
    public List<ActionCommonEntity> getAllActiveAction(ActionType... actionTypes) throws SQLException {
        return getAllActiveAction(null, actionTypes);
    }

    public List<ActionCommonEntity> getAllActiveAction(String userId, ActionType... actionTypes) throws SQLException {
        return getAllAction(userId, EnumSet.of(EntityStatus.ACTIVE), actionTypes);
    }

    /**
     * Asks for ACTIVE and DELETED rows for the given user, or for every owner when userId is null.
     */
    public List<ActionCommonEntity> getAllAction(String userId, ActionType... actionTypes) throws SQLException {
        return getAllAction(userId, EnumSet.of(EntityStatus.ACTIVE, EntityStatus.DELETED), actionTypes);
    }

    /**
     * Takes one of two query shapes. With no action types, it filters on server id, on the given
     * status codes written into the SQL when the set is non-empty, and on owner when userId is
     * set, in which case userId fills placeholder 1. With action types, it writes one ? per type
     * and filters on server id and ACTIVE status; types are bound by name to slots 1 to n and the
     * owner to slot n plus 1.
     */
    private List<ActionCommonEntity> getAllAction(String userId, EnumSet<EntityStatus> statuses, ActionType... actionTypes) throws SQLException {
        List<ActionCommonEntity> entities = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        if (actionTypes == null || actionTypes.length == 0) {
            query.append("SELECT * FROM " + m_tableName +
                    " WHERE " + ActionCommonEntityEnum.serverid.getDbName() + "='" + DotcomConfig.selfId() + "'");
            if (statuses != null && !statuses.isEmpty()) {
                query.append(" AND " + ActionCommonEntityEnum.status.getDbName() + " in (");
                query.append(statuses.stream().map(i -> "'" + i.getCode() + "'" ).collect(Collectors.joining(",")) + ")");
            }
            if (userId != null) {
                query.append(" AND " + ActionCommonEntityEnum.listowner.getDbName() + "= ?");
            }
            try (SmartPreparedStatement select = EPDBConnector.getCachedSps(query.toString())) {
                if (userId != null) {
                    select.setStringArg(1, userId);
                }
                try (ResultSet rs = select.executeQuery()) {
                    while (rs.next()) {
                        entities.add(fillInEntity(rs));
                    }
                }
            }
        } else {
            query.append("SELECT * FROM " + m_tableName +
                    " WHERE " + ActionCommonEntityEnum.type.getDbName() + " in (");
            // For three types this gives in (?,?,?); the loop starts at 1 because the first ? is
            // appended before it.
            query.append("?");
            for (int i = 1; i < actionTypes.length; i++) {
                query.append(",?");
            }
            query.append(")");

            query.append(" AND " + ActionCommonEntityEnum.serverid.getDbName() + "='" + DotcomConfig.selfId() + "'");
            query.append(" AND " + ActionCommonEntityEnum.status.getDbName() + "='" + EntityStatus.ACTIVE.getCode() + "'");
            if (userId != null) {
                query.append(" AND " + ActionCommonEntityEnum.listowner.getDbName() + "= ?");
            }

            try (SmartPreparedStatement select = EPDBConnector.getCachedSps(query.toString())) {
                for (int i = 0; i < actionTypes.length; i++) {
                    select.setStringArg(i + 1, actionTypes[i].name());
                }

                if (userId != null) {
                    // With two types the owner goes into slot 3, right after the type
                    // placeholders.
                    select.setStringArg(actionTypes.length + 1, userId);
                }

                try (ResultSet rs = select.executeQuery()) {
                    while (rs.next()) {
                        entities.add(fillInEntity(rs));
                    }
                }
            }
        }
        return entities;
    }


    /**
     * Maps the id of each HISTORY row for this list on this server to its creation timestamp,
     * which is stored as a Date; a repeated id would keep only the time from its last row.
     */
    public Map<String, Date> getHistoryForDelete(String listName, String listOwner) throws SQLException {
        Map<String, Date> ret = new HashMap<>();
        String q = "SELECT " + ActionCommonEntityEnum.id.getDbName() + ", " +
                ActionCommonEntityEnum.creationtime.getDbName() +
                " FROM " + m_tableName + " WHERE " +
                ActionCommonEntityEnum.listowner.getDbName() + "=?  AND " +
                ActionCommonEntityEnum.listname.getDbName() + "=?  AND " +
                ActionCommonEntityEnum.serverid.getDbName() + "='" + DotcomConfig.selfId() + "' AND " +
                ActionCommonEntityEnum.status.getDbName() + " = '" + EntityStatus.HISTORY.getCode() +
                "'";

        try (SmartPreparedStatement select = EPDBConnector.getCachedSps(q)) {
            select.setStringArg(1, listOwner);
            select.setStringArg(2, listName);

            try (ResultSet rs = select.executeQuery()) {
                while (rs.next()) {
                    ret.put(rs.getString(ActionCommonEntityEnum.id.getDbName()), rs.getTimestamp(ActionCommonEntityEnum.creationtime.getDbName()));
                }
            }
        }
        return ret;
    }

    /**
     * Renames the list in every ACTIVE action row with this owner and old name; DELETED and
     * HISTORY rows keep the old name, and server id is not part of the match.
     */
    public void handleRenameWorklist(String user, String originalListName, String newName) throws SQLException {
        String q = "UPDATE " + m_tableName + " SET " +
                ActionCommonEntityEnum.listname.getDbName() + "=? WHERE " +
                ActionCommonEntityEnum.listname.getDbName() + "=? AND " +
                ActionCommonEntityEnum.listowner.getDbName() + "=?  AND " +
                ActionCommonEntityEnum.status.getDbName() + "=? ";
        try (SmartPreparedStatement update = EPDBConnector.getCachedSps(q)) {
            update.setStringArg(1, newName);
            update.setStringArg(2, originalListName);
            update.setStringArg(3, user);
            update.setStringArg(4, EntityStatus.ACTIVE.getCode());
            update.executeUpdate();
        }
    }

    /**
     * Marks as DELETED every ACTIVE action row with this owner and list name, so the rows stay in
     * the table; rows with any other status are untouched.
     */
    public void handleDeleteWorklist(String user, String listName) throws SQLException {
        String q = "UPDATE " + m_tableName + " SET " +
                ActionCommonEntityEnum.status.getDbName() + "=? WHERE " +
                ActionCommonEntityEnum.listname.getDbName() + "=? AND " +
                ActionCommonEntityEnum.listowner.getDbName() + "=?  AND " +
                ActionCommonEntityEnum.status.getDbName() + "=? ";
        try (SmartPreparedStatement update = EPDBConnector.getCachedSps(q)) {
            update.setStringArg(1, EntityStatus.DELETED.getCode());
            update.setStringArg(2, listName);
            update.setStringArg(3, user);
            update.setStringArg(4, EntityStatus.ACTIVE.getCode());
            update.executeUpdate();
        }
    }

    /**
     * Lists the rows matched by getForbiddenGroupActionWhere as text of the form owner/list
     * action: TYPE; for example, owner #g, list L and type T give #g/L action: T.
     */
    public List<String> getForbiddenGroupActions() throws SQLException {
        List<String> ret = new ArrayList<>();
        String q = "SELECT " + ActionCommonEntityEnum.listowner.getDbName() + ", " +
                    ActionCommonEntityEnum.listname.getDbName()+ ", " +
                    ActionCommonEntityEnum.type.getDbName() +
                   " FROM " + m_tableName + getForbiddenGroupActionWhere();

        try (SmartPreparedStatement select = EPDBConnector.getCachedSps(q)) {
            try (ResultSet rs = select.executeQuery()) {
                while (rs.next()) {
                    ret.add(rs.getString(ActionCommonEntityEnum.listowner.getDbName()) + "/" +
                            rs.getString(ActionCommonEntityEnum.listname.getDbName()) +
                            " action: " + rs.getString(ActionCommonEntityEnum.type.getDbName()));
                }
            }
        }
        return ret;
    }

    /**
     * Sets status DELETED on the same rows getForbiddenGroupActions reports, since both use the
     * same WHERE clause; no parameters are bound because every value is written into the SQL.
     */
    public void deleteForbiddenGroupActions() throws SQLException {
        String q = "UPDATE " + m_tableName +
                " SET " + ActionCommonEntityEnum.status.getDbName() + "='" + EntityStatus.DELETED.getCode() + "'" +
                getForbiddenGroupActionWhere();
        try (SmartPreparedStatement update = EPDBConnector.getCachedSps(q)) {
            update.executeUpdate();
        }
    }

    /**
     * Selects ACTIVE rows whose list owner begins with '#' and whose type is anything but NOTIFY;
     * there is no server id condition.
     */
    private String getForbiddenGroupActionWhere() {
        return " WHERE " +
                ActionCommonEntityEnum.listowner.getDbName() + " LIKE('#%')  AND " +
                ActionCommonEntityEnum.status.getDbName() + " = '" + EntityStatus.ACTIVE.getCode() + "' AND " +
                ActionCommonEntityEnum.type.getDbName() + " != '" + ActionType.NOTIFY.name() + "'";
    }

    /**
     * Collects the types of this server's ACTIVE actions for the list; the HashSet folds repeated
     * types into one entry, and each value is whatever ActionType.convert returns for the stored
     * string.
     */
    public HashSet<ActionType> getListActionTypes(String listOwner, String listName) throws SQLException {
        HashSet<ActionType> ret = new HashSet<>();
        String q = "SELECT " + ActionCommonEntityEnum.type.getDbName() + " FROM " + m_tableName + " WHERE " +
                ActionCommonEntityEnum.listowner.getDbName() + "=?  AND " +
                ActionCommonEntityEnum.listname.getDbName() + "=?  AND " +
                ActionCommonEntityEnum.serverid.getDbName() + "='" + DotcomConfig.selfId() + "' AND " +
                ActionCommonEntityEnum.status.getDbName() + " = '" + EntityStatus.ACTIVE.getCode() +
                "'";

        try (SmartPreparedStatement select = EPDBConnector.getCachedSps(q)) {
            select.setStringArg(1, listOwner);
            select.setStringArg(2, listName);

            try (ResultSet rs = select.executeQuery()) {
                while (rs.next()) {
                    ret.add(ActionType.convert(rs.getString(ActionCommonEntityEnum.type.getDbName())));
                }
            }
        }
        return ret;
    }

    /**
     * Wraps a record in an ActionCommonEntity for the base manager's loading code.
     */
    @Override
    protected ActionCommonEntity createNewEntity(DBLDSRecord record) {
        return new ActionCommonEntity(record);
    }
}
