/*
 * Renders a device category field. For display, it looks up the category name for a stored ID in
 * the table named by the DEVICECATTBL environment setting. For input, it builds a select list of
 * every category. Both methods resolve the ID and name column names through the table broker's
 * DCID and DCNA mappings and read through IMEnv.getDB(). The value "-1" means no category in both
 * directions: input offers it as the first option, and display turns a stored name of "-1" back
 * into the localized none text.
 */
package mellevex.types.string;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

// ######################################################################################################
//
// CLASS: TYPE DEVICE CATEGORY
//
// ######################################################################################################
public class IMTypeci  extends IMTypeString
{
  public IMTypeci() {
		super();
	}
  
  @Override
  public String displayField( String value, String colid,Result resultSet, Properties extraParams, Session session) {
    // A null ID is shown as the localized none text without touching the database.
    if (value==null) {
      return LocalizedMessage.getSimpleMessage("GENERIC_NONE"); 
    } else {
      TableBrokerFacade tb=
        (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
      String categoryTable=IMEnvBase.getEnv("DEVICECATTBL");
      String catIDDBName=tb.getDbName("DCID");
      String catNameDBName=tb.getDbName("DCNA");
      // Starts as the none text, so an ID with no matching row, or a failed query, still displays
      // as none.
      String disp=LocalizedMessage.getSimpleMessage("GENERIC_NONE"); 
      try {
        PreparedStatement st=IMEnv.getDB().prepareStatement("select * from "+categoryTable+" where "+catIDDBName+"=?");
        st.setString(1, value);
        ResultSet rsCat=st.executeQuery();
        // If several rows share the ID, the name from the last row read wins.
        while (rsCat.next()) {
          disp=rsCat.getString(catNameDBName);
        }
        if ("-1".equals(disp)) { disp=LocalizedMessage.getSimpleMessage("GENERIC_NONE"); } 
      } catch (Exception ex) {
        // Errors are only logged; the method then returns whatever disp held at that point,
        // normally the none text.
        Helper.ERRORLOG("IMTypeci.displayField","EXCEPTION: "+Helper.toString(ex));
      }
      return disp;
    }
  }
  
  
  @Override
  public String inputField( String field, String value,Properties extraPar, IMBaseFieldManager manager,boolean doJS, Session session) throws IOException
  {
    TableBrokerFacade tb=
      (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    String categoryTable=IMEnvBase.getEnv("DEVICECATTBL");
    String catIDDBName=tb.getDbName("DCID");
    String catNameDBName=tb.getDbName("DCNA");
    ArrayList<String> values=new ArrayList<String>();
    ArrayList<String> dispValues=new ArrayList<String>();
    // A null value becomes "-1" so the leading none option is preselected. That option is added
    // before the query, so it is present even if the query fails.
    if (value==null) { value="-1"; }
    values.add("-1"); dispValues.add(LocalizedMessage.getSimpleMessage("GENERIC_NONE")); 
    try {
      Statement st=IMEnv.getDB().createStatement();
      ResultSet rsCat=st.executeQuery("select * from "+categoryTable);
      while (rsCat.next()) {
        String actName=rsCat.getString(catNameDBName);
        String actID=rsCat.getString(catIDDBName);
        // Rows with a null ID or name are left out, so values and dispValues keep the same length
        // and pair up by index.
        if (actName!=null && actID!=null) {
          values.add(actID); dispValues.add(actName);
        }
      }
    } catch (Exception ex) {
      Helper.ERRORLOG("IMTypeci.displayField","EXCEPTION: "+Helper.toString(ex));
    }
    // The two lists go in as parallel arrays: values as option keys and dispValues as their
    // labels.
    return inputSelect(field, value,values.toArray(new String[0]), 
                               dispValues.toArray(new String[0]),null,false, false).toString();
  }
  
  

}
