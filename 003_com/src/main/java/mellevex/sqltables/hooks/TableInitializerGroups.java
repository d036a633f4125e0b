/*
 * Seeds the table named by GROUPSTBL with seven groups, each an ID plus a GROUPSRIGHTS string.
 * Admin, Transcriptionist and Scheduler get non-empty rights strings, and the other four get empty
 * ones.
 */
package mellevex.sqltables.hooks;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.TableInitializer;

import java.sql.Connection;
import java.sql.SQLException;

public class TableInitializerGroups extends TableInitializer
{
	public boolean initializeTable( Connection dbConnection, String table ) throws SQLException
	{
		// The inserts run one after another. An SQLException from any of them propagates and skips
		// the rest, and the earlier inserts are not undone here.
		dbConnection.createStatement().execute("INSERT INTO "
												+IMEnvBase.getEnv("GROUPSTBL")
												+" (ID, GROUPSRIGHTS) VALUES('Admin','ASBQDEFORTPHWopdsbclxe')" );
		dbConnection.createStatement().execute("INSERT INTO "
												+IMEnvBase.getEnv("GROUPSTBL")
												+" (ID, GROUPSRIGHTS) VALUES('Generalist','')");
		dbConnection.createStatement().execute("INSERT INTO "
												+IMEnvBase.getEnv("GROUPSTBL")
												+" (ID, GROUPSRIGHTS) VALUES('Physician','')");
		dbConnection.createStatement().execute("INSERT INTO "
												+IMEnvBase.getEnv("GROUPSTBL")
												+" (ID, GROUPSRIGHTS) VALUES('Radiologist','')");
		dbConnection.createStatement().execute("INSERT INTO "
												+IMEnvBase.getEnv("GROUPSTBL")
												+" (ID, GROUPSRIGHTS) VALUES('Technologist','')");
		dbConnection.createStatement().execute("INSERT INTO "
												+IMEnvBase.getEnv("GROUPSTBL")
												+" (ID, GROUPSRIGHTS) VALUES('Transcriptionist','T')");
		dbConnection.createStatement().execute("INSERT INTO "
												+IMEnvBase.getEnv("GROUPSTBL")
												+" (ID, GROUPSRIGHTS) VALUES('Scheduler','Hopdsbclxev')");
			// Reaching this return means all seven inserts succeeded.
			return true;
	 }
}
