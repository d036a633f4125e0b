/*
 * Builds a date-and-time filter editor that stacks three sections in a StackPanel: a date section,
 * a day-of-week multi-choice that can be negated, and a time-of-day range that can be negated,
 * shown with a 24-hour hint label. Static tables supply localized weekday, month, unit and
 * relative-date option lists, and the weekday lists are rotated to start on the calendar's first
 * day of the week. setFilter splits a FilterDateTime into its date, day and time parts for the
 * three sections, and getFilterData joins their current values back into a new FilterDateTime.
 * Focus and blur handlers are attached to every section.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.ClientFilterLoc;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterMultiChoice;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterNegate;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.EPCalendarModel;
import com.calretro.pacs.evo.shared.types.filter.FilterMultiChoice;
import com.calretro.pacs.evo.shared.types.filter.FilterNegate;
import com.calretro.pacs.evo.shared.types.filter.date.FilterArrayTimeFromTo;
import com.calretro.pacs.evo.shared.types.filter.date.FilterDateTime;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.StackPanel;

public class EPFilterDateTime extends EPFilter<FilterDateTime> {

    /**
     * The three section editors are created once in the constructor, and the setters and getters
     * below delegate to them.
     */
    private EPFilterDateComplex date;
    private EPFilterNegate<FilterMultiChoice> day;
    private EPFilterNegate<FilterArrayTimeFromTo> time;

    /**
     * Indexed from Sunday at 0 to Saturday at 6. The static block below reads this array and the
     * long-name array by that index.
     */
    public static final String[] SHORT_NAME_OF_WEEKDAYS = new String[]{
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_SUNDAY_SHORT(),
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_MONDAY_SHORT(),
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_TUESDAY_SHORT(),
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_WEDNESDAY_SHORT(),
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_THURSDAY_SHORT(),
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_FRIDAY_SHORT(),
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_SATURDAY_SHORT()};

    private static final String[] LONG_NAME_OF_WEEKDAYS = new String[]{
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_SUNDAY(),
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_MONDAY(),
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_TUESDAY(),
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_WEDNESDAY(),
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_THURSDAY(),
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_FRIDAY(),
        Messages.INSTANCE.MELLEVEX_IMFILTERDATE_SATURDAY()};

    /**
     * Keys are two-digit month numbers, so January is "01" and December is "12".
     */
    public static final ListItemString[] DATE_MONTHS = new ListItemString[]{
        new ListItemString("01", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_JAN()),
        new ListItemString("02", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_FEB()),
        new ListItemString("03", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_MAR()),
        new ListItemString("04", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_APR()),
        new ListItemString("05", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_MAY()),
        new ListItemString("06", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_JUN()),
        new ListItemString("07", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_JUL()),
        new ListItemString("08", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_AUG()),
        new ListItemString("09", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_SEP()),
        new ListItemString("10", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_OCT()),
        new ListItemString("11", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_NOV()),
        new ListItemString("12", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_DEC())
    };

    public static final String[] LONG_NAME_OF_MONTHS = new String[]{
        Messages.INSTANCE.MONTH_JANUARY(),
        Messages.INSTANCE.MONTH_FEBRUARY(),
        Messages.INSTANCE.MONTH_MARCH(),
        Messages.INSTANCE.MONTH_APRIL(),
        Messages.INSTANCE.MONTH_MAY(),
        Messages.INSTANCE.MONTH_JUNE(),
        Messages.INSTANCE.MONTH_JULY(),
        Messages.INSTANCE.MONTH_AUGUST(),
        Messages.INSTANCE.MONTH_SEPTEMBER(),
        Messages.INSTANCE.MONTH_OCTOBER(),
        Messages.INSTANCE.MONTH_NOVEMBER(),
        Messages.INSTANCE.MONTH_DECEMBER()
    };

    /**
     * Filled by the static block, where slot i holds weekday (i + start day) mod 7.
     */
    private static String[] SORTED_WEEKDAY_NUMS = new String[7];
    public static ListItemString[] SORTED_SHORT_NAME_OF_WEEKDAYS = new ListItemString[7];
    private static ListItemString[] SORTED_LONG_NAME_OF_WEEKDAYS = new ListItemString[7];

    static {
        // Static initializers run in textual order, so this block must stay below both weekday
        // name arrays. If it were placed above them, it would read null arrays and fail when the
        // class loads.
        int shift = EPCalendarModel.getStartingDayOfWeek();
        for (int i=0; i<7;i++) {
            // This rotates the week. With a shift of 1, slot 0 gets key "1" and the Monday label,
            // and slot 6 wraps to key "0" and the Sunday label. Both sorted lists use the same
            // key, the weekday number as text, so the short and long labels stay matched.
            int j= (i+shift)%7;
            SORTED_WEEKDAY_NUMS[i] = ""+j;
        SORTED_SHORT_NAME_OF_WEEKDAYS[i] = new ListItemString(""+j, SHORT_NAME_OF_WEEKDAYS[j]);
            SORTED_LONG_NAME_OF_WEEKDAYS[i] = new ListItemString(""+j, LONG_NAME_OF_WEEKDAYS[j]);
    }	
    }

    /**
     * Several of these keys, such as "days", "hours" and "CW", also appear inside the
     * DATE_ABSTRACTS keys below.
     */
    public static final ListItemString[] DATE_UNIT = new ListItemString[]{
        new ListItemString("minutes", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_MINUTES()),
        new ListItemString("hours", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_HOURS()),
        new ListItemString("days",Messages.INSTANCE.MELLEVEX_IMFILTERDATE_DAYS()),
        new ListItemString("weeks", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_WEEKS()),
        new ListItemString("months", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_MONTHS()),
        new ListItemString("years", Messages.INSTANCE.MELLEVEX_IMFILTERDATE_YEARS()),
        new ListItemString("CW", Messages.INSTANCE.EPSERV_RELATIVE_DATE_CW()),
        new ListItemString("CM", Messages.INSTANCE.EPSERV_RELATIVE_DATE_CM()),
        new ListItemString("CQ", Messages.INSTANCE.EPSERV_RELATIVE_DATE_CQ()),
        new ListItemString("CY", Messages.INSTANCE.EPSERV_RELATIVE_DATE_CY())
    };

    /**
     * key of the custom date option
     */
    public static final String CUSTOM_DATE = "$custom$";

    /**
     * Each key is two unit expressions joined by a hyphen, for example "0 CW-1 CW", and each is
     * paired with a localized label. The CUSTOM_DATE key stands outside that pattern. Entries
     * built with no arguments are placed between the groups of options.
     */
    public static final ListItemString[] DATE_ABSTRACTS = new ListItemString[]{
        new ListItemString("1 days-1 days", Messages.INSTANCE.EPSERV_RELATIVE_DATE_YESTERDAY()),
        new ListItemString("0 days-0 days", Messages.INSTANCE.EPSERV_RELATIVE_DATE_TODAY()),
        new ListItemString("+1 days-+1 days", Messages.INSTANCE.EPSERV_RELATIVE_DATE_TOMORROW()),
        new ListItemString(CUSTOM_DATE, Messages.INSTANCE.EPSERV_RELATIVE_DATE_CUSTOMDATE()),
        new ListItemString(),
        new ListItemString("0 CW-1 CW", Messages.INSTANCE.EPSERV_RELATIVE_DATE_LASTWEEK()),
        new ListItemString("0 CM-1 CM", Messages.INSTANCE.EPSERV_RELATIVE_DATE_LASTMONTH()),
        new ListItemString("0 CQ-1 CQ", Messages.INSTANCE.EPSERV_RELATIVE_DATE_LASTQUARTER()),
        new ListItemString("0 CY-1 CY", Messages.INSTANCE.EPSERV_RELATIVE_DATE_LASTYEAR()),
        new ListItemString(),
        new ListItemString("0 hours-24 hours", Messages.INSTANCE.EPSERV_RELATIVE_DATE_LAST24HOURS()),
        new ListItemString("+0 days-6 days", Messages.INSTANCE.EPSERV_RELATIVE_DATE_LAST7DAYS()),
        new ListItemString("+0 months-1 months", Messages.INSTANCE.EPSERV_RELATIVE_DATE_LAST30DAYS()),
        new ListItemString("0 months-3 months", Messages.INSTANCE.EPSERV_RELATIVE_DATE_LAST90DAYS()),
        new ListItemString("+0 years-1 years", Messages.INSTANCE.EPSERV_RELATIVE_DATE_LAST365DAYS()),
        new ListItemString(),
        new ListItemString("+1 CW-0 CW", Messages.INSTANCE.EPSERV_RELATIVE_DATE_THISWEEK()),
        new ListItemString("+1 CM-0 CM", Messages.INSTANCE.EPSERV_RELATIVE_DATE_THISMONTH()),
        new ListItemString("+1 CQ-0 CQ", Messages.INSTANCE.EPSERV_RELATIVE_DATE_THISQUARTER()),
        new ListItemString("+1 CY-0 CY", Messages.INSTANCE.EPSERV_RELATIVE_DATE_THISYEAR()),
        new ListItemString(),
        new ListItemString("+24 hours-0 hours", Messages.INSTANCE.EPSERV_RELATIVE_DATE_NEXT24HOURS()),
        new ListItemString("+6 days-0 days", Messages.INSTANCE.EPSERV_RELATIVE_DATE_NEXT7DAYS()),
        new ListItemString("+1 months-0 months", Messages.INSTANCE.EPSERV_RELATIVE_DATE_NEXT30DAYS()),
        new ListItemString("+3 months-0 months", Messages.INSTANCE.EPSERV_RELATIVE_DATE_NEXT90DAYS()),
        new ListItemString("+1 years-0 years", Messages.INSTANCE.EPSERV_RELATIVE_DATE_NEXT365DAYS()),
        new ListItemString(),
        new ListItemString("+2 CW-+1 CW", Messages.INSTANCE.EPSERV_RELATIVE_DATE_NEXTWEEK()),
        new ListItemString("+2 CM-+1 CM", Messages.INSTANCE.EPSERV_RELATIVE_DATE_NEXTMONTH()),
        new ListItemString("+2 CQ-+1 CQ", Messages.INSTANCE.EPSERV_RELATIVE_DATE_NEXTQUARTER()),
        new ListItemString("+2 CY-+1 CY", Messages.INSTANCE.EPSERV_RELATIVE_DATE_NEXTYEAR())
    };

    public EPFilterDateTime(final ChangeHandler changeFilter, String nameOfDateField) {
        super(changeFilter);

        // Only the time section reports through this handler. It calls the inherited changeValue()
        // instead of passing the event straight to changeFilter, as the date and day sections do.
        ChangeHandler clockChangeFilter = new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                changeValue();
            }
        };

        StackPanel panel = new StackPanel();

        // Each panel.add call makes one stack section titled by its second argument. The date
        // section is titled with the field name the caller passes in.
        panel.add(date = new EPFilterDateComplex(changeFilter), nameOfDateField);

        // Both weekday lists come from the static block, so the choices start at the calendar's
        // first day of the week.
        EPFilterMultiChoice dayFilter = new EPFilterMultiChoice(changeFilter, SORTED_SHORT_NAME_OF_WEEKDAYS, SORTED_LONG_NAME_OF_WEEKDAYS);
        String is = Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHIS();
        String isNot = Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHISNOT();
        // Wrapping the weekday choice lets the chosen days be matched or excluded, labelled with
        // the localized is and is-not texts.
        day = new EPFilterNegate<FilterMultiChoice>(changeFilter, dayFilter, is, isNot);
        panel.add(day, Messages.INSTANCE.MELLEVEX_IMFILTERDATE_DAY_OF_WEEK());

        // The time range is created with null as its second argument and wrapped the same way,
        // with between and not-between labels.
        EPFilterArrayTimeFromTo timeFilter = new EPFilterArrayTimeFromTo(clockChangeFilter, null);
        String isBetween = Messages.INSTANCE.MELLEVEX_IMFILTERDATE_IS_BETWEEN();
        String isNotBetween = Messages.INSTANCE.MELLEVEX_IMFILTERDATE_IS_NOT_BETWEEN();
        time = new EPFilterNegate<FilterArrayTimeFromTo>(clockChangeFilter, timeFilter, isBetween, isNotBetween);
        // Floats the time editor left inside timePanel, after the label with the 24-hour hint.
        time.getElement().getStyle().setFloat(Style.Float.LEFT);
        time.getElement().getStyle().setProperty("float", "left");

        FlowPanel timePanel = new FlowPanel();
        timePanel.add(new Label(Messages.INSTANCE.MELLEVEX_IMFILTERDATE_ENTER_TIME_24H_FORMAT()));
        timePanel.add(time);

        panel.add(timePanel, Messages.INSTANCE.MELLEVEX_IMFILTERDATE_TIME_OF_DAY());

        initWidget(panel);
    }

    @Override
    public void setFilter(FilterDateTime filterData) {
        // A null filter passes null to every section. Otherwise each section receives its own part
        // of the FilterDateTime.
        date.setFilter(filterData == null ? null : filterData.getDate());
        day.setFilter(filterData == null ? null : filterData.getDay());
        FilterNegate timeFilter = filterData == null ? null: filterData.getTime();
        time.setFilter(timeFilter);
    }

    @Override
    public void setInitFilter(String value) {
        // Parses the string through the FilterDateTime constructor with
        // ClientFilterLoc.getInstance(), then loads the result through setFilter, so a string and
        // an object take the same route.
        setFilter(new FilterDateTime(ClientFilterLoc.getInstance(), value));
    }

    @Override
    public FilterDateTime getFilterData() {
        // Builds a new object on each call from the sections' current data, in date, day, time
        // order. Nothing is cached.
        return new FilterDateTime(ClientFilterLoc.getInstance(),
                date.getFilterData(), day.getFilterData(), time.getFilterData());
    }

    @Override
    public void setFocus() {
        // Focus goes to the date section, which is the first in the stack.
        date.setFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Switches the date and time sections.
        date.setEnabled(enabled);
        time.setEnabled(enabled);
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        // The same handler is added to all three sections. Their registrations are not kept and
        // null is returned, so the caller gets no handle with which to remove them.
        date.addFocusHandler(handler);
        day.addFocusHandler(handler);
        time.addFocusHandler(handler);
        return null;
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        // Same pattern as focus: added to every section, and null is returned.
        date.addBlurHandler(handler);
        day.addBlurHandler(handler);
        time.addBlurHandler(handler);
        return null;
    }
}
