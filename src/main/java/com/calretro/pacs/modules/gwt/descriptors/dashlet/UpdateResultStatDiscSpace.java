/*
 * Reply for a disc space statistic that holds a label and a map from id to lists of key-value
 * series, and size gives the number of ids.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateResultStatDiscSpace extends UpdateResultStat {

    private String label;

    public Map<String, List<KeyValueList<String, Long>>> getData() {
        return data;
    }

    public void setData(Map<String, List<KeyValueList<String, Long>>> data) {
        this.data = data;
    }

    /**
     * Uses HashMap.put, so a repeated id replaces the earlier list, and it throws
     * NullPointerException if setData has set the map to null.
     */
    public void addData(String id, List<KeyValueList<String, Long>> data) {
        this.data.put(id, data);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    private Map<String, List<KeyValueList<String, Long>>> data =
            new HashMap<String, List<KeyValueList<String, Long>>>();

    public UpdateResultStatDiscSpace() {
    }

    public int size() {
        return data.size();
    }

}
