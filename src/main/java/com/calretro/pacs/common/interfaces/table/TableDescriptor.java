/*
 * Holds a table's configuration and state: field manager, table params and properties, current
 * Result, sort settings, paging, refresh settings, highlighted row, top cells, extra columns keyed
 * by field, hover help, form params, message id, and the updatable and updating flags.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.common.interfaces.result.Result;

import mellevex.util.HoverTable;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public interface TableDescriptor {
    void setHoverHelp(HoverTable extendTable, String msgString);

    void setExtFirstCol(Column column);

    void setIndexPage(String indexPage);

    void setTablePackage(String tablePackage);

    /**
     * Sets the id field and its value in one call; getHighIDField and getHighValue read them
     * separately.
     */
    void setHighRow(String idField, String value);

    /**
     * Top cells can be given as an array or a List; getTopCells returns an array.
     */
    void setTopCells(TopCell[] topCells);

    void setTopCells(List<TopCell> topCells);

    void setRefreshConfigFileName(String name);

    String getTablePackage();

    int getSortDepth();

    void setTableParams(TableParams params);

    FieldManager getFieldManager();

    TableParams getTableParams();

    Properties getFilters();

    void setTableProperties(TableProperties tableProperties);

    void setFieldManager(FieldManager fieldManager);

    void setSortDepth(int iDepth);

    boolean isUpdating();

    String[] getFields();

    String[]getExtraFields();

    /**
     * Returned as a Hashtable, which throws NullPointerException on a null key or value.
     */
    Hashtable<String, Column> getExtraColumns();

    Column getExtFirstCol();

    Result getResult();

    TableProperties getTableProperties();

    boolean isSortable();

    String[] getSort();

    boolean isFilterable();

    String getHighIDField();

    String getHighValue();

    boolean isUpdatable();

    /**
     * updatable is a flag separate from isUpdating and setIsUpdating.
     */
    void setUpdatable(boolean updatable);

    boolean hasPageing();

    int getPageSize();

    int getPage();

    String getIndexPage();

    boolean hasRefresh();

    int getRefresh();

    String[] getRefreshSettings();

    TopCell[] getTopCells();

    void setResult(Result result);

    String getFormParams();

    void setFormParams(String formParams);

    HoverTable getHoverTable();

    void setHoverTable(HoverTable extendTable);

    String getMessageID();

    void setMessageID(String message);

    void setIsUpdating(boolean b);

    void addExtraColumn(String field, Column column);
}
