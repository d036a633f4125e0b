/*
 * Update request for a generic table: the named constructor sets fileName and type GENERIC_TABLE,
 * and the empty constructor sets neither here.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

public class UpdateParamsGenericTable extends  UpdateParamsRefresh{
    
        public UpdateParamsGenericTable()  {}
     public UpdateParamsGenericTable(String name) {
        fileName = name;
        setType(DashletBase.Type.GENERIC_TABLE);
    }
     
    public String fileName;
}
