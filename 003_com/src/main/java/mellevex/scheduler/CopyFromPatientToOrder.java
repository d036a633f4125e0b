/*
 * Command-line job that, for every row pair matched by the natural join of SchedulerOrder and
 * SchedulerPatient, writes the patient column into the order column with one UPDATE. The broker
 * turns both colids into column names, and the SQL has no WHERE clause.
 */
package mellevex.scheduler;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Statement;

/**
 * Copies one column of SchedulerPatient into one column of SchedulerOrder.
 * The two colids (patient field, order field) are given as arguments;
 * the rows of both tables are matched by a natural join.
 */
public class CopyFromPatientToOrder {

	public static void main(String[] args) {

    	// Fetched before the try, so a failure here skips the log lines in the catch.
    	TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

   		try
		{
    		// Missing or empty colids give a printed message and a normal return.
    		if (args == null || args.length < 2 || args[0] == null || "".equals(args[0]) || args[1] == null || "".equals(args[1])) {
    			System.out.println("CopyFromPatientToOrder PROBLEM: please give the 2 colids( patient, order )!");
        		return;
        	}
    		String colidPatient = args[0];
    		String colidOrder = args[1];
    		
			Statement st=IMEnv.getDB().createStatement();

			String orderTable="SchedulerOrder";
			String patientTable="SchedulerPatient";
			String patientdbName=tb.getDbName(colidPatient);
			String orderdbName=tb.getDbName(colidOrder);
			// Example: colids mapping to PA and OB give "update SchedulerOrder natural join
			// SchedulerPatient set OB=PA".
			String update="update "+orderTable+" natural join "+patientTable+" set "+orderdbName+"="+patientdbName;
			System.out.println("CopyFromPatientToOrder, from "+colidPatient+" to "+colidOrder);
			Helper.DEBUG("CopyFromPatientToOrder", "Update: "+update);			
			st.executeUpdate(update);
			
			st.close();
			return;
		}
		catch(Throwable th)
		{
			System.out.println("CopyFromPatientToOrder EXCEPTION: "+Helper.throwable2String(th));
			Helper.DEBUG("CopyFromPatientToOrder", "EXCEPTION: "+Helper.throwable2String(th));
			// Rethrown so the caller sees the failure.
			throw new RuntimeException(Helper.throwable2String(th));
		}
	}

}
