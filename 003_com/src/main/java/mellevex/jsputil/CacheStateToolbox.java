/*
 * Handles a cache-state report posted by a viewer workstation, identified by the ViewerClient
 * header, and stores per-study load percentages for that workstation in the cache table. doWork
 * parses the CacheInfo parameter into a map from study UID to CacheStateRow, compares it with the
 * stored rows, deletes studies no longer reported and stops early when nothing changed. Unless the
 * configured day limit is zero, it then fills each selected base study's relevant-prior average
 * via RRStudyIterable and its patient-wide average via PatientMap, both computed by countAvg.
 * Finally only rows that differ from the stored ones are written back.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ServerSettingConst;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CacheStateToolbox { 
    /**
     * A missing or empty CacheInfo parameter throws, which doWork reports as a failure.
     */
    private static String getInput(HttpServletRequest request) throws Throwable {
        String parCacheInfo = request.getParameter("CacheInfo");
        if ( null != parCacheInfo && !"".equals(parCacheInfo) ) {
            return parCacheInfo;
        }

        throw new Throwable("Epmty input Error");
    }

    /**
     * Returns the index of the earliest CR or LF at or after posBegin, or -1 if neither occurs;
     * for the text a, b, CR, c, LF searched from 0, the CR at index 2 wins.
     */
    private static int nextEOL(String inputString, int posBegin) {
        int nextLF = inputString.indexOf((char)0xa, posBegin);
        int nextCR = inputString.indexOf((char)0xd, posBegin);
        if ( -1 == nextLF && -1 == nextCR ) {
            return -1;
        } else if ( -1 == nextLF ) {
            nextLF = Integer.MAX_VALUE;
        } else if ( -1 == nextCR ) {
            nextCR = Integer.MAX_VALUE;
        }

        return Math.min(nextLF, nextCR);
    }

    /**
     * One stored row: m_loaded is the study's own reported percentage, while the other two hold
     * the patient-wide and relevant-prior averages and stay null until doWork computes them.
     */
    private static class CacheStateRow {
        CacheStateRow(Integer loaded) {
            this(loaded, null, null);            
        }
        CacheStateRow(Integer loaded, Integer priorLoaded, Integer relevantLoaded) {
            m_loaded = loaded;
            m_priorLoaded = priorLoaded;
            m_relevantLoaded = relevantLoaded;
        }
        Integer m_loaded;   // %
        Integer m_priorLoaded;
        Integer m_relevantLoaded;

        @Override
        public boolean equals(Object other) {
            // All three fields take part, so a row whose averages changed counts as different and
            // gets rewritten.
            if(other == null || !(other instanceof CacheStateRow)) return false;
            CacheStateRow o = (CacheStateRow) other;
            return Helper.equals(m_loaded, o.m_loaded) &&
                   Helper.equals(m_priorLoaded, o.m_priorLoaded) &&
                   Helper.equals(m_relevantLoaded, o.m_relevantLoaded);
        }

        @Override
        public String toString() {
            return "(LOAD: "+m_loaded+" ,RPLD: "+m_relevantLoaded+" ,PRLD: "+m_priorLoaded+")";
        }
    }

    private static Map<String, CacheStateRow> getRateOfStudies(String inputString) throws Throwable {
        // load string like 
        // CacheInfo=Revision 1\rStudyUID 1.2.3.4.1\rStudyRate 12\rStudyUID 1.2.3.4.2\rStudyRate 16\rStudyUID 1.2.3.4.3\rStudyRate 10\r.
        // and returns Map of DICOM UIDs vs the percentage values
        Map<String, CacheStateRow> result = new HashMap<String, CacheStateRow>();
        int posBegin = inputString.indexOf("StudyUID");
        if ( -1 == posBegin ) {
            return result;
        }

        String infoOfStudies;
        // The section runs from the first StudyUID to the end of the line holding the last
        // StudyRate; a StudyUID with no StudyRate anywhere after it throws.
        int posEnd = inputString.lastIndexOf("StudyRate");
        if ( -1 == posEnd ) {
            throw new Throwable("End of info of studies not found Error");
        }

        posEnd = nextEOL(inputString, posEnd);
        if ( -1 == posEnd ) {
            infoOfStudies = inputString.substring(posBegin);
        } else {
            infoOfStudies = inputString.substring(posBegin, posEnd);
        }

        // Using CR and LF as delimiters also drops blank lines, so CRLF line endings parse the
        // same as single ones.
        StringTokenizer stk = new StringTokenizer(infoOfStudies, "\r\n");
        while ( stk.hasMoreTokens() ) {
            String lineSTYIUID = stk.nextToken();
            // A line that does not start a study makes the parser skip forward past the next
            // StudyRate line, dropping that orphan rate.
            if ( !lineSTYIUID.startsWith("StudyUID ") ) {
                // skip rate if we miss study
                while ( stk.hasMoreTokens() ) {
                    if ( stk.nextToken().startsWith("StudyRate") ) {
                        break;
                    }
                }
                continue;
            }

            int sep = lineSTYIUID.indexOf(' ');
            String uid = lineSTYIUID.substring(sep + 1);
            if ( !stk.hasMoreTokens() ) {
                break;
            }

            String lineRate = stk.nextToken();
            // When the line after a UID is not a rate, both lines are dropped and parsing
            // continues with the following line.
            if ( !lineRate.startsWith("StudyRate ") ) {
                continue;
            }

            sep = lineRate.indexOf(' ');
            try {
                // A rate that is not an integer drops that study; a UID reported twice keeps the
                // later rate.
                result.put(uid, new CacheStateRow(Integer.parseInt(lineRate.substring(sep + 1))));
            } catch ( NumberFormatException nfe ) {
            }
        }

    return result;
    }

    /**
     * Yields the base study first, then the SYUI of each row of the relevant result, skipping a
     * row equal to the base study so it is not counted twice. Every iterator advances the same
     * RelevantResult, so only the first pass over it sees the rows.
     */
    static private class RRStudyIterator implements Iterator<String>
    {
        private final RelevantResult m_rr;
        private String m_nextStudy;
        private final Session m_sess;
        private final String m_baseStudy;

        public RRStudyIterator(Session sess, RelevantResult rr, String baseStudy)
        {
            m_rr = rr;
            m_sess = sess;
            m_baseStudy = baseStudy;
            m_nextStudy = baseStudy;
        }
        @Override public boolean hasNext() { return m_nextStudy != null; }
        @Override public String next() 
        {
            String res = m_nextStudy;
            // Looks one row ahead so hasNext can answer from m_nextStudy alone.
            if ( m_rr.next(m_sess) )
            {
                m_nextStudy = m_rr.getValue(m_sess, "SYUI");
                if ( m_baseStudy.equals(m_nextStudy) )
                {
                    if ( m_rr.next(m_sess) )
                        m_nextStudy = m_rr.getValue(m_sess, "SYUI");
                    else
                        m_nextStudy = null;
                }
            }
            else
                m_nextStudy = null;
            return res;
        }
    }
    static private class RRStudyIterable implements Iterable<String>
    {
        private final RelevantResult m_rr;
        private final Session m_sess;
        private final String m_baseStudy;
        public RRStudyIterable(Session sess, RelevantResult rr, String baseStudy)
        {
            m_rr = rr;
            m_sess = sess;
            m_baseStudy = baseStudy;
        }
        @Override public Iterator<String> iterator() { return new RRStudyIterator(m_sess, m_rr, m_baseStudy); }
    }

    /**
     * Integer mean of m_loaded over the studies, counting a study absent from rateOfStudies as 0:
     * loads 100 and 50 plus one unknown study give 150 / 3 = 50. Returns null only when the
     * iterable yields nothing.
     */
    private static Integer countAvg(Iterable<String> studies, Map<String, CacheStateRow> rateOfStudies) 
    {
        long sumLoad=0;
        int cnt=0;
        for(String syui : studies)
        {
            cnt++;
            int load = rateOfStudies.containsKey(syui) ? rateOfStudies.get(syui).m_loaded : 0;
            Helper.DEBUG("updatecachestate.jsp",
                "    adding "+load+"% for study "+syui);
            sumLoad += load;
            
        }
        if ( cnt == 0 ) return null;
        return (int)sumLoad / cnt;
    }


    /**
     * The set of every SYUI that PriorToolbox returns for the base study with the arguments shown,
     * plus the base study itself, so it is never empty.
     */
    static private class Patient extends HashSet<String>
    {
        private static final long serialVersionUID = 1L;

        public Patient(Session sess, String baseStudy)
        {
            ListDescriptor ld = new ListDescriptorImpl();
            TableParams tparams = PriorToolbox.createTableParams(ld);
            tparams.setCalcOnDemand();
            tparams.setPageSize(-1);
            RelevantResult rr = PriorToolbox.getPriorResult(sess, ld, baseStudy, tparams, 1, null, false);

            while (rr.next(sess)) 
            {
                add(rr.getValue(sess, "SYUI"));
            }
            if ( !contains(baseStudy) )
                add(baseStudy);
        }
        public Integer countPercentage(Map<String, CacheStateRow> rateOfStudies) 
        {
            Helper.DEBUG("updatecachestate.jsp", "    averaging all priors");
            return countAvg(this, rateOfStudies);
        }
        public boolean hasStudy(String study) { return contains(study); }
    }
    
    /**
     * Caches one average per Patient set, so base studies found in the same set share a single
     * prior lookup and calculation. Sets are not changed after construction, so their
     * content-based hash stays valid as a map key.
     */
    static private class PatientMap 
    {
        private final HashMap<Patient, Integer> m_map = new HashMap<Patient, Integer>();
        private Patient getPatient(Session sess, String baseStudy, Map<String, CacheStateRow> rateOfStudies)
        {
            // Linear scan: the first cached set containing baseStudy is reused; only when none
            // does is a new set built and averaged.
            for(Patient p : m_map.keySet())
            {
                if ( p.hasStudy(baseStudy) ) return p;
            }
            return addPatient(sess, baseStudy, rateOfStudies);
        }
        private Patient addPatient(Session sess, String baseStudy, Map<String, CacheStateRow> rateOfStudies)
        {
            Patient p = new Patient(sess, baseStudy);
            m_map.put(p, p.countPercentage(rateOfStudies));
            return p;
        }
        public Integer getPercentage(Session sess, String baseStudy, Map<String, CacheStateRow> rateOfStudies)
        {
            return m_map.get(getPatient(sess, baseStudy, rateOfStudies));
        }

    }

    private static String cacheTable=EntryLayoutFactory.cacheTable;

    static public void doWork(Session sess, HttpServletRequest request, HttpServletResponse response) throws IOException {

        Map<String, CacheStateRow> newStateMap;

        SettingsFacade settings = ServiceContainer.getSettings();
        String viewerId=request.getHeader("ViewerClient");
        // Without the header the request is refused with 403 and nothing else happens.
        if(null==viewerId) {
        	response.setStatus(403); // Forbidden
        	return;
        }
        boolean bRegisteredViewer = settings.isRegisteredViewer(viewerId);

        if ( !bRegisteredViewer ) 
        {
            Helper.DEBUG("updatecachestate.jsp", "unregistered call from "+viewerId);
            // An unregistered viewer gets sendUpdates=false and no body.
            response.setHeader("sendUpdates","false");
            return;
        }

        // With noChange=true the viewer only gets OK and no stored state is touched.
        if ( "true".equals( request.getParameter("noChange") ) )
        {
            Helper.DEBUG("updatecachestate.jsp", "noChange call");
            response.getWriter().println("OK");
            return;
        }

        try {
            Helper.DEBUG("updatecachestate.jsp", "workstationID="+viewerId);
            newStateMap = getRateOfStudies(getInput(request));
            Set<String> removedStudies = new HashSet<String>();
            Map<String, CacheStateRow> oldStateMap = new HashMap<String, CacheStateRow>();
            boolean didChange = false;
            Connection imDB = IMEnv.getDB();
            try (final PreparedStatement prev = imDB.prepareStatement(
                    "SELECT SRCSTUDY, LOADED, PRIORLOADED,RELEVANTLOADED FROM "+cacheTable+" WHERE WSID = ?")
                ) {

                prev.setString(1, viewerId);
                try (ResultSet rs = prev.executeQuery()) {
                    while ( rs.next() ) 
                    {
                        String study = rs.getString("SRCSTUDY");
                        // A stored study absent from the new report is queued for deletion and
                        // kept out of oldStateMap.
                        if ( !newStateMap.containsKey(study) )
                        {
                            removedStudies.add(study);
                            didChange = true;
                            continue;
                        }
                        // getInt returns 0 for NULL, so a NULL LOADED reads as 0; the two average
                        // columns are checked with wasNull and restored to null.
                        Integer loaded = rs.getInt("LOADED");
                        if ( !loaded.equals(newStateMap.get(study).m_loaded) )
                        {
                            didChange = true;
                        }
                        Integer priorLoaded = rs.getInt("PRIORLOADED");
                        if(rs.wasNull()) priorLoaded = null;
                        Integer relevantLoaded = rs.getInt("RELEVANTLOADED");
                        if(rs.wasNull()) relevantLoaded = null;
                        oldStateMap.put(study,new CacheStateRow(loaded, priorLoaded, relevantLoaded));
                    }
                }
            }

            // oldStateMap already excludes removed studies, so when nothing was removed this is
            // true exactly when the report holds studies the table lacked; for example 4 stored,
            // none removed and 5 reported gives 5 > 4.
            didChange |= (newStateMap.size() > oldStateMap.size() - removedStudies.size());
            if ( !didChange ) 
            {
                Helper.DEBUG("updatecachestate.jsp",
                    "nothing seems to have changed, skipping updating");
                return;
            }

            try (PreparedStatement del = imDB.prepareStatement(
                    "DELETE FROM "+cacheTable+" WHERE WSID=? AND SRCSTUDY=?")) {
                for(String study : removedStudies)
                {
                    del.setString(1, viewerId);
                    del.setString(2, study);
                    del.executeUpdate();
                }
            }

            // PRIOR_CACHESTATE from collect.cfg overrides the built-in default; a value that does
            // not parse keeps the default.
            final int limitDays;
            {
            	int def=ServerSettingConst.PRIOR_CACHESTATE.m_default;
            	String cfg=IMEnv.getConfigProperty(IMEnvBase.getEnv("PRIOR_VAR")+"/collect.cfg", "PRIOR_CACHESTATE");
            	if (null!=cfg) {
            		try {
            			def=Integer.parseInt(cfg);
            		} catch (Throwable th) {
            			Helper.defaultCatch(th);
            		}
            	}
            	limitDays=def;
            }

            // Zero skips all average calculation, so every row is written with null averages as
            // parsed.
            if ( limitDays != 0 )
            {
            	Set<String> combinedBaseStudies;

	            PatientMap patientMap = new PatientMap();
            	// A positive limit takes base studies from this workstation's stored rows,
            	// filtered on DATE by the clause IMType builds from a minus limitDays days range;
            	// a negative limit uses every reported study.
            	if (limitDays>0) {
            		combinedBaseStudies = new HashSet<String>();
            		StringBuilder query = new StringBuilder(
            			"select SRCSTUDY from "+cacheTable+" natural join "+EntryLayoutFactory.studyTable+
            			" where WSID = ?");
            		query.append(
            			IMType.getTypeForColid("DATE").filterSQLClauseAND(sess,
            	        	IMBaseFieldManagerImpl.staticGetVR("DATE"), 
            	        	IMBaseFieldManagerImpl.staticGetDbName("DATE"), 
            	        	"(-"+limitDays+" days)()()", false
            			)
            		);
            		PreparedStatement ps2= IMEnv.getDB().prepareStatement(query.toString());
	                ps2.setString(1, viewerId);
	                try (ResultSet rs0=ps2.executeQuery()) {
	                	while(rs0.next()) combinedBaseStudies.add(rs0.getString("SRCSTUDY"));
	                } catch (Throwable th) {
	                	Helper.defaultCatch(th);
	                }
            	} else {
            		combinedBaseStudies = newStateMap.keySet();
            	}

                ListDescriptor ld = new ListDescriptorImpl();
                TableParams tparams = PriorToolbox.createTableParams(ld);
                tparams.setCalcOnDemand();
                tparams.setPageSize(-1);

                Helper.DEBUG("updatecachestate.jsp",
                	"newStateMap is "+Helper.toString(newStateMap));
                Helper.DEBUG("updatecachestate.jsp",
                	"combinedBaseStudies is "+Helper.toString(combinedBaseStudies));

                for(String baseStudy : combinedBaseStudies)
                {
                    Helper.DEBUG("updatecachestate.jsp",
                    	"  updating baseStudy "+baseStudy);
                    RelevantResult rr = PriorToolbox.getPriorResult(sess, ld, baseStudy, tparams, 9 , null, false);
                    final Integer relevAvg;
                    // relevAvg averages the base study and its relevant priors; the patient
                    // average comes from the shared PatientMap, so the studies of one patient are
                    // looked up once.
                    if (null == (relevAvg = countAvg(new RRStudyIterable(sess, rr, baseStudy), newStateMap))) {
                        Helper.ERRORLOG( "Failed to collect local priors for study "+baseStudy );
                    } else {
                    	CacheStateRow newState=newStateMap.get(baseStudy);
                    	// update relevant
                    	newState.m_relevantLoaded = relevAvg;
                    	// now patients
                    	newState.m_priorLoaded = patientMap.getPercentage(sess, baseStudy, newStateMap);
                    	Helper.DEBUG("updatecachestate.jsp", 
                    		"  combined RPLD is "+relevAvg+", PRLD is "+
                    			newState.m_priorLoaded);
                    }
                }
            }

            try(final PreparedStatement repl = imDB.prepareStatement(
                    "REPLACE INTO "+cacheTable+" ( WSID, SRCSTUDY, LOADED, PRIORLOADED, RELEVANTLOADED ) VALUES (?,?,?,?,?)")
                ) {

	            for ( String uid: newStateMap.keySet() )
	            {
                    final CacheStateRow newState = newStateMap.get(uid);
                    // Unchanged rows are skipped; a study with no stored row compares against null
                    // and is always written.
                    if ( newState.equals(oldStateMap.get(uid)) ) continue;  // no change
	                repl.setString(1, viewerId);
	                repl.setString(2, uid);
	                repl.setInt(3, newState.m_loaded);
                    // setObject lets a null average be stored as SQL NULL.
                    repl.setObject(4, newState.m_priorLoaded);
                    repl.setObject(5, newState.m_relevantLoaded);
	                repl.executeUpdate();
	            }
            }                
        } 
        catch ( Throwable t ) 
        {
            Helper.DEBUG(t);
            response.getWriter().println("FAILED - "+t.getMessage());
        }

        Helper.DEBUG("updatecachestate.jsp", "--- Finished, OK");
        response.getWriter().println("OK");
    }
}
