/*
 * Contract for turning filter expressions into DICOM query text, for one field or a whole set of
 * filters.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public interface DCMFilter
{
	public String getDicomQueryEntry(
		Session imSession,
		String fieldName,
		String expression);
	
	public String getDicomQuery(
		Session sess,
		Properties filters);
}
