/*
 * Picks a table-specific initializer by comparing a table name against names read from environment
 * settings, then hands initialization or maintenance to it. Each static entry point builds a fresh
 * initializer per call, so no state carries over between calls.
 */
package mellevex.sqltables;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.hooks.DefaultTableInitializer;
import mellevex.sqltables.hooks.TableInitializerDeviceCategories;
import mellevex.sqltables.hooks.TableInitializerDoctype;
import mellevex.sqltables.hooks.TableInitializerEnv;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class TableInitializer {


    /**
     * Table must be non-null; matching ignores case and runs in a fixed order, and any name
     * matching none of the three settings gets the default initializer.
     */
    public static TableInitializer getTableInitializer(String table) {
        if (table.equalsIgnoreCase(IMEnvBase.getEnv("DOCTYPETBL"))) {
            return new TableInitializerDoctype();
        } else if (table.equalsIgnoreCase(IMEnvBase.getEnv("DEVICECATTBL"))) {
            return new TableInitializerDeviceCategories();
        } else if (table.equalsIgnoreCase(IMEnvBase.getEnv("ENVTBL"))) {
            return new TableInitializerEnv();
        } else {
            return new DefaultTableInitializer();
        }
    }

    public static boolean initTable(Connection dbConnection, String tableName) throws SQLException {
        return getTableInitializer(tableName).initializeTable(dbConnection, tableName);
    }

    public static void maintainTable(Connection dbConnection, String tableName) throws SQLException {
        getTableInitializer(tableName).maintainTable_(dbConnection, tableName);
    }

    public abstract boolean initializeTable(Connection dbConnection, String tableName) throws SQLException;

    /**
     * Does nothing by default, so maintenance is a no-op unless a subclass overrides it.
     */
    protected void maintainTable_(Connection dbConnection, String tableName) throws SQLException {
    }
}
