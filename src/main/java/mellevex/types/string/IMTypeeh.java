/*
 * Renders a free-text string column as HTML and edits it in a multi-line text area. displayField
 * picks one of three paths by result type: collected-log rows, database-log or wrapped SQL rows,
 * and study rows identified by their SYUI value. In each path, display text longer than 32
 * characters is cut and turned into a link that reveals the whole value. Shorter text is only
 * HTML-encoded. urlParam encodes the row token and column id for the popup URL.
 */
package mellevex.types.string;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.CollectedLogsResult;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperSqlResult;
import com.calretro.pacs.common.interfaces.result.DBLogsResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

public class IMTypeeh extends IMTypeString {
	public IMTypeeh(){}
	
	@Override
	public String displayField(String value, String colid, Result res, Properties extraParams, Session session) {
		String uiLayout = "";
		String tok = "";

		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        // Collected-log rows have no row id, so the full text is shown through a JavaScript alert
        // instead of the popup page. A 40-character value shows its first 32 characters as the
        // link text.
        if (res instanceof CollectedLogsResult ){    
        	String dispValue = displayFieldText(session, value, null, extraParams);
			if(dispValue!=null && dispValue.length()>32) {
				String part = dispValue.substring(0,32);
                return "<A href=\"javascript:void alert('" +
								Helper.htmlEncode(Helper.replace(dispValue,"'","\\'")) +
								"');\">" + Helper.htmlEncode(part) + "</A>";
            }
			return Helper.htmlEncode(dispValue);
        }

		if (res instanceof DBLogsResult || res instanceof DBLDSWrapperSqlResult) {     
	        // A database-log result is unwrapped to its child. If that child is not a wrapped SQL
	        // result, tok and uiLayout stay empty in the popup link.
	        if(res instanceof DBLogsResult )
	        	res = ((DBLogsResult)res).getActualChildResult();

	        DBLDSWrapperSqlResult sres = null;
	        if(res instanceof DBLDSWrapperSqlResult){
	        	sres = (DBLDSWrapperSqlResult)res;
	        	tok = sres.getRowID(session);
				uiLayout =  "&cLayoutType="+sres.getLayoutType();
	        }
        	
        	final String dispValue = displayFieldText(session, value, null, extraParams);
			if(dispValue!=null && dispValue.length()>32) {
				// For example, a 40-character value becomes its first 32 characters plus "[...]",
				// encoded before use as link text.
				final String part     = dispValue.substring(0,32)+"[...]";
								String strippedValue = Helper.htmlEncode(part);
								if ("".equals(strippedValue)) {
									strippedValue = "-";
								}
				String uiname = Helper.replace(tb.getUiName(colid)," ","_");
				String docallback = "javascript:void IMpopup('/cases/displayLongValue.jsp?cRowID="+urlParam(tok)+"&cField="+urlParam(colid)+uiLayout+"', '"+uiname+"');" ;
				return "<A href=\"" + docallback + "\">" + strippedValue + "</A>";
            }
			return Helper.htmlEncode(dispValue);
    	}
        
		String study = null;
		FieldManager fm = null;
		if( res != null ) {
			study = (String) res.getValue(session,"SYUI");
			fm = res.getFieldManager();
		}
        
		// Without a study id or an IMFieldManager there is no row token, so the parent's rendering
		// is used, with an empty result shown as "-".
		if(study==null || fm==null || !(fm instanceof IMFieldManager)) {
			final String v = super.displayField(value,colid,res,extraParams,session);
			return "".equals(v) ? "-" : v;
		}
        tok = study;
		final String dispValue = displayFieldText(session, value, null, extraParams);
		if(dispValue!=null && dispValue.length()>32) {
        	final String part = dispValue.substring(0,32)+"[...]";
			String strippedValue = Helper.htmlEncode(part);
			if ("".equals(strippedValue)) {
				strippedValue = "-";
			}

			String uiname = Helper.replace(tb.getUiName(colid)," ","_");
			String docallback = "javascript:void IMpopup('/cases/displayLongValue.jsp?cRowID="+urlParam(tok)+"&cField="+urlParam(colid)+uiLayout+"', '"+uiname+"');";
			return "<A href=\"" + docallback + "\">" + strippedValue + "</A>";
		}
		return Helper.htmlEncode(dispValue);
	}

	private static String urlParam(String s) {
		// A null token is sent as the literal text "null" rather than dropped.
		if (s == null) {
			return "null";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	@Override
	public String inputField(String field, String value, Properties extraPar, IMBaseFieldManager fm, boolean doJS, Session session) throws IOException {
		String ret = "";
		// The old-value part is written only when doJS is false. extraPar must not be null, since
		// its properties are read in every case.
		if (!doJS) {
			ret += inputOldValue(field, value, extraPar, extraPar.containsKey("EmptyInit"));
		}
			String rows = extraPar.getProperty("rows", "5");
			String cols = extraPar.getProperty("cols", "20");
			ret += "<TEXTAREA NAME=\"qe_" + field +"\" id=\"qe_" + field +"\" WRAP=\"SOFT\" rows=" + rows + " cols=" + cols + ">" + Helper.htmlEncode(value) + "</TEXTAREA>";
		return ret;
	}
}
