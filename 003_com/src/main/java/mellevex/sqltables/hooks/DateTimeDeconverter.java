/*
 * Column hook that derives a legacy date or time text column from an existing DATETIME column
 * during a create-select table rebuild. prepare stores the new column name and the source column
 * name, then decides whether a conversion is needed. requiresCreateSelectConversion and
 * getSqlClause read that stored state, so prepare must run first.
 */
package mellevex.sqltables.hooks;

import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;

import java.sql.Connection;
import java.util.Map;

public class DateTimeDeconverter implements ColumnInitializer
{
	String m_dateTimeName = null;
	String m_fieldName = null;
	boolean m_isTime = false;
	boolean m_datetimeFieldExist = false;

	public DateTimeDeconverter() {
	}

	/* Reads the datetime column name from syncCols and checks its current definition. */
	public boolean prepare(DcColumnDefinition newCol, Map<String, ActualColumnDefinition> currentCols, String syncCols)
	{
		m_fieldName = newCol.getName();
		if ( m_fieldName == null ) {
			return false;
		}
		// The type is chosen by name: a name such as NEWTIME, which contains TIME in any case,
		// gets HHMMSS text, and a name such as REPDATE gets YYYYMMDD text.
		m_isTime = m_fieldName.toUpperCase().contains("TIME");
				
		if ( syncCols == null ) {
			return false;
		}
		
		// The whole syncCols string is taken as a single column name and is not split.
		m_dateTimeName = syncCols;
		
		ActualColumnDefinition datetimeCol = currentCols.get( m_dateTimeName );
		
		if ( datetimeCol == null ) {
			// Nothing to convert from, just create the field
			m_datetimeFieldExist = false;
			return true;
			
		}
		
		// check if the field looks right
		if ( "DATETIME".equalsIgnoreCase( datetimeCol.getType() ) ) {
			m_datetimeFieldExist = true;
			return true;
		}
		
		// Something wrong, fail
		return false;
	}
	
	public boolean requiresCreateSelectConversion()
	{
		return m_datetimeFieldExist;
	}

	public String[] getCreateSelectJoinTables()
	{
		return null;
	}

	public String getSqlClause()
	{
		String result = null;
		if (m_isTime)
		{
			String conv= "date_format( " + m_dateTimeName + ", '%H%i%s' )";
			// A zero time maps to NULL, and 14:30:05 yields '143005'. The date branch below works
			// the same way with '00000000'.
			result = "if ( strcmp ( "+conv+", '000000' ), "+conv+", NULL) as " + m_fieldName;
		}
		else
		{
			String conv= "date_format( " + m_dateTimeName + ", '%Y%m%d' )";
			result = "if ( strcmp ( "+conv+", '00000000' ), "+conv+", NULL) as " + m_fieldName;
		}
		
		return result;
	} 

	public boolean initialize(Connection dbConnection)
	{
		return true;
	}
	
	/* see mellevex.sqltables.ColumnInitializer#isBatchable() */
	public boolean isBatchable()
	{
		return false;
	}

}
