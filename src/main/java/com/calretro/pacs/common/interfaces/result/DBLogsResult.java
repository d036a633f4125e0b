/*
 * An SQL result exposing its current child as a strict wrapper result; it takes required field
 * names and redeclares both field-value lookups.
 */
package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.services.usermanager.client.Session;

public interface DBLogsResult extends SQLResult {

	public DBLDSWrapperStrictSqlResult getActualChildResult();

	@Override
	String getFieldValue(Session session, String field, String rowId);

	@Override
	String[] getFieldValues(Session session, String field);

	public void setRequiredFields(String[] fieldNames);

}
