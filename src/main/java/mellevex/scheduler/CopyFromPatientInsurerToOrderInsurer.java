/*
 * Copies one column's values from the patient-insurer table into a column of the order-insurer
 * table, as a command-line job given two column ids. The table broker turns each id into a
 * database column name, and the names are built into one UPDATE over a natural join of the two
 * tables, so each joined row gets its patient-side value. Failures are printed, logged and
 * rethrown as a RuntimeException.
 */
package mellevex.scheduler;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.util.Helper;

public class CopyFromPatientInsurerToOrderInsurer
{
    public static void main ( String[] args )
    {
        // The broker is fetched before the try, so a failure here escapes without the EXCEPTION
        // output below.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get( TableBrokerFacade.Caller );
        try
        {
            // Both ids must be present and non-empty; otherwise the job prints a hint and returns
            // without touching the database.
            if( args == null ||
                args.length < 2 ||
                args[0] == null || "".equals( args[0] ) ||
                args[1] == null || "".equals( args[1] ) )
            {
                System.out.println( "CopyFromPatientInsurerToOrderInsurer PROBLEM: please give the 2 colids( patient, order )!" );
                return;
            }

            String colidPatient = args[0];
            String colidOrder = args[1];

            String orderInsurerTable = "SchedulerOrderInsurer";
            String patientInsurerTable = "SchedulerPatientInsurer";

            String patientdbName = tb.getDbName( colidPatient );
            String orderdbName = tb.getDbName( colidOrder );

            // The natural join pairs rows on every column name the two tables share, and no WHERE
            // clause narrows it; ids mapping to, say, OCOL and PCOL give "update
            // SchedulerOrderInsurer natural join SchedulerPatientInsurer set OCOL=PCOL".
            String update = "update " + orderInsurerTable +
                            " natural join " + patientInsurerTable +
                            " set " + orderdbName + "=" + patientdbName;

            System.out.println( "CopyFromPatientInsurerToOrderInsurer, from " + colidPatient + " to " + colidOrder );
            Helper.DEBUG( "CopyFromPatientInsurerToOrderInsurer", "Update: " + update );

            EPDBConnector.executeCachedUpdate( update );

        }
        catch( Throwable th )
        {
            System.out.println( "CopyFromPatientInsurerToOrderInsurer EXCEPTION: " + Helper.throwable2String( th ) );
            Helper.DEBUG( "CopyFromPatientInsurerToOrderInsurer", "EXCEPTION: " + Helper.throwable2String( th ) );
            throw new RuntimeException( Helper.throwable2String( th ) );
        }
    }
}
