/*
 * Describes a study-state field whose values are numeric status codes stored as strings, from -80
 * up to 100. A static block fills the message-key tables and value orders once, and every method
 * reads those shared arrays. The radio input offers only the codes from 0 upward, while the select
 * input and enumValues offer all eleven.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * Field type: !!st study state
 * Extended:   IMTypeEnum
 */
public class IMTypest extends IMTypeEnum
   {

   /**
    * Long message keys exist only for the six non-negative codes.
    */
   private static Properties STAT_LONG  = new Properties();
   /**
    * Both input methods look up each code of VALUE_ORDER here, so a new code needs a key in this
    * table as well.
    */
   private static Properties STAT_SHORT = new Properties();
   private static String[] VALUE_ORDER;

   /**
    * These character constants for forward & select all
    */
   public static final char INPUT_FORWARD = 'f';
   public static final char INPUT_ALL = 'a';

   private static String[] IMAGE_VALUE_ORDER;

   private static int FIRST_WITH_IMAGES;

   static {
      STAT_LONG.setProperty("100","IMTYPEST_READ_AND_SIGNED_OFF_R");
      STAT_LONG.setProperty("80","IMTYPEST_TRANSCRIBED_D");
      STAT_LONG.setProperty("60","IMTYPEST_DICTATED_NOT_TRANSCRIBED");
      STAT_LONG.setProperty("50","IMTYPEST_READ_NOT_DICTATED");
      STAT_LONG.setProperty("20","IMTYPEST_VIEWED_V");
      STAT_LONG.setProperty("0","IMTYPEST_NOT_VIEWED");


      STAT_SHORT.setProperty("100","IMTYPEST_FINAL");
      STAT_SHORT.setProperty("80","IMTYPEST_PRELIM");
      STAT_SHORT.setProperty("60","IMTYPEST_DICTATED");
      STAT_SHORT.setProperty("50","IMTYPEST_READ");
      STAT_SHORT.setProperty("20","IMTYPEST_VIEWED");
      STAT_SHORT.setProperty("0","IMTYPEST_UNVIEWED");
      STAT_SHORT.setProperty("-5","IMTYPEST_COMPLETED");
      STAT_SHORT.setProperty("-20","IMTYPEST_IN_PROCESS");
      STAT_SHORT.setProperty("-30","IMTYPEST_CHECKED_IN");
      STAT_SHORT.setProperty("-40","IMTYPEST_SCHEDULED");
      STAT_SHORT.setProperty("-80","IMTYPEST_ORDERED");


      // Ascending numeric order; it fixes the order of select options and radio rows.
      VALUE_ORDER = new String[] { "-80","-40","-30","-20","-5","0","20","50","60","80","100" };

      IMAGE_VALUE_ORDER = new String[] {"0","20","50","60","80","100"};

      // VALUE_ORDER[5] is "0", so the radio list starts at unviewed; this index must move if codes
      // are added below 0.
      FIRST_WITH_IMAGES = 5; // 0-based index of the first status above "COMPLETE" (including)
      }

   public String[] enumImageValues()
      {
      // Returns the shared static array, so callers must not modify it.
      return IMAGE_VALUE_ORDER;
      }

   @Override
   public String displayText(Session session, String value)
      {
      // Null or empty values get this literal text; other values are trimmed and unknown codes
      // fall back to the unviewed key, e.g. " 60 " shows IMTYPEST_DICTATED and "7" shows
      // IMTYPEST_UNVIEWED.
      if (null == value || value.length() == 0)
         return "Unviewed";
      String res = (String)STAT_SHORT.getProperty(value.trim(),"IMTYPEST_UNVIEWED");
      return LocalizedMessage.getSimpleMessage(res);
      }

   /**
    * checkedValue must not be null. In INPUT_ALL mode every row has a radio; in any other mode
    * earlier rows show only greyed text, so with "50" the 0 and 20 rows are disabled, 50 is
    * checked and 60, 80 and 100 stay selectable, and an unmatched value disables every row.
    */
   public String input(String name, char inputMode, String checkedValue)
      {
      boolean wasChecked = false;
      String inPrefix = "          <INPUT TYPE=RADIO NAME=\"" + Helper.htmlEncode(name) + "\" VALUE=\"";
      StringBuffer htmlCode = new StringBuffer("    <TABLE border=0>\n      ");
      for (int i = FIRST_WITH_IMAGES; i < VALUE_ORDER.length; i++)
         {
         htmlCode.append("<TR><TD>\n");
         String val = VALUE_ORDER[i];
         String txt = Helper.htmlEncode(
            LocalizedMessage.getSimpleMessage(
               STAT_SHORT.getProperty(val)
               )
            );
         if (inputMode == INPUT_ALL)
            {
            htmlCode.append(inPrefix).append(val);
            if (checkedValue.equals(val))
               {
               htmlCode.append("\" CHECKED>");
               }
            else
               {
               htmlCode.append("\">");
               }
            htmlCode.append("\n        </TD><TD>\n          ").append(txt);
            }
         else if (wasChecked)
            {
            htmlCode.append(inPrefix).append(val).append("\">\n       </TD><TD>\n          ").append(txt);
            }
         else if (checkedValue.equals(val))
            {
            htmlCode.append(inPrefix).append(val).append("\" CHECKED>\n       </TD><TD>\n          ").append(txt);
            wasChecked = true;
            }
         else
            {
            htmlCode.append("\n       </TD><TD>\n          <span class=FontDisabled>").append(txt).append("</span>");
            }
         htmlCode.append("\n      </TD></TR>");
         }
      htmlCode.append("\n    </TABLE>");
      return htmlCode.toString();
      }

   @Override
   public String input(String name, String value, boolean doJS, Session session, Properties extraPars) throws IOException
      {
      // Lists all eleven codes under the name plus "_st"; value must not be null and only an exact
      // match is marked SELECTED.
      String out = "<SELECT name=\"" + name + "_st\">";
      for (int i = 0; i < VALUE_ORDER.length; i++)
         {
         boolean NBSP = true;
         String stName = VALUE_ORDER[i];
         String stValue = LocalizedMessage.getSimpleMessage(STAT_SHORT.getProperty(stName));
         String sel = value.equals(stName) ? " SELECTED" : "";
         out += "  <OPTION value=\"" + stName + "\"" + sel + ">" + Helper.htmlEncode(stValue, NBSP) + "\n";
         }
      out += "</SELECT>";
      return out;
      }

   @Override
   public String convertInput(Properties prp)
      {
      // Joins every property value; with the single "st" entry from convertNewValue the result is
      // just that value.
      StringBuffer result = new StringBuffer();
      Enumeration<?> e = prp.propertyNames();
      while (e.hasMoreElements())
         {
         String prpName = (String)e.nextElement();
         String prpValue = prp.getProperty(prpName);
         result.append(prpValue);
         }
      return result.toString();
      }

   @Override
   public String convertNewValue(Session session, Map<String, String[]> parameters, String name)
      {
      Properties prp = new Properties();
      prp.setProperty("st",getParameterValue(parameters, name, "st"));
      return convertInput(prp);
      }

   @Override
   protected String createModFileTag(String tag, String vr, String value)
      {
      // For example tag "abc" and value "80" give -t "(abc)" -r IS -v "80"; vr is not used.
      if (tag != null && value != null)
         return "-t \"(" + tag + ")\" -r IS -v \"" + value + "\"\n";
      else
         return "";
      }

   @Override
   public String[] enumValues()
      {
      return VALUE_ORDER;
      }
   /**
    * No query clause is produced for any pattern.
    */
   @Override
   public String createQRClause(Session session, String tag, String pattern)
      {
      return "";
      }
   }
