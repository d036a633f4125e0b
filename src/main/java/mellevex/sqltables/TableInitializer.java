/*
 * Picks a table initializer by table name and forwards setup and maintenance calls to it. The name
 * is compared, ignoring case, with the DOCTYPETBL, DEVICECATTBL and ENVTBL environment values,
 * with DefaultTableInitializer as the fallback. Each static call creates a fresh instance.
 */
package mellevex.sqltables;

import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.hooks.DefaultTableInitializer;
import mellevex.sqltables.hooks.TableInitializerDeviceCategories;
import mellevex.sqltables.hooks.TableInitializerDoctype;
import mellevex.sqltables.hooks.TableInitializerEnv;

import java.sql.SQLException;

public abstract class TableInitializer {
	
	public static TableInitializer getTableInitializer (String table){
		if (table.equalsIgnoreCase(IMEnvBase.getEnv("DOCTYPETBL")))
			return new TableInitializerDoctype();
		if (table.equalsIgnoreCase(IMEnvBase.getEnv("DEVICECATTBL")))
			return new TableInitializerDeviceCategories();
		if (table.equalsIgnoreCase(IMEnvBase.getEnv("ENVTBL")))
			return new  TableInitializerEnv();
		return new DefaultTableInitializer();
	}
	
	public static boolean initTable (SmartPreparedStatement.DbType dbType, String table) throws SQLException{
		return getTableInitializer(table).initializeTable(dbType, table);
	}	
	
	public static void maintainTable (String table) throws SQLException {
		getTableInitializer(table).maintainTable_(table);
	}

	public abstract boolean initializeTable (SmartPreparedStatement.DbType dbType, String table) throws SQLException;

	
	/**
	 * Does nothing by default, so maintainTable has no effect unless a subclass overrides this.
	 */
	protected void maintainTable_(String table) throws SQLException {
		
	}
}
