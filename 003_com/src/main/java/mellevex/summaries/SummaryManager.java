/*
 * Registers the summary kinds and runs them on schedule. The static block creates each kind once
 * and indexes its class name by type and by column ID; lookups then create a fresh instance by
 * reflection. checkAndRunAll reads every enabled row and locks that row's list. Kinds whose type
 * matches run checkAndRun on the current row, and the lock is released in finally.
 */
package mellevex.summaries;

import com.calretro.pacs.app.broker.table.internals.action.UserListImpl;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class SummaryManager
{

    /**
     * Maps getType() values to class names; filled once by the static block below.
     */
    static Properties nameIndex = new Properties();
    /**
     * Maps getFID() values to class names.
     */
    static Properties colIDindex = new Properties();
    static {
        Summary[] temp = getSummaries();
        for (int i = 0; i < temp.length; i++) {
            String runTimeType=temp[i].getClass().getName();
            nameIndex.setProperty(temp[i].getType(),runTimeType);
            colIDindex.setProperty(temp[i].getFID(),runTimeType);
        }
    }

    /**
     * Returns new instances on each call, so callers share no loaded state; SendSummary is the
     * only kind listed.
     */
    public static Summary[] getSummaries()
    {
        List<Summary> theSummarys=new Vector<Summary>();
        theSummarys.add(new SendSummary());
        return theSummarys.toArray(new Summary[theSummarys.size()]);
    }

    /**
     * The same list, keeping only kinds whose availableOn accepts the list type.
     */
    public static Summary[] getSummaries(int listType)
    {
        List<Summary> theSummarys=new Vector<Summary>();
        SendSummary sesu = new SendSummary();
        if (sesu.availableOn(listType))
        {
            theSummarys.add(sesu);
        }
        return theSummarys.toArray(new Summary[theSummarys.size()]);
    }

    public static Summary getSummaryForName(String name)
    {
        if (name==null)
            {
                return null;
            }
        try {
            String cName=(String)nameIndex.getProperty(name);
            if (cName==null)
                {
                    return null;
                }
            // An unknown name gives null, and so does any reflection failure, because the catch
            // below swallows it.
            Summary summary=(Summary)Class.forName(cName).newInstance();
            return summary;
        }
        catch (Throwable th)
            {
            }
        return null;
    }

    public static Summary getSummaryForColID(String colID)
    {
        if (colID==null)
            {
                return null;
            }
        try {
            String cName=(String)colIDindex.getProperty(colID);
            if (cName==null)
                {
                    return null;
                }
            Summary summary = (Summary)Class.forName(cName).newInstance();
            return summary;
        }
        catch (Throwable th)
            {
            }
        return null;
    }

    public static void checkAndRunAll(Session session, RequestInfo rinfo)
    {
        try {
            Statement st=IMEnv.getDB().createStatement();
            String query=
                "select * from " + IMEnvBase.getEnv("SUMMARYTBL") + " where " +
                "SUMMARYENABLED='yes'";
            Helper.DEBUG("query:" + query);
            ResultSet rs = st.executeQuery(query);
            while (rs.next())
                {
                    String sumType=rs.getString("SUMMARYTYPE");
                    String user=rs.getString("SUMMARYUSER");
                    int listType=rs.getInt("SUMMARYLISTTYPE");
                    String listName=rs.getString("SUMMARYLISTNAME");
                    // The lock is held for this row's list while it is checked and run, and
                    // released in finally even if checkAndRun throws.
                    UserListImpl.acquireListLock(user, listType, listName);
					try {
                    Summary[] sums=getSummaries();
                    for (int i=0; i<sums.length; i++)
                        {
                            if (sums[i].getType().equals(sumType))
                                {
                                    // The open result set is passed in so fill reads this row
                                    // instead of querying again.
                                    sums[i].checkAndRun(session, rinfo, user,listType,listName,rs);
							}
						}
					}
					catch(Exception ex)
						{
						Helper.defaultCatch(ex);
						}
					finally
						{
							UserListImpl.releaseListLock(user, listType, listName);
						}
                }
        }
        catch (SQLException ex)
            {
                // An SQL failure here ends the whole pass over the remaining rows.
                Helper.defaultCatch(ex);
            }
    }

}
