/*
 * Lists a table's column ids in insertion order and marks some as hidden from editing; both
 * collections are created by every constructor, so they are never null.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TableElem implements Serializable {
    private String tableName;
    private List<String> colIdList;
    private Set<String> colIdNotShowInEdit;
    private static final long serialVersionUID = 1L;

    public TableElem() {
        this(null);
    }

    public TableElem(String tableName) {
        this.tableName = tableName;
        this.colIdList = new ArrayList<String>();
        this.colIdNotShowInEdit = new HashSet<String>();
    }

    public String getTableName() {
        return tableName;
    }

    public void addColId(String colId) {
        addColId(colId, true);
    }

    /**
     * A column added twice appears twice in the list but is marked hidden only once.
     */
    public void addColId(String colId, boolean showInEdit) {
        colIdList.add(colId);
        if (!showInEdit) {
            colIdNotShowInEdit.add(colId);
        }
    }

    public List<String> getColIdList() {
        return colIdList;
    }

    /**
     * Clears the hidden mark entirely but removes only the first list entry, then returns whether
     * the list held the id.
     */
    public boolean removeColId(String colId) {
        colIdNotShowInEdit.remove(colId);
        return colIdList.remove(colId);
    }

    /**
     * Ids that were never added count as shown.
     */
    public boolean showInEdit(String colId) {
        return !colIdNotShowInEdit.contains(colId);
    }
}
