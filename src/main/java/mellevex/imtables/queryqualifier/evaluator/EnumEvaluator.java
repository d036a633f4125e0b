/*
 * Estimates how selective a filter is on an enumerated column from a value histogram. The column
 * type decides whether each known value matches the parsed filter, and that value's count goes
 * into either the matching or the non-matching total. The result is the matching share. addValue
 * must fill the histogram before measureFilter can give a meaningful ratio. Negated filters are
 * rejected with BADVALUE because they match nearly every value.
 */
package mellevex.imtables.queryqualifier.evaluator;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.filters.IMFilterString;
import mellevex.imtables.queryqualifier.FloatRes;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Not real enums (proper Java ones, java type enums),
 * but "IM Enums", like YES/NO, etc
 */
public class EnumEvaluator extends IndexedFieldEvaluator {

    private static final long serialVersionUID = 1L;

    /**
     * Maps each value to its row count; adding the same value twice replaces the earlier count.
     */
    private Map<String, Double> m_valMap = new HashMap<>();
    private final String m_colid;

    public EnumEvaluator(String indexName, String colid) {
        super(indexName);
        this.m_colid = colid;
    }
    
    public void addValue(String value, double valCount) {
        m_valMap.put(value, valCount);
    }

    @Override
    public FloatRes measureFilter(Session session, String colid, String filterStr, boolean longTerm, boolean needHelp) {
        // The type comes from the colid given at construction, not from the colid parameter.
        IMType type = IMType.getTypeForColid(m_colid);
        IMFilterString fs = new IMFilterString();
        long match = 0;
        long nonMatch = 0;
        try {
            List<String> hints = new Vector<>();
            fs.parseFilterString(filterStr);
            if (fs.isNegated()) {
                // negated mode returns basically "any" of the values - scan-like operation
                hints.add("QQ_NO_NEGATED");
                return new FloatRes(BADVALUE, hints);
            }
            for (String val : m_valMap.keySet()) {
                if (type.isMatching(session, val, true, fs)) {
                    match += m_valMap.get(val);
                } else {
                    nonMatch += m_valMap.get(val);
                }
            }
            hints.add("QQ_ENUM_LESS");
            // Example: YES=30, NO=70, and the filter matches only YES, giving 30/(30+70) = 0.3.
            // With an empty map both totals are 0 and the double division gives NaN.
            return new FloatRes( ((double)match) / (match + nonMatch), hints);
        } catch (EPException ime) {
            Helper.ERRORLOG(Helper.toString(ime));
            return new FloatRes();
        }
    }
}
