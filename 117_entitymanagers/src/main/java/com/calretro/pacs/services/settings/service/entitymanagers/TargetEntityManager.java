/*
 * Manages target devices keyed by a string id, built on the inherited single-string-id entity
 * manager that turns each loaded record into a TargetEntity. Besides lookup by device type, it
 * runs two SQL statements against the same table on the shared connection from IMEnv. One moves
 * viewers' AE values into the workstation id column, and the other tests whether a given id starts
 * with any viewer's stored workstation id.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.DVCLEntityManagerSingleStrId;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntityEnum;

import mellevex.imsession.IMEnv;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class TargetEntityManager extends DVCLEntityManagerSingleStrId<TargetEntityEnum, TargetEntity>
{
    public TargetEntityManager()
    {
        super(TargetEntityEnum.class);
    }

    public List<TargetEntity> getDevicesByType(DeviceType deviceType) throws SQLException
    {
        // Compares the type column against the device type's string code.
        return this.getEntitiesByField(TargetEntityEnum.type, new Object[]{deviceType.getCodeStr()});
    }

    public void moveViewerAEtoWSID()
    {
        try
        {
            Connection con = IMEnv.getDB();
            // For viewer rows with a non-empty AE, workstationid is assigned from AE before AE is
            // set to an empty string, so the old value ends up in workstationid; viewer rows whose
            // AE is already empty keep their current workstation id.
            String q = "UPDATE " + m_tableName + " SET " + TargetEntityEnum.workstationid.getDbName() + "=" + TargetEntityEnum.ae.getDbName() + ", " + TargetEntityEnum.ae.getDbName() + "= ''  WHERE " + TargetEntityEnum.type.getDbName() + "='" + DeviceType.VIEWER.getCode() + "' AND " + TargetEntityEnum.ae.getDbName() + " !=''";
            try (PreparedStatement update = con.prepareStatement(q))
            {
                update.execute();
            }
        }
        catch (Exception ex)
        {
            // Errors are handled and not rethrown, so a failed move is silent to the caller.
            Helper.defaultCatch(ex);
        }
    }

    public boolean isWsidExists(String viewerId)
    {
        try
        {
            Connection con = IMEnv.getDB();
            StringBuilder query = new StringBuilder();
            // matches viewers whose stored workstation id is a prefix of the given id
            query.append("SELECT count(*) as sum FROM " + m_tableName + " WHERE " + TargetEntityEnum.type.getDbName() + "='" + DeviceType.VIEWER.getCode() + "' AND ? like CONCAT(" + TargetEntityEnum.workstationid.getDbName() + ", '%')");

            try (PreparedStatement select = con.prepareStatement(query.toString()))
            {
                // With stored workstation id "WS1", viewerId "WS1-A" matches because 'WS1-A' LIKE
                // 'WS1%'; a viewer whose stored id is empty matches any viewerId.
                select.setString(1, viewerId);
                ResultSet rs = select.executeQuery();
                // count(*) without GROUP BY yields exactly one row, so a single next() positions
                // on it.
                rs.next();
                return rs.getInt("sum") > 0;
            }
        }
        catch (Exception ex)
        {
            Helper.defaultCatch(ex);
            // Any failure is reported as "no matching workstation id".
            return false;
        }
    }

    @Override
    protected TargetEntity createNewEntity(DBLDSRecord record)
    {
        return new TargetEntity(record);
    }

}
