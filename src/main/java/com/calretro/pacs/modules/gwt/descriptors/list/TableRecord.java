/*
 * Holds a page of table rows as lists of strings, with paging counts, lock states and result
 * flags. Column ids map to row positions through the column order kept on the attached list
 * element. Field reads and writes look up a column's index in that order and use it to index a
 * row, so the order must match each row's layout. The setters for column order and layout create
 * the list element on demand, and both getters return null until one of them runs.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutElem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<List<String>> data;
    private Map<String, LockState> lockStates;
    private boolean outsideScopeResultsExists = false;
    private String resultID;
    /**
     * A record starts out complete and not edit-limited until a setter changes that.
     */
    private boolean isComplete = true;
    private boolean isEditLimit = false;
    private String partialMessage;
    public int allSize;
    public int pageSize;
    public int page;
	public ListElem worklistElem;

    /**
     * Appends the other record's rows and returns the old row count, which is the index of the
     * first appended row. For example, 20 rows plus 10 more returns 20 and leaves 30. Both data
     * lists must be non-null.
     */
    public int moreData(TableRecord more) {
        int ret = getData().size();
        getData().addAll(more.getData());
        return ret;
    }

    public FieldOrder getColIdOrder() {
    	if(worklistElem == null){
    		return null;
    	} else {
    		return worklistElem.getColIdOrder();
    	}
    }

	public WlLayoutElem getFieldLayout() {
    	if(worklistElem == null){
    		return null;
    	} else {
    		return worklistElem.getFieldLayout();
    	}
	}

	/**
	 * Creates the list element on first use, so the column order can be stored before any element
	 * is attached.
	 */
	public void setColIdOrder(FieldOrder fields) {
    	if(worklistElem == null){
    		worklistElem = new ListElem();
    	}
    	worklistElem.setColIdOrder(fields);
    }

	public void setFieldLayout(WlLayoutElem layout) {
    	if(worklistElem == null){
    		worklistElem = new ListElem();
    	}
    	worklistElem.setFieldLayout(layout);
	}

	public Map<String, LockState> getLockStates() {
        return lockStates;
    }

    public void setLockStates(Map<String, LockState> lockStates) {
        this.lockStates = lockStates;
    }

    public void setValueForField(int recordNum, String colID, String newValue){

        // Returns silently on any missing input. A recordNum past the last row still passes this
        // check and reaches the list's own bounds check in get.
        if(recordNum < 0 || colID == null || getData() == null || getData().isEmpty() || getColIdOrder() == null || newValue == null){
            return;
        }

        List<String> rowVals = getData().get(recordNum);
        if(rowVals == null){
            return;
        }
        int index = getColIdOrder().getIndex(colID);
        // A negative index means the column is not in the order, so the write is skipped.
        if(index < 0){
            return;
        }
        rowVals.set(index, newValue);
    }

    /**
     * Runs the same checks as setValueForField, but each failed check returns null.
     */
    public String getValueForField(int recordNum, String colID){

        if(recordNum < 0 || colID == null || getData() == null || getData().isEmpty() || getColIdOrder() == null){
            return null;
        }

        List<String> rowVals = getData().get(recordNum);
        if(rowVals == null){
            return null;
        }
        int index = getColIdOrder().getIndex(colID);
        if(index < 0){
            return null;
        }
        return rowVals.get(index);
    }
    
    /**
     * Collects one column across all rows and skips null rows, so the result can be shorter than
     * the row count. Returns null when there is no data or the column is unknown.
     */
    public List<String> getValuesForField(String colID){

        if(colID == null || getData() == null || getData().isEmpty() || getColIdOrder() == null){
            return null;
        }
        int index = getColIdOrder().getIndex(colID);
        if(index < 0){
            return null;
        }
        
        List<String> ret = new ArrayList<String>();
        for(List<String> rowVals : getData()){
        	if(rowVals == null){
        		continue;
        	}
        	ret.add(rowVals.get(index));
        }
        
        return ret;
    }

    public List<List<String>> getData() {
        return data;
    }

    public void setData(List<List<String>> data) {
        this.data = data;
    }

    public boolean isOutsideScopeResultsExists() {
        return outsideScopeResultsExists;
    }

    public void setOutsideScopeResultsExists(boolean outsideScopeResultsExists) {
        this.outsideScopeResultsExists = outsideScopeResultsExists;
    }

    public String getResultID() {
        return resultID;
    }

    public void setResultID(String resultID) {
        this.resultID = resultID;
    }

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public boolean isEditLimit() {
		return isEditLimit;
	}

	public void setEditLimit(boolean isEditLimit) {
		this.isEditLimit = isEditLimit;
	}

	public String getPartialMessage() {
		return partialMessage;
	}

	public void setPartialMessage(String partialMessage) {
		this.partialMessage = partialMessage;
	}
}
