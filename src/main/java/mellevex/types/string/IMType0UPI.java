/*
 * Shows an id as a link to the case list filtered by qf_PAID, and as plain text when there is
 * neither a result nor extra parameters.
 */
package mellevex.types.string;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.Properties;

public class IMType0UPI extends IMTypePAID {
  public String displayField(String field, String extraPar, Result result, Properties extraParams, Session session) {
    if (null == result && null == extraParams) {
      return displayText(session, field);
    }
    String dispStat = Helper.htmlEncode(displayText(session, field));
    
    // Empty text becomes a non-breaking space so the cell is not left empty.
    if ("".equals(dispStat)) return "&nbsp;";
    String paidPar = null == field ? "" : Helper.URLEncodeUTF8(field);
    return "<A href=\"/cases/index.jsp?qf_PAID="+paidPar+"\">" + dispStat + "</A>";
  }    

}
