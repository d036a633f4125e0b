/*
 * Batch job that overwrites the seven per-weekday from and to columns of every SchedulerFacility
 * row, then of every SchedulerDevice row, with that row's own general from and to values. Column
 * names come from the table broker by colid. Both updates run on one Statement without a WHERE
 * clause, so each touches all rows of its table.
 */
package mellevex.scheduler;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Statement;

/**
 * Copies the general operating hours (from/to) of facilities and devices
 * into the per-weekday from/to columns (days 1 to 7).
 */
public class CopyOperatingHours {

	public static void main(String[] args) {

    	// Fetched before the try, so a failure here escapes without the log lines in the catch.
    	TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

   		try
		{
			Statement st=IMEnv.getDB().createStatement();

			String facilityTable="SchedulerFacility";
			String operFromdbName=tb.getDbName("0FOF");
			String operTodbName=tb.getDbName("0FOT");
			// Colids 0FF1 to 0FF7 all receive the 0FOF column and 0FT1 to 0FT7 the 0FOT column;
			// example: a row with from value F and to value T ends with F in the seven from slots
			// and T in the seven to slots.
			String update="update "+facilityTable+" set "+tb.getDbName("0FF1")+"="+operFromdbName+" , "+tb.getDbName("0FF2")+"="+operFromdbName+" , "+tb.getDbName("0FF3")+"="+operFromdbName+" , "+tb.getDbName("0FF4")+"="+operFromdbName+" , "+tb.getDbName("0FF5")+"="+operFromdbName+" , "+tb.getDbName("0FF6")+"="+operFromdbName+" , "+tb.getDbName("0FF7")+"="+operFromdbName+" , "+tb.getDbName("0FT1")+"="+operTodbName+" , "+tb.getDbName("0FT2")+"="+operTodbName+" , "+tb.getDbName("0FT3")+"="+operTodbName+" , "+tb.getDbName("0FT4")+"="+operTodbName+" , "+tb.getDbName("0FT5")+"="+operTodbName+" , "+tb.getDbName("0FT6")+"="+operTodbName+" , "+tb.getDbName("0FT7")+"="+operTodbName;
			Helper.DEBUG("CopyOperatingHours", "Update: "+update);			
			st.executeUpdate(update);

			String deviceTable="SchedulerDevice";
			String deviceOperFromdbName=tb.getDbName("0DOF");
			String deviceOperTodbName=tb.getDbName("0DOT");
			// The same pattern for devices: 0DF1 to 0DF7 take 0DOF, and 0DT1 to 0DT7 take 0DOT.
			String update2="update "+deviceTable+" set "+tb.getDbName("0DF1")+"="+deviceOperFromdbName+" , "+tb.getDbName("0DF2")+"="+deviceOperFromdbName+" , "+tb.getDbName("0DF3")+"="+deviceOperFromdbName+" , "+tb.getDbName("0DF4")+"="+deviceOperFromdbName+" , "+tb.getDbName("0DF5")+"="+deviceOperFromdbName+" , "+tb.getDbName("0DF6")+"="+deviceOperFromdbName+" , "+tb.getDbName("0DF7")+"="+deviceOperFromdbName+" , "+tb.getDbName("0DT1")+"="+deviceOperTodbName+" , "+tb.getDbName("0DT2")+"="+deviceOperTodbName+" , "+tb.getDbName("0DT3")+"="+deviceOperTodbName+" , "+tb.getDbName("0DT4")+"="+deviceOperTodbName+" , "+tb.getDbName("0DT5")+"="+deviceOperTodbName+" , "+tb.getDbName("0DT6")+"="+deviceOperTodbName+" , "+tb.getDbName("0DT7")+"="+deviceOperTodbName;
			Helper.DEBUG("CopyOperatingHours", "Update2: "+update2);			
			// The two updates are separate statements and this code issues no rollback, so whether
			// the facility changes stay after a failure here depends on the connection's commit
			// mode.
			st.executeUpdate(update2);
			
			st.close();
			return;
		}
		catch(Throwable th)
		{
			System.out.println("CopyOperatingHours EXCEPTION: "+Helper.throwable2String(th));
			Helper.DEBUG("CopyOperatingHours", "EXCEPTION: "+Helper.throwable2String(th));
			// Rethrown with the stack text as message so the caller sees the run fail.
			throw new RuntimeException(Helper.throwable2String(th));
		}
	}

}
