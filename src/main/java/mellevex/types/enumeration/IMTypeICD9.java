package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * ICD9 enum, loaded one code per line from var/conf/icd9.cfg under the user home directory.
 */
public class IMTypeICD9
  extends mellevex.types.enumeration.IMTypeEnum {

  // read from config file at startup
  static String[] valueRange = new String[0];

  // read from config file at startup
  static {
    readValues();
  }

  public static void readValues() {
    String values = Helper.readTextFile(System.getProperty("user.home")
                                        + "/var/conf/icd9.cfg");
    if (null != values && 0 < values.length()) {
      StringTokenizer st = new StringTokenizer(values, "\n");
      // The array is sized from countTokens, which already excludes empty lines.
      int len = st.countTokens();
      valueRange = new String[len];
      int i = 0;
      while (st.hasMoreTokens()) {
        valueRange[i] = st.nextToken();
        i++;
      }
    }

  }

  /**
   * Null or empty input leaves both the file and the cache unchanged.
   */
  public static void writeValues(String[] values) {
    if (values == null) return;
    int len = values.length;
    if (0 >= len) return;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < len; i++) {
      sb.append(values[i]).append('\n');
    }
    Helper.writeTextFile(System.getProperty("user.home") + "/var/conf/icd9.cfg", sb.toString());
    valueRange = values;
  }

  public IMTypeICD9() {
    super();
  }

  public String[] enumValues() {
    return valueRange;
  }

  public String inputField(String field, String value, Properties extraPar,
                           IMBaseFieldManager manager, boolean doJS,
                           Session session) throws IOException {
    // A null extraPar throws here.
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

  public void printSelectField(PrintWriter out, String name, String table,
                               String accessFilterClause, IMBaseFieldManager fm)
      throws java.io.IOException {
    out.print("&nbsp;");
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
        newValSB.append('\\').append(newVals[i]);
      }
    }

    // Removes the leading backslash; this throws when only "*" values remained.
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
    // Unlike CONA and CPT4, codes are shown separated by semicolons on one line.
    return value.replace('\\', ';');
  }

}
