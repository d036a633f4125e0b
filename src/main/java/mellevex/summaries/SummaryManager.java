/*
 * Keeps a registry of the known summary kinds and runs the enabled ones stored in the database.
 * The static block fills two lookup tables from getSummaries(), mapping each summary's type and
 * its FID to its runtime class name. The lookup methods then build a fresh instance by reflection.
 * checkAndRunAll reads each row of the summary table marked SUMMARYENABLED='yes'. While holding
 * the list lock for that row's user, list type and list name, it hands the row to every registered
 * summary whose type matches.
 */
package mellevex.summaries;

import com.calretro.pacs.app.broker.table.internals.action.UserListImpl;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class SummaryManager
{
  static Properties nameIndex   = new Properties();

  static Properties colIDindex  = new Properties();

  /**
   * Static initializers run in source order, so both tables already exist here; if two summaries
   * share a type or FID, the later class overwrites the earlier one.
   */
  static
  {
    Summary[] temp = getSummaries();
    for (int i = 0; i < temp.length; i++)
    {
      String runTimeType = temp[i].getClass().getName();
      nameIndex.setProperty(temp[i].getType(), runTimeType);
      colIDindex.setProperty(temp[i].getFID(), runTimeType);
    }
  }

  /**
   * Summary factory.
   * 
   * @return an array of all summaries
   */
  public static Summary[] getSummaries()
  {
    List<Summary> theSummarys = new Vector<Summary>();
    theSummarys.add(new SendSummary());
    return theSummarys.toArray(new Summary[theSummarys.size()]);
  }

  /**
   * Returns an array of summaries which are available on the
   * specified list type.
   * 
   * @param listType the list type to check availability against
   * @see mellevex.summaries.Summary
   * @return an array of available summaries
   */
  public static Summary[] getSummaries(int listType)
  {
    List<Summary> theSummarys = new Vector<Summary>();
    SendSummary sesu = new SendSummary();
    // Only SendSummary is tested, so the result holds zero or one element.
    if (sesu.availableOn(listType))
      theSummarys.add(sesu);
    return theSummarys.toArray(new Summary[theSummarys.size()]);
  }

  public static Summary getSummaryForName(String name)
  {
    if (name == null)
    {
      return null;
    }
    try
    {
      String cName = nameIndex.getProperty(name);
      if (cName == null)
      {
        return null;
      }
      // Each call creates a new instance, which needs a public no-arg constructor; any failure,
      // including a bad cast, falls through to null.
      Summary summary = (Summary) Class.forName(cName).newInstance();
      return summary;
    }
    catch (Throwable e)
    {
      return null;
    }
  }

  public static Summary getSummaryForColID(String colID)
  {
    if (colID == null)
    {
      return null;
    }
    try
    {
      String cName = colIDindex.getProperty(colID);
      if (cName == null)
      {
        return null;
      }
      Summary summary = (Summary) Class.forName(cName).newInstance();
      return summary;
    }
    catch (Throwable e)
    {
      return null;
    }
  }
  
  public static void checkAndRunAll(Session is,RequestInfo rinfo){
    String query=
      "select * from "+IMEnvBase.getEnv("SUMMARYTBL")+
         " where SUMMARYENABLED='yes'";
    Helper.DEBUG("query:"+query);
    try(SmartPreparedStatement sps=EPDBConnector.getCachedSps(query);
      ResultSet rs=sps.executeQuery();){
      while(rs.next()){
        String sumType=rs.getString("SUMMARYTYPE");
        String user=rs.getString("SUMMARYUSER");
        int listType=rs.getInt("SUMMARYLISTTYPE");
        String listName=rs.getString("SUMMARYLISTNAME");
        // The lock is taken outside the try, so release runs only once acquire has succeeded.
        UserListImpl.acquireListLock(user,listType,listName);
        try{
          Summary[] sums=getSummaries();
          for (int i=0;i<sums.length;i++){
            if (sums[i].getType().equals(sumType)){
              // The open ResultSet is passed while it is still positioned on this row, so the
              // summary can read its other columns.
              sums[i].checkAndRun(is,rinfo,user,listType,listName,rs);
            }
          }
        }catch(Exception e){
          // A failure for one row is logged, and the loop goes on with the next row.
          Helper.defaultCatch(e);
        }finally{
          UserListImpl.releaseListLock(user,listType,listName);
        }
      }
    }catch(SQLException e){
      // A database error ends the whole pass; rows not yet read are skipped.
      Helper.defaultCatch(e);
    }
  }
}
