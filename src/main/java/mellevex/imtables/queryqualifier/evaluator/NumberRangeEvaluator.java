/*
 * Estimates the share of a numeric column's known min..max span that a range filter covers. The
 * filter's bounds are clipped to that span, and the clipped width is divided by the full width. A
 * missing bound falls back to the span's own end and adds a hint key. When both bounds are present
 * the hint is QQ_NARROW_RANGE. The string form is split into bounds first and then goes through
 * the same computation.
 */
package mellevex.imtables.queryqualifier.evaluator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imtables.queryqualifier.FloatRes;

import java.util.List;
import java.util.Vector;

public class NumberRangeEvaluator extends IndexedFieldEvaluator {

    private static final long serialVersionUID = 1L;

    private final long m_minVal;
    private final long m_maxVal;

    /**
     * @param minVal - the lower bound of the underlying range
     * @param maxVal - the upper bound of the underlying range
     */
    public NumberRangeEvaluator(String indexName, long minVal, long maxVal) {
        super(indexName);
        this.m_minVal = minVal;
        this.m_maxVal = maxVal;
    }

    /**
     * Example: span 0..1000 with low 200 and high 300 gives 100/1000 = 0.1 and hint
     * QQ_NARROW_RANGE. With high null it gives (1000-200)/1000 = 0.8 and hint QQ_HIGH_LIMIT.
     */
    protected FloatRes measureFilter(Long low, Long high) {
        long rangeMin = m_minVal;
        List<String> hints = new Vector<>();
        if(low != null) {
            rangeMin = Math.max(low, rangeMin);
        } else {
            hints.add("QQ_LOW_LIMIT");
        }
        long rangeMax = m_maxVal;
        if(high != null) {
            rangeMax = Math.min(high, rangeMax);
        } else {
            hints.add("QQ_HIGH_LIMIT");
        }
        if(hints.isEmpty()) {
            hints.add("QQ_NARROW_RANGE");
        }
        return new FloatRes(((double)(rangeMax - rangeMin)) / (m_maxVal - m_minVal), hints);
    }

    @Override
    public FloatRes measureFilter(Session session, String colid, String filterStr, boolean longTerm, boolean needHelp) {
        // A colon counts as a dash, and the first separator splits the bounds. "-50" gives only
        // high 50, and "50-" gives only low 50. With no separator, p is -1, so "42" gives only
        // high 42. A leading minus always reads as a missing low bound, not a negative number.
        filterStr = filterStr.replace(':','-');
        int p = filterStr.indexOf('-');
        Long rangeMin = null;
        if(p>0) {
            rangeMin = Long.parseLong(filterStr.substring(0,p));
        }
        Long rangeMax = null;
        if(p < filterStr.length()-1) {
            rangeMax = Long.parseLong(filterStr.substring(p + 1));
        }
        return measureFilter(rangeMin, rangeMax);
    }
}
