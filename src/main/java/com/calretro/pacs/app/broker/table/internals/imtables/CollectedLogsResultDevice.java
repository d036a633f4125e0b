/*
 * Walks one device's collected log text line by line, parsing each line into properties keyed by
 * the given field names and shifting its 0LED time by a per-device offset in seconds. Callers fill
 * m_result and m_startTime, call goAfterRealStart and then calcCorrigTime, and then alternate
 * getActualTime and getNextLine until getActualTime returns null. Timestamp lines link devices
 * into a parent and child tree, so an offset change seen in getNextLine is passed on to every
 * descendant through addCorrigTime.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import mellevex.scheduler.SchedulerInterface;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class CollectedLogsResultDevice
{
	public String m_device;
	public String m_result;
	public String m_startTime;
	
	private StringTokenizer m_lines;
	private String m_line;
	private int m_corrigSeconds;
	
	private CollectedLogsResultDevice m_parent;
	private List<CollectedLogsResultDevice> m_children;
	private Properties m_prpLine;
	private String[] m_fields;
	
	public CollectedLogsResultDevice(String device, String[] fields)
	{
		m_corrigSeconds = 0;
		
		m_parent = null;
		m_prpLine = null;
		
		m_device = device;
		m_result = "";
		m_startTime = "";
		m_fields = fields;
		
		m_children = new ArrayList<CollectedLogsResultDevice>();
	}
	
	/**
	 * Adds the parent's offset as it stands at the time of the call, one level only, so the result
	 * depends on the order in which devices run this.
	 */
	public void calcCorrigTime()
	{
        if (m_parent != null)
            m_corrigSeconds += m_parent.m_corrigSeconds;
	}
	
	/**
	 * Tokens map to fields by position. Extra tokens are dropped, fields without a token stay
	 * absent, and a value containing a space shifts every later field.
	 */
	private Properties basicParseLine(String line)
	{
		Properties props = new Properties();
		StringTokenizer fieldValues = new StringTokenizer(line, " ");

		for (int ind = 0; fieldValues.hasMoreTokens() && ind < m_fields.length; ind++)
		{
            String val = fieldValues.nextToken();
			props.setProperty(m_fields[ind], val);
		}
		return props;
	}
	
	/**
	 * Keeps the first line whose 0LED sorts after m_startTime as the current line, without
	 * consuming it. With no start time the first line is kept, and if no line qualifies the device
	 * counts as exhausted. With corrig set, the first timestamp line links this device to the
	 * device named in 0LTP and takes its 0LTD seconds as the offset.
	 */
	public void goAfterRealStart(boolean corrig)
	{
		m_lines = new StringTokenizer(m_result, "\n");
		boolean startReached = false;
        boolean timestampFound = false;
		
		while (m_lines.hasMoreTokens() && ! startReached)
		{
			m_line = m_lines.nextToken();
			m_prpLine = basicParseLine(m_line);
			String myTime = m_prpLine.getProperty("0LED");
            
            if (corrig && (! timestampFound) && "timestamp".equals(m_prpLine.getProperty("0LAC")))
            {
                timestampFound = true;
                
                String parentName = m_prpLine.getProperty("0LTP");
                String corrigSecondsStr = m_prpLine.getProperty("0LTD");
                if (parentName != null && corrigSecondsStr != null && myTime != null)
                {
                    try
                    {
                        // A bad number leaves the offset at zero, but the parent link below is
                        // still made.
                        m_corrigSeconds = Integer.parseInt(corrigSecondsStr);
                    }
                    catch (Exception e)                    
                    {
                        Helper.DEBUG("Couldnt parse corrig seconds: "+corrigSecondsStr);
                    }
    				for (int i = 0; i < CollectedLogsResultImpl.m_results.size(); i++)
    				{
    					CollectedLogsResultDevice otherDevice = CollectedLogsResultImpl.m_results.get(i);
    					if (parentName.equals(otherDevice.m_device))
                        {
    						m_parent = otherDevice;
                            otherDevice.m_children.add(this);
    						break;
    					}
    				}
                }
            }
			if (! "".equals(m_startTime))
			{
				if (m_startTime.compareTo(myTime) < 0)
				{
					startReached  = true;
				}
			}
			else
				startReached  = true;
		}
		if (!startReached)
			m_prpLine = null;
	}
	
	public String getActualTime()
	{
		if (m_prpLine == null)
			return null;
		String myTime = m_prpLine.getProperty("0LED");
		
		// A missing or malformed time is replaced by a fixed early stamp, so such a line is merged
		// ahead of the others.
		if (myTime == null || myTime.length() != 15)
		{
			Helper.DEBUG("Correcting incorrect date-time:"+myTime);
			myTime = "19700101_000000";
		}
		
		if (m_corrigSeconds != 0)
		{
			myTime = SchedulerInterface.addToDateTime(myTime, -m_corrigSeconds);
		}
		return myTime;
	}
	
	public void addCorrigTime(int timeDiff)
	{
		m_corrigSeconds += timeDiff;
		for (int i = 0; i < m_children.size(); i++)
		{
			CollectedLogsResultDevice child = m_children.get(i);
			if (child != null)
				child.addCorrigTime(timeDiff);
		}
	}
	
	
	/**
	 * Returns the current line as its field values joined by spaces and ended by a newline, with
	 * an empty value where a field is missing or "-", then advances. For fields a, b and c with
	 * values x, none and z, it gives "x  z". A timestamp line resets this device's offset to its
	 * 0LTD value and moves every descendant by the same difference, while 0LLD keeps the
	 * uncorrected time.
	 */
	public String getNextLine()
	{
		if (m_prpLine == null)
			return "";
		
		String result = "";
		String origTime = m_prpLine.getProperty("0LED");
		if (origTime != null)
			m_prpLine.setProperty("0LLD", origTime);

        // check timestamp LAC
        if ("timestamp".equals(m_prpLine.getProperty("0LAC")))
        {
        	String corrigSecondsStr = m_prpLine.getProperty("0LTD");
        	if (corrigSecondsStr!=null)
        	{
                try
                {
                	int newCorrig = Integer.parseInt(corrigSecondsStr);
                    if (newCorrig != m_corrigSeconds)
                    {
                    	addCorrigTime(newCorrig-m_corrigSeconds);
                    }
                }
                catch (Exception e)                    
                {
                    Helper.DEBUG("Couldnt parse corrig seconds: "+corrigSecondsStr);
                }
        	}
        }
		
		if (m_corrigSeconds != 0)
		{
			String myTime = getActualTime();
			if (myTime != null)
				m_prpLine.setProperty("0LED", myTime);
		}

		for (int i = 0; i < m_fields.length; i++)
		{
			String val = m_prpLine.getProperty(m_fields[i], "-");
			if ("-".equals(val))
				val = "";
			result += val;
			if (i == m_fields.length - 1)
                result += "\n";
			else
                result += " ";
		}
		
		if (m_lines.hasMoreTokens())
		{
			m_line = m_lines.nextToken();
			m_prpLine = basicParseLine(m_line);
		}
		else
		{
			m_line = null;
			m_prpLine = null;
		}
		return result;
	}
}
