/*
 * Builds the "pbs" text answer that a viewer reads to open studies: header lines that start with
 * "# ", then one part for each study, carrying the URLs it loads the study from. An instance is
 * made around a session, an optional viewer open context and an optional worklist result. Then
 * collectAndCheckStudiesToOpen (from request parameters) or setStudies (from an open context)
 * fills an ordered list of access checks and works out the study groups. Last, sendResponse writes
 * the headers, the prev/next links and the study parts, and records the view session. Static
 * helpers read group members and ETags, and the field manager behind lazily built worklist results
 * is shared by all instances.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.IncrementalContext;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.SingleRowResult;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.getpbs.server.GetPbsServlet;
import com.calretro.pacs.common.libs.SessionStore;
import com.calretro.pacs.common.libs.ViewerOpenContext;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.google.gson.JsonObject;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.MahagoniToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imtables.studygrouper.StudyGrouper;
import mellevex.types.date.TimeStamp;
import mellevex.types.enumeration.IMTypeCHGD;
import mellevex.util.Check;
import mellevex.util.Helper;
import mellevex.util.IMKey;
import mellevex.util.IMProperties;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One instance serves one open request. The first failed access check stores its reason in
 * m_errorMessage; after that, collectAndCheckStudiesToOpen returns false at once and sendResponse
 * writes nothing and returns an empty list.
 */
public class GetpbsToolbox {
	
	/** The viewer open context of the id in the session's store, turned to the previous or next
	 * study of its list when oper ("prev", "next") asks it, as the getpbs servlet does; null when the
	 * id names none. */
	public static ViewerOpenContext createOpenContext(Session session, String contextId, String oper) throws EPException, SQLException {
		// The store is looked up by id, but the context is only used when it reports that same id
		// back. Any other case gives null to the caller.
		ViewerOpenContext openContext = SessionStore.getInstance(session).getViewerOpenContext(contextId);
		if (openContext == null || !openContext.getContextId().equals(contextId))
			return null;
		// For a prev/next context the worklist is run again and getPrevNextStudy gives a pair,
		// [previous, next], around the context's incremental position. The study list is then
		// replaced by the one wanted: oper "next" picks element 1. Any oper other than "prev" or
		// "next" leaves a one-element list holding "".
		if (openContext.isPrevNext() && oper != null) {
			WorklistResult wr = GetPbsServlet.getWorklistResult(session, openContext.getTheList(), false, false);
			String[] studyUids = WorklistToolbox.getPrevNextStudy(wr, openContext.getIncrementalContext(), new QueryPart(" and MAINST>=0"));
			openContext.setStudyList(Arrays.asList(new String[] { "prev".equals(oper) ? studyUids[0] : "next".equals(oper) ? studyUids[1] : "" }));
		}
		return openContext;
	}

	/** The toolbox that opens the studies of the open context, set up as the getpbs servlet does. */
	public static GetpbsToolbox createToolbox(Session session, ViewerOpenContext openContext) throws Exception {
		// When the access map has entries, the worklist result is asked for with its last flag set
		// to true. A second result, with that flag false, is kept as the restricted result, and
		// printPrevNextPart walks that one in preference to m_wr.
		WorklistResult wr = openContext.getTheList() == null ? null
				: GetPbsServlet.getWorklistResult(session, openContext.getTheList(), true, !openContext.getAccessMap().isEmpty());
		GetpbsToolbox toolbox = new GetpbsToolbox(session, openContext, wr, openContext.isPrevNext());
		if (openContext.getTheList() != null && !openContext.getAccessMap().isEmpty())
			toolbox.setRestrictedWR(GetPbsServlet.getWorklistResult(session, openContext.getTheList(), true, false));
		// Any non-null open parameters, even "", turn on lenient access checks. Because this
		// toolbox has a viewer context, sendResponse prints the context id on the OpenInfoURL
		// line, not this string.
		if (openContext.getParameterMap() != null)
			toolbox.setOpenParams("");
		// The boolean result is dropped here. A failure is still seen later, because setStudies
		// leaves its reason in m_errorMessage and sendResponse checks that first.
		toolbox.setStudies(session, (String[]) openContext.getStudyList().toArray(new String[0]), openContext.isOpenWithRelevants(), openContext.getParameterMap());
		return toolbox;
	}

	/** Where a pbs answer is written when no HTTP response takes it (the IntraCom getpbs call). */
	public static abstract class PbsWriter {
		/**
		 * Everything printed to m_out lands in m_text. Each toPBSString flushes first, so that
		 * text buffered in the PrintWriter is included.
		 */
		final StringWriter m_text = new StringWriter();
		final PrintWriter m_out = new PrintWriter(m_text);

		public abstract String toPBSString();
	}

	/** The answer in the text form the viewer reads from the getpbs servlet. */
	public static class PbsWriterText extends PbsWriter {
		@Override
		public String toPBSString() {
			m_out.flush();
			return m_text.toString();
		}
	}

	/** The text answer as the member "pbs" of a JSON object, beside the members added to it. */
	public static class PbsWriterJSON extends PbsWriter {
		final JsonObject m_json = new JsonObject();

		public JsonObject getJSON() {
			return m_json;
		}

		@Override
		public String toPBSString() {
			m_out.flush();
			// The "pbs" member is set again on every call. Calling this twice therefore replaces
			// it with all the text written so far, and the other members stay as they were.
			m_json.addProperty("pbs", m_text.toString());
			return m_json.toString();
		}
	}

	/** Adds to the JSON answer, as "notLoaded", the studies asked for that the answer does not hold
	 * (no access, or not found), each with the reason its check gave. */
	public void addNotLoadedStudies(Session session, JsonObject json, Set<String> loaded) {
		// Each study in m_studies that is missing from loaded is checked again against m_wr and
		// listed under its reason, with "" when the check returns null. Example: m_studies [A, B]
		// and loaded {A} give {"B": reason} under "notLoaded". An error message, if one was
		// recorded, is added as "error" beside it.
		JsonObject notLoaded = new JsonObject();
		for (Check chk : m_studies) {
			if (loaded.contains(chk.getStudy()))
				continue;
			String why = chk.hasAccess(session, m_wr, m_lenientCheck);
			notLoaded.addProperty(chk.getStudy(), why == null ? "" : why);
		}
		if (m_errorMessage != null)
			json.addProperty("error", m_errorMessage);
		json.add("notLoaded", notLoaded);
	}

	public static String getURLforGetpbs(){
		String url;
		// The millisecond timestamp gives every call its own path, so two links built at different
		// times never share one URL.
		url = "/GetPbs/"+System.currentTimeMillis()+".pbs";
		return url;
	}
	
	public static String getURLforOperInCases() {
		String url;
		url = "oper.jsp";
		return url;
	}
    
    /**
     * A null array gives null and an empty array gives "". Otherwise each element gets a leading
     * newline and the first one is cut off. Example: {"a", "b"} builds "\na\nb" and substring(1)
     * leaves "a\nb". After that, doubled newlines and carriage returns are reduced with
     * Helper.replace.
     */
    public static String getParGr(String[] parGrArray){
        String parGr;
        StringBuffer parGrSb=new StringBuffer("");
        if(parGrArray==null) return null;   
        for(int i=0;i<parGrArray.length;i++){
            parGrSb.append("\n"+parGrArray[i]);
        }
        if(parGrSb.length()==0) return "";
        parGr=parGrSb.substring(1);
        parGr=Helper.replace(parGr,"\n\n","\n");
        parGr=Helper.replace(parGr,"\r","");
        return parGr;       
    }
	
	public static String[] getPbsStudies(Session session, Map<String, String[]> parameters) throws SQLException {
		// The study UIDs are read from the "cGr" parameter, the same name sendResponse uses when
		// it writes ThisURL. The query part adds the condition MAINST>=0 to the worklist lookup.
		return WorklistToolbox.getPrevNextStudies(session, parameters, "cGr", new QueryPart(" and MAINST>=0"));
	}
	
	/**
	 * Walks the worklist with a small state machine: 0 means still searching, 1 means the study
	 * was found and the next row is wanted, 2 means done. Rows whose STAT starts with "-" are
	 * skipped. Example: rows A, B, C and study B give prev A and next C, and the incremental
	 * context is kept at B. If the study is first, only NextURL is printed. If it is not found,
	 * nothing is printed and getIncrementalContext returns null.
	 */
	void printPrevNextPart(Session session, String study, PrintWriter out) throws IOException {
		String strNextURL = null;
		String strPrevURL = null;
		int nState = 0;
        String strPrev = null;
        String strNext = null;
        checkAndCreateWorklistResult();
        WorklistResult rwr = m_restrictedWR == null? m_wr : m_restrictedWR;
		// The result may already have been walked by earlier calls, so it is rewound before the
		// search starts at its first row.
		rwr.reset();
        // The context is cleared first so that a search that does not find the study leaves no
        // stale position from an earlier call.
        m_prevNextContext = null;
        while (nState != 2 && rwr.next(session)) {
        	String stat = rwr.getValue(session, "STAT", "");
        	if (stat.startsWith("-")) continue;
        	String syui = rwr.getValue(session, "SYUI", "");
        	if (nState == 0) {
        		// study not found yet
        		if (study.equals(syui)) {
        			m_prevNextContext = rwr.getIncrementalContext(session);
        			nState = 1;
        		} else {
        			strPrev = syui;
        		}
        	} else if (nState == 1) {
        		// get next study
        		strNext = syui;
        		nState = 2;
        	}
        }
        if (nState >=1) {
			// Both links reuse the viewer context id and differ only in cOp. isExpMain=true is
			// added only when the toolbox was opened in expanded mode, which is the value
			// collectAndCheckStudiesToOpen looks for.
			String url = "/GetPbs/"+System.currentTimeMillis()+".pbs?"
				+"cViewerContextId="+m_viewerContext.getContextId();
			String prevNextURLBase = url + (m_isExpanded? "&isExpMain=true" : "");
			if (strPrev != null) {
				strPrevURL = prevNextURLBase + "&cOp=prev";
			}
			if (strNext != null) {
				strNextURL = prevNextURLBase + "&cOp=next";
			}
        }
		if(strNextURL!=null) {
			out.println("# NextURL: "+strNextURL);
		}
		if(strPrevURL!=null) {
			out.println("# PrevURL: "+strPrevURL);
		}
	}
	
	/**
	 * Reads ETAG from the first matching Dcstudy row. A missing row, a null value or an empty
	 * value all give "NA", so callers always get a non-empty tag to put in the t= parameter.
	 */
	public static String getETag(String study) throws SQLException {
		String eTag=null;
		String qvid="select ETAG from Dcstudy WHERE STYIUID=?";
		PreparedStatement search=IMEnv.getDB().prepareStatement(qvid);
		search.setString(1, study);
		ResultSet rs=search.executeQuery();
		if(rs.next()){
			eTag=rs.getString("ETAG");
		}
		rs.close();
		if ((eTag==null) || ("".equals(eTag))) {
			eTag="NA";
		}
		return eTag;
	}
	
	/**
	 * Get radiologists matching the filter, each as {radiologist ID, user name, display name}.
	 * 
	 * @throws SessionException 
	 * @throws InsufficientRightsException 
	 */
	public static List<String[]> getMatchingRadiologists(Envelope envelope, String filter, int size,
            boolean skipLocationIssues, boolean usesLocation) throws SessionException, InsufficientRightsException {
		// Location checks run only when one of the two flags is set. A user is left out only when
		// skipping is asked, the user needs a location, and no most-used registered location id
		// exists. Entries are {radiologist ID, user name, display name}, which is a different
		// order from getGroupMembers.
		List<String[]> res = new Vector<String[]>();
		UserManagerFacade um = ServiceContainer.getUserManager();
		List<BaseUser> users = um.getMatchingRadiologists(envelope, filter, size, null);
		for (BaseUser user:users) {
		    String locationID = null;
		    boolean locNeeded = false;
            if (usesLocation || skipLocationIssues) {
                locNeeded = LocationToolbox.isLocationNeeded(user.getUserId(), user.getUserLocNeeded());
                if (usesLocation || (skipLocationIssues && locNeeded)) {
                    locationID = LocationToolbox.getMostUsedRegisteredID(user.getUserId());
                    // both skipping and location needed
                    if (skipLocationIssues && locNeeded && locationID == null) {
                        continue;
                    }
                }
            }
            res.add(new String[] { user.getRadiologistId(), user.getUserName(), user.getDisplayName() });

            // A radiologist with no ID is still listed, with a null or empty first element, and
            // the gap is written to the error log.
            if (user.getRadiologistId() == null || "".equals(user.getRadiologistId())) {
                Helper.ERRORLOG("Radiologist " + user.getUserId() + " has no radiologist ID!");
            }
		}
		return res;
	}

	/**
	 * The group names come from the GUI configuration setting, with defaultGroup as the fallback
	 * value. Each entry is {user name, radiologist ID, user ID, location id}, sorted by user name.
	 * A null return means the setting gave no groups. An SQLException is logged and returns the
	 * entries read so far.
	 */
	private static List<String[]> getGroupMembers(String settingName, String defaultGroup,
			boolean skipLocationIssues, boolean usesLocation) {
		List<String[]> res = new Vector<String[]>();
		try {
			Connection IMDB = IMEnv.getDB();
			
			String[] groups=
				IMProperties.readValuesFromFile(IMEnv.GUI_CONF, settingName, new String[] {defaultGroup});
			if (groups==null || groups.length == 0) {
				return null;
			}
			
			// The group names are joined inside one quoted list. Example: groups {"Radiologist",
			// "Senior"} give AGROUP in ('Radiologist', 'Senior').
			String query =
				"select distinct USERID, USERNAME, RADIOLOGISTID, USERLOCNEEDED from "+IMEnvBase.getEnv("ACCESSTBL")+
					" where AGROUP in ('"+IMProperties.assemble(groups, "', '")+"') order by USERNAME";
			PreparedStatement psUsers = IMDB.prepareStatement(query);
			ResultSet rsUsers = psUsers.executeQuery();

			while (rsUsers.next()) {
			    String userID = rsUsers.getString("USERID");
			    String locationID = null;
			    boolean locNeeded = false;
	            if (usesLocation || skipLocationIssues) {
	                // The location flag is read from the current row by
	                // LocationToolbox.getUserEnable. The user is dropped under the same rule as in
	                // getMatchingRadiologists.
	                locNeeded = LocationToolbox.isLocationNeeded(userID, LocationToolbox.getUserEnable(rsUsers));
	                if (usesLocation || (skipLocationIssues && locNeeded)) {
	                    locationID = LocationToolbox.getMostUsedRegisteredID(userID);
	                    // both skipping and location needed
	                    if (skipLocationIssues && locNeeded && locationID == null) {
	                        continue;
	                    }
	                }
	            }
				// The fourth element carries a location id only for users that need one. It is
				// null otherwise, even when a location was looked up because usesLocation was set.
				res.add(new String[] { rsUsers.getString("USERNAME"), rsUsers.getString("RADIOLOGISTID"),userID, locNeeded? locationID : null });
			}
		} catch (SQLException se) {
			Helper.ERRORLOG("getpbs.jsp", Helper.throwable2String(se));
		}
		return res;
	}

	public static List<String[]> getRadiologists(boolean skipLocationIssues, boolean usesLocation) {
		return getGroupMembers("RadiologistGroups", "Radiologist", skipLocationIssues, usesLocation);
	}

	public static void printRadiologistsPart(PrintWriter out) throws IOException {
	    StringBuffer rads = new StringBuffer(256);
		// Location issues are skipped, so radiologists who need a location but have none
		// registered are left out. Only the user names are printed, joined by "|". Example:
		// ["ann", ...] and ["bob", ...] give "# Radiologists: ann|bob". An empty list still prints
		// the header with nothing after it.
		List<String[]> radList = getRadiologists(true, false);
		if (radList == null) {
		    return;
		}
		for (String[] rad : radList) {
		    rads.append("|").append(rad[0]);
		}
		out.print("# Radiologists: ");
		if (rads.length() > 0) {
		    out.print(rads.substring(1));
		}
		out.println();
	}

	public static List<String[]> getTranscriptionists() {
		return getGroupMembers("TranscriptionistGroups", "Transcriptionist", false, false);
	}

	public static void printTranscriptionistsPart(PrintWriter out) throws IOException {
		StringBuffer tscs = new StringBuffer();
		// Same format as the radiologist line, with no location filtering. A null list, meaning no
		// configured groups, prints no line at all.
		List<String[]> transList = getTranscriptionists();
		if (transList == null) {
			return;
		}
		for (String[] trans : transList) {
			tscs.append("|").append(trans[0]);
		}
		out.print("# Transcriptionists: ");
		if (tscs.length() > 0) {
			out.print(tscs.substring(1));
		}
		out.println();
	}

	public static void printDocumentTypePart(Session session) throws IOException {
	}

	public static void printServerLocal(
			Session session,
			String study,
			String redirURL, String prefix) throws IOException, IMException {
	}

	/**
	 * Shared by every instance. It is built once, under the class lock in
	 * checkAndCreateFieldManager, and then put on each table descriptor that
	 * checkAndCreateWorklistResult creates.
	 */
	static FieldManager FIELD_MANAGER = null;

	

	Session m_session;
	boolean m_bPrevNext;

	/**
	 * printPerStudyPart reads these flags to choose the URL prefixes. They are checked in the
	 * order dictate, edit report, transcribe, so when several are true the later one decides the
	 * prefix.
	 */
	boolean m_bRedictateOnly;
	boolean m_bDictateOnly;
	boolean m_bEditReportOnly;
	boolean m_bTranscribeOnly;

	/**
	 * Checked studies in the order they will be written. The first one is the default reference
	 * study. The same study can appear twice, and sendResponse writes it only once.
	 */
	Vector<Check> m_studies;

	/**
	 * The broker is fetched on every call, but the field manager is built only while the field is
	 * null. It covers the Dcstudy, Dcobject and Dcreport_full tables, and synchronized keeps
	 * concurrent first callers from each building one.
	 */
	static synchronized void checkAndCreateFieldManager() {
        TableBrokerFacade tb= (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		if (FIELD_MANAGER == null) {
			FIELD_MANAGER
					= tb.getIMSQLFieldManager("Dcfields", "Dctypes",
							new String[] { "Dcstudy", "Dcobject", "Dcreport_full" });
		}
	}

	/**
	 * The study whose prior group is reported as "Current". It is filled from the first study,
	 * from the saved view session, or by the open methods.
	 */
	String m_referenceStudy = null;
	boolean m_isExpanded;
	boolean m_openAllPriors;
	String m_baseStudy;
	StudyGrouper.IMLinkedHashSet<String> m_currentGroup;
	/**
	 * Maps a study UID to an external group code: "C", "U" or "P" followed by a number. Once it
	 * holds entries, it takes over from the computed groups in printPerStudyPart.
	 */
	Properties m_extGrouping;
	/**
	 * Prior groups other than the current one, in the order the prior result gave them. The index
	 * of each one is printed as "Prior n".
	 */
	List<StudyGrouper.IMLinkedHashSet<String>> m_priorGroups;
	String m_user;
	WorklistResult m_wr;
	/**
	 * When set, printPrevNextPart walks this result instead of m_wr.
	 */
	WorklistResult m_restrictedWR;
	String m_errorMessage;
    String m_openParams;
    /**
     * Passed to every access check, and also lets an empty study list count as success.
     */
    boolean m_lenientCheck;
    ViewerOpenContext m_viewerContext;
    /**
     * Filled by printPrevNextPart with the row context of the study it found.
     */
    IncrementalContext m_prevNextContext;

    public void setRestrictedWR(WorklistResult rwr) {
        m_restrictedWR = rwr;
    }
    
       
	public GetpbsToolbox(Session session) {
        this(session, null, null, false, null);
	}

    public GetpbsToolbox(Session session, Map<String, String[]> params) {
        this(session, null, null, false, params);
    }

    public GetpbsToolbox(Session session, ViewerOpenContext openContext, WorklistResult worklistResult, boolean prevNext) {
        this(session, openContext, worklistResult, prevNext, null);
    }
    
    /**
     * Every constructor ends here. The worklist result may be null, and
     * checkAndCreateWorklistResult then builds one the first time it is needed.
     */
    public GetpbsToolbox(Session session, ViewerOpenContext openContext, WorklistResult worklistResult,
                         boolean prevNext, Map<String, String[]> params) {
        m_session = session;
        m_viewerContext = openContext;
		m_wr = worklistResult;
		m_bPrevNext = prevNext;
		m_studies = new Vector<Check>();
	}

    /**
     * Any non-null value, including "", switches lenient checks on. When there is no viewer
     * context, sendResponse appends the value verbatim to the OpenInfoURL line.
     */
    public void setOpenParams(String openParams) {
        m_openParams = openParams;
        m_lenientCheck = m_openParams != null;
    }

    /**
     * Builds the default worklist only when none was given. It uses the broker's table descriptor,
     * the shared field manager and the worklist table parameters for m_user, with no incremental
     * context set.
     */
    void checkAndCreateWorklistResult() {
		if (m_wr != null) return;
		TableBrokerFacade tb= (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		checkAndCreateFieldManager();
		TableDescriptor desc = tb.getTableDescriptor();
		desc.setFieldManager(FIELD_MANAGER);
		WorklistTableParams tparams = tb.getWorklistTableParams(m_user);
		desc.setTableParams(tparams);

		tparams.setIncremental(null);
		m_wr = tb.getWorklistResult(m_session, desc, true, true);
	}

    private void collectGroups(Map<String, String[]> params) {
        // Only the first value of the StudyGroups parameter is used.
        collectGroups(params != null && params.containsKey("StudyGroups")?
                params.get("StudyGroups")[0]: null);
    }

   /**
    * Needs at least one study in m_studies, since the reference study defaults to the first one.
    * External codes are split on ";" and paired with the studies by position. Example: "C;P1;U"
    * for studies A, B, C gives A=C, B=P1, C=U, and these print later as "Current", "Prior 1" and
    * "Unrelated". A count that does not match is logged, and the groups are computed instead.
    */
   private void collectGroups(String extGrouping) {
        if (m_referenceStudy == null) {
			m_referenceStudy = (m_studies.get(0)).getStudy();
        }
        // Once external codes are stored, later calls keep them and never fall back to computed
        // groups.
        if (m_extGrouping != null && !m_extGrouping.isEmpty()) return;
        if (extGrouping != null && extGrouping.length() > 0) {
            try {
                String[] groupCodes = extGrouping.split(";");
                if (groupCodes.length == m_studies.size()) {
                    m_extGrouping = new Properties();
                    int i = 0;
                    for (Check check : m_studies) {
                        m_extGrouping.setProperty(check.getStudy(), groupCodes[i++]);
                    }
                    return;
                }
                Helper.ERRORLOG("Mismatching size of study list(" + m_studies.size() +
                		") and StudyGroups(" + groupCodes.length +
                		": " + Helper.toString(groupCodes) + ")");
                Helper.DEBUG("External grouping parsed: " + Helper.toString(extGrouping));
            } catch (Throwable th) {
                Helper.ERRORLOG("Failed to parse StudyGroups parameter \"" + extGrouping + "\"");
                Helper.defaultCatch(th);
               //continue with normal grouping process if exception occurs
            }
        }
        if (m_extGrouping != null && !m_extGrouping.isEmpty()) {
        	Helper.DEBUG("skipping collecting study groups");
        	return;
        }
        Helper.DEBUG("collecting study groups");
        // The prior result for the reference study is built with every prior on one page. The
        // group that holds the reference study becomes the current group, and the others keep
        // their order as prior groups 0, 1 and so on. A later call rebuilds this list from the
        // start.
        m_priorGroups = new Vector<StudyGrouper.IMLinkedHashSet<String>>();
        ListDescriptor listDescriptor = new ListDescriptorImpl();
        TableParams tparams = PriorToolbox.createTableParams(listDescriptor);
        tparams.setCalcOnDemand();
        tparams.setPageSize(-1); // i.e. show all priors
        tparams.setFilters(new Properties());
        RelevantResult relRes = PriorToolbox.getPriorResult(m_session, listDescriptor, m_referenceStudy, tparams,
            1, null, false);
		relRes.generateResult(m_session);
        List<StudyGrouper.IMLinkedHashSet<String>> groups = relRes.getStudyGroups();
        for (StudyGrouper.IMLinkedHashSet<String> group : groups) {
            if (group.contains(m_referenceStudy)) {
                m_currentGroup = group;
            } else {
                m_priorGroups.add(group);
            }
        }
    }

    /**
     * Has three paths. With a base study given in cExpMain it runs expanded. With a single study
     * plus a plain cKey parameter it opens one prior. Otherwise it opens the cGr studies from the
     * worklist. Each study's key comes from the parameter cKey_<uid>. The first access check that
     * fails stores its reason and returns false, and studies added before it stay in m_studies.
     */
    public boolean collectAndCheckStudiesToOpen(Session session, Map<String, String[]> params) throws SQLException {
		if (m_errorMessage != null) return false;
		String[] parStudies = getPbsStudies(m_session, params);
		m_baseStudy = MahagoniToolbox.getValue(params, "cExpMain");
		// For prev/next with isExpMain=true, the first cGr study becomes the base and the list is
		// dropped, so the branch below opens that study together with all its expanded priors.
		if (m_bPrevNext && "true".equals(MahagoniToolbox.getValue(params, "isExpMain"))) {
			m_baseStudy = parStudies[0];
			parStudies = null;
		}

        checkAndCreateWorklistResult();
        if (m_baseStudy != null) {
			m_isExpanded = true;
			String parKey = MahagoniToolbox.getValue(params, "cKey_" + m_baseStudy);
			// main study has been given
			// check access to main
			Check baseStudyCheck = new Check(m_baseStudy, parKey);
	        m_errorMessage= baseStudyCheck.hasAccess(m_session, m_wr, m_lenientCheck);
	        if (m_errorMessage != null) return false;

	        if (parStudies == null) {
				m_openAllPriors = true;
				m_studies.add(baseStudyCheck);
				// The base study's single-row result is expanded in the same mode as the worklist.
				// Each expanded prior gets a key generated from its UID and the session id. Priors
				// are added whatever hasAccess answers, and addNotLoadedStudies asks the same
				// check again later.
				WorklistResult wr = StudyToolbox.getSingleStudyResult(m_session, m_baseStudy);

				wr.setExpMode(m_wr.getExpMode());
				if (wr.next(session)) { // initialize wr to 0-th row
            		TableBrokerFacade tb= (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
					SingleRowResult[] expRows = wr.expandRow(true, tb.getListDescriptor());
					for (int i=0; i<expRows.length; i++) {
						String priorStudy = expRows[i].getRowID(session);
						String key = IMKey.genStudyKey(priorStudy, m_session.getSessionId());
						Check ch = new Check(priorStudy, key);
						ch.hasAccess(m_session, wr, m_lenientCheck);
						m_studies.add(ch);
					}
				}
			} else {
				// Get studies from worklist
				for (int i=0; i<parStudies.length; i++) {
					parKey = MahagoniToolbox.getValue(params, "cKey_" + parStudies[i]);
					Check priorCheck = new Check(parStudies[i], parKey);
			        m_errorMessage= priorCheck.hasAccess(m_session, m_wr, m_lenientCheck);
			        if (m_errorMessage != null) return false;
					m_studies.add(priorCheck);
				}
			}

			// In the expanded path the base study, or else the first given study, is the reference
			// for grouping.
			m_referenceStudy = (m_studies.get(0)).getStudy();
            collectGroups(params);
			return true;
		}
		// With no base study and no cGr list, a lenient open succeeds with no studies. Otherwise
		// it fails with a message that sendResponse will log.
		if (parStudies == null) {
            if (m_lenientCheck) {
                return true;
            }
			m_errorMessage = "No studies has been selected.";
			return false;
		}
		// Prior case
		if (parStudies.length == 1) {
            // Only a single study with a plain cKey parameter, not cKey_<uid>, takes this path.
            // Without that parameter the study goes through the worklist loop below.
            String parKey = MahagoniToolbox.getValue(params, "cKey");
            if (parKey != null) {
                Check studyCheck = new Check(parStudies[0], parKey);
                m_errorMessage = studyCheck.hasAccess(m_session, m_wr, m_lenientCheck);
                if (m_errorMessage != null) return false;

                m_studies.add(studyCheck);
                collectGroups(params);
                return true;   // prior
            }
        }

		String strViewSessionID = MahagoniToolbox.getValue(params, "ViewSessionID");
		// Append needs both a non-empty ViewSessionID and Append=true. In that case the saved view
		// session props are read so that studies it already holds can be keyed.
		boolean isAppend = strViewSessionID != null && strViewSessionID.length() > 0 &&
			"true".equals(MahagoniToolbox.getValue(params, "Append"));
		ViewSessionProps vsProps = null;
		if (isAppend) {
			try {
				vsProps = ViewSessionProps.readVSP(strViewSessionID);
			} catch (Exception e) {
				Helper.defaultCatch(e);
				// skip
			}
		}
		// generate from worklist
		for (int i=0; i<parStudies.length; i++) {
            String parKey = MahagoniToolbox.getValue(params, "cKey_" + parStudies[i]);
            // A study with no cKey_<uid> parameter that the appended view session already has a
            // state for gets a key generated from the session id. If reading the props failed,
            // vsProps stays null and no keys are generated.
            if (parKey == null && vsProps != null && vsProps.getStudyState(parStudies[i]) != null) {
            	parKey = IMKey.genStudyKey(parStudies[i], m_session.getSessionId());
            }
            Check studyCheck = new Check(parStudies[i], parKey);
            m_errorMessage = studyCheck.hasAccess(m_session, m_wr, m_lenientCheck);
            if (m_errorMessage != null) return false;
            m_studies.add(studyCheck);

        }
        collectGroups(params);
        return true;   // worklist
    }


    /**
     * Keys come from the viewer context's access map, not from parameters. With openRelev,
     * parStudies[0] is the base and its relevant priors are added, skipping rows whose STAT starts
     * with "-". The loop below then checks every given study, base included. Example: {A} with
     * priors P1 and P2 gives m_studies [A, P1, P2, A], and sendResponse writes A once.
     */
    public boolean setStudies(Session session, String[] parStudies, boolean openRelev, Map<String, String[]> params) throws SQLException {
		checkAndCreateWorklistResult();
		if (openRelev) {
			// main study has been given
			// check access to main
			m_baseStudy = parStudies[0];
			m_isExpanded = true;
			m_openAllPriors = true;
			Check baseStudyCheck = new Check(m_baseStudy, (String) m_viewerContext.getAccessMap().get(m_baseStudy));
			m_errorMessage = baseStudyCheck.hasAccess(m_session, m_wr, m_lenientCheck);
			if (m_errorMessage != null) return false;

			m_studies.add(baseStudyCheck);
			WorklistResult wr = StudyToolbox.getSingleStudyResult(m_session, m_baseStudy);

			// Relevant-prior expansion is forced here, whereas collectAndCheckStudiesToOpen copies
			// the worklist's own expand mode.
			wr.setExpMode(Result.ExpandMode.EXP_RELEV);
			if (wr.next(session)) { // initialize wr to 0-th row
        		TableBrokerFacade tb= (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
				SingleRowResult[] expRows = wr.expandRow(true, tb.getListDescriptor());
				for (int i=0; i<expRows.length; i++) {
					if (expRows[i].getFieldValue(session, "STAT", "").startsWith("-")) continue;
					String priorStudy = expRows[i].getRowID(session);
					String key = IMKey.genStudyKey(priorStudy, m_session.getSessionId());
					Check ch = new Check(priorStudy, key);
					ch.hasAccess(m_session, wr, m_lenientCheck);
					m_studies.add(ch);
				}
			}

		}

		if (parStudies == null) {
            if (m_lenientCheck) {
                return true;
            }
            m_errorMessage = "No studies has been selected.";
            return false;
        }

		// generate from worklist
		for (int i=0; i<parStudies.length; i++) {
            Check studyCheck = new Check(parStudies[i], (String) m_viewerContext.getAccessMap().get(parStudies[i]));
            m_errorMessage = studyCheck.hasAccess(m_session, m_wr, m_lenientCheck);
            if (m_errorMessage != null) return false;
            m_studies.add(studyCheck);
        }
        collectGroups(params);
        return true;   // worklist
    }

	public void sendResponse(
			Map<String, String[]> params,
			Session session, RequestInfo requestInfo, HttpServletResponse response, HttpServletRequest request,
			String jSessionID) throws Exception {
		// Writes to the servlet response's writer. The list of written studies is not needed by
		// this caller and is dropped.
		sendResponse(params, session, requestInfo, response, request, jSessionID, response.getWriter());
	}

	/** The answer written to the writer, for a call with no HTTP request (IntraCom); gives the studies in it. */
	public List<String> sendResponse(Map<String, String[]> params, Session session, RequestInfo requestInfo, PbsWriter writer) throws Exception {
		// With no request or response, no headers are set, the host line is empty, URLs use
		// "/cases/", and the session's own id is printed as SessionID.
		return sendResponse(params, session, requestInfo, null, null, session.getSessionId(), writer.m_out);
	}

	private List<String> sendResponse(
			Map<String, String[]> params,
			Session session, RequestInfo requestInfo, HttpServletResponse response, HttpServletRequest request,
			String jSessionID, PrintWriter out) throws Exception {
		// A stored error means nothing at all is written, not even headers, and no view session
		// file is made.
		if (m_errorMessage != null) {
			Helper.ERRORLOG("errormessage:"+m_errorMessage);
			return new Vector<String>();
		}
		String strViewSessionID = MahagoniToolbox.getValue(params, "ViewSessionID");
		boolean isAppend = strViewSessionID != null && strViewSessionID.length() > 0 &&
			"true".equals(MahagoniToolbox.getValue(params, "Append"));
		boolean isUpdate = strViewSessionID != null && strViewSessionID.length() > 0 &&
			"true".equals(MahagoniToolbox.getValue(params, "Update"));
		// Append takes precedence over Update when both are true. Either one needs a non-empty
		// ViewSessionID, and without that the open is INITIAL.
		VIDManager.OpenMode openMode = isAppend? VIDManager.OpenMode.APPEND
				: isUpdate? VIDManager.OpenMode.UPDATE : VIDManager.OpenMode.INITIAL;
		boolean isInitial = openMode == VIDManager.OpenMode.INITIAL;
		if (response != null) {
			response.setHeader("Content-type", "application/pb-study");
			response.setHeader("Cache-control", "must-revalidate");
		}
		if (LocalIp.isLocal(m_session.getClientAddress().getHostAddress())) {
		    out.println("# Local: true");
		}
		out.println("# Append: " + isAppend);
		out.println("# Update: " + isUpdate);
		out.println("# Compression: cw1");
		out.println("# Host: "+(requestInfo == null ? "" : requestInfo.getHttpxHost()));
		File fLoginDir = new File(IMEnvBase.getEnv("LOGIN_TMP"));
		fLoginDir.mkdirs();
		String vid = strViewSessionID;
		ViewSessionProps vsProps = null;
		if (isInitial) {
			// An initial open gets a new view session id: the name of a new temp file in
			// LOGIN_TMP, up to its first dot. The prefix is a millisecond count with no dot in it,
			// so what remains is that count followed by the random part createTempFile adds.
			File fVidFile = File.createTempFile(""+System.currentTimeMillis(), ".vid", fLoginDir);
			String tmp = fVidFile.getName();
			vid = tmp.substring(0, tmp.indexOf('.'));
		} else {
			// Append and update reuse the saved view session. Its reference study replaces the
			// current one before the groups are collected again.
			vsProps = ViewSessionProps.readVSP(vid);
			if (vsProps!=null) {
				m_referenceStudy = vsProps.getReferenceStudy();
			}
            collectGroups(params);
		}
		// When nothing was saved, new props start with the reference study, which defaults to the
		// first checked study.
		if (vsProps == null) {
			if (m_referenceStudy == null) {
				m_referenceStudy = (m_studies.get(0)).getStudy();
			}
			vsProps = new ViewSessionProps(vid, m_referenceStudy);
		}
		StringBuffer thisUrl = new StringBuffer(256);
		thisUrl.append("/GetPbs/"+System.currentTimeMillis()+".pbs?");
        // A viewer context alone is enough for the viewer to reload. Otherwise every study is
        // listed as cGr with its key URL-encoded in cKey_<uid>, unless all priors are opened, when
        // cExpMain alone names the base. Example: A with key k and B with no key give
        // "cClone=false&cGr=A&cKey_A=k&cGr=B".
        if (null != m_viewerContext) {
			thisUrl.append("ViewerContextId=").append(m_viewerContext.getContextId());
		} else {
	        thisUrl.append("cClone=false");
	        if (!m_openAllPriors) {
				for (Iterator<Check> i = m_studies.iterator(); i.hasNext();) {
	                Check item = i.next();
	                thisUrl.append("&cGr=" + item.getStudy());
	                if (item.getKey() != null) {
	                    thisUrl.append("&cKey_" + item.getStudy() + "=" + Helper.URLEncodeUTF8(item.getKey()));
	                }
				}
	        }
			if (m_isExpanded) {
				thisUrl.append("&cExpMain=").append(m_baseStudy);
			}
			if (m_bPrevNext) {
				thisUrl.append("&cPrevNext=true");
			}
        }
		out.println("# FrameRequest: /cases/frame.jsp?f=");
		out.println("# DocumentRequest: /cases/document.jsp?f=");
		out.println("# SessionID: "+jSessionID);
		if (m_session.getUser().getUserId() != null) {
		    out.println("# UserName: " + m_session.getUser().getUserId());
		}

		//We send rights' codes as a String.
		String letterRights = "";
		// Rights are sent as one string made by joining the letter code of each right the session
		// holds, in the enum's order.
		for (PacsRight r : PacsRight.values()) {
            if (m_session.getRights().hasRight(r)) {
                letterRights += r.letterString();
            }
		}

		out.println("# UserRights: " + letterRights);
		out.println("# ViewSessionID: "+vid);
		out.println("# ThisURL: "+ thisUrl);
		out.print("# OpenInfoURL: /epws/getOpenInfo.epw?");
		if (m_viewerContext != null) {
		    out.println("ViewerContextId=" + m_viewerContext.getContextId());
		} else if (m_openParams != null){
            out.println(m_openParams);
		} else {
            // Study UIDs are joined with ";" and URL-encoded as a single value. Example: A and B
            // give "Study=" followed by the encoding of "A;B".
            int numStudies = m_studies.size();
            if (numStudies > 0) {
                StringBuffer sb = new StringBuffer(numStudies * 64);
                for (Iterator<Check> i = m_studies.iterator(); i.hasNext(); ) {
                    Check item = i.next();
                    sb.append(";").append(item.getStudy());
                }
                out.print("Study=");
                out.println(Helper.URLEncodeUTF8(sb.substring(1)));
            }
        }
		// Prev/next links are written only for an expanded open, around its base study, or for a
		// single study.
		if (m_bPrevNext && (m_isExpanded || m_studies.size() == 1)) {
			printPrevNextPart(m_session, m_isExpanded? m_baseStudy : m_studies.firstElement().getStudy(), out);
		}
		printDocumentTypePart(m_session);
		out.println("# MultiPart: Yes");
		Vector<String> studies = new Vector<String>();
		for (Check chk : m_studies) {
			String study = chk.getStudy();
			// A study is written only once. In append mode, studies the view session already holds
			// are skipped as well.
			if ((isAppend && vsProps.m_openStudies.containsKey(study)) || studies.contains(study)) continue;
			studies.add(study);
			// The ETag recorded in the view session is reused. A new study has its tag looked up
			// and stored, so that saveVSP keeps it for later appends.
			String eTag = vsProps.m_openStudies.get(study);
			if (eTag == null) {
				eTag = getETag(study);
				vsProps.m_openStudies.put(study, eTag);
			}
			printPerStudyPart(chk, session, request, out, vsProps, eTag, null);


		}

		// The file is written after all study parts, with the studies actually sent and the open
		// mode. The props are then saved so that a later append or update can read them.
		VIDManager.createVIDFile(session,
				vid, studies.toArray(new String[studies.size()]), openMode);
		vsProps.saveVSP();
		return studies;
	}

	/**
	 * Writes the lines for one study. A linked study, whose SRCSTUDY differs from its UID, is
	 * followed by a part for the source study, made by calling this method again with shortcut set
	 * to the linked UID. In that call the patient lines and the log entry are left out, and the
	 * prefixes change to their SourceStudy forms.
	 */
	private void printPerStudyPart(
			Check studyItem,
			Session session, HttpServletRequest request, PrintWriter out,
			ViewSessionProps vsProps,
			String eTag, String shortcut)
			throws SQLException, IOException, IMException {
		String study = studyItem.getStudy();
		String key = studyItem.getKey();
		String q="select * from Dcstudy WHERE STYIUID=?";
		// The home directory is the request path up to getpbs.jsp or oper.jsp, with "/cases/" as
		// the fallback. Example: "/cases/getpbs.jsp" gives "/cases/". With no request the path is
		// "", so "/cases/" is used and homedir has no host in front of it.
		String homedir0=request == null ? "" : request.getRequestURI();
		int p=homedir0.indexOf("getpbs.jsp");
		if (p==-1) p=homedir0.indexOf("oper.jsp");
		if (p!=-1) homedir0 = homedir0.substring(0, p);
		else homedir0="/cases/";
		String homedir= (request == null ? "" : new RequestInfo(request).getHttpxHost())+ homedir0;
		PreparedStatement search = IMEnv.getDB().prepareStatement(q);
		search.setString(1, study);
		ResultSet resultSQL = search.executeQuery();
		ResultSet resultSQL1 = null;
		// The image count is counted from Dcobject rows that have non-zero rows and columns. On a
		// device with no object table, the NUMOFOBJ column of Dcstudy is read instead.
		if (!DotcomConfig.selfDevice().isNoObjectTable()) {
			String q1="select COUNT(*) as N from Dcobject WHERE STYIUID=? AND IROWS<>0 AND ICOLUMNS<>0";
			search = IMEnv.getDB().prepareStatement(q1);
			search.setString(1, study);
			resultSQL1 = search.executeQuery();
		}
		if (resultSQL.next()) {
			String  pname =  resultSQL.getString("PNAME");
			String  sourceStudy =  resultSQL.getString("SRCSTUDY");
			String imgNum="0";
			boolean isLinkStudy = !study.equals(sourceStudy);
			if (DotcomConfig.selfDevice().isNoObjectTable()) {
				imgNum =  resultSQL.getString("NUMOFOBJ");
			} else {
				if (resultSQL1 != null) {
					if (resultSQL1.next()) imgNum =  resultSQL1.getString("N");
					resultSQL1.close();
				} else {
					Helper.ERRORLOG("resultSQL1 is null on normal server!");
				}
			}
            String redirURL = RedirectToolbox.getClosestRedirectForStudy(m_session, study);
            printServerLocal(m_session, study, redirURL, shortcut != null ? "SourceStudy" : "");
			if (shortcut == null) {
				String modality = resultSQL.getString("MODALITY");
				String thedatetime = resultSQL.getString("THEDATETIME");
				// The stored date-time is split into its date and time parts. Either part may be
				// null, and is then printed as empty.
				TimeStamp ts = new TimeStamp(thedatetime);
				String thedate = ts.getDA();
				String thetime = ts.getTM();
				out.println("# Modality: "+modality);
				out.println("# PatientsName: "+(pname == null ? "" : pname));
				out.println("# StudyDate: "+(thedate == null ? "" : thedate));
				out.println("# StudyTime: "+(thetime == null ? "" : thetime));
				String pid = resultSQL.getString("PID");
				out.println("# PatientID: "+(pid == null ? "" : pid));
				String psex = resultSQL.getString("PSEX");
				out.println("# PatientsSex: "+(psex == null ? "" : psex));
				String pbdate = new TimeStamp(resultSQL.getString("PBDATE")).getDA();
				out.println("# BirthDate: "+(pbdate == null ? "" : pbdate));
				String accno = resultSQL.getString("ACCNO");
				out.println("# OrderNr: "+(accno == null ? "" : accno));
				String refphname = resultSQL.getString("REFPHNAME");
				out.println("# Referrer: "+(refphname == null ? "" : refphname));
				String stydescr = resultSQL.getString("STYDESCR");
				out.println("# Reason: "+(stydescr == null ? "" : stydescr));
				String minSopi = resultSQL.getString("MINSOPIUID");
				out.println("# MinSOPIUID: "+(minSopi == null ? "" : minSopi));
				int mainst = resultSQL.getInt("MAINST");
				// Only studies with a negative MAINST also report the proposed study UID.
				if (mainst < 0) {
					String pstyiuid = resultSQL.getString("PSTYIUID");
					out.println("# ProposedStudyIUID: "+(pstyiuid == null ? "" : pstyiuid));
				}


				// An "open" entry with the user, study, patient name, modality and redirect host
				// is logged at syslog level 6, for each main part but not for a source-study part.
				Syslog s = new Syslog("getpbs", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
				OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "open");
				logEntry.setField(OperLogEntry.FIELD.USER, m_session.getUser().getUserId());
				logEntry.setField(OperLogEntry.FIELD.STUDY, study);
				logEntry.setField(OperLogEntry.FIELD.PNAME, pname);
				logEntry.setField(OperLogEntry.FIELD.MODALITY, modality);
				logEntry.setField(OperLogEntry.FIELD.HOST, redirURL);
	            logEntry.log(session, s, 6);

			}
			// The first line keeps the local home directory. The second line, printed below, uses
			// the redirect host when there is one. Example: with the transcribe flag set, the
			// lines are "# Packed: ..." and "# TranscribeURL: ...".
			String oldPrefix = "# Packed: ";
			String newPrefix = "# StudyURL: ";
			if (shortcut != null) {
				newPrefix = "# SourceStudyURL: ";
			} else {
				if (m_bDictateOnly) {
					oldPrefix = "# Dictate: ";
					newPrefix = "# DictationURL: ";
				}
				if (m_bEditReportOnly) {
					oldPrefix = "# Packed: ";
					newPrefix = "# EditReportURL: ";
				}
				if (m_bTranscribeOnly) {
					oldPrefix = "# Packed: ";
					newPrefix = "# TranscribeURL: ";
				}
				out.print(oldPrefix + homedir+"herpa.jsp?f=" + study+"&nImgs="+imgNum+"&t="+Helper.URLEncodeUTF8(eTag));
                if (key != null) {
                    out.print("&cKey=" + Helper.URLEncodeUTF8(key));
                }
				out.println();
				out.println("# MainStudy: "+ vsProps.getMainStudy(session, sourceStudy));
                // External codes take precedence. "P2" prints "Prior 2", and an unknown or missing
                // code is logged and reported as Unrelated. Without codes, m_currentGroup must
                // have been filled by collectGroups, and prior groups are numbered from 0 in their
                // stored order.
                if (m_extGrouping != null) {
                    Helper.DEBUG("Using external study grouping");
                    String extGroup = m_extGrouping.getProperty(study);
                    if ("C".equals(extGroup)) {
                        out.println("# PrimaryStatus: Current");
                    } else if ("U".equals(extGroup)) {  // Unrelated
                        out.println("# PrimaryStatus: Unrelated");
                    } else if (extGroup != null && extGroup.startsWith("P")) {
                        out.println("# PrimaryStatus: Prior " + extGroup.substring(1));
                    } else {
                        Helper.ERRORLOG("Unrecognised study group code received for study " + study + " : "+ extGroup);
                        out.println("# PrimaryStatus: Unrelated");
                    }
                } else {
                    if (m_currentGroup.contains(study)) {
                        out.println("# PrimaryStatus: Current");
                    } else {
                        boolean found = false;
                        for (int i = 0; i < m_priorGroups.size() && !found; i++) {
                            if (m_priorGroups.get(i).contains(study)) {
                                out.println("# PrimaryStatus: Prior " + i);
                                found = true;
                            }
                        }
                        if (!found) {
                            out.println("# PrimaryStatus: Unrelated");
                        }
                    }
                }
			}
			out.print(newPrefix);
            if (redirURL != null) {   //if local, redirURL has not been set
				out.print(redirURL+homedir0);
            } else {
                out.print(homedir);
            }
			out.print("herpa.jsp?f=" + study+"&nImgs="+imgNum+"&t="+Helper.URLEncodeUTF8(eTag));
            if (key != null) {
                out.print("&cKey=" + Helper.URLEncodeUTF8(key));
            }
			// Mode flags and the parent session id are added only to the second URL. The id is
			// added only when the study is served through a redirect.
			if (m_bTranscribeOnly) out.print("&cTranscribe=true");
			if (m_bEditReportOnly) out.print("&cEditReport=true");
			if (redirURL!=null) {
				out.print("&ParentSession="+ m_session.getSessionId());
			}
			out.println();
			// The source study is checked with a key generated from the session id. It always gets
			// its own ETag lookup, not the tag cached in the view session.
			if (isLinkStudy) {
				Check ch = new Check(sourceStudy, IMKey.genStudyKey(sourceStudy, m_session.getSessionId()));
				ch.hasAccess(m_session, m_wr, m_lenientCheck);
				String sourceETag = getETag(sourceStudy);
				printPerStudyPart(ch,
						session, request, out, vsProps, sourceETag, study);
			}
			// The changed flag and the image count are written after any source-study part, under
			// the SourceStudy names when this call is itself that part.
			if (IMTypeCHGD.isIndicatedAsChanged(session, study)) {
				if (shortcut != null) {
					out.println("# SourceStudyChanged: true");
				} else {
					out.println("# Changed: true");
				}
			}
			if (shortcut != null) {
				out.println("# SourceStudyPackedNo: "+imgNum);
			} else {
				out.println("# PackedNo: "+imgNum);
			}
		}
	}

    /**
     * Holds the row context of the study found by the most recent printPrevNextPart. It is null
     * before that call, or when the study was not in the list.
     */
    public IncrementalContext getIncrementalContext() {
        return m_prevNextContext;
    }
}
