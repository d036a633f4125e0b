/*
 * Handles integers that are shown and edited as uppercase hexadecimal but stored as decimal text.
 * displayText converts stored decimal to hex for display and input, and convertSQL converts
 * entered hex back to decimal for the database. displayFieldText skips the conversion when the
 * edit-search dialog sets FROM_EDIT. createModFileTag writes the value with VR IS.
 */
package mellevex.types.string;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

public class IMTypeiS  extends IMTypeString
{
  public IMTypeiS() {
    super();
  }
  
  @Override
  public String displayText( Session session,String value) 
  {
     
     
      String sign = "";
      String v1 = value == null ? "" : value.trim();
      // Null or blank input shows as "0"; a leading minus is split off so only the magnitude is
      // converted.
      if (null == value || v1.length()==0) return "0";
      if (v1.startsWith("-")) {
          sign = "-";
          v1 = v1.substring(1);
      }
      
      
      
      String rv = "0";
      try {
        // Fractions are truncated, so "12.7" shows as "C" and "-26" as "-1A"; any parse failure
        // leaves "0".
        int n = Double.valueOf(v1).intValue();
        rv = sign + Long.toHexString(n).toUpperCase();
      } catch (Throwable e) {
      }
      return rv;
      
  }
  
  
  @Override
  public String convertSQL(String value) {
      if (null == value || value.trim().length()==0) return "0";
      String rv = "0";
      try {
        // Parses signed hex, so "FF" gives "255" and "-1A" gives "-26". Negatives are clamped at
        // the int minimum, and non-negative values keep only their low 31 bits, so "1FFFFFFFF"
        // gives "2147483647".
        Long rvlong = Long.valueOf(value.trim(),16);
        if (rvlong < 0) {
            if (rvlong < -2147483648l) {
                rvlong = -2147483648l;
            } 
        } else {
            rvlong = rvlong & 0x7fffffffL;
        }
        int rvint = rvlong.intValue();
        rv = new Integer(rvint).toString();
      } catch (Throwable e) {
      }
      return rv;
  }

  @Override
  protected String createModFileTag(String tag, String vr, String value){
      if (tag != null && value != null) {
          return "-t \"(" + tag + ")\" -r IS -v \"" + value + "\"\n";
      }
      return "";
  }
  
  @Override
  public String input( String name, String value, boolean doJS, Session session, Properties extraPars) throws IOException {
    
    String encVal = Helper.htmlEncode(displayText(session, value));
    // The field shows the hex form and is named by replacing qi_ with qe_ in the given name.
    return "<INPUT type=text name=\""+Helper.replace(name, "qi_", "qe_")+"\" size=12 maxlen=12 value=\""+encVal+"\">";
  }
  
  /**
   * Edit search dialog: values put directly into form input fields are returned unconverted.
   */
  @Override
  public String displayFieldText( Session session,String value, String colid, Properties extraParams) {
    
    if (extraParams != null && "true".equals(extraParams.getProperty("FROM_EDIT","false"))) {
      return null != value && value.length() != 0 ? value : "0";
    } else {
      return displayText( session, value);
    }
  }
  
  
   
  public static String getNextValue(String oldValue) {
      if (oldValue == null) {
          return "1";
      } 
      String nextValue = "0";
      try {
        // Reads oldValue as decimal and writes it in hex. If that hex is all digits, it is read
        // back as decimal and one is added; otherwise the result is the hex of oldValue plus one.
        // Thus "9" gives "10" and "10" gives "b". Unparsable input is logged and gives "1".
        Integer value = Integer.valueOf(oldValue);
        String hexString = Integer.toHexString(value);
        try {
            int nextInt = Integer.parseInt(hexString) + 1;
            nextValue = ""+nextInt;
        } catch (Throwable th) {
            nextValue = Integer.toHexString(value.intValue() + 1);
        }
      } catch (Throwable th) {
          Helper.ERRORLOG("IMTypeiS.getNextValue", "Number generation error: " + Helper.throwable2String(th));
          return "1" ;
      }
      return nextValue;
  }
}
