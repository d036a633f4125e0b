package mellevex.sqltables.hooks;

import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;
import mellevex.taskd.IMScriptContext;

import java.util.Map;

/**
 * This class does not convert the fields. It is used only to create new fields from the initializers.
 * Starts the DC fix-all task that registers deleted studies to the study table.
 */

public class DeletedStudyEntries implements ColumnInitializer {
    @Override
    public boolean isBatchable() {
        return false;
    }

    @Override
    public boolean requiresCreateSelectConversion() {
        return false;
    }

    @Override
    public boolean prepare(DcColumnDefinition column, Map<String, ActualColumnDefinition> currentColumns, String params) {
        return true;
    }

    @Override
    public String[] getCreateSelectJoinTables() {
        return null;
    }

    @Override
    public String getSqlClause() {
        return null;
    }

    /**
     * This only creates new fields; existing data is not converted.
     */
    public boolean initialize(SmartPreparedStatement.DbType type) {
        final IMScriptContext context = new IMScriptContext();
        System.out.println("I: Start task to register deleted studies to the study table");
        String switches = "mellevex.checkintegrity.DcFixall -f ";
        // The return value shows whether the fix-all child task was started with the -f switch.
        return context.createChildTask("DC_FIX_ALL", switches);
    }
}
