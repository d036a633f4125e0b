package com.calretro.pacs.modules.gwt.descriptors.actionconf;

import java.util.List;

/**
 * A table of action popup elements: its rows and the number of columns.
 */
public class ActionTableData extends BaseActionData {
    private static final long serialVersionUID = 1L;

    private List<BaseActionData[]> table;
    private int colNum;

    public ActionTableData() {
    }

    public ActionTableData(String name, int colNum) {
        super(name);
        this.colNum = colNum;
    }

    public List<BaseActionData[]> getTable() {
        return table;
    }

    public void setTable(List<BaseActionData[]> table) {
        this.table = table;
    }

    public int getColNum() {
        return colNum;
    }
}
