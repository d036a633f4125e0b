/*
 * Table initializer that inserts no rows and always reports success, for tables that need no seed
 * data.
 */
package mellevex.sqltables.hooks;

import mellevex.sqltables.TableInitializer;

import java.sql.Connection;
import java.sql.SQLException;

public class DefaultTableInitializer extends TableInitializer
{
	/* See mellevex.sqltables.TableInitializer#initializeTable(java.sql.Connection, java.lang.String) */
	public boolean initializeTable(Connection dbConnection, String table) throws SQLException
	{
		// Nothing to initialize
		return true;
	}
}
