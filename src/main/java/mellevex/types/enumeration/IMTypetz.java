package mellevex.types.enumeration;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.types.IMType;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class IMTypetz extends IMTypeEnum {
	
	/**
	 * Filled once from the JVM time zone list and sorted in place the first time enumValues runs.
	 */
	private static final String[] TIME_ZONES = TimeZone.getAvailableIDs();
	/**
	 * The check and the sort in enumValues are not synchronized, so two first calls at once can
	 * both sort the shared array.
	 */
	private static boolean timeZonesSorted = false;

   public static final String USE_SERVER_TMZ = "USE_SERVER";
   public static final String USE_GROUP_TMZ = "USE_GROUP";
   public static final String USE_LOCATION_TMZ = "USE_LOCATION";

   private static final Map<String, String> POSSIBLE_CUSTOM_OPTIONS_MAP = new HashMap<String, String>();
   static {
      POSSIBLE_CUSTOM_OPTIONS_MAP.put(USE_SERVER_TMZ, "USE_ACT_SERVER_DEF");
      POSSIBLE_CUSTOM_OPTIONS_MAP.put(USE_GROUP_TMZ, "USE_GROUP_TZ");
      POSSIBLE_CUSTOM_OPTIONS_MAP.put(USE_LOCATION_TMZ, "USE_LOCATION_TZ");
      }

   protected static String getLocalizedMessageForCustomOption(String customOption)
      {
      // Returns null, not an empty string, for a missing or unknown option, so callers must check
      // for it.
      if (customOption == null || customOption.length() == 0)
         return null;
      String messageID = POSSIBLE_CUSTOM_OPTIONS_MAP.get(customOption);
      if (messageID == null || messageID.length() == 0)
         return null;
      return LocalizedMessage.getSimpleMessage(messageID);
      }

   /**
    * Set value to one of record attributes
    *
    * @param recordValues - a set of record attributes and corresponding values
    * @param field - this field
    * @param newValue - new value to set
    * @return result of objects validation with corresponding result code
    * @see mellevex.types.IMType.FldResult
    */
   @Override
   public IMType.FldResult setValue(Map<String, IMType.FldValue> recordValues, String field, String newValue)
      {
      if (recordValues == null || field == null || newValue == null)
         return new IMType.FldResult(IMType.RESULTCODE.ERROR, "Processing error: invalid argument was passed setValue()");
      // Only the LOTZ, UTMZ and GRTZ fields may use this type; any other field name is an error.
      if (!"LOTZ".equals(field) && !"UTMZ".equals(field) && !"GRTZ".equals(field))
         return new IMType.FldResult(IMType.RESULTCODE.ERROR, "Processing error: invalid argument was passed: " + field);
      return super.setValue(recordValues, field, newValue);
      }

   /**
    * Lets a subclass add to the time zone dropdown a few options
    * specific for the field which uses this time zone data type.
    *
    * @param form -StringBuilder object
    * @param value - current value of the field
    * @return a default custom option
    */
   protected String addCustomOptions(StringBuilder form, String value)
      {
      // By default there are no custom options and no default value, so nothing gets preselected.
      return "";
      }

   /**
    * Provide device-specified input. See melvilor.client.AdmInputBuilder in javadoc.
    *
    * @param name   name paramete of input tag to be created
    * @param value  initial value to be placed to INPUT tag
    * @param doJS   flag to show if generation of JS code for 'check value' is needed
    * @param session current user session
    * @param pars   parameters of specific input
    * @return the string containing HTML with the input
    */
   @Override
   public String input(String name, String value, boolean doJS, Session session,  Properties pars) throws IOException
      {
      StringBuilder out = new StringBuilder("<SELECT name=\""+name+"_g\" id=\"id_"+name+"_sel\">\n");
      String defaultValue = addCustomOptions(out, value);
      String[] tmpEnumValues = enumValues();
      out.append("<OPTGROUP label=\"" + LocalizedMessage.getSimpleMessage("TIME_ZONES_GROUP_LABEL") + "\">\n");
      for (String strTimeZone : tmpEnumValues)
         {
         if (strTimeZone == null || strTimeZone.length() == 0)
            continue;
         String sel =  value != null && value.equals(strTimeZone)?" SELECTED":"";
         String label = formatTimeZoneID(strTimeZone,false);
         if (label.length() == 0)
            label = strTimeZone;
         out.append("  <OPTION value=\""+strTimeZone+"\""+sel+">"+label+ "\n");
         }
      out.append("</OPTGROUP>\n");
      out.append("</SELECT>");
      // When no zone matched the value, the default custom option is selected by finding the first
      // `default"` in the HTML written so far.
      if (out.indexOf(" SELECTED") == -1)
         {
         String str = defaultValue+"\"";
         int index = out.indexOf(str);
         if (index != -1)
            {
            out.insert(index+str.length(), " SELECTED");
            }
         }
      return out.toString();
      }

   @Override
   public String[] enumValues()
      {
      if (!timeZonesSorted)
         {
         Arrays.sort(TIME_ZONES);
         timeZonesSorted = true;
         }
      return TIME_ZONES;
      }

   @Override
   public String convertNewValue(Session session, Map<String, String[]> parameters, String colid) throws IMException
   {
      String newVal = (String)MahagoniToolbox.getValue(parameters,"qi_"+colid+"_g");
      return newVal;
   }

    /**
    * Pre-feed properties with all possible values;
    * return array with the order where values should be held in enum
    *
    * @param allOptionsProp properties object to put all time zone options in
    * @param numberOfCustomOptions index that enum values should start with in array of all options (used by tz types with custom options)
    * @return array of all possible options
    */
   public String[] setAllOptions(Properties allOptionsProp, int numberOfCustomOptions)
      {
      String[] availableTimeZones = enumValues();
      // The first numberOfCustomOptions slots are left null for the caller to fill. Skipped empty
      // IDs leave null slots at the end too.
      String[] resultValues = new String[numberOfCustomOptions+availableTimeZones.length];
      int i = numberOfCustomOptions;
      for (String strTimeZone : availableTimeZones)
         {
         if (strTimeZone == null || strTimeZone.length() == 0)
            continue;
         String displayTzValue = formatTimeZoneID(strTimeZone,false);
         if (displayTzValue.length() == 0)
            displayTzValue = strTimeZone;
         allOptionsProp.setProperty(strTimeZone, displayTzValue);
         resultValues[i] = strTimeZone;
         i++;
         }
      return resultValues;
      }

   /**
    * This formatter is used to strip extraneous information from a time zone, such as the area name and sub dividers of the zone name.
    * It also replaces _ character with spaces.
    *
    * @param timeZoneID - the name of the time zone.
    * @param bSessionInfo - the original session information flag
    * @return a formatted string containing the shortened abbreviation for the supplied TimeZone ID.
    */
   public static String formatTimeZoneID(String timeZoneID, boolean bSessionInfo)
      {
      String formattedID = timeZoneID;
      if (formattedID != null)
         formattedID = formattedID.trim();
      if (formattedID == null || formattedID.length() == 0)
         {
         return "";
         }
      // With bSessionInfo set, trailing slashes are dropped and only the last path part is kept,
      // e.g. "America/New_York/" becomes "New York".
      if (bSessionInfo)
         {
         int beginIndex = formattedID.lastIndexOf("/");
         // beginIndex > 0 stops a lone leading "/" from being cut down to an empty string inside
         // the loop.
         while (beginIndex > 0 && beginIndex == formattedID.length()-1)
            {
            formattedID = formattedID.substring(0, beginIndex);
            beginIndex = formattedID.lastIndexOf("/");
            }
         if (beginIndex > 0)
            {
            formattedID = formattedID.substring(beginIndex+1);
            }
         else if (beginIndex == 0)
            {
            // to drop from Session string if time zone string is "/" we return a blank one.
            return "";
            }
         }
      if (formattedID.contains("_"))
         {
         formattedID = formattedID.replace('_', ' ');
         }
      return formattedID;
      }

    protected String getTzDefaultTValue()
      {
      return "";
      }

    @Override
   public String displayText(Session session, String value)
      {
      if (value != null)
         value = value.trim();
      // A blank value falls back to the subclass default, which is empty here.
      if (value == null || value.length() == 0)
         {
         value = getTzDefaultTValue();
         if (value == null)
            return "";
         value = value.trim();
         }
      // Custom option keys show their localized text; anything else shows as a formatted zone ID.
      if (POSSIBLE_CUSTOM_OPTIONS_MAP.containsKey(value))
         return getLocalizedMessageForCustomOption(value);
      else
         return formatTimeZoneID(value, false);
      }

   }
