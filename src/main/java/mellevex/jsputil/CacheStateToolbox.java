/*
 * Receives a viewer workstation's report of how much of each study it has cached, compares it with
 * the rows stored for that workstation in the cache table, and writes only what changed. The
 * CacheInfo parameter is parsed into a map from study UID to load percentage, and stored rows for
 * studies no longer reported are deleted in batches. Unless the configured day limit is zero, each
 * selected base study then gets two averages: one over the base study and its relevant priors, and
 * one over every study of the same patient. Patient groupings are built once per request and
 * shared through PatientMap, so further base studies of an already seen patient reuse the first
 * average. Finally every row that differs from its stored version is written with REPLACE.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;
import com.calretro.pacs.toolbox.ServerSettingConst;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CacheStateToolbox {

	/*
	 * following getInput(), nextEOL() and getRateOfStudies()
	 * just parse the input string 
	 */
	private static String getInput( HttpServletRequest request ) throws Throwable {
		// A missing or empty parameter throws, and doWork's catch turns that into a FAILED
		// response.
		String parCacheInfo = request.getParameter( "CacheInfo" );
		if ( parCacheInfo == null||"".equals(parCacheInfo) ) {
			throw new Throwable("Epmty input Error");
		}
		return parCacheInfo;
	}
	
	/**
	 * Returns whichever line break, LF or CR, comes first at or after posBegin, or -1 when neither
	 * occurs; a missing one is set to Integer.MAX_VALUE so that min picks the other, e.g. "a\r\nb"
	 * from 0 gives CR at 1 rather than LF at 2.
	 */
	private static int nextEOL(String inputString, int posBegin) {
        int nextLF= inputString.indexOf('\n', posBegin);
        int nextCR = inputString.indexOf('\r', posBegin);
        if (-1 == nextLF && -1 == nextCR) return -1;
        if (-1 == nextLF) nextLF = Integer.MAX_VALUE;
        if (-1 == nextCR) nextCR = Integer.MAX_VALUE;
        return Math.min(nextLF,nextCR);
	}
    
	/*
	 * structure to hold parsed cache state info
	 */

    private static class CacheStateRow {
		/**
		 * Prior and relevant averages start as null; doWork fills them later, and they stay null
		 * when averaging is switched off.
		 */
		public CacheStateRow(Integer loaded)	{			this(loaded, null, null); 		}
        public CacheStateRow(Integer loaded, Integer priorLoaded, Integer relevantLoaded) {
			m_loaded = loaded;
			m_priorLoaded = priorLoaded;
			m_relevantLoaded = relevantLoaded;
		}
		Integer m_loaded;
		Integer m_priorLoaded;
		Integer m_relevantLoaded;
		
		/**
		 * doWork uses this to skip writing a row identical to the stored one, comparing all three
		 * fields through Helper.equals.
		 */
		@Override public boolean equals(Object other) {
		    if (other == null || !(other instanceof CacheStateRow))
		    	return false;
		    CacheStateRow o = (CacheStateRow) other;
		    return Helper.equals(this.m_loaded, o.m_loaded)
		    		 && Helper.equals(this.m_priorLoaded, o.m_priorLoaded)
		    		 && Helper.equals(this.m_relevantLoaded, o.m_relevantLoaded);
		}
		
	    @Override public String toString() {
	    	return "(LOAD: "+m_loaded+" ,RPLD: "+m_relevantLoaded+" ,PRLD: "+m_priorLoaded+")";
	    }
	}
	
	/*
	 * parses the input string to create the first version
	 * of the state map
	 */
	private static Map<String, CacheStateRow> getRateOfStudies( String inputString ) throws Throwable {
	   Map<String,CacheStateRow> result = new HashMap<String,CacheStateRow>();

       // Input without any StudyUID gives an empty map, so doWork treats every stored row for the
       // workstation as removed.
       int posBegin = inputString.indexOf( "StudyUID" );
	   if ( posBegin == -1 ) return result;
	  
	   int posEnd = inputString.lastIndexOf( "StudyRate" );
	   if ( posEnd == -1 ) {
		  throw new Throwable("End of info of studies not found Error");
	   }

       /*
        * posBegin points to the very first pair of key-value 
        *           "StudyUID 1.2.345.678.90\r\n    StudyRate 100\r\n    ....\r\n StudyRate 0\r\n"
        * posEnd points to the last StudyRate in the info string 
       */
	  
       posEnd = nextEOL(inputString, posEnd );

       // The slice runs from the first StudyUID to the end of the line holding the last StudyRate,
       // or to the end of the input when that line has no line break after it.
       String infoOfStudies = 
    		   posEnd == -1 ? inputString.substring( posBegin ) 
    		                : inputString.substring( posBegin, posEnd );
	   
       // CR and LF are both delimiter characters and empty tokens are never returned, so CRLF
       // pairs and blank lines yield no empty lines.
       StringTokenizer stk = new StringTokenizer(infoOfStudies, "\r\n");
       while( stk.hasMoreTokens() ) {
           String lineSTYIUID = stk.nextToken();
       	   // A block that does not start with a StudyUID line is discarded up to and including its
       	   // next StudyRate line.
       	   if ( !lineSTYIUID.startsWith("StudyUID ") ) {
       		   while( stk.hasMoreTokens() ) {
       			   String astr = stk.nextToken();
       			   if ( astr.startsWith("StudyRate") ) break;
       		   }
       		   continue;
        	}

       	   // The UID is everything after the first space, e.g. "StudyUID 1.2.3" gives "1.2.3".
       	   int sep = lineSTYIUID.indexOf(' ');
       	   String uid = lineSTYIUID.substring(sep+1);
		   if ( !stk.hasMoreTokens() ) break;
		  
		   String lineRate = stk.nextToken();
		   // If the following line is not a StudyRate line it is still consumed and the UID gets
		   // no entry; a repeated UID overwrites the earlier rate.
		   if ( lineRate.startsWith("StudyRate ") ) {
		       sep = lineRate.indexOf(' ');
		       try {
		    	   result.put(uid, new CacheStateRow(Integer.parseInt(lineRate.substring(sep+1))));
		       } catch (NumberFormatException nfe) {/* just ignore values unparseable as integers */	}
		   }
	   }
	
	   return result;
	}

	
	/*
	 * helper iterator code to simplify combining percentages
	 */

	/**
	 * Iterates over the base study followed by the result rows, skipping the base study among them.
	 */

	private static class RRStudyIterator implements Iterator<String> {
		private final RelevantResult m_rr;
		private String m_nextStudy;
		private final Session m_sess;
		private final String m_baseStudy;
		

		/**
		 * The next element starts as the base study itself, so the base is always yielded first,
		 * before any result row is read.
		 */
		public RRStudyIterator(Session sess, RelevantResult rr, String baseStudy) {
			m_rr = rr;
			m_sess = sess;
			m_baseStudy = baseStudy;
			m_nextStudy = baseStudy;
		}

		@Override
		public boolean hasNext() {			return m_nextStudy != null;		}
		@Override
		public String next() {
			String res = m_nextStudy;
			// Each call advances the result one row; a row equal to the base study is skipped by
			// reading one more, so the base is not counted twice, and an exhausted result ends the
			// iteration.
			if (m_rr.next(m_sess)) {
				m_nextStudy = m_rr.getValue(m_sess, "SYUI");
				if (m_baseStudy.equals(m_nextStudy)) { // skip baseStudy
					if (m_rr.next(m_sess))
						m_nextStudy = m_rr.getValue(m_sess, "SYUI");
					else m_nextStudy = null;
				}
			}
			else
				m_nextStudy = null;
			return res;
		}
		}

	/**
	 * Wraps the iterator so countAvg can consume it with a for-each loop.
	 */
	private static class RRStudyIterable implements Iterable<String> {
		private final RelevantResult m_rr;
		private final Session m_sess;
		private final String m_baseStudy;

		public RRStudyIterable(Session sess, RelevantResult rr, String baseStudy) {
			m_rr = rr;
			m_sess = sess;
			m_baseStudy = baseStudy;
		}

		@Override
		public Iterator<String> iterator() {
			return new RRStudyIterator(m_sess, m_rr, m_baseStudy);
		}

	}

	
	/*
	 * calculates an average percentage for iterable
	 * studies according to rateOfStudies hashMap
	 */
	
	private static Integer countAvg(Iterable<String> studies, Map<String,CacheStateRow> rateOfStudies) {
		// Studies missing from the rate map count as 0 and pull the average down, e.g. 100, 50 and
		// an unreported study give (100+50+0)/3 = 50; division truncates, and an empty sequence
		// returns null.
		long sumLoad = 0;
		int cnt = 0;
		for (String syui : studies) {
			++cnt;
			int load = rateOfStudies.containsKey(syui)?rateOfStudies.get(syui).m_loaded:0;
			Helper.DEBUG("updatecachestate.jsp", "    adding "+load+"% for study "+syui);
			sumLoad += load;
		}
		if (cnt == 0) return null;
		return ((int)sumLoad)/cnt;
	}
	
	/*
	 * wrapper for tracking "connected" patients
	 */
	private static class Patient extends HashSet<String> {
	    private static final long serialVersionUID = 1L;
	    
	    
		public Patient(Session sess, String baseStudy) {
			super();
			ListDescriptor ld = new ListDescriptorImpl();
			TableParams tparams = PriorToolbox.createTableParams(ld);
	    	tparams.setCalcOnDemand();
	    	tparams.setPageSize(-1);
	    	RelevantResult rr = PriorToolbox.getPriorResult(sess, ld, baseStudy, 
	    			tparams, 1, null, false);
	    	while(rr.next(sess))
	    		add(rr.getValue(sess, "SYUI"));
	    	
	    	// Guarantees the base study is in the set even when the prior query does not return
	    	// it, so hasStudy finds this patient for it.
	    	if (!contains(baseStudy)) add(baseStudy);
		}
		
		public Integer countPercentage(Map<String,CacheStateRow> rateOfStudies) {
			Helper.DEBUG("updatecachestate.jsp", "    averaging all priors");
			return countAvg(this, rateOfStudies);
		}
		
		public boolean hasStudy(String study) {
			return contains(study);
		}
	}
	
	/*
	 * wrapper for keeping information about patients (percentages & etc)
	 */

	private static class PatientMap {
		
		/**
		 * Scans the known patients for one containing the study; only when none does is a new
		 * patient built, which runs a prior query.
		 */
		private Patient getPatient(Session sess, String baseStudy, Map<String,CacheStateRow> rateOfStudies) {
			for (Patient p : m_map.keySet()) {
				if (p.hasStudy(baseStudy))
					return p;
			}
			// if not found, create
			return addPatient(sess ,baseStudy, rateOfStudies);
		}
		
		private Patient addPatient(Session sess, String baseStudy, Map<String,CacheStateRow> rateOfStudies) {
			Patient p = new Patient(sess, baseStudy);
			// The percentage is computed once, against the rates passed at creation, and reused
			// for every later study of this patient.
			m_map.put(p, p.countPercentage(rateOfStudies));
			return p;
		}
	
		public Integer getPercentage(Session sess, String baseStudy, Map<String,CacheStateRow> rateOfStudies) {
			return m_map.get(getPatient(sess, baseStudy, rateOfStudies));
		}

		private final HashMap<Patient,Integer> m_map = new HashMap<Patient,Integer>();
		
	}
	
	/*
	 * main working method, called from jsp
	 */
	
	private static String cacheTable = EntryLayoutFactory.cacheTable;
	
	/**
	 * Answers 403 when the ViewerClient header is missing, sets sendUpdates to false for an
	 * unregistered viewer, and prints OK at once for a noChange call.
	 */
	public static void doWork( Session sess , HttpServletRequest request, HttpServletResponse response ) throws IOException {
		final SettingsFacade settings = ServiceContainer.getSettings();
		String viewerId = request.getHeader("ViewerClient");
		if( null == viewerId ) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		boolean bRegisteredViewer = settings.isRegisteredViewer(viewerId);
		if( bRegisteredViewer == false ) {
			Helper.DEBUG("updatecachestate.jsp", "unregistered call from "+viewerId);
			response.setHeader("sendUpdates", "false");
			return;
		}
		
		if( "true".equals(request.getParameter("noChange")) ) {
			Helper.DEBUG("updatecachestate.jsp", "noChange call");
			response.getWriter().println("OK");
			return;
		}

		try {
			Helper.DEBUG("updatecachestate.jsp", "workstationID="+viewerId);
			Map<String, CacheStateRow> newStateMap = getRateOfStudies( getInput( request ) );
			Set<String> removedStudies = new HashSet<String>();
			Map<String, CacheStateRow> oldStateMap = new HashMap<String, CacheStateRow>();
			
			boolean didChange = false;
			try (SmartPreparedStatement prev = EPDBConnector
					.getCachedSpsWithParams("SELECT SRCSTUDY, LOADED, PRIORLOADED,RELEVANTLOADED FROM " + cacheTable + " WHERE WSID = ?", viewerId);
					ResultSet rs = prev.executeQuery()) {
				// A stored study missing from the new report is marked for deletion; otherwise
				// only a changed LOADED value counts as a change here, while the averages are not
				// compared at this point.
				while( rs.next() ) {
					String study = rs.getString("SRCSTUDY");
					if (!newStateMap.containsKey(study)) {
						removedStudies.add(study); // delete this from backing table
						didChange = true;
						continue;
					}
					
					// getInt returns 0 for SQL NULL, so a null LOADED is read as 0.
					Integer loaded = rs.getInt("LOADED");
					if (!loaded.equals(newStateMap.get(study).m_loaded))
						didChange = true;
					
					Integer priorLoaded = rs.getInt("PRIORLOADED");
					// wasNull refers to the column read just before, so it has to follow its own
					// getInt directly.
					if (rs.wasNull()) priorLoaded = null;
					
					Integer relevantLoaded = rs.getInt("RELEVANTLOADED");
					if (rs.wasNull()) relevantLoaded = null;
					
					oldStateMap.put(study, new CacheStateRow(loaded, priorLoaded, relevantLoaded));
				}
			}
			// this is a cheap trick to not add newly added one on top of those that were removed
			didChange |= (newStateMap.size() > oldStateMap.size() - removedStudies.size());
			
			if (!didChange) {
				Helper.DEBUG("updatecachestate.jsp", "nothing seems to have changed, skipping updating");
				// Returning here leaves the response without the final OK line.
				return;
			}

			/*
			 * deleting removed studies.
			 */
			
			Vector<String> delParams = new Vector<String>();
			// The first parameter is always WSID, followed by at most 40 UIDs; e.g. 95 removed
			// studies give two deletes of 40 and a final one of 15.
			delParams.add(viewerId);
			for(String study : removedStudies){
				delParams.add(study);
				if (delParams.size() < 41) // up to 40 studies can be in a single in clause
					continue;
				EPDBConnector.executeCachedUpdate("DELETE FROM "+cacheTable+" WHERE WSID=? AND SRCSTUDY in "+SpsTools.createInClause(40), delParams);
				delParams.clear();
				delParams.add(viewerId); //reset to only store WSID
			}
			// More than the single WSID parameter means some UIDs are still left over from the
			// batching loop.
			if (delParams.size() > 1) // means that there are remains in delParams  
				EPDBConnector.executeCachedUpdate("DELETE FROM "+cacheTable+" WHERE WSID=? AND SRCSTUDY in "+SpsTools.createInClause(delParams.size()-1), delParams);

			// OK, let's update all rows in new cache

			int limitDays = ServerSettingConst.PRIOR_CACHESTATE.m_default;
			// PRIOR_CACHESTATE in collect.cfg overrides the default; an unparseable value is
			// logged and the default kept.
			String limitDaysStr = IMEnv.getConfigProperty(
					IMEnvBase.getEnv("PRIOR_VAR")+"/collect.cfg", "PRIOR_CACHESTATE");
			if (null!=limitDaysStr) {
				try {limitDays = Integer.parseInt(limitDaysStr);
				} catch (Throwable th) {
					Helper.defaultCatch(th);
				} // we just won't care, just use default
			}

			// Zero skips averaging, so new rows keep null averages; a positive value averages
			// stored studies dated within that many days, and a negative one averages every
			// reported study.
			if (limitDays != 0) {
				PatientMap patientMap = new PatientMap();

                Set<String> combinedBaseStudies = new HashSet<String>();
				if (limitDays > 0) {
					// This reads the table before this request's rows are written, so studies
					// reported for the first time are not selected; a failing query is logged and
					// leaves the set as far as it got.
					StringBuilder query = new StringBuilder(
							"select SRCSTUDY from "+cacheTable+" natural join "+EntryLayoutFactory.studyTable+" where WSID = ?");
					query.append(IMType.getTypeForColid("DATE")
							.filterSQLClauseAND(sess, IMBaseFieldManagerImpl.staticGetVR("DATE"),
							IMBaseFieldManagerImpl.staticGetDbName("DATE"),
							"(-" + limitDays + " days)()()",false));
					try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query.toString(), viewerId); ResultSet rs = sps.executeQuery()) {
				        while( rs.next() ) { combinedBaseStudies.add( rs.getString("SRCSTUDY") ); }
					} catch (Throwable th) {
						Helper.defaultCatch(th);
					}
				} else
					combinedBaseStudies = newStateMap.keySet();

				ListDescriptor ld = new ListDescriptorImpl();
				TableParams tparams = PriorToolbox.createTableParams(ld);
		    	tparams.setCalcOnDemand();
		    	tparams.setPageSize(-1);
		    	
		    	Helper.DEBUG("updatecachestate.jsp", "newStateMap is "+Helper.toString(newStateMap));
		    	Helper.DEBUG("updatecachestate.jsp", "combinedBaseStudies is "+Helper.toString(combinedBaseStudies));
				
				for (String baseStudy : combinedBaseStudies) {
					Helper.DEBUG("updatecachestate.jsp", "  updating baseStudy "+baseStudy);
					RelevantResult rr = PriorToolbox.getPriorResult(sess, ld, baseStudy, 
							tparams, 9, null, false);
			    	// The relevant average covers the base study plus its relevant priors, rated
			    	// from the new report.
			    	Integer relevAvg = countAvg(new RRStudyIterable(sess, rr, baseStudy), newStateMap);
			    	
			    	if (relevAvg == null) {
			    		Helper.ERRORLOG("Failed to collect local priors for study "+baseStudy);
			    		continue;
					}
			    	CacheStateRow newState = newStateMap.get(baseStudy);
			    	// The averages are written into the new map's row so the REPLACE step below
			    	// stores them.
			    	newState.m_relevantLoaded = relevAvg;
					newState.m_priorLoaded = patientMap.getPercentage(sess, baseStudy, newStateMap);
					Helper.DEBUG("updatecachestate.jsp","  combined RPLD is "+relevAvg+", PRLD is "+newState.m_priorLoaded);
				}
			}

			// WSID is bound once as parameter 1; a study with no stored row compares unequal to
			// null and is always written.
			try (SmartPreparedStatement repl = EPDBConnector.getCachedSps("REPLACE INTO "+cacheTable+" ( WSID, SRCSTUDY, LOADED, PRIORLOADED, RELEVANTLOADED ) VALUES (?,?,?,?,?)")) {
				repl.setStringArg(1, viewerId);
				for (String uid : newStateMap.keySet()) {
					CacheStateRow newState = newStateMap.get(uid);
					if (newState.equals(oldStateMap.get(uid)))
						continue;
					repl.setStringArg(2, uid);
					repl.setIntArg(3, newState.m_loaded);
					repl.setObjArg(4, newState.m_priorLoaded);
					repl.setObjArg(5, newState.m_relevantLoaded);
					repl.executeUpdate();
				}
			}	
		}
		catch( Throwable t ) {
		   // Execution continues after this catch, so the response also gets the OK line printed
		   // below.
		   Helper.DEBUG(t);
		  response.getWriter().println("FAILED - "+t.getMessage());
		}
		
        Helper.DEBUG("updatecachestate.jsp","--- Finished, OK");
		response.getWriter().println("OK");
	}
}
