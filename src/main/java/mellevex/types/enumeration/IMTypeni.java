/*
 * Normality enum that stores the SQL codes -10 (abnormal), 0 (unknown) and 10 (normal), and also
 * accepts the names ABNORMAL, UNKNOWN, NORMAL and MED. convertValue reduces any input to a name.
 * Unknown, empty and MED input become NORMAL or ABNORMAL depending on the gui.conf flag
 * isUnknownNormal. convertSQL, displayText and the SQL filter are all built on convertValue. The
 * static getters read gui.conf through IMEnv, and the setters write the same keys to
 * CONF/gui.conf.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.IOException;
import java.util.Properties;

public class IMTypeni extends IMTypeEnum
{
   public static final String NORMALITYLABEL = "nameOfNormality";
   /**
    * Maps both names and codes to the numeric SQL code, e.g. "NORMAL" and "10" both give "10"; MED
    * has no entry here.
    */
   private static Properties SQL_PROPERTIES;
   /**
    * Maps names and codes to a name, with MED and "0" both giving "UNKNOWN".
    */
   private static Properties DCM_PROPETIES;

   /**
    * Only abnormal and normal are offered as choices; "0" is not one of them.
    */
   private static String[] VALUE_ORDER = {"-10", "10"};

    static {
        SQL_PROPERTIES = new Properties();
        SQL_PROPERTIES.setProperty("ABNORMAL", "-10");
        SQL_PROPERTIES.setProperty("UNKNOWN", "0");
        SQL_PROPERTIES.setProperty("NORMAL", "10");
    	SQL_PROPERTIES.setProperty("-10", "-10");
        SQL_PROPERTIES.setProperty("0", "0");
        SQL_PROPERTIES.setProperty("10", "10");


        DCM_PROPETIES = new Properties();
        DCM_PROPETIES.setProperty("ABNORMAL", "ABNORMAL");
        DCM_PROPETIES.setProperty("MED", "UNKNOWN");
        DCM_PROPETIES.setProperty("NORMAL", "NORMAL");
    	DCM_PROPETIES.setProperty("-10", "ABNORMAL");
        DCM_PROPETIES.setProperty("0", "UNKNOWN");
        DCM_PROPETIES.setProperty("10", "NORMAL");
    }

    /**
     * Returns true unless the setting is exactly "false", so a missing key counts as true; the two
     * checks below work the same way.
     */
    public static boolean isNormalByDefault() {
   	   return !"false".equals(IMEnv.getConfigProperty(IMEnv.GUI_CONF, "isNormalByDefault"));
   }

    public static boolean isNormalityShown() {
   	   return !"false".equals(IMEnv.getConfigProperty(IMEnv.GUI_CONF, "showNormality"));
   }

    public static boolean isUnknownNormal() {
   	   return !"false".equals(IMEnv.getConfigProperty(IMEnv.GUI_CONF, "isUnknownNormal"));
   }

   public static String getNormalityLabel() {
  	 	return IMEnv.getConfigProperty(IMEnv.GUI_CONF, NORMALITYLABEL , "Normal:");
   }

   public static String getNormalValue() {
   	   return IMEnv.getConfigProperty(IMEnv.GUI_CONF, "normalValue", "Normal");
   }

   public static String getAbnormalValue() {
 	   return IMEnv.getConfigProperty(IMEnv.GUI_CONF, "abnormalValue", "Alert");
   }

   /**
    * Writes "true" or "false" to gui.conf; the three string setters below ignore null or empty
    * input.
    */
   public static void setNormalByDefault(boolean normalByDefault) {
	   IMProperties.setValueInFile(IMEnvBase.getEnv("CONF") + "/gui.conf",
			   "isNormalByDefault", "" + normalByDefault);
   }

   public static void setNormalityShown(boolean normalityShown) {
	   IMProperties.setValueInFile(IMEnvBase.getEnv("CONF") + "/gui.conf",
			   "showNormality", "" + normalityShown);
   }

   public static void setUnknownNormal(boolean unknownNormal) {
	   IMProperties.setValueInFile(IMEnvBase.getEnv("CONF") + "/gui.conf",
			   "isUnknownNormal", "" + unknownNormal);
   }
   
   public static void setNormalityLabel(String normalityLabel) {
	   if (normalityLabel != null && normalityLabel.length() > 0)
		   IMProperties.setValueInFile(IMEnvBase.getEnv("CONF") + "/gui.conf",
				   "nameOfNormality", normalityLabel);

   }

   public static void setNormalValue(String normalValue) {
	   if (normalValue != null && normalValue.length() > 0)
		   IMProperties.setValueInFile(IMEnvBase.getEnv("CONF") + "/gui.conf",
				   "normalValue", normalValue);
   }

   public static void setAbnormalValue(String abnormalValue) {
	   if (abnormalValue != null && abnormalValue.length() > 0)
		   IMProperties.setValueInFile(IMEnvBase.getEnv("CONF") + "/gui.conf",
				   "abnormalValue", abnormalValue);
   }
   
   /**
    * If isUnknownNormal is on, null, "", "UNKNOWN", "0" and "MED" give "NORMAL"; otherwise they
    * give "ABNORMAL". Mapped values are renamed, e.g. "-10" gives "ABNORMAL". A value with no
    * mapping, such as "X", is returned unchanged.
    */
   public static String convertValue(String value) {
       boolean isUnknownIncluded = isUnknownNormal();
	   if (null == value || value.length() == 0 || "UNKNOWN".equals(value) || "0".equals(value) || "MED".equals(value)) {
	       if (isUnknownIncluded) {
	    	   //convert "UNKNOWN" -> "NORMAL"
	           return "NORMAL";
	       } else {
	    	   //convert "UNKNOWN" -> "ABNORMAL"
	    	   return "ABNORMAL";
		   }   
       } else {
	   	   if (DCM_PROPETIES.containsKey(value)) {
	   		   value = (String) DCM_PROPETIES.get(value);
	   	   }
	   	   return value;
	   }
   }

   public static boolean isValidValue(String value) {
	   return "NORMAL".equals(value) || "ABNORMAL".equals(value) || "UNKNOWN".equals(value);
   }
   
   /**
    * Only a result of "NORMAL" shows the configured normal label; everything else, including
    * unmapped values, shows the abnormal label.
    */
   public String displayText(Session session, String value) {
	  String retVal = convertValue(value);
      if ("NORMAL".equals(retVal)) {
 		 return getNormalValue();
	  } else {
		 return getAbnormalValue();  
	  } 
   }

   /**
    * Returns display text instead of a form control, so this field cannot be edited.
    */
   public String input(String name, String value, boolean doJS, Session session, Properties extraPars) throws IOException {
   		return displayText(session, value);
   }
   
   public void printSelectField (java.io.PrintWriter out, String name, String table, String accessFilterClause, IMBaseFieldManager fm)
           throws IOException {
        out.print("&nbsp;");
   }
   
   /**
    * A value that convertValue leaves unmapped has no SQL code, so the result is null.
    */
   public String convertSQL(String value){
	   return SQL_PROPERTIES.getProperty(convertValue(value));
   }
   
   public String[] enumValues() {
       return VALUE_ORDER;
   }

   /**
    * Skips convertValue. Blank input and unmapped names such as "MED" fall back to the UNKNOWN
    * code 0, and any parse failure also leaves 0; e.g. "ABNORMAL" gives -10.
    */
   public static int getNumeric(String value) {
   		int intValue = 0;
        try{
            String sqlValue;
   	    	sqlValue = (null == value || value.trim().length() == 0)? SQL_PROPERTIES.getProperty("UNKNOWN"): SQL_PROPERTIES.getProperty(value, SQL_PROPERTIES.getProperty("UNKNOWN"));
   	    	intValue = Integer.parseInt(sqlValue);
        } catch (Throwable e){}
   	return intValue;
   }
   
  /**
   * Returns the lower numeric code as a string; e.g. "NORMAL" and "ABNORMAL" give "-10", and equal
   * codes return the second one.
   */
  public  static String getMinNormalityStatus(String normalityStatus1,String normalityStatus2){
	  int nStatus1 = getNumeric(normalityStatus1);
   	int nStatus2 =  getNumeric(normalityStatus2);
	   if (nStatus1 < nStatus2) {
	  		return "" + nStatus1;
	   } else {
	  		return "" + nStatus2;
	   }
   
  }
  
  /**
   * When unknown counts as normal and the value converts to 10, the clause matches 10, 0 or NULL.
   * For example, a null value gives "col = '10' OR col = '0' OR col IS NULL".
   */
  protected String filterSQLEqualsClause(String dbName, String value){
	  String result ="";
	  String normalVal = SQL_PROPERTIES.getProperty("NORMAL");
	  String abnormalVal = SQL_PROPERTIES.getProperty("ABNORMAL");
	  String unknownVal = SQL_PROPERTIES.getProperty("UNKNOWN");
	  if(isUnknownNormal()){
		  if(normalVal.equals(convertSQL(value))){
			  result = dbName + " = '" + Helper.sqlEncode(normalVal) + "' OR " + dbName + " = '" + Helper.sqlEncode(unknownVal) + "' OR " + dbName + " IS NULL";
		  }
		  else{
			  result = dbName + " = '" + Helper.sqlEncode(value) + "'";
		  }
	  }
	  else if(abnormalVal.equals(convertSQL(value))){
			  result = dbName + " = '" + Helper.sqlEncode(abnormalVal) + "' OR " + dbName + " = '" + Helper.sqlEncode(unknownVal) + "' OR " + dbName + " IS NULL";
	  }
	  else{
		  // In all remaining cases the clause compares the column with the value exactly as given,
		  // not with its converted code.
		  result = dbName + " = '" + Helper.sqlEncode(value) + "'";
	  }
	  debug("filterSQLEqualsClause:" + result);
	  debug("getClass()=" + getClass().toString());
	  return result;
  }
 }
