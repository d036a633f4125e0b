/*
 * Manages target device rows keyed by a string id, and adds a lookup by type plus two operations
 * that apply only to viewers. Viewer rows are recognised by the VIEWER device type code. Both
 * viewer operations pass failures to Helper.defaultCatch instead of throwing.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.DVCLEntityManagerSingleStrId;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntityEnum;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class TargetEntityManager extends DVCLEntityManagerSingleStrId<TargetEntityEnum, TargetEntity> {

    public TargetEntityManager() {
        super(TargetEntityEnum.class);
    }

    @Override
    protected TargetEntity createNewEntity(DBLDSRecord record) {
        return new TargetEntity(record);
    }
    
    /**
     * Compares the type column with the type's string code. A null deviceType throws
     * NullPointerException before any query runs.
     */
    public List<TargetEntity> getDevicesByType(DeviceType deviceType) throws SQLException {
        return getEntitiesByField(TargetEntityEnum.type, deviceType.getCodeStr());
    }

    /**
     * For viewer rows with a non-empty AE, copies the AE into workstationid and blanks the AE in
     * the same statement. Rows whose AE is already blank are skipped, so a second run changes
     * nothing.
     */
    public void moveViewerAEtoWSID() {
        try{
            String q = "UPDATE " + m_tableName + " SET " + TargetEntityEnum.workstationid.getDbName() + "=" + 
                      TargetEntityEnum.ae.getDbName() + ", " + TargetEntityEnum.ae.getDbName() + 
                      "= ''  WHERE " + TargetEntityEnum.type.getDbName() + "=? AND " + TargetEntityEnum.ae.getDbName() + " !=''";
            EPDBConnector.executeCachedUpdate(q, DeviceType.VIEWER.getCode());
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        } 
    }
    
    /**
     * Counts viewer rows whose workstationid is a prefix of viewerId, because viewerId LIKE
     * workstationid followed by %. For example, a stored WS1 matches WS1-A. Returns false when
     * nothing matches or the query fails.
     */
    public boolean isWsidExists(String viewerId){
        boolean ret = false;
        try{
            StringBuilder query = new StringBuilder();
            query.append("SELECT count(*) as sum FROM " + m_tableName + " WHERE " + 
                        TargetEntityEnum.type.getDbName() +"='" + DeviceType.VIEWER.getCode() + "' AND ? like CONCAT(" + 
                        TargetEntityEnum.workstationid.getDbName() + ", '%')");
            try (SmartPreparedStatement select = EPDBConnector.getCachedSpsWithParams(query.toString(), viewerId);
                 ResultSet rs = select.executeQuery()) {
                rs.next();
                ret = rs.getInt("sum")>0;
            }
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
        }
        return ret;
    }

}
