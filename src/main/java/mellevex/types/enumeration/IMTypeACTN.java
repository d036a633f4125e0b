/*
 * Builds the sorted list of action names that this enumeration type offers, and a separate sorted
 * list of study-related actions. The action list merges three sources: a built-in list, the action
 * name of each database event type, and optional user-defined actions read from a configuration
 * file. The class's static initializer calls calcActions first and then derives STUDY_ACTIONS.
 * enumValues hands out the current ALLACTIONS array.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public final class IMTypeACTN extends IMTypeEnum {
	public static final String createLicense = "User_CreateLicense";

	/**
	 * Not final: calcActions replaces this array each time it runs, so a later call can change
	 * what enumValues returns.
	 */
	public static String[] ALLACTIONS;
	public static final String[] STUDY_ACTIONS;	

	/**
	 * Built-in action names. Entries that differ only in case, such as "delete" and "Delete", stay
	 * separate entries because the set they go into compares strings exactly.
	 */
	private static final String[] ACTIONS = { "acknowledge",
												"acknowledgewebviewer",
												"acquire",
												"acquireupdate",
												"archive_get",
												"actionEnable",
												"actionEdit",
												"actionDisable",
												"actionDelete",
												"actionUpdate",
												"Cancel",
												"cfg",
												"Check In",
												"Check Out",
												"checkintegrity",
												"close",
												"cmhdelete",
												"cmhimport",
												"cmhmove",
												"componentrestart",
												"copy",
												"Create",
												"CreateCorrection",
												"delete",
												"Delete",
												"deleteAttachment",
												"detach",
												"deviceadd",
												"devicecategorycreate",
												"devicecategorydelete",
												"devicecategoryedit",
												"devicecoercion",
												"devicedelete",
												"devicedisable",
												"deviceedit",
												"deviceenable",
												"devicehl7",
												"deviceprintercfg",
												"deviceqrsettings",
												"deviceservices",
												"disableaction",
												"edit",
												"Edit",
												"editaction",
												"enableaction",
												"Edit Blocks by Group",
												"editreport",
												"endcdsession",
												"export",
												"Export Table",
												"fax",
												"forward",
												"fwd",
												"ifaceoper",
												"import",
												"Import Table",
												"importusers",
												"layoutchange",
												"mainst",
												"merge",
												"mergeautocorrectionchanged",
												"mergecorrectionchanged",
												"mergepatient",
												"mergesources",
												"mergestudy",
												"moveshortcut",
												"noteadd",
												"notedel",
												"obsolete",
												"open",
												"order",
												"PACSDelete",
												"PACSStateChange",
												"PACSStateChangeOverride",
												"patientfolder",
												"PassWarning",
												"Password Creation",
												"PassError",
												"prefetch",
												"print",
												"Print",
												"purge",
												"put_to_archive",
												"qr_get",
												"qr_move",
												"qrarmove",
												"qrwlmove",
												"qrcwlmove",
												"quickview",
												"reindex",
												"report",
												"reportfwd",
												"Reschedule",
												"retrieve",
												"Scan/Upload",
												"Schedule",
												"serveramountformat",
												"servercontact",
												"servercorrection",
												"serverdateformat",
												"serverdicom",
												"serverdirections",
												"serverdisk",
												"serverfaxformat",
												"serverfiltered",
												"serverhl7",
												"serverinstiution",
												"serverlanguagesettings",
												"serverlocalip",
												"serverlogsettings",
												"serverlogos",
												"servermain",
												"servernameformat",
												"servernormality",
												"serverpriors",
												"serverproduct",
												"serverradarsettings",
												"serverregular",
												"serverreporteditor",
												"serverscansettings",
												"serversecurity",
												"serversitesettings",
												"serverskin",
												"servertimer",
												"serveruseractions",
												"shortcut",
												"signoff",
												"signon",
												"split",
												"start",
												"status",
												"stop",
												"stop_send_update",
												"taskdelete",
												"taskedit",
												"taskschedule",
												"tasksuspend",
												"timestamp",
												"unfinal",
												"uploadFromViewer",
												"uploadlicense",
												"Unschedule",
												"userCREATE",
												"userMODIFY",
												"userDELETE",
												"viewreport",
												"webviewer",
												"whimport",
												"importantmsgsent",
												"broadcastmsgsent",
												"broadcastmsgseen",
												"importantmsgseen",
												"searchoutsidescope",
												};
    private static final String[] LEGACY_STUDY_ACTIONS = { "acquire",
																"acquireupdate",
																"archive_get",
																"copy",
																"delete",
																"detach",
																"edit",
																"editreport",
																"export",
																"fax",
																"forward",
																"fwd",
																"import",
																"merge",
																"mergestudy",
																"moveshortcut",
																"obsolete",
																"open",
																"order",
																"patientfolder",
																"prefetch",
																"print",
																"purge",
																"put_to_archive",
																"qr_get",
																"qr_move",
																"qrarmove",
																"qrwlmove",
																"qrcwlmove",
																"quickview",
																"reindex",
																"report",
																"retrieve",
																"Scan/Upload",
																"shortcut",
																"split",
																"status",
																"stop_send_update",
																"unfinal",
																"uploadFromViewer",
																"viewreport",
																"webviewer",
																};

	static {
		// Must run before the study list below, because it fills ALLACTIONS and the class's static
		// initializer has no other place where that happens.
		calcActions();

		// Merging through a HashSet removes names that appear both among the event types' study
		// actions and in the legacy list.
		Set<String> loggedStudyEventSet = new HashSet<String>();
		loggedStudyEventSet.addAll(EventType.getStudyActions());
		// Legacy
		loggedStudyEventSet.addAll(Arrays.asList(LEGACY_STUDY_ACTIONS));

		// Sizing the array to the set lets toArray fill it in place; the array is then passed
		// through Helper.sortCaseInSensitive, whose result becomes STUDY_ACTIONS.
		String[] tmpStudyActions = new String[loggedStudyEventSet.size()];
		tmpStudyActions = loggedStudyEventSet.toArray(tmpStudyActions);
		STUDY_ACTIONS = Helper.sortCaseInSensitive(tmpStudyActions);
	}
	
	/**
	 * Public, so the action list can be rebuilt later, for example after the configuration file
	 * changes. Each call starts from an empty set and does not touch STUDY_ACTIONS.
	 */
	public static void calcActions() {
		Set<String> actionSet = new HashSet<String>();
		Collections.addAll(actionSet, ACTIONS);

		
		for (EventType eventType : EventType.getDbValues()) {
			actionSet.add(eventType.getActionName());
		}
			
		String fileName = "useractions.conf";
		
		// The file is looked up first in the directory named by the CONF environment entry. Only
		// when that read yields null does it fall back to the cfg folder under CASES_HOME.
		String content = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + fileName);
		if (content == null)
			content = Helper.readTextFile(IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + fileName);
		if (content != null) {
			// One action per line, split on "\n". Trimming also strips a trailing "\r" from files
			// with Windows line endings. Blank lines and lines starting with "#" are skipped.
			// Every other line gets the "User_" prefix, so a line "CreateLicense" becomes
			// "User_CreateLicense", the value of createLicense.
			StringTokenizer st = new StringTokenizer(content, "\n");
			while (st.hasMoreTokens()) {
				String line = st.nextToken().trim();
				if (!line.startsWith("#") && !"".equals(line)) {
					actionSet.add("User_" + line);
				}
			}
		}
			
		// The HashSet has no stable order, so the array is passed through
		// Helper.sortCaseInSensitive to give the published list its order.
		ALLACTIONS = new String[actionSet.size()];
		ALLACTIONS = actionSet.toArray(ALLACTIONS);
		ALLACTIONS = Helper.sortCaseInSensitive(ALLACTIONS);
	}

	/**
	 * Returns the shared static array itself, so a caller that writes into it changes the list for
	 * every user.
	 */
	public String[] enumValues() {
		return ALLACTIONS;
	}
}
