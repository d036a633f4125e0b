/*
 * Column hook that queues a task file named USERACCOUNTTYPE_DB_INIT, running
 * cases.UserAccountTypeInitTask, when its column is initialized. Every other hook method returns a
 * fixed answer.
 */
package mellevex.sqltables.hooks;

import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;
import mellevex.util.CreateTaskFile;

import java.sql.Connection;
import java.util.Map;

public class ColumnInitializerUserAccountType implements ColumnInitializer {

	public ColumnInitializerUserAccountType() {
		super();
	}

	public boolean isBatchable()
	{
		return false;
	}

	public boolean prepare(DcColumnDefinition newCol, Map<String, ActualColumnDefinition> currentCols, String syncCols)
	{
		return true;
	}

	public boolean requiresCreateSelectConversion()
	{
		return false;
	}

	public String[] getCreateSelectJoinTables()
	{
		return null;
	}

	public String getSqlClause()
	{
		return null;
	}

	public boolean initialize(Connection dbConnection)
	{
		System.out.println("I: Start task to initialize User Account Type field in Access table");
		String command = "cases.UserAccountTypeInitTask";
		// A native return code of 0 means success, and any other code makes initialize return
		// false.
		int rv = CreateTaskFile.originalCreateTaskFileNative("USERACCOUNTTYPE_DB_INIT", 
				command, null, null, null, null, null, 0);		
		return rv == 0;
	}

}
