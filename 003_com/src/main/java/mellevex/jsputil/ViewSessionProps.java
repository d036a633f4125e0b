/*
 * Keeps per-view-session state for a viewer client and answers the client's periodic activity
 * check from it. The state is serialized to a ".prp" file in the LOGIN_TMP directory.
 * doActivitySignChecks reads the saved state, works out which studies need lock, fingerprint or
 * study-state data, and gathers all of it in one StudiesPropsCollector run. It then turns the
 * answers into response headers and "# ..." lines on the JSP writer. Patient study groups and the
 * main study chosen for each group link prior-study state changes back to one main study; the
 * group cache is transient and is rebuilt on demand after a read.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.call.studybatch.StudiesPropsCollector;
import com.calretro.rmisubstitute.param.RmiStudyState;
import com.calretro.rmisubstitute.param.SPCResult;

import mellevex.dcprocessing.StudyNotes;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * Instances are written whole with Java serialization, so every non-transient field, including
 * nested StudyState and ETagCacheElement values, must stay serializable.
 */
public class ViewSessionProps implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Wraps one RmiStudyState and renders it as JSON; the "Remote" type marks a study whose
	 * properties could not be read.
	 */
	public static class StudyState implements Serializable, JsonObject{

		protected final RmiStudyState m_rmiStudyState;
		
		private static final String PRP_TYPE = "type";
		private static final String PRP_ISFINAL = "isFinal";
		private static final String PRP_ATNO = "ATNO";
		private static final String PRP_NOTES = "notes";
		private static final long serialVersionUID = 1L;

		/**
		 * A TreeSet is used, so the IDs come back sorted and duplicate IDs collapse to one.
		 */
		private static Set<String> getNoteIDs(List<StudyNotes.Note> notes){
			Set<String> noteIDs = new TreeSet<>();
			for(StudyNotes.Note note : notes){
				noteIDs.add(note.getId());
			}
			return noteIDs;
		}
		
		/**
		 * Either argument that fails to parse counts as zero, so add("3", "x") gives 3 and
		 * add(null, null) gives 0; the sum is plain int addition.
		 */
		public static final int add(String num1, String num2){
			int n1 = 0, n2 = 0;
			try{
				n1 = Integer.parseInt(num1);
			}catch(Throwable e){}
			try{
				n2 = Integer.parseInt(num2);
			}catch(Throwable e){}
			return n1+n2;
		}
		
		public final static String REMOTE = "Remote";
		public final static String STUDY = "Study";
		public final static String ORDER = "Order";
		
		public StudyState(RmiStudyState rss){
			m_rmiStudyState = rss;
		}
		
		public StudyState(String type, Boolean isFinal, Integer attCnt, List<StudyNotes.Note> notes){
			m_rmiStudyState = new RmiStudyState(type, isFinal, attCnt, getNoteIDs(notes));
		}
		
		public StudyState(String styiuid, Session is){
			this(styiuid, is, true);
		}
		
		/**
		 * Reads RPST, ATNO and ATNM for the study; when no properties come back, the state is
		 * built as Remote with all other parts null.
		 */
		public StudyState(String styiuid, Session is, boolean collectNotes){
			Properties props = StudyToolbox.getStudyProperties(styiuid, new String[]{"RPST","ATNO","ATNM"}, is);
			if(props == null){
				m_rmiStudyState = new RmiStudyState(REMOTE, null, null, null);
			}else{
				// With collectNotes false an empty list is used, so the state carries an empty
				// note-ID set; a failed note lookup is only logged.
				List<StudyNotes.Note> notes = null;
				if(collectNotes){
					try {
						notes = StudyNotes.getNotes(styiuid);
					} catch (Throwable th) {
						Helper.ERRORLOG("Collecting notes for study "+styiuid+" failed: " + Helper.toString(th));
					}
				}else{
					notes = new Vector<>();
				}
				// The study counts as final when RPST equals the text form of
				// IMTypeos.getLastEPRangesAssignValue(); the count argument is parsed from ATNM,
				// which throws NumberFormatException if that property is missing or not numeric.
				m_rmiStudyState = new RmiStudyState(
						OperToolbox.isOrder(styiuid) ? ORDER : STUDY,
						String.valueOf(IMTypeos.getLastEPRangesAssignValue()).equals(props.getProperty("RPST")),
						Integer.parseInt(props.getProperty("ATNM")),
						getNoteIDs(notes)
					);
			}
		}

		/**
		 * Changes the note-ID set held inside the wrapped RmiStudyState, so anyone holding the
		 * same RmiStudyState sees the change.
		 */
		public void addNote(String noteID){
			m_rmiStudyState.m_noteIDs.add(noteID);
		}

		public void delNote(String noteID){
			m_rmiStudyState.m_noteIDs.remove(noteID);
		}

		/**
		 * Compares only the note-ID sets, so two states that differ just in type, final flag or
		 * count are still equal here; equalsRmi compares the whole RmiStudyState instead.
		 */
		@Override
		public boolean equals(Object other){
			return (other != null && (other instanceof StudyState)) && Helper.equals(this.m_rmiStudyState.m_noteIDs, ((StudyState)other).m_rmiStudyState.m_noteIDs);
		}
		
		public boolean equalsRmi(RmiStudyState other){
			
			return m_rmiStudyState.equals(other);
			
		}

		@Override
		public String toJSON(){
			Map<String, Object> props = new HashMap<>();
			props.put(PRP_TYPE, m_rmiStudyState.m_type);
			// A Remote state emits only its type, since its other parts were never filled.
			if(!REMOTE.equals(m_rmiStudyState.m_type)){
				props.put(PRP_ISFINAL, m_rmiStudyState.m_isFinal);
				props.put(PRP_ATNO, m_rmiStudyState.m_ATNO);
				props.put(PRP_NOTES, m_rmiStudyState.m_noteIDs);
			}
			return JSHelper.toJSON(props);
		}

		public RmiStudyState toRmiStudyState() {
			return m_rmiStudyState;
		}

	}

	/**
	 * Collects the main studies whose priors have changed state, one "RefreshPatientFolder" entry each.
	 * @param is
	 * @param vsProps
	 * @param currentState 
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 * @throws IMException
	 */
	public static String printViewSessionChanges(Session is, ViewSessionProps vsProps, Map<String, RmiStudyState> currentState) throws FileNotFoundException, IOException, ClassNotFoundException, SQLException, IMException{
		// When vsProps is null the result is empty; otherwise each main study returned by
		// checkStudyStatesMap appends one "# RefreshPatientFolder: " entry directly after the
		// previous one.
		StringBuilder result = new StringBuilder();
		if(vsProps != null){
			Set<String> changes = vsProps.checkStudyStatesMap(is, currentState);
			for(String change : changes)result.append("# RefreshPatientFolder: " + change);
		}
		return result.toString();
	}
	
	/**
	 * Resolved once, when the class loads, from the LOGIN_TMP environment setting.
	 */
	private static final File LOGINDIR = new File(IMEnvBase.getEnv("LOGIN_TMP"));
	
	public static File getVspFile(final String vsId){
		return new File(LOGINDIR, sessionFileName(vsId, ".prp"));
	}

	/**
	 * Rejects any name holding '/', '\\', the platform separator or a NUL character with
	 * IllegalArgumentException, so the name stays a single entry inside LOGIN_TMP; "abc" with
	 * ".prp" gives "abc.prp", while "../abc" throws.
	 */
	private static String sessionFileName(final String vsId, final String extension){
		final String name = vsId + extension;
		if(name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf(File.separatorChar) >= 0 || name.indexOf('\0') >= 0){
			throw new IllegalArgumentException("Invalid view session ID");
		}
		return name;
	}
	
	/**
	 * Returns null when no file exists for the ID; otherwise the whole object is deserialized, and
	 * m_patientStudiesMap comes back null because it is transient.
	 */
	public static ViewSessionProps readVSP(final String vsId) 
			throws FileNotFoundException, IOException, ClassNotFoundException{
		File vsPropsFile = getVspFile(vsId);
		if(vsPropsFile.exists()){
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(vsPropsFile));
			ViewSessionProps res = (ViewSessionProps) ois.readObject();
			ois.close();
			return res;
		}else{
			return null;
		}
	}
	
	public final Map<String, String> m_openStudies = new HashMap<>(); // SYUI:ETAG

	/**
	 * Records the ETag a change list was computed for, so a later check that sees the same ETag
	 * can reuse the list instead of comparing fingerprints again.
	 */
	public static class ETagCacheElement implements Serializable{

		private static final long serialVersionUID = 1L;
		public final String m_eTag;
		public final List<String> m_changedObjects;

		public ETagCacheElement(String eTag, List<String> changedObjects){
			
			m_eTag = eTag;
			// The stored list is a read-only view; changes made through the caller's original list
			// still show through it.
			m_changedObjects = Collections.unmodifiableList(changedObjects);

		}
		
	}

	/**
	 * Entries are put in doActivitySignChecks and persist only once saveVSP runs.
	 */
	public final Map<String, ETagCacheElement> m_changeCache = new HashMap<>(); // SYUI:list of changed objects

	/**
	 * Holding the main studies for all allready collected priors
	 */
	private final Set<String> m_mainStudies = new HashSet<>();
	
	private final String m_referenceStudy;
	
	/**
	 * not serializable
	 */
	private transient Map<String, Set<String>> m_patientStudiesMap;
	
	/**
	 * Keyed by study UID; filled by fillStudyStatesMap and compared against fresh states in
	 * checkStudyStatesMap.
	 */
	private Map<String, StudyState> m_studyStateMap = new HashMap<>();
	
	private final String m_viewSessionID;

	public ViewSessionProps(String viewSessionID, String referenceStudy){
		m_viewSessionID = viewSessionID;
		m_referenceStudy = referenceStudy;
	}
	
	/**
	 * Overwrites this view session's .prp file with the current state; readVSP loads it back.
	 */
	public void saveVSP() throws IOException{
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(getVspFile(m_viewSessionID)));
		oos.writeObject(this);
		oos.close();
	}
	
	/*
	 * priors of patient of study and sign state
	 * !!! caution!!! not thread safe method
	 */
	public void fillStudyStatesMap(final Session is, final String mainStudy, final boolean override) throws SQLException, IMException{
		
		// getPatientStudies returns a copy, so later changes to the cached group do not affect
		// this loop.
		for(final String study : getPatientStudies(is, mainStudy)){
			
			// Without override, a study that already holds a state keeps it, so repeated calls
			// only add states for newly seen studies.
			if(!override && m_studyStateMap.containsKey(study)) continue;
			m_studyStateMap.put(study, new StudyState(study, is));

		}

	}

	
	// !!! caution!!! not thread safe method
	public void fillStudyStatesMap(Session is, Set<String> mainStudies) throws SQLException, IMException{
		// update the status of all prior studies
		
		for(String mainStudy : mainStudies){
			
			fillStudyStatesMap(is, mainStudy, false);
			
		}

	}

	public StudyState getStudyState(String study){

		return m_studyStateMap.get(study);

	}

	/**
	 * 
	 * collects all changes of prior studies and returns associated main study uids
	 * 
	 * @param session
	 * @param currentState
	 * @return the main study uids of the changed prior studies
	 * @throws SQLException 
	 */
	private Set<String> checkStudyStatesMap(Session session, Map<String, RmiStudyState> currentState) throws SQLException, IMException{
		
		// A study counts as changed when no state is stored for it or its stored RmiStudyState
		// differs from the current one. Several changed priors of one patient yield a single main
		// study because the result is a set. getMainStudy may register the changed study itself as
		// a new main study when its group has none.
		Set<String> res = new HashSet<>();
		if(m_mainStudies != null && currentState != null){

			for(String study : currentState.keySet()){

				if(!(m_studyStateMap.containsKey(study) && m_studyStateMap.get(study).equalsRmi(currentState.get(study)))){

					res.add(getMainStudy(session, study));
					
				}
				
			}
			
		}

		return res;

	}

	
	/**
	 * Runs the prior query once per patient group: every SYUI returned is mapped to the same
	 * shared set, so a later call for any member of the group is answered from the cache.
	 */
	Set<String> getPatientStudies(final Session session, final String study) 
			throws SQLException, IMException{
		
		// The map is transient, so it is null after readVSP and is rebuilt lazily here.
		if(m_patientStudiesMap == null){
			
			m_patientStudiesMap = new HashMap<>();
			
		}

		if(!m_patientStudiesMap.containsKey(study)){
			
			final ListDescriptor listDescriptor = new ListDescriptorImpl();
			
			final TableParams tparams = PriorToolbox.createTableParams(listDescriptor);
			tparams.setPageSize(-1);

			Properties filters = new Properties();
			// standard filters
			filters.setProperty("DRVD", "!\"shortcut\"");
			tparams.setFilters(filters);
			tparams.setFields(new String[]{"SYUI", "RPST"});
			
			final RelevantResult result = PriorToolbox.getPriorResult(session, listDescriptor, study, tparams, 1, null, false);

			Set<String> group = new HashSet<>();
			// The requested study is mapped to the group before the loop, so it is cached even if
			// the query does not return it.
			m_patientStudiesMap.put(study, group);

			while (result.next(session)) {
				
				final String syui = result.getValue(session, "SYUI");
				group.add(syui);
				// let each item point to the same group
				m_patientStudiesMap.put(syui, group);
				
			}
			
		}
		
		// A copy is returned, so callers such as getMainStudy can narrow it with retainAll without
		// altering the cached group.
		return new HashSet<>(m_patientStudiesMap.get(study));

	}

	/**
	 * Picks the main study of the source study's patient group. Example: with main studies {A} and
	 * a group {A, B, C}, asking for C yields A. With a group {C, D} and no main among them, C
	 * itself is added as a main study and returned. With several mains in one group, the pick
	 * follows HashSet iteration order.
	 */
	String getMainStudy(final Session session, final String sourceStudy) 
			throws SQLException, IMException{
		
		Set<String> patientStudies = getPatientStudies(session, sourceStudy);

		patientStudies.retainAll(m_mainStudies);

		if(patientStudies.size() == 0){
			m_mainStudies.add(sourceStudy);
			return sourceStudy;
		}else{
			return patientStudies.iterator().next();
		}

	}

	/**
	 * Makes baseStudy the main study of its group in place of the previous one; when the group had
	 * none, getMainStudy has already registered baseStudy, so nothing more changes.
	 */
	public void setStudyMain(final Session session, final String baseStudy) 
			throws SQLException, IMException{
		
		String oldMainStudy = getMainStudy(session, baseStudy);

		if(!oldMainStudy.equals(baseStudy)){

			m_mainStudies.remove(oldMainStudy);
			m_mainStudies.add(baseStudy);

		}

	}

	public String getReferenceStudy() {
		
		return m_referenceStudy;
		
	}

	/**
	 * Fetches the ETAG property for all open studies in one call and returns, per study, the new
	 * ETag wherever it differs from the stored one; studies missing from the fetched map are left
	 * out.
	 */
	public Map<String, String> getMismatchingETagStudies(final Session is) throws IOException{
		
		Map<String, Properties> etagMap = StudyToolbox.getStudyProperties(new String[]{ETAG}, is, m_openStudies.keySet().toArray(new String[m_openStudies.size()]));

		Map<String, String> res = new HashMap<>();

		for(String study : m_openStudies.keySet()){
			
			if(etagMap.containsKey(study) && m_openStudies.containsKey(study)){

				String newEtag = etagMap.get(study).getProperty(ETAG);
				
				if(!newEtag.equals(m_openStudies.get(study))) res.put(study, newEtag);

			}
			
		}
		
		return res;

	}




	public static final String ETAG = "ETAG";

	/**
	 * Handles one activity-sign request. Lock, fingerprint and study-state requests are all
	 * collected into studiesToQuery before the single collector run, and the results are read only
	 * afterwards. The .prp file is rewritten only when a new change list was cached.
	 */
	public static void doActivitySignChecks(Session is, HttpServletRequest request, HttpServletResponse response, JspWriter out) throws Exception{
		PreferenceManager pm = PreferenceManager.loadUserPreferences(is.getUser().getUserId(), is.getUser().getPrimaryGroupId(), false);
		String srvVersion = pm.getResolvedValue(PreferenceEnum.VIEWER_VERSION);
		String clientVersion = HelpToolbox.normalizeViewerVersion(request.getHeader("ViewerVersion"));
		// A missing ViewerVersion header leaves clientVersion null and skips the check; otherwise
		// a mismatch is reported through a ChangeViewerVersion header carrying the server's
		// version.
		if(clientVersion != null && !srvVersion.equals(clientVersion)){
			Helper.DEBUG("Reporting viewer version mismatch (srv: "+srvVersion+", client: "+clientVersion+") for user "+is.getUser().getUserId()+", IP: "+is.getClientAddress());
			response.addHeader("ChangeViewerVersion", srvVersion);
		}
		String strViewSessionID = request.getParameter("ViewSessionID");
		StringBuilder strChanged = new StringBuilder();
		ViewSessionProps vsp = readVSP(strViewSessionID);
		boolean vspUpdated = false;
		// Built in the same LOGIN_TMP directory as the .prp file, and passes through the same
		// file-name check.
		String strVidFileName = IMEnvBase.getEnv("LOGIN_TMP")+"/"+sessionFileName(strViewSessionID, ".vid");
		File fVidFile = new File(strVidFileName);
		HashMap<StudiesPropsCollector.PROPTYPES, HashSet<String>> studiesToQuery = new HashMap<>();
		HashSet<String> openStudies = new HashSet<>();
		Map<String, String> etagMismatchStudies = null;

		// Open studies, and with them the lock and fingerprint checks, are only considered when
		// the VID file exists; otherwise openStudies stays empty.
		if(fVidFile.exists()){
			Helper.DEBUG("activitysign.jsp","VID file exists:"+strVidFileName);
			openStudies.addAll(vsp.m_openStudies.keySet());
			etagMismatchStudies = vsp.getMismatchingETagStudies(is);
			HashSet<String> fpCheckStudySet = new HashSet<>();
			for(String study : etagMismatchStudies.keySet()){
				String newEtag = etagMismatchStudies.get(study);
				if(vsp.m_changeCache.containsKey(study)){
					ETagCacheElement ece = vsp.m_changeCache.get(study);
					// A list cached for this exact ETag is reused later, so no new fingerprint is
					// requested for the study.
					if(newEtag.equals(ece.m_eTag)) continue; // change has already been collected

				}
				fpCheckStudySet.add(study);
			}

			Helper.DEBUG("activitysign.jsp","collecting fresh fingerprint for :"+Helper.toString(fpCheckStudySet));
			studiesToQuery.put(StudiesPropsCollector.PROPTYPES.FINGERPRINT, fpCheckStudySet);
		}

		studiesToQuery.put(StudiesPropsCollector.PROPTYPES.LOCKSTATE, openStudies);

		try{
			HashSet<String> studies = new HashSet<>();

			// Study states are requested for every patient-group member of each main study that
			// already has a state entry; a failure here is logged and the STUDYSTATE request is
			// left out.
			if(vsp != null){

				for(String ms : vsp.m_mainStudies){

					if(vsp.m_studyStateMap.containsKey(ms)){

						studies.addAll(vsp.getPatientStudies(is, ms));

					}
					
				}
			
			}

			studiesToQuery.put(StudiesPropsCollector.PROPTYPES.STUDYSTATE, studies);
				
		} catch(Exception e){
			
			Helper.ERRORLOG(Helper.toString(e));

		}

		// One collector run answers every requested property type for all listed studies.
		final SPCResult scpRes = new StudiesPropsCollector(studiesToQuery).run(RMISubstitute.createContext(is));
		HashMap<String, FingerPrint> vidFingerprints = null;
		
		for (String study : openStudies){
			
			// Lock checks need a user ID to compare against; a lock held by another user yields a
			// LostLock-<study> header carrying that owner's URL-encoded name.
			if(is.getUser().getUserId() != null){
		
				if(scpRes.m_lockDescriptorMap != null && scpRes.m_lockDescriptorMap.containsKey(study)){
		
					String lockOwnerID = scpRes.m_lockDescriptorMap.get(study).getLockOwner();
		
					if(!is.getUser().getUserId().equals(lockOwnerID)){
		
						String lockOwner = "";
		
						if(lockOwnerID != null){
		
							lockOwner = Helper.getUserName(is, lockOwnerID).trim();
						
							// Falls back to the owner's ID when the name lookup yields blank text;
							// a null owner leaves the header value empty.
							if("".equals(lockOwner)) lockOwner = lockOwnerID;
		
						}
		
						Helper.DEBUG("activitysign.jsp","lostlock: LostLock-"+study+" -> \"" + Helper.URLEncodeUTF8(lockOwner) + "\"");
						response.addHeader("LostLock-" + study, Helper.URLEncodeUTF8(lockOwner));
		
					}
		
				}else{
		
					// Reached when the collector returned no lock descriptor for the study; the
					// collector's error text is logged.
					Helper.DEBUG("Failed to getr update for study "+study + scpRes.getError(StudiesPropsCollector.PROPTYPES.LOCKSTATE, study));
		
				}
		
			}
		
			// caution: here you have to check for null on fingerprints also, since they come from scpRes as well
		
			if(etagMismatchStudies != null && etagMismatchStudies.containsKey(study)){
		
				List<String> changedObjects = null;
				String newEtag = etagMismatchStudies.get(study);
		
				// Same reuse rule as when the fingerprint set was built: a cache entry with an
				// equal ETag supplies the change list directly.
				if(vsp.m_changeCache.containsKey(study)){
		
					ETagCacheElement ece = vsp.m_changeCache.get(study);
					if(newEtag.equals(ece.m_eTag)){
		
						changedObjects = ece.m_changedObjects;
		
					}
		
				}
		
				if(changedObjects == null){				
		
					// The VID file is read at most once per request, on the first study that needs
					// a comparison.
					if(vidFingerprints == null){				
		
						Helper.DEBUG("activitysign.jsp","Loading VID file");
						vidFingerprints = VIDManager.readStudyFingerprintsFromVID(strViewSessionID);
					}
		
					FingerPrint vidFP = vidFingerprints.get(study);
					FingerPrint curFP = FingerPrint.fromRmi(scpRes.m_fingerPrintMap.get(study));
		
					// A change list is computed and cached only when both fingerprints are
					// present; otherwise no cache entry is written, so the next request compares
					// again.
					if(vidFP != null && curFP != null){
		
						Helper.DEBUG("activitysign.jsp","Comparing VIDs for study "+study);
						changedObjects = curFP.getChangedList(vidFP);
						vsp.m_changeCache.put(study, new ETagCacheElement(newEtag, changedObjects));
						vspUpdated = true;
		
					}else if(vidFP == null){
		
						Helper.DEBUG("activitysign.jsp","Fingerprint in vid file is null or not yet updated for study "+study);
		
					}else{
		
						Helper.DEBUG("activitysign.jsp","Current fingerprint is null or could not be collected for study "+study);
		
					}
		
				}
		
				if(changedObjects != null){
		
					// if changedObjects == null, no change is known -> no signal
					for(String obj : changedObjects){
						Helper.DEBUG("activitysign.jsp",obj+" has changed for study "+study);
						// Each changed object is appended with a trailing semicolon, so ["a", "b"]
						// becomes "a;b;" in the "# Changed:" line.
						strChanged.append(obj).append(";");

					}
		
				}
		
			}
		
		}

		if(vspUpdated) vsp.saveVSP();

		// Compares the collected study states with the stored ones; this can register new main
		// studies through getMainStudy.
		printViewSessionChanges(is, vsp, scpRes.m_studyStateMap);

		// Output lines follow the "# Key: value" form that printViewSessionChanges also uses.
		out.println("# SessionID: " + is.getSessionId() );
		
		// viewsession ID
		out.println("# ViewSessionID: " + strViewSessionID);
		
		// r_no_refresh indicates if Viewer is idle or not
		out.println("# Viewer: " + ((request.getParameter("r_no_refresh") != null) ? "Idle" : "Active"));

		// The Changed line is printed only when at least one changed object was found.
		if(strChanged.length() > 0)out.println("# Changed: "+strChanged.toString());

	}



}
