package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.ResultImpl;
import com.calretro.pacs.common.interfaces.result.ConfigFileResult;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the lines of a config list file as a one-column result, read through a static cache keyed
 * by config name.
 */
public class ConfigFileResultImpl extends ResultImpl implements ConfigFileResult
{
	
	public static final String getSystemTypeConfDir()
	{
		return IMEnvBase.getEnv("CLASSES_HOME") + "/mellevex/types/config";
	}
	
	public static final String getUserTypeConfDir()
	{
		return IMEnvBase.getEnv("CONF") + "/types";
	}
	
	public static final String getEPCalculatedFieldsDir()
	{
		return IMEnvBase.getEnv("CASES_HOME") + "/cfg/calculated_fields";
	}
	
	public static final String getCalculatedFieldsDir()
	{
		return IMEnvBase.getEnv("DATA") + "/calculated_fields";
	}
	
	private final String m_sconfigName;
	private String m_sprefix;
	private final String m_scolid;
	private int m_ipointer = -1;
	
	String[] m_lresult;
	
	private boolean m_bdontSort = false;
	private boolean m_bcaseInsensitive = false;
	
	private String m_sdefaultPath;
	private String m_suserPath;
	
	
	private String[] getFromCache(String confName, boolean dontSort, boolean caseInsensitive)
	{
		if(!CONFCACHE.containsKey(confName))
		{
			CONFCACHE.put(confName, new CacheElement(confName, m_sdefaultPath, m_suserPath));
		}
		if(dontSort)
		{
			return CONFCACHE.get(confName).getUSContent();
		}
		else if(caseInsensitive)
		{
			return CONFCACHE.get(confName).getCIContent();
		}
		else
		{
			return CONFCACHE.get(confName).getCSContent();
		}
	}
	
	/**
	 * Shared by all instances and keyed by name only, so the paths given by the first instance to
	 * load a name are used for every later request of that name.
	 */
	private static Map<String,CacheElement> CONFCACHE = new HashMap<String, CacheElement>();
	

	@Override
	public String[] getFromCachePref(String confName, String prefix, boolean caseInsensitive)
	{
		// Always asks for a sorted array, because the binary searches below need sorted input.
		String[] all = getFromCache(confName, false, caseInsensitive);
		if(all == null)
		{
			return new String[0];
		}
		// An empty or null prefix returns the cached array itself, not a copy.
		if(prefix == null || prefix.length() == 0)
		{
			return all;
		}
		else
		{
			// the matching entries lie between the prefix and the prefix with its last char incremented
			int low = caseInsensitive ? Arrays.binarySearch(all, prefix, CacheElement.COMPARATORIC) : Arrays.binarySearch(all, prefix);
			// A miss returns -(insertion point)-1; adding one and taking the absolute value gives
			// the insertion point, e.g. -4 becomes 3.
			if(low < 0)
			{
				low++;
				low = Math.abs(low);
			}
			// Upper bound is the prefix with its last char raised by one, e.g. "ab" gives "ac", so
			// all entries starting with "ab" lie in [low, high).
			String nextPref = prefix.substring(0, prefix.length() - 1) + (char)(prefix.charAt(prefix.length() - 1) + 1);
			int high = caseInsensitive ? Arrays.binarySearch(all, nextPref, CacheElement.COMPARATORIC) : Arrays.binarySearch(all, nextPref);
			if(high < 0)
			{
				high++;
				high = Math.abs(high);
			}
			String[] result = new String[high - low];
			for (int i = low; i < high; i++)
			{
				result[i - low] = all[i];
			}
			return result;
		}
	}
	
	
	private String[] getFromCache(Session session, String confName, String filter, boolean dontSort, boolean caseInsensitive)
	{
		String[] all = getFromCache(confName, dontSort, caseInsensitive);
		
		if(filter == null || filter.length() == 0)
		{
			return all;
		}
		else
		{
			List<String> resList = new ArrayList<String>();
			// The type for the empty name does the filter matching; entries keep their cached
			// order.
			IMType type = IMType.getTypeFor("");
			for (int i = 0; i < all.length; i++)
			{
				if(type.isMatching(session, filter, all[i], false))
				{
					resList.add(all[i]);
				}
			}
			String[] result = resList.toArray(new String[resList.size()]);
			
			return result;
		}
	}
	
	/**
	 * For using with a prefix.
	 * Use the standard configfile.
	 * @param colid		colid for field result
	 * @param prefix	prefix to achieve
	 */
	public ConfigFileResultImpl(String colid, String prefix)
	{
		this(colid, colid + ".lst", prefix, false, false, null, null);
	}
	
	/**
	 * Special USE: only for use in user, group administration
	 * @param fileName	file to load line-by-line
	 * @param defaultPath	path to file from system directory (e.g. "/mellevex/user/config/")
	 * @param userPath	path to file from user's data or group's data directory (e.g. "/user_data/someuser/")
	 */
	public ConfigFileResultImpl(String fileName, String defaultPath, String userPath)
	{
		this("", fileName, "", true, false, defaultPath, userPath);
	}
	

	/**
	 * Standard constructor.
	 * @param colid		colid for field result
	 * @param configname	filename
	 * @param prefix	prefix to achieve
	 * @param dontSort	don't sort the array
	 * @param caseInsensitive	typecheck case insensitive?
	 */
	public ConfigFileResultImpl(String colid, String configname, String prefix,
			boolean dontSort, boolean caseInsensitive)
	{
		this(colid, configname, prefix, dontSort, caseInsensitive, null, null);
	}


	/**
	 * Full Constructor.
	 * @param colid		colid for field result
	 * @param configname	filename
	 * @param prefix	prefix to achieve
	 * @param dontSort	don't sort the array
	 * @param caseInsensitive	typecheck case insensitive?
	 * @param defaultPath	basepath for file
	 * @param userPath		userpath for file
	 */
	public ConfigFileResultImpl(String colid, String configname, String prefix,
			boolean dontSort, boolean caseInsensitive, String defaultPath, String userPath)
	{
		super(null, null, null);
		m_sconfigName = configname;
		m_sprefix = prefix;
		m_scolid = colid;
		m_bdontSort = dontSort;
		m_bcaseInsensitive = caseInsensitive;
		m_sdefaultPath = defaultPath;
		m_suserPath = userPath;
	}
	
	
	
	/**
	 * alternative constructor for using tableparams
	 * @param colid	colid
	 * @param tableParams	tableparams, for filtering and full function
	 */
	public ConfigFileResultImpl(String colid, TableParams tableParams)
	{
		this(colid, colid + ".lst", tableParams);
	}
	
	/**
	 * standard constructor
	 * @param colid	id of choosen column
	 * @param filelistname	file list name
	 * @param tableParams	incoming tableparams from client
	 */
	public ConfigFileResultImpl(String colid, String filelistname, TableParams tableParams)
	{
		// This constructor leaves the prefix null, so results always go through the filter path.
		super(IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER, tableParams, null);
		m_sconfigName = filelistname;
		m_scolid = colid;
	}

	@Override
	public int countAll(Session session)
	{
		// The result is built lazily on the first count.
		if(!m_hasResult)
		{
			generateResult(session);
		}
		return m_lresult.length;
	}

	@Override
	protected boolean nextRow(Session session)
	{
		m_ipointer++;
		// The pointer starts at -1, so the first call moves to row 0.
		return m_ipointer < m_lresult.length;
	}

	@Override
	public boolean generateResult(Session session)
	{
		// A prefix only applies to sorted lists; unsorted lists take the filter path instead.
		if(m_sprefix != null && !m_bdontSort)
		{
			m_lresult = getFromCachePref(m_sconfigName, m_sprefix, m_bcaseInsensitive);
		}
		else
		{
			m_lresult = getFromCache(session, m_sconfigName, 
				getTableParams() == null ? null : getTableParams().getFilters().getProperty(m_scolid),
						m_bdontSort, m_bcaseInsensitive);
			// Unsorted lists are returned in file order, ignoring any requested sort.
			if(m_bdontSort)
				return true;
			
			if(getTableParams() != null)
			{
				String[] sorts = getTableParams().getSort();
				if(sorts != null && sorts.length > 0)
				{
					// A descending sort on this column reverses the list in place; any other sort
					// keeps ascending order.
					if(("d_" + m_scolid).equals(sorts[0]))
					{
						for (int i = 0; i < m_lresult.length/2; i++)
						{
							String tmp = m_lresult[i];
							m_lresult[i] = m_lresult[m_lresult.length - i - 1];
							m_lresult[m_lresult.length - i - 1] = tmp;
						}
					}
				}
			}
		}	
		
		return true;
	}

	@Override
	public String getFieldValue(Session session, String field, String defaultValue) 
	{
		try
		{
			// Only this column has a value; other fields and positions outside the list give the
			// default.
			if(!m_scolid.equals(field))
			{
				return defaultValue;
			}
			return m_lresult[m_ipointer];
		}
		catch(ArrayIndexOutOfBoundsException _e)
		{
			return defaultValue;
		}
	}

	@Override
	public String[] getFieldValues(Session session, String field)
	{
		// Always one element, which is null when the field is not this column.
		return new String[] { getFieldValue(session, field, null) };
	}
	
	
}
