/*
 * Batch job that walks every SchedulerOrder row and, for each order insurer row with an insurer id
 * but no patient insurer link, looks up the patient's patient insurer rows with that insurer id.
 * Exactly one match is linked and that row's insurer id cleared. Several matches raise one
 * admin-group message per matching insurer row and stay unlinked. A final update clears the
 * insurer id in every order insurer row, so unmatched and duplicated rows end with neither id nor
 * link.
 */
package mellevex.scheduler;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.user.Group;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.IMMessage;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Links order insurer rows that only carry an insurer id to the matching
 * Patient-Insurer record of the order's patient. Duplicated Patient-Insurer
 * records are reported to the admin group. Finally the insurer id is cleared
 * in all order insurer rows.
 */
public class OrderInsurerChange{
  public static void main(String args[]){

  	TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

   	try
	{
		System.out.println("OrderInsurerChange runs...");
		
		Statement st=IMEnv.getDB().createStatement();
   		Statement st6=IMEnv.getDB().createStatement();

   		String orderInsTable="SchedulerOrderInsurer";
   		String orderTable="SchedulerOrder";
   		String patientInsTable="SchedulerPatientInsurer";
   		String insurerTable="SchedulerInsurer";
   		// A fixed column name, not a broker lookup; it holds the insurer id in both the order
   		// insurer and the insurer table.
   		String insurerIDdbName="INSURERID";
	    String orderIDdbName=tb.getDbName("0ZID");
	    String patientIDdbName=tb.getDbName("0ZPI");
	    String orderIDinInsurerdbName=tb.getDbName("0QOI");
	    String patientIDinInsurerdbName=tb.getDbName("0BPI");
	    String insurerIDinPatientInsurerdbName=tb.getDbName("0BII");
	    String accnodbName=tb.getDbName("0ZAN");
	    String patientInsurerIDdbName=tb.getDbName("0QPI");
	    String orderInsurerIDdbName=tb.getDbName("0QID");

		// Only rows still waiting for a link are picked: no patient insurer id yet, but an insurer
		// id present.
		String query2="select * from "+orderInsTable+" where "+orderIDinInsurerdbName+" = ? and "+patientInsurerIDdbName+" IS NULL and "+insurerIDdbName+" IS NOT NULL" ;
		String query3="select * from "+patientInsTable+" where "+patientIDinInsurerdbName+" = ? and "+insurerIDinPatientInsurerdbName+" = ?" ;
		String query5="select * from "+insurerTable+" where "+insurerIDdbName+" = ?" ;
		String updateLink="update "+orderInsTable+" set "+patientInsurerIDdbName+" = ? , "+insurerIDdbName+" = NULL where "+orderInsurerIDdbName+" = ?" ;
		// Each query gets its own statement because re-executing a statement closes its previous
		// result set, which would end the outer loop over orders early.
		PreparedStatement st2=IMEnv.getDB().prepareStatement(query2);
		PreparedStatement st3=IMEnv.getDB().prepareStatement(query3);
		PreparedStatement st4=IMEnv.getDB().prepareStatement(updateLink);
		PreparedStatement st5=IMEnv.getDB().prepareStatement(query5);

		String query="select * from "+orderTable;
		ResultSet rs=st.executeQuery(query);
    	String orderID, patientID, orderInsurerID, insurerID, patientInsurerID;

    	List<String> message=new ArrayList<String>();
    	while(rs.next()){
    		orderID=rs.getString(orderIDdbName);
    		patientID=rs.getString(patientIDdbName);
    		
    		Helper.DEBUG("OrderInsurerChange", "accno: "+rs.getString(accnodbName));
    		Helper.DEBUG("OrderInsurerChange", "query2: "+query2+" ["+orderID+"]");   		
    		st2.setString(1, orderID);
    		ResultSet rs2=st2.executeQuery();
    		while(rs2.next()){
	    		orderInsurerID=rs2.getString(orderInsurerIDdbName);		    			
	    		Helper.DEBUG("OrderInsurerChange", "found oi: "+orderInsurerID);
	    		insurerID=rs2.getString(insurerIDdbName);

    			Helper.DEBUG("OrderInsurerChange", "query3: "+query3+" ["+patientID+", "+insurerID+"]");
    			st3.setString(1, patientID);
    			st3.setString(2, insurerID);
				ResultSet rs3=st3.executeQuery();
				int count=0;
				patientInsurerID=null;
				// patientInsurerID ends as the id of the last row read; it is used only when count
				// is exactly one.
				while(rs3.next()){
					patientInsurerID=rs3.getString(tb.getDbName("0BID"));
					count++;
					Helper.DEBUG("OrderInsurerChange", "found pi: "+patientInsurerID);
				}
				// Example: two patient insurer rows for the same patient and insurer give count 2,
				// so a message is raised and the order insurer row stays unlinked.
				if(count>1){
					st5.setString(1, insurerID);
					ResultSet rs5=st5.executeQuery();
					// One message per insurer row with this id; if none exists no message is sent,
					// and the "not found" text only covers a null name.
					while(rs5.next()){							
						String insurerName=rs5.getString(tb.getDbName("0INA"));
						
						// rs is still on the current order, so the accno is that order's.
						String actMessage="Duplicated Patient-Insurer record found at an Order, accno: "+rs.getString(accnodbName)+", inside order id: "+orderID+", Insurer name: "+(insurerName!=null?insurerName:"not found")+" - Select proper Patient-Insurer in the Order (Insurer section)";
						System.out.println(actMessage);
						message.add(actMessage);
						
						IMMessage.createMessage("OrderInsurer",
			        			message,
			        			null,
			        			new String[]{Group.ADMIN_GROUP_ID},
			        			1000000L,
			        			0L,
			        			true);
						// Cleared after each send, so every message carries a single line.
						message.clear();
					}
				}
				//only a single matching patient insurer record is linked to the order insurer row
				if(count==1&&patientInsurerID!=null){
		    		Helper.DEBUG("OrderInsurerChange", "Update: "+updateLink+" ["+patientInsurerID+", "+orderInsurerID+"]");	    			
		    		// The link update also nulls this row's insurer id, so query2 no longer
		    		// selects it on a later run.
		    		st4.setString(1, patientInsurerID);
		    		st4.setString(2, orderInsurerID);
		    		st4.executeUpdate();
				}
	    	}
    	}
		// Runs only after all orders are processed and clears the insurer id everywhere, including
		// rows that got no link.
		String update="update "+orderInsTable+" set "+insurerIDdbName+" = NULL" ;
		Helper.DEBUG("OrderInsurerChange", "Update Final: "+update);	    			
		st6.executeUpdate(update);
		st6.close();
    	st5.close();
    	st4.close();
		st3.close();
		st2.close();
		st.close();
		return;
	}
	catch(Throwable th)
	{
		Helper.DEBUG("OrderInsurerChange", "EXCEPTION: "+Helper.throwable2String(th));
		// Failures are logged and rethrown with the stack text as message so the caller sees the
		// run fail.
		throw new RuntimeException(Helper.throwable2String(th));
	}
  }
}
