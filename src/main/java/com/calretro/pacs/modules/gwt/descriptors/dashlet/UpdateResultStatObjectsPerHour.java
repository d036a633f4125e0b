package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.util.List;

/**
 * A statistics reply with the number of objects received in each hour.
 */
public class UpdateResultStatObjectsPerHour extends UpdateResultStat {
    private static final long serialVersionUID = 1L;

    private List<Integer> value;

    public UpdateResultStatObjectsPerHour() {
    }

    public UpdateResultStatObjectsPerHour(List<Integer> value) {
        this.value = value;
    }

    public List<Integer> getValue() {
        return value;
    }
}
