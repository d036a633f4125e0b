/*
 * List type whose display always returns an empty string after logging a deprecation warning.
 */
package mellevex.types.string;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.Properties;

public class IMTypeLLST extends IMTypeString {


  public String displayField(String value, String field, Result result, Properties extraParams, Session session) {

    Helper.deprecationWarning();
    return "";
  }
  
  /**
   * Joins the names with the separator, so {a, b, c} with ',' gives a,b,c; null or empty input
   * gives null, not an empty string.
   */
  private String getNameList(String[] result, char sep) {
    if (null == result || 0 == result.length) return null;
    StringBuffer out = new StringBuffer(result[0]);
    for (int i=1;i<result.length;i++) {
      out.append(sep).append(result[i]); 
    }

    return out.toString();
  }



}
