/*
 * Persists device target rows on the generic id-based manager. fillInEntity turns a result row
 * into a TargetEntity, updateEntity and insertEntity write one back, and three further methods
 * query or update by device type. Type and protocol cross the database as code strings, converted
 * both ways here. Column names come from TargetEntityEnum, so the enum and the SQL built here must
 * cover the same fields. Failures are mostly printed and absorbed: the write methods return
 * normally, isWsidExists returns false, and getDevicesByType returns null on a runtime error.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.BaseEntityIdManager;
import com.calretro.pacs.entities.SQLBuilder;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntityEnum;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TargetEntityManager extends BaseEntityIdManager<TargetEntityEnum, TargetEntity, String> {

    public TargetEntityManager() {
        super(TargetEntityEnum.class);
    }

    @Override
    protected TargetEntity fillInEntity(final ResultSet rs) throws SQLException {
        TargetEntity entity = new TargetEntity();
        entity.setId(rs.getString(TargetEntityEnum.id.getFieldName()));
        entity.setHost(rs.getString(TargetEntityEnum.host.getFieldName()));
        entity.setHostname(rs.getString(TargetEntityEnum.hostname.getFieldName()));
        entity.setPort(rs.getInt(TargetEntityEnum.port.getFieldName()));
        entity.setAe(rs.getString(TargetEntityEnum.ae.getFieldName()));
        // getByCodeStr is the read counterpart of the getCodeStr used in both write methods, so
        // stored codes round-trip.
        entity.setType(DeviceType.getByCodeStr(rs.getString(TargetEntityEnum.type.getFieldName())));
        // Likewise, getByCode pairs with the getCode used on write.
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
        entity.setRelpriInbound(rs.getInt(TargetEntityEnum.relpriInbound.getFieldName()));
        entity.setRelpriOutbound(rs.getInt(TargetEntityEnum.relpriOutbound.getFieldName()));
        entity.setNote(rs.getString(TargetEntityEnum.note.getFieldName()));
        return entity;
    }


    @Override
    public void updateEntity(final TargetEntity entity) {
        try {
            Connection con = IMEnv.getDB();
            String q = "UPDATE " + tableName
                    + " SET " + TargetEntityEnum.host.getFieldName() + "=?, "
                    + TargetEntityEnum.hostname.getFieldName() + "=?, "
                    + TargetEntityEnum.port.getFieldName() + "=?, "
                    + TargetEntityEnum.ae.getFieldName() + "=?, "
                    + TargetEntityEnum.type.getFieldName() + "=?, "
                    + TargetEntityEnum.protocol.getFieldName() + "=?, "
                    + TargetEntityEnum.recvTo.getFieldName() + "=?, "
                    + TargetEntityEnum.sendTo.getFieldName() + "=?, "
                    + TargetEntityEnum.categoryId.getFieldName() + "=?, "
                    + TargetEntityEnum.resourceNo.getFieldName() + "=?, "
                    + TargetEntityEnum.resourceDicom.getFieldName() + "=?, "
                    + TargetEntityEnum.resourceHttp.getFieldName() + "=?, "
                    + TargetEntityEnum.resourceReg.getFieldName() + "=?, "
                    + TargetEntityEnum.resourceDbAsReg.getFieldName() + "=?, "
                    + TargetEntityEnum.workstationid.getFieldName() + "=?, "
                    + TargetEntityEnum.relpriInbound.getFieldName() + "=?, "
                    + TargetEntityEnum.relpriOutbound.getFieldName() + "=?, "
                    + TargetEntityEnum.note.getFieldName() + "=? "
                    + "WHERE " + TargetEntityEnum.id.getFieldName() + "=?";
            // Indices are positional. Inserting a column after port in the SET list would shift ae
            // from 4 to 5 and every later index by one, so both lists must change together.
            try (PreparedStatement update = con.prepareStatement(q)) {
                update.setString(1, entity.getHost());
                update.setString(2, entity.getHostname());
                update.setInt(3, entity.getPort());
                update.setString(4, entity.getAe());
                // A null type or protocol is stored as SQL NULL instead of dereferencing the enum.
                update.setString(5, entity.getType() != null ? entity.getType().getCodeStr() : null);
                update.setString(6, entity.getProtocol() != null ? entity.getProtocol().getCode() : null);
                // The base setInteger helper binds the boxed Integer fields. The relpri pair also
                // goes through it, though they are read back with getInt.
                setInteger(update, 7, entity.getRecvTo());
                setInteger(update, 8, entity.getSendTo());
                setInteger(update, 9, entity.getCategoryId());
                update.setString(10, entity.getResourceNo());
                update.setString(11, entity.getResourceDicom());
                update.setString(12, entity.getResourceHttp());
                update.setString(13, entity.getResourceReg());
                update.setString(14, entity.getResourceDbAsReg());
                update.setString(15, entity.getWorkstationId());
                setInteger(update, 16, entity.getRelpriInbound());
                setInteger(update, 17, entity.getRelpriOutbound());
                update.setString(18, entity.getNote());
                update.setString(19, entity.getId());
                update.execute();
            }
        } catch (Exception ex) {
            // Any failure is only printed and nothing is rethrown or returned, so callers see no
            // sign of a failed update.
            ex.printStackTrace();
        }
    }

    @Override
    public void insertEntity(final TargetEntity entity) {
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
        sqlBuilder.addParam(TargetEntityEnum.relpriInbound.getFieldName(), entity.getRelpriInbound());
        sqlBuilder.addParam(TargetEntityEnum.relpriOutbound.getFieldName(), entity.getRelpriOutbound());
        sqlBuilder.addParam(TargetEntityEnum.note.getFieldName(), entity.getNote());
        // Only execute sits inside the try. A SQLException from it is reported via
        // Helper.defaultCatch and printed, and the method returns normally.
        try {
            sqlBuilder.execute();
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns every row whose type column equals the code of the given type; a null deviceType
     * throws inside the try and the method returns null. SQL errors are passed on to the caller.
     */
    public List<TargetEntity> getDevicesByType(final DeviceType deviceType) throws SQLException {
        List<TargetEntity> entities = new ArrayList<>();
        try {
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder(256);
            // The type code is written into the SQL text between single quotes rather than bound,
            // so the prepared statement has no parameters.
            query.append("SELECT * FROM ")
                    .append(tableName)
                    .append(" WHERE ")
                    .append(TargetEntityEnum.type.getFieldName())
                    .append("='")
                    .append(deviceType.getCodeStr())
                    .append("'");
            try (PreparedStatement select = con.prepareStatement(query.toString())) {
                ResultSet rs = select.executeQuery();
                // Each row goes through fillInEntity; with no matching rows the method returns an
                // empty list, not null.
                while (rs.next()) {
                    entities.add(fillInEntity(rs));
                }
            }
            return entities;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * For VIEWER rows whose ae is not empty, copies ae into the workstation id column and blanks
     * ae in one UPDATE. Running it again changes nothing, because the moved rows then have an
     * empty ae.
     */
    public void moveViewerAEtoWSID() {
        try {
            Connection con = IMEnv.getDB();
            // The workstation id assignment is listed first so it reads ae before ae is blanked,
            // even on databases that apply SET assignments left to right. Rows with a NULL ae are
            // skipped, since NULL != '' is not true in SQL.
            String q = "UPDATE " + tableName
                     + " SET " + TargetEntityEnum.workstationid.getFieldName() + "=" +  TargetEntityEnum.ae.getFieldName() + ", " //copy to wsid field
                     + TargetEntityEnum.ae.getFieldName() + "= ''  " //set ae field to empty
                     + "WHERE " + TargetEntityEnum.type.getFieldName() + "='" + DeviceType.VIEWER.getCode() + "' AND "
                     + TargetEntityEnum.ae.getFieldName() + " !=''"; //for viewer devices that have value in ae (TargetEntityEnum.ae) field only
            try (PreparedStatement update = con.prepareStatement(q)) {
                update.execute();
            }
        } catch (Exception ex) {
            // Failures are only printed; the caller gets no result either way.
            ex.printStackTrace();
        }
    }

    /**
     * True when some VIEWER row's workstation id is a prefix of viewerId, since the pattern is
     * that column followed by '%'. For example, a stored ABC matches ABC-01 and ABC but not AB. A
     * stored empty id yields the pattern '%', which matches any non-null viewerId.
     */
    public boolean isWsidExists(final String viewerId) {
        try {
            Connection con =IMEnv.getDB();
            StringBuilder query = new StringBuilder();
            // The bound viewerId is the LIKE subject and the column supplies the pattern, the
            // reverse of a usual column search.
            query.append("SELECT count(*) as sum FROM " + tableName + " WHERE "
                    + TargetEntityEnum.type.getFieldName() + "='" + DeviceType.VIEWER.getCode()
                    + "' AND ? like CONCAT("
                    + TargetEntityEnum.workstationid.getFieldName()
                    + ", '%')");
            try (PreparedStatement select = con.prepareStatement(query.toString())) {
                select.setString(1, viewerId);
                ResultSet rs = select.executeQuery();
                // COUNT(*) without GROUP BY returns exactly one row, so next is called once
                // unchecked and the alias sum is read.
                rs.next();
                return rs.getInt("sum") > 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any exception ends here as false, the same answer as no match.
        return false;
    }
}
