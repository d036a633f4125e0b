/*
 * Column initializer that always requests a create-select conversion and supplies one expression
 * mapping old PROCSTAT codes to PREPST values. prepare and initialize do nothing.
 */
package mellevex.sqltables.hooks;

import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;

import java.util.Map;

/**
 * Converts PROCSTAT to PREPST.
 */

public class PrepareStateConverter implements ColumnInitializer {


    @Override
    public boolean isBatchable() {
        return false;
    }

    @Override
    public boolean requiresCreateSelectConversion() {
        return true;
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
        // Maps '0' to 0, '1' to 10, '2' to 15 and '3' to 20. Any other code, including NULL,
        // yields NULL.
        return "IF(PROCSTAT='0',0,IF(PROCSTAT='1',10,IF(PROCSTAT='2',15,IF(PROCSTAT='3',20,NULL)))) as PREPST";
    }

    public boolean initialize(SmartPreparedStatement.DbType type) {
        return true;
    }
}
