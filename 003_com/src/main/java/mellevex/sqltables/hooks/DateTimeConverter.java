package mellevex.sqltables.hooks;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 
 *	migrate old style date and time fields to a single datetime field
 *
 */
public class DateTimeConverter implements ColumnInitializer
{
	/**
	 * Set by prepare and used later by getSqlClause and initialize, so prepare must run first.
	 */
	String m_dateTimeName = null;
	String m_dateName = null;
	String m_timeName = null;

	boolean m_legacyFieldsExist = false;
	
	public DateTimeConverter() {
	}

	/* Reads the legacy date and time column names from syncCols and checks their current definitions. */
	public boolean prepare(DcColumnDefinition newCol, Map<String, ActualColumnDefinition> currentCols, String syncCols)
	{
		m_dateTimeName = newCol.getName();
		if ( m_dateTimeName == null ) {
			return false;
		}
		
		if ( syncCols == null ) {
			return false;
		}
		
		// syncCols must hold exactly two names, date then time, for example "STUDYDATE,STUDYTIME";
		// fewer or more fails.
		StringTokenizer st = new StringTokenizer( syncCols, "," );
		if ( st.hasMoreTokens() ) {
			m_dateName = st.nextToken();
		} else {
			return false;
		}
		
		if ( st.hasMoreTokens() ) {
			m_timeName = st.nextToken();
		} else {
			return false;
		}
			
		if ( st.hasMoreTokens() ) {
			return false;
		}
		
		ActualColumnDefinition dateCol = currentCols.get( m_dateName );
		ActualColumnDefinition timeCol = currentCols.get( m_timeName );
		
		if ( dateCol == null && timeCol == null ) {
			// No legacy fields at all, nothing to do. Just create the table.
			m_legacyFieldsExist = false;
			return true;
		}
		
		// With only one of the pair there is no datetime to build, so the upgrade is refused.
		if ( dateCol == null || timeCol == null ) {
			// Only one field. Can do nothing safe to correct it. Fail.
			return false;
		}
		
		// Having both fields is OK. Check if they look right though.
		if ( "CHAR".equalsIgnoreCase( dateCol.getType() ) && dateCol.getLength() == 10 ) {
			// Legacy layout is CHAR(10) date and CHAR(16) time; any other type or length fails
			// rather than risk a bad conversion.
			if ( "CHAR".equalsIgnoreCase( timeCol.getType() ) && timeCol.getLength() == 16 ) {
				m_legacyFieldsExist = true;
				return true;
			}
		}
		
		// Something wrong, fail
		return false;
	}
	
	public boolean requiresCreateSelectConversion()
	{
		return m_legacyFieldsExist;
	}

	public String[] getCreateSelectJoinTables()
	{
		return null;
	}

	public String getSqlClause()
	{
		// Concatenates date and time and parses them as year, month, day, hour, minute, second,
		// for example "20240131" + "235959" gives 2024-01-31 23:59:59.
		return "str_to_date(concat(" + m_dateName + "," + m_timeName + "),'%Y%m%d%H%i%S') as " + m_dateTimeName;
	} 

	public boolean initialize(Connection dbConnection)
	{
		// Only REPDATETIME needs a fill step; it is copied from IRECDATETIME through the join of
		// the study and report tables.
		if ( "REPDATETIME".equalsIgnoreCase(m_dateTimeName) )
		{
			String query = "UPDATE " + IMEnvBase.getEnv("STUDYTBL") + " NATURAL JOIN " + IMEnvBase.getEnv("REPORTTBL") +
							" SET REPDATETIME=IRECDATETIME";
			System.out.println("I: Initializing report dates in the study table");
			try 
			{
				dbConnection.prepareStatement(query).executeUpdate();
			}
			catch( SQLException sqlEx )
			{
				System.err.println( sqlEx.getMessage() );
				sqlEx.printStackTrace();
				return( false );		
			}
		}
		
		return true;
	}
	
	public boolean isBatchable()
	{
		return false;
	}

}
