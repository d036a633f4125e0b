/*
 * Writes this server's own ID into the log-server column of the SchedulerLog and LogArchiveV1
 * tables. The conversion hooks do nothing. initialize looks up the column name through the table
 * broker and reads the self ID. It then overwrites that column in both tables with non-cached
 * updates.
 */
package mellevex.sqltables.hooks;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dotcom.DotcomConfig;
import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.Map;

/**
 * Updates the server IDs in the log tables with this server's own ID
 * 
 */ 
public class SetLogServerName implements ColumnInitializer {
    
    public boolean isBatchable() {return false;}
    public boolean requiresCreateSelectConversion() { return false; }
    public boolean prepare(DcColumnDefinition dc, Map<String,ActualColumnDefinition> curTable, String parameters) {
        return true;
    }
    public String[] getCreateSelectJoinTables() {
        return null;
    }
    public String getSqlClause() {
        return null;
    }
    
    public boolean initialize(SmartPreparedStatement.DbType type) {
        System.out.println("I: Initializing server IDs in log tables");
        
        final TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        
        try {
            final String logTable = "SchedulerLog";
            final String logArchiveTable = "LogArchiveV1";
            // The column name is whatever the broker maps the 0LLS key to, and it is placed
            // directly into both update statements.
            final String logserverdbName = tb.getDbName("0LLS");
           
            final String myName = DotcomConfig.selfId();
            // Without a self ID nothing is updated, and initialize still returns true.
            if (myName != null) {

                // There is no WHERE clause, so every row's value is replaced, not only empty ones.
                String update = "update " + logTable + " set " + logserverdbName + "=?";
                Helper.DEBUG("SetLogServerName", "Update: " + update + " / (" + myName + ")");
                EPDBConnector.executeNonCachedUpdate(update, type, myName);

                update = "update " + logArchiveTable + " set " + logserverdbName + "=?";
                Helper.DEBUG("SetLogServerName", "Update(2): " + update + " / (" + myName + ")");
                EPDBConnector.executeNonCachedUpdate(update, type, myName);

            }
        } catch (SQLException sqlEx) {
            // Only SQLException is caught; it is printed, logged and reported as false.
            System.out.println(sqlEx.getMessage());
            sqlEx.printStackTrace();
            Helper.ERRORLOG("SetLogServerName", "EXCEPTION: " + Helper.throwable2String(sqlEx));
            return false;
        }
        return true;
    }
}
