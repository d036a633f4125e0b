package mellevex.imtables.studygrouper;

import mellevex.util.IMProperties;

import java.util.Calendar;

public class DistanceStudyGrouper extends StudyGrouper {

    private static final String PRP_DIST  = "distanceMinutes";
    private final long m_distanceMillisecs; 

    public DistanceStudyGrouper(IMProperties confProps) {
        // Default 10080 minutes equals 7 days. The value is multiplied as a long, so large minute
        // counts do not overflow int.
        m_distanceMillisecs = Integer.parseInt(confProps.getProperty(PRP_DIST, "10080")) * 60L * 1000; // use as default the number of minutes for a week
    }

    @Override
    public boolean sameGroup(Calendar cal1, Calendar cal2) {
        // This compares neighbours in sorted order, so a group can chain wider than the distance:
        // A and C may be far apart if B lies near each.
        return Math.abs(cal1.getTimeInMillis() - cal2.getTimeInMillis()) <= m_distanceMillisecs;
    }

    @Override
    protected void doOffsetting(Calendar cal) {
        // No offsetting needed for this StudyGrouper
    }


}
