/*
 * Column hook whose only real work is in initialize, which spawns a child task named
 * UPDATE_KEY_IMAGES running cases.UpdateKeyImages. The other hook methods return fixed answers:
 * prepare accepts any column, there is no create-select conversion, no join tables and no SQL
 * clause, and the hook is not batchable.
 */
package mellevex.sqltables.hooks;

import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;
import mellevex.taskd.IMScriptContext;

import java.sql.Connection;
import java.util.Map;

public class AddKeyImages implements ColumnInitializer{
	public AddKeyImages() {
	}

	/* @see mellevex.sqltables.ColumnInitializer#initialize(java.sql.Connection) */
	public boolean initialize(Connection dbConnection){
		// A new script context is made on every call, and the boolean from createChildTask is
		// returned unchanged, so a refused spawn makes initialize report false.
		IMScriptContext context = new IMScriptContext();
		System.out.println("I: Start task to update number of key images in the study table");
		return context.createChildTask("UPDATE_KEY_IMAGES", "cases.UpdateKeyImages");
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
