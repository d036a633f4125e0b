package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;

import java.io.Serializable;
import java.util.Date;

public class EPTimeStamp implements Serializable {
  private static final long serialVersionUID = 1;

  /**
   * Group 4 wraps the whole time part and group 11 is the offset; groups 5, 7, 9 and 10 are hour,
   * minute, second and the dotted fraction. Renumbering the groups breaks parse.
   */
  static RegExp REGEX_PATTERN = RegExp.compile("(\\d{4})[-]?(\\d{2})[-]?(\\d{2})[_ ]?((\\d{2})([:]?(\\d{2})?([:]?(\\d{2})?(\\.\\d{1,6})?)?)?)?([+-]\\d{4})?");

  String m_year = null; // e.g. 2016
  String m_month = null;
  String m_day = null;
  String m_hour = null;
  String m_minute = null;
  String m_second = null;
  String m_fragment = null;
  String m_offset = null; // e.g. +1000
  
  /**
   * The flag is not read; the fields always come from the current instant, formatted with GWT in
   * the client time zone.
   */
  public EPTimeStamp(boolean useSessionTZ) {
	  Date date = null;
	  if (date == null) {
		  date = new Date();
	  }
	  m_year = DateTimeFormat.getFormat("yyyy").format(date);
	  m_month = DateTimeFormat.getFormat("MM").format(date);
	  m_day = DateTimeFormat.getFormat("dd").format(date);
	  m_hour = DateTimeFormat.getFormat("HH").format(date);
	  m_minute = DateTimeFormat.getFormat("mm").format(date);
	  m_second = DateTimeFormat.getFormat("ss").format(date);
	  m_fragment = DateTimeFormat.getFormat("SSSS").format(date);
	  m_offset = DateTimeFormat.getFormat("ZZZ").format(date);
  }

  /**
   * Parses ISO8601 format date/time string to get its parts from it
   *
   * @param timestamp
   */
  public EPTimeStamp(String timestamp) {
    parse(timestamp);
  }

  /**
   * Parser
   *
   * @param timestamp data
   */
  private void parse(String timestamp) {
    if (timestamp == null) {
      return;
    }

    // exec finds the first match anywhere in the text, so leading text before the date is skipped,
    // not rejected.
    MatchResult mr = REGEX_PATTERN.exec(timestamp);
    if (mr == null) {
      return;
    }
    m_year = mr.getGroup(1);
    m_month = mr.getGroup(2);
    m_day = mr.getGroup(3);

    // A date-only value leaves hour, minute, second, fraction and offset null, so hasTime and
    // getTM report no time.
    if (mr.getGroup(4) == null) { // check for time presence
      return;
    }

    m_hour = mr.getGroup(5);
    // Missing minute or second become "00", so "2016-05-07 10" gives getTM() "100000".
    m_minute = (mr.getGroup(7) == null) ? "00" : mr.getGroup(7);
    m_second = (mr.getGroup(9) == null) ? "00" : mr.getGroup(9);
    // The fraction keeps its leading dot, e.g. ".250".
    m_fragment = (mr.getGroup(10) == null) ? "" : mr.getGroup(10); // includes point!!!
    m_offset = mr.getGroup(11);
  }

  //// SERVICE METHODS to get data part(s)

  String getYear() {
    return m_year;
  }

  String getMonth() {
    return m_month;
  }

  String getDay() {
    return m_day;
  }

  String getHour() {
    return m_hour;
  }

  String getMinute() {
    return m_minute;
  }

  String getSecond() {
    return m_second;
  }

  /**
   * Gets time stamp DA part
   */
  public String getDA() {
    if (m_year == null) {
      return null;
    }

    return m_year + m_month + m_day;
  }

  /**
   * Gets time stamp TM part
   *
   * @return 6 chars from ISO8601 time part
   */
  public String getTM() {
    if (m_hour == null) {
      return null;
    }

    return m_hour + m_minute + m_second;
  }

  /**
   * Gets time stamp DA_TM part
   *
   * @return 8 or 15 chars from ISO8601 date/time, if date only or date and time, eg. 19621012_045200
   */
  public String getDA_TM() {
    String date = getDA();
    String time = getTM();
    if (date == null || time == null) {
      // With no time the result is the 8-char date alone, or null when the date is missing too.
      return date;
    }
    return (date + '_' + time);
  }

  /**
   * Gets if parsed fine
   *
   * @return true if fine
   */
  public boolean isValid() {
    // Only the year is checked; a successful match always sets month and day with it.
    return (m_year != null);
  }

  /**
   * Gets if hour exists
   *
   * @return true if exists
   */
  public boolean hasTime() {
    return (m_hour != null);
  }

  /**
   * Applies simple optimisation of stored NULL values
   */
  void clearEmptyTime() {
    // Midnight is treated as no time, so hasTime becomes false after this call.
    if ("000000".equals(getTM())) {
      m_hour = null;
      m_minute = null;
      m_second = null;
    }
  }

  /**
   * Returns the fraction with trailing zeros cut, keeping the dot: ".2500" gives ".25", ".000"
   * gives "", and any non-digit gives "".
   */
  String getCanonicFragment() {
    if (m_fragment == null) {
      return "";
    }
    if (!m_fragment.startsWith(".")) {
      return "";
    }

    // 0: '.'

    // trailing zeros are cut
    boolean hasNonZero = false;
    int pos0 = -1;
    // Scans right to left and stops before index 0, the dot; pos0 ends at the leftmost zero of the
    // trailing run.
    for (int i = m_fragment.length() - 1; i > 0; i--) {
      char ch = m_fragment.charAt(i);

      if (!Character.isDigit(ch)) {
        return "";
      }

      // cut from the behind
      if (!hasNonZero) {
        if (ch == '0') {
          pos0 = i;
        }
        else {
          hasNonZero = true;
        }
      }
    }

    // no fragment
    if (!hasNonZero) {
      return "";
    }

    // everything counts, otherwise clear from 0
    if (pos0 == -1) {
      return m_fragment;
    }

    // 0: '.' is included
    return m_fragment.substring(0, pos0);
  }

}
