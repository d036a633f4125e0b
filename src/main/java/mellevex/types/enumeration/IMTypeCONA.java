package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Contrast-agent enum whose values are one per line in a file under the user home directory.
 */
public class IMTypeCONA
  extends mellevex.types.enumeration.IMTypeEnum {

  // read from config file at startup
  static String[] valueRange = new String[0];

  // config file name
  static String configFile = "/var/scheduler/conf/contrastagents.cfg";

  // read from config file at startup
  static {
    readValues();
  }

  public static void readValues() {
    String values = Helper.readTextFile(System.getProperty("user.home")
                                        + configFile);
    if (null != values && 0 < values.length()) {
      // StringTokenizer skips empty tokens, so blank lines add no values; if the file is missing
      // or empty the previous range is kept.
      StringTokenizer st = new StringTokenizer(values, "\n");
      int len = st.countTokens();
      valueRange = new String[len];
      int i = 0;
      while (st.hasMoreTokens()) {
        valueRange[i] = st.nextToken();
        i++;
      }
    }

  }

  public static void writeValues(String[] values) {
    // Null or empty input writes nothing and keeps the current range.
    if (values == null) return;
    int len = values.length;
    if (0 >= len) return;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < len; i++) {
      sb.append(values[i]).append('\n');
    }
    Helper.writeTextFile(System.getProperty("user.home") + configFile, 
                         sb.toString());
    // The cache is updated only after the file write, and it holds the caller's array rather than
    // a copy.
    valueRange = values;    
  }

  public IMTypeCONA() {
    super();
  }

  public String[] enumValues() {
    return valueRange;
  }

  public String selectField(Session session, String name, String table,
                            String accessFilterClause, IMBaseFieldManager fm)
      throws IOException {
    return "&nbsp;";
  }

  public String inputField(String field, String value, Properties extraPar,
                           IMBaseFieldManager manager, boolean doJS,
                           Session session) throws IOException {
    // extraPar must be non-null here, unlike in IMTypeBoolean.
    if (extraPar.containsKey("EmptyInit")) {
      return inputSelect(field, value, valueRange, extraPar, true, false).toString();
    }
    else {
      StringBuffer html = new StringBuffer(inputOldValue(field, value,
          extraPar, false));
      html.append(inputSelect(field, value, valueRange, extraPar, true, false));
      return html.toString();
    }
  }

  public String convertInputField(Map<String, String[]> parameters,
                                     String field, boolean isIface) throws
      IMException {
    // find out if the field was changed
    String[] newVals = Helper.sortCaseInSensitive(MahagoniToolbox.getValues(parameters, "qe_" + field));

    // here a little problem: if EmptyInit is set, there will be no qe_+field in the request
    // this would mean "qe_"+field == null -> but it should mean "*"
    // also: delete all passed old (hidden) values
    String oldVal;
    if (newVals == null) {
      return null;
    }

    int num = newVals.length;

    // this is for "delete all values:
    // if (EmptyInit present) OR (one value == "*")
    // then return null
    if ( (num == 0)
        || ( (num == 1) && ("*".equals(newVals[0]))
        )
        ) {
      return null;
    }

    StringBuffer newValSB = new StringBuffer();
    for (int i = 0; i < num; i++) {
      if (!"*".equals(newVals[i])) {
        // Values are joined with a backslash, e.g. ["A","B"] gives "A\B" once the first separator
        // is removed below.
        newValSB.append('\\').append(newVals[i]);
      }
    }

    // If every entry is "*", the buffer is empty here and deleteCharAt(0) throws.
    String newVal = newValSB.deleteCharAt(0).toString();

    oldVal = MahagoniToolbox.getValue(parameters, "qo_" + field);

    // if anything changed, set the newVal (else set null == no update)
    if ( (oldVal == null) || ( (newVal != null) && !newVal.equals(oldVal))) {
      return newVal;
    }
    else {
      return null;
    }
  }

  public String displayFieldText(Session session, String value,
                                 String colid, Properties extraParams) {
    // null case
    if (value == null) {
      return "";
    }
    // Stored backslash separators become line breaks for display.
    return value.replace('\\', '\n');
  }

  public String displayField(String value, String colid, Result row,
                             Properties extraParams, Session session) {
    return Helper.htmlEncode(displayFieldText(session, value, colid,
                                              extraParams), true, true);
  }

}
