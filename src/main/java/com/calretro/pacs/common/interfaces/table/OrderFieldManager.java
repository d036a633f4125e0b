/*
 * Extends IMFieldManager with display overloads for one field or a field array that take a Session
 * last, and redeclares per-field getTableName.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public interface OrderFieldManager extends IMFieldManager{
    String getTableName(String field);

    String display(String field, String value, Result result, Properties props, Session s);

    String display(String[] fields, String value, Result result,Properties props,Session s);
}
