/*
 * Reads RIGHTSVERSION from Env. Below 1 it appends "JK" to every rights string containing 'R',
 * then appends 'T' where 'R' is present and 'T' is not. Afterwards it sets the version to 1. Any
 * SQL error prints and logs the failing statement and exits with status 1.
 */
package cases;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Standalone utility to update the access rights to a new scheme.
 */

public class UpdateRights {

	public static void main(String[] args) {
		// sql holds the most recent update statement, so the error message can name it.
		String sql = "";
        // Stays 0 when Env returns no row, so the upgrade runs.
        int currentVer = 0;

        try {
			try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("select RIGHTSVERSION from Env");
					ResultSet rs = sps.executeQuery())
			{
				if (rs.next()){
                    currentVer = rs.getInt("RIGHTSVERSION");
				}
			}

            if (currentVer < 1) {
                /* The actual update */
                System.out.print("Upgrading rights to level 1...");
                // This append has no guard of its own. Only the version check keeps a second run
                // from adding "JK" again.
                sql = "update " + IMEnvBase.getEnv("ACCESSTBL") + " set RIGHTS=CONCAT(RIGHTS,'JK') where RIGHTS like '%R%'";
				try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(sql))
				{
					sps.executeUpdate();
				}

                // The "not like '%T%'" guard adds 'T' at most once per row.
                sql = "update " + IMEnvBase.getEnv("ACCESSTBL") + " set RIGHTS=CONCAT(RIGHTS,'T') where RIGHTS like '%R%' and not RIGHTS like '%T%'";
				try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(sql))
				{
					sps.executeUpdate();
				}

                System.out.println(" done.");
            }
            // Runs on both paths, including when no upgrade was needed.
            sql = "update Env set RIGHTSVERSION=1";
			try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(sql))
			{
				sps.executeUpdate();
			}

        } catch (SQLException e) {
            System.out.println("\nThe query/update \"" + sql + "\" caused: " + Helper.toString(e));
            Helper.ERRORLOG("The query/update \"" + sql + "\" caused: " + Helper.toString(e));
            System.exit(1);
        }
	}
}
