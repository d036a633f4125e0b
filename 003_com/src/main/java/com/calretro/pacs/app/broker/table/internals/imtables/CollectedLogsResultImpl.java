/*
 * Builds a text-file result that merges log lines collected from several devices into one list
 * ordered by corrected time. createTextFile turns the absolute 0LED date filter into relative
 * minute ranges, runs GetDBLogsCollector, and wraps each device's text in a
 * CollectedLogsResultDevice held in the static m_results list.
 * CollectedLogsResultDevice.goAfterRealStart looks up parent devices in that list, so every device
 * is added before any goAfterRealStart call, and calcCorrigTime runs only after all of them. The
 * merged text goes to a content file and the completeness flag to metadata, which isComplete reads
 * back.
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
 * Log
 * 
 */
public class CollectedLogsResultImpl
	extends TextFileResult
	implements Limited, CollectedLogsResult
{
    public final static int TIMESTAMP_SECONDS = 330; // 5.5 minutes in seconds              

    public final static int FACTORYDEFAULT_ROWLIMIT = 200;
    /**
     * Starts at the factory default and is overwritten by refreshRowLimit, which the static block
     * runs once at class load.
     */
    public static int ROWLIMIT = FACTORYDEFAULT_ROWLIMIT;
    
    @Override
	public String[] getExtraSorts()
	{
		return new String[] { "d_0LID" };
	}

    static
    {
        refreshRowLimit();        
    }
    
    public static void refreshRowLimit()
    {
        // One reader takes log.conf from both the CONF directory and CASES_HOME/cfg; a missing
        // collectlimit key leaves ROWLIMIT unchanged.
        DualPropsConfigReader logCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/log.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/log.conf");
        IMProperties logProps = logCfg.getProperties();
        String limit = logProps.getProperty("collectlimit");
        if (limit != null)
        {
            try
            {
                ROWLIMIT = Integer.parseInt(limit);
            }
            catch (Throwable th)
            {
                // A non-numeric value is only logged, and ROWLIMIT keeps its previous value.
                Helper.ERRORLOG("Strange limit in log.conf:" + limit);
            }
        }
    }
    
	// Collected Log lines grouped by devices
	public static List<CollectedLogsResultDevice> m_results = new ArrayList<CollectedLogsResultDevice>();

    /**
     * Turns an absolute yyyyMMdd_HHmmss bound, moved by shift seconds, into a relative "N minutes"
     * string counted back from now. Low bounds round down and high bounds round up: with now at
     * 12:00:00 and a low bound of 11:57:30, the difference of 2.5 minutes gives "2 minutes". A
     * bound in the future gives a negative difference and is written as "+N minutes".
     */
    static public String shiftFilterPart(String absoluteFilterPart, int shift, boolean isLow)
    {
        if (absoluteFilterPart.length()==0)
            return absoluteFilterPart;

        // A date-only bound gets the first second of the day if it is low and the last second if
        // it is high, giving the 15-character form.
        if (absoluteFilterPart.indexOf('_')==-1)
        {
            absoluteFilterPart = absoluteFilterPart + "_" + (isLow?"000000":"235959");
        }

        BigDecimal diff = null;
        try
        {        
            // A wrong length or a non-numeric part lands in the catch below and becomes a
            // RuntimeException naming the filter part.
            if (absoluteFilterPart.length()!=15)
                throw new Exception();
            int year = Integer.parseInt(absoluteFilterPart.substring(0,4));
            int month = Integer.parseInt(absoluteFilterPart.substring(4,6))-1;
            int day = Integer.parseInt(absoluteFilterPart.substring(6,8));

            int hour = Integer.parseInt(absoluteFilterPart.substring(9, 11));
            int min = Integer.parseInt(absoluteFilterPart.substring(11, 13));
            int sec = Integer.parseInt(absoluteFilterPart.substring(13, 15));

            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day, hour, min, sec);
            cal.add(Calendar.SECOND, shift);
            
            Calendar now = Calendar.getInstance();
            // Positive when the shifted bound lies in the past; dividing by 60000 turns
            // milliseconds into minutes.
            diff = new BigDecimal(now.getTimeInMillis() - cal.getTimeInMillis());
            diff = diff.divide(new BigDecimal(60000),0,isLow?BigDecimal.ROUND_DOWN:BigDecimal.ROUND_UP);            
        }
        catch (Throwable th)
        {
            throw new RuntimeException("Invalid filterPart:"+absoluteFilterPart);        
        }
        
        return (diff.intValue()<0?"+":"") + diff.abs() + " minutes"; 
    }
    /**
     * The low bound is moved by expandRange seconds and the high bound is left as it is. The high
     * bound comes first because it lies fewer minutes back, and the filter's m_dowFilterStr and
     * m_podFilterStrTZC parts follow in parentheses.
     */
    private static String shiftLogDTFilter(IMFilterStringDate dtFilter, int expandRange)
    {
        String[] dtAbsoluteFilter = dtFilter.getAbsoluteTZConvertedDateFilterString(false);
        
        String newLowPart = shiftFilterPart(dtAbsoluteFilter[0], expandRange, true);
        String newHighPart = shiftFilterPart(dtAbsoluteFilter[1], 0, false);
        
        String result = newHighPart + "-" + newLowPart;
        return "(" + result + ")(" + dtFilter.m_dowFilterStr + ")(" + dtFilter.m_podFilterStrTZC + ")";
    }

	// Session for filter creation (for timezone etc.) 
	private Session m_session;

	/**
	 * Constructor
	 */
	public CollectedLogsResultImpl(FieldManager fieldManager, TableParams tparams, String[] requiredFields, Session session, boolean isRefreshing)
	{
		super(fieldManager, tparams, requiredFields, isRefreshing);
		m_session = session;

		super.objectInit();
	}

	protected boolean createTextFile(Session session)
	{
		try
		{
			final String contentFileName = IMEnvBase.getEnv("TMP") + "/txt." + m_resultID + ".content";

			boolean isComplete = true;
			// A missing 0LED filter defaults to three empty parts, and a shift of 0 keeps the low
			// bound as given.
			String dtFilter = shiftLogDTFilter(new IMFilterStringDate(
			                      m_session, 
			                      m_filters.getProperty("0LED", "()()()"), false), 
			              0);

			Helper.DEBUG("DTFILTER:"+dtFilter);
			
			Properties collFilters = new Properties();
			// The converted filter goes into a copy, so m_filters keeps the original 0LED that is
			// later stored in the metadata.
			collFilters.putAll(m_filters);
			collFilters.setProperty("0LED", dtFilter);
			
			GetDBLogsCollector coll = new GetDBLogsCollector(m_fields, collFilters, m_tableParams.getSort()); 
			HashMap<String, String> resultMap = coll.run(RMISubstitute.createContext(m_session));
			
			for (Map.Entry<String, String> entry : resultMap.entrySet())
			{
                String device = entry.getKey();
				CollectedLogsResultDevice resultDevice = new CollectedLogsResultDevice(device, m_fields);
                String result = entry.getValue();
                Helper.DEBUG("GetDBLogsCollector device:"+entry.getKey()+" result:"+result);

				StringTokenizer lines = new StringTokenizer(result, "\n");
				
				while (lines.hasMoreTokens())
				{
					String line = lines.nextToken();
					// One INCOMPLETE= line from any device marks the whole result incomplete.
					// STARTTIME= gives the device's start time after the ten-character prefix, and
					// every other line is log data.
					if (line.startsWith("INCOMPLETE="))
						isComplete = false;
					else if (line.startsWith("STARTTIME="))
						resultDevice.m_startTime = line.substring(10); 
					else
						resultDevice.m_result += line + "\n";
				}
				m_results.add(resultDevice);
			}
            
			// merging the subresults
			String newResult = "";

            String self = DotcomConfig.selfId();
			for (int i = 0; i < m_results.size(); i++)
			{
				CollectedLogsResultDevice resultDevice = m_results.get(i);
                // not correcting time for the own device:
                resultDevice.goAfterRealStart(! resultDevice.m_device.equals(self));
			}

			for (int i = 0; i < m_results.size(); i++)
			{
				CollectedLogsResultDevice resultDevice = m_results.get(i);
				resultDevice.calcCorrigTime();
			}
			
			boolean noMoreData = false;			
			while (! noMoreData)
			{
				// The sentinel sorts after any 15-character stamp. The strict comparison lets the
				// earlier device in the list win ties, and the loop ends once every device returns
				// null.
				String minTime = "99999999_999999"; 
				CollectedLogsResultDevice minDevice = null;
				for (int i = 0; i < m_results.size(); i++)
				{
					CollectedLogsResultDevice resultDevice = m_results.get(i);
					String actTime = resultDevice.getActualTime();
					if (actTime != null && actTime.compareTo(minTime) < 0)
					{
						minTime = actTime;
						minDevice = resultDevice;
					}
				}
				// fetching lines
				if (minDevice != null)
				{
					newResult += minDevice.getNextLine();
				}
				else
					noMoreData = true;
			}
			
			// The list is static and is read by the next result built, so it is emptied here.
			m_results.clear();
			
			Helper.writeTextFile(contentFileName, newResult);
			
			m_metaData.setMetaValue("complete", isComplete ? "true" : "false");
			m_metaData.setFields(m_fields);
			m_metaData.setFilters(m_filters);
			m_metaData.setSorts(new String[]
			{ "a_0LED", "d_0LID" });
			writeContentMeta();
		}
		catch (Exception e)
		{
			Helper.ERRORLOG("IMLogsResult.generateResult", "EXCEPTION: " + Helper.throwable2String(e));
		}
		return true;
	}

	@Override
	public String[] getIDFields()
	{
		return new String[] { "0LID" };
	}

	@Override
	public int getLimit()
	{
		return -1;
	}

	@Override
	public boolean isComplete()
	{
		// Only an explicit "false" counts as incomplete; a missing value reads as complete.
		String complete = m_metaData.getMetaValue("complete");
		return !("false".equals(complete));
	}

	@Override
	public boolean isPostLimit()
	{
		return true;
	}
}
