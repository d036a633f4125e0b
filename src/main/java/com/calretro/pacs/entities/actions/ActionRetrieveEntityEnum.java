/*
 * Maps the two columns of the retrieve action table to their database field names and names the
 * action-id column as the key.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;

public enum ActionRetrieveEntityEnum implements EntityIdEnum {
    ACTION_ID("ACID"),
    FORCE_LOCAL("ACFL")
    ;

    private String fieldName;

    /**
     * Each constant resolves its column code through the table broker while the enum class
     * initializes, so the broker must be registered with the Connector before any constant is
     * first used.
     */
    ActionRetrieveEntityEnum(String colid) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        fieldName = tb.getDbName(colid);
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public String getTableEnvName() {
        return TableEnum.ACTIONRETRIEVETBL.getTableEnvKey();
    }

    @Override
    public String getIdFieldName() {
        return ACTION_ID.getFieldName();
    }
}
