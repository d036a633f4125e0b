/*
 * Reply for a generic table dashlet that holds the query text and a table stored as a list of
 * rows, each row being a list of cell strings.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpdateResultGenericTable extends UpdateResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private String query;
    private List<List<String>> table = new ArrayList<List<String>>();

    public UpdateResultGenericTable() {
    }

    public void setTable(List<List<String>> t) {
        table = t;
    }

    public void addRow(List<String> r) {
        table.add(r);
    }

    /**
     * Counts the cells of the first row only, so it assumes all rows are the same width and throws
     * IndexOutOfBoundsException on an empty table.
     */
    public int columns() {
        return table.get(0).size();
    }

    public int rows() {
        return table.size();
    }

    public List<String> row(int i) {
        return table.get(i);
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

}
