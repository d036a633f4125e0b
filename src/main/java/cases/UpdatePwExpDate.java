/*
 * Strips every '.' from USERPWEXPDATE in the access table, for rows whose value contains one, and
 * prints how many rows changed. An SQL error is logged and the program ends without a count.
 */
package cases;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.SQLException;

public class UpdatePwExpDate {

	public static void main(String[] args) {
		// The table name comes from the ACCESSTBL environment setting. The LIKE filter means a
		// second run changes 0 rows.
		String query = "Update " + IMEnvBase.getEnv("ACCESSTBL")
        		+ " set USERPWEXPDATE = REPLACE(USERPWEXPDATE, '.', '') where USERPWEXPDATE LIKE '%.%'";
		Helper.DEBUG("UpdatePwExpDate query:" + query);
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query))	{			
			int updateCnt = sps.executeUpdate();
			System.out.println(updateCnt + " password expiration dates were converted");
		} catch (SQLException e) {
			Helper.ERRORLOG("Exception:" + Helper.throwable2String(e));
		}
	}

}
