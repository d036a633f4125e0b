/*
 * Runs a table query through Dotcom.executeSelect and reads the returned rows from memory.
 * generateResult first has the superclass build the select and count queries. It then encodes
 * fields, sort, filters, page and page size into a tablequery.jsp path that goes along with them.
 * Element 0 of the returned array carries the total record count in NUMOFREC and data rows start
 * at index 1, so nextRow must precede the first read. printResult runs the same query with m_isOut
 * set, where success is reported without looking at the rows.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.SQLResultImpl;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.Dotcom;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

public class RemoteSQLResult extends SQLResultImpl
{

	/**
	 * Session used for the remote query; generateResult's own session argument goes only to
	 * createQuery.
	 */
	Session m_is;
	/**
	 * Optional value sent as the selfprp parameter and also handed to executeSelect.
	 */
	String m_selfProperty;

	/**
	 * Set by printResult; nothing resets it, so later generateResult calls on this object also run
	 * in output mode.
	 */
	boolean m_isOut;
	int m_offset;
	int m_rows;
	int m_currentRow;

	Properties[] m_result;

	public RemoteSQLResult(TableDescriptorImpl tableDescriptor, Session is,
			String selfProperty)
	{
		super(tableDescriptor);
		m_is = is;
		m_selfProperty = selfProperty;
		m_isOut = false;
		m_offset = 0;
		m_rows = -1;
		m_currentRow = 0;
		m_result = null;
		m_sqlTable = m_fieldManager.getTableName();
	}

	public RemoteSQLResult(FieldManager fieldManager,
			TableParamsImpl tableParams, String[] requiredFields, Session is,
			String selfProperty)
	{
		super(fieldManager, tableParams, requiredFields);
		m_is = is;
		m_selfProperty = selfProperty;
		m_isOut = false;
		m_offset = 0;
		m_rows = -1;
		m_currentRow = 0;
		m_result = null;
		m_sqlTable = m_fieldManager.getTableName();
	}

	/**
	 * @return fields string to pass to dotcom using special symbol \n as
	 *         separator
	 */
	private String getPassFields()
	{
		// Joins the fields with newlines and URL-encodes them as UTF-8; {"A","B"} gives "\nA\nB",
		// then "cFields=A%0AB". A null field list is swallowed and yields an empty string.
		String[] fields = getFields(getTableParams().getFields());

		String passFields = "";
		try
		{
			for (int i = 0; i < fields.length; i++)
				passFields += "\n" + fields[i];
		}
		catch (Throwable th)
		{
		}
		if (!"".equals(passFields))
			passFields = "cFields=" + Helper.URLEncodeUTF8(passFields.substring(1));
		return passFields;
	}

	public boolean generateResult(Session is)
	{
		try
		{
			createQuery(is);
		}
		catch (SQLException e)
		{
			Helper.defaultCatch(e);
			return false;
		}

		// -1 marks an unknown count; it is returned as failure below unless NUMOFREC parses.
		m_numOfResult = -1;
		if ((m_selectQuery == null) || (m_countQuery == null))
			return false;

		TableParams tp = (TableParams) getTableParams();
		FieldManager fm = m_fieldManager;

		String passSelfProp = "";
		if (null != m_selfProperty)
			passSelfProp = "&selfprp=" + m_selfProperty;

		String passParams = getPassFields() + tp.getPassSort()
				+ tp.getPassFilters() + tp.getPassPage()
				+ tp.getPassPageSize() + "&table=" + fm.getTableName()
				+ passSelfProp;

		String path = "/dotcom/tablequery.jsp?";
		path += passParams;

		m_result = Dotcom.executeSelect(m_is, m_selectQuery, m_countQuery, path,
				m_selfProperty, m_isOut);

		// In output mode the returned rows are not inspected.
		if (m_isOut)
			return true;
		if (m_result == null)
			return false;

		try
		{
			// A missing or non-numeric NUMOFREC, or an empty array, leaves the count at -1 and
			// fails the query.
			m_numOfResult = Integer.parseInt(m_result[0].getProperty("NUMOFREC"));
		}
		catch (Throwable th)
		{
		}

		if (m_numOfResult < 0)
			return false;

		return true;
	}

	public boolean printResult(Session is)
	{
		m_isOut = true;
		return generateResult(is);
	}

	/**
	 * Proceeds to the next row.
	 * 
	 * @return If there are more rows in the result set.
	 */
	protected boolean nextRow(Session is)
	{
		if (m_result == null)
			return false;

		boolean bReturn = false;
		try
		{
			// Advances before reading, so data rows from index 1 on are visited; running past the
			// array end is caught and reported as false.
			m_currentRow = m_currentRow + 1;
			bReturn = (m_result[m_currentRow] != null);
		}
		catch (Throwable e)
		{
		}
		return bReturn;
	}

	/**
	 * Returns the field value.
	 */
	public String getFieldValue(Session is, String strField, String strDefault)
	{
		// Returns null, not the default, when no query has produced rows.
		if (m_result == null)
			return null;

		String val = null;
		try
		{
			// Joins the values of all db columns mapped to the field with "_"
			String dbnames = m_sqlFilter.getDbName(strField);
			StringTokenizer vDbCols = new StringTokenizer(
					dbnames, ",");
			String value = "";
			while (vDbCols.hasMoreTokens())
			{
				String db = (String) vDbCols.nextToken();
				// A missing column contributes empty text; columns "L,F" with values "Doe" and
				// none give "Doe_" once the leading "_" is dropped.
				String v = m_result[m_currentRow].getProperty(db);
				if (v == null)
					v = "";
				value = value + "_" + v;
			}
			if (value.length() > 0)
				value = value.substring(1);
			val = value;
		}
		catch (Throwable e)
		{
		}
		// Any failure, such as a field without a column mapping, returns the default, while a
		// mapping with no columns returns "".
		return (val == null) ? strDefault : val;
	}

}
