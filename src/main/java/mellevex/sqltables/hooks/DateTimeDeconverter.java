/*
 * Rebuilds a date or time column from an existing DATETIME column. prepare takes the target name
 * from the column definition and the source DATETIME name from the whole parameter string, then
 * records whether that source exists. The create-select conversion is requested only in that case,
 * using the expression from getSqlClause.
 */
package mellevex.sqltables.hooks;

import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;

import java.util.Map;

/**
 * Can be used on date and time fields to initiate conversion of 
 * a MySQL datetime field back to a date or time field.
 * 
 */ 
public class DateTimeDeconverter implements ColumnInitializer {
    
    String m_dateTimeName = null;
    String m_fieldName = null;
    boolean m_isTime = false;
    boolean m_datetimeFieldExist = false;
    
    @Override
    public boolean prepare(DcColumnDefinition dc, Map<String,ActualColumnDefinition> curTable, String parameters) {
        m_fieldName = dc.getName();
        if (m_fieldName == null)
            return false;
        
        // Any name containing TIME, in any letter case, is treated as a time field; all other
        // names are treated as date fields.
        m_isTime = m_fieldName.toUpperCase().contains("TIME");
        
        if (parameters == null)
            return false;
        
        m_dateTimeName = parameters;
        
        ActualColumnDefinition dateTimeDef = curTable.get(m_dateTimeName);
        // No source column exists: prepare succeeds but no conversion is requested.
        if (dateTimeDef == null) {
            m_datetimeFieldExist = false;
            return true;
        }
        
        if (!"DATETIME".equalsIgnoreCase(dateTimeDef.getType()))
            return false;

        m_datetimeFieldExist = true;
        return true;
    }

    @Override
    public boolean requiresCreateSelectConversion() {
        return m_datetimeFieldExist;
    }

    @Override
    public String[] getCreateSelectJoinTables() {
        return null;
    }

    @Override
    public String getSqlClause() {
        if (m_isTime) {
            String conv = "date_format( " + m_dateTimeName + ", '%H%i%s' )";
            // strcmp returns 0 for '000000', so a zero time becomes NULL. Any other formatted
            // time, such as '153000', is kept as is. The date branch below applies the same rule
            // to '00000000'.
            return "if ( strcmp ( " +  conv + ", '000000' ), " + conv + ", NULL) as " + m_fieldName;
        } else {
            String conv = "date_format( " + m_dateTimeName + ", '%Y%m%d' )";
            return "if ( strcmp ( " +  conv + ", '00000000' ), " + conv + ", NULL) as " + m_fieldName;
        }
    }

    @Override
    public boolean initialize(SmartPreparedStatement.DbType type) {
        return true;
    }

    @Override
    public boolean isBatchable() {
        return false;
    }
}
