/*
 * Judges whether an equality index can serve a filter, using only the index structure and no
 * histogram. A strictness mode, a whole-filter negation, or a part that is negated or holds a
 * wildcard yields BADVALUE with a hint key for each reason found. Any other filter yields
 * GOODVALUE. Parse errors are logged and give a default FloatRes.
 */
package mellevex.imtables.queryqualifier.evaluator;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.filters.IMFilterString;
import mellevex.imtables.queryqualifier.FloatRes;
import mellevex.util.Helper;

import java.util.List;
import java.util.Vector;

public class EqualityEvaluator extends IndexedFieldEvaluator {

    private static final long serialVersionUID = 1L;

    public EqualityEvaluator(String indexName) {
        super(indexName);
    }

    @Override
    public FloatRes measureFilter(Session session, String colid, String filterStr, boolean longTerm, boolean needHelp) {
        IMFilterString fs = new IMFilterString();
        try {
            fs.parseFilterString(filterStr);
            List<String> hints = new Vector<String>();
            // Both conditions add their own hint, so a filter that is both strict and negated
            // reports two hints.
            if (fs.getStrictness() != 0 || fs.isNegated()) { // also "is" mode is no good for us
                if (fs.getStrictness() != 0) {
                    hints.add("QQ_IS_MODE");
                }
                if (fs.isNegated()) {
                    hints.add("QQ_NO_NEGATED");
                }
                return new FloatRes(BADVALUE, hints);
            }
            SharedFilterStringPart[] filterStringParts = fs.getFilterStringParts();
            // The loop returns at the first offending part, so the hints describe only that part,
            // not later ones.
            for (SharedFilterStringPart fsp: filterStringParts) {
                if (fsp.isNegated() || fsp.containsWildcard()) {
                    // negated mode returns basically "any" of the values - scan-like operation
                    // wildcards are too complicated to parse correctly
                    if (fsp.isNegated()) {
                        hints.add("QQ_NO_NEGATED");
                    }
                    if (fsp.containsWildcard()) {
                        hints.add("QQ_NO_WILDCARD");
                    }
                    return new FloatRes(BADVALUE, hints);
                }
            }
            // The fixed near-zero GOODVALUE means the index alone suffices for a plain equality
            // filter.
            return new FloatRes(GOODVALUE);
        } catch (EPException ime) {
            Helper.ERRORLOG(Helper.toString(ime));
            return new FloatRes();
        }
    }
}
