/*
 * Builds generic DVCLEntity objects from object-table records and adds a lookup by file name and
 * study on top of the inherited entity loading.
 */
package com.calretro.pacs.entities.worklist;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.entities.DVCLEntityManagerBase;

import mellevex.layout.datasource.DBLDSRecord;

import java.sql.SQLException;

public class ObjectEntityManager extends DVCLEntityManagerBase<ObjectEntityEnum, DVCLEntity<ObjectEntityEnum>> {
        
    public ObjectEntityManager() {
        super(ObjectEntityEnum.class);
    }

    @Override
    protected DVCLEntity<ObjectEntityEnum> createNewEntity(DBLDSRecord record) {
        return new DVCLEntity<ObjectEntityEnum>(record);
    }

    
    /**
     * Both values go into the list given to the inherited getEntity, in the order fname then
     * study, so swapping the arguments changes which row is matched.
     */
    public DVCLEntity<ObjectEntityEnum> getEntity(String fname, String study) throws SQLException {
        return getEntity(toList(fname, study));
    }
    
}
