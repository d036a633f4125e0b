package mellevex.dcprocessing;

import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.PriorIdentifierType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.util.ServerCfg;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.jsputil.PriorToolbox;
import mellevex.jsputil.StudyFinder;
import mellevex.jsputil.StudyToolbox;
import mellevex.reflectioninterface.GetPriorRelevancy;
import mellevex.util.Helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class PriorRetrieveManager
{
	public static final String WSPRIORRELEVANCYCFGFILE = ServerCfg.WSPRIORRETRIEVE.pathString();
	public static String WSDEVICE = "wsDevice";
	public static String ALLOWPACSFALLBACK = "allowPacsFallBack";
	public static final String SYUI = "SYUI";
	public static final String ACCN = "ACCN";
	public static final String PAID = "PAID";

	//true if the WS property name was set.  by default PACS is used.
	public static boolean staticUseWmiForPriorRelevancy()
	{
		// Any value other than the exact string "PACS", including a misspelled one, selects the
		// web service.
		return ! "PACS".equals(IMEnv.getConfigProperty(WSPRIORRELEVANCYCFGFILE, WSDEVICE, "PACS"));
	}

	//Identifies a study as unique as possible. Error prone depending on passed data
	public static class StudyKey
	{
		final public String m_syui;
		final public String m_accn;
		final public String m_paid;

		public StudyKey(String syui)
		{
			m_syui = syui; m_accn = null; m_paid = null;
		}

		public StudyKey(String accn, String paid)
		{
			m_syui = null; m_accn = accn; m_paid = paid;
		}

		@Override
		public boolean equals(Object o)
		{
			// A SYUI-only key never equals an ACCN/PAID key, because both keys must have the same
			// fields null.
			if (o != null && o instanceof StudyKey stk)
			{
				return Helper.equals(m_accn, stk.m_accn)
					&& Helper.equals(m_paid, stk.m_paid)
					&& Helper.equals(m_syui, stk.m_syui);
			}

			return false;
		}

		@Override
		public int hashCode()
		{
			// Summing the hash codes is consistent with equals, because equal keys have the same
			// non-null fields.
			int res = 0;
			if (m_syui != null)
				res = m_syui.hashCode();
			if (m_accn != null)
				res += m_accn.hashCode();
			if (m_paid != null)
				res += m_paid.hashCode();
			return res;
		}

		@Override
		public String toString()
		{
			return "StudyKey( SYUI: " + m_syui + ", ACCN: " + m_accn + ", PAID: " + m_paid + " )";
		}
	}

	private Properties m_wsConfigProps = IMEnv.getConfigProperties(WSPRIORRELEVANCYCFGFILE);
	private int        m_relevThreshold = 50;

	PriorRetrieveConfig m_priorConfig;

	Set<String> m_studies;

	//Map: original study to bookkeeping manager
	private final Map<String, SinglePriorRetrieveManager> m_sprmMap = new HashMap<>();

	StringBuilder m_debug;

	//what process returns if the original study could not be found
	public static final String STUDYMISSING = "Could not find original study";

	public class SinglePriorRetrieveManager
	{
		//true if using the web service
		final boolean m_useWs;
		//if the web service failed, this is its error message. only used if useWs is true
		private String m_wsError = null;
		//Map: StudyKey, relevancy
		//from the web service. valid if useWs is true
		private final Map<StudyKey, Integer> m_priorsMap;

		//UID of the original study
		private final String m_study;

		//Both would be better as one attribute of type RTRV_STATUS

		//UIDs of priors that we should retrieve
		Set<String> m_retrieveStudies = new HashSet<>();
		//UIDs of priors that we should not retrieve
		//At the end it is used up for the Global Limit
		Vector<String> m_noRetrieveStudies = new Vector<>();

		private SinglePriorRetrieveManager(String study)
		{
			m_useWs = false;
			m_study = study;
			m_priorsMap = null;
		}

		/**
		 * Stores a web service error so that process reports it, instead of falling back, for this
		 * study.
		 */
		private SinglePriorRetrieveManager(String study, String wsError)
		{
			m_useWs = true;
			m_study = study;
			m_wsError = wsError;
			m_priorsMap = null;
		}

		private SinglePriorRetrieveManager(String study, Map<StudyKey, Integer> priors)
		{
			m_useWs = true;
			m_study = study;
			m_priorsMap = priors;
		}

		public String getStudy()
		{
			return m_study;
		}

		public boolean isAutoRetrieveStudy(String study)
		{
			return m_retrieveStudies.contains(study);
		}

		//returns true if the key was found, false otherwise
		private boolean checkPriorKey(String syuid, StudyKey priorKey, int relThreshold)
		{
			// A relevancy at or below the threshold means retrieve. A lower number counts as more
			// relevant, so a threshold of 50 retrieves priors scored 0 to 50.
			if ( m_priorsMap.containsKey(priorKey))
			{
				if (m_priorsMap.get(priorKey) <= relThreshold)
					m_retrieveStudies.add(syuid);
				else
					m_noRetrieveStudies.add(syuid);
				return true;
			}

			return false;
		}

		private String processWS(RelevantResult result, Session session)
		{
			if (m_wsError != null)
				return m_wsError;

			while ( result.next(session) )
			{
				String syuid = result.getValue(session, "SYUI");
				if (m_study.equals(syuid))
					continue;

				String accn = result.getValue(session, "ACCN");
				String paid = result.getValue(session, "PAID");

				// Tries the most specific key first: the bare SYUI, then ACCN alone, then ACCN
				// plus PAID. Only one of these can match, depending on how the web service keyed
				// its answer, and the first hit decides.
				if (checkPriorKey(syuid, new StudyKey(syuid), m_relevThreshold))
					continue;
				if (checkPriorKey(syuid, new StudyKey(accn, null), m_relevThreshold))
					continue;
				if (checkPriorKey(syuid, new StudyKey(accn, paid), m_relevThreshold))
					continue;

				Helper.ERRORLOG("WS did not provide relevancy info on " + syuid + ", prior of " + m_study);
			}

			// The caller keeps iterating the same result after this, so the cursor must be
			// rewound. A failed reset is reported as an error string even though the priors were
			// already classified.
			if ( ! result.reset() )
			{
				return "Could not reset result";
			}

			return null;
		}

		public String process(RelevantResult result, Session session)
		{
			if (m_useWs)
				return processWS(result, session);

			String[] fields = m_priorConfig.getFields();
			Properties studyPrp = null;

			//Try to get the study properties
			while ( result.next(session) )
			{
				String syuid = result.getValue(session, "SYUI");
				if ( m_study.equals(syuid))
				{
					studyPrp = new Properties();
					for (int i = 0; i < fields.length; i++)
					{
						String value = result.getValue(session, fields[i]); 
						if ( value != null )
							studyPrp.setProperty(fields[i], value );
					}
				}
				else
				{
					//At this point, any study that isn't our study we assume that it's a prior. One optimization
					//made, is that all studies that are found that match our SYUI is the query don't get added
					//to the priors list, and therefore we don't need to iterate over it later. Another is
					//the priors aren't evaluated if there is nothing to compare against.
					m_noRetrieveStudies.add(syuid);
				}
			}

			// This loop only runs once. Each break leaves it, so it works as a block that lets the
			// legacy lookup skip the archive lookup.
			while ( studyPrp == null )
			{
				// First try the legacy method. If it fails try archived properties...
				studyPrp = StudyToolbox.getStudyProperties(m_study, fields, session);
				if (studyPrp != null )
					break;
					
				 try
				 {
					 Result res =  StudyFinder.getArchiveResultSYUI(m_study, fields, StudyFinder.ARFM_AUTO);
					 if (res.next(session))
					 {
						 studyPrp = new Properties();
						 for (String field : fields)
						 {
							 String val = res.getValue(session, field);
							 if (val != null)
								 studyPrp.setProperty(field, val);	 
						 }
					 }
				 }
				 catch (IMException e)
				 {
					 e.printStackTrace();
				 }
				 break;
			}		
			// The original study's properties are needed to decide which rules apply. Without them
			// no prior can be evaluated, so the method gives up.
			if ( studyPrp == null )
			{
				return STUDYMISSING;
			}

			List<String> ruleIds = m_priorConfig.getConfigEntryNames();
			// Per-rule remaining limits, copied so the config values are not changed. A limit of 0
			// skips the rule. A negative limit never enters the prior loop, because the loop
			// requires limits[i] > 0.
			int[] limits = new int[ruleIds.size()];
			for ( int i = 0; i < ruleIds.size(); i++)
			{
				limits[i] = m_priorConfig.getEntryLimit(ruleIds.get(i));
			}

			for ( int i = 0; i < ruleIds.size(); i++)
			{
				String ruleID = ruleIds.get(i);

				if (m_debug != null)
				{
					m_debug.append("\nCheck Rule " + ruleID + " (remaining limit: " + limits[i] + ")\n");
					m_debug.append(m_priorConfig.getEntryDescription(ruleID) + "\n");
				}

				if ( limits[i] == 0 )
				{
					if (m_debug != null)
					{
						m_debug.append("Rule " + ruleID + " limit already reached - skip\n");
					}
				}
				else if ( ! m_priorConfig.isEntryUsableFor(session, ruleID, studyPrp))
				{
					if (m_debug != null)
					{
						m_debug.append("  Rule " + ruleID + " does not match to current study - skipping\n");
					}
				}
				else if ( ! result.reset() )
				{
					return "Could not reset result";
				}
				else while ( result.next(session) && limits[i] > 0 )
				{
					//if current row is studyID don't compare against itself!
					String studyUID = result.getValue(session, "SYUI", "");
					if ( m_study.equals(studyUID) )
						continue;

					//if this study has already been flagged, don't check it again
					if ( m_retrieveStudies.contains(studyUID) )
						continue;

					//At this point, it doesn't match and it's not already flagged we should check it
					if (m_debug != null)
					{
						//Add current prior UID to debug output
						m_debug.append(" Check study " + studyUID + "\n");
					}
					
					if (m_priorConfig.isPriorMatching(session, ruleID, studyPrp, result, m_debug))
					{
						if (m_debug != null)
						{
							m_debug.append(" Rule " + ruleID + " matches\n");
						}

						m_retrieveStudies.add(studyUID);
						//If we've flagged a new one, we should also remove this one
						//From the backup list so it won't be re-added later.
						m_noRetrieveStudies.remove(studyUID);

						//decrement the rule's limit. if it reaches 0, it is finished.
						if (limits[i] > 0)
						{
							limits[i]--;

							if (m_debug != null)
							{
								m_debug.append(" Decrement limit for rule " + ruleID + "\n");

								if ( limits[i] == 0 )
									m_debug.append("Rule " + ruleID + " limit reached\n");
								else
									m_debug.append(" Remaining limit for rule " + ruleID + ": " + limits[i] + "\n");
							}
						}

						//decrement the limits of the other rules that also match the study retrieved
						for ( int j = i + 1; j < ruleIds.size(); j++)
						{
							// The isEntryUsableFor check here passes ruleID, which is rule i's id,
							// not ruleIds.get(j). Rule i was already found usable, so this test
							// never excludes anything.
							if ( limits[j] > 0 && m_priorConfig.isEntryUsableFor(session, ruleID, studyPrp) && m_priorConfig.isPriorMatching(session, ruleIds.get(j), studyPrp, result, null))
							{
								limits[j]--;
								if (m_debug != null)
								{
									m_debug.append(" Study also matches to rule " + ruleIds.get(j) + ". Decrement limit for rule " + ruleIds.get(j) + " (new limit: " + limits[j] + "\n");
								}
							}
						}
					}
				}
			} //for_rules

			if (m_debug != null)
			{
				m_debug.append("\n");
			}

			//Check if global limit is already reached or if we should still add to the studies list. If the global limit
			//hasn't been reached, use the not relevant list to grab remaining studies.
			int globalNum = m_priorConfig.getGlobalLimit();
			if (m_debug != null)
			{
				m_debug.append("Check if GlobalNum reached: Global Num:" + globalNum + "  Studies to be retrieved: " + m_retrieveStudies.size()+"\n");
			}

			// A global limit of -1 means no limit, and every leftover prior is added. Priors are
			// taken in the order they were first seen in the result. If rules already chose more
			// than the global limit, nothing is added and nothing is removed.
			while ( ! m_noRetrieveStudies.isEmpty() && (globalNum == -1 || m_retrieveStudies.size()<globalNum) )
			{
				//If global limit hasn't been reached pull studies from the not relevant list
				String uid = m_noRetrieveStudies.remove(0);
				m_retrieveStudies.add(uid);

				if (m_debug != null)
				{
					m_debug.append("Mark study " + uid + " to be retrieved [" + m_retrieveStudies.size() + "]");
				}
			}

			if (m_debug != null)
			{
				//Show the final results of the retrieval selection
				m_debug.append(" Studies to be retrieved (" + m_retrieveStudies.size() + ")\n  " + String.join("\n  ", m_retrieveStudies));	
			}

			if ( ! result.reset() )
			{
				return "Could not reset result";
			}

			return null;      
		}
	}

	/**
	 * Builds a full manager for a single study and keeps only its per-study part. Debug output is
	 * not available through this route.
	 */
	public static SinglePriorRetrieveManager createSingleRetrieveManager(Session session, String study)
	{
		Set<String> studySet = new HashSet<>();
		studySet.add(study);
		return new PriorRetrieveManager(session, studySet).getSinglePriorRetrieveManager(study);
	}

	public PriorRetrieveManager(Session session, Set<String> studies)
	{
		this(session, studies, false);
	}

	public PriorRetrieveManager(Session session, Set<String> studies, boolean isDebug)
	{
		this(session, studies, isDebug, false);
	}

	public PriorRetrieveManager(Session session, Set<String> studies, boolean isDebug, boolean forceInternal)
	{
		if ( ! forceInternal && staticUseWmiForPriorRelevancy() )
		{
			try
			{
				String wsDevID = m_wsConfigProps.getProperty(WSDEVICE);

				SettingsFacade settings = (SettingsFacade)Connector.getInstance().get((Caller)SettingsFacade.Caller); 
				BaseDevice device = settings.getDevice(wsDevID);

				if (device == null)
				{
					throw new EPException("GetPriorRelev: Unrecognized device: " + wsDevID);
				}
				//Assert valid web-service device
				if (! (device instanceof WebserviceDevice))
				{
					throw new EPException("GetPriorRelev: Not a Web Service device: " + wsDevID);
				}

				WebserviceDevice wsDevice = (WebserviceDevice)device;
				m_relevThreshold = wsDevice.getRelevancyThreshold();

				Set<StudyKey> skSet = new HashSet<>();
				Map<StudyKey, String> syuiMap = new HashMap<>();

				if (wsDevice.getPriorIdType() == PriorIdentifierType.UID)
				{
					for ( String study : studies )
					{
						StudyKey sk = new StudyKey(study);
						skSet.add(sk);
						syuiMap.put(sk, study);
					}
				}
					
				else if (wsDevice.getPriorIdType() == PriorIdentifierType.ACCNO_MRN)
				{
					// A study with no properties entry makes prpMap.get(study) return null, and
					// this line then throws a NullPointerException. That exception is not caught
					// by the EPException fallback.
					Map<String, Properties> prpMap = StudyToolbox.getStudyProperties(new String[] {"ACCN", "PAID"}, session, studies.toArray(new String[studies.size()]));

					for (String study : studies )
					{
						// Two studies with the same ACCN and PAID produce equal keys. The later
						// study then replaces the earlier one in syuiMap, and the earlier one gets
						// no manager.
						StudyKey sk = new StudyKey(prpMap.get(study).getProperty("ACCN"), prpMap.get(study).getProperty("PAID"));
						skSet.add(sk);
						syuiMap.put(sk, study);
					}
				}
				else
					throw new  RuntimeException("Unknown PriorIdentifierType: " + wsDevice.getPriorIdType());

				Map<StudyKey, Map<StudyKey, Integer> > prMap = GetPriorRelevancy.getPriorRelevancy(skSet, wsDevice);
				// Only studies the web service answered for get a manager.
				// getSinglePriorRetrieveManager returns null for the rest.
				for ( StudyKey sk : prMap.keySet() )
				{
					String syuid = syuiMap.get(sk);
					m_sprmMap.put(syuid, new SinglePriorRetrieveManager(syuid, prMap.get(sk)));
				}

				// The web service path never sets m_priorConfig, m_studies or m_debug. getDebug
				// therefore always reports that no debug info was collected.
				return;
			}
			catch (EPException e)
			{
				Helper.defaultCatch(e);
				// Fallback to the configured rules happens only when the property is exactly
				// "true". Otherwise the device error becomes an unchecked exception for the
				// caller.
				if ( ! "true".equals(m_wsConfigProps.getProperty(ALLOWPACSFALLBACK)) )
				{
					String err = "Querying WS for prior relevancy failed and fallback is not allowed.";
					Helper.ERRORLOG(err);
					throw new RuntimeException(err);
				}
				//fall through to the DB/.cfg way
			}
		}
		
		PriorToolbox.m_retrieveConfigReader.checkAndLoad();
		m_priorConfig = (PriorRetrieveConfig)PriorToolbox.m_retrieveConfigReader.getConfiguration();
		m_studies = new HashSet<>();
		m_studies.addAll(studies);

		for ( String study : studies )
		{
			m_sprmMap.put(study, new SinglePriorRetrieveManager(study));
		}

		m_debug = (isDebug)?new StringBuilder():null;
	}

	public PriorRetrieveManager.SinglePriorRetrieveManager getSinglePriorRetrieveManager(String study)
	{
		return m_sprmMap.get(study);
	}

	public String getDebug()
	{
		return (m_debug==null)?"No debug info was collected":m_debug.toString();
	}

}
