/*
 * Command-line tool that checks the named SQL tables, or a built-in table list when none is given,
 * against their stored definitions, creating missing tables and updating the structure of existing
 * ones. main parses the options, opens the connection with connectMySQL, converts the legacy log
 * archive table and then calls checkTable for each table. checkTable relies on m_DB, so
 * connectMySQL has to run first. Failures are collected so that every table is still attempted,
 * and a RuntimeException is thrown only at the end.
 */
package cases;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DotcomToolbox;
import mellevex.sqltables.LogArchiveManager;
import mellevex.sqltables.TableUpdator;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/** 
 * Check and convert all or given SQL tables.
 * Uses all CASES SQL tables by default.
 * Creates tables which do not exist yet.
 */
public class SqlTables
{
	Syslog m_logger = new Syslog("SqlTables", 0, IMEnvBase.getEnv("LOG_FACILITY") );
	Connection m_DB = null;
	String     m_dbname = IMEnvBase.getEnv("DBNAME");
	/**
	 * Set by the -f option and passed to checkAndFixTableStructure for every existing table.
	 */
	boolean    m_isForced;

	////////////////////////////////////////////////////////////////////////////////

	private void connectMySQL() throws InstantiationException, 
		IllegalAccessException, ClassNotFoundException, SQLException
	{
		String sqlHostName = IMEnvBase.getEnv("MYSQL_HOST");
		if (sqlHostName == null) {
			sqlHostName = "localhost";
		}
		// With MYSQL_HOST unset and MYSQL_TCP_PORT set to 3306, this gives "localhost:3306".
		String mysqlHost = sqlHostName + ":" + IMEnvBase.getEnv("MYSQL_TCP_PORT");
		String iMedDB_URL = "jdbc:mysql://" + mysqlHost + "/" + m_dbname
				+ "?dontTrackOpenResources=true"
				+ "&jdbcCompliantTruncation=false";
		// Loads the driver class named in MYSQL_JDBC_DRIVER so that DriverManager can resolve the
		// jdbc:mysql URL.
		Class.forName(IMEnvBase.getEnv("MYSQL_JDBC_DRIVER")).newInstance();
		// Logs in as the USER environment value with a null password.
		m_DB = DriverManager.getConnection(iMedDB_URL, IMEnvBase.getEnv("USER"), null);
	}

	////////////////////////////////////////////////////////////////////////////////

	SqlTables(boolean isForced)
	{
		m_isForced = isForced;
	}

	////////////////////////////////////////////////////////////////////////////////

	/** 
	 * Check table. 
	 * 
	 * @param table
	 * @return true on success
	 */
	boolean checkTable(String table)
	{
		try {
			// 7 = debug level
			m_logger.syslog(7, "Checking table: "+table);
			
			TableUpdator td = new TableUpdator(m_DB, m_dbname, table);
			// A table without a known definition is neither created nor changed, and returning
			// false makes the whole run fail.
			if (! td.readDcTableDefinition()) {
				System.err.println("Skipping unrecognized table '" + table + "'");
				// 3 = error level
				m_logger.syslog(3,"Skipping unknown table '" + table + "'");
				return false;
			}
			if (td.tableExists(m_dbname)) {
				// The existing structure is read before the check so that
				// checkAndFixTableStructure can compare it with the definition.
				td.readCurrentDefinition();
				if (!td.checkAndFixTableStructure(m_isForced)) {
					System.err.println("Could not update the structure of table '" + table + "'");
					return false;
				}
			} else {
				System.out.println("Creating table '" + table + "'");
				// Returns the result of creation directly, so a new table never reaches the final
				// return true.
				return td.createTable(false);
			}
		} catch (SQLException sqlEx) {
			System.err.println("SQL Exception caught while checking/fixing table '"+ table + "'");
			sqlEx.printStackTrace();
			m_logger.syslog(3, "SQL Exception: " + Helper.throwable2String(sqlEx));
			return false;
		}
		// Reached only for an existing table whose structure check succeeded.
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////

	public static void main(String args[])
	{
		boolean isForced = false;
		Vector<String> tables = new Vector<String>(args.length);
		/// Process command line arguments
		GetOpt go = new GetOpt(args, "f");
		String opt = null;
		// Only -f is accepted; any other option aborts before any database work.
		while(null != (opt = go.getNextOption())) {
			if("f".equals(opt)) {
				isForced = true;
			} else {
				throw new RuntimeException("Unrecognized option: "+opt);
			}
		}
		if(0 != go.getError()) {
			throw new RuntimeException("Error processing command line arguments ");
		}
		String table = null;
		// Arguments that remain after the options are taken as table names.
		while(null != (table = go.getNextParameter())) {
			tables.add(table);
		}
		if(tables.isEmpty()) {
			// use builtin table list as default
			for (String t:DotcomToolbox.m_tables) {
				tables.add(t);
			}
		}

		///
		SqlTables sqlTables = new SqlTables(isForced);
		try {
			sqlTables.connectMySQL();
		} catch(Exception ex) {
			System.err.println("Could not initialize SqlTables: "+ex.getMessage());
			ex.printStackTrace();
		}
		
		// Stays true only if the legacy conversion and every table check succeed.
		boolean result = true;
		// special tables for logging archive
		try {
			LogArchiveManager.checkAndConvertLegacyTable();
		} catch( SQLException e ) {
			String msg = "MYSQL exception in LogArchiveManager.checkAndConvertLegacyTable: " + Helper.throwable2String(e);
			Helper.ERRORLOG(msg);
			System.err.println(msg);
			result = false;
		}
		for( String tableName: tables )
		{
			// Views are reported and skipped without marking the run as failed.
			if (DotcomToolbox.VIEWSET.contains(tableName)) {
				System.err.println("Trying to check/convert a view as a table ("+tableName+"), skipping.");
				continue;
			}
			if( !sqlTables.checkTable(tableName) ) {
				result = false;
			}
		}
		if( !result ) {
			System.err.println("checking/converting SQL table(s) failed");
			// Throwing after the loop means every table is processed before the failure is
			// reported.
			throw new RuntimeException("Checking/converting SQL table(s) failed");
		}
	}
}
