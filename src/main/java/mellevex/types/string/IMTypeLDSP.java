/*
 * Password-style field type: the input box never echoes the stored value, and the display methods
 * it declares all return an empty string.
 */
package mellevex.types.string;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class IMTypeLDSP extends IMTypeString {

  public String inputField(String colid, String value, Properties extraPar, IMBaseFieldManager fieldManager, boolean alwaysOpen, Session session) throws IOException {
    // The value argument is ignored, so the stored value never appears in the page.
    return "<input name=\"qe_"+colid+"\" id=\""+ colid + "\" value=\"\" size=\"64\" maxlength=\"64\" type=\"password\">";
  }

  public String convertNewValue(HttpServletRequest request, String colid) throws IMException {
    String res = super.convertNewValue(null, request.getParameterMap(), colid);
    // Blank input is returned as null, so it cannot be told apart from no value.
    if ("".equals(res)) res=null;
    return res;
  }

  public String displayField(String value, String colid, Result result, Properties extraParams) {
    return "";
  }

  public String displayFieldText(String value, String colid, Result result, Properties extraParams) {
    return "";
  }

  /**
   * The processable form is empty as well, so the value is not exposed through this path.
   */
  @Override
  public String displayProcessable(String value, Session session) {
    return "";
  }


}
