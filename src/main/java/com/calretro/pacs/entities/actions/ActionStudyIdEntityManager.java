/*
 * Stores links between actions and study ids in a table with no single-column key, where a row is
 * identified by the action id and study id pair. persist checks for that pair first and inserts
 * only when it is absent, and the pair check is also public. Reads turn the stored "Y" or "N"
 * processed flag back into a boolean, lookups by action go through the inherited field query, and
 * removal deletes listed study ids for one action using one reused prepared statement.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.BaseEntityManager;
import com.calretro.pacs.entities.SQLBuilder;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ActionStudyIdEntityManager extends BaseEntityManager<ActionStudyIdEntityEnum,
        ActionStudyIdEntity> {

    public ActionStudyIdEntityManager() {
        super(ActionStudyIdEntityEnum.class);
    }

    @Override
    protected ActionStudyIdEntity fillInEntity(ResultSet rs) throws SQLException {
        ActionStudyIdEntity entity = new ActionStudyIdEntity();
        entity.setActionId(rs.getString(ActionStudyIdEntityEnum.actionid.getFieldName()));
        entity.setStudyId(rs.getString(ActionStudyIdEntityEnum.studyid.getFieldName()));
        // getTimestamp returns a java.sql.Timestamp, which is a Date subclass; a null column gives
        // a null addDate.
        entity.setAddDate(rs.getTimestamp(ActionStudyIdEntityEnum.adddate.getFieldName()));
        // Anything other than exactly "Y", including null, reads back as not processed.
        entity.setProcessed("Y".equals(rs.getString(ActionStudyIdEntityEnum.processed.getFieldName())));

        return entity;
    }

    @Override
    public void insertEntity(ActionStudyIdEntity entity) throws SQLException {
        SQLBuilder sqlBuilder = new SQLBuilder(tableName);
        sqlBuilder.addParam(ActionStudyIdEntityEnum.actionid.getFieldName(), entity.getActionId());
        sqlBuilder.addParam(ActionStudyIdEntityEnum.studyid.getFieldName(), entity.getStudyId());
        sqlBuilder.addParam(ActionStudyIdEntityEnum.adddate.getFieldName(), entity.getAddDate());
        sqlBuilder.addParam(ActionStudyIdEntityEnum.processed.getFieldName(), entity.isProcessed() ? "Y" : "N");

        sqlBuilder.execute();
    }

    @Override
    public void persist(ActionStudyIdEntity entity) throws SQLException {
        // Persisting a pair that already exists does nothing, so repeated calls do not add
        // duplicate link rows.
        if (!exists(entity)) {
            super.persist(entity);
        }
    }

    private boolean exists(ActionStudyIdEntity entity) throws SQLException {
        return exists(entity.getActionId(), entity.getStudyId());
    }

    /**
     * Both the action id and the study id must match; either one alone does not count.
     */
    public boolean exists(String actionId, String studyId) throws SQLException {
        Connection con = EPDBConnector.tl_instance().getDB();
        String q = "SELECT 1 FROM " + tableName + " WHERE " + ActionStudyIdEntityEnum.actionid.getFieldName() + "=?"
                + " AND " + ActionStudyIdEntityEnum.studyid.getFieldName() + "=?";
        // The statement is closed by try-with-resources, and closing a JDBC statement also closes
        // its result set.
        try (PreparedStatement select = con.prepareStatement(q)) {
            select.setString(1, actionId);
            select.setString(2, studyId);

            ResultSet rs = select.executeQuery();

            // True as soon as one matching row exists; only the first row is read.
            return rs.next();
        }
    }

    public List<ActionStudyIdEntity> getStudyIdsByAction(String actionId) throws SQLException {
        // Looks up the link rows for one action through the inherited getEntitiesByField, with the
        // action id as the only bound value.
        return getEntitiesByField(ActionStudyIdEntityEnum.studyid, ActionStudyIdEntityEnum.actionid,
                new Object[]{actionId});
    }

    public void removeStudyIds(String actionId, List<String> removedList) throws SQLException {
        Connection con = EPDBConnector.tl_instance().getDB();
        String q = "DELETE FROM " + tableName + " WHERE " + ActionStudyIdEntityEnum.actionid.getFieldName() + "=? AND "
                + ActionStudyIdEntityEnum.studyid.getFieldName() + "=?";
        try (PreparedStatement delete = con.prepareStatement(q)) {
            // One prepared statement is reused for every study id, rebinding both parameters each
            // time; an empty list runs no delete, and a pair with no matching row simply deletes
            // nothing.
            for (String studyId : removedList) {
                delete.setString(1, actionId);
                delete.setString(2, studyId);

                delete.executeUpdate();
            }
        }
    }
}
