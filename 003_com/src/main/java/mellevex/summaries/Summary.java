/*
 * Base class for scheduled per-list summaries kept in the table named by SUMMARYTBL, keyed by
 * type, user, list type and list name. fill loads one row into the schedule fields and caches it
 * under that key. processInput overlays form values and writes the whole row with a replace
 * statement. checkAndRun decides from the loaded fields whether a run is due, calls the subclass's
 * runSummary, and records the run time. Subclasses supply the type, display name, column ID,
 * list-type filter and action, and can add columns through fillFromDbase and processParamInput.
 * After each write, proliferateRecord passes the row on, and static helpers keep rows in step when
 * a list is deleted or renamed.
 */
package mellevex.summaries;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.dotcom.proliferate.ProliferateEntry;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * An instance holds the loaded fields for one key at a time; fill reloads them whenever the key
 * changes.
 */
public abstract class Summary
{

    public static final String SCHEDULETYPE_MONTHLY="monthly";
    public static final String SCHEDULETYPE_WEEKLY="weekly";
    public static final String SCHEDULETYPE_DAILY="daily";
    /**
     * Info log that checkAndRun writes to at level 6 for each run.
     */
    static Syslog m_infolog=new Syslog("Summary",0, IMEnvBase.getEnv("LOG_FACILITY"));

    // override these
    public abstract String getType();
    public abstract String getDisplayName();
    /**
     * Short ID that SummaryManager indexes so the class can be found from a column ID.
     */
    public abstract String getFID(); // column ID
    /**
     * Lets SummaryManager offer the summary only for some list types.
     */
    public abstract boolean availableOn(int listType);
    /**
     * Does the actual work once checkAndRun finds the summary due; by then fill has loaded the row
     * for the same key.
     */
    public abstract void runSummary (Session session,
                                     RequestInfo requestInfo,
                                     String user,
                                     int listType,
                                     String listName)
        throws IOException,InterruptedException;
    // needed to fill in the specific parameters for the summary type
    public void printParamInput(Session session)
        throws IOException
    {}
    // needed to fill in the specific parameters for the summary type
    public void fillFromDbase(ResultSet rs)
        throws SQLException
    {}
    // needed to fill in the specific parameters for the summary type
	// When <option> keys are not matching the SQL-column name, override this
    Properties processParamInput(Map<String,String[]> params)
    {
        // Returning null adds no extra columns to processInput's statement.
        return null;
    }

    // end override


    protected String m_list=null;
    /**
     * Together with m_list and m_listType, this forms the key of the loaded row; fill compares it
     * to skip repeat queries.
     */
    protected String m_user=null;
    protected int m_listType=-1;
    protected boolean m_filled=false;// set up by the first fill

    /**
     * True only when SUMMARYENABLED is "yes"; any other value, or a missing row, leaves it false.
     */
    protected boolean m_enabled=false;
    protected String m_scheduleType=SCHEDULETYPE_MONTHLY;
    /**
     * Compared with Calendar.DATE for monthly schedules.
     */
    protected int m_scheduleDayMonth=1;
    /**
     * Counted from 0. checkAndRun adds 1 before comparing with Calendar.DAY_OF_WEEK, so 0 matches
     * Calendar.SUNDAY.
     */
    protected int m_scheduleDayWeek=0;
    /**
     * Held as HHMMSS. checkAndRun reads characters 0-2 as the hour and 2-4 as the minute, and
     * ignores the seconds.
     */
    protected String m_scheduleTime="080000";

    /**
     * Holds an 8-character date, an underscore and a 6-character time. processInput and
     * checkAndRun split it at characters 0-8 and 9-15.
     */
    protected String m_lastRun=null;

    public boolean isEnabled(String user, int listType, String list)
    {
        // Goes through fill so the answer reflects the stored row for this key.
        fill(user, listType, list, null);
        return m_enabled;
    }


    /**
     * When rs is null, queries the row itself and uses its first match. Otherwise rs must already
     * be on a row carrying every SUMMARYTBL column. A missing row leaves m_enabled false and other
     * fields at their earlier values, but the key is still marked filled.
     */
    protected void fill(String user, int listType,String list,ResultSet rs)
    {
        if (list==null || user==null)
            {
                Helper.ERRORLOG("PROBLEM: cannot fill, because m_list or m_user is null! - setList not called");
                return;
            }
        // The same key is already loaded, so the query is skipped. A row changed in the table
        // meanwhile is not seen until the key changes.
        if (m_filled &&
            list.equals(m_list) &&
            user.equals(m_user) &&
            listType==m_listType)
            {
                return;
            }
        try {
            m_list=list;
            m_user=user;
            m_listType=listType;
            // Reset before reading so that a missing row counts as disabled.
            m_enabled=false;

            boolean isDataPresent=true;
            if (rs==null)
				{
				String query=
					"select * from " + IMEnvBase.getEnv("SUMMARYTBL") + " where " +
					"SUMMARYTYPE=? and "+
					"SUMMARYUSER=? and " +
					"SUMMARYLISTTYPE=? and " +
					"SUMMARYLISTNAME=?";
                Helper.DEBUG("query:" + query);
	            PreparedStatement st = IMEnv.getDB().prepareStatement(query);
				st.setString(1, getType());
				st.setString(2, user);
				// The list type is bound as a string, the same way processInput and checkAndRun
				// store it.
				st.setString(3, "" + listType);
				st.setString(4, list);
				rs = st.executeQuery();
				isDataPresent=rs.next();
				}

            if (isDataPresent)
                {
                    m_enabled="yes".equals(rs.getString("SUMMARYENABLED"));
                    if (rs.getString("SUMMARYSCHTYPE")!=null)
                        {
                            m_scheduleType=rs.getString("SUMMARYSCHTYPE");
                        }
                    else
                        {
                            m_scheduleType=SCHEDULETYPE_MONTHLY;
                        }


                    // A null or non-numeric value makes parseInt throw, leaving the earlier value
                    // (1 at first).
                    String scheduleDayStr=rs.getString("SUMMARYSCHDAYM");
                    // defaults if not a number at all
                    try
                        {
                            m_scheduleDayMonth=Integer.parseInt(scheduleDayStr);
                        }
                    catch (Exception ex) {}

                    // Same rule for the week day; it starts at 0.
                    String scheduleDayWeekStr=rs.getString("SUMMARYSCHDAYW");
                    try
                        {
                            m_scheduleDayWeek=Integer.parseInt(scheduleDayWeekStr);
                        }
                    catch (Exception ex) {}

                    if (rs.getString("SUMMARYSCHTIME")!=null)
                        {
                            m_scheduleTime=rs.getString("SUMMARYSCHTIME");
                        }
                    else
                        {
                            m_scheduleTime="080000";
                        }

                    // Set only when both parts are present; otherwise m_lastRun keeps its earlier
                    // value.
                    if (rs.getString("SUMMARYRUNDATE")!=null && rs.getString("SUMMARYRUNTIME")!=null)
                        {
                            m_lastRun=rs.getString("SUMMARYRUNDATE")+"_"+rs.getString("SUMMARYRUNTIME");
                        }

                    // Lets the subclass read its own columns from the same positioned row.
                    fillFromDbase(rs);
                }
            m_filled=true;
        }
        catch (SQLException ex)
            {
                Helper.defaultCatch(ex);
            }
    }

    /**
     * Builds one radio input. Only the value is HTML-encoded, and " checked" is added when checked
     * is true.
     */
    String getRadioButton(String name,String value,boolean checked, String display)
    {
        return "<input type=\"radio\" name=\"" +name + "\" value=\"" + Helper.htmlEncode(value) + "\"" + (checked?" checked":"")+">"+ display;
    }

    public void printInput(Session session,String user, int listType,String listName)
        throws IOException
    {
        Helper.deprecationWarning();
    }

    /**
     * Starts from the stored row, overlays the form values, then writes the whole row with
     * "replace into" using bound parameters. Missing or non-numeric schedule fields keep their
     * loaded values. The enabled flag and the time are always recomputed from the form.
     */
    public void processInput(Session session,Map<String,String[]> params,String user, int listType,String listName)
    {
        fill(user, listType, listName, null);
        // A checkbox is sent only when ticked, so a missing key means disabled.
        m_enabled=params.get("cEnabled")!=null;

        String[] schedType=(String[])params.get("cSumScheduleType");
        if (schedType!=null && schedType.length > 0 && schedType[0]!=null)
            {
                m_scheduleType=schedType[0];
            }

        String[] schedDayM=(String[])params.get("cSumScheduleDayMonth");
        if (schedDayM!=null && schedDayM.length > 0 && schedDayM[0]!=null)
            {
                try
                    {
                        m_scheduleDayMonth=Integer.parseInt(schedDayM[0]);
                    }
                catch (NumberFormatException ex)
                    {
                        // default if not a number
                    }
            }

        String[] schedDayW=(String[])params.get("cSumScheduleDayWeek");
        if (schedDayW!=null && schedDayW.length > 0 && schedDayW[0]!=null)
            {
                try
                    {
                        m_scheduleDayWeek=Integer.parseInt(schedDayW[0]);
                    }
                catch (NumberFormatException ex)
                    {
                        // default if not a number
                    }
            }

        String hour="00";
        String[] schedHour=(String[])params.get("cSumSchedulehh");
        if (schedHour!=null && schedHour.length>0 && schedHour[0]!=null && schedHour[0].length()>0)
            {
                hour=schedHour[0];
                // Single digits are zero-padded. For example, hour "8" and minute "5" give the
                // time "080500".
                if (hour.length()==1)
                    {
                        hour="0"+hour;
                    }
            }
        String min="00";
        String[] schedMin=(String[])params.get("cSumSchedulemm");
        if (schedMin!=null && schedMin.length>0 && schedMin[0]!=null && schedMin[0].length()>0)
            {
                min=schedMin[0];
                if (min.length()==1)
                    {
                        min="0"+min;
                    }
            }
        m_scheduleTime=hour+min+"00";

        try {
            // Extra columns from the subclass; SendSummary returns SUMMARYTARGETS here.
            Properties props=processParamInput(params);

            // The column list, the placeholder list and values are extended together, so each
            // value lines up with its "?" by position.
            String update1= "replace into " + IMEnvBase.getEnv("SUMMARYTBL")+" ("
                +"SUMMARYTYPE,"
                +"SUMMARYUSER,"
                +"SUMMARYLISTTYPE,"
                +"SUMMARYLISTNAME,"
                +"SUMMARYENABLED,"
                +"SUMMARYSCHTYPE,"
                +"SUMMARYSCHDAYM,"
                +"SUMMARYSCHDAYW,"
                +"SUMMARYSCHTIME"
                ;
            String update2=" values(?,?,?,?,?,?,?,?,?";
            List<String> values=new ArrayList<String>();
            values.add(getType());
            values.add(user);
            values.add("" + listType);
            values.add(listName);
            values.add(m_enabled?"yes":"no");
            values.add(m_scheduleType);
            values.add("" + m_scheduleDayMonth);
            values.add("" + m_scheduleDayWeek);
            values.add(m_scheduleTime);
            // Writes the last run back as well, so the replace keeps it. The split relies on the
            // 8+1+6 layout.
            if (m_lastRun!=null)
                {
                    update1+= ",SUMMARYRUNDATE,SUMMARYRUNTIME";
                    update2+= ",?,?";
                    values.add(m_lastRun.substring(0,8));
                    values.add(m_lastRun.substring(9,15));
                }
            if (props!=null)
                {
                // add type specific csv stuff, values are bound as parameters
                for (Enumeration keys=props.keys(); keys.hasMoreElements();)
                    {
                        // Column names come from the subclass's property keys and go into the SQL
                        // text; only the values are bound.
                        String col=(String)keys.nextElement();
                        String val=(String)props.getProperty(col);
                        if (val!=null)
                            {
                                update1+= "," + col;
                                update2+= ",?";
                                values.add(val);
                            }
                    }
                }
            // With no last run and one extra column, this ends in "values(?,?,?,?,?,?,?,?,?,?)",
            // which has ten markers for ten values.
            String update=update1 + ") " + update2 + ")";
            Helper.DEBUG("update:" + update);
            PreparedStatement st=IMEnv.getDB().prepareStatement(update);
            for (int i=0; i<values.size(); i++)
                {
                    st.setString(i+1, values.get(i));
                }
            st.execute();
            // Passes the written row on. Any exception, here or earlier in the block, is logged
            // and not thrown.
            proliferateRecord(session, user, listType ,listName );
        }
        catch (Exception ex)
            {
                Helper.defaultCatch(ex);
            }

    }

    /**
     * Deletes summaries of every type for the deleted list. Returns 0 on success, or 1 when an
     * argument is null or the SQL fails.
     */
    public static int postUserlistDelete(String user,String listType,String listName)
    {
        if (user==null || listType==null || listName==null)
            {
                return 1;
            }
        try {
            String deleteUpdate= "delete from " + IMEnvBase.getEnv("SUMMARYTBL") + " where "
                + "SUMMARYUSER=? and "
                + "SUMMARYLISTTYPE=? and "
                + "SUMMARYLISTNAME=?"
                ;
            Helper.DEBUG("deleteUpdate:" + deleteUpdate);
            PreparedStatement st=IMEnv.getDB().prepareStatement(deleteUpdate);
            st.setString(1, user);
            st.setString(2, listType);
            st.setString(3, listName);
            st.execute();
            return 0;
        }
        catch (SQLException ex)
            {
                Helper.defaultCatch(ex);
            }
        return 1;
    }

    /**
     * Moves every summary row of the list to its new name. When an argument is null, nothing
     * changes; SQL errors are only logged.
     */
    public static void postUserlistRename(String user,String listType, String listNameOld,String listNameNew)
    {
        if (user==null || listType==null || listNameOld==null || listNameNew==null)
            {
                return;
            }
          try {
        String renameUpdate= "update " + IMEnvBase.getEnv("SUMMARYTBL") + " set "
            + "SUMMARYLISTNAME=? where "
            + "SUMMARYUSER=? and "
            + "SUMMARYLISTTYPE=? and "
            + "SUMMARYLISTNAME=?"
            ;
        Helper.DEBUG("renameUpdate:" + renameUpdate);
        PreparedStatement st=IMEnv.getDB().prepareStatement(renameUpdate);
        st.setString(1, listNameNew);
        st.setString(2, user);
        st.setString(3, listType);
        st.setString(4, listNameOld);
        st.execute();
        }
          catch(SQLException ex)
              {
            Helper.defaultCatch(ex);
        }
    }

    /**
     * This function needs a ResultSet with all field from sql-table SUMMARYTBL
     * or a null value and then the fill select is made
     */
    public void checkAndRun(Session session, RequestInfo requestInfo, String user,int listType,String listName,ResultSet rs)
        throws IOException
    {
        Helper.DEBUG("checking summary, user:"+ user + " listtype:"+ listType + " listname:" + listName);

        // A passed row saves a query, and the isEnabled call below then finds the key already
        // cached.
        fill(user, listType, listName, rs);
        if (isEnabled(user, listType, listName))
            {
                Helper.DEBUG("summary is enabled, user:"+ user + " listtype:"+ listType + " listname:" + listName + " m_scheduleType:"+m_scheduleType + " m_scheduleTime: " + m_scheduleTime);

                // check if it's time to execute
                GregorianCalendar now=new GregorianCalendar();
                // Monthly summaries run only when today's date equals the stored day, so a day
                // such as 31 never matches in a 30-day month.
                if (SCHEDULETYPE_MONTHLY.equals(m_scheduleType))
                    {
                        if (now.get(Calendar.DATE)!=m_scheduleDayMonth)
                            {
                                return; // wrong date in the month for this user/list
                            }
                    }
                else
                    {
                        // Any other schedule type, daily included, skips the day check.
                        if (SCHEDULETYPE_WEEKLY.equals(m_scheduleType))
                            {
                                if (now.get(Calendar.DAY_OF_WEEK)!=m_scheduleDayWeek+1)
                                    {
                                        return; // wrong day of week (where sunday is 1)
                                    }
                            }
                    }
                // Today's due moment at the stored hour and minute, with seconds set to zero.
                GregorianCalendar runTime=new GregorianCalendar(now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DATE),
                                          Integer.parseInt(m_scheduleTime.substring(0,2)),Integer.parseInt(m_scheduleTime.substring(2,4)),0);

                // Runs only when now is past the due time and the last run is before it. Example
                // with time 080000: at 07:59 it returns; at 08:05 it runs unless m_lastRun is
                // today at 08:00 or later, which blocks further runs until the next due time.
                if (!runTime.before(now)||(m_lastRun!= null && !Helper.getCalendarFromDate(m_lastRun).before(runTime)))
                    {
                        // if not too early then too late
                        return;
                    }
                // Set before runSummary, so the in-memory value marks the run even if runSummary
                // or the update fails.
                m_lastRun=Helper.calcDayTimeStr(now);
                m_infolog.syslog(6,"Running " + getType() + " for " + user + "'s \"" + listName + "\" list for list type:"+listType);
                try {
                    runSummary(session, requestInfo, user, listType,listName);
                    // Matches on user, list type and list name only, so the update touches every
                    // summary type stored for that list.
                    String update=
                        "update " + IMEnvBase.getEnv("SUMMARYTBL")
                        + " set SUMMARYRUNDATE=?"
                        + ", SUMMARYRUNTIME=?"
                        + " where SUMMARYUSER=?"
                        + " and SUMMARYLISTTYPE=?"
                        + " and SUMMARYLISTNAME=?";
                    Helper.DEBUG("lastrun update:" + update);
                    PreparedStatement st=IMEnv.getDB().prepareStatement(update);
                    st.setString(1, m_lastRun.substring(0,8));
                    st.setString(2, m_lastRun.substring(9,15));
                    st.setString(3, user);
                    st.setString(4, "" + listType);
                    st.setString(5, listName);
                    st.execute();
                    proliferateRecord(session, user, listType,listName);
                }
                catch(Exception ex)
                    {
                        Helper.defaultCatch(ex);
                    }

            }
    }


    /**
     * Column IDs of the four key fields, in the same order in which proliferateRecord lists its
     * key values.
     */
    public static List<String> getRowIDs()
    {
        List<String> ids = new ArrayList<String>();
        ids.add("SUTY");
        ids.add("SUUS");
        ids.add("SULT");
        ids.add("SULI");
        return ids;
    }

    /**
     * Loads the row through the "summary" data source by its four key values and proliferates it
     * with RmiPeerType.B. Exceptions pass to the caller.
     */
    public void proliferateRecord(Session session, String user,int listType ,String listName ) throws Exception
    {
        List<String> rowIDs = new ArrayList<String>();
        rowIDs.add(getType());
        rowIDs.add(user);
        rowIDs.add("" + listType);
        rowIDs.add(listName);
        DBLDSEntry entry = DBLDSEntry.createEntryFromDB(session, "summary" , rowIDs);
        ProliferateEntry pro = new ProliferateEntry(entry,RmiPeerType.B);
        pro.proliferateOnly(session);
    }
}
