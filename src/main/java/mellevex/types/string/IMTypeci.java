/*
 * Shows and edits a reference to a row of the table named by the DEVICECATTBL environment setting,
 * with the id and name columns resolved through the table broker from the DCID and DCNA keys.
 * displayField turns a stored id into that row's name. inputField offers every row as a select
 * option keyed by id. Both methods treat "-1" as the none entry, labelled with the localized
 * GENERIC_NONE text.
 */
package mellevex.types.string;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;

public class IMTypeci extends IMTypeString {
	public IMTypeci(){}

	@Override
	public String displayField(String exc,String colid,Result res,Properties extraParams, Session session) {
		if(exc==null) return(LocalizedMessage.getSimpleMessage("GENERIC_NONE"));
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		String tnam  = IMEnvBase.getEnv("DEVICECATTBL");
		String idnam = tb.getDbName("DCID");
		String dpnam = tb.getDbName("DCNA");
		String disp = LocalizedMessage.getSimpleMessage("GENERIC_NONE");
		try{
			try(SmartPreparedStatement sps  = EPDBConnector.getCachedSpsWithParams("select * from "+tnam+" where "+idnam+"=?",exc);
			        ResultSet rs = sps.executeQuery();){
		 // If several rows share the id, the last name read wins. With no matching row, disp keeps
		 // its none default.
		 while(rs.next()){
				disp = rs.getString(dpnam);
			}
			 // A name column holding "-1" is shown as none, matching the leading none option of
			 // inputField.
			 if("-1".equals(disp))
				  disp=LocalizedMessage.getSimpleMessage("GENERIC_NONE");
			}
		}catch(Exception x){Helper.ERRORLOG("IMTypeci.displayField","EXCEPTION: "+Helper.toString(x));}
		return(disp);
	}

	@Override
	public String inputField(String col,String ac,Properties extraPar , IMBaseFieldManager fm, boolean doJS, Session session) throws IOException{
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		String tnam  = IMEnvBase.getEnv("DEVICECATTBL");
		String idnam = tb.getDbName("DCID");
		String dpnam = tb.getDbName("DCNA");
		ArrayList<String> values = new ArrayList<>();
		ArrayList<String> dispValues = new ArrayList<>();
		
		// A missing current value becomes "-1", the value of the none option added next, so it
		// lines up with that first entry.
		if(ac==null) ac="-1";
		values.add("-1"); dispValues.add(LocalizedMessage.getSimpleMessage("GENERIC_NONE"));
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps("select * from "+tnam);
		        ResultSet rs  = sps.executeQuery();){
			while(rs.next()){
				String disp = rs.getString(dpnam);
				String id =rs.getString(idnam);
				// Rows lacking an id or a name are skipped, so values and dispValues stay the same
				// length and index-aligned.
				if((disp!=null)&&(id!=null)){
					values.add(id); dispValues.add(disp);
				}
			}
		}catch(Exception x){Helper.ERRORLOG("IMTypeci.displayField","EXCEPTION: "+Helper.toString(x));}
		return inputSelect(col,ac,values.toArray(  new String[]{}  ),dispValues.toArray(  new String[]{}  ),null,false, false).toString();
	}
}
