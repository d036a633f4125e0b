package mellevex.summaries;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;

import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/** Accounting summary base-class. A summary extension looks like this:
 *
 *  MySummary extends Summary {
 *
 *      public String getType()  - implement same as Summary.getType()
 *      public String getDisplayName  - implement same as Summary.getDisplayName()
 *      public String getFID()  - implement same as Summary.getFID()
 *      public boolean availableOn(int listType) - implement same as Summary.availableOn(int listType)
 *      public void printParamInput(Session session) throws java.io.IOException - optional: extend if necessary same as Summary.printParamInput(Session session)
 *      public void fillFromDbase(java.sql.ResultSet rs) throws java.sql.SQLException - optional: extend if necessary same as Summary.fillFromDbase(java.sql.ResultSet rs)
 *      java.util.Properties processParamInput(java.util.Map params) - optional: extend if necessary same as Summary.processParamInput(java.util.Map params)
 *      public void runSummary(Session session,com.calretro.pacs.common.libs.RequestInfo requestInfo,String user,int listType,String listName) throws java.io.IOException, InterruptedException - implement same as Summary.runSummary(Session session,com.calretro.pacs.common.libs.RequestInfo requestInfo,String user,int listType,String listName)
 *
 *  }
 *
 * @see #runSummary(com.calretro.pacs.services.usermanager.client.Session,com.calretro.pacs.common.libs.RequestInfo,String,int,String)
 * @see #printParamInput(com.calretro.pacs.services.usermanager.client.Session)
 * @see #fillFromDbase(java.sql.ResultSet)
 * @see #processParamInput(java.util.Map)
 * @see #availableOn(int)
 * @see #getFID()
 * @see #getDisplayName()
 * @see #getType()
 * @see SendSummary
 */
public abstract class Summary {

    public static final String SCHEDULETYPE_MONTHLY = "monthly";
    public static final String SCHEDULETYPE_WEEKLY = "weekly";
    public static final String SCHEDULETYPE_DAILY = "daily";

    /**
     * Shared logger used to record each scheduled run.
     */
    static Syslog m_infolog = new Syslog("Summary", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    protected String m_list = null, m_user = null;
    protected int m_listType = -1;
    protected boolean m_filled = false;
    protected boolean m_enabled = false;
    protected String m_scheduleType = SCHEDULETYPE_MONTHLY;
    protected int m_scheduleDayMonth = 1; // 1..31
    protected int m_scheduleDayWeek = 0; // 0..6 0=sunday
    protected String m_scheduleTime = "080000"; // hhmmss
    protected String m_lastRun = null; // yyyyMMdd_hhmmss

    /** Returns DB type of summary.
     *  Should be the same as Class name without Summary
     * @see Summary#getDisplayName()
     * @see Summary#getFID()
     */
    public abstract String getType();

    /** Get displayed name of summary
     * This is i18n/i8n ready
     * @see Summary#getType()
     * @see Summary#getFID()
     */
    public abstract String getDisplayName();

    /** Get Security view (FID) of summary
     * @see Summary#getType()
     * @see Summary#getDisplayName()
     */
    public abstract String getFID();

    /** Returns true if summary is available for selected list type
     *
     * @param listType the list type
     */
    public abstract boolean availableOn(int listType);

    /** Runs the summary job
     *
     * @param session
     * @param requestInfo
     * @param user the user
     * @param listType the list type
     * @param listName the list
     */
    public abstract void runSummary(com.calretro.pacs.services.usermanager.client.Session session, com.calretro.pacs.common.libs.RequestInfo requestInfo, String user, int listType, String listName) throws java.io.IOException, InterruptedException;

    /** Prints javascript-miniscreens of parameters (optional to extend offhand)
     *
     * @param session session of user
     * @see #processParamInput(java.util.Map)
     */
    public void printParamInput(com.calretro.pacs.services.usermanager.client.Session session) throws java.io.IOException {
    }

    /** Filling additional fields of summary from SUMMARYTBL
     *
     * @param rs the ResultSet - you can read out the content if you want (You should signal presence and use that value in printParamInput method)
     * @see #printParamInput(com.calretro.pacs.services.usermanager.client.Session)
     * @see #processParamInput(java.util.Map)
     */
    public void fillFromDbase(java.sql.ResultSet rs) throws java.sql.SQLException {
    }

    /** Read the data from datain (result of printParamInput method) (optional to extend offhand)
     *
     * @param datain map containing values of params
     * @see #printParamInput(com.calretro.pacs.services.usermanager.client.Session)
     * @see #fillFromDbase(java.sql.ResultSet)
     * @return properties for update of summary
     */
    java.util.Properties processParamInput(java.util.Map<String, String[]> datain) {
        return null;
    }

    public boolean isEnabled(String user, int listType, String list) {
        fill(user, listType, list, null);
        return m_enabled;
    }

    /** Fills values from SUMMARYTBL */
    protected void fill(String user, int listType, String list, java.sql.ResultSet rs) {

        if (list == null || user == null) {
            mellevex.util.Helper.ERRORLOG("PROBLEM: cannot fill, because m_list or m_user is null! - setList not called");
            return;
        }

        // Reads are cached on user, list type and list. A repeat call with the same key returns
        // without querying.
        if (m_filled && list.equals(m_list) && user.equals(m_user) && listType == m_listType) {
            return;
        }

        m_list = list;
        m_user = user;
        m_listType = listType;

        // Reset before reading, so a missing row leaves the summary disabled.
        m_enabled = false;

        String query = "select * from " + IMEnvBase.getEnv("SUMMARYTBL") + " where SUMMARYTYPE=? and SUMMARYUSER=? and SUMMARYLISTTYPE=? and SUMMARYLISTNAME=?";
        Object[] pars = new Object[]{getType(), user, listType, list};

        boolean isDataPresent = true;

        // If the caller passes a row, neither statement nor query is created, and that row is read
        // as-is without calling next().
        try ( SmartPreparedStatement psmt = (rs == null) ? EPDBConnector.getCachedSpsWithParams(query, pars) : null;  ResultSet rs2 = (rs == null) ? psmt.executeQuery() : null) {

            if (rs == null) {
                rs = rs2;
                // Only the first matching row is used.
                if (!rs.next()) {
                    isDataPresent = false;
                }
            }

            if (isDataPresent) {
                m_enabled = "yes".equals(rs.getString("SUMMARYENABLED"));
                if (rs.getString("SUMMARYSCHTYPE") != null) {
                    m_scheduleType = rs.getString("SUMMARYSCHTYPE");
                } else {
                    m_scheduleType = SCHEDULETYPE_MONTHLY;
                }
                String act = rs.getString("SUMMARYSCHDAYM");
                try {
                    // A missing or non-numeric value keeps the previous day.
                    m_scheduleDayMonth = Integer.parseInt(act);
                } catch (Exception E) {
                }
                act = rs.getString("SUMMARYSCHDAYW");
                try {
                    m_scheduleDayWeek = Integer.parseInt(act);
                } catch (Exception E) {
                }
                if (rs.getString("SUMMARYSCHTIME") != null) {
                    m_scheduleTime = rs.getString("SUMMARYSCHTIME");
                } else {
                    m_scheduleTime = "080000";
                }
                // m_lastRun is only set when both parts are present, giving "yyyyMMdd_hhmmss".
                if (rs.getString("SUMMARYRUNDATE") != null && rs.getString("SUMMARYRUNTIME") != null) {
                    m_lastRun = rs.getString("SUMMARYRUNDATE") + "_" + rs.getString("SUMMARYRUNTIME");
                }
                fillFromDbase(rs);
            }
            // Marked filled even when no row exists, so the defaults are cached too.
            m_filled = true;

        } catch (java.sql.SQLException E) {
            mellevex.util.Helper.defaultCatch(E);
        }
    }

    String getRadioButton(String name, String value, boolean checked, String display) {
        String ret
                = "<input type=\"radio\" name=\""
                + name + "\" value=\""
                + Helper.htmlEncode(value) + "\""
                + (checked ? " checked" : "")
                + ">" + display;
        return ret;
    }

    /** Prints javascript-miniscreens of parameters for selected list
     * @see #processInput(com.calretro.pacs.services.usermanager.client.Session, java.util.Map, String, int, String)
     * @see #printParamInput(com.calretro.pacs.services.usermanager.client.Session)
     */
    public void printInput(com.calretro.pacs.services.usermanager.client.Session session, String user, int listType, String listName) throws java.io.IOException {
        Helper.deprecationWarning();
    }

    /** Read the summary schedule data from the parameters and updates job in SUMMARYTBL
     * @see #printInput(com.calretro.pacs.services.usermanager.client.Session, String, int, String)
     */
    public void processInput(com.calretro.pacs.services.usermanager.client.Session session,
            java.util.Map<String, String[]> pars, String user, int listType, String listName) {

        fill(user, listType, listName, null);
        // A checkbox is sent only when checked, so absence means disabled.
        m_enabled = pars.get("cEnabled") != null;
        String[] schedType = pars.get("cSumScheduleType");     // might be null for some type of summaries
        if (schedType != null && schedType.length > 0 && schedType[0] != null) {
            m_scheduleType = schedType[0];
        }
        String[] schedDayM = pars.get("cSumScheduleDayMonth"); // might be null for some type of summaries
        if (schedDayM != null && schedDayM.length > 0 && schedDayM[0] != null) {
            try {
                m_scheduleDayMonth = Integer.parseInt(schedDayM[0]);
            } catch (NumberFormatException NFE) {
            }
        }
        String[] schedDayW = pars.get("cSumScheduleDayWeek");  // might be null for some type of summaries
        if (schedDayW != null && schedDayW.length > 0 && schedDayW[0] != null) {
            try {
                m_scheduleDayWeek = Integer.parseInt(schedDayW[0]);
            } catch (NumberFormatException NFE) {
            }
        }
        String schedHour = "00";
        String[] arrSh = pars.get("cSumSchedulehh");
        if (arrSh != null && arrSh.length > 0 && arrSh[0] != null && arrSh[0].length() > 0) {
            schedHour = arrSh[0];
            // Single digits are padded to two, e.g. "7" becomes "07".
            if (schedHour.length() == 1) {
                schedHour = "0" + schedHour;
            }
        }
        String schedMin = "00";
        String[] arrSm = pars.get("cSumSchedulemm");
        if (arrSm != null && arrSm.length > 0 && arrSm[0] != null && arrSm[0].length() > 0) {
            schedMin = arrSm[0];
            if (schedMin.length() == 1) {
                schedMin = "0" + schedMin;
            }
        }
        // Seconds are always "00". Hour "7" and minute "5" give "070500".
        m_scheduleTime = schedHour + schedMin + "00";


        try {

            java.util.Properties added = processParamInput(pars);

            // The whole row is replaced, so the last run must be written back or it would be lost.
            String update = "replace into "
                    + IMEnvBase.getEnv("SUMMARYTBL") + " (SUMMARYTYPE,SUMMARYUSER,SUMMARYLISTTYPE,SUMMARYLISTNAME,SUMMARYENABLED,SUMMARYSCHTYPE,SUMMARYSCHDAYM,SUMMARYSCHDAYW,SUMMARYSCHTIME";
            List<Object> updateParams = new Vector<Object>();
            updateParams.add(getType());
            updateParams.add(user);
            updateParams.add(listType);
            updateParams.add(listName);
            updateParams.add(m_enabled ? "yes" : "no");
            updateParams.add(m_scheduleType);
            updateParams.add(m_scheduleDayMonth);
            updateParams.add(m_scheduleDayWeek);
            updateParams.add(m_scheduleTime);
            if (m_lastRun != null) { // keep the last run
                update += ",SUMMARYRUNDATE,SUMMARYRUNTIME";
                // Splits "yyyyMMdd_hhmmss" into date (chars 0-8) and time (chars 9-15) around the
                // underscore.
                updateParams.add(m_lastRun.substring(0, 8));
                updateParams.add(m_lastRun.substring(9, 15));
            }

            if (added != null) {

                for (java.util.Enumeration<?> e = added.keys(); e.hasMoreElements();) {
                    String col = (String) e.nextElement();
                    String val = added.getProperty(col);
                    if (val != null) {
                        // Column names come from the subclass's properties. Null values are
                        // skipped so columns and parameters stay paired.
                        update += "," + col;
                        updateParams.add(val);
                    }
                }
            }

            // One placeholder is created for each collected parameter, so the value count always
            // matches the column list.
            update += ") values " + SpsTools.createInClause(updateParams.size()) + ")";
            Helper.DEBUG("update:" + update);
            EPDBConnector.executeCachedUpdate(update, updateParams);

            proliferateRecord(session, user, listType, listName);

        } catch (Exception E) {
            mellevex.util.Helper.defaultCatch(E);
        }
    }

    /** Remove summaries after userlist deletion (only the current user)
     *
     * @param user username
     * @param listType the list type
     * @param listName name of list
     * @return 0 for success, 1 for fail
     */
    public static int postUserlistDelete(String user, String listType, String listName) {

        int ret = 0;

        if (user == null || listType == null || listName == null) {
            return 1;
        }

        try {

            String deleteUpdate = "delete from "
                    + IMEnvBase.getEnv("SUMMARYTBL") + " where SUMMARYUSER=? and SUMMARYLISTTYPE=? and SUMMARYLISTNAME=?";

            Helper.DEBUG("deleteUpdate:" + deleteUpdate);
            // Removes summaries of every type for this user and list.
            EPDBConnector.executeCachedUpdate(deleteUpdate, user, listType, listName);

        } catch (SQLException SE) {
            mellevex.util.Helper.defaultCatch(SE);
            ret = 1;
        }
        return ret;
    }

    /** Rename summaries after userlist rename (only the current user)
     *
     * @param user username
     * @param listType the list type
     * @param listNameOld the old name
     * @param listNameNew the new name
     */
    public static void postUserlistRename(String user, String listType, String listNameOld, String listNameNew) {

        if (user == null || listType == null || listNameOld == null || listNameNew == null) {
            return;
        }

        try {

            String renameUpdate = "update "
                    + IMEnvBase.getEnv("SUMMARYTBL") + " set SUMMARYLISTNAME=? where SUMMARYUSER=? and SUMMARYLISTTYPE=? and SUMMARYLISTNAME=?";

            Helper.DEBUG("renameUpdate:" + renameUpdate);
            EPDBConnector.executeCachedUpdate(renameUpdate, listNameNew, user, listType, listNameOld);

        } catch (SQLException SE) {
            mellevex.util.Helper.defaultCatch(SE);
        }
    }

    /** Checks if we need to run the summary for this schedule, and did not run yet
     *
     * @param session
     * @param requestInfo
     * @param userid
     * @param listType the list
     * @param listName the selected lists
     * @see #runSummary(com.calretro.pacs.services.usermanager.client.Session, com.calretro.pacs.common.libs.RequestInfo, String, int, String)
     */
    public void checkAndRun(com.calretro.pacs.services.usermanager.client.Session session, com.calretro.pacs.common.libs.RequestInfo requestInfo, String userid, int listType, String listName, java.sql.ResultSet rs) throws java.io.IOException {

        Helper.DEBUG("checking summary, user:" + userid + " listtype:" + listType + " listname:" + listName);

        // The caller's row fills the cache, so the isEnabled call below returns without a new
        // query.
        fill(userid, listType, listName, rs);

        if (isEnabled(userid, listType, listName)) {

            Helper.DEBUG("summary is enabled, user:" + userid + " listtype:" + listType + " listname:" + listName + " m_scheduleType:" + m_scheduleType + " m_scheduleTime: " + m_scheduleTime);

            // check if schedule day is today
            java.util.GregorianCalendar act = new java.util.GregorianCalendar();
            if (SCHEDULETYPE_MONTHLY.equals(m_scheduleType)) {
                if (act.get(Calendar.DATE) != m_scheduleDayMonth) {
                    return;
                }
            } else if (SCHEDULETYPE_WEEKLY.equals(m_scheduleType)) { // sunday is 1, so +1 needed
                // Calendar counts Sunday as 1, while the stored day uses 0 for Sunday.
                if (act.get(Calendar.DAY_OF_WEEK) != m_scheduleDayWeek + 1) {
                    return;
                }
            }

            // check if it is past schedule time
            java.util.GregorianCalendar stime = new java.util.GregorianCalendar(act.get(Calendar.YEAR),
                    act.get(Calendar.MONTH),
                    act.get(Calendar.DATE),
                    Integer.parseInt(m_scheduleTime.substring(0, 2)),
                    Integer.parseInt(m_scheduleTime.substring(2, 4)),
                    0);

            // Runs only when the current time is strictly after today's scheduled time.
            if (stime.before(act)) {
                // check if did not run yet
                if (m_lastRun == null ||
                        Helper.getCalendarFromDate(m_lastRun).before(stime)) {

                    // Set before running, so a failing run is not retried by this object even
                    // though the stored run time is not updated.
                    m_lastRun = Helper.calcDayTimeStr(act);

                    m_infolog.syslog(6, "Running " + getType() + " for " + userid + "'s \"" + listName + "\" list for list type:" + listType);
                    try {
                        runSummary(session, requestInfo, userid, listType, listName);

                        String update = "update "
                                + IMEnvBase.getEnv("SUMMARYTBL") + " set SUMMARYRUNDATE=?, SUMMARYRUNTIME=? where SUMMARYUSER=? and SUMMARYLISTTYPE=? and SUMMARYLISTNAME=?";

                        Helper.DEBUG("lastrun update:" + update);
                        // The stored run time is written only after runSummary completed without
                        // an exception.
                        EPDBConnector.executeCachedUpdate(update, m_lastRun.substring(0, 8), m_lastRun.substring(9, 15), userid, listType, listName);

                        proliferateRecord(session, userid, listType, listName);

                    } catch (Exception E) {
                        mellevex.util.Helper.defaultCatch(E);
                    }
                }
            }
        }
    }

    /**
     * Row identifiers for the summary record, in the same order as the key values built in
     * proliferateRecord.
     */
    public static List<String> getRowIDs() {

        List<String> l = new ArrayList();

        l.add("SUTY");
        l.add("SUUS");
        l.add("SULT");
        l.add("SULI");

        return l;
    }

    /**
     * Loads this summary's row by type, user, list type and list name, then proliferates it.
     */
    public void proliferateRecord(com.calretro.pacs.services.usermanager.client.Session session, String userid, int listType, String listName) throws Exception {

        List<String> l = new ArrayList();

        l.add(getType());
        l.add(userid);
        l.add("" + listType);
        l.add(listName);

        DBLDSEntry e = DBLDSEntry.createEntryFromDB("summary", l);

        mellevex.dotcom.proliferate.ProliferateEntry pro = new mellevex.dotcom.proliferate.ProliferateEntry(e, com.calretro.rmisubstitute.RmiPeerType.B);
        pro.proliferateOnly(session);
    }
}
