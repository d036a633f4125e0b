/*
 * Column initializer whose conversion hooks do nothing. Its effect comes from initialize, which
 * writes a task file for the USERACCOUNTTYPE_DB_INIT task that runs cases.UserAccountTypeInitTask.
 */
package mellevex.sqltables.hooks;

import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;
import mellevex.util.CreateTaskFile;

import java.util.Map;

/**
 * Starts a task that initializes the User Account Type field
 * in the Access table.
 */

public class ColumnInitializerUserAccountType implements ColumnInitializer {
    @Override
    public boolean prepare(DcColumnDefinition column, Map<String, ActualColumnDefinition> currentColumns, String params) {
        return true;  // no conversion required
    }

    @Override
    public boolean requiresCreateSelectConversion() {
        return false;  // we do not need to move the data
    }

    @Override
    public String[] getCreateSelectJoinTables() {
        return null;
    }

    @Override
    public String getSqlClause() {
        return null;
    }

    public boolean initialize(SmartPreparedStatement.DbType type) {
        System.out.println("I: Start task to initialize User Account Type field in Access table");
        String cmd = "cases.UserAccountTypeInitTask";
        // Success is judged only from the return code: 0 yields true and any other value yields
        // false. The account type values are set by the task, not here.
        int code = CreateTaskFile.originalCreateTaskFileNative("USERACCOUNTTYPE_DB_INIT", cmd, null, null, null, null, null, 0);
        return code == 0;
    }

    @Override
    public boolean isBatchable() {
        return false;
    }
}
