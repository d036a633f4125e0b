/*
 * Carries a forwarding request for a batch of studies. When run locally, it hands the studies,
 * user, devices, per-device flags and optional series and object filters to the phonebook's
 * studyForwarder. Every constructor ends in the eight-argument one, which builds a device-keyed
 * map from a single flag whenever the matching map is null. getClone rebuilds an instance from the
 * same field references, and combineResults merges the per-target result sets into one set.
 */
package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.iface.RmiHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StudyForwarderExecutable extends AbstractStudySetExecutable<String>
{
	/**
	 * Static, so it is fetched once when the class loads and is not serialized with the instance.
	 */
	protected static final RmiHelper HELPER=RmiSubstituteStub.getHelper();

	public static final String CALLNAME="StudyExecutable.StudyForwarder";
	private static final long serialVersionUID = 1L;

	final private String m_user;
	final private HashMap<String,Boolean> m_keepSendingUpdatesMap;
	final private HashMap<String,Boolean> m_reportOnlyMap;
	final private String[] m_devices;
	private List<String> m_seriesUIDs = null;
	private Set<String> m_objectFileNames = null;
	
	
	public StudyForwarderExecutable(String[] devices, String user, boolean keepSendingUpdates,boolean reportOnly)
	{
		this(devices, user, null, keepSendingUpdates, null, reportOnly);
	}
	public StudyForwarderExecutable(String[] devices, String user, HashMap<String,Boolean> keepSendingUpdatesMap,HashMap<String,Boolean> reportOnlyMap)
	{
		this(devices, user, keepSendingUpdatesMap, false, reportOnlyMap, false);
	}
	
	public StudyForwarderExecutable(String[] devices, String user, HashMap<String,Boolean> keepSendingUpdatesMap,HashMap<String,Boolean> reportOnlyMap, List<String> seriesUIDs, Set<String> objectFileNames)
	{
		this(devices, user, keepSendingUpdatesMap, false, reportOnlyMap, false, seriesUIDs, objectFileNames);
	}
	public StudyForwarderExecutable(String[] devices, String user, HashMap<String,Boolean> keepSendingUpdatesMap,boolean keepSendingUpdates,HashMap<String,Boolean> reportOnlyMap, boolean reportOnly)
	{
		this(devices, user, keepSendingUpdatesMap, keepSendingUpdates, reportOnlyMap, reportOnly, null, null);
	}
	public StudyForwarderExecutable(String[] devices, String user, HashMap<String,Boolean> keepSendingUpdatesMap,boolean keepSendingUpdates,HashMap<String,Boolean> reportOnlyMap, boolean reportOnly, List<String> seriesUIDs, Set<String> objectFileNames)
	{
		super(ExecType.HUB);
		
		m_user=user;
		m_devices=devices;
		m_seriesUIDs = seriesUIDs;
		m_objectFileNames = objectFileNames;
		// Example: devices {"A","B"}, keepSendingUpdates true and a null map give {A=true,
		// B=true}; a non-null map is kept as given and the boolean is ignored. The report-only
		// flags follow the same rule.
		if (keepSendingUpdatesMap==null)
		{
			m_keepSendingUpdatesMap = new HashMap<String,Boolean>();
			for (String device:devices)
				m_keepSendingUpdatesMap.put(device, keepSendingUpdates);
		}
		else 
			m_keepSendingUpdatesMap=keepSendingUpdatesMap;
		
		if (reportOnlyMap==null)
		{
			m_reportOnlyMap = new HashMap<String,Boolean>();
			for (String device :devices)
				m_reportOnlyMap.put(device, reportOnly);
		}
		else
			m_reportOnlyMap = reportOnlyMap;

	}
	
	
	@Override
	public HashSet<String> runLocal(RMIContext context) throws Exception 
	{
		// The filters are null unless a constructor that takes them was used.
		HELPER.DEBUG("runLocal runs, seriesuids:"+ HELPER.toString(m_seriesUIDs)+" objectfilenames:"+HELPER.toString(m_objectFileNames));	
		return RmiSubstituteStub.getPhonebook().studyForwarder(context, m_devices, m_studies, m_user,m_keepSendingUpdatesMap,m_reportOnlyMap, m_seriesUIDs, m_objectFileNames);
	}


	@Override
	protected StudyForwarderExecutable getClone() 
	{
		// Maps and filters are shared by reference. Because both maps are non-null here, the false
		// flags supplied by the chained constructor are never used.
		return new StudyForwarderExecutable(m_devices, m_user, m_keepSendingUpdatesMap,m_reportOnlyMap, m_seriesUIDs, m_objectFileNames);
	}


	@Override
	protected HashSet<String> combineResults(
			Map<String, HashSet<String>> res) 
	{
		return combineSetResultsUnion(res);
	}
	@Override
	public String getCallName() {
		return CALLNAME;
	}
}
