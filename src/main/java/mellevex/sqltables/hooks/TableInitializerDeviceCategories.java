/*
 * Table initializer that seeds the device-category table, named by the DEVICECATTBL environment
 * value, with two rows: WAN, then LAN.
 */
package mellevex.sqltables.hooks;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.TableInitializer;

import java.sql.SQLException;

/**
 * Fill default device categories in table
 */
public class TableInitializerDeviceCategories extends TableInitializer {

    @Override
    public boolean initializeTable(SmartPreparedStatement.DbType dbType, String tableName) throws SQLException {
        String update = "INSERT INTO " + IMEnvBase.getEnv("DEVICECATTBL")
                      + " (DEVICECATNAME) VALUES (?)";
        
        // Only DEVICECATNAME is supplied, so any other columns take their table defaults.
        EPDBConnector.executeCachedUpdate(update, dbType, "WAN");
        EPDBConnector.executeCachedUpdate(update, dbType, "LAN");

        return true;
    }
}
