/*
 * Loads, updates and deletes device category rows through the DVCLEntityManagerBase machinery,
 * using createNewEntity to wrap each record as a DeviceCategoryEntity. It also issues one direct
 * UPDATE that detaches child categories from a parent.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.DVCLEntityManagerBase;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntityEnum;

import mellevex.imsession.IMEnv;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DeviceCategoryEntityManager extends DVCLEntityManagerBase<DeviceCategoryEntityEnum, DeviceCategoryEntity> {

    public DeviceCategoryEntityManager() {
        super(DeviceCategoryEntityEnum.class);
    }

    /**
     * Sets parentId to -1 on every row whose parentId equals id. Errors are reported through
     * Helper.defaultCatch and printed, never thrown. A null id fails when it is unboxed in setInt
     * and ends up in that same catch.
     */
    public void removeDeletedParentId(Integer id) {
        try {
            Connection con = IMEnv.getDB();
            String q = "UPDATE " + m_tableName + " SET " + DeviceCategoryEntityEnum.parentId.getDbName() + "=-1 WHERE " + DeviceCategoryEntityEnum.parentId.getDbName() + "=?";
            try (PreparedStatement update = con.prepareStatement(q)) {
                update.setInt(1, id);
                update.executeUpdate();
            }
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
            ex.printStackTrace();
        }
    }

    @Override
    protected DeviceCategoryEntity createNewEntity(DBLDSRecord record) {
        return new DeviceCategoryEntity(record);
    }

    /**
     * Removes rows whose id equals the argument. Unlike removeDeletedParentId, it lets
     * SQLException reach the caller.
     */
    public void deleteById(Integer id) throws SQLException {
        deleteEntitiesByField(DeviceCategoryEntityEnum.id, id);
    }
}
