/*
 * Manages device category rows keyed by a single integer id. Entities are built from records
 * through the inherited manager, and this class adds deletion by id and a bulk reset of child
 * categories when a parent category is removed.
 */
package com.calretro.pacs.services.settings.service.entitymanagers;

import com.calretro.pacs.entities.DVCLEntityManagerSingleIntId;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntityEnum;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.util.Helper;

import java.sql.SQLException;

public class DeviceCategoryEntityManager extends DVCLEntityManagerSingleIntId<DeviceCategoryEntityEnum, DeviceCategoryEntity> {

    public DeviceCategoryEntityManager() {
        super(DeviceCategoryEntityEnum.class);
    }

    @Override
    protected DeviceCategoryEntity createNewEntity(DBLDSRecord record) {
        return new DeviceCategoryEntity(record);
    }

    public void deleteById(Integer id) throws SQLException {
        deleteEntitiesByField(DeviceCategoryEntityEnum.id, id);
    }

    /**
     * Sets parentId to -1 on every row whose parentId equals the given id, so children of a
     * deleted category stop pointing at it. Any failure goes to Helper.defaultCatch and is printed
     * instead of thrown.
     */
    public void removeDeletedParentId(Integer id) {
        try {
            String q = "UPDATE " + m_tableName + " SET " + DeviceCategoryEntityEnum.parentId.getDbName() + "=-1 WHERE " +
                    DeviceCategoryEntityEnum.parentId.getDbName() + "=?";
            EPDBConnector.executeCachedUpdate(q, id);
        } catch (Exception ex) {
            Helper.defaultCatch(ex);
            ex.printStackTrace();
        }
    }
}
