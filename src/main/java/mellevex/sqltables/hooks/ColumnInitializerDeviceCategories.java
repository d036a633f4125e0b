/*
 * Sets CATEGORYID on the rows of the Target device table. A device whose HOST matches the mask
 * list read from localIPs.cfg gets category 2; every other device gets category 1. The conversion
 * hooks are no-ops, so all the work happens in initialize. It reads the configuration file, scans
 * the table through a cached statement, and issues one cached update per row that has an ID.
 */
package mellevex.sqltables.hooks;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.IPMaskList;
import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.util.Map;

public class ColumnInitializerDeviceCategories implements ColumnInitializer {
    
    @Override
    public boolean isBatchable() {
        return false;
    }

    @Override
    public boolean requiresCreateSelectConversion() {
        return false;
    }

    @Override
    public boolean prepare(DcColumnDefinition dc, Map<String, ActualColumnDefinition> curTable, String parameters) {
        return true;
    }

    @Override
    public String[] getCreateSelectJoinTables() {
        return null;
    }

    @Override
    public String getSqlClause() {
        return null;
    }

    
    /**
     * Returns true even when reading the file or the database fails. Failures only reach the error
     * log and stderr, so callers cannot detect them from the result.
     */
    public boolean initialize(SmartPreparedStatement.DbType type) {
        System.out.println("I: Initializing Device Categories");
        Helper.DEBUG("SetDefaultCategories RUNS");
        try {
            
            final String deviceTable = "Target";
            
            // A missing file (null) is treated as an empty mask list, so no host matches and every
            // device falls back to category 1.
            String localIPs = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/localIPs.cfg");
            if (null == localIPs) {
                localIPs = "";
            }
            
            final IPMaskList il = new IPMaskList(localIPs);
            
            final String query = "SELECT ID, HOST FROM " + deviceTable ;

            try (final SmartPreparedStatement sps = EPDBConnector.getCachedSps(query, type)) {
                try (final ResultSet rs = sps.executeQuery()) {
                    while (rs.next()) {
                        
                        // Reset for each row, so a LAN result cannot carry over to the next
                        // device.
                        String oi_CATEGORYID = "1"; // WAN is default
                        
                        final String ID = rs.getString("ID");
                        // Rows without an ID are skipped, since the update is keyed by ID.
                        if (ID != null) {
                            final String actIP = rs.getString("HOST");
                            // A null HOST keeps the default category 1, the same as a host the
                            // mask list does not contain.
                            if (actIP != null && il.contains(actIP)) {
                                oi_CATEGORYID = "2"; // it is in LAN part
                            }

                            final String update = "update " + deviceTable + " set CATEGORYID=? where ID=?";
                            Helper.DEBUG("SetDefaultCategories", "Update: " + update + " / (" + oi_CATEGORYID + ", " + ID + ")");
                            // Updates are issued while the result set over the same table is still
                            // open.
                            EPDBConnector.executeCachedUpdate(update, type, oi_CATEGORYID, ID);
                        }
                    }    
                }
            }
        } catch (Throwable th) {
            Helper.ERRORLOG("ColumnInitializerDeviceCategories", "EXCEPTION: " + Helper.throwable2String(th));
            System.err.println("Initializing Device Categories failed");
        }
        return true;
    }
}
