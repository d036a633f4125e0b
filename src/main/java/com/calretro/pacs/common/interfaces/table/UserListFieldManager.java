/*
 * Redeclares inherited lookups and adds getIMDbType and Session-taking display overloads for one
 * field or a field array. getTableName's parameter is named table, which Java ignores when
 * matching the inherited method.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public interface UserListFieldManager extends IMFieldManager {
    String[] getFields();

    String getIMDbType(String field);

    String getTableName(String table);

    String display(String eachField, String value, Result particularResult, Properties prop, Session s);

    String display(String[] fields, String value, Result particularResult, Properties prop, Session s);

    boolean isSortable(String field);

    boolean isFilterable(String field);
}
