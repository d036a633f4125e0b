/*
 * Walks the ID and HOST columns of the Target table and writes a CATEGORYID into each row. The
 * value is picked by testing HOST against an IPMaskList built from localIPs.cfg in the CONF
 * directory. All work happens in initialize, and the other methods are fixed no-ops.
 */
package mellevex.sqltables.hooks;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.IPMaskList;
import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

/**
 * Sets a default category for every device of the Target table:
 * devices whose host is in the local IP list get category 2, all others 1.
 * Errors are logged and don't fail the upgrade.
 *
 */
public class ColumnInitializerDeviceCategories implements ColumnInitializer {

	public boolean prepare(DcColumnDefinition dc, Map<String, ActualColumnDefinition> currentCols, String arg)
	{
		return true;
	}

	public boolean requiresCreateSelectConversion()
	{
		return false;
	}
	
	public String[] getCreateSelectJoinTables()
	{
		return null;
	}
	
	public String getSqlClause()
	{
		return null;
	}

	public boolean initialize(Connection dbConnection)
	{
		System.out.println("I: Initializing Device Categories");
		Helper.DEBUG("SetDefaultCategories RUNS");
		
		try{					
			Statement st=dbConnection.createStatement();
			String deviceTable = "Target"; 
			// A null from readTextFile becomes an empty string, so IPMaskList is still built from
			// a non-null value.
			String localIPs = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/localIPs.cfg");
			if (null == localIPs)
				localIPs = "";
           	IPMaskList il = new IPMaskList(localIPs);                                                               
			String query="SELECT ID, HOST FROM " + deviceTable;
			ResultSet rs=st.executeQuery(query);
			while (rs.next()) {   
           		// categoryID is reset to 1 for each row, so a match on one row never carries over
           		// to the next.
           		String categoryID = "1";      
				String ID = rs.getString("ID"); 
				// Rows with a null ID get no update at all, while a row with a null HOST is still
				// written with category 1.
				if (ID != null) {
					String actIP = rs.getString("HOST");
					if (actIP != null) {			
                        	if (il.contains(actIP)) 
                            	categoryID = "2";
					}			
					// The update statement comes from IMEnv.getDB() rather than dbConnection, and
					// it runs while rs is still open on st.
					Statement st2 = IMEnv.getDB().createStatement();
					String update = "update " + deviceTable + " set CATEGORYID='" + categoryID + "' where ID='" + Helper.sqlEncode(ID) + "'";
					Helper.DEBUG("SetDefaultCategories", "Update: " + update);
					st2.executeUpdate(update);
					st2.close();
				}				
			}			
			st.close();
		}catch(Throwable ex){
			Helper.ERRORLOG("ColumnInitializerDeviceCategories", "EXCEPTION: " + Helper.throwable2String(ex));
			System.err.println("Initializing Device Categories failed");
		}
		return true;
	}

	public boolean isBatchable()
	{
		return false;
	}

}
