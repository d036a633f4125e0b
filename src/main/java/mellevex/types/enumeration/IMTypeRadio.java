/*
 * Base for radio-button enumeration types, whose subclasses must supply dispValues and getProps;
 * the versions here throw RuntimeException. displayText maps a stored value through getProps to a
 * localization key and returns the localized message. inputField returns either script that
 * selects the value in an existing control or the radio markup itself. convertNewValue reads the
 * qe_ prefixed request parameter.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

public class IMTypeRadio extends IMTypeEnum
{
  public String[] dispValues()
  {
    throw new RuntimeException("dispValues should be overwritten in Radio Button types!");
  }
  
  public Properties getProps()
  {
	  throw new RuntimeException("getProps should be overwritten in Radio Button types!");
  }
  
  public String displayText(com.calretro.pacs.services.usermanager.client.Session session, String value)
  {
    // Null or empty values display as a dash.
    if (value != null && value.length() != 0)
    {
      // The value is trimmed first, so " a " finds the entry for a. A value missing from getProps
      // falls back to the entry of the first enum value.
      String res = getProps().getProperty(value.trim(), 
      		getProps().getProperty(enumValues()[0]));
      return LocalizedMessage.getSimpleMessage(res);
    }
    return "-";
  }

  public String inputField(String field, String value, Properties extraPar, IMBaseFieldManager manager,
                           boolean doJS, com.calretro.pacs.services.usermanager.client.Session session)
  throws IOException
  {
    // With doJS the result is script, not markup: it marks the option of f.qe_<field> equal to the
    // value as selected, then assigns the value directly. jsConvert is applied to the value
    // wherever it is placed inside the quoted literals.
    if (doJS) return("for (i = 0 ; i < f.qe_" + field + ".options.length; i++)\n" +
                     "{\n  if (f.qe_" + field + ".options[i].value == '" + jsConvert(value) + "')\n" +
                     "    f.qe_" + field + ".options[i].selected = true;\n}\n" +
                     "f.qe_" + field + ".value='" + jsConvert(value) + "';\n");

    // The first enum value is passed to inputRadio as the default selection.
    String defInner = enumValues()[0];
    // With EmptyInit only the radio buttons are returned; otherwise the inputOldValue output, with
    // its flag false, comes before them.
    if (extraPar!=null && extraPar.containsKey("EmptyInit"))
    {
      return(inputRadio(field, value, enumValues(), dispValues(), defInner));
    }
    else
    {
      StringBuffer html=new StringBuffer(inputOldValue(field,value,extraPar,false));
      html.append(inputRadio(field, value, enumValues(), dispValues(), defInner));
      return(html.toString());
    }
  }

  public void printSelectField(PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm)
    throws IOException
  {
    out.print("&nbsp;");
  }

  public String convertNewValue(com.calretro.pacs.services.usermanager.client.Session session, Map<String,String[]> parameters, String colid)
    throws IMException
  {
    String newVal = MahagoniToolbox.getValue(parameters, "qe_"+colid);
    return(newVal);
  }


}
