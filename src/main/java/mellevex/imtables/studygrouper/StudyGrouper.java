/*
 * Splits study ids into groups by study date. getStudyGrouper reads the configured type and builds
 * the matching subclass. getStudyGroups wraps each row as an element whose calendar has already
 * been shifted by the subclass's doOffsetting, and sorts the elements newest first in a TreeSet.
 * It then walks them in that order and starts a new group whenever sameGroup fails between
 * neighbours, so each group lists its studies newest first.
 */
package mellevex.imtables.studygrouper;

import mellevex.imsession.IMEnv;
import mellevex.types.date.TimeStamp;
import mellevex.util.IMProperties;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

public abstract class StudyGrouper {

    /**
     * getLast returns the element most recently added that was not already present, or null before
     * the first add; a duplicate add leaves it unchanged.
     */
    public static class IMLinkedHashSet<E> extends LinkedHashSet<E> {
        
        private static final long serialVersionUID = 1L;
        private E m_last = null;

        @Override
        public boolean add(E e) {
            if (super.add(e)) {
                m_last = e;
                return true;
            }
            return false;
        }
        
        public E getLast() {
            return m_last;
        }
        
    }

    private static final String CONF_FILE = IMEnv.ENV_CONF + "/StudyGrouper.cfg";
    private static final String SG_TYPE   = "StudyGrouperType";
    private static final String SG_DISTANCE = "distance";
    private static final String SG_DAY = "calendarDay";
    private static final String SG_WEEK = "calendarWeek";


    public static StudyGrouper getStudyGrouper() {
        IMProperties confProps = IMEnv.getConfigProperties(CONF_FILE);
        // A missing type defaults to calendarDay; any unrecognized value throws.
        String type = confProps.getProperty(SG_TYPE, "calendarDay");
        switch (type) {
        case SG_DISTANCE:
            return new DistanceStudyGrouper(confProps);
        case SG_DAY:
            return new CalendarDayStudyGrouper(confProps);
        case SG_WEEK:
            return new CalendarWeekStudyGrouper(confProps);
        default:
            throw new RuntimeException("Unrecognized StudyGrouper type: " + type);
        }
    }


    protected abstract boolean sameGroup(Calendar cal1, Calendar cal2);

    protected abstract void doOffsetting(Calendar cal);

    private class StudyElement implements Comparable<StudyElement> {

        protected final String m_study;
        protected final Calendar m_calendar;
    
        protected StudyElement(String study, TimeStamp date) {
            m_study = study;
            m_calendar = date.getCalendar();
            // The shift is applied once here, so both the sort order and sameGroup work on shifted
            // calendars.
            doOffsetting(m_calendar);
        }

        // We order according to descending study date; ties are broken according to the lexicographic order of the study id.
        @Override
        public int compareTo(StudyElement o) {
            int res = -1 * m_calendar.compareTo(o.m_calendar);
            if (res == 0) res = m_study.compareTo(o.m_study);
            return res;
        }

    }

    public List<IMLinkedHashSet<String>> getStudyGroups(String[][] content, int nSYUI, int nDATE) {
        TreeSet<StudyElement> sortedSet = new TreeSet<>();

        for (String[] studyVals: content) {
            String date = studyVals[nDATE];
            TimeStamp dts = new TimeStamp(date);
            // A date that cannot be parsed is treated as 1970-01-01 rather than dropping the
            // study.
            if (!dts.isValid()) {
                dts = new TimeStamp("19700101");
            }
            // A row with the same shifted time and study id as an earlier row compares equal, so
            // the TreeSet keeps only one of them.
            sortedSet.add(new StudyElement(studyVals[nSYUI], dts));
        } // for
        List<IMLinkedHashSet<String>> res = new Vector<>();
        StudyElement prev = null;
        IMLinkedHashSet<String> actGroup = null;
        for (StudyElement curr: sortedSet) {
            // Only neighbouring elements are compared, so with DistanceStudyGrouper a chain of
            // close studies can span more than the configured distance.
            if ((prev == null) || !sameGroup(prev.m_calendar, curr.m_calendar)) {
                actGroup = new IMLinkedHashSet<>();
                res.add(actGroup);
            }
            actGroup.add(curr.m_study);
            prev = curr;
        }
        return res;
    }


}
