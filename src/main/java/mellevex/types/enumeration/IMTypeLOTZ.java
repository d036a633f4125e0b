/*
 * Time zone type that adds two fixed choices, USE_GROUP and USE_SERVER, to the option list, with
 * USE_GROUP as the default.
 */
package mellevex.types.enumeration;

import mellevex.util.Helper;

public class IMTypeLOTZ extends IMTypetz {

  // these strings are hard-coded here.
  private final static String[] CUSTOM_OPTION_KEYS = new String[]{"USE_GROUP", "USE_SERVER"};

  public final static String USE_DEFAULT_VALUE = "USE_GROUP";

  @Override
  protected String getTzDefaultTValue() {
    return USE_DEFAULT_VALUE;
  }

  @Override
  protected String addCustomOptions( StringBuilder form, String value ) {
    for(String strCustomOption : CUSTOM_OPTION_KEYS) {
      if(strCustomOption == null || strCustomOption.length() == 0) continue;

      // Selection needs an exact, case-sensitive match with the key.
      String sel = (value != null && value.equals(strCustomOption)) ? " SELECTED" : "";
      String label = Helper.htmlEncode(getLocalizedMessageForCustomOption(strCustomOption), true);
      form.append("  <OPTION value=\"" + strCustomOption + "\"" + sel + ">" + label + "\n");
    }
    // Returns the default whatever value was passed.
    return USE_DEFAULT_VALUE;
  }
}
