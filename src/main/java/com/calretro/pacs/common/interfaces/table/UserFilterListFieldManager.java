/*
 * Redeclares IMFieldManager lookups and adds getIMDbType. getTableName names its parameter table
 * instead of field, which does not matter for overriding, since Java matches only parameter types.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public interface UserFilterListFieldManager extends IMFieldManager {

    String[] getFields();

    String getIMDbType(String field);

    String getTableName(String table);

    String display(String[] fields, String value, Result particularResult, Properties prop, Session s);

    boolean isSortable(String field);

    boolean isFilterable(String field);
}
