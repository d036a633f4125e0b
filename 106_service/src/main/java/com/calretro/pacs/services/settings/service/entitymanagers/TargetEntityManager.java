/*
 * Loads and stores device targets (host, port, AE title, type, protocol, timeouts, category,
 * resource fields and workstation id) in the table the base manager resolves from
 * TargetEntityEnum. fillInEntity turns one row into a TargetEntity and is reused by
 * getWebservices. insertEntity builds its statement with SQLBuilder, while updateEntity and the
 * other queries assemble SQL by hand on the IMEnv connection. Type and protocol are stored as code
 * strings and mapped back through DeviceType and DeviceProtocols when read. Viewer rows carry a
 * workstation id that moveViewerAEtoWSID fills from the AE column and isWsidExists matches by
 * prefix.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.BaseEntityManager;
import com.calretro.pacs.entities.SQLBuilder;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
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
        // port is read with rs.getInt, which by JDBC rules gives 0 for a SQL NULL, while recvTo,
        // sendTo and categoryId go through getInteger.
        entity.setPort(rs.getInt(TargetEntityEnum.port.getFieldName()));
        entity.setAe(rs.getString(TargetEntityEnum.ae.getFieldName()));
        // type is looked up with getByCodeStr and protocol with getByCode. These are the same code
        // forms that updateEntity and insertEntity write.
        entity.setType(DeviceType.getByCodeStr(rs.getString(TargetEntityEnum.type.getFieldName())));
        entity.setProtocol(DeviceProtocols.getByCode(rs.getString(TargetEntityEnum.protocol.getFieldName())));
        entity.setRecvTo(getInteger(rs, TargetEntityEnum.recvTo.getFieldName()));
        entity.setSendTo(getInteger(rs, TargetEntityEnum.sendTo.getFieldName()));
        entity.setCategoryId(getInteger(rs, TargetEntityEnum.categoryId.getFieldName()));
        entity.setResourceNo(rs.getString(TargetEntityEnum.resourceNo.getFieldName()));
        entity.setResourceDicom(rs.getString(TargetEntityEnum.resourceDicom.getFieldName()));
        entity.setResourceHttp(rs.getString(TargetEntityEnum.resourceHttp.getFieldName()));
        entity.setResourceReg(rs.getString(TargetEntityEnum.resourceReg.getFieldName()));
        entity.setResourceDbAsReg(rs.getString(TargetEntityEnum.resourceDbAsReg.getFieldName()));
        entity.setWorkstationId(rs.getString(TargetEntityEnum.workstationid.getFieldName()));

        return entity;
    }

    @Override
    public void updateEntity(TargetEntity entity) {
        try {
            // shared connection, not closed here
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder(256);
            // Fifteen SET columns are followed by the id in WHERE. This order must match parameter
            // indexes 1 to 16 below, so any new column needs both lists changed together.
            query.append("UPDATE ").append(tableName).append(" SET ")
                .append(TargetEntityEnum.host.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.hostname.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.port.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.ae.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.type.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.protocol.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.recvTo.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.sendTo.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.categoryId.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.resourceNo.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.resourceDicom.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.resourceHttp.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.resourceReg.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.resourceDbAsReg.getFieldName()).append("=?, ")
                .append(TargetEntityEnum.workstationid.getFieldName()).append("=?")
                .append(" WHERE ").append(TargetEntityEnum.id.getFieldName()).append("=?");
            try (PreparedStatement update = con.prepareStatement(query.toString())) {
                update.setString(1, entity.getHost());
                update.setString(2, entity.getHostname());
                update.setInt(3, entity.getPort());
                update.setString(4, entity.getAe());
                // A null type or protocol is written as SQL NULL instead of a code.
                update.setString(5, entity.getType() != null ? entity.getType().getCodeStr() : null);
                update.setString(6, entity.getProtocol() != null ? entity.getProtocol().getCode() : null);
                setInteger(update, 7, entity.getRecvTo());
                setInteger(update, 8, entity.getSendTo());
                setInteger(update, 9, entity.getCategoryId());
                update.setString(10, entity.getResourceNo());
                update.setString(11, entity.getResourceDicom());
                update.setString(12, entity.getResourceHttp());
                update.setString(13, entity.getResourceReg());
                update.setString(14, entity.getResourceDbAsReg());
                update.setString(15, entity.getWorkstationId());
                // The String id is the last parameter and is bound to the WHERE clause, so only
                // the row with that key changes.
                update.setString(16, entity.getId());
                update.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void insertEntity(TargetEntity entity) {
        // Writes the same columns as updateEntity plus id. SQLBuilder receives recvTo, sendTo and
        // categoryId as they are, nulls included.
        SQLBuilder sqlBuilder = new SQLBuilder(tableName);
        sqlBuilder.addParam(TargetEntityEnum.id.getFieldName(), entity.getId());
        sqlBuilder.addParam(TargetEntityEnum.host.getFieldName(), entity.getHost());
        sqlBuilder.addParam(TargetEntityEnum.hostname.getFieldName(), entity.getHostname());
        sqlBuilder.addParam(TargetEntityEnum.port.getFieldName(), entity.getPort());
        sqlBuilder.addParam(TargetEntityEnum.ae.getFieldName(), entity.getAe());
        sqlBuilder.addParam(TargetEntityEnum.type.getFieldName(), entity.getType() != null ? entity.getType().getCodeStr() : null);
        sqlBuilder.addParam(TargetEntityEnum.protocol.getFieldName(), entity.getProtocol() != null ? entity.getProtocol().getCode() : null);
        sqlBuilder.addParam(TargetEntityEnum.recvTo.getFieldName(), entity.getRecvTo());
        sqlBuilder.addParam(TargetEntityEnum.sendTo.getFieldName(), entity.getSendTo());
        sqlBuilder.addParam(TargetEntityEnum.categoryId.getFieldName(), entity.getCategoryId());
        sqlBuilder.addParam(TargetEntityEnum.resourceNo.getFieldName(), entity.getResourceNo());
        sqlBuilder.addParam(TargetEntityEnum.resourceDicom.getFieldName(), entity.getResourceDicom());
        sqlBuilder.addParam(TargetEntityEnum.resourceHttp.getFieldName(), entity.getResourceHttp());
        sqlBuilder.addParam(TargetEntityEnum.resourceReg.getFieldName(), entity.getResourceReg());
        sqlBuilder.addParam(TargetEntityEnum.resourceDbAsReg.getFieldName(), entity.getResourceDbAsReg());
        sqlBuilder.addParam(TargetEntityEnum.workstationid.getFieldName(), entity.getWorkstationId());
        try {
            sqlBuilder.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every target whose type column equals the web-service code string. The list is empty
     * when none exist, but the method returns null when the query fails, so callers must check for
     * both.
     */
    public List<TargetEntity> getWebservices() {
        try {
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder(256);
            query.append("SELECT * FROM ").append(tableName)
                    .append(" WHERE ").append(TargetEntityEnum.type.getFieldName()).append("='").append(DeviceType.WEB_SERVICE.getCodeStr()).append("'");
            try (PreparedStatement select = con.prepareStatement(query.toString())) {
                List<TargetEntity> entities = new ArrayList<>();
                ResultSet rs = select.executeQuery();
                while (rs.next()) {
                    entities.add(fillInEntity(rs));
                }
                return entities;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * For each viewer target with a non-empty AE, moves the AE value into workstationid and clears
     * ae. For example, ae 'VIEW1' becomes workstationid 'VIEW1' with ae ''. Rows already moved
     * have ae '' and fail the WHERE test, so a second run changes nothing.
     */
    public void moveViewerAEtoWSID() {
        try {
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder(256);
            query.append("UPDATE ").append(tableName).append(" SET ")
                .append(TargetEntityEnum.workstationid.getFieldName()).append("=").append(TargetEntityEnum.ae.getFieldName()).append(", ")
                .append(TargetEntityEnum.ae.getFieldName()).append("= '' ")
                .append(" WHERE ").append(TargetEntityEnum.type.getFieldName()).append("='").append(DeviceType.VIEWER.getCode()).append("'")
                .append(" AND ").append(TargetEntityEnum.ae.getFieldName()).append(" !=''");
            try (PreparedStatement update = con.prepareStatement(query.toString())) {
                update.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tells whether any viewer target's workstation id is a prefix of viewerId. For example, a
     * stored workstationid 'WS1' matches viewerId 'WS1-03' because 'WS1-03' LIKE 'WS1%' holds, and
     * a stored empty workstation id matches any viewerId. Returns false when no row matches or the
     * query fails.
     */
    public boolean isWsidExists(String viewerId) {
        try {
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder();
            query.append("SELECT count(*) as sum FROM " + tableName
                    + " WHERE " + TargetEntityEnum.type.getFieldName() + "='" + DeviceType.VIEWER.getCode() +
                    "' AND ? like CONCAT(" + TargetEntityEnum.workstationid.getFieldName() + ", '%')");
            try (PreparedStatement select = con.prepareStatement(query.toString())) {
                select.setString(1, viewerId);
                ResultSet rs = select.executeQuery();
                // count(*) yields exactly one row, whose value is read through the alias sum.
                rs.first();
                return rs.getInt("sum") > 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

}
