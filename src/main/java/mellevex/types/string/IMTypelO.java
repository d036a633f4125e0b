/*
 * Handles an LO string column whose stored value may contain backslash-separated parts. Full
 * display shows each part on its own line. displayField shows short values encoded and long ones
 * as a truncated link to a popup page holding the full value. The link is keyed by row id for
 * wrapped SQL results and by the SYUI study id otherwise. createModFileTag and getDicomVR both use
 * the LO value representation.
 */
package mellevex.types.string;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperSqlResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

public class IMTypelO extends IMTypeString {
	public IMTypelO(){}
	@Override
	public String displayFullFormatted(String exc) {
		if(exc==null) return("");
		return Helper.htmlEncode(Helper.replace(exc,"\\","\n"), false, true);
	}

	@Override
	public String displayField(String value, String colid, Result res, Properties extraParams, Session session) {
		String uiLayout = "";
		String tok = "";

		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

    	// Wrapped SQL results carry their own row id and layout type, so no study lookup is
    	// needed.
    	if (res instanceof DBLDSWrapperSqlResult) {
		    final DBLDSWrapperSqlResult sres = (DBLDSWrapperSqlResult)res;
	        tok = sres.getRowID(session);
			uiLayout =  "&cLayoutType="+sres.getLayoutType();
		}
    	else {
    		String study = null;
    		FieldManager fm = null;
			if( res != null ) {
				study = (String) res.getValue(session,"SYUI");
				fm = res.getFieldManager();
			}
			// Without a study id or an IMFieldManager the parent renders the value, and an empty
			// result shows as "-".
			if(study==null || fm==null || !(fm instanceof IMFieldManager)) {
				final String v = super.displayField(value, colid, res, extraParams, session);
				return "".equals(v) ? "-" : v;
			}
			tok = study;
		}
				
		final String dispValue = displayFieldText(session, value, null, extraParams);
		// Values longer than 32 characters are truncated: a 40-character value shows 32 characters
		// plus "[...]" as the link text.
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
	protected String createModFileTag (String tag, String vr, String value) {
		if ( tag == null || value == null) {
			return "";
		}
		// Backslashes in the value are doubled before it is quoted into the line. A null tag or
		// value gives no line at all.
		return  "-t \"("+tag+")\" -r LO -v \"" + Helper.replace(value,"\\","\\\\") + "\"\n";
	}

	@Override
	protected String getDicomVR(String colid, IMBaseFieldManager fm) {
		return "LO";
	}
}
