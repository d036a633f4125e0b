/*
 * Models a two-valued retrieved flag with stored values no and yes, labelled through a dictionary
 * filled once in the static initializer. The edit form is not an editable control: it is the
 * inputOldValue output followed by the current value as escaped text. New values are read from the
 * request parameter prefixed qo_, not qe_, so that prefix must match whatever form field carries
 * the value.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

/**
*
* RTVD == Retrieved
*/


public class IMTypeRTVD extends IMTypeEnum
{
  /**
   * enumValues returns this array itself, in this order.
   */
  static String[] valueRange = { "no", "yes" };
  private static Properties DICTIONARY = new Properties();
  static {
	  DICTIONARY.setProperty("no", "Not Retrieved");
	  DICTIONARY.setProperty("yes", "Retrieved");
  }

  public String[] enumValues()
  {
    return valueRange;
  }

  public String inputField(String field, String value, Properties extraPar, IMBaseFieldManager manager,
                           boolean doJS, com.calretro.pacs.services.usermanager.client.Session session)
    throws IOException
  {
    // The last inputOldValue flag is true only when extraPar is non-null and contains EmptyInit.
    StringBuffer html=new StringBuffer(inputOldValue(field,value,extraPar,
                                               (extraPar!=null && extraPar.containsKey("EmptyInit"))));
    // String.valueOf turns a null value into the text null, so escapeHtml never receives null.
    html.append("Retrieved=" + escapeHtml(String.valueOf(value)));
    return html.toString();
  }

  /**
   * Replaces the five HTML-special characters with entities, so a<b&"c becomes a&lt;b&amp;&quot;c.
   * All other characters are copied unchanged.
   */
  private static String escapeHtml(String s)
  {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void printSelectField(PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm)
    throws IOException
  {
    out.print("&nbsp;");
  }

  public String convertNewValue(com.calretro.pacs.services.usermanager.client.Session session, Map<String,String[]> parameters, String fieldName)
    throws IMException
  {
    String newVal = MahagoniToolbox.getValue(parameters, "qo_"+fieldName);
    return (newVal);
  }

  public String displayText(com.calretro.pacs.services.usermanager.client.Session session, String value){
	// Any value other than no or yes displays as an empty string.
	return DICTIONARY.getProperty(value, "");
  }
}
