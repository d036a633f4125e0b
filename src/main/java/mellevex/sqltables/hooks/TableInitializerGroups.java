/*
 * Table initializer that creates seven default groups in the table named by GROUPSTBL. Each group
 * gets a rights string, and all seven rows go through the same cached insert statement.
 */
package mellevex.sqltables.hooks;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.TableInitializer;

import java.sql.SQLException;

/**
 * Special class for group creation.
 */
public class TableInitializerGroups extends TableInitializer {

    @Override
    public boolean initializeTable(SmartPreparedStatement.DbType dbType, String tableName) throws SQLException {

        final String insQuery = "INSERT INTO " + IMEnvBase.getEnv("GROUPSTBL") + " (ID, GROUPSRIGHTS) VALUES(?, ?)";
        
        // Rights strings are stored verbatim: Generalist, Physician, Radiologist and Technologist
        // get an empty string. An SQLException stops the sequence and propagates, so the groups
        // after the failing insert are not created.
        EPDBConnector.executeCachedUpdate(insQuery, dbType, "Admin", "ASBQDEFORTPHWopdsbclxe");
        EPDBConnector.executeCachedUpdate(insQuery, dbType, "Generalist", "");
        EPDBConnector.executeCachedUpdate(insQuery, dbType, "Physician", "");
        EPDBConnector.executeCachedUpdate(insQuery, dbType, "Radiologist", "");
        EPDBConnector.executeCachedUpdate(insQuery, dbType, "Technologist", "");
        EPDBConnector.executeCachedUpdate(insQuery, dbType, "Transcriptionist", "T");
        EPDBConnector.executeCachedUpdate(insQuery, dbType, "Scheduler", "Hopdsbclxev");

        return true;
    }
}
