/*
 * Puts studies in the same group when their shifted timestamps fall on the same calendar year and
 * day of year.
 */
package mellevex.imtables.studygrouper;

import mellevex.util.IMProperties;

import java.util.Calendar;

public class CalendarDayStudyGrouper extends StudyGrouper {

    private static final String PRP_OFFSET  = "offsetMinutes";
    private final int m_offsetMinutes; 

    public CalendarDayStudyGrouper(IMProperties confProps) {
        // With no property set there is no shift; a non-numeric value makes construction fail with
        // NumberFormatException.
        m_offsetMinutes = Integer.parseInt(confProps.getProperty(PRP_OFFSET, "0"));
    }

    @Override
    public boolean sameGroup(Calendar cal1, Calendar cal2) {
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
               (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    @Override
    protected void doOffsetting(Calendar cal) {
        cal.add(Calendar.MINUTE, m_offsetMinutes);
    }


}
