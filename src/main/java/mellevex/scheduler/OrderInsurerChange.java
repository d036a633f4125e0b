/*
 * Moves order-insurer rows from pointing straight at an insurer to pointing at a patient-insurer
 * record. For each order it reads the order's order-insurer rows that still have an insurer id but
 * no patient-insurer link, then looks up the order patient's patient-insurer rows for that
 * insurer. Exactly one match is written as the link and the insurer id is cleared; several matches
 * raise an admin message naming the insurer and leave the row unlinked; none leaves it unchanged.
 * A final UPDATE clears the insurer id on every order-insurer row, so rows that were not resolved
 * end with neither value. The three queries run nested inside each other's open result sets.
 */
package mellevex.scheduler;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.util.Helper;
import mellevex.util.IMMessage;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class OrderInsurerChange
{
    public static void main ( String[] args )
    {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get( TableBrokerFacade.Caller );
        try
        {


            System.out.println( "OrderInsurerChange runs..." );

            String orderInsTable = "SchedulerOrderInsurer";
            String orderTable = "SchedulerOrder";
            String patientInsTable = "SchedulerPatientInsurer";
            String insurerTable = "SchedulerInsurer";

            // The insurer id column is named literally here, not through the broker, and is used
            // by both the order-insurer and insurer tables.
            String insurerIDdbName = "INSURERID";
            String orderIDdbName = tb.getDbName( "0ZID" );
            String patientIDdbName = tb.getDbName( "0ZPI" );
            String orderIDinInsurerdbName = tb.getDbName( "0QOI" );
            String patientIDinInsurerdbName = tb.getDbName( "0BPI" );
            String insurerIDinPatientInsurerdbName = tb.getDbName( "0BII" );
            String accnodbName = tb.getDbName( "0ZAN" );
            String patientInsurerIDdbName = tb.getDbName( "0QPI" );
            String orderInsurerIDdbName = tb.getDbName( "0QID" );

            //collect all order insurance info


            String query = "select * from " + orderTable;
            // This result set stays open while the inner queries and updates run for each order.
            try( SmartPreparedStatement sps = EPDBConnector.getCachedSps( query );
                ResultSet rs = sps.executeQuery() )
            {
                // Reused per message: one entry is added, sent, then cleared, so each admin
                // message holds one line.
                List<String> message = new ArrayList<String>();

                while( rs.next() )
                {
                    String orderID = rs.getString( orderIDdbName );
                    String patientID = rs.getString( patientIDdbName );

                    // Only rows still carrying an insurer id and lacking a patient-insurer link
                    // are selected, so rows already moved are not touched again.
                    String query2 = "select * from " + orderInsTable + " where " + orderIDinInsurerdbName + " = ? and " + patientInsurerIDdbName + " IS NULL and " + insurerIDdbName + " IS NOT NULL";

                    Helper.DEBUG( "OrderInsurerChange", "accno: " + rs.getString( accnodbName ) );
                    Helper.DEBUG( "OrderInsurerChange", "query2: " + query2 );

                    try( SmartPreparedStatement sps2 = EPDBConnector.getCachedSpsWithParams( query2, orderID );
                        ResultSet rs2 = sps2.executeQuery() )
                    {

                        while( rs2.next() )
                        {
                            String orderInsurerID = rs2.getString( orderInsurerIDdbName );

                            Helper.DEBUG( "OrderInsurerChange", "found oi: " + orderInsurerID );

                            String insurerID = rs2.getString( insurerIDdbName );

                            String query3 = "select * from " + patientInsTable + " where " + patientIDinInsurerdbName + " = ? and " + insurerIDinPatientInsurerdbName + " = ?";
                            Helper.DEBUG( "OrderInsurerChange", "query3: " + query3 );

                            // After the loop, count tells how many patient-insurer rows matched
                            // and patientInsurerID holds the last one read.
                            int count = 0;
                            String patientInsurerID = null;

                            try( SmartPreparedStatement sps3 = EPDBConnector.getCachedSpsWithParams( query3, patientID, insurerID );
                                ResultSet rs3 = sps3.executeQuery() )
                            {

                                while( rs3.next() )
                                {
                                    patientInsurerID = rs3.getString( tb.getDbName( "0BID" ) );
                                    count ++;
                                    Helper.DEBUG( "OrderInsurerChange", "found pi: " + patientInsurerID );
                                }
                            }
                            // More than one match is ambiguous, so no link is written; the admin
                            // is told to choose the record in the order instead.
                            if( count > 1 )
                            {
                                String insurerName;
                                String query5 = "select * from " + insurerTable + " where " + insurerIDdbName + " = ?";
                                try( SmartPreparedStatement sps5 = EPDBConnector.getCachedSpsWithParams( query5, insurerID );
                                    ResultSet rs5 = sps5.executeQuery() )
                                {

                                    // A message is sent for each insurer row found; if the insurer
                                    // id has no row, no message is sent.
                                    while( rs5.next() )
                                    {
                                        insurerName = rs5.getString( tb.getDbName( "0INA" ) );
                                        String actMessage = "Duplicated Patient-Insurer record found at an Order, accno: " + rs.getString( accnodbName ) +
                                                ", inside order id: " + orderID + ", Insurer name: " + ( insurerName != null ? insurerName : "not found" ) + " - Select proper Patient-Insurer in the Order (Insurer section)";
                                        System.out.println( actMessage );

                                        message.add( actMessage );
                                        // Sent to the administrators' group, using the single line
                                        // just added.
                                        IMMessage.createMessage( "OrderInsurer", message, null, new String[]{ Group.ADMIN_GROUP_ID }, 1000000l, 0l, true );
                                        message.clear();
                                    }
                                }
                            }
                            // A single match whose id column is null is treated like no match.
                            if( count == 1 && patientInsurerID != null )
                            {
                                // Setting the link and clearing the insurer id in one statement
                                // keeps the row from being picked up again by the query above.
                                String update = "update " + orderInsTable + " set " + patientInsurerIDdbName + " = ? , " + insurerIDdbName + " = NULL where " + orderInsurerIDdbName + " = ?";

                                Helper.DEBUG( "OrderInsurerChange", "Update: " + update );
                                EPDBConnector.executeCachedUpdate( update, patientInsurerID, orderInsurerID );
                            }

                        }
                    }
                }
            }
            // clear the remaining INSURERID values in the order insurer table
            String update = "update " + orderInsTable + " set " + insurerIDdbName + " = NULL" ;
            Helper.DEBUG( "OrderInsurerChange", "Update Final: " + update );
            // This must follow the loop, because the loop finds its work through the insurer id
            // still being set; it has no WHERE clause, so it also clears rows skipped for zero or
            // several matches.
            EPDBConnector.executeCachedUpdate( update );

        }
        catch( Throwable th )
        {
            // Unlike the copy jobs, the error is only logged and rethrown, not printed.
            Helper.DEBUG( "OrderInsurerChange", "EXCEPTION: " + Helper.throwable2String( th ) );
            throw new RuntimeException( Helper.throwable2String( th ) );
        }
    }

}
