/*
 * Reads and writes user-to-right pairs through the generic composite-id manager, which is given
 * the column enum and provides the tableName field used in every statement here. fillInEntity and
 * insertEntity translate between rows and UserEffectiveRightsEntity using the column names the
 * enum resolved. Updates do nothing, so a pair is only added, deleted or renamed. deleteUser and
 * updateRightKeyChange issue their own statements on the IMEnv connection.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.BaseEntityCompositeIdManager;
import com.calretro.pacs.entities.EntityEnum;
import com.calretro.pacs.entities.SQLBuilder;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UserEffectiveRightsEntityManager extends BaseEntityCompositeIdManager<UserEffectiveRightsEntityEnum, UserEffectiveRightsEntity>  {
    private static UserEffectiveRightsEntityManager manager;

    /**
     * Lazily builds the single manager that UserEffectiveRightsEntity.commit and other callers
     * share.
     */
    public static synchronized UserEffectiveRightsEntityManager getInstance() {
        if (manager == null) {
            manager = new UserEffectiveRightsEntityManager();
        }
        return manager;
    }

    protected UserEffectiveRightsEntityManager(){
        super(UserEffectiveRightsEntityEnum.class);
    }


    @Override
    protected UserEffectiveRightsEntity fillInEntity(ResultSet rs) throws SQLException {

        String userId = rs.getString(UserEffectiveRightsEntityEnum.userId.getFieldName());
        String rightId = rs.getString(UserEffectiveRightsEntityEnum.rightId.getFieldName());

        return new UserEffectiveRightsEntity(userId, rightId);
    }

    @Override
    public void updateEntity(UserEffectiveRightsEntity entity) throws SQLException {
        //not updating
    }

    @Override
    public void insertEntity(UserEffectiveRightsEntity entity) throws SQLException {
        // Adds one row with the two column values; any SQLException from execute reaches the
        // caller.
        SQLBuilder sqlBuilder = new SQLBuilder(tableName);

        sqlBuilder.addParam(UserEffectiveRightsEntityEnum.userId.getFieldName(), entity.getUserId());
        sqlBuilder.addParam(UserEffectiveRightsEntityEnum.rightId.getFieldName(), entity.getRightId());

        sqlBuilder.execute();
    }

    /**
     * Removes every right row of the user; errors propagate as SQLException instead of being
     * logged.
     */
    public void deleteUser(String userId) throws SQLException {
        Connection con = IMEnv.getDB();

        StringBuilder query = new StringBuilder();
        String sql = "DELETE FROM " + tableName + " WHERE " + UserEffectiveRightsEntityEnum.userId.getFieldName() + "=?";
        query.append(sql);

        try(PreparedStatement delete = con.prepareStatement(query.toString())){
            delete.setObject(1, userId);
            delete.executeUpdate();
        }
    }

    /** getEntityById by the id's parts: user id and right id. */
    public UserEffectiveRightsEntity getEntity(String... idParts) throws SQLException {
        // The parts must come in id order, user id first, then right id, as in getEntity("u1",
        // "r7").
        return getEntityById(String.join(EntityEnum.MULTIPLE_ID_SEPARATOR, idParts));
    }

    /**
     * Renames a right key in every user's effective rights. An SQL error is logged.
     */
    public void updateRightKeyChange(String from, String to) {
        // The same column appears in SET and WHERE, so index 1 takes the new key and index 2 the
        // old one.
        String field = UserEffectiveRightsEntityEnum.rightId.getFieldName();
        try (PreparedStatement update = IMEnv.getDB().prepareStatement("UPDATE " + tableName + " SET " + field + "=? WHERE " + field + "=?")) {
            update.setString(1, to);
            update.setString(2, from);
            update.executeUpdate();
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
    }
}
