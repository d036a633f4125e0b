/*
 * Column initializer with no schema conversion of its own. prepare succeeds, no create-select
 * conversion is requested, and no SQL clause or join tables are supplied. Its only effect is in
 * initialize, which launches a child task that updates key-image counts in the study table.
 */
package mellevex.sqltables.hooks;

import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;
import mellevex.taskd.IMScriptContext;

import java.util.Map;

/**
 * Starts the task that updates the number of key images in the study table.
 * 
 */ 
public class AddKeyImages implements ColumnInitializer {
    
    public boolean isBatchable() {return false;}
    public boolean requiresCreateSelectConversion() { return false; }
    public boolean prepare(DcColumnDefinition dc, Map<String,ActualColumnDefinition> curTable, String parameters) {
        return true;
    }
    public String[] getCreateSelectJoinTables() {
        return null;
    }
    public String getSqlClause() {
        return null;
    }
    
    public boolean initialize(SmartPreparedStatement.DbType type) {
        final IMScriptContext context = new IMScriptContext();
        System.out.println("I: Start task to update number of key images in the study table");
        // Returns whether the child task could be created, not whether the counts were updated.
        return context.createChildTask("UPDATE_KEY_IMAGES", "cases.UpdateKeyImages");
    } 
}
