/*
 * Seeds the table named by DOCTYPETBL with five rows. Codes 0 to 3 are the Document-behaviour
 * types Undefined, Exam, Worksheet and Other, and code 4 is Image, with Image behaviour. Every row
 * sets all four access flags to Yes.
 */
package mellevex.sqltables.hooks;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.TableInitializer;

import java.sql.Connection;
import java.sql.SQLException;

public class TableInitializerDoctype extends TableInitializer
{
	public boolean initializeTable(	Connection dbConnection, String table) throws SQLException
	{
		// Each insert runs on its own statement, in order. A failing insert throws SQLException to
		// the caller, and the inserts after it are not attempted.
		dbConnection.createStatement().execute("INSERT INTO "+IMEnvBase.getEnv("DOCTYPETBL")
											+" (DOCTYPENAME, DOCTYPEBEHAV, DOCTYPE, DOCTYPEACCQV, DOCTYPEACCRP, DOCTYPEACCTP, DOCTYPEACCPF) "
											+"VALUES('Undefined', 'Document', '0', 'Yes', 'Yes', 'Yes', 'Yes' )");
		dbConnection.createStatement().execute("INSERT INTO "+IMEnvBase.getEnv("DOCTYPETBL")
											+" (DOCTYPENAME, DOCTYPEBEHAV, DOCTYPE, DOCTYPEACCQV, DOCTYPEACCRP, DOCTYPEACCTP, DOCTYPEACCPF) "
											+"VALUES('Exam', 'Document', '1', 'Yes', 'Yes', 'Yes', 'Yes' )");
		dbConnection.createStatement().execute("INSERT INTO "+IMEnvBase.getEnv("DOCTYPETBL")
											+" (DOCTYPENAME, DOCTYPEBEHAV, DOCTYPE, DOCTYPEACCQV, DOCTYPEACCRP, DOCTYPEACCTP, DOCTYPEACCPF) "
											+"VALUES('Worksheet', 'Document', '2', 'Yes', 'Yes', 'Yes', 'Yes' )");		
		dbConnection.createStatement().execute("INSERT INTO "+IMEnvBase.getEnv("DOCTYPETBL")
											+" (DOCTYPENAME, DOCTYPEBEHAV, DOCTYPE, DOCTYPEACCQV, DOCTYPEACCRP, DOCTYPEACCTP, DOCTYPEACCPF) "
											+"VALUES('Other', 'Document', '3', 'Yes', 'Yes', 'Yes', 'Yes' )");
		dbConnection.createStatement().execute("INSERT INTO "+IMEnvBase.getEnv("DOCTYPETBL")
											+" (DOCTYPENAME, DOCTYPEBEHAV, DOCTYPE, DOCTYPEACCQV, DOCTYPEACCRP, DOCTYPEACCTP, DOCTYPEACCPF) "
											+"VALUES('Image', 'Image', '4', 'Yes', 'Yes', 'Yes', 'Yes' )");


		// Reached only when all five inserts ran without an exception.
		return true;
	}


}
