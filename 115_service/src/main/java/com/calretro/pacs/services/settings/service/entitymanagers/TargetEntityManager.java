/*
 * Manages target device rows on top of DVCLEntityManagerBase, wrapping each record as a
 * TargetEntity. It adds a lookup by device type, a one-shot migration that moves viewer AE titles
 * into the workstation id column, and a check of whether a viewer id matches any stored
 * workstation id.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.DVCLEntityManagerBase;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntityEnum;

import mellevex.imsession.IMEnv;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

public class TargetEntityManager extends DVCLEntityManagerBase<TargetEntityEnum, TargetEntity> {

    public TargetEntityManager() {
        super(TargetEntityEnum.class);
    }

    /**
     * Returns null rather than an empty list if the lookup throws. A null deviceType also ends
     * here, through the NullPointerException from getCodeStr.
     */
    public List<TargetEntity> getDevicesByType(DeviceType deviceType) {
        try {
            return getEntitiesByField(TargetEntityEnum.type, deviceType.getCodeStr());
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }
        return null;
    }

    /**
     * In one UPDATE on viewer rows with a non-empty ae, copies ae into workstationid and blanks
     * ae. The right-hand sides read the old ae value. Because ae is left empty, running it again
     * changes no further rows.
     */
    public void moveViewerAEtoWSID() {
        try {
            Connection con = IMEnv.getDB();
            String q = "UPDATE " + m_tableName + " SET " + TargetEntityEnum.workstationid.getDbName() + "=" + TargetEntityEnum.ae.getDbName()+", "+TargetEntityEnum.ae.getDbName()+"= ''  WHERE "
                    + TargetEntityEnum.type.getDbName() + "='" + DeviceType.VIEWER.getCode() + "' AND " + TargetEntityEnum.ae.getDbName()+" !=''";
            try (PreparedStatement update = con.prepareStatement(q)) {
                update.execute();
            }
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }
    }


    /**
     * True when any viewer row's workstationid is a prefix of viewerId: a stored "WS1" becomes the
     * pattern "WS1%", which matches viewerId "WS1-A". Returns false on any error.
     */
    public boolean isWsidExists(String viewerId) {
        try {
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder();
            query.append("SELECT count(*) as sum FROM " + m_tableName + " WHERE " + TargetEntityEnum.type.getDbName() + "='" + DeviceType.VIEWER.getCode() + "' AND ? like CONCAT(" + TargetEntityEnum.workstationid.getDbName() + ", '%')");

            try (PreparedStatement select = con.prepareStatement(query.toString())) {
                select.setString(1, viewerId);
                ResultSet rs = select.executeQuery();
                // count(*) always yields exactly one row, so next() is not checked.
                rs.next();
                return rs.getInt("sum") > 0;

            }
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }
        return false;
    }

    @Override
    protected TargetEntity createNewEntity(DBLDSRecord record) {
        return new TargetEntity(record);
    }
}
