/*
 * Manages workstation sign-on rows in the base class's tableName, with every column name taken
 * from UserWorkstationEntityEnum. insertEntity writes all five columns through SQLBuilder, while
 * updateEntity rewrites only the sign-on time of the row matching user, ip and cookie code.
 * getLatest reads rows back through fillInEntity, newest first. remove clears a user's rows, and
 * removeOld clears rows whose sign-on is older than a given interval. SQLExceptions are passed to
 * Helper.defaultCatch instead of reaching the caller.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.BaseEntityCompositeIdManager;
import com.calretro.pacs.entities.SQLBuilder;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserWorkstationEntityManager extends BaseEntityCompositeIdManager<UserWorkstationEntityEnum, UserWorkstationEntity> implements UserWorkstationEntityManagerIf {

    private static UserWorkstationEntityManager manager;
    /**
     * Synchronized lazy creation keeps one shared manager even when first calls race.
     */
    public static synchronized UserWorkstationEntityManager getInstance() {
        if (manager == null)
            manager = new UserWorkstationEntityManager();
        return manager;
    }
    protected UserWorkstationEntityManager() {
        super(UserWorkstationEntityEnum.class);
    }

    @Override
    protected UserWorkstationEntity fillInEntity(ResultSet rs) throws SQLException {
        String userId = rs.getString(UserWorkstationEntityEnum.userId.getFieldName());
        String ip = rs.getString(UserWorkstationEntityEnum.ip.getFieldName());
        String userAgent = rs.getString(UserWorkstationEntityEnum.userAgent.getFieldName());
        String cookieCode = rs.getString(UserWorkstationEntityEnum.cookieCode.getFieldName());
        // The timestamp becomes a Date through its millisecond value, so precision below a
        // millisecond is dropped.
        Date signonTime = new Date(rs.getTimestamp(UserWorkstationEntityEnum.signonTime.getFieldName()).getTime());
        UserWorkstationEntity entity = new UserWorkstationEntity(userId, ip, userAgent, cookieCode, signonTime);
        return entity;
    }

    @Override
    public void updateEntity(UserWorkstationEntity entity) throws SQLException {
        try {
            Connection con = IMEnv.getDB();
            // Only the sign-on time is rewritten; the row is found by the same three parts that
            // form the entity's id, so the user agent stays as first stored.
            String q = "UPDATE " + tableName + " SET " + UserWorkstationEntityEnum.signonTime.getFieldName() +
                "=?  WHERE " + UserWorkstationEntityEnum.userId.getFieldName() + "=? AND " + UserWorkstationEntityEnum.ip.getFieldName() +
                "=? AND " + UserWorkstationEntityEnum.cookieCode.getFieldName() + "=?";
            Helper.DEBUG("update UserWorkstation: " + q + " (" + entity.getSignonTime() + "," + entity.getUserId() + "," + entity.getIp() + ")");
            try (PreparedStatement update = con.prepareStatement(q)) {
                Timestamp ts = new Timestamp(entity.getSignonTime().getTime());
                update.setTimestamp(1, ts);
                update.setString(2, entity.getUserId());
                update.setString(3, entity.getIp());
                update.setString(4, entity.getCookieCode());
                update.execute();
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
    }

    @Override
    public void insertEntity(UserWorkstationEntity entity) {
        // The builder receives each column name with its value, with the sign-on time as a
        // Timestamp; an SQLException from execute goes to defaultCatch rather than being thrown.
        SQLBuilder sqlBuilder = new SQLBuilder(tableName);
        sqlBuilder.addParam(UserWorkstationEntityEnum.userId.getFieldName(), entity.getUserId());
        sqlBuilder.addParam(UserWorkstationEntityEnum.ip.getFieldName(), entity.getIp());
        sqlBuilder.addParam(UserWorkstationEntityEnum.userAgent.getFieldName(), entity.getUserAgent());
        sqlBuilder.addParam(UserWorkstationEntityEnum.cookieCode.getFieldName(), entity.getCookieCode());
        Timestamp ts = new Timestamp(entity.getSignonTime().getTime());
        sqlBuilder.addParam(UserWorkstationEntityEnum.signonTime.getFieldName(), ts);

        Helper.DEBUG("insert UserWorkstation (" + entity.getUserId() + "," + entity.getIp() + "," + entity.getSignonTime() + ")");
        try {
            sqlBuilder.execute();
        }catch(SQLException e) {
            Helper.defaultCatch(e);
        }
    }

    @Override
    public void remove(String userId){
        try {
            Connection con = IMEnv.getDB();
            // Deletes every workstation row of the user, whatever its ip or cookie code.
            String q = "DELETE FROM " + tableName + " WHERE " + UserWorkstationEntityEnum.userId.getFieldName() + "=?";
            Helper.DEBUG("delete from UserWorkstation where userid=" + userId);
            try (PreparedStatement ps = con.prepareStatement(q)) {
                ps.setString(1, userId);
                ps.execute();
            }
        }catch(SQLException e){
            Helper.defaultCatch(e);
        }
    }

    @Override
    public void removeOld(int intervalInSeconds){
        try {
            Connection con = IMEnv.getDB();
            // The database does the time arithmetic against its own now(); with intervalInSeconds
            // 3600, a row signed on at 09:00 is deleted once now() passes 10:00.
            String q = "DELETE FROM " + tableName + " WHERE " + UserWorkstationEntityEnum.signonTime.getFieldName() + " + interval ? second < now()";
            Helper.DEBUG("delete from UserWorkstation where signonTime + " + intervalInSeconds + " seconds < now");
            try (PreparedStatement ps = con.prepareStatement(q)) {
                ps.setInt(1, intervalInSeconds);
                ps.execute();
            }
        }catch(SQLException e){
            Helper.defaultCatch(e);
        }
    }

    @Override
    public List<UserWorkstationEntity> getLatest(String userId, String ip, String userAgent) {
        // Created before the try so that, after an SQLException, rows already read are still
        // returned; no match gives an empty list.
        List<UserWorkstationEntity> result = new ArrayList<>();
        try {
            Connection con = IMEnv.getDB();
            // SELECT * supplies all five columns fillInEntity reads; cookie code is not filtered,
            // so rows of every cookie code come back, newest sign-on first.
            String q = "SELECT * FROM " + tableName + " WHERE " + UserWorkstationEntityEnum.userId.getFieldName() + "=? AND "
                + UserWorkstationEntityEnum.ip.getFieldName() + "=? AND " + UserWorkstationEntityEnum.userAgent.getFieldName()
                + "=? ORDER BY " + UserWorkstationEntityEnum.signonTime.getFieldName() + " DESC";
            try (PreparedStatement ps = con.prepareStatement(q)) {
                ps.setString(1, userId);
                ps.setString(2, ip);
                ps.setString(3, userAgent);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        result.add(fillInEntity(rs));
                    }
                }
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
        return result;
    }
}
