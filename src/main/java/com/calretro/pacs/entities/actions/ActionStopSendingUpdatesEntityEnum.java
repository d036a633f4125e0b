/*
 * Maps the stop-sending-updates action table's two columns to database names, supplying both the
 * field-name view used by id-keyed entities and the column-code and database-name view used by the
 * DVCL manager.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.EntityIdEnum;

public enum ActionStopSendingUpdatesEntityEnum implements EntityIdEnum, DVCLEntityEnum {
    actionid("ACID"),
    targets("ACTA")
    ;

    private String fieldName;

    private String colid;

    /**
     * The column code is kept as given, and its database name is resolved through the table broker
     * during enum initialization, so the broker must already be registered with the Connector.
     */
    ActionStopSendingUpdatesEntityEnum(String colid) {
        this.colid = colid;
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        fieldName = tb.getDbName(colid);
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public String getTableEnvName() {
        // The table key is a fixed string here rather than a TableEnum entry.
        return "ACTIONSTOPSENDINGUPTBL";
    }

    @Override
    public String getIdFieldName() {
        return actionid.getFieldName();
    }

    @Override
    public String getColid() {
        return colid;
    }

    /**
     * Returns the same resolved name as getFieldName, so both interfaces see one column name.
     */
    @Override
    public String getDbName() {
        return fieldName;
    }
}
