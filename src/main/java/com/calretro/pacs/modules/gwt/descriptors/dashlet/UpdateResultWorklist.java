package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.util.List;

/**
 * A worklist dashlet reply: the number of entries of each list it shows, in order.
 */
public class UpdateResultWorklist extends UpdateResult {
    private static final long serialVersionUID = 1L;

    private List<Integer> counterValues;

    public UpdateResultWorklist() {
    }

    public List<Integer> getCounterValues() {
        return counterValues;
    }

    public void setCounterValues(List<Integer> counterValues) {
        this.counterValues = counterValues;
    }
}
