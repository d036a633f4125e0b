/*
 * Reads and writes target rows over JDBC, converting between result rows and TargetEntity objects
 * with the column names resolved by TargetEntityEnum. Each method builds its SQL from the
 * inherited tableName and those column names, and every reader maps rows through fillInEntity.
 * Values are passed as bind parameters, except the Webservice type letter, which is spliced into
 * the SQL as a quoted literal. Failures are printed and swallowed: the writers return normally,
 * the list queries return null and getDevice returns null.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.services.settings.client.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.services.settings.client.descriptors.devices.DeviceType;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntityEnum;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TargetEntityManager extends BaseEntityManager<TargetEntityEnum, TargetEntity, String> {

    public TargetEntityManager() {
        super(TargetEntityEnum.class);
    }

    @Override
    protected TargetEntity fillInEntity(ResultSet rs) throws SQLException {
        TargetEntity entity = new TargetEntity();
        entity.setId(rs.getString(TargetEntityEnum.id.getFieldName()));
        entity.setHost(rs.getString(TargetEntityEnum.host.getFieldName()));
        entity.setHostname(rs.getString(TargetEntityEnum.hostname.getFieldName()));
        entity.setPort(rs.getInt(TargetEntityEnum.port.getFieldName()));
        entity.setAe(rs.getString(TargetEntityEnum.ae.getFieldName()));
        entity.setApplicationId(rs.getString(TargetEntityEnum.applicationId.getFieldName()));
        entity.setFacilityId(rs.getString(TargetEntityEnum.facilityId.getFieldName()));
        entity.setType(DeviceType.getByLetter(rs.getString(TargetEntityEnum.type.getFieldName())));
        entity.setProtocol(DeviceProtocols.getByCode(rs.getString(TargetEntityEnum.protocol.getFieldName())));
        entity.setRecvTo(getInteger(rs, TargetEntityEnum.recvTo.getFieldName()));
        entity.setSendTo(getInteger(rs, TargetEntityEnum.sendTo.getFieldName()));
        entity.setCategoryId(getInteger(rs, TargetEntityEnum.categoryId.getFieldName()));
        entity.setResourceNo(rs.getString(TargetEntityEnum.resourceNo.getFieldName()));
        entity.setResourceDicom(rs.getString(TargetEntityEnum.resourceDicom.getFieldName()));
        entity.setResourceHttp(rs.getString(TargetEntityEnum.resourceHttp.getFieldName()));
        entity.setResourceReg(rs.getString(TargetEntityEnum.resourceReg.getFieldName()));
        entity.setResourceDbAsReg(rs.getString(TargetEntityEnum.resourceDbAsReg.getFieldName()));
        return entity;
    }

    @Override
    public void updateEntity(TargetEntity entity) {
        try {
            Connection con = IMEnv.getDB();
            // Placeholder order matters: indexes 1 to 16 follow this SET list and 17 is the WHERE
            // id. Inserting a column in the middle shifts every later index by one.
            String q = "UPDATE " + tableName + " SET "
                    + TargetEntityEnum.host.getFieldName() + "=?, "
                    + TargetEntityEnum.hostname.getFieldName() + "=?, "
                    + TargetEntityEnum.port.getFieldName() + "=?, "
                    + TargetEntityEnum.ae.getFieldName() + "=?, "
                    + TargetEntityEnum.applicationId.getFieldName() + "=?, "
                    + TargetEntityEnum.facilityId.getFieldName() + "=?, "
                    + TargetEntityEnum.type.getFieldName() + "=?, "
                    + TargetEntityEnum.protocol.getFieldName() + "=?, "
                    + TargetEntityEnum.recvTo.getFieldName() + "=?, "
                    + TargetEntityEnum.sendTo.getFieldName() + "=?, "
                    + TargetEntityEnum.categoryId.getFieldName() + "=?, "
                    + TargetEntityEnum.resourceNo.getFieldName() + "=?, "
                    + TargetEntityEnum.resourceDicom.getFieldName() + "=?, "
                    + TargetEntityEnum.resourceHttp.getFieldName() + "=?, "
                    + TargetEntityEnum.resourceReg.getFieldName() + "=?, "
                    + TargetEntityEnum.resourceDbAsReg.getFieldName() + "=?" +
                    " WHERE " + TargetEntityEnum.id.getFieldName() + "=?";

            try (PreparedStatement update = con.prepareStatement(q)) {
                update.setString(1, entity.getHost());
                update.setString(2, entity.getHostname());
                // setInt unboxes the port, so a null port throws here, the catch below prints it
                // and no row changes.
                update.setInt(3, entity.getPort());
                update.setString(4, entity.getAe());
                update.setString(5, entity.getApplicationId());
                update.setString(6, entity.getFacilityId());
                // Enums go in as their letter or code; a null enum writes NULL.
                update.setString(7, entity.getType() != null ? entity.getType().getLetter() : null);
                update.setString(8, entity.getProtocol() != null ? entity.getProtocol().getCode() : null);
                setInteger(update, 9, entity.getRecvTo());
                setInteger(update, 10, entity.getSendTo());
                setInteger(update, 11, entity.getCategoryId());
                update.setString(12, entity.getResourceNo());
                update.setString(13, entity.getResourceDicom());
                update.setString(14, entity.getResourceHttp());
                update.setString(15, entity.getResourceReg());
                update.setString(16, entity.getResourceDbAsReg());
                update.setString(17, entity.getId());
                // The affected-row count is not checked, so an id with no matching row changes
                // nothing and raises no error.
                update.execute();
            }
        } catch (Exception ex) {
            // Any failure, from getting the connection to executing, stops here and is not passed
            // to the caller.
            ex.printStackTrace();
        }
    }

    @Override
    public void insertEntity(TargetEntity entity) {
        SQLBuilder sqlBuilder = new SQLBuilder(tableName);
        sqlBuilder.addParam(TargetEntityEnum.id.getFieldName(), entity.getId()); //set id manually
        sqlBuilder.addParam(TargetEntityEnum.host.getFieldName(), entity.getHost());
        sqlBuilder.addParam(TargetEntityEnum.hostname.getFieldName(), entity.getHostname());
        sqlBuilder.addParam(TargetEntityEnum.port.getFieldName(), entity.getPort());
        sqlBuilder.addParam(TargetEntityEnum.ae.getFieldName(), entity.getAe());
        sqlBuilder.addParam(TargetEntityEnum.applicationId.getFieldName(), entity.getApplicationId());
        sqlBuilder.addParam(TargetEntityEnum.facilityId.getFieldName(), entity.getFacilityId());
        sqlBuilder.addParam(TargetEntityEnum.type.getFieldName(), entity.getType() != null ? entity.getType().getLetter() : null);
        sqlBuilder.addParam(TargetEntityEnum.protocol.getFieldName(), entity.getProtocol() != null ? entity.getProtocol().getCode() : null);
        sqlBuilder.addParam(TargetEntityEnum.recvTo.getFieldName(), entity.getRecvTo());
        sqlBuilder.addParam(TargetEntityEnum.sendTo.getFieldName(), entity.getSendTo());
        sqlBuilder.addParam(TargetEntityEnum.categoryId.getFieldName(), entity.getCategoryId());
        sqlBuilder.addParam(TargetEntityEnum.resourceNo.getFieldName(), entity.getResourceNo());
        sqlBuilder.addParam(TargetEntityEnum.resourceDicom.getFieldName(), entity.getResourceDicom());
        sqlBuilder.addParam(TargetEntityEnum.resourceHttp.getFieldName(), entity.getResourceHttp());
        sqlBuilder.addParam(TargetEntityEnum.resourceReg.getFieldName(), entity.getResourceReg());
        sqlBuilder.addParam(TargetEntityEnum.resourceDbAsReg.getFieldName(), entity.getResourceDbAsReg());
        try {
            sqlBuilder.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns Webservice-type targets whose host column equals host. An empty list means no match,
     * while null means the query failed.
     */
    public List<TargetEntity> getWebservicesByHost(String host) {
        List<TargetEntity> entities = new ArrayList<>();
        try {
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder();
            // Only the host is bound; the type letter is concatenated, so the SQL text reads WHERE
            // host column=? and type column='letter'.
            query.append("SELECT * FROM " + tableName + " WHERE " + TargetEntityEnum.host.getFieldName()
                    + "=? and " + TargetEntityEnum.type.getFieldName() + "='" + DeviceType.Webservice.getLetter() + "'");
            try (PreparedStatement select = con.prepareStatement(query.toString())) {
                select.setString(1, host);
                // Closing the statement at the end of this try also closes the result set.
                ResultSet rs = select.executeQuery();
                while (rs.next())
                    entities.add(fillInEntity(rs));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return entities;
    }

    /**
     * Same as getWebservicesByHost without the host filter. It also returns null rather than an
     * empty list on failure.
     */
    public List<TargetEntity> getWebservices() {
        List<TargetEntity> entities = new ArrayList<>();
        try {
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder(256);
            query.append("SELECT * FROM ").append(tableName).append(" WHERE ")
                    .append(TargetEntityEnum.type.getFieldName())
                    .append("='").append(DeviceType.Webservice.getLetter()).append("'");
            try (PreparedStatement select = con.prepareStatement(query.toString())) {
                ResultSet rs = select.executeQuery();
                while (rs.next())
                    entities.add(fillInEntity(rs));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return entities;
    }

    /**
     * Looks up one target by id. It returns null both when no row matches and when the query
     * fails, so callers can't tell the two apart.
     */
    public TargetEntity getDevice(String deviceId) {
        try {
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder(256);
            query.append("SELECT * FROM ").append(tableName).append(" WHERE ")
                    .append(TargetEntityEnum.id.getFieldName()).append("=?");
            try (PreparedStatement select = con.prepareStatement(query.toString())) {
                select.setString(1, deviceId);
                ResultSet rs = select.executeQuery();
                // Only the first row is read if several rows share the id.
                if (rs.next())
                    return fillInEntity(rs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
