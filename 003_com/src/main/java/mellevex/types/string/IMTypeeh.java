/*
 * Displays long text values shortened to 32 characters, with a link that reveals the full text,
 * and edits them in a textarea. displayField first works out where the full value can be fetched
 * from. Collected-log results get an inline JavaScript alert holding the whole text. Log and
 * wrapped SQL results supply a row ID and layout type. Any other result uses the study UID in
 * SYUI. The shared tail then truncates and HTML-encodes the value and wraps it in an IMpopup call
 * to displayLongValue.jsp, carrying the row ID, column and layout.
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

// ######################################################################################################
//
// CLASS: TYPE FOR LONG ENTRIES
//        displays long values shortened with a link to the full value,
//        input is a textarea
//
// ######################################################################################################
public class IMTypeeh extends IMTypeString 
{
  public IMTypeeh() {
		super();
	}
  
	
  @Override	
	public String displayField( String value, String colid,Result resultSet, Properties extraParams, Session session)
  {
    String layoutPart = ""; // if resultset => resultset row has special layout
    String rowID = "";
    
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    
    if (resultSet instanceof CollectedLogsResult) {
      
      // collected logs results: long values are shown in an alert
      String dispValue = displayFieldText( session,value, null, extraParams); // colid is null here
      // Example: a 40-character value shows its first 32 characters as link text, while the alert
      // receives all 40. Each single quote is backslash-escaped so the JavaScript string literal
      // stays closed.
      if (dispValue != null && dispValue.length() > 32) {
          String shortValue = dispValue.substring(0, 32);
          return "<A href=\"javascript:void alert('" +
              Helper.htmlEncode(Helper.replace(dispValue, "'", "\\'")) + 
            "');\">" +shortValue+ "</A>";
      }  else {
        // Values of 32 characters or fewer are only HTML-encoded, with no alert link.
        return Helper.htmlEncode(dispValue);
      }

    } else
    if (resultSet instanceof DBLogsResult || resultSet instanceof DBLDSWrapperSqlResult) {

      // the row id comes from the DBLDSWrapperSqlResult; a DBLogsResult
      // wraps it and hands it out via getActualChildResult
      
      if (resultSet instanceof DBLogsResult) {
        resultSet = ((DBLogsResult) resultSet).getActualChildResult();
      }
      
      // If a DBLogsResult has a child of another type, rowID and layoutPart stay empty, and the
      // popup link is still built with an empty cRowID.
      if (resultSet instanceof DBLDSWrapperSqlResult) {
        DBLDSWrapperSqlResult res = (DBLDSWrapperSqlResult) resultSet;
        rowID = res.getRowID(session);
        layoutPart = "&cLayoutType=" + res.getLayoutType();
      }
      
      
    }
    else {
      // the study instance UID (SYUI) serves as row id; without it no popup link is built
      String study = null;
      FieldManager fm = null;
      if (resultSet != null) {
        study = resultSet.getValue(session, "SYUI");
        fm = resultSet.getFieldManager();            
      }
      // Without a study UID or an IMFieldManager there is no row ID to pass on, so the parent's
      // plain display is used and an empty result becomes "-".
      if (study == null || fm == null || !(fm instanceof IMFieldManager)) {
         // minimal result set: plain display
          String v = super.displayField(value, colid, resultSet, extraParams, session);
          return "".equals(v) ? "-" : v;
      }
      rowID = study;
    }
    
    
    String dispValue = displayFieldText( session,value, null, extraParams); // colid is null here
    // Example: a 50-character value becomes its first 32 characters plus "[...]", 37 characters in
    // all, and is encoded before it serves as link text. Shorter values skip the link.
    if (dispValue != null && dispValue.length() > 32) {
        dispValue = dispValue.substring(0, 32) + "[...]";
        dispValue = Helper.htmlEncode(dispValue);
        if ("".equals(dispValue)) dispValue = "-";
        // The column's UI name, with spaces turned into underscores, becomes IMpopup's second
        // argument.
        String uiName = Helper.replace(tb.getUiName(colid), " ", "_");
        return "<A href=\"javascript:void IMpopup('/cases/displayLongValue.jsp?cRowID=" + 
                      encodeUrlParam(rowID) + "&cField=" + colid + layoutPart + "', '" + uiName + "');\">" +
      
                dispValue + "</A>";
    }  else
      return Helper.htmlEncode(dispValue);
	    
	}
  
  /**
   * URL-encodes the row ID as UTF-8; String.valueOf turns a null into the text "null". UTF-8 is
   * always supported, so the empty-string branch exists only to satisfy the checked exception.
   */
  private static String encodeUrlParam(String param) {
    try {
      return URLEncoder.encode(String.valueOf(param), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return "";
    }
  }
  
  @Override
  public String inputField( String field, String value,Properties extraPar
                          , IMBaseFieldManager fm,boolean doJS, Session session) throws IOException {
    String ret = "";
    // Outside JavaScript mode, the old value is emitted first through inputOldValue. The EmptyInit
    // flag is true whenever that key is present in extraPar, whatever its value.
    if (!doJS) ret = ret + inputOldValue(field, value, extraPar, (extraPar.containsKey("EmptyInit") ? true : false) );
    
    // The textarea size comes from the rows and cols properties, defaulting to 5 by 20. Both its
    // name and its id are qe_ plus the field name.
    String rows =  extraPar.getProperty("rows","5");
    String cols =  extraPar.getProperty("cols","20");
    return  ret + "<TEXTAREA NAME=\"qe_" + field + "\" id=\"qe_" + field + "\" WRAP=\"SOFT\" rows=" + rows + " cols=" + cols + ">" +
                   Helper.htmlEncode(value) + "</TEXTAREA>";
  }
  
  
  

	
	
}
