/*
 * Comparator used by invalidate() to decide whether two worklist-refresh messages refer to the
 * same request. It returns 0 for a match and 1 for no match, so it acts only as an equality test,
 * not as an ordering.
 */
package com.calretro.pacs.evo.client.piros;

import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.RefreshWorklistMessage;

public class RefreshWorklistMessageComparator extends HermesMessageComparator {

    @Override
    public int compare(HermesMessage o1, HermesMessage o2) {
        // The base comparison runs first, and any difference it reports is returned unchanged.
        int cmp = super.compare(o1, o2);
        if (cmp != 0) {
            return cmp;
        }

        // If either message is not this subtype, the result is 1, meaning no match.
        if ((o1 instanceof RefreshWorklistMessage) &&
                (o2 instanceof RefreshWorklistMessage)) {

            RefreshWorklistMessage ms1 = (RefreshWorklistMessage) o1;

            RefreshWorklistMessage ms2 = (RefreshWorklistMessage) o2;

            // The list element is compared only when both messages have one. If one of them is
            // null, this check is skipped rather than failing the match.
            if (ms1.getListElem() != null && ms2.getListElem() != null) {
                if (ms1.getListElem() != null && ms2.getListElem() != null && ms1.getListElem().equals(ms2.getListElem())) {
                    // Do nothing
                }
                else {
                    return 1;
                }
            }

            // The parameters follow the same rule: they are compared only when both are present.
            if (ms2.getListParams() != null && ms1.getListParams() != null) {
                if (ms2.getListParams() != null && ms1.getListParams() != null && ms1.getListParams().equals(ms2.getListParams())) {
                    // Do nothing
                }
                else {
                    return 1;
                }
            }

            return 0;

        }
        return 1;

    }
}
