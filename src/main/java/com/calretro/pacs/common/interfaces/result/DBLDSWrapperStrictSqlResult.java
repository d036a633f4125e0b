/*
 * Extends the wrapped SQL result contract so callers can read its select query, count query and
 * qualified-field set.
 */
package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Set;

public interface DBLDSWrapperStrictSqlResult extends DBLDSWrapperSqlResult {

	public Set<String> getFields2BQualified();

	@Override
	public String[] getFieldValues(Session session, String field);

	public String getSelectQuery();

	public String getCountQuery();
}
