/*
 * Describes a yes/no/default field stored as "yes", "no" or "def". Display text and select labels
 * come from localized message keys, the edit form is a select named with a "qe_" prefix, and
 * convertNewValue reads the submitted value back from that same name. The static converters map
 * the stored strings to the Value enum and back, treating anything unrecognised as Default.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * IMType for a yes/no/default field - extension to IMTypeEnum
 * Extended:   IMTypeEnum
 */
public final class IMTypeyd extends IMTypeEnum
   {
   public enum Value {Yes, No, Default};

   public static final String YES = "yes";
   public static final String NO = "no";
   public static final String DEFAULT = "def";

   /**
    * Enum values.
    */
   static String[] valueRange={DEFAULT, NO, YES};

   /**
    * Standard mnemonic for display.
    */
   private static Properties STAT_SHORT = new Properties();

   static {
      STAT_SHORT.setProperty(NO,"termNOUPPER");
      STAT_SHORT.setProperty(YES,"termYESUPPER");
      STAT_SHORT.setProperty(DEFAULT,"termUSEDEFAULT");
      } // STAT_SHORT prepared

   @Override
   public String[] enumValues()
      {
      return valueRange;
      }

   @Override
   public String displayText(Session session, String value)
      {
      if (null == value || value.length() == 0)
         return "-";
      // Unknown codes fall back to the use-default label, e.g. "maybe" shows termUSEDEFAULT, while
      // null or empty shows "-".
      String res = (String)STAT_SHORT.getProperty(value.trim(), "termUSEDEFAULT");
      return LocalizedMessage.getSimpleMessage(res);
      }

   @Override
   public String input(String name, String value, boolean doJS, Session session, Properties pars) throws IOException
      {
      TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get( TableBrokerFacade.Caller);
      // The first three characters of name are dropped, e.g. "qe_flag" becomes "flag", so name
      // must be at least three characters long; the field manager comes from the table broker's
      // default.
      return inputField(name.substring(3),value,pars,tb.getDefaultFieldManager(), doJS,session);
      }

   @Override
   public String inputField(String field, String value, Properties pars, IMBaseFieldManager fm, boolean doJS, Session session) throws IOException
      {
      // With doJS set, only a script is returned that selects the option of qe_<field> matching
      // value and then assigns that value.
      if (doJS) // Just JS to check with qe
         return
             "for (i = 0 ; i < f.qe_" + field + ".options.length; i++)\n" +
             "{\n" +
             "  if (f.qe_" + field + ".options[i].value == '" + jsConvert(value) + "')\n" +
             "    f.qe_" + field + ".options[i].selected = true;\n" +
             "}\n" +
             "f.qe_" + field + ".value='" + jsConvert(value) + "';\n"
            ;
    // Labels are built in the same order as valueRange so each label lines up with its code.
    String[] dispValueRange = new String[valueRange.length]; 
    for (int i = 0; i < valueRange.length; i++) {
    	dispValueRange[i] = LocalizedMessage.getSimpleMessage(
  			  (String)STAT_SHORT.getProperty(valueRange[i],"termUSEDEFAULT"));
    }
    // The "EmptyInit" key only needs to be present; without it, the output of inputOldValue comes
    // before the select.
    if (pars != null && pars.containsKey("EmptyInit")) {
		return inputSelect(field,value,valueRange,dispValueRange,pars,false,false).toString();
	} else {
		StringBuffer html = new StringBuffer(inputOldValue(field,value,pars,false));
    	html.append(inputSelect(field,value,valueRange,dispValueRange,pars,false,false));
        return html.toString();
	}
   }

   public String selectField(Session session, String name, String table, String accessFilterClause, IMBaseFieldManager fm) throws IOException
      {
      // No search control is offered for this type.
      return "&nbsp;";
      }

   @Override
   public String convertNewValue(Session session, Map<String,String[]> parameters, String colid) throws IMException
   {
      // Reads "qe_" plus the column id, the same name inputField builds the select under.
      String newVal = (String)MahagoniToolbox.getValue(parameters, "qe_" + colid);
      return newVal;
   }

   public static Value stringToValue(String value) {
       // Only exact lowercase "yes" and "no" match; null, "YES" or "def" all give Default.
       if (YES.equals(value)) {
           return Value.Yes;
       } else if (NO.equals(value)) {
           return Value.No;
       } else {
           return Value.Default;
       }
   }

   public static String valueToString(Value value) {
       // value must not be null, since a switch on a null enum throws NullPointerException;
       // Default maps to "def".
       switch (value) {
           case Yes: return YES;
           case No: return NO;
           default: return DEFAULT;
       }
   }
   }
