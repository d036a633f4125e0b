/*
 * Writes this server's own ID into a log-server column of both SchedulerLog and LogArchiveV1. The
 * column name comes from the table broker for key 0LLS, and the ID comes from
 * DotcomConfig.selfId(). When selfId returns null no update runs, but initialize still returns
 * true. An SQLException is logged and makes it return false.
 */
package mellevex.sqltables.hooks;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.dotcom.DotcomConfig;
import mellevex.sqltables.ActualColumnDefinition;
import mellevex.sqltables.ColumnInitializer;
import mellevex.sqltables.DcColumnDefinition;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class SetLogServerName implements ColumnInitializer {

	@Override
	public boolean initialize(Connection dbConnection) {
		System.out.println("I: Initializing server IDs in log tables");
		// The broker lookup sits outside the try block, so an exception thrown here is not caught
		// by the SQLException handler below.
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);		
		try{					
	  		//set logserver name		
	        Statement st=dbConnection.createStatement();
	        String logTable = "SchedulerLog";
	        String logArchiveTable="LogArchiveV1";        	        		
			String logserverdbName = tb.getDbName("0LLS");
	        String myName = DotcomConfig.selfId();
	        if (myName != null) {
			   	// Neither update has a WHERE clause, so every row in each table gets the same
			   	// value. SchedulerLog is updated first, and if that update fails, LogArchiveV1 is
			   	// left untouched.
			   	String update = "update " + logTable + " set " + logserverdbName + "='" + myName + "'";
			   	Helper.DEBUG("SetLogServerName", "Update: " + update);
			   	st.executeUpdate(update);	         		
		       	update = "update " + logArchiveTable + " set " + logserverdbName + "='" + myName + "'";
		       	Helper.DEBUG("SetLogServerName", "Update(2): " + update);
		       	st.executeUpdate(update);
	        }
	        st.close();
	        return true;
        }catch(SQLException ex){
	        System.out.println(ex.getMessage());
	        ex.printStackTrace();
			Helper.ERRORLOG("SetLogServerName", "EXCEPTION: " + Helper.throwable2String(ex));
	  		return false;
  		}		
  		
	}
	@Override
	public boolean prepare(DcColumnDefinition column,	Map<String, ActualColumnDefinition> currentColumns, String params)
	{
		return true;
	}
	@Override
	public boolean isBatchable()
	{
		return false;
	}
	@Override
	public boolean requiresCreateSelectConversion()
	{
		return false;
	}
	@Override
	public String[] getCreateSelectJoinTables()
	{
		return null;
	}
	@Override
	public String getSqlClause()
	{
		return null;
	}
    
}
