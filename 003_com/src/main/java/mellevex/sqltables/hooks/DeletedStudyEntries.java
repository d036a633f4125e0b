/*
 * Column hook that spawns the child task DC_FIX_ALL when its column is initialized, running
 * mellevex.checkintegrity.DcFixall with the -f option. Every other method returns a fixed answer:
 * prepare accepts any column, there is no conversion or SQL clause, and the hook is not batchable.
 */
package mellevex.sqltables.hooks;

import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;
import mellevex.taskd.IMScriptContext;

import java.sql.Connection;
import java.util.Map;

public class DeletedStudyEntries implements ColumnInitializer {
	public DeletedStudyEntries() {
	}

	/* @see mellevex.sqltables.ColumnInitializer#initialize(java.sql.Connection) */
	public boolean initialize(Connection dbConnection){
		// Each call makes its own script context, and the boolean from createChildTask becomes
		// initialize's result.
		IMScriptContext context = new IMScriptContext();
		System.out.println("I: Start task to register deleted studies to the study table");
		String command = "mellevex.checkintegrity.DcFixall -f ";
		return context.createChildTask("DC_FIX_ALL", command);
	}

	/* @see mellevex.sqltables.ColumnInitializer#isBatchable() */
	public boolean isBatchable()
	{
		return false;
	}

	/* @see mellevex.sqltables.ColumnInitializer#prepare(mellevex.sqltables.DcColumnDefinition, java.util.Map, java.lang.String) */
	public boolean prepare(DcColumnDefinition dc, Map<String, ActualColumnDefinition> currentCols, String arg)
	{
		return true;
	}

	/* @see mellevex.sqltables.ColumnInitializer#requiresCreateSelectConversion() */
	public boolean requiresCreateSelectConversion()
	{
		return false;
	}

	/* @see mellevex.sqltables.ColumnInitializer#getCreateSelectJoinTables() */
	public String[] getCreateSelectJoinTables()
	{
		return null;
	}

	/* @see mellevex.sqltables.ColumnInitializer#getSqlClause() */
	public String getSqlClause()
	{
		return null;
	}

}
