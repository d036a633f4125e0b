package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

/**
 * Column names are resolved through the table broker when the enum class loads, so the broker must
 * be reachable by then.
 */
public enum UserLocationEntityEnum implements EntityIdEnum {
    id(ColidEnum.ULID),
    userId(ColidEnum.ULUI),
    locationId(ColidEnum.ULLI),
    userLocDef(ColidEnum.ULDU);


    private static final TableEnum TABLE = TableEnum.USERLOCATIONTBL;

    private String fieldName;

    UserLocationEntityEnum(ColidEnum colid) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        this.fieldName = tb.getDbName(colid.toString());
    }

    public String getFieldName(){
        return fieldName;
    }

    @Override
    public String getTableEnvName(){
        return TABLE.getTableEnvKey();
    }

    @Override
    public String getIdFieldName() {
        return id.getFieldName();
    }

    @Override
    public String toString(){
        return getFieldName();
    }

    public static String tbl(){
        return TABLE.getTableSQLName();
    }




}
