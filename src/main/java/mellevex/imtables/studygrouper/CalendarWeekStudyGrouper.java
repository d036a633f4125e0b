/*
 * Groups studies by week: before the inherited day comparison runs, each date is moved back to one
 * fixed day of its week.
 */
package mellevex.imtables.studygrouper;

import mellevex.util.IMProperties;

import java.util.Calendar;

public class CalendarWeekStudyGrouper extends CalendarDayStudyGrouper {

    public CalendarWeekStudyGrouper(IMProperties confProps) {
        super(confProps);
    }

    @Override
    protected void doOffsetting(Calendar cal) {
        super.doOffsetting(cal);
        // Tuesday (3) minus three days gives the Saturday before, and every day from Sunday to
        // Saturday lands on that same Saturday.
        cal.add(Calendar.DAY_OF_WEEK, -1 * cal.get(Calendar.DAY_OF_WEEK));
    }


}
