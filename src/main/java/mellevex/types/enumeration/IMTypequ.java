/*
 * Provides a queue status field whose values are the English texts of the IMTYPEQU_ message keys
 * and may join several statuses with ';'. displayText splits such a value, strips one '*' from
 * either end of each part, maps each part back to its key and joins the localized texts with ';'.
 * Filtering uses a select filter set to non-strict mode.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterSelect;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class implements a status type whose values may be combined with ';'.
 *
 */

public final class IMTypequ extends IMTypeEnum {

  /**
   * The constants hold English message texts, not keys, so stored values depend on those texts;
   * STAT_SHORT maps them back to keys.
   */
  public static final String FAILED        = LocalizedMessage.getEnglishMessage("IMTYPEQU_FAILED");
  public static final String SUSPENDED     = LocalizedMessage.getEnglishMessage("IMTYPEQU_SUSPENDED");
  public static final String NOTSCHEDULED  = LocalizedMessage.getEnglishMessage("IMTYPEQU_UNPROCESSED");
  public static final String SCHEDULED     = LocalizedMessage.getEnglishMessage("IMTYPEQU_SCHEDULED");
  public static final String RUNNING       = LocalizedMessage.getEnglishMessage("IMTYPEQU_RUNNING");
  public static final String RETRY         = LocalizedMessage.getEnglishMessage("IMTYPEQU_RETRY");
  public static final String DELAY         = LocalizedMessage.getEnglishMessage("IMTYPEQU_DELAY");
  public static final String FUTURE        = LocalizedMessage.getEnglishMessage("IMTYPEQU_FUTURE");
  

  /**
   * Choices are offered in this order, which differs from the declaration order above.
   */
  public static final String[] LEVELS={ FAILED, NOTSCHEDULED, RETRY, RUNNING, SCHEDULED, SUSPENDED , DELAY, FUTURE};

  private static Properties STAT_SHORT=new Properties();

  
  static
  {
    STAT_SHORT.setProperty(FAILED, "IMTYPEQU_FAILED");
    STAT_SHORT.setProperty(SUSPENDED, "IMTYPEQU_SUSPENDED");
    STAT_SHORT.setProperty(NOTSCHEDULED,"IMTYPEQU_UNPROCESSED");
    STAT_SHORT.setProperty(SCHEDULED, "IMTYPEQU_SCHEDULED");
    STAT_SHORT.setProperty(RUNNING, "IMTYPEQU_RUNNING");
    STAT_SHORT.setProperty(RETRY,"IMTYPEQU_RETRY");
    STAT_SHORT.setProperty(DELAY,"IMTYPEQU_DELAY");
    STAT_SHORT.setProperty(FUTURE,"IMTYPEQU_FUTURE");
}
  
  
  /**
   * Returns the filter.
   */
  @Override
  public IMFilter getFilter(int filterMode)
  {
    IMFilterSelect res = new IMFilterSelect(filterMode);
    res.setNonStrict();
    return res;
  }
  /**
   * Returns the default values.
   */
  @Override
  public String[] enumValues()
  {
    return LEVELS; 
  }
  
  /*******************************************************************************************
   *
   * displays the QU value
   *
   *******************************************************************************************/
  @Override
  public String displayText(Session session,String value) {
	  String result="";
    // A null value displays as empty text.
    if (value==null) return result;
    Helper.DEBUG("qudisplayvalue:" + value);
    StringTokenizer st= new StringTokenizer(value,";");
    while (st.hasMoreTokens())
    {
       String actVal=st.nextToken();      
       // Only one leading and one trailing '*' are removed; for example, "*X*" becomes "X" and
       // "**X" becomes "*X".
       if (actVal.startsWith("*"))
           actVal=actVal.substring(1);
       if(actVal.endsWith("*"))
           actVal=actVal.substring(0,actVal.length()-1);
       String resource=null;
       // A part that was only "*" or "**" becomes empty here and is skipped.
       if (actVal.length()>0)
           resource=STAT_SHORT.getProperty(actVal.trim(),"IMTYPEQU_FAILED");
       if ( (resource!=null) && (resource.length()>0) )
    	   result+=(";"+LocalizedMessage.getSimpleMessage(resource));
    }
    // Drops the ';' added before the first label; if every part was skipped, the result stays
    // empty.
    if (result.length()>0)
          result=result.substring(1);
    Helper.DEBUG("qudisplayvaluemodified:" + result);
    return result;
  }
}
