/*
 * Builds SQL filter text: AND clauses for a field and value, optionally scoped to a table (plain
 * or DB variant), and whole filter clauses from form Properties for all, one or several tables. It
 * also gives each field's database name.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public interface SQLFilter {

    String getFilterAndClause(Session session, String field, String value);

    String getFilterAndClause(Session session, String field, String value, String table);

    String getFilterAndClauseDB(Session session, String field, String value, String table);

    String createFilterClause(Session session, Properties formProvider);

    String createFilterClause(Session session, Properties formProvider, String table);

    String createFilterClause(Session s, Properties prov, String[] results);

    String getDbName(String field);
}
