/*
 * Maps the four columns of the action-to-study link table to database names; the enum names no id
 * column, since a row is identified by its action id and study id together.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.EntityEnum;

public enum ActionStudyIdEntityEnum implements EntityEnum {
    actionid("ACID"),
    studyid("SYUI"),
    adddate("ADDD"),
    processed("ASPR")
    ;

    private String fieldName;

    /**
     * Database names are resolved through the table broker during enum initialization, so the
     * broker must be registered with the Connector before any constant is used.
     */
    ActionStudyIdEntityEnum(String colid) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        fieldName = tb.getDbName(colid);
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public String getTableEnvName() {
        return "ACTIONSTUDYIDTBL";
    }
}
