/*
 * Maps each `ListFilterEntity` field to a database column name and a maximum length, both looked
 * up through the table broker, in the LISTFILTERTBL table environment.
 */
package com.calretro.pacs.entities.listdescriptions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum ListFilterEntityEnum implements EntityEnum {
    descid(ColidEnum.LIID),
    condbgid(ColidEnum.LCBI),
    colid(ColidEnum.COID),
    value(ColidEnum.LFVA);

    private String fieldName;
    private int fieldLength;

    /**
     * Runs once per constant when the enum class is initialised, so `Connector` must already
     * provide the table broker by then. The filter value column gets a fixed length of 32000
     * instead of the field manager's length.
     */
    private ListFilterEntityEnum(ColidEnum colid) {
        TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(
                TableBrokerFacade.Caller);
        this.fieldName = tb.getDbName(colid.toString());
        if (ColidEnum.LFVA.equals(colid)) {
            this.fieldLength = 32000;
        }
        else {
            this.fieldLength = tb.getIMBaseFieldManager().getActualLength(colid.toString());
        }
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getTableEnvName() {
        return "LISTFILTERTBL";
    }

    public int getFieldLength() {
        return fieldLength;
    }
}
