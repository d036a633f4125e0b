/*
 * Serializable holder for a map of PriorRec keyed by string, plus a completeness flag and a record
 * count. Each public constructor fills only one of the two: the map form leaves the count at 0,
 * and the count form leaves the map null.
 */
package com.calretro.pacs.modules.gwt.descriptors.prior;

import java.io.Serializable;
import java.util.Map;

public class PatientFolder implements Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, PriorRec> recordList;
    /**
     * Starts true and changes only through setComplete.
     */
    private boolean isComplete = true;
    private int recordCount = 0;
    protected PatientFolder(){
    }
    public PatientFolder(Map<String, PriorRec> recordList) {
        this.recordList = recordList;
    }
    /**
     * The count can be set only here, since there is no setter for it.
     */
    public PatientFolder(int recordCount) {
        this.recordCount = recordCount;
    }
    public Map<String, PriorRec> getRecordList() {
        return recordList;
    }
    public void setRecordList(Map<String, PriorRec> recordList) {
        this.recordList = recordList;
    }
    public boolean isComplete() {
        return isComplete;
    }
    public void setComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }
    public int getRecordCount() {
        return recordCount;
    }

}
