/*
 * Declares per-field services for a table: display text built from a field or field array, a
 * value, a Result and form Properties; sortable and filterable flags; header names and default
 * sort; owning table names; and filter text for display, input and exact matching. inputFilter may
 * throw IMException.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;

import java.util.Map;
import java.util.Properties;

public interface FieldManager {

    String displayText(Session session, String field, String value, Result result, Properties formProvider);

    String displayText(Session session, String[] fields, String value, Result result, Properties formProvider);

    String displayProcessable(String field, String value);

    String display(String field, String value, Result result, Properties formProvider, User user);

    String display(String[] fields, String value, Result result, Properties prop, User u);

    boolean isSortable(String field);

    boolean isFilterable(String field);

    String getHeaderName(String field);

    String displayFilter(Session session, String field, String value);

    String getDefSort(String field);

    String[] getTableNames();

    String getTableName();

    String getTableName(String field);

    String inputFilter(Session session, String field, String value, Properties prop, String prefix, String suffix) throws IMException;

    /**
     * Reads filter input from a Map of String to String[], the same shape as a servlet request
     * parameter map, rather than from Properties like the other methods.
     */
    String processFilter(String field, Map<String, String[]> formProvider);

    boolean isInTable(String field, String table);

    String mkExactMatchingFilter(Session s, String field, String value);
}
