/*
 * Satisfies the Result interface with fixed answers: every query returns null, false or zero, and
 * the setters and close have empty bodies. A caller looping on next gets no rows, and countAll and
 * getRowNum both report zero.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;

import java.util.List;
import java.util.Properties;

public class XMLListResult implements Result
{
	private Session session;
	private ListType listType;

	/**
	 * Methods taking a parameter named session shadow this field and use their own argument
	 * instead.
	 */
	public XMLListResult(Session session, ListType listType)
	{
		this.session = session;
		this.listType = listType;
	}

	/**
	 * Returns null rather than an empty list, so callers that iterate the errors must check for
	 * null first.
	 */
	public List<String> getErrors()
	{
		return null;
	}

	public void setRecordSource(String recordSource)
	{
	}

	public String getRecordSource()
	{
		return null;
	}

	public TableDescriptor getDescriptor()
	{
		return null;
	}

	/**
	 * Always false, so a loop such as while (next(session)) ends before its first pass.
	 */
	public boolean next(Session session)
	{
		return false;
	}

	public long getRowNum()
	{
		return 0;
	}

	public boolean reset()
	{
		return false;
	}

	public void close()
	{
	}

	public String[] findRow(Session session, String id)
	{
		return null;
	}

	public String[] getValues(Session session, String field)
	{
		return null;
	}

	public String getValue(Session session, String field)
	{
		return null;
	}

	/**
	 * The defaultValue argument is not returned; null comes back even when a default is given.
	 */
	public String getValue(Session session, String field,
			String defaultValue)
	{
		return null;
	}

	public int countAll(Session session)
	{
		return 0;
	}

	public boolean generateResult(Session session)
	{
		return false;
	}

	public String[] getIDFields()
	{
		return null;
	}

	public String getRowID(Session session)
	{
		return null;
	}

	public FieldManager getFieldManager()
	{
		return null;
	}

	public String[] getSortWithExtras(String[] sort)
	{
		return null;
	}

	public int compare(Session session, Properties sample)
	{
		return 0;
	}

	/**
	 * Declared to throw Throwable, but it returns null without throwing.
	 */
	public String[] getNeighbourRowsByValues(Properties values)
			throws Throwable
	{
		return null;
	}

	public String[] getExtraSorts()
	{
		return null;
	}

	public Properties getSortingValues(Session session)
	{
		return null;
	}

	public Properties getValues(Session session, String[] fields)
	{
		return null;
	}

	public String getDebug()
	{
		return null;
	}

	public void setRefreshingFields(String[] fids)
	{
	}

	public boolean isRefreshing(String fid)
	{
		return false;
	}

	public TableParams getTableParams()
	{
		return null;
	}

	public void setTableParams(TableParams m_tableParams)
	{
	}

	public String[] getRequiredFields()
	{
		return null;
	}

	/**
	 * Declared to throw IMException, but it returns null, so callers receive no aggregated values.
	 */
	public Properties aggregate(Session session, String[] colids,
			String[] formulas, String layoutType) throws IMException
	{
		return null;
	}

	/**
	 * As with getValue, defaultValue is ignored and the result is null.
	 */
	public String getFieldValue(Session session, String field,
			String defaultValue)
	{
		return null;
	}

	public String[] getFieldValues(Session session, String field)
	{
		return null;
	}
}
