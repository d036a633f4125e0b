/*
 * Holds a table's fields, sort, page, page size, refresh, filters, extra filters, extra params and
 * result id, with separate default and current setters. It encodes them as a query string, pass
 * strings, RMI Properties, links built against a TableDescriptor, and form output written to a
 * PrintWriter. setDefaults seeds values from a ListDescriptor and Session; initParams takes a
 * ListDescriptor and a singletoneStyle flag.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.IncrementalContext;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

public interface TableParams {

    /**
     * Takes no argument, unlike the other setters here.
     */
    void setCalcOnDemand();

    boolean isCalcOnDemand();

    /**
     * Takes an incremental result id String; getIncrementalContext returns an IncrementalContext.
     */
    void setIncremental(String incrementalResultId);

    IncrementalContext getIncrementalContext();

    void setMainTable(String tableName);

    String getMainTableParam(TableDescriptor tableDescriptor);

    void setDefaults(String lparam, ListDescriptor listDescriptor, Session session);

    void initParams(ListDescriptor listDescriptor, boolean singletoneStyle);

    void setDefaultFields(String[] fields);

    void setFields(String[] fields);

    void setDefaultSort(String[] sort);

    void setSort(String[] sort);

    void setDefaultPage(int page);
    
    /**
     * One of three page setters, with setDefaultPage and setPage, each taking an int.
     */
    void setPageDirectly(int page);

    void setDefaultPageSize(int pageSize);

    void setPageSize(int pageSize);

    void setDefaultRefreshTime(int refreshTime);

    void setDefaultFilters(Properties filters);

    void setFilters(Properties filters);

    void setExtraFilters(Properties extraFilters);

    Properties getExtraFilters();

    void setExtraParams(String[] extraParams);

    void setResultID(String resultID);

    String getResultID();

    String[] getFields();

    String[] getSort();

    int getPage();

    int getPageSize();

    int getRefresh();

    Properties getFilters();

    String getQueryString();

    /**
     * Takes and returns nothing; the getPass methods return each part as a String.
     */
    void reCreatePassParams();

    boolean isUnSaved();

    String getFieldsParamsValue();

    String getPassFields();

    String getPassFilters();

    String getPassSort();

    String getPassPage();

    String getPassPageSize();

    String getPassRefresh();

    String getPassResultID();

    String getPassExtraParams();

    /**
     * Both sort-link methods take a field and the TableDescriptor and return link text.
     */
    String getSortLinkFirst(String field, TableDescriptor tableDescriptor);

    String getSortLinkChange(String field, TableDescriptor tableDescriptor);

    String getFilterLink(TableDescriptor tableDescriptor);

    String getPassList();

    String getPageLink(TableDescriptor tableDescriptor, int page);

    String getPassParams();

    /**
     * Unlike the other pass methods, returns Properties.
     */
    Properties getPassRmiParams();

    String getRelevParams();

    void printFieldsAsForm(PrintWriter writer) throws IOException;

    void printFiltersAsForm(PrintWriter writer) throws IOException;

    void printSortAsForm(PrintWriter writer) throws IOException;

    void printPageAsForm(PrintWriter writer) throws IOException;

    void printPageSizeAsForm(PrintWriter writer) throws IOException;

    void printRefreshAsForm(PrintWriter writer) throws IOException;

    void printResultIDAsForm(PrintWriter writer) throws IOException;

    void printExtraParamsAsForm(PrintWriter writer) throws IOException;

    void printLocalOnlyAsForm(PrintWriter writer) throws IOException;

    /**
     * Takes no writer and returns a boolean, unlike the AsForm printers, which take a PrintWriter
     * and return void.
     */
    boolean printContextFormParam() throws IOException;

    void printPageFormParams() throws IOException;

    String getEditFieldsLink(TableDescriptor tableDescriptor, String page);

    /**
     * Only the filters link also needs the Session; each edit link takes a page String.
     */
    String getEditFiltersLink(Session session,TableDescriptor tableDescriptor, String page);

    String getEditSortsLink(TableDescriptor tableDescriptor, String page);

    /**
     * Returns a Result.ExpandMode value.
     */
    Result.ExpandMode getExpMode();

    boolean isExtraOrderingEnabled();

    void disableExtraOrdering();

    void setPage(int iPage);
}
