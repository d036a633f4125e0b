/*
 * Reads one device's log text, held in m_result with one entry per line, as a cursor for a
 * time-ordered merge. goAfterRealStart must run first. It splits the text, skips lines that are
 * not after m_startTime, and keeps the first line that is. When corrig is set it also reads the
 * first "timestamp" line for a correction in seconds and a parent device found among
 * IMLogsResultImpl.m_results. calcCorrigTime then adds the parent's correction. getActualTime
 * gives the current line's corrected time for ordering. getNextLine formats that line and advances
 * the cursor.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import mellevex.scheduler.SchedulerInterface;
import mellevex.util.Helper;

import java.util.Properties;
import java.util.StringTokenizer;

public class IMLogsResultDevice
{
  public String m_device;
  public String m_result;
  public String m_startTime;
  private StringTokenizer m_lines;
  private String m_line;
  private int m_corrigSeconds = 0;
  private IMLogsResultDevice m_parent = null;
  private Properties m_prpLine = null;

  public IMLogsResultDevice(String device)
  {
    m_device = device;
    m_result = "";
    m_startTime = "";
  }
  public void calcCorrigTime()
  {
    // The parent's value is added as it stands at call time, so a parent must be corrected before
    // its children for corrections to pass down a chain.
    if (m_parent != null)
      m_corrigSeconds += m_parent.m_corrigSeconds;
  }
  public void goAfterRealStart(boolean corrig)
  {
    m_lines = new StringTokenizer(m_result, "\n");
    boolean startReached = false;
    boolean timestampFound = false;
    while ((m_lines.hasMoreTokens()) && (! startReached))
    {
      m_line = m_lines.nextToken();
      m_prpLine = IMLogsResultImpl.basicParseLine(m_line);
      String myTime = IMLogsResultImpl.logTime(m_prpLine.getProperty("Year"),
                                               m_prpLine.getProperty("Month"),
                                               m_prpLine.getProperty("Day"),
                                               m_prpLine.getProperty("Time"));
      // Only the first "timestamp" line counts. It reuses the Study column for the parent device
      // name and the FileName column for the correction seconds.
      if (corrig && (! timestampFound) && "timestamp".equals(m_prpLine.getProperty("Action")))
      {
        timestampFound = true;
        String parentName = m_prpLine.getProperty("Study");
        String corrigSecondsStr = m_prpLine.getProperty("FileName");
        if ((parentName != null) && (corrigSecondsStr != null) && (myTime != null))
        {
          // A non-numeric correction is logged and leaves m_corrigSeconds at 0, but the parent
          // link is still made.
          try { m_corrigSeconds = Integer.parseInt(corrigSecondsStr); }
          catch(Exception e) { Helper.DEBUG("Couldnt parse corrig seconds: " + corrigSecondsStr); }
          for (int i=0; i < IMLogsResultImpl.m_results.size(); i++)
          {
            IMLogsResultDevice otherDevice = (IMLogsResultDevice) IMLogsResultImpl.m_results.get(i);
            if (parentName.equals(otherDevice.m_device))
            {
              m_parent = otherDevice;
              break;
            }
          }
        }
      }

      // An empty m_startTime accepts the first line. Otherwise a line must be strictly later as a
      // string, so a line equal to the start time is skipped.
      if (("".equals(m_startTime)) || (m_startTime.compareTo(myTime) < 0))
        startReached = true;
    }
    // No line after the start means getActualTime returns null and getNextLine returns "" from
    // then on.
    if (! startReached)
      m_prpLine = null;
  }
  public String getActualTime()
  {
    if (m_prpLine == null)
      return null;
    String myTime = IMLogsResultImpl.logTime(m_prpLine.getProperty("Year"),
                                             m_prpLine.getProperty("Month"),
                                             m_prpLine.getProperty("Day"),
                                             m_prpLine.getProperty("Time"));
    if (m_corrigSeconds != 0)
      myTime = SchedulerInterface.addToDateTime(myTime, -m_corrigSeconds);
    return myTime;
  }
  public String getNextLine()
  {
    if (m_prpLine == null)
      return "";
    String result = "";


    // field44 keeps the uncorrected time before the corrected values overwrite Year, Month, Day
    // and Time below.
    m_prpLine.setProperty("field44", IMLogsResultImpl.logTime(m_prpLine.getProperty("Year"),
                                                              m_prpLine.getProperty("Month"),
                                                              m_prpLine.getProperty("Day"),
                                                              m_prpLine.getProperty("Time")));
    if (m_corrigSeconds != 0)
    {
      String myTime = getActualTime();
      if (myTime != null)
      {
        // The positions assume the time string lays out year in 0-3, month in 4-5, day in 6-7, one
        // separator at 8, and HHmmss in 9-14. The month is mapped back to its name through
        // prpMonths.
        m_prpLine.setProperty("Year",  myTime.substring(0,4));
        m_prpLine.setProperty("Month", IMLogsResultImpl.prpMonths.getProperty(myTime.substring(4,6)));
        m_prpLine.setProperty("Day",   myTime.substring(6,8));
        m_prpLine.setProperty("Time",  myTime.substring(9,11) + ":" +
                                       myTime.substring(11,13) + ":" +
                                       myTime.substring(13,15));
      }
    }
    for (int i=0; i < IMLogsResultImpl.LOG_LINE_FIELDS.length; i++)
    {
      // Missing fields print as "-"; fields are joined by spaces and the line ends with a newline.
      result += m_prpLine.getProperty(IMLogsResultImpl.LOG_LINE_FIELDS[i], "-");
      if (i == IMLogsResultImpl.LOG_LINE_FIELDS.length - 1)
        result += "\n";
      else
        result += " ";
    }
    // Lines after the start are not filtered again; the next line is parsed now so getActualTime
    // can report it.
    if (m_lines.hasMoreTokens())
    {
      m_line = m_lines.nextToken();
      m_prpLine = IMLogsResultImpl.basicParseLine(m_line);
    }
    else
    {
      m_line = null;
      m_prpLine = null;
    }
    return result;
  }
}
