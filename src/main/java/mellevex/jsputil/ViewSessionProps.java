package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;
import com.calretro.rmisubstitute.call.studybatch.StudiesPropsCollector;
import com.calretro.rmisubstitute.param.RmiStudyState;
import com.calretro.rmisubstitute.param.SPCResult;

import mellevex.dcprocessing.StudyNotes;
import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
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
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Klasa osobnych wlasnosci patient folderu takie jak otwarte prace, informacja jaka jest studia bazowa
 * (sluzy chocby do pobrania historii pacjenta/jego wlasnych i zachowania ID aktualnie otwartych patientow, nie ma znaczenia dla nie-relatedowych.
 * Ponadto przechowuje sobie to co bylo ostatnio czytanie dzieki temu bedzie widzialo kiedy stan dla danej study zostal zmieniony.
 */
public class ViewSessionProps implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Description of the study state
	 */
    public static class StudyState implements Serializable, JsonObject {
		protected final RmiStudyState m_rmiStudyState;
		
		////////////////////// FIELDS FOR JSON BLOCK //////////////////////
		private static final String PRP_TYPE = "type";
		private static final String PRP_ISFINAL = "isFinal";
		private static final String PRP_ATNO = "ATNO";
		private static final String PRP_NOTES = "notes";

		////////////////////// TYPES BLOCK //////////////////////
		public static final String REMOTE = "Remote";
		public static final String STUDY = "Study";
		public static final String ORDER = "Order";

        private static final long serialVersionUID = 1L;

		private static Set<String> getNoteIDs(java.util.List<StudyNotes.Note> notes) {
        	Set<String> noteIDs = new java.util.TreeSet<String>();
        	for (StudyNotes.Note note : notes) {
        		noteIDs.add(note.getId());
        	}
        	return noteIDs;
        }

        public static final int add(String num1, String num2)
        {
            int n1 = 0;
            int n2 = 0;
            try
            {
                n1 = Integer.parseInt(num1);
            }
            catch (Throwable e)
            {
                // not a number, counted as 0
            }
            try
            {
                n2 = Integer.parseInt(num2);
            }
            catch (Throwable e)
            {
                // not a number, counted as 0
            }
            return n1 + n2;
        }

        /**
         * Wraps an existing RMI study state
         * @param rss RMI study state
         */
		public StudyState(RmiStudyState rss) {
			m_rmiStudyState = rss;
		}
		public StudyState(String type , Boolean isFinal , Integer attCnt, java.util.List<StudyNotes.Note> notes) {
			m_rmiStudyState = new RmiStudyState(type , isFinal , attCnt, getNoteIDs(notes));
		}

		public StudyState(String styiuid, Session is) {
			this(styiuid , is, true);
		}
		public StudyState(String styiuid, Session is , boolean collectNotes) {
			Properties props = StudyToolbox.getStudyProperties(styiuid, new String[]{ "RPST", "ATNO", "ATNM"},  is);
			if (props == null) {
				m_rmiStudyState = new RmiStudyState(REMOTE , null, null, null);
				return;
			}
			java.util.List<StudyNotes.Note> notes = null;
			if (collectNotes) {
				try {
					notes = StudyNotes.getNotes(styiuid);
				} catch (Throwable th) {
					Helper.ERRORLOG("Collecting notes for study " + styiuid + " failed: " + Helper.toString(th));
				}
			} else {
				notes = new java.util.Vector<StudyNotes.Note>();
			}
	        m_rmiStudyState = new RmiStudyState(
	    			(OperToolbox.isOrder(styiuid)) ? ORDER : STUDY, 
	    			String.valueOf(IMTypeos.getLastEPRangesAssignValue()).equals(props.getProperty("RPST")),
	    			Integer.parseInt(props.getProperty("ATNM")),
	    			getNoteIDs(notes)
			);
		}
		public void addNote(String noteID)
		{
			m_rmiStudyState.m_noteIDs.add(noteID);
		}
		public void delNote(String noteID)
		{
			m_rmiStudyState.m_noteIDs.remove(noteID);
		}
		/**
		 * Checks if two study states are the same
		 * @param other Other study state
		 * @return Are they equal?
		 */
		@Override
		public boolean equals(final Object other)
		{
			return other != null && other instanceof StudyState &&
					Helper.equals(m_rmiStudyState.m_noteIDs, ((StudyState)other).m_rmiStudyState.m_noteIDs);
		}
		
		public boolean equalsRmi(final RmiStudyState other)
		{
			return m_rmiStudyState.equals(other);
		}

		@Override
		public String toJSON() {
        	Map<String, Object> props = new HashMap<String, Object>();
        	props.put(PRP_TYPE, m_rmiStudyState.m_type);
        	if (!REMOTE.equals(m_rmiStudyState.m_type)) {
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
     * Checks the changes in notes and studies/orders and returns them as text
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
    public static String printViewSessionChanges(
    		final Session is, 
    		final ViewSessionProps vsProps, 
    		final Map<String, RmiStudyState> currentState
    	) throws FileNotFoundException, IOException, ClassNotFoundException, SQLException, IMException {
        StringBuilder result = new StringBuilder();
        if (vsProps != null)
        {
            Set<String> changes = vsProps.checkStudyStatesMap(is, currentState);
            for (String change : changes)
            {
                result.append("# RefreshPatientFolder: " + change);
            }
        }
        return result.toString();
    }
    /////////////////////////////////////////////////////STATIC FUNCTIONS///////////////////////////////////////////////////
    private static final File LOGINDIR = new File( IMEnvBase.getEnv("LOGIN_TMP") );
    
    public static File getVspFile(final String vsId)
    {
        final File vspFile = new File( LOGINDIR , vsId + ".prp" );
        if (!isInsideLoginDir(vspFile)) {
            throw new IllegalArgumentException("Invalid view session ID: " + vsId);
        }
        return vspFile;
    }

    private static boolean isInsideLoginDir(final File file)
    {
        final Path base = LOGINDIR.toPath().toAbsolutePath().normalize();
        final Path target = file.toPath().toAbsolutePath().normalize();
        return target.startsWith(base) && !target.equals(base);
    }
    public static ViewSessionProps readVSP(final String vsId) throws FileNotFoundException, IOException, ClassNotFoundException
    {
        File vsPropsFile = getVspFile(vsId);
        if (vsPropsFile.exists()) {
            ObjectInputStream ois = new ObjectInputStream( new FileInputStream( vsPropsFile ) );
            ViewSessionProps res = (ViewSessionProps) ois.readObject();
            ois.close();
            return res;
        }
        return null;
    }

    /**
     * Stored eTag for each open study
     */
    public final Map<String, String> m_openStudies = new HashMap<String, String>();
	/**
	 * Class to contain the changed tags list
	 */
	public static class ETagCacheElement implements Serializable {
		private static final long serialVersionUID = 1L;

		public final String m_eTag;
		public final java.util.List<String> m_changedObjects;

		public ETagCacheElement(final String eTag, final java.util.List<String> changedObjects) {
			this.m_eTag = eTag;
			this.m_changedObjects = Collections.unmodifiableList(changedObjects);
		}
	}
	/**
	 * Cachowane tagi zmian gdy tag jest sprawdzany...
	 */
	public final Map<String, ETagCacheElement> m_changeCache = new HashMap <String, ETagCacheElement>();
    
    /**
     * Main studies of the patient folders in this view session.
     */
    private final Set<String> m_mainStudies = new HashSet <String>();
    private final String m_referenceStudy;
    private transient Map<String, Set<String>> m_patientStudiesMap;
    private Map<String,StudyState> m_studyStateMap = new HashMap<String, StudyState>();
    private final String m_viewSessionID; 
    
    public static final String ETAG = "ETAG";
    
    /**
     * Constructor
     * @param viewSessionID View session ID
     * @param referenceStudy Study being displayed after the view session is started
     */
    public ViewSessionProps(String viewSessionID, String referenceStudy)
    {
        m_viewSessionID = viewSessionID;
        m_referenceStudy = referenceStudy;
    }
    
    public void saveVSP() throws IOException
    {
        ObjectOutputStream oos = new ObjectOutputStream( new FileOutputStream( getVspFile(m_viewSessionID) ) );
        oos.writeObject(this);
        oos.close();
    }
    
    /**
     * Checks eTag criteria for given study and updates it when the tags match
     * @param is Current session
     * @param study Study being checked
     * @param newEtag Actual eTag
     * @return results of check
     * @throws Exception
     */
    public boolean checkAndUpdateEtag( Session is, String study, String newEtag ) throws Exception{
    	 // Study must be open in this view session
        if (!m_openStudies.containsKey(study)) {
        	throw new Exception("Study not found in VSP.");
        }
    	
        // If stored one is good then no changes were made
        if( newEtag.equals( m_openStudies.get(study) ) ){
        	Helper.DEBUG("Viewer etag (" + newEtag + ") for study " + study + " matches stored one");
            return true;
        } else {
        	String tag = "ETAG";
        	
        	// Get the study etag from the database
        	Properties studyProps = StudyToolbox.getStudyProperties(study, new String[] { tag }, is);
        
            // Check ETag for the study
            if( ! newEtag.equals( studyProps.getProperty(tag) ) ) {
            	Helper.DEBUG("Viewer etag (" + newEtag + ") for study " + study + " is out of date");
                return false;
            } else {
            	// Now we know that etag has changed and we get a new fingerprint
        		HashMap<StudiesPropsCollector.PROPTYPES, HashSet<String>> studiesToQuery = new HashMap<StudiesPropsCollector.PROPTYPES, HashSet<String>>();
        		HashSet<String> studySet = new HashSet<String>();
        		studySet.add(study);
        		studiesToQuery.put(StudiesPropsCollector.PROPTYPES.FINGERPRINT, studySet);
    			SPCResult scpRes = (new StudiesPropsCollector( studiesToQuery)).run( RMISubstitute.createContext( is ));
    			// But we have to check if etag matches that fingerprint anyway
    			FingerPrint curFP = FingerPrint.fromRmi( scpRes.m_fingerPrintMap.get(study));
    			String fpEtag = curFP.toETag();
    			if( newEtag.equals(fpEtag) ) {
    				
    				VIDManager.updateInVidFile( is, m_viewSessionID, study, curFP );
    				m_openStudies.put( study, newEtag );
    				saveVSP();
    				Helper.DEBUG("Fingerprint for study " + study + " updated successfully. Stored eTag is now " + newEtag);
    				return true;
    			} else {
        			Helper.DEBUG("ETag calculated from current Fingerprint (" + fpEtag + ") for study " + study + " does not match viewer eTag (" + newEtag + "), skipping fingerprint update");
        			return false;
    			}
            }
        }
	}

    /**
     * get current study states including related ones.
     * @param session current session object
     * @param mainStudy main study
     * @param override replace already collected states
     */
    public void fillStudyStatesMap(Session session, String mainStudy, boolean override) throws SQLException, IMException {
        for (String study : getPatientStudies(session , mainStudy)) {
            if (override || !m_studyStateMap.containsKey(study)) {
                m_studyStateMap.put(study, new StudyState(study, session));
            }
        }
    }
    
    /**
     * get current studies states
     * @param session current session object
     * @param mainStudies main study list
     */
    public void fillStudyStatesMap(Session session, Set<String> mainStudies) throws SQLException, IMException {
        for (String mainStudy : mainStudies) {
            fillStudyStatesMap(session, mainStudy, false);
        }
    }

    public StudyState getStudyState(String study) {
    	return m_studyStateMap.get(study);
    }
    
    /**
     * get main studies
     * @param session
     * @param currentState
     * @return main study states includes related their main studies
     * @throws SQLException
     * @throws IMException
     */
    private Set<String> checkStudyStatesMap(Session session, Map<String,RmiStudyState> currentState) throws SQLException, IMException {
        Set<String> res = new HashSet<String>();
        if (m_mainStudies != null && currentState != null) {
        	for (String study : currentState.keySet()) {
        		if ( !m_studyStateMap.containsKey(study) || !(m_studyStateMap.get(study).equalsRmi( currentState.get(study) )) ) {
        			res.add( getMainStudy( session, study ) );
        		}
        	}
        	return res;
        } else {
        	return res;
        }
    }
    
    /**
     * Collects studies related to the given study (prior studies/patient folder) omitting shortcuts and including main study.
     * @param session Session information
     * @param study Study for which we try to collect patient folder/prior studies
     * @throws SQLException
     * @throws IMException
     */
    Set<String> getPatientStudies( Session session, String study ) throws SQLException, IMException {
        if (m_patientStudiesMap == null) {
            m_patientStudiesMap = new HashMap<String,Set<String>>();
        }
        if (!m_patientStudiesMap.containsKey(study)) {
            ListDescriptor listDescriptor = new ListDescriptorImpl();
            TableParams tparams = PriorToolbox.createTableParams(listDescriptor);
            tparams.setPageSize(-1);
            Properties filters = new Properties();
            filters.setProperty("DRVD", "!\"shortcut\"");
            tparams.setFilters(filters);
            tparams.setFields(new String[]{"SYUI", "RPST"});

            RelevantResult result = PriorToolbox.getPriorResult(session, listDescriptor, study, tparams, 1, null, false);

            Set<String> group = new HashSet<String>();
            m_patientStudiesMap.put(study, group);
            while ( result.next(session) ) {
                String syui = result.getValue(session, "SYUI");
                group.add(syui);
                m_patientStudiesMap.put(syui, group);
            }
        }
        return new HashSet<String>(m_patientStudiesMap.get(study));
    }

    
    /**
     * Return the main study for a given study.
     * @param session Session information
     * @param sourceStudy Study for which we want to find main study
     * @return main study
     * @throws SQLException
     * @throws IMException
     */
    String getMainStudy(Session session, String sourceStudy) throws SQLException, IMException {
        Set<String> patientStudies = getPatientStudies(session, sourceStudy);
        patientStudies.retainAll(m_mainStudies);
        if (patientStudies.size() == 0) {
            m_mainStudies.add(sourceStudy);
            return sourceStudy;
        } else {
            return patientStudies.iterator().next();
        }
    }

    /**
     * Set the no-longer-main study's main study as the given one.
     * @param session Session information
     * @param baseStudy The base study that should change.
     * @throws SQLException
     * @throws IMException
     */
    public void setStudyMain(Session session, String baseStudy) throws SQLException, IMException {
    	String oldMainStudy = getMainStudy(session, baseStudy);
		if ( !oldMainStudy.equals(baseStudy) ) {
			m_mainStudies.remove(oldMainStudy);
			m_mainStudies.add(baseStudy);
		} 
    }

    public String getReferenceStudy() {
		return m_referenceStudy;
	}
    
    /**
     * Check for new eTags of the open studies
     * @param is current session
     * @return map of study uids into eTags
     * @throws IOException
     */
    public Map<String, String> getMismatchingETagStudies( Session is ) throws IOException {
		final Map<String, Properties> etagMap = StudyToolbox.getStudyProperties( new String[] { ETAG }, is, m_openStudies.keySet().toArray(new String[m_openStudies.size()]));
    	Map<String, String> res = new HashMap<String, String>();
        for (String study : m_openStudies.keySet()) {
            // check, if study still exists at all
            if (!etagMap.containsKey(study)) continue;
        	if (m_openStudies.containsKey( study )) {
        		// check, that etags changed 
                String newEtag = etagMap.get( study ).getProperty(ETAG);
        		if ( !newEtag.equals( m_openStudies.get( study )) ) {
        			res.put( study, newEtag);
        		}
        	}
        }
        return res;
    }
    
    /**
     * Performs activity sign checks.
     * @param is current session information
     * @param strViewSessionID View session ID from activitysign.jsp
     * @param refresh is this refresh (not touch)
     * @param clientVersion Client version
     * @param studiesETag ASTUID => ETag map
     * @param outParams output parameters
     * @throws Exception 
     */
    public static void doActivitySignChecks(
    		Session is, 
    		String strViewSessionID, 
    		boolean refresh, 
    		String clientVersion, 
    		Map<String, String> studiesETag,
    		Map<String, String> outParams
    		) throws Exception {
        final PreferenceManager pm = PreferenceManager.loadUserPreferences(is.getUser().getUserId(),
                                is.getUser().getPrimaryGroupId(), false);
        final String srvVersion = pm.getResolvedValue(PreferenceEnum.VIEWER_VERSION);

        clientVersion = HelpToolbox.normalizeViewerVersion(clientVersion);

        if (clientVersion != null && !srvVersion.equals(clientVersion))
        {
            Helper.DEBUG("Reporting viewer version mismatch (srv: " + srvVersion + ", client: " + clientVersion + ") for user " + is.getUser().getUserId() + ", IP: " + is.getClientAddress());
            outParams.put( "ChangeViewerVersion", srvVersion );
        }
        
        // IF no ViewSession provided
        if (strViewSessionID == null || strViewSessionID.trim().length() == 0) {
        	return;
        }

        final StringBuilder strChanged = new StringBuilder();
        ViewSessionProps vsp = readVSP(strViewSessionID); // null if no props file was saved for this view session
        if (vsp != null) {
        	 // Refresh stored eTags of open studies
            for (String study : vsp.m_openStudies.keySet()) {
            	vsp.checkAndUpdateEtag( is, study, studiesETag.get( study ) );
            }

            boolean vspUpdated = false;

            final String strVidFileName = IMEnvBase.getEnv("LOGIN_TMP") + "/" + strViewSessionID + ".vid";

            boolean isFileExists = false;
            final File fVidFile = new File(strVidFileName);
            isFileExists = fVidFile.exists();
            
    		HashMap<StudiesPropsCollector.PROPTYPES, HashSet<String>> studiesToQuery = new HashMap<StudiesPropsCollector.PROPTYPES, HashSet<String>>();
            HashSet<String> openStudies = new HashSet<String>();
            Map<String, String> etagMismatchStudies = null;
            if(isFileExists) {
            	Helper.DEBUG("doActivitySignChecks", "VID file exists:" + strVidFileName );
            	
            	openStudies.addAll( vsp.m_openStudies.keySet() );
            	etagMismatchStudies = vsp.getMismatchingETagStudies(is);
            	HashSet<String> fpCheckStudySet = new HashSet<String>();
            	for( String study : etagMismatchStudies.keySet() ){

            		String newEtag = etagMismatchStudies.get(study);
            		if (vsp.m_changeCache.containsKey(study)) {
	            		ETagCacheElement ece = vsp.m_changeCache.get(study);
	            		if( newEtag.equals(ece.m_eTag)) {
	            			continue;
	            		}
            		}
            		
            		fpCheckStudySet.add(study);
            	}
            	
            	Helper.DEBUG("doActivitySignChecks", "collecting fresh fingerprint for :" + Helper.toString(fpCheckStudySet) );
        		studiesToQuery.put(StudiesPropsCollector.PROPTYPES.FINGERPRINT, fpCheckStudySet);
            }

    		// Now prepare stub connector calls
    		studiesToQuery.put(StudiesPropsCollector.PROPTYPES.LOCKSTATE, openStudies);
            try {
            	HashSet<String> studies = new HashSet<String>();
                if (vsp != null) {
                	for (String ms : vsp.m_mainStudies) {
                		if (vsp.m_studyStateMap.containsKey(ms)) {  // only watched studies need to be always be collected the study states. 
                			studies.addAll(vsp.getPatientStudies(is, ms));
                		}
                	}
                }
                studiesToQuery.put(StudiesPropsCollector.PROPTYPES.STUDYSTATE, studies);
            } catch (Exception e) {
            	Helper.ERRORLOG(Helper.toString(e));
            }

            final SPCResult scpRes = (new StudiesPropsCollector(studiesToQuery)).run( RMISubstitute.createContext( is ));

            HashMap<String, FingerPrint> vidFingerprints = null;
            for (String study : openStudies)
            {
                if (is.getUser().getUserId() != null) {

                	// the lock descriptor map may be null
                	if (scpRes.m_lockDescriptorMap != null && scpRes.m_lockDescriptorMap.containsKey(study)) {
                		String lockOwnerID = scpRes.m_lockDescriptorMap.get(study).getLockOwner();
                		if (!is.getUser().getUserId().equals(lockOwnerID)) {
		                    String lockOwner = "";
		                    if (lockOwnerID != null) {
		                        lockOwner = Helper.getUserName(is, lockOwnerID).trim();
		                        if ("".equals(lockOwner)) {
		                            lockOwner = lockOwnerID;
		                        }
		                    }
		                    Helper.DEBUG("doActivitySignChecks", "lostlock: "+ ("LostLock-" + study) + " -> \"" + Helper.URLEncodeUTF8( lockOwner) + "\"");
		                    outParams.put( "LostLock-" + study, Helper.URLEncodeUTF8( lockOwner) );
                        }
                	} else {
                		Helper.DEBUG("Failed to getr update for study " + study + (scpRes.getError( StudiesPropsCollector.PROPTYPES.LOCKSTATE, study ) ));
                	}
                }

                if (etagMismatchStudies != null && etagMismatchStudies.containsKey(study)) {
                	java.util.List<String> changedObjects = null;
                    String newEtag = etagMismatchStudies.get(study);
                	if (vsp.m_changeCache.containsKey(study)) {
                		ETagCacheElement ece = vsp.m_changeCache.get(study);
		                if( newEtag.equals(ece.m_eTag)) {
		                	changedObjects = ece.m_changedObjects;
		                }
                	}
                	
        			if (changedObjects == null) {
        				if (vidFingerprints == null) {
	        				Helper.DEBUG("doActivitySignChecks", "Loading VID file");
        					vidFingerprints = VIDManager.readStudyFingerprintsFromVID(strViewSessionID);
        				}
	
        				final FingerPrint vidFP = vidFingerprints.get(study);
        				final FingerPrint curFP = FingerPrint.fromRmi( scpRes.m_fingerPrintMap.get(study) );

        				if (vidFP != null && curFP != null)
        				{
        				    Helper.DEBUG("doActivitySignChecks", "Comparing VIDs for study " + study);
        				    changedObjects = curFP.getChangedList(vidFP);
                			// cache the result for next activity sign checks
	                		vsp.m_changeCache.put(study , new ETagCacheElement(newEtag , changedObjects) );
	                		vspUpdated = true;
        				}
        				else if(vidFP==null){
        				    Helper.DEBUG("doActivitySignChecks", "Fingerprint in vid file is null or not yet updated for study " + study);
        				}
        				else {
        				    Helper.DEBUG("doActivitySignChecks", "Current fingerprint is null or could not be collected for study " + study);
        				}
        			}

        			if (changedObjects != null) {
        				for (String obj : changedObjects) {
                            Helper.DEBUG("doActivitySignChecks", obj + " has changed for study " + study);
        					strChanged.append(obj).append(";");
        				}
        			}
        		}
            }

        	if( vspUpdated ) {
        		vsp.saveVSP();
        	}
            printViewSessionChanges(is, vsp, scpRes.m_studyStateMap);
        } 

        // Some other output
        outParams.put("SessionID", is.getSessionId());
        outParams.put("ViewSessionID", strViewSessionID);
        outParams.put("Viewer", (refresh) ? "Idle" : "Active");
        if (!strChanged.isEmpty()) {
            outParams.put("Changed", strChanged.toString());
        }
    }

    /**
     * Check session signs
     * @param is current session information
     * @param request httpservlet request
     * @param response output of result
     * @param out output of result
     */
    public static void doActivitySignChecks(Session is, HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws Exception {
        // Prepare input parameters

        final Map<String, String> outParams = new HashMap<String, String>();
        
        final Map<String, String> studiesETag = new HashMap<String, String>();

        final String strViewSessionID = request.getParameter("ViewSessionID");
        final boolean refresh = (request.getParameter("r_no_refresh") != null);
        final String clientVersion = request.getHeader("ViewerVersion");

        for (Enumeration<String> headerNames = request.getHeaderNames(); headerNames.hasMoreElements();) {
        	String name = headerNames.nextElement();
        	if (name.startsWith(ETAG + "-")) {
        		studiesETag.put(name.substring(ETAG.length() + 1 ), request.getHeader(name));
        	}
        }
        
        // calls the logic and fills the output result parameters map
        doActivitySignChecks( is, strViewSessionID, refresh, clientVersion, studiesETag, outParams);

        // Output
        for (Map.Entry<String, String> item : outParams.entrySet())
	    {
            if (item.getKey() == "SessionID") {
            	out.println("# SessionID: " + item.getValue());
            } else if (item.getKey() == "ViewSessionID") {
            	out.println("# ViewSessionID: " + item.getValue());
            } else if (item.getKey() == "Viewer") {
            	out.println("# Viewer: " + item.getValue());
            } else if (item.getKey() == "Changed") {
            	out.println("# Changed: " + item.getValue());
	        }
	    }
	    outParams.remove("SessionID");
	    outParams.remove("ViewSessionID");
	    outParams.remove("Viewer");
	    outParams.remove("Changed");
	    for (Map.Entry<String, String> item : outParams.entrySet()) {
            response.addHeader(item.getKey(), item.getValue());
        }
    }
    
    /**
     * Handles the activitysign.jsp keep-alive call.
     * @param request
     * @param response
     * @throws Exception
     */
    public static void doActivitySign(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        Helper.DEBUG("activitysign.jsp call from " + request.getRemoteAddr());

    	Session is = null;
    	final UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
		try {
			is = UserRequestResponseToolbox.getSessitaSessionNoSessParCheck(request, response);
			// Update last seen time unless no refresh is requested
			if( request.getParameter("r_no_refresh") == null) {
				userManager.updateLastSeen( is.getSessionId() );
			}
		} catch (final SessionException se){ // Exception occured				
			response.setHeader("IMAuthenticationInfo", "nosession");
			return; // session invalid
		}

        final boolean bRegNotNeeded = request.getParameter("r_no_refresh") != null;
        final boolean touchOnly = request.getParameter("TouchOnly") != null;
        String regIP = null;
        if (touchOnly) {
            regIP = request.getParameter("IP");
        }

        response.setContentType("text/plain");
        response.setHeader("Pragma", "no-cache");

        if (touchOnly) {
             response.getWriter().println("true");
            return;
        }

        // add info to parent dotcom on first keep-alive from child
        try {
            // is this touch already the one registering...
            if (!bRegNotNeeded && userManager.isSessionRemote( is.getSessionId() )) {
                final String parentId = DotcomConfig.selfParent();
                if (parentId != null) {
                    Dotcom.proxyURL(is, parentId, "/cases/activitysign.jsp?TouchOnly=true&IP=" + regIP, false, false);
                }
            }
        } catch (Throwable th) {
            // registration at the parent is best effort
        }

        try {
            doActivitySignChecks(is, request, response, response.getWriter());
        } catch (Exception th) {
            Helper.defaultCatch(th);
            throw th;
        }
    }
}
