/*
 * Spreads one from/to pair of columns across seven from-columns and seven to-columns, first in the
 * facility table and then in the device table. Each of the 16 column ids per table is resolved to
 * a database column name by the table broker, and all assignments go into a single UPDATE with no
 * WHERE clause, so every row of the table is changed. The facility update is executed before the
 * device statement is built, so an exception in the device part is raised after the facility
 * update has already been sent. Errors are printed, logged and rethrown as a RuntimeException.
 */
package mellevex.scheduler;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.util.Helper;

public class CopyOperatingHours
{
    public static void main ( String[] args )
    {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get( TableBrokerFacade.Caller );
        try
        {

            // copy facility colids
            String facilityTable = "SchedulerFacility";

            // These two resolved names are the sources; each appears seven times on the right-hand
            // side of the statement below.
            String operFromdbName = tb.getDbName( "0FOF" );
            String operTodbName = tb.getDbName( "0FOT" );

            // The statement has the form "update SchedulerFacility set F1=FROM , ... , F7=FROM ,
            // T1=TO , ... , T7=TO", with the F and T names coming from the broker calls in order
            // one to seven.
            String update = "update " + facilityTable +
                     " set " + tb.getDbName( "0FF1" ) + "=" + operFromdbName + " , " + tb.getDbName( "0FF2" ) + "=" + operFromdbName + " , " + tb.getDbName( "0FF3" ) + "=" + operFromdbName + " , " +
                               tb.getDbName( "0FF4" ) +"=" + operFromdbName + " , " + tb.getDbName( "0FF5" ) + "=" + operFromdbName + " , " + tb.getDbName( "0FF6" ) + "=" + operFromdbName + " , " + tb.getDbName( "0FF7" ) + "=" + operFromdbName + " , " +
                               tb.getDbName( "0FT1" ) + "=" + operTodbName + " , " + tb.getDbName( "0FT2" ) + "=" + operTodbName + " , " + tb.getDbName( "0FT3" ) + "=" + operTodbName + " , " + tb.getDbName( "0FT4" ) + "=" + operTodbName + " , " +
                               tb.getDbName( "0FT5" ) + "=" + operTodbName + " , " + tb.getDbName( "0FT6" ) + "=" + operTodbName + " , " + tb.getDbName( "0FT7" ) + "=" + operTodbName;

            // The full statement is logged before it runs, so the resolved column names can be
            // checked in the debug output.
            Helper.DEBUG( "CopyOperatingHours", "Update: " + update );
            EPDBConnector.executeCachedUpdate( update );


            // copy device colids
            String deviceTable = "SchedulerDevice";

            // Same pattern as the facility part, but with the device table's own source columns.
            String deviceOperFromdbName = tb.getDbName( "0DOF" );
            String deviceOperTodbName = tb.getDbName( "0DOT" );

            // Seven from-columns take the value of deviceOperFromdbName and seven to-columns take
            // deviceOperTodbName, again on every device row.
            String update2 = "update " + deviceTable +
                     " set " + tb.getDbName( "0DF1" ) + "=" + deviceOperFromdbName + " , " + tb.getDbName( "0DF2" ) + "=" + deviceOperFromdbName + " , " + tb.getDbName( "0DF3" ) + "=" + deviceOperFromdbName + " , " +
                               tb.getDbName( "0DF4" ) +"=" + deviceOperFromdbName + " , " + tb.getDbName( "0DF5" ) + "=" + deviceOperFromdbName + " , " + tb.getDbName( "0DF6" ) + "=" + deviceOperFromdbName + " , " + tb.getDbName( "0DF7" ) + "=" + deviceOperFromdbName + " , " +
                               tb.getDbName( "0DT1" ) + "=" + deviceOperTodbName + " , " + tb.getDbName( "0DT2" ) + "=" + deviceOperTodbName + " , " + tb.getDbName( "0DT3" ) + "=" + deviceOperTodbName + " , " +
                               tb.getDbName( "0DT4" ) + "=" + deviceOperTodbName + " , " + tb.getDbName( "0DT5" ) + "=" + deviceOperTodbName + " , " + tb.getDbName( "0DT6" ) + "=" + deviceOperTodbName + " , " + tb.getDbName( "0DT7" ) + "=" + deviceOperTodbName;

            Helper.DEBUG( "CopyOperatingHours", "Update2: " + update2 );
            EPDBConnector.executeCachedUpdate( update2 );

        }
        catch( Throwable th )
        {
            System.out.println( "CopyOperatingHours EXCEPTION: " + Helper.throwable2String( th ) );
            Helper.DEBUG( "CopyOperatingHours", "EXCEPTION: " + Helper.throwable2String( th ) );
            // The RuntimeException carries only the text of the original throwable, not the
            // throwable itself as its cause.
            throw new RuntimeException( Helper.throwable2String( th ) );
        }
    }
}
