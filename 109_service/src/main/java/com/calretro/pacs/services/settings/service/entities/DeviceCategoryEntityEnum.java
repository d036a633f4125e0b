/*
 * Lists the fields of a device category, each bound at load time to the database column name that
 * the table broker returns for its column id. It also gives the environment key of the table and
 * the key column that the entity manager's queries use.
 */
package com.calretro.pacs.services.settings.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

/**
 * Enum with all fields of DeviceCategory entity and corresponding table columns (and table name)
 */
public enum DeviceCategoryEntityEnum implements EntityEnum {
    id("DCID"),
	parentId("DCPA"),
	resourceNo("DCRN"),
	name("DCNA");

    private String fieldName;

    /**
     * Runs once for each constant when the enum is first used, so the broker must already be
     * reachable through the connector by then.
     */
    DeviceCategoryEntityEnum(String colid) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        this.fieldName = tb.getDbName(colid);
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public String getTableEnvName()
    {
        return "DEVICECATTBL";
    }

    public String getIdFieldame()
    {
        return id.getFieldName();
    }
}
