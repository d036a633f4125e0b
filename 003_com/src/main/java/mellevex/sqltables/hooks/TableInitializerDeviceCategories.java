package mellevex.sqltables.hooks;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.TableInitializer;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Initializes DEVICECATEGORY table with "WAN"(1) and "LAN"(2) categories.
 * <br> !!! If you make changes in this class, correct also "ColumnInitializerDeviceCategories" class !!!
 * 
 * 
 *
 */
public class TableInitializerDeviceCategories extends TableInitializer
{

	/* see mellevex.sqltables.TableInitializer#initializeTable(java.sql.Connection, java.lang.String) */
	public boolean initializeTable(Connection dbConnection, String table) throws SQLException
	{
		// Insert order matters: with generated IDs, WAN gets 1 and LAN gets 2, the values
		// ColumnInitializerDeviceCategories writes.
		dbConnection.createStatement().execute("INSERT INTO "
												+IMEnvBase.getEnv("DEVICECATTBL")
												+"(DEVICECATNAME) "
												+"VALUES('WAN')");
												
		dbConnection.createStatement().execute("INSERT INTO "
												+IMEnvBase.getEnv("DEVICECATTBL")
												+"(DEVICECATNAME) "
												+"VALUES('LAN')");
		
		return true;
	}

}
