/*
 * Table initializer that inserts the starting row of the environment table, named by ENVTBL.
 */
package mellevex.sqltables.hooks;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.TableInitializer;

import java.sql.SQLException;

/**
 * Inserts the initial row of the environment table.
 */
public class TableInitializerEnv extends TableInitializer{

    @Override
    public boolean initializeTable(SmartPreparedStatement.DbType dbType, String tableName) throws SQLException {

        // LOGTIMESTAMP gets the fixed literal '10000101', while RIGHTSVERSION is bound from the
        // environment value of the same name.
        String query = "INSERT INTO " + IMEnvBase.getEnv("ENVTBL") + "(LOGTIMESTAMP, RIGHTSVERSION) "
                    + "VALUES('10000101', ?)";
        EPDBConnector.executeNonCachedUpdate(query, dbType, IMEnvBase.getEnv("RIGHTSVERSION"));
        return true;
    }
}
