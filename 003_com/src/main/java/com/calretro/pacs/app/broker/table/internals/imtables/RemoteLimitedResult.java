/*
 * Fetches a table result from a remote peer in one call and then serves it row by row from memory.
 * generateResult packs the row limit, the table or archive mode and the session time zone into the
 * table params' pass properties. It sends them to the peer through RMISubstitute and hands the
 * returned Properties array to parseRemoteResult. Element 0 of that array is a header carrying
 * ISCOMPLETE, and data rows start at index 1, so nextRow must be called before the first field
 * read. The static getResult builds an archive result from a remote caller's parameters.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.app.broker.table.internals.ResultImpl;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.call.CollectRemoteLimitedResult;

import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.taskd.IMNetScript;
import mellevex.types.date.TimeStamp;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

public class RemoteLimitedResult extends ResultImpl implements Limited
{

	/**
	 * Index into m_result; it starts on the header element 0, so the first nextRow moves it to the
	 * first data row.
	 */
	int m_currentRow = 0;
	Properties[] m_result = null;
	String m_peer;
	int m_limit;
	/**
	 * Data row count, set by parseRemoteResult as the array length minus the header element.
	 */
	int m_numOfResults = 0;
	boolean m_isComplete;

    /**
     * Only an "afmMode" parameter naming an ArchivesFieldManager.MODE constant yields rows.
     * Without that parameter, or with an unknown name (valueOf throws IllegalArgumentException,
     * which is logged), null is returned.
     */
    public static Properties[] getResult(RMIContext context, IMProperties params) throws IMException
    {
      String peerId = context.getPeer();
      IMEnv.debugLog("RemoteLimitedResult.getResult(...) client is " + peerId);
      
      String afmMode = params.getProperty("afmMode");
      ResultImpl result = null;
      
      TableDescriptorImpl tdesc = new TableDescriptorImpl(null);
      TableParamsImpl tp = new TableParamsImpl(params);
      
      Properties res[] = null;
      if (afmMode != null)
      {
        try
        {
          ArchivesFieldManager.MODE mode = ArchivesFieldManager.MODE.valueOf(afmMode);
    
          ArchivesFieldManagerImpl fm = new ArchivesFieldManagerImpl(mode, ArchivesFieldManager.ISSUER.REMOTE);
          tdesc.setTableParams(tp);
          tdesc.setFieldManager(fm);
         
          // The archive result is built with the calling peer's id and the context's session, and
          // its rows come back as a Properties array.
          result = new ArchivesResultImpl(context.getSession(), tdesc, peerId);
          res = ((ArchivesResultImpl)result).getPropsArray();
          
        } catch (IllegalArgumentException iaEx)
        {
          Helper.ERRORLOG("queryDotcom", "Invalid Archive Field Manager mode: " + afmMode);
        }
      } 
      return res;
    }
        
    public RemoteLimitedResult(TableDescriptorImpl tableDescriptor, String peer,
			int limit)
	{
		super(tableDescriptor);
		m_peer = peer;
		m_limit = limit;
		m_isComplete = false;
	}

	public RemoteLimitedResult(FieldManager fieldManager,
			TableParams tableParams, String[] requiredFields, String peer,
			int limit)
	{
		super(fieldManager, tableParams, requiredFields);
		m_peer = peer;
		m_limit = limit;
		m_isComplete = false;
	}

	/**
	 * Returns if the result is complete.
	 */
	public boolean isComplete()
	{
		return m_isComplete;
	}

	/**
	 * Returns the limit.
	 */
	public int getLimit()
	{
		return m_limit;
	}

	/**
	 * Returns the number of all results.
	 */
	public int countAll(Session is)
	{
		return m_numOfResults;
	}

	void parseRemoteResult(Properties[] result)
	{
		m_result = result;
		m_hasResult = true;
		// The array is kept as received; a length of 4 gives 3 results, and an empty array gives 0
		// results and an incomplete result.
		m_numOfResults = (m_result.length > 0) ? m_result.length - 1 : 0;

		// Only the exact string "true" in the header marks the result complete; a missing property
		// reads as "false".
		m_isComplete = (m_result.length > 0) ? "true".equals(m_result[0]
				.getProperty("ISCOMPLETE", "false"))
				: false;
	}

	/**
	 * Rewrites date-time values in place, from the peer device's time zone to this JVM's default
	 * zone; when both zone ids are equal nothing is changed.
	 */
	void checkAndConvertDateTimeValues()
	{
		DeviceConfig devCfg = new DeviceConfig(m_peer);
		String devTimeZone = devCfg.getTimeZone();
		if (TimeZone.getDefault().getID().equals(devTimeZone))
			return;

		Vector<String> dtFields = new Vector<String>(8);
		String[] fields = getFields(m_tableParams.getFields());

		for(String fld : fields)
		{
			// Only fields whose value representation is "Dt" are converted.
			if ("Dt".equals(IMBaseFieldManagerImpl.staticGetVR(fld)))
			dtFields.add(fld);
		}
		if (dtFields.isEmpty())
			return;

		for(String fld: dtFields)
		{
			// Every record is visited, the header included; records that lack the field or hold an
			// empty value are left unchanged.
			for(Properties record : m_result)
			{
				String value = record.getProperty(fld);
				if (value == null || "".equals(value))
					continue;
				TimeStamp st = new TimeStamp(value);
				st.convertFrom(devTimeZone);				
				String newValue = st.getDA_TM();
				record.setProperty(fld, newValue);
			}
		}
	}

	/**
	 * This function should generate the result.
	 * 
	 * @return If the process of creating the result (query, open, whatever)
	 *         succeeded.
	 */
	public boolean generateResult(Session is)
	{
		// The cast requires m_tableParams to implement TableParams.
		TableParams tp = (TableParams) this.m_tableParams;

		Properties passParams = tp.getPassRmiParams();
		passParams.setProperty("limit", "" + m_limit);

		// Archive field managers are identified to the peer by their mode name, which getResult
		// parses back with valueOf; other managers are identified by table name.
		if (m_fieldManager instanceof ArchivesFieldManager)
      		passParams.setProperty("afmMode", ((ArchivesFieldManager)m_fieldManager).getMode().name());
    	else passParams.setProperty("table", m_fieldManager.getTableName());

		// With no session, the JVM's default zone id is sent instead.
		String timezone = (is != null?is.getTimeZone():TimeZone.getDefault().getID());
		passParams.setProperty("cSessionTimeZone", timezone);

		// A peer already known to be down is not contacted, and no rows are stored.
		if (IMNetScript.isPeerDown(m_peer))
			return false;
		try
		{
			// Any failure in the call, the parsing or the time-zone conversion is caught below and
			// leaves no rows.
			parseRemoteResult(RMISubstitute.invokeThere(
					RMISubstitute.createContext(is),
					m_peer,
					new CollectRemoteLimitedResult(
							passParams)));

			checkAndConvertDateTimeValues();
			return true;
		}
		catch (Throwable th)
		{
			DEBUG("EXCEPTION: " + Helper.throwable2String(th));
			// Clearing m_result makes nextRow return false and the field getters return null.
			m_result = null;
			return false;
		}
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
			// Advances before reading, so with a 4-element array the calls return true for rows 1
			// to 3. The fourth call runs past the end; the index exception is swallowed and false
			// is returned. A null element also ends the iteration.
			m_currentRow++;
			bReturn = (m_result[m_currentRow] != null);
		}
		catch (Throwable e)
		{
		}
		return bReturn;
	}

	/**
	 * Returns the field value, or the default if the field is missing.
	 */
	public String getFieldValue(Session is, String strField, String strDefault)
	{
		// Returns null rather than the default when there is no result; the default only covers a
		// field missing from the current row.
		if (m_result == null)
			return null;
		String val = m_result[m_currentRow].getProperty(strField);
		return (val == null) ? strDefault : val;
	}

	/**
	 * Wraps the single stored value in a one-element array; a missing field or an absent result
	 * gives null.
	 */
	public String[] getFieldValues(Session is, String field)
	{
		if (m_result == null)
			return null;

		String val = m_result[m_currentRow].getProperty(field);
		if (val == null)
			return null;

		String[] values = new String[1];
		values[0] = val;

		return values;
	}

	/**
	 * Reports false unconditionally.
	 */
	public boolean isPostLimit()
	{
		return false;
	}
}
