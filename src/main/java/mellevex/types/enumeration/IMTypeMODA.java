package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

/**
 * Define Modality typetag
 */
public class IMTypeMODA extends IMTypeEnum {

  static String[] valueRange = {
          "CR", "CT", "DX", "ES", "MG", "MR", "NM", "OT", "RF", "RG", "SC", "US", "XA", "PT"
  };

  public IMTypeMODA() {
  }

  @Override
  public String[] enumValues() {
    return valueRange;
  }

  /**
   * Return an edit field for embedding in a query-input
   *
   * @param field
   * @param value
   * @param extraPar is a Properties object containing extra parameters
   * @param manager  an IMBaseFieldManager object for this row
   * @param session
   * @return Generated HTML code
   */
  @Override
  public String inputField(String field, String value, Properties extraPar, IMBaseFieldManager manager, boolean doJS, Session session)
          throws IOException {
    // multi-valued (backslash separated) values are only displayed;
    // needs to happen here before the EmptyInit check.
    if (value != null && value.indexOf("\\") != -1)
      return displayField(value, null, null, null, session);

    if (extraPar.containsKey("EmptyInit"))
      return inputSelect(field, value, valueRange, extraPar, true, false).toString();
    else {
      StringBuffer html = new StringBuffer(inputOldValue(field, value, extraPar, false));

      html.append(inputSelect(field, value, valueRange, extraPar, true, false));
      return html.toString();
    }
  }

  /**
   * Retrieve the new value from the parameter array and return it.
   *
   * @param parameters The modify request's parameters
   * @return The new value.
   */
  @Override
  public String convertNewValue(Session session, Map<String, String[]> parameters,
                                String colid)
          throws IMException {
    String newVal = MahagoniToolbox.getValue(parameters, "qe_" + colid);

    return newVal;
  }

  /**
   * Not used here
   */
  @Override
  public void printSelectField(PrintWriter out, String name, String table,
                               String accessFilterClause, IMBaseFieldManager fm)
          throws IOException {
    out.print("&nbsp;");
  }

  @Override
  public String displayFieldText(Session session, String value, String colid, Properties extraParams ) {
    if(value == null) {
      return "";
    }
    return value.replace('\\',';');
  }

  @Override
  public String displayField(String value, String colid, Result resultSet, Properties extraParams, Session session ) {
    return Helper.htmlEncode(displayFieldText(session, value, colid, extraParams ));
  }
}
