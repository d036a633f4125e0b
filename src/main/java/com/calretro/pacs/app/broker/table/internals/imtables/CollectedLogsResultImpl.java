/*
 * Asks remote log collectors, through GetDBLogsCollector, for the database log text of several
 * devices and merges their output into one content file ordered by time. createTextFile uses
 * shiftLogDTFilter and shiftFilterPart to turn the absolute 0LED date filter into relative minute
 * bounds. It splits each device's reply into a CollectedLogsResultDevice, then repeatedly takes
 * the next line from the device whose current time is earliest. The device list m_results is
 * static, so all instances share it; createTextFile fills it and clears it before writing the
 * file. Completeness is stored as the "complete" meta value and read back by isComplete.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.common.interfaces.result.CollectedLogsResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.call.datacollector.GetDBLogsCollector;

import mellevex.dotcom.DotcomConfig;
import mellevex.filters.IMFilterStringDate;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
* This result collects the logs of several devices and merges them into one text file.
*/
public class CollectedLogsResultImpl extends TextFileResult implements Limited, CollectedLogsResult {

    public static final int TIMESTAMP_SECONDS = 330;
    /** The factory default log collector limit for all the servers.
    */
    public final static int FACTORYDEFAULT_ROWLIMIT = 200;
    /** The current Log collector limit set in log.conf.
    */
    public static int ROWLIMIT = FACTORYDEFAULT_ROWLIMIT;
    
    private Session m_session;
    /** Reads the framework ROWLIMIT from log.conf.
    */
    public static void refreshRowLimit() {
        DualPropsConfigReader logCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/log.conf",
                    IMEnvBase.getEnv("CASES_HOME") + "/cfg/log.conf");
        IMProperties logProps = logCfg.getProperties();
        String limit = logProps.getProperty("collectlimit");
        // A missing collectlimit key leaves ROWLIMIT unchanged; a non-numeric one is logged and
        // also keeps the previous value.
        if (limit != null) {
            try {
                ROWLIMIT = Integer.parseInt(limit);
            } catch (Throwable th) {
                Helper.ERRORLOG("Strange limit in log.conf:" + limit);
            }
        }
    }
    
    static {
        // Runs once when the class loads, so ROWLIMIT reflects log.conf before any result is
        // built; later edits need an explicit refreshRowLimit call.
        refreshRowLimit();
    }
    /** Returns the extra order fields. */
    @Override
    public String[] getExtraSorts() {
        return new String[] {"d_0LID"};    
    }

    /** Converts an absolute filter timestamp into a relative "minutes" filter part. */
    private static String shiftFilterPart(String absoluteFilterPart, int shift, boolean isLow) {
        // An empty bound means that side of the range is open, and it passes through untouched.
        if (absoluteFilterPart.length() == 0) {
            return absoluteFilterPart;
        }
        // A date-only part is widened to the first second of the day for the low bound and the
        // last second for the high bound, giving the 15-character yyyyMMdd_HHmmss form checked
        // next.
        if (absoluteFilterPart.indexOf('_') == -1) {
            absoluteFilterPart += "_" + (isLow ? "000000" : "235959");
        }
        BigDecimal diff = null;
        try {
            // Any other length, or non-digits in the fields below, ends in the catch and becomes a
            // RuntimeException naming the part.
            if (absoluteFilterPart.length() != 15) {
                throw new Exception();
            }
            //yyyyMMdd_HHmmss
            int year = Integer.parseInt(absoluteFilterPart.substring(0, 4));
            int month = Integer.parseInt(absoluteFilterPart.substring(4, 6)) - 1; //Calendar months are zero-based
            int day = Integer.parseInt(absoluteFilterPart.substring(6, 8));

            int hour = Integer.parseInt(absoluteFilterPart.substring(9, 11));
            int min = Integer.parseInt(absoluteFilterPart.substring(11, 13));
            int sec = Integer.parseInt(absoluteFilterPart.substring(13, 15));

            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day, hour, min, sec);
            cal.add(Calendar.SECOND, shift);

            Calendar now = Calendar.getInstance();
            diff = new BigDecimal(now.getTimeInMillis() - cal.getTimeInMillis());
            // Worked example: a bound 90 seconds in the past gives 90000 ms, which is 1.5 minutes;
            // a low bound rounds toward zero to 1, a high bound away from zero to 2.
            diff = diff.divide(new BigDecimal(60 * 1000), 0, isLow ? BigDecimal.ROUND_DOWN : BigDecimal.ROUND_UP);
        } catch (Throwable th) {
            throw new RuntimeException("Invalid filterPart:" + absoluteFilterPart);
        }
        // A bound in the future has a negative difference and is written with a plus sign and its
        // absolute value; 90 seconds ahead gives -1.5, rounded to -1 for a low bound, producing
        // "+1 minutes".
        return (diff.intValue() < 0 ? "+" : "") + diff.abs() + " minutes";
    }

    /** Shifts the aboluteOffset/actualTime/dow LOG.LED filter to be relative and fixed.
    */
    private static String shiftLogDTFilter(IMFilterStringDate dtFilter, int expandRange) {
        String[] dtAbsoluteFilter = dtFilter.getAbsoluteTZConvertedDateFilterString(false);
        // Only the low bound is moved by expandRange seconds; a positive value moves it later, so
        // its minute count gets smaller.
        String newLowPart = shiftFilterPart(dtAbsoluteFilter[0], expandRange, true);
        String newHighPart = shiftFilterPart(dtAbsoluteFilter[1], 0, false);
        // The high bound is the later time, so it has the smaller minute count and is written
        // first, giving "N minutes-M minutes" followed by the dow and pod filter strings, each in
        // parentheses.
        String result = newHighPart + '-' + newLowPart ;
        //the third part should be the transformed timezone filterpart.
        return "(" + result + ")(" + dtFilter.m_dowFilterStr + ")(" + dtFilter.m_podFilterStrTZC + ")";
    }
    

    /** Calls the constructor on the base class.*/
    public CollectedLogsResultImpl(FieldManager fieldManager,
           TableParams tparams,
           String[] requiredFields, Session session, boolean isRefreshing) {
        super(fieldManager, tparams, requiredFields, isRefreshing);
        // m_session is set before objectInit runs, so it is already available to anything
        // objectInit triggers.
        m_session = session;
        super.objectInit();
    }

    /** We will do all the remote filtering here.
    */
    @Override
    protected boolean createTextFile(Session session) {
        try {
            String contentFileName = IMEnvBase.getEnv("TMP") + "/txt." + m_resultID + ".content";
            boolean isComplete = true;
            // A missing 0LED filter is treated as three empty parts, which shiftFilterPart leaves
            // empty; this filter and the RMI context below use m_session rather than the session
            // argument.
            String dtFilter = shiftLogDTFilter(new IMFilterStringDate(m_session, m_filters.getProperty("0LED", "()()()"), false), 0);
            Helper.DEBUG("DTFILTER:" + dtFilter);
            Properties collFilters = new Properties();
            // The filters are copied so the relative 0LED replaces the absolute one only in what
            // is sent to the collector; m_filters, saved into the meta data later, keeps the
            // original.
            collFilters.putAll(m_filters);
            collFilters.setProperty("0LED", dtFilter);

            GetDBLogsCollector coll = new GetDBLogsCollector(m_fields, collFilters, m_tableParams.getSort());
            HashMap<String, String> resultMap = coll.run(RMISubstitute.createContext(m_session));
            //Parse the results into CollectedLogsResultDevice objects.
            for (Map.Entry<String, String> entry : resultMap.entrySet()) {
                String device = entry.getKey();
                CollectedLogsResultDevice resultDevice = new CollectedLogsResultDevice(device, m_fields);
                String result = entry.getValue();
                Helper.DEBUG("GetDBLogsCollector device:" +  device + " result:" + result);
                // StringTokenizer skips empty lines; an INCOMPLETE= line from any device marks the
                // whole merged result incomplete, STARTTIME= is kept on the device, and every
                // other line is appended to its text.
                StringTokenizer lines = new StringTokenizer(result, "\n");
                while (lines.hasMoreTokens()) {
                    String line = lines.nextToken();
                    if (line.startsWith("INCOMPLETE=")) {
                        isComplete = false;
                    } else if (line.startsWith("STARTTIME=")) {
                        resultDevice.m_startTime = line.substring("STARTTIME=".length());
                    } else {
                        resultDevice.m_result += line + "\n";
                    }
                }
                m_results.add(resultDevice);
            }

            //Let's merge the results.
            String newResult = "";

            //Go to the real start of each device's result.
            String self = DotcomConfig.selfId();
            for (int i = 0; i < m_results.size(); i++) {
                CollectedLogsResultDevice resultDevice = m_results.get(i);
                // The flag passed is true for every device except this one, as identified by
                // DotcomConfig.selfId.
                resultDevice.goAfterRealStart(!resultDevice.m_device.equals(self));
            }


            for (int i = 0; i < m_results.size(); i++) {
                CollectedLogsResultDevice resultDevice = m_results.get(i);
                resultDevice.calcCorrigTime();
            }
            
            //Always take the next line of the device with the earliest actual time.
            boolean noMoreData = false;
            // Each pass scans all devices and appends one line from the one with the smallest
            // actual time; yyyyMMdd_HHmmss strings compare in time order, the strict less-than
            // keeps the earlier device in the list on a tie, and the loop ends when every device
            // returns null or a time not below the sentinel.
            while (!noMoreData) {
                String minTime = "99999999_999999";
                CollectedLogsResultDevice minDevice = null;
                for (int i = 0; i < m_results.size(); i++) {
                    CollectedLogsResultDevice resultDevice = m_results.get(i);
                    String actTime = resultDevice.getActualTime();
                    if (actTime != null && actTime.compareTo(minTime) < 0) {
                        minTime = actTime;
                        minDevice = resultDevice;
                    }
                }
                if (minDevice != null) {
                    newResult += minDevice.getNextLine();
                } else {
                    noMoreData = true;
                }
            }

            // This empties the static list that all instances share.
            m_results.clear(); //deallocate memory.
            Helper.writeTextFile(contentFileName, newResult);
            m_metaData.setMetaValue("complete", (isComplete ? "true" : "false"));

            m_metaData.setFields(m_fields);
            m_metaData.setFilters(m_filters);
            m_metaData.setSorts(new String[]{"a_0LED", "d_0LID"});
            writeContentMeta();
        } catch (Exception e) {
            // A failure anywhere above is only logged and the method still reports success; meta
            // data is not written if the exception comes before writeContentMeta.
            Helper.ERRORLOG("IMLogsResult.generateResult", "EXCEPTION: " + Helper.throwable2String(e));
        }
        return true; //this never fails.
    }

    @Override
    public String[] getIDFields() {
        return new String[]{"0LID"};
    }

    /**
     * @return -1: no limit
     */
    @Override
	public int getLimit() {
		return -1;
	}

    @Override
    public boolean isComplete() {
        String complete = m_metaData.getMetaValue("complete");
        // A missing meta value counts as complete; only the exact text false marks the result
        // incomplete.
        return !"false".equals(complete);
    }

    @Override
    public boolean isPostLimit() {
        return true;
    }

    public static List<CollectedLogsResultDevice> m_results = new ArrayList<CollectedLogsResultDevice>();

}
