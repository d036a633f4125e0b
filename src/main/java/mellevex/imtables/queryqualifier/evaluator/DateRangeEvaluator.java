/*
 * Estimates what share of an indexed date column's known span a date filter covers. The column's
 * min and max timestamps are turned into epoch milliseconds, and the filter's parsed range goes to
 * the parent's numeric range estimate. A filter that is absent, empty or not parenthesised gets
 * BADVALUE with hint QQ_DATE_DATE. So does an open-ended range in a long-term search.
 */
package mellevex.imtables.queryqualifier.evaluator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.filters.IMFilterStringDate;
import mellevex.imtables.queryqualifier.FloatRes;
import mellevex.types.date.TimeStamp;

import java.util.Arrays;

public class DateRangeEvaluator extends NumberRangeEvaluator {
    private static final long serialVersionUID = 1L;
    private final boolean m_isTZConverting;

    /**
     * Parses the text as a TimeStamp and returns its calendar time in milliseconds, so dates
     * compare as plain longs in the parent.
     */
    private static long valToLong(String val) {
        TimeStamp timeStamp = new TimeStamp(val);
        long longVal = timeStamp.getCalendar().getTimeInMillis();
        return longVal;
    }
    
    /**
     * valToLong must be static because it runs inside the super call, before this object's fields
     * exist.
     */
    public DateRangeEvaluator(String indexName, String min, String max, boolean isTimeZoneConverting) {
        super(indexName, valToLong(min), valToLong(max));
        this.m_isTZConverting = isTimeZoneConverting;
    }

    @Override
    public FloatRes measureFilter(Session session, String colid, String filterStr, boolean longTerm, boolean needHelp) {
        // The null test comes first so that startsWith is never called on null.
        if (null == filterStr || "<searchfilter>\"\"</searchfilter>".equals(filterStr) || !filterStr.startsWith("(")) {
            return new FloatRes(BADVALUE, Arrays.asList("QQ_DATE_DATE"));
        }
        IMFilterStringDate fsd = new IMFilterStringDate(session, filterStr, m_isTZConverting);
        
        if (fsd.toString().startsWith("()")) {
            // an empty filter
            return new FloatRes(BADVALUE, Arrays.asList("QQ_DATE_DATE"));
        }
        int growing = fsd.isGrowingRange();
        // A non-zero growing value marks an open range: 1 maps to hint QQ_HIGH_LIMIT, any other
        // non-zero value to QQ_LOW_LIMIT.
        if (longTerm && (growing != 0)) // long term search with a ongoing date range
            return new FloatRes(BADVALUE, Arrays.asList((growing == 1) ? "QQ_HIGH_LIMIT" : "QQ_LOW_LIMIT"));
        // An element of this array may be null, which the parent treats as an open bound and
        // reports with a hint.
        Long[] filterRange = m_isTZConverting ? fsd.getAbsoluteTZConvertedDateLongRange() : fsd.getAbsoluteDateLongRange();
        return measureFilter(filterRange[0], filterRange[1]);
    }
}
