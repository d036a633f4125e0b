/*
 * Copies one column from the patient table into a column of the order table, given the two column
 * ids as arguments. The ids are resolved to database column names and joined into a single UPDATE
 * over a natural join, which sets the order column from the patient column on every joined row.
 * Bad arguments print a hint and return; any exception is printed, logged and rethrown unchecked.
 */
package mellevex.scheduler;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.util.Helper;

public class CopyFromPatientToOrder
{
    public static void main ( String[] args )
    {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get( TableBrokerFacade.Caller );
        try
        {
            // Fewer than two arguments, or a null or empty one, ends the job before any database
            // call.
            if( args == null ||
                args.length < 2 ||
                args[0] == null || "".equals( args[0] ) ||
                args[1] == null || "".equals( args[1] ) )
            {
                System.out.println( "CopyFromPatientToOrder PROBLEM: please give the 2 colids( patient, order )!" );
                return;
            }

            String colidPatient = args[0];
            String colidOrder = args[1];

            String orderTable = "SchedulerOrder";
            String patientTable = "SchedulerPatient";

            String patientdbName = tb.getDbName( colidPatient );
            String orderdbName = tb.getDbName( colidOrder );

            // Rows are paired on all column names shared by the two tables; for ids mapping to
            // OCOL and PCOL the text is "update SchedulerOrder natural join SchedulerPatient set
            // OCOL=PCOL".
            String update = "update " + orderTable +
                            " natural join " + patientTable +
                            " set " + orderdbName + "=" + patientdbName;

            System.out.println( "CopyFromPatientToOrder, from " + colidPatient + " to " + colidOrder );
            Helper.DEBUG( "CopyFromPatientToOrder", "Update: " + update );

            EPDBConnector.executeCachedUpdate( update );
        }
        catch( Throwable th )
        {
            System.out.println( "CopyFromPatientToOrder EXCEPTION: " + Helper.throwable2String( th ) );
            Helper.DEBUG( "CopyFromPatientToOrder", "EXCEPTION: " + Helper.throwable2String( th ) );
            throw new RuntimeException( Helper.throwable2String( th ) );
        }
    }
}
