/*
 * Displays long-string values, shortening anything over 32 characters to a link that opens the
 * full value in a popup, and writes them with VR LO. displayField takes the row ID from a
 * DBLDSWrapperSqlResult or else from the study UID in SYUI. If neither is usable, it falls back to
 * the parent's plain display. Otherwise it builds an IMpopup link to displayLongValue.jsp carrying
 * the row ID, column and layout type. createModFileTag and getDicomVR both fix the VR to LO.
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

// ######################################################################################################
//
// CLASS: TYPE LONG STRING (LO)
//        display functions
//
// ######################################################################################################
public class IMTypelO extends IMTypeString 
{
  public IMTypelO() {
		super();
	}
 
  @Override
  public String displayFullFormatted(String value)
  {
    if (value == null) {
      return "";
    }
    // Backslashes, the DICOM multi-value separator, become newlines before HTML encoding, so each
    // value of a multi-valued entry lands on its own line.
    return Helper.htmlEncode(Helper.replace(value, "\\", "\n") , false, true);    
  }
  
  @Override	
	public String displayField( String value, String colid,Result resultSet, Properties extraParams, Session session)
  {
    String layoutPart = ""; // if resultset => resultset row has special layout
    String rowID = "";
    
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    // Wrapped SQL results supply both the row ID and the layout type, which the popup page
    // receives as cLayoutType.
    if (resultSet instanceof DBLDSWrapperSqlResult) {
        DBLDSWrapperSqlResult res = (DBLDSWrapperSqlResult) resultSet;
        rowID = res.getRowID(session);
        layoutPart = "&cLayoutType=" + res.getLayoutType();
      }
      else {
        // the study instance UID (SYUI) serves as row id; without it no popup link is built
        String study = null;
        FieldManager fm = null;
        if (resultSet != null) {
          study = resultSet.getValue(session, "SYUI");
          fm = resultSet.getFieldManager();            
        }
        // Without a study UID or an IMFieldManager the popup could not locate the row, so the
        // parent display is returned and an empty string becomes "-".
        if (study == null || fm == null || !(fm instanceof IMFieldManager)) {
           // minimal result set: plain display
            String v = super.displayField(value, colid, resultSet, extraParams, session);
            return "".equals(v) ? "-" : v;
        }
        rowID = study;
      }
    
    
    String dispValue = displayFieldText( session,value, null, extraParams); // colid is null here
    // Example: a 40-character value becomes its first 32 characters plus "[...]" and is
    // HTML-encoded. It then links to a popup titled with the column's UI name, spaces replaced by
    // underscores. Shorter values are only encoded.
    if (dispValue != null && dispValue.length() > 32) {
        dispValue = dispValue.substring(0, 32) + "[...]";
        dispValue = Helper.htmlEncode(dispValue);
        if ("".equals(dispValue)) dispValue = "-";
        String uiName = Helper.replace(tb.getUiName(colid), " ", "_");
        return "<A href=\"javascript:void IMpopup('/cases/displayLongValue.jsp?cRowID=" + 
                      encodeUrlParam(rowID) + "&cField=" + colid + layoutPart + "', '" + uiName + "');\">" +
      
                dispValue + "</A>";
    }  else
      return Helper.htmlEncode(dispValue);
	    
	}


  
  private static String encodeUrlParam(String param) {
    try {
      // String.valueOf sends a null row ID as the text "null". UTF-8 is always supported, so the
      // empty fallback only satisfies the checked exception.
      return URLEncoder.encode(String.valueOf(param), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return "";
    }
  }

  @Override
  protected String createModFileTag( String tag, String vr, String value){
    if(tag!=null && value!=null){
      // Each backslash is doubled inside the quoted -v argument, so a\b is written as a\\b; a null
      // tag or value writes nothing.
      return "-t \""+"("+tag+")"+"\" -r "+"LO"+" -v \""+Helper.replace(value, "\\", "\\\\")+"\"\n";
    } else return "";
  }
  @Override
  protected String getDicomVR(String colId, IMBaseFieldManager fm){
      // Always LO, whatever the column or field manager.
      return "LO";
  }
  
  
  

	
	
}
