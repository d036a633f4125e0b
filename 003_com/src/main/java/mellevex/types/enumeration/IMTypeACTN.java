/*
 * Builds the sorted list of action names that this enumeration type offers. calcActions merges
 * three sources: the built-in ACTIONS list, the action names of all event types known to the event
 * dispatcher, and one "User_"-prefixed entry for each line of a useractions.conf file. The static
 * initializer runs calcActions first, so ALLACTIONS is filled before enumValues can return it. It
 * then builds STUDY_ACTIONS separately as the sorted union of the event types' study actions and
 * LEGACY_STUDY_ACTIONS. calcActions is public, and calling it again replaces ALLACTIONS with a
 * freshly built array.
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
	/**
	 * Has the same "User_" + name form that calcActions gives to entries read from
	 * useractions.conf.
	 */
	public static final String createLicense = "User_CreateLicense";

	/**
	 * Not final, because calcActions builds a new array and replaces this one on every call,
	 * including the call from the static initializer.
	 */
	public static String[] ALLACTIONS;

	/**
	 * Case matters here: "delete" and "Delete", "edit" and "Edit", and "print" and "Print" stay
	 * separate entries because the HashSet in calcActions compares them case-sensitively. Only the
	 * final sort ignores case.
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

			"prefetch", "print", 
			"Print",
			"purge", 
			"put_to_archive", 
			"qr_get", "qr_move", 
			"qrarmove", "qrwlmove", "qrcwlmove", 
			"quickview",

			"reindex", "report",
			"reportfwd",

			"Reschedule",
			"retrieve", "Scan/Upload", "Schedule",

			"serveramountformat",
			"servercontact",
			"servercorrection",

			"serverdateformat", "serverdicom", 
			"serverdirections",
			"serverdisk",
			"serverfaxformat", "serverfiltered",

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
			"shortcut", "signoff", "signon", "split", "start", "status", "stop", 

			"stop_send_update",

			"taskdelete", "taskedit", "taskschedule", "tasksuspend",

			"timestamp",

			"unfinal", "uploadFromViewer",
			"uploadlicense",

			"Unschedule",

			"userCREATE", "userMODIFY", "userDELETE",

			"viewreport", "webviewer",
			"importantmsgsent",
			"broadcastmsgsent",
			"broadcastmsgseen",
			"importantmsgseen",
			"searchoutsidescope"
			};
	
	public static final String[] STUDY_ACTIONS;

	private static final String[] LEGACY_STUDY_ACTIONS = {
			"acquire",
			"acquireupdate",
			"archive_get",
			"copy",
			"delete",
			"detach", "edit", "editreport", "export", "fax", "forward", "fwd",
			"import",
			"merge", "mergestudy", "moveshortcut",
			"obsolete",
			"open", 
			"order", "patientfolder", "prefetch", "print", "purge",
			"put_to_archive", "qr_get",
			"qr_move", "qrarmove", "qrwlmove", 
			"qrcwlmove", "quickview", "reindex",
			"report", 
			"retrieve", "Scan/Upload",
			"shortcut", "split", "status", "stop_send_update",
			"unfinal", "uploadFromViewer",
			"viewreport", "webviewer"
			};
	static {
		calcActions();
		// The HashSet collapses names that appear both in the event types' study actions and in
		// the legacy list, so each name appears only once in STUDY_ACTIONS.
		Set<String> loggedStudyEventSet = new HashSet<>();
		loggedStudyEventSet.addAll(EventType.getStudyActions());
		loggedStudyEventSet.addAll(Arrays.asList(LEGACY_STUDY_ACTIONS));
		// The array is presized to the set's size so that toArray fills it and returns it, rather
		// than allocating a new one.
		String[] tmpStudyActions = new String[loggedStudyEventSet.size()];
		tmpStudyActions = loggedStudyEventSet.toArray(tmpStudyActions);
		STUDY_ACTIONS = Helper.sortCaseInSensitive(tmpStudyActions );
	}
	public static void calcActions() {
		Set<String> actionSet = new HashSet<>();
		Collections.addAll(actionSet, ACTIONS);
		
		// Event-type action names join the built-in names; the set drops any duplicates with
		// ACTIONS.
		for (EventType eventType : EventType.getDbValues()) {
			actionSet.add(eventType.getActionName());
		}

		String fileName = "useractions.conf";
		// The CONF directory is read first. The CASES_HOME/cfg copy is read only when that first
		// read returns null.
		String content = Helper.readTextFile(IMEnvBase.getEnv("CONF")+"/"+fileName);
		if (content == null) {
			content = Helper.readTextFile(IMEnvBase.getEnv("CASES_HOME")+"/cfg/"+fileName);
		}
		if (content != null) {
			StringTokenizer st = new StringTokenizer(content, "\n");
			while (st.hasMoreTokens()) {
				String line = st.nextToken().trim();
				// Lines are trimmed, and comment lines and blank lines are skipped. For example,
				// the line "  Review  " adds "User_Review".
				if (!line.startsWith("#") && !"".equals(line))
					actionSet.add("User_" + line);
			}
		}
		ALLACTIONS = new String[actionSet.size()];
		ALLACTIONS = actionSet.toArray(ALLACTIONS);
		// The sort ignores case, so "Cancel" and "cfg" stay next to each other instead of every
		// capitalized name sorting first.
		ALLACTIONS = Helper.sortCaseInSensitive(ALLACTIONS);
	}

	@Override
	public String[] enumValues() {
		// Returns the shared static array itself, so callers see whatever the most recent
		// calcActions call produced.
		return ALLACTIONS;
	}

}
