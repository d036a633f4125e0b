/*
 * Inserts one row into the ENVTBL table with a fixed LOGTIMESTAMP. The RIGHTSVERSION environment
 * value is spliced into the SQL unquoted.
 */
package mellevex.sqltables.hooks;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.TableInitializer;

import java.sql.Connection;
import java.sql.SQLException;

public class TableInitializerEnv extends TableInitializer
{
 	public boolean initializeTable( Connection dbConnection, String table ) throws SQLException
 	{
		dbConnection.createStatement().execute( "INSERT INTO "+IMEnvBase.getEnv("ENVTBL")+"(LOGTIMESTAMP, RIGHTSVERSION) "
																					+"VALUES('10000101', "+IMEnvBase.getEnv("RIGHTSVERSION")+")" );
		
		return true;
 	}
}
