/*
 * Reads and writes rows of the common action table, where each row is one automated action tied to
 * a worklist that is identified by owner and list name. fillInEntity maps rows to
 * ActionCommonEntity and insertEntity writes new ones. Narrow UPDATE statements change status,
 * list name or last scheduled time in place. Most SELECTs are limited to rows whose serverid
 * equals DotcomConfig.selfId(), so they return only this server's actions. EntityStatus codes
 * drive the lifecycle: ACTIVE rows are live, deleting a worklist moves its ACTIVE rows to DELETED,
 * and HISTORY rows are read separately by getHistoryForDelete.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.action.EntityStatus;
import com.calretro.pacs.store.BasicDbConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Column names come from ActionCommonEntityEnum and the table name from the inherited tableName
 * field, so every SQL string here is built from those rather than literal column names; entity ids
 * are Strings.
 */
public class ActionCommonEntityManager extends BaseEntityIdManager<ActionCommonEntityEnum, ActionCommonEntity, String> {

    public ActionCommonEntityManager() {
        super(ActionCommonEntityEnum.class);
    }

    @Override
    protected ActionCommonEntity fillInEntity(ResultSet rs) throws SQLException {
        // Columns are read by name, so the result set must contain every listed column or JDBC
        // throws SQLException; this is why getAllAction selects *. schedulehour and chunksize go
        // through the inherited getInteger helper instead of rs.getInt, and the time columns are
        // read as java.sql.Timestamp.
        ActionCommonEntity entity = new ActionCommonEntity();
        entity.setId(rs.getString(ActionCommonEntityEnum.id.getFieldName()));
        entity.setType(rs.getString(ActionCommonEntityEnum.type.getFieldName()));
        entity.setListOwner(rs.getString(ActionCommonEntityEnum.listowner.getFieldName()));
        entity.setListName(rs.getString(ActionCommonEntityEnum.listname.getFieldName()));
        entity.setSchedule(rs.getString(ActionCommonEntityEnum.schedule.getFieldName()));
        entity.setScheduleHour(getInteger(rs, ActionCommonEntityEnum.schedulehour.getFieldName()));
        entity.setLastScheduled(rs.getTimestamp(ActionCommonEntityEnum.lastscheduled.getFieldName()));
        entity.setChunkSize(getInteger(rs, ActionCommonEntityEnum.chunksize.getFieldName()));
        entity.setPriors(rs.getString(ActionCommonEntityEnum.priors.getFieldName()));
        entity.setCreationTime(rs.getTimestamp(ActionCommonEntityEnum.creationtime.getFieldName()));
        entity.setStatus(rs.getString(ActionCommonEntityEnum.status.getFieldName()));
        entity.setServerId(rs.getString(ActionCommonEntityEnum.serverid.getFieldName()));
        entity.setLastModifyDate(rs.getTimestamp(ActionCommonEntityEnum.lastModifyDate.getFieldName()));
        return entity;
    }


    @Override
    public void updateEntity(ActionCommonEntity entity) throws SQLException {

    }

    @Override
    public void insertEntity(ActionCommonEntity entity) throws SQLException {
        // Builds one addParam per column from the entity's getters and runs the insert with
        // execute(). The id is written exactly as the entity holds it. The type is written as
        // getType().name(), so a null type throws NullPointerException before any SQL runs, and
        // the status is written as getStatusCode().
        SQLBuilder sqlBuilder = new SQLBuilder(tableName);
        sqlBuilder.addParam(ActionCommonEntityEnum.id.getFieldName(), entity.getId());
        sqlBuilder.addParam(ActionCommonEntityEnum.type.getFieldName(), entity.getType().name());
        sqlBuilder.addParam(ActionCommonEntityEnum.listowner.getFieldName(), entity.getListOwner());
        sqlBuilder.addParam(ActionCommonEntityEnum.listname.getFieldName(), entity.getListName());
        sqlBuilder.addParam(ActionCommonEntityEnum.schedule.getFieldName(), entity.getSchedule());
        sqlBuilder.addParam(ActionCommonEntityEnum.schedulehour.getFieldName(), entity.getScheduleHour());
        sqlBuilder.addParam(ActionCommonEntityEnum.lastscheduled.getFieldName(), entity.getLastScheduled());
        sqlBuilder.addParam(ActionCommonEntityEnum.chunksize.getFieldName(), entity.getChunkSize());
        sqlBuilder.addParam(ActionCommonEntityEnum.priors.getFieldName(), entity.getPriors());
        sqlBuilder.addParam(ActionCommonEntityEnum.creationtime.getFieldName(), entity.getCreationTime());
        sqlBuilder.addParam(ActionCommonEntityEnum.status.getFieldName(), entity.getStatusCode());
        sqlBuilder.addParam(ActionCommonEntityEnum.serverid.getFieldName(), entity.getServerId());
        sqlBuilder.addParam(ActionCommonEntityEnum.lastModifyDate.getFieldName(), entity.getLastModifyDate());

        sqlBuilder.execute();
    }

    /**
     * Finds the id of this server's action for the given type, owner and list whose status is
     * ACTIVE or DELETED, so a soft-deleted action is still found. It returns null when nothing
     * matches. When several rows match, only the first row the database returns is used, because
     * the query has no ORDER BY.
     */
    public String getIdForLast(String type, String listOwner, String listName) throws SQLException {
        Connection con = IMEnv.getDB();

        String q = "SELECT " + ActionCommonEntityEnum.id.getFieldName() + " FROM " + tableName + " WHERE " +
                ActionCommonEntityEnum.type.getFieldName() + "=? " + " AND " +
                ActionCommonEntityEnum.listowner.getFieldName() + "=? " + " AND " +
                ActionCommonEntityEnum.listname.getFieldName() + "=? " + " AND " +
                ActionCommonEntityEnum.serverid.getFieldName() + "='" + DotcomConfig.selfId() + "'" + " AND " +
                ActionCommonEntityEnum.status.getFieldName() + " in ('" + EntityStatus.ACTIVE.getCode() + "', '" + EntityStatus.DELETED.getCode() + "')";

        try (PreparedStatement select = con.prepareStatement(q)) {
            select.setString(1, type);
            select.setString(2, listOwner);
            select.setString(3, listName);
            ResultSet rs = select.executeQuery();
            if (!rs.next()) {
                return null;
            } else {
                return rs.getString(1);
            }
        }
    }

    /**
     * Sets the status code of the row with this id, with no server condition; an unknown id
     * updates no rows and raises no error.
     */
    public void changeStatus(String id, EntityStatus status) throws SQLException {
        Connection con = IMEnv.getDB();

        String q = "UPDATE " + tableName
                + " SET " + ActionCommonEntityEnum.status.getFieldName() + "=? WHERE " + ActionCommonEntityEnum.id.getFieldName() + "=?";

        try (PreparedStatement update = con.prepareStatement(q)) {
            update.setString(1, status.getCode());
            update.setString(2, id);

            update.execute();
        }
    }


    public void changeLastScheduled(String id, Date lastScheduled) throws SQLException {
        Connection con = IMEnv.getDB();


        String q = "UPDATE " + tableName
                + " SET " + ActionCommonEntityEnum.lastscheduled.getFieldName() + "=? WHERE " + ActionCommonEntityEnum.id.getFieldName() + "=?";

        try (PreparedStatement update = con.prepareStatement(q)) {
            // The Date is converted through its millisecond value, so a null lastScheduled throws
            // NullPointerException here, before the update runs.
            update.setTimestamp(1, new Timestamp(lastScheduled.getTime()));
            update.setString(2, id);

            update.execute();
        }
    }

    /**
     * Returns the ids of this server's ACTIVE actions, adding owner, listName and type as filters
     * only when each is non-null; passing all three as null returns every active id on this
     * server.
     */
    public List<String> getAllActiveActionIds(String owner, String listName, ActionType type) throws SQLException {
        List<String> ids = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        // WHERE serverId =?  AND status=? AND owner=? AND listName=? AND type=?
        query.append("SELECT " + ActionCommonEntityEnum.id.getFieldName() + " FROM " + tableName + " WHERE " +
                ActionCommonEntityEnum.serverid.getFieldName() + "=?" + " AND " +
                ActionCommonEntityEnum.status.getFieldName() + "=?");

        if (owner != null) {
            query.append(" AND " + ActionCommonEntityEnum.listowner.getFieldName() + "=?");
        }
        if (listName != null) {
            query.append(" AND " + ActionCommonEntityEnum.listname.getFieldName() + "=?");
        }
        if (type != null) {
            query.append(" AND " + ActionCommonEntityEnum.type.getFieldName() + "=?");
        }

        try (
                SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query.toString());
        ) {
            sps.setStringArg(1, DotcomConfig.selfId());
            sps.setStringArg(2, EntityStatus.ACTIVE.getCode());
            // Positions 1 and 2 always hold the server id and the status. The optional values take
            // the next slots in the same order their conditions were appended, and pos advances
            // only for values that are present. For example, owner null, listName "A" and type
            // COMPRESS bind "A" at 3 and "COMPRESS" at 4.
            int pos = 3;
            if (owner != null) {
                sps.setStringArg(pos, owner);
                pos++;
            }
            if (listName != null) {
                sps.setStringArg(pos, listName);
                pos++;
            }
            if (type != null) {
                // The type is matched by enum name, which is the form insertEntity writes.
                sps.setStringArg(pos, type.name());
            }
            try (ResultSet rs = sps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getString(ActionCommonEntityEnum.id.getFieldName()));
                }
            }
        }
        return ids;
    }

    /**
     * With no userId the owner condition is left out, so active actions of every owner on this
     * server are returned.
     */
    public List<ActionCommonEntity> getAllActiveAction(ActionType... actionTypes) throws SQLException {
        return getAllActiveAction(null, actionTypes);
    }

    public List<ActionCommonEntity> getAllActiveAction(String userId, ActionType... actionTypes) throws SQLException {
        return getAllAction(userId, EnumSet.of(EntityStatus.ACTIVE), actionTypes);
    }


    /**
     * Requests ACTIVE and DELETED rows, but the status set only takes effect when no action types
     * are given, because the typed branch below filters on ACTIVE alone.
     */
    public List<ActionCommonEntity> getAllAction(String userId, ActionType... actionTypes) throws SQLException {
        return getAllAction(userId, EnumSet.of(EntityStatus.ACTIVE, EntityStatus.DELETED), actionTypes);
    }

    /**
     * Builds one of two SELECT * queries depending on whether action types are given. It binds
     * userId as the last parameter when present and maps each row through fillInEntity; an empty
     * list means nothing matched.
     */
    private List<ActionCommonEntity> getAllAction(String userId, EnumSet<EntityStatus> statuses, ActionType... actionTypes) throws SQLException {
        List<ActionCommonEntity> entities = new ArrayList<>();
        Connection con = IMEnv.getDB();

        StringBuilder query = new StringBuilder();
        if (actionTypes == null || actionTypes.length == 0) {
            // no type filter: select by the given statuses
            query.append("SELECT * FROM " + tableName + " WHERE " + ActionCommonEntityEnum.serverid.getFieldName() + "='" + DotcomConfig.selfId() + "'");
            // A null or empty statuses set drops the status condition entirely, so rows of every
            // status on this server are returned.
            if (statuses != null && !statuses.isEmpty()) {
                query.append(" AND " + ActionCommonEntityEnum.status.getFieldName() + " in (");
                // Each status code is quoted and the codes are joined by commas, so a set of two
                // statuses gives an IN list of two quoted codes.
                query.append(statuses.stream().map(status -> "'" + status.getCode() + "'").collect(Collectors.joining(",")) + ")");
            }
            if (userId != null) {
                query.append(" AND " + ActionCommonEntityEnum.listowner.getFieldName() + "= ?");
            }


            try (PreparedStatement select = con.prepareStatement(query.toString());) {
                // userId is the only placeholder in this branch, so it is always parameter 1.
                if (userId != null) {
                    select.setString(1, userId);
                }
                ResultSet rs = select.executeQuery();
                while (rs.next()) {
                    entities.add(fillInEntity(rs));
                }
            }
        } else {
            // filter by the given types, active actions only
            query.append("SELECT * FROM " + tableName + " WHERE " +
                    ActionCommonEntityEnum.type.getFieldName() + " in (");
            // Adds one placeholder per action type, so three types give "in (?,?,?)".
            query.append("?");
            for (int i = 1; i < actionTypes.length; i++) {
                query.append(",?");
            }
            query.append(")");
            query.append(" AND " + ActionCommonEntityEnum.serverid.getFieldName() + "='" + DotcomConfig.selfId() + "'");
            query.append(" AND " + ActionCommonEntityEnum.status.getFieldName() + "='" + EntityStatus.ACTIVE.getCode() + "'");
            if (userId != null) {
                query.append(" AND " + ActionCommonEntityEnum.listowner.getFieldName() + "= ?");
            }

            try (PreparedStatement select = con.prepareStatement(query.toString());) {
                for (int i = 0; i < actionTypes.length; i++) {
                    select.setString(i + 1, actionTypes[i].name());
                }
                if (userId != null) {
                    // The type placeholders occupy positions 1 to n, so userId takes n+1; with two
                    // types it binds at position 3.
                    select.setString(actionTypes.length + 1, userId);
                }
                ResultSet rs = select.executeQuery();
                while (rs.next()) {
                    entities.add(fillInEntity(rs));
                }
            }
        }
        return entities;
    }

    /**
     * Maps the id of each HISTORY row to its creation time for the given owner and list on this
     * server, and returns an empty map when there are none. The arguments come as listName then
     * listOwner, but the binds go owner first to match the order of the WHERE clause.
     */
    public Map<String, Date> getHistoryForDelete(String listName, String listOwner) throws SQLException {
        Connection con = IMEnv.getDB();
        Map<String, Date> ret = new HashMap<>();
        String q = "SELECT " + ActionCommonEntityEnum.id.getFieldName()
                + ", " + ActionCommonEntityEnum.creationtime.getFieldName()
                + " FROM " + tableName
                + " WHERE " +
                ActionCommonEntityEnum.listowner.getFieldName() + "=? " + " AND " +
                ActionCommonEntityEnum.listname.getFieldName() + "=? " + " AND " +
                ActionCommonEntityEnum.serverid.getFieldName() + "='" + DotcomConfig.selfId() + "'" + " AND " +
                ActionCommonEntityEnum.status.getFieldName() + " = '" + EntityStatus.HISTORY.getCode() + "'";

        try (PreparedStatement select = con.prepareStatement(q)) {
            select.setString(1, listOwner);
            select.setString(2, listName);

            ResultSet rs = select.executeQuery();
            while (rs.next()) {
                ret.put(rs.getString(ActionCommonEntityEnum.id.getFieldName()), rs.getTimestamp(ActionCommonEntityEnum.creationtime.getFieldName()));
            }
        }

        return ret;
    }

    /**
     * Renames only ACTIVE rows of the owner's list, so DELETED and HISTORY rows keep the old name.
     * No serverid condition is applied, so matching rows of every server are renamed.
     */
    public void handleRenameWorklist(String user, String originalListName, String newName) throws SQLException {
        Connection con = IMEnv.getDB();

        String q = "UPDATE " + tableName
                + " SET " + ActionCommonEntityEnum.listname.getFieldName() + "=? WHERE "
                + ActionCommonEntityEnum.listname.getFieldName() + "=? AND "
                + ActionCommonEntityEnum.listowner.getFieldName() + "=? "
                + " AND " + ActionCommonEntityEnum.status.getFieldName() + "=? ";

        try (PreparedStatement update = con.prepareStatement(q)) {
            update.setString(1, newName);
            update.setString(2, originalListName);
            update.setString(3, user);
            update.setString(4, EntityStatus.ACTIVE.getCode());

            update.execute();
        }
    }

    /**
     * Switches the ACTIVE rows of the owner's list to DELETED and leaves rows in other statuses
     * untouched; like the rename, it is not limited to this server. Afterwards getAllActiveAction
     * no longer returns these actions, while getIdForLast and getAllAction without types still do.
     */
    public void handleDeleteWorklist(String user, String listName) throws SQLException {
        Connection con = IMEnv.getDB();

        String q = "UPDATE " + tableName
                + " SET " + ActionCommonEntityEnum.status.getFieldName() + "=? WHERE "
                + ActionCommonEntityEnum.listname.getFieldName() + "=? AND "
                + ActionCommonEntityEnum.listowner.getFieldName() + "=? "
                + " AND " + ActionCommonEntityEnum.status.getFieldName() + "=? ";

        try (PreparedStatement update = con.prepareStatement(q)) {
            update.setString(1, EntityStatus.DELETED.getCode());
            update.setString(2, listName);
            update.setString(3, user);
            update.setString(4, EntityStatus.ACTIVE.getCode());

            update.execute();
        }
    }

    /**
     * Lists active non-NOTIFY actions whose owner starts with '#', across all servers, each
     * formatted as "owner/list action: TYPE". It sees the same rows that
     * deleteForbiddenGroupActions changes, since both use getForbiddenGroupActionWhere.
     */
    public List<String> getForbiddenGroupActions() throws SQLException {
        Connection con = IMEnv.getDB();
        List<String> ret = new ArrayList<>();
        String q = "SELECT " + ActionCommonEntityEnum.listowner.getFieldName()
                + ", " + ActionCommonEntityEnum.listname.getFieldName()
                + ", " + ActionCommonEntityEnum.type.getFieldName()
                + " FROM " + tableName
                + getForbiddenGroupActionWhere();

        try (PreparedStatement select = con.prepareStatement(q)) {
            ResultSet rs = select.executeQuery();
            while (rs.next()) {
                ret.add(rs.getString(ActionCommonEntityEnum.listowner.getFieldName()) + "/" + rs.getString(ActionCommonEntityEnum.listname.getFieldName()) + " action: " + rs.getString(ActionCommonEntityEnum.type.getFieldName()));
            }
        }
        return ret;

    }

    /**
     * Marks every row matched by the shared clause as DELETED, with no parameters to bind. Once
     * marked, those rows no longer meet the ACTIVE condition, so a second call changes nothing.
     */
    public void deleteForbiddenGroupActions() throws SQLException {
        Connection con = IMEnv.getDB();
        String q = "UPDATE " + tableName
                + " SET " + ActionCommonEntityEnum.status.getFieldName() + "='" + EntityStatus.DELETED.getCode() + "'"
                + getForbiddenGroupActionWhere();

        try (PreparedStatement update = con.prepareStatement(q)) {
            update.execute();
        }
    }

    /**
     * Shared WHERE clause: LIKE('#%') matches owners that begin with '#', the status must be
     * ACTIVE, and NOTIFY actions are left out. The clause starts with " WHERE ", so callers append
     * it directly after the table name or the SET part.
     */
    private String getForbiddenGroupActionWhere() {
        return " WHERE " + ActionCommonEntityEnum.listowner.getFieldName() + " LIKE('#%')  AND " +
                ActionCommonEntityEnum.status.getFieldName() + " = '" + EntityStatus.ACTIVE.getCode() + "' AND " +
                ActionCommonEntityEnum.type.getFieldName() + " != '" + ActionType.NOTIFY.name() + "'";
    }

    /**
     * Collects the distinct action types of this server's ACTIVE actions on one list; the HashSet
     * drops duplicates, so two COMPRESS actions give one entry. Each stored string is turned back
     * into an ActionType through ActionType.convert.
     */
    public HashSet<ActionType> getListActionTypes(String listOwner, String listName) throws SQLException {
        Connection con = IMEnv.getDB();
        HashSet<ActionType> ret = new HashSet<>();

        String q = "SELECT " + ActionCommonEntityEnum.type.getFieldName() + " FROM " + tableName
                + " WHERE "
                + ActionCommonEntityEnum.listowner.getFieldName() + "=? " + " AND "
                + ActionCommonEntityEnum.listname.getFieldName() + "=? " + " AND "
                + ActionCommonEntityEnum.serverid.getFieldName() + "='" + DotcomConfig.selfId() + "'" + " AND "
                + ActionCommonEntityEnum.status.getFieldName() + " = '" + EntityStatus.ACTIVE.getCode() + "'";

        try (PreparedStatement select = con.prepareStatement(q)) {
            select.setString(1, listOwner);
            select.setString(2, listName);

            ResultSet rs = select.executeQuery();
            while (rs.next()) {
                ret.add(ActionType.convert(rs.getString(ActionCommonEntityEnum.type.getFieldName())));
            }
        }
        return ret;
    }
}
