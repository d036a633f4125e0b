package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {

    @DefaultMessage("Next 30 days")
    @Key("MELLEVEX_IMFILTERDATE_NEXT30DAYS")
    String MELLEVEX_IMFILTERDATE_NEXT30DAYS();

    @DefaultMessage("Next 365 days")
    @Key("MELLEVEX_IMFILTERDATE_NEXT365DAYS")
    String MELLEVEX_IMFILTERDATE_NEXT365DAYS();

    @DefaultMessage("Next 7 days")
    @Key("MELLEVEX_IMFILTERDATE_NEXT7DAYS")
    String MELLEVEX_IMFILTERDATE_NEXT7DAYS();

    @DefaultMessage("Next 90 days")
    @Key("MELLEVEX_IMFILTERDATE_NEXT90DAYS")
    String MELLEVEX_IMFILTERDATE_NEXT90DAYS();

    @DefaultMessage("Next month")
    @Key("MELLEVEX_IMFILTERDATE_NEXTMONTH")
    String MELLEVEX_IMFILTERDATE_NEXTMONTH();

    @DefaultMessage("Next quarter")
    @Key("MELLEVEX_IMFILTERDATE_NEXTQUARTER")
    String MELLEVEX_IMFILTERDATE_NEXTQUARTER();

    @DefaultMessage("Next week")
    @Key("MELLEVEX_IMFILTERDATE_NEXTWEEK")
    String MELLEVEX_IMFILTERDATE_NEXTWEEK();

    @DefaultMessage("Next year")
    @Key("MELLEVEX_IMFILTERDATE_NEXTYEAR")
    String MELLEVEX_IMFILTERDATE_NEXTYEAR();

    @DefaultMessage("Nov")
    @Key("MELLEVEX_IMFILTERDATE_NOV")
    String MELLEVEX_IMFILTERDATE_NOV();

    @DefaultMessage("Oct")
    @Key("MELLEVEX_IMFILTERDATE_OCT")
    String MELLEVEX_IMFILTERDATE_OCT();

    /**
     * This key and MELLEVEX_IMFILTER_OR share the default text "or", but they stay separate keys
     * so each screen can be translated differently.
     */
    @DefaultMessage("or")
    @Key("MELLEVEX_IMFILTERDATE_OR")
    String MELLEVEX_IMFILTERDATE_OR();

    /**
     * The key reads ORDER_THAN while the text is "older than". Properties files must use the key
     * exactly as written here.
     */
    @DefaultMessage("older than")
    @Key("MELLEVEX_IMFILTERDATE_ORDER_THAN")
    String MELLEVEX_IMFILTERDATE_ORDER_THAN();

    @DefaultMessage("Saturday")
    @Key("MELLEVEX_IMFILTERDATE_SATURDAY")
    String MELLEVEX_IMFILTERDATE_SATURDAY();

    /**
     * The filter date picker uses two-letter day names. The IMTYPEOD_ keys below use three-letter
     * forms, so the two sets are translated apart.
     */
    @DefaultMessage("Sa")
    @Key("MELLEVEX_IMFILTERDATE_SATURDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_SATURDAY_SHORT();

    @DefaultMessage("Select Range")
    @Key("MELLEVEX_IMFILTERDATE_SELECT_RANGE")
    String MELLEVEX_IMFILTERDATE_SELECT_RANGE();

    @DefaultMessage("Sep")
    @Key("MELLEVEX_IMFILTERDATE_SEP")
    String MELLEVEX_IMFILTERDATE_SEP();

    @DefaultMessage("Start time (hh:mm)")
    @Key("MELLEVEX_IMFILTERDATE_START_TIME")
    String MELLEVEX_IMFILTERDATE_START_TIME();

    @DefaultMessage("Sunday")
    @Key("MELLEVEX_IMFILTERDATE_SUNDAY")
    String MELLEVEX_IMFILTERDATE_SUNDAY();

    @DefaultMessage("Su")
    @Key("MELLEVEX_IMFILTERDATE_SUNDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_SUNDAY_SHORT();

    @DefaultMessage("This month")
    @Key("MELLEVEX_IMFILTERDATE_THISMONTH")
    String MELLEVEX_IMFILTERDATE_THISMONTH();

    @DefaultMessage("This quarter")
    @Key("MELLEVEX_IMFILTERDATE_THISQUARTER")
    String MELLEVEX_IMFILTERDATE_THISQUARTER();

    @DefaultMessage("This week")
    @Key("MELLEVEX_IMFILTERDATE_THISWEEK")
    String MELLEVEX_IMFILTERDATE_THISWEEK();

    @DefaultMessage("This year")
    @Key("MELLEVEX_IMFILTERDATE_THISYEAR")
    String MELLEVEX_IMFILTERDATE_THISYEAR();

    @DefaultMessage("Thursday")
    @Key("MELLEVEX_IMFILTERDATE_THURSDAY")
    String MELLEVEX_IMFILTERDATE_THURSDAY();

    @DefaultMessage("Th")
    @Key("MELLEVEX_IMFILTERDATE_THURSDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_THURSDAY_SHORT();

    @DefaultMessage("Time of day")
    @Key("MELLEVEX_IMFILTERDATE_TIME_OF_DAY")
    String MELLEVEX_IMFILTERDATE_TIME_OF_DAY();

    @DefaultMessage("Today")
    @Key("MELLEVEX_IMFILTERDATE_TODAY")
    String MELLEVEX_IMFILTERDATE_TODAY();

    @DefaultMessage("Tomorrow")
    @Key("MELLEVEX_IMFILTERDATE_TOMORROW")
    String MELLEVEX_IMFILTERDATE_TOMORROW();

    @DefaultMessage("Tuesday")
    @Key("MELLEVEX_IMFILTERDATE_TUESDAY")
    String MELLEVEX_IMFILTERDATE_TUESDAY();

    @DefaultMessage("Tu")
    @Key("MELLEVEX_IMFILTERDATE_TUESDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_TUESDAY_SHORT();

    @DefaultMessage("Wednesday")
    @Key("MELLEVEX_IMFILTERDATE_WEDNESDAY")
    String MELLEVEX_IMFILTERDATE_WEDNESDAY();

    @DefaultMessage("We")
    @Key("MELLEVEX_IMFILTERDATE_WEDNESDAY_SHORT")
    String MELLEVEX_IMFILTERDATE_WEDNESDAY_SHORT();

    @DefaultMessage("weeks")
    @Key("MELLEVEX_IMFILTERDATE_WEEKS")
    String MELLEVEX_IMFILTERDATE_WEEKS();

    @DefaultMessage("within")
    @Key("MELLEVEX_IMFILTERDATE_WITHIN")
    String MELLEVEX_IMFILTERDATE_WITHIN();

    @DefaultMessage("years")
    @Key("MELLEVEX_IMFILTERDATE_YEARS")
    String MELLEVEX_IMFILTERDATE_YEARS();

    @DefaultMessage("Yesterday")
    @Key("MELLEVEX_IMFILTERDATE_YESTERDAY")
    String MELLEVEX_IMFILTERDATE_YESTERDAY();

    @DefaultMessage("At least")
    @Key("MELLEVEX_IMFILTERNUMBER_AT_LEAST")
    String MELLEVEX_IMFILTERNUMBER_AT_LEAST();

    @DefaultMessage("At most")
    @Key("MELLEVEX_IMFILTERNUMBER_AT_MOST")
    String MELLEVEX_IMFILTERNUMBER_AT_MOST();

    @DefaultMessage("And")
    @Key("MELLEVEX_IMFILTER_AND")
    String MELLEVEX_IMFILTER_AND();

    @DefaultMessage("or")
    @Key("MELLEVEX_IMFILTER_OR")
    String MELLEVEX_IMFILTER_OR();

    @DefaultMessage("Contains")
    @Key("MELLEVEX_IMFILTER_SEARCHCONTAINS")
    String MELLEVEX_IMFILTER_SEARCHCONTAINS();

    @DefaultMessage("Is")
    @Key("MELLEVEX_IMFILTER_SEARCHIS")
    String MELLEVEX_IMFILTER_SEARCHIS();

    @DefaultMessage("Is not")
    @Key("MELLEVEX_IMFILTER_SEARCHISNOT")
    String MELLEVEX_IMFILTER_SEARCHISNOT();

    @DefaultMessage("Negate filter")
    @Key("MELLEVEX_IMFILTER_SEARCHNEGATED")
    String MELLEVEX_IMFILTER_SEARCHNEGATED();

    @DefaultMessage("Does not contain")
    @Key("MELLEVEX_IMFILTER_SEARCHNOTCONTAINS")
    String MELLEVEX_IMFILTER_SEARCHNOTCONTAINS();

    @DefaultMessage("Does not begin with")
    @Key("MELLEVEX_IMFILTER_SEARCHNOTSTARTSWITH")
    String MELLEVEX_IMFILTER_SEARCHNOTSTARTSWITH();

    @DefaultMessage("Begins with")
    @Key("MELLEVEX_IMFILTER_SEARCHSTARTSWITH")
    String MELLEVEX_IMFILTER_SEARCHSTARTSWITH();

    @DefaultMessage("EMPTY")
    @Key("MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_EMPTY")
    String MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_EMPTY();

    @DefaultMessage("Search on")
    @Key("MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_SEARCH_ON")
    String MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_SEARCH_ON();

    /**
     * The dashes are part of the text and mark this entry as a placeholder option rather than a
     * real subdirectory.
     */
    @DefaultMessage("-- Select Subdirectory --")
    @Key("MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_SELECT_SUBDIR")
    String MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_SELECT_SUBDIR();

    @DefaultMessage("Edit html")
    @Key("MELLEVEX_JSPUTIL_EDITCUSTOMHTMLS_EDITHTML_TITLE")
    String MELLEVEX_JSPUTIL_EDITCUSTOMHTMLS_EDITHTML_TITLE();

    /**
     * The <BR> tags are part of the message text and only act as line breaks where the caller
     * inserts the string as HTML. This text ends with two breaks and tells the user to click OK.
     */
    @DefaultMessage("By setting the state to Final, you are officially<BR>approving the content of this report or addendum.<BR>Click OK to finalize the respective section<BR>of this report.  Click Cancel to leave the report<BR>or addendum in the Preliminary state.<BR><BR>")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_COMBINED_CONFIRM_MSG")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_COMBINED_CONFIRM_MSG();

    /**
     * This text has the same wording as COMBINED_CONFIRM_MSG but says Approve instead of OK and
     * has no trailing breaks. Each key is translated on its own, so a change to one does not reach
     * the other.
     */
    @DefaultMessage("By setting the state to Final, you are officially<BR>approving the content of this report or addendum.<BR>Click Approve to finalize the respective section<BR>of this report.  Click Cancel to leave the report<BR>or addendum in the Preliminary state.")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_CONFIRM_APPROVE_MSG")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_CONFIRM_APPROVE_MSG();

    /**
     * The unit labels in this group mix casing ("Day(s)" against "hour(s)"). Each is returned
     * exactly as written.
     */
    @DefaultMessage("Day(s)")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_DAYS")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_DAYS();

    @DefaultMessage("hour(s)")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_HOURS")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_HOURS();

    @DefaultMessage("minute(s)")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_MINUTES")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_MINUTES();

    @DefaultMessage("Empty Report")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_REPORT_TOOLBOX_EMPTY_REPORT")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_REPORT_TOOLBOX_EMPTY_REPORT();

    @DefaultMessage("Final Report")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_REPORT_TOOLBOX_FINAL_REPORT")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_REPORT_TOOLBOX_FINAL_REPORT();

    @DefaultMessage("Preliminary Report")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_REPORT_TOOLBOX_PRELIMINARY_REPORT")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_REPORT_TOOLBOX_PRELIMINARY_REPORT();

    @DefaultMessage("second(s)")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_SECONDS")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_SECONDS();

    /**
     * The <BR> breaks fall at fixed points in this text. A translation has to place its own
     * breaks.
     */
    @DefaultMessage("You are about to set the status of this report<BR>or addendum backward<BR>Click OK to set the status of the respective<BR>section of this report backward. Click Cancel to leave the status<BR>of the report or addendum in the current state.")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_SET_BACKWARD_MSG")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_SET_BACKWARD_MSG();

    /**
     * The \n escapes and the runs of spaces after them are part of the default text. A translation
     * that omits them shows the message without those breaks.
     */
    @DefaultMessage("This version of the viewer is out of date and therefore cannot display a \n      report or save changes to the study.  Please download and install the \n      latest viewer by clicking the Download Viewer tab on the worklist.\n")
    @Key("MELLEVEX_JSPUTIL_REPORTTOOLBOX_VERSION_OUT_OF_DATE_MSG")
    String MELLEVEX_JSPUTIL_REPORTTOOLBOX_VERSION_OUT_OF_DATE_MSG();

    @DefaultMessage("--- SELECT ---")
    @Key("MELLEVEX_TABLES_DICOMDIRTOPCELL_SELECT")
    String MELLEVEX_TABLES_DICOMDIRTOPCELL_SELECT();

    /**
     * {0} is filled with the context argument using MessageFormat rules. A single quote in this
     * text or in a translation starts a quoted section, so a literal apostrophe must be written as
     * two quotes or the placeholder may print verbatim.
     */
    @DefaultMessage("This page has been expired (context {0} is missing)")
    @Key("IMREQUEST_CONTEXT_MISSING")
    String IMREQUEST_CONTEXT_MISSING(String context);

    @DefaultMessage("Check your settings or contact your IS support")
    @Key("IMSESSION_CHECK_SETTINGS")
    String IMSESSION_CHECK_SETTINGS();

    @DefaultMessage("Cookies are disabled")
    @Key("IMSESSION_COOKIES_DISABLED")
    String IMSESSION_COOKIES_DISABLED();

    /**
     * The escaped double quotes are Java escapes and reach the user as plain quotes. The appName
     * argument fills {0}. The same MessageFormat quoting rule applies here.
     */
    @DefaultMessage("For authenticating user sessions {0} requires support for \"cookies\". Cookies are probably disabled in your browser")
    @Key("IMSESSION_COOKIES_REQUIRED")
    String IMSESSION_COOKIES_REQUIRED(String appName);

    /**
     * idleMinutes is a String, so no number formatting is applied; the caller decides how the
     * minute count looks. The <BR> is part of the text, so translators should keep it.
     */
    @DefaultMessage("Session expired after {0} minutes idle time.<BR>Please relogin")
    @Key("IMSESSION_EXPIRED")
    String IMSESSION_EXPIRED(String idleMinutes);

    @DefaultMessage("Active")
    @Key("IMTYPEACTV_ACTIVE")
    String IMTYPEACTV_ACTIVE();

    @DefaultMessage("Not active")
    @Key("IMTYPEACTV_NOT_ACTIVE")
    String IMTYPEACTV_NOT_ACTIVE();

    @DefaultMessage("Fri")
    @Key("IMTYPEOD_FRI")
    String IMTYPEOD_FRI();

    @DefaultMessage("Mon")
    @Key("IMTYPEOD_MON")
    String IMTYPEOD_MON();

    @DefaultMessage("Sat")
    @Key("IMTYPEOD_SAT")
    String IMTYPEOD_SAT();

    @DefaultMessage("Sun")
    @Key("IMTYPEOD_SUN")
    String IMTYPEOD_SUN();

    @DefaultMessage("Thu")
    @Key("IMTYPEOD_THU")
    String IMTYPEOD_THU();

    @DefaultMessage("Tue")
    @Key("IMTYPEOD_TUE")
    String IMTYPEOD_TUE();

    @DefaultMessage("Wed")
    @Key("IMTYPEOD_WED")
    String IMTYPEOD_WED();

    @DefaultMessage("Cancelled")
    @Key("IMTYPEOS_CANCELLED")
    String IMTYPEOS_CANCELLED();

    @DefaultMessage("Checked Out")
    @Key("IMTYPEOS_CHECKED_OUT")
    String IMTYPEOS_CHECKED_OUT();

    @DefaultMessage("Format Error")
    @Key("IMTYPEPN_FORMAT_ERROR")
    String IMTYPEPN_FORMAT_ERROR();

    @DefaultMessage("High")
    @Key("IMTYPEPR_HIGH")
    String IMTYPEPR_HIGH();

    @DefaultMessage("Low")
    @Key("IMTYPEPR_LOW")
    String IMTYPEPR_LOW();

    @DefaultMessage("Medium")
    @Key("IMTYPEPR_MEDIUM")
    String IMTYPEPR_MEDIUM();

    @DefaultMessage("Delay")
    @Key("IMTYPEQU_DELAY")
    String IMTYPEQU_DELAY();

    @DefaultMessage("Failed")
    @Key("IMTYPEQU_FAILED")
    String IMTYPEQU_FAILED();

    @DefaultMessage("Future")
    @Key("IMTYPEQU_FUTURE")
    String IMTYPEQU_FUTURE();

    @DefaultMessage("Retry")
    @Key("IMTYPEQU_RETRY")
    String IMTYPEQU_RETRY();
}
