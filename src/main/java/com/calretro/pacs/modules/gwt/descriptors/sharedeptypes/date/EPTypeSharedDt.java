/*
 * Displays and reformats timestamps parsed by EPTimeStamp, so inputs such as "2016-01-02 10:20" or
 * "20160102" are accepted.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date;

public class EPTypeSharedDt extends EPTypeSharedDateTimeBase {


  private static final long serialVersionUID = 1L;

  protected EPTypeSharedDt(){ super(); }


  public EPTypeSharedDt(EPTypeSharedDA dateType, EPTypeSharedTM timeType) {
    super(dateType, timeType);
  }


  @Override
  public String displayText(String value) {
    return displayText(value, null);
  }


  @Override
  public String displayText(String value, String extraFormat) {

    EPTimeStamp ts = new EPTimeStamp(value);
    if (!ts.isValid()) {
      return "";
    }

    String date = ts.getDA();
    // The time is null for date-only input and reaches the time type as null.
    String time = ts.getTM();

    return displayTextFromTypes(date, time, extraFormat);
  }

  public String convertIntoDt(String value) {
    EPTimeStamp ts = new EPTimeStamp(value);
    if (!ts.isValid())
      return "";

    // Missing minutes and seconds were set to "00" during parsing, so "2016-01-02 10" becomes
    // "2016-01-02 10:00:00".
    if (ts.hasTime())
      return ts.getYear() + "-" + ts.getMonth() + "-" + ts.getDay() + " " + ts.getHour() + ":" + ts.getMinute() + ":" + ts.getSecond();
    else
      return ts.getYear() + "-" + ts.getMonth() + "-" + ts.getDay();
  }
}
