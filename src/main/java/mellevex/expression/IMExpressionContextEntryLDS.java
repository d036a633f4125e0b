/*
 * Resolves expression variables against an EntryLayoutDataSource: non-literal texts are field IDs
 * that must belong to one of its tables, typed from their column type, and valued from the data
 * source. SQL is produced for literals only; other variables raise IMException.
 */
package mellevex.expression;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.layout.datasource.EntryLayoutDataSource;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA;
import mellevex.types.date.IMTypeDate;
import mellevex.types.date.IMTypeTM;
import mellevex.types.number.IMTypeNumber;
import mellevex.types.number.IMTypeSSIZ;
import mellevex.util.Helper;

public class IMExpressionContextEntryLDS extends IMExpressionContext {
    protected EntryLayoutDataSource m_entryLDS = null;

    public IMExpressionContextEntryLDS(EntryLayoutDataSource elds) {
        m_entryLDS = elds;
    }

    public String getType(String variable) throws IMException {
        TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        // Logs the broker's DB type for every variable, literals included, before any check.
        Helper.DEBUG("colid:"+variable+" dbtype:"+tb.getDbType(variable));
        String type = super.getType(variable);
        
        if (type == null) {
            String table = m_entryLDS.getTableFor(variable);

            if (table != null) {
                IMType PACStype = IMType.getTypeForColid(variable);
                // Any date type, date-only and time-only included, maps to datetime, matching the
                // padding in getValue.
                if (PACStype instanceof IMTypeDate)
                    return IMExpression.TYPE_DATETIME;
                else if (PACStype instanceof IMTypeSSIZ)
                    return IMExpression.TYPE_SIZE;
                else if (PACStype instanceof IMTypeNumber || "INT".equals(tb.getDbType(variable)))
                    return IMExpression.TYPE_NUMBER;
                else
                    return IMExpression.TYPE_STRING;
            }
            // A text that is neither a literal nor a field of the data source is rejected.
            throw new IMException("Illegal variable: " + variable);
        }
        return type;
    }

    public String getSQL(String variable) throws IMException {
        String SQL = super.getSQL(variable);
        // Field IDs have no SQL form in this context, only literals do.
        if (SQL == null) {
            throw new IMException("Illegal variable: " + variable);
        }
        return SQL;
    }

    public String getValue(Session session, String variable) throws IMException {
        String value = super.getValue(session, variable);
        if (value == null) {
            value = m_entryLDS.getValue(session, variable);
            IMType PACStype = IMType.getTypeForColid(variable);
            // Date-only values get _000000 appended and time-only values get 00000000_ prepended,
            // so both read as YYYYMMDD_HHMMSS.
            if (PACStype instanceof IMTypeDA) // meant to produce datetime
                    value += "_000000";
                else if (PACStype instanceof IMTypeTM) // meant to produce datetime
                    value = "00000000_" + value;
            
            // For other field types a null from the data source ends here as an UnSet variable
            // error.
            if (value == null) {
                throw new IMException("UnSet variable: " + variable);
            }
        }
        return value;
    }
    /**
     * @see mellevex.expression.IMExpressionContext#getLayoutType()
     */
    public String getLayoutType() throws IMException {
        return m_entryLDS.getLayoutType();
    }
    
 
}
