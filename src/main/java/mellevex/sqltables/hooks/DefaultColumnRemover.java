/*
 * Column remover that classes every column of every table as OPTIONAL to remove, whatever its
 * name.
 */
package mellevex.sqltables.hooks;

import mellevex.sqltables.ColumnRemover;

public class DefaultColumnRemover extends ColumnRemover {
    
    @Override
    public RemoveMode checkField(String tblName, String columnName) {
        return ColumnRemover.RemoveMode.OPTIONAL;
    }
}
