/*
 * Comparator used by invalidate() to decide whether two worklist-object update messages match. It
 * returns 0 when the base comparison, list element and parameters agree, and 1 otherwise.
 */
package com.calretro.pacs.evo.client.piros;

import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.UpdateWorklistObjectsMessage;

public class UpdateWorklistObjectsMessageComparator extends HermesMessageComparator {

    @Override
    public int compare(HermesMessage o1, HermesMessage o2) {
        // The base comparator's non-zero result is passed through unchanged.
        int cmp = super.compare(o1, o2);
        if (cmp != 0) {
            return cmp;
        }

        if ((o1 instanceof UpdateWorklistObjectsMessage) &&
                (o2 instanceof UpdateWorklistObjectsMessage)) {
            UpdateWorklistObjectsMessage ms1 = (UpdateWorklistObjectsMessage) o1;

            UpdateWorklistObjectsMessage ms2 = (UpdateWorklistObjectsMessage) o2;

            // A null list element on either side skips this check. For example, a null element and
            // "A" still match if all other fields agree.
            if (ms1.getListElem() != null && ms2.getListElem() != null) {
                if (ms1.getListElem().equals(ms2.getListElem())) {
                    // Do nothing
                }
                else {
                    return 1;
                }
            }

            // The parameters are compared only when both are present, the same as the list
            // element.
            if (ms1.getListParams() != null && ms2.getListParams() != null) {
                if (ms1.getListParams().equals(ms2.getListParams())) {
                    // Do nothing
                }
                else {
                    return 1;
                }
            }

            return 0;

        }
        // Any pair that is not both of this subtype is treated as no match.
        return 1;

    }
}
