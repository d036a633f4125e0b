/*
 * Describes a true/false field stored as the strings "false" and "true", with static helpers that
 * convert between those strings and booleans.
 */
package mellevex.types.enumeration;

import java.util.Properties;

/**
 * Field type: !!tf true/false
 * Extended:   IMTypeEnum
 */
public class IMTypetf extends IMTypeEnum
   {
   public static final String TRUE = "true";
   public static final String FALSE = "false";

   /**
    * Enum values.
    */
   static String[] valueRange={"false","true"};

   /**
    * Standard mnemonic for display.
    */
   private static Properties STAT_SHORT = new Properties();

   static {
      STAT_SHORT.setProperty(FALSE,"termFALSE");
      STAT_SHORT.setProperty(TRUE,"termTRUE");
      }

   @Override
   public String[] enumValues()
      {
      return valueRange;
      }

   public static boolean stringToValue(String strValue)
      {
      // Only an exact "true" gives true; null, "TRUE" or anything else gives false.
      return TRUE.equals(strValue);
      }
   public static String valueToString(boolean bValue)
      {
      return bValue ? TRUE : FALSE;
      }
   }
