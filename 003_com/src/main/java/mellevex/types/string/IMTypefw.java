/*
 * Supplies the options and display text for forward-target fields: special codes for all devices,
 * folder and media; real, virtual and webservice targets; and device categories. displayText turns
 * a newline-separated stored list into a single "; "-joined line. It replaces special codes with
 * localized labels through m_plusProps, which the static initializer builds from the parallel
 * plusCodes and plusResources arrays. The static list builders each query the database through
 * IMEnv.getDB(), taking table names from IMEnvBase settings. Category entries from getCategories
 * and the keys of getTargetsByCategories both use EPTypeSharedfw.CATEGORY_PREFIX plus the category
 * ID, so a chosen category value can be looked up in that map.
 */
package mellevex.types.string;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

// ######################################################################################################
//
// CLASS: TYPE FORWARD ENTRY
//
// ######################################################################################################
public class IMTypefw extends IMTypeString 
{
  public IMTypefw() {
		super();
	}
  
  
   // special forward codes and their message resources
  public static String[] plusCodes = {   EPTypeSharedfw.ALLDEVS, EPTypeSharedfw.FOLDER, EPTypeSharedfw.MEDIA };
  /**
   * plusCodes and plusResources pair up by index, so both must keep the same length and order; the
   * initializer below and plusOptions rely on that.
   */
  public static String[] plusResources = {   "MELVILOR_USERS_FORWARD_ALL", "MELVILOR_USERS_FORWARD_FOLDER", "MELVILOR_USERS_FORWARD_DICOM" };
  public static IMProperties m_plusProps=new IMProperties();
   static 
   {
    // Runs once at class load, mapping each special code to its message key.
    for (int i = 0; i < plusCodes.length; i++)
    {
      m_plusProps.setProperty(plusCodes[i], plusResources[i]);
    }
  }

   
   @Override
	public String displayText (Session session, String value)
  {
    if (value == null) return "";

    
    String ret = "";
    // StringTokenizer skips empty lines, and "; " is added only while more tokens follow. Example:
    // "A\n\nB" with no special codes gives "A; B".
    StringTokenizer tokenizer = new StringTokenizer(value, "\n");
    while (tokenizer.hasMoreTokens())
    {
      String thisVal = tokenizer.nextToken().trim();
      if (m_plusProps.getProperty(thisVal) != null)
      {
        ret += LocalizedMessage.getSimpleMessage(m_plusProps.getProperty(thisVal));
      } else {
        ret += thisVal;
      }
      if (tokenizer.hasMoreTokens()) ret = ret + "; "; 
    }
    
    return ret;    
	}
  
   
    
  public static String plusOptions()
  {
    StringBuffer html = new StringBuffer();
    for (int i = 0; i < plusCodes.length; i++)
    {
      // Emits one OPTION per special code, in array order, with the raw code as value and its
      // localized message as label.
      html.append("<OPTION VALUE=\"" + plusCodes[i] + "\">");
      html.append(LocalizedMessage.getSimpleMessage(plusResources[i]) + "</OPTION>");
    }
    

    
    return html.toString();
  }

  public static TreeSet<String> getNormalTargets()
  {
    // A case-insensitive set sorts the IDs and keeps only one of any IDs that differ only by case.
    TreeSet<String> allTargets = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    // First query: targets joined with the device-service table where the target ID equals DEVICE
    // and the service is StrP.
    String qTarget =
      "select * from " + IMEnvBase.getEnv("TARGETTBL") + 
      "," + IMEnvBase.getEnv("DEVSERVTBL") + " WHERE ID=DEVICE " + "AND SERVICE='StrP' order by ID"; 

    try {
      Statement sql = IMEnv.getDB().createStatement();
      ResultSet resultTarget = sql.executeQuery(qTarget);
      while (resultTarget.next())
      {
        // parent-db-only setups skip targets of type P
        if (DotcomConfig.isParentDbOnly())
          if ("P".equals(resultTarget.getString("TYPE"))) continue;


        String targetID = resultTarget.getString("ID");
        if (targetID != null)
          allTargets.add(targetID);
      }
      
      
      // also include virtual targets (TYPE 'V')
      qTarget =
      "select * from " + IMEnvBase.getEnv("TARGETTBL") + " WHERE TYPE='V' order by ID"; 
      
      // Running a new query on the same Statement closes the previous ResultSet, which has been
      // fully read by then.
      resultTarget = sql.executeQuery(qTarget);
      while (resultTarget.next())
      {
        String targetID = resultTarget.getString("ID");
        if (targetID != null)
          allTargets.add(targetID);
      }
      
    } catch (Throwable th) 
    {
        Helper.defaultCatch(th);
        // Any error discards the targets collected so far and returns null, so callers must handle
        // null rather than an empty set.
        return null;
    }

    return allTargets;
  }

  public static TreeSet<String> getWebserviceTargets()
  {
    TreeSet<String> allTargets = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    try {
      Statement sql = IMEnv.getDB().createStatement();
      // webservice targets (TYPE 'W')
      String qOther = "select * from " + IMEnvBase.getEnv("TARGETTBL") + " WHERE TYPE='W' order by ID"; 
      
      ResultSet resultTarget = sql.executeQuery(qOther);
      while (resultTarget.next())
      {
        String targetID = resultTarget.getString("ID");
        if (targetID != null)
          allTargets.add(targetID);
      }
      
    } catch (Throwable th) 
    {
        Helper.defaultCatch(th);
        // As with getNormalTargets, any error yields null instead of a partial set.
        return null;
    }

    return allTargets;

  }
  
  
  /**
   * Special entries for forward grouping; the use-group entry is only added
   * when the list is not for a group itself.
   */
  public static KeyValueList <String, String> getGroupingSpecials(boolean forGroup )
  {
    KeyValueList <String, String> res = new KeyValueList <String, String>();
    // Each entry pairs a localized label, as key, with the forward code, as value.
    res.add(LocalizedMessage.getSimpleMessage("MELVILOR_USERS_FORWARD_ALL"), EPTypeSharedfw.ALLDEVS  );
    if (!forGroup) res.add(LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_USE_GROUP")      , EPTypeSharedfw.USEGROUP );
    
    
    Helper.DEBUG("getGroupingSpecials result:"+ Helper.toString(res));
    return res;
    
  }
  
  public static KeyValueList <String, String> getSpecials()
  {
    KeyValueList <String, String> res = new KeyValueList <String, String>();   
    res.add(LocalizedMessage.getSimpleMessage("MELVILOR_USERS_FORWARD_FOLDER"), EPTypeSharedfw.FOLDER  );
    res.add(LocalizedMessage.getSimpleMessage("MELVILOR_USERS_FORWARD_DICOM") , EPTypeSharedfw.MEDIA   );
    
    Helper.DEBUG("getSpecials result:"+ Helper.toString(res));
    return res;
    
  }
  
  public static KeyValueList <String, String> getCategories()
  {
    KeyValueList <String, String> res = new KeyValueList <String, String>();
    
    
    String query= "select * from "+ IMEnvBase.getEnv("DEVICECATTBL");
    try {

      String IDname   = IMBaseFieldManagerImpl.staticGetDbName("DCID");
      String dispName = IMBaseFieldManagerImpl.staticGetDbName("DCNA");


      Statement sql = IMEnv.getDB().createStatement();
      ResultSet resultTarget = sql.executeQuery(query);
      while (resultTarget.next())
      {
        // Example: a row with ID 7 and name CT gives the label "<localized category>: CT" and the
        // value CATEGORY_PREFIX plus "7".
        String catID   = resultTarget.getString(IDname);
        String display = resultTarget.getString(dispName);

    	  // Rows with a null ID or name are skipped.
    	  if(catID!=null && display!=null){
          res.add(LocalizedMessage.getSimpleMessage("MELVILOR_DICOM_CATEGORY")+": "+display, 
                                               EPTypeSharedfw.CATEGORY_PREFIX+catID);
        }
      }
    } catch (Throwable th) 
    {
      // Errors end the scan, and the entries gathered so far are still returned, never null.
      Helper.defaultCatch(th);
    }
    
    Helper.DEBUG("getCategories  result:"+ Helper.toString(res));
    return res;
  }

  /**
   * Maps each device category to the devices belonging to it.
   */
    public static Map<String,HashSet<String>> getTargetsByCategories()
  {
    Map<String,HashSet<String>>  map=new HashMap<String,HashSet<String>>(); 
      
    // The broker is fetched once and handed to every handleCategory call below.
    TableBrokerFacade  tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    String query= "select * from "+ IMEnvBase.getEnv("DEVICECATTBL");
    try {

      String IDname   = IMBaseFieldManagerImpl.staticGetDbName("DCID");


      Statement sql = IMEnv.getDB().createStatement();
      ResultSet resultTarget = sql.executeQuery(query);
      while (resultTarget.next())
      {
        String catID   = resultTarget.getString(IDname);

    	  if(catID!=null){
          // A fresh set per category is passed to MelviLorToolbox.handleCategory together with the
          // broker and the ID, and is stored under the prefixed key. A category ID repeated in the
          // table replaces its earlier entry.
          HashSet<String> catDev=new HashSet<String>();
          MelviLorToolbox.handleCategory(tb,catDev,catID);
          // keys use the same prefix as getCategories
          map.put(EPTypeSharedfw.CATEGORY_PREFIX+catID, catDev);
          Helper.DEBUG("put to map id:"+EPTypeSharedfw.CATEGORY_PREFIX+catID+" value:"+ Helper.toString(catDev));
        }
      }
    } catch (Throwable th) 
    {
      // Errors end the scan; the map built so far is returned, never null.
      Helper.defaultCatch(th);
    }
    
    Helper.DEBUG("getTargetsByCategories  result:"+ Helper.toString(map));
    return map;
  }
  
 
  
}
