/*
 * Command-line job that, for every row pair matched by the natural join of SchedulerOrderInsurer
 * and SchedulerPatientInsurer, writes the patient insurer column into the order insurer column
 * with one UPDATE. The broker turns both colids into column names, and the SQL has no WHERE
 * clause.
 */
package mellevex.scheduler;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Statement;

/**
 * Copies one column of SchedulerPatientInsurer into one column of SchedulerOrderInsurer.
 * The two colids (patient insurer field, order insurer field) are given as arguments;
 * the rows of both tables are matched by a natural join.
 */
public class CopyFromPatientInsurerToOrderInsurer {

	public static void main(String[] args) {

    	// The broker is fetched before the try, so a failure here escapes without the log lines in
    	// the catch.
    	TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

   		try
		{
    		// Missing or empty colids end the run with a printed message and a normal return, not
    		// an exception.
    		if (args == null || args.length < 2 || args[0] == null || "".equals(args[0]) || args[1] == null || "".equals(args[1])) {
    			System.out.println("CopyFromPatientInsurerToOrderInsurer PROBLEM: please give the 2 colids( patient, order )!");
        		return;
        	}
    		String colidPatient = args[0];
    		String colidOrder = args[1];
    		
			Statement st=IMEnv.getDB().createStatement();

			String orderInsurerTable="SchedulerOrderInsurer";
			String patientInsurerTable="SchedulerPatientInsurer";
			String patientdbName=tb.getDbName(colidPatient);
			String orderdbName=tb.getDbName(colidOrder);
			// Example: colids mapping to columns PA and OB give "update SchedulerOrderInsurer
			// natural join SchedulerPatientInsurer set OB=PA", joined on every column name both
			// tables share.
			String update="update "+orderInsurerTable+" natural join "+patientInsurerTable+" set "+orderdbName+"="+patientdbName;
			System.out.println("CopyFromPatientInsurerToOrderInsurer, from "+colidPatient+" to "+colidOrder);
			Helper.DEBUG("CopyFromPatientInsurerToOrderInsurer", "Update: "+update);			
			st.executeUpdate(update);
			
			st.close();
			return;
		}
		catch(Throwable th)
		{
			System.out.println("CopyFromPatientInsurerToOrderInsurer EXCEPTION: "+Helper.throwable2String(th));
			Helper.DEBUG("CopyFromPatientInsurerToOrderInsurer", "EXCEPTION: "+Helper.throwable2String(th));
			// Rethrown with the stack text as message so the caller sees the run fail.
			throw new RuntimeException(Helper.throwable2String(th));
		}
	}

}
