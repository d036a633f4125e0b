/*
 * Lists the application's menu entries, each optionally tied to a token prefix such as
 * "list:worklist" or "settings:", and turns page ids into message resource keys.
 * getDefaultPageIdArray builds the ordered list of page ids offered as start pages, and
 * getResourceId maps one of those ids to the key for its label.
 */
package com.calretro.pacs.modules.gwt.descriptors.menu;

import com.calretro.pacs.modules.gwt.session.IStartPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum EPMenuContent implements Serializable {
	NONE,
	
	DASHBOARD("dashboard:"),
	
	SUBMENU_WORKLIST,
		WORKLIST("list:worklist"),
		OTHERLISTS_WORKLIST("list:otherlists_worklist"),
		OTHERLISTS_CORRECTIONS_EXPIRED("list:otherlists_corrections_expired"),
		OTHERLISTS_GROUPORDERS("list:otherlists_GROUPORDERS"),
		OTHERLISTS_FOLDERS("list:otherlists_FOLDERS"),
		OTHERLISTS_LOGS("list:otherlists_LOGS"),
		OTHERLISTS_USERS("list:otherlists_USERS"),
		OTHERLISTS_GROUPS("list:otherlists_GROUPS"),
		OTHERLISTS_ARCHIVE("list:otherlists_ARCHIVE"),

		FOLDERS("list:folders"),
		DOCTYPES("list:doctypes"),
		NUKEDSTUDIES("list:nukedstudies"),
		CORRECTIONS_EXPIRED("list:corrections_expired"),
		GROUPORDERS("list:grouporders"),
	
	
	SCHEDULE("schedule:"),
	
	VIEWERDOWNLOAD,
	
	SUBMENU_ADMIN,
		USER_ACCOUNTS("list:users"),
		SERVER_INFO("info:"), 
		SERVER_SETTINGS("settings:") ,
		DEVICES("devices:"),
		LOGS("list:logs"), 
		TASKS("tasks:"),
		GROUPS("list:groups"),
		PLUGINS("plugins:"),
		
	SUBMENU_ARCHIVE,
		STUDIES, 
		RULES,
		EXTERNAL("list:archive"),
	
	MEDIAIMPORT,
	MEDIACREATION("list:mcs"),

	SUBMENU_REPORTS,
		ACCOUNTING,
		ADMINISTRATION,

	DOCUMENTS,
	
	MULTIMONITOR,
	LIGHTDARKSWITCH,
	
	SUBMENU_OWNER,
		USER_SETTINGS("preferences:"), 
		WORKSTATION,
		ABOUT("about:"), 
		CONTACTUS, 
		HELP,
	
	KICK_OTHER_SESSIONS,
	
	LOGOUT,
	
	LINKEDPAGE,

	SUBMENU_PREFERENCES, SUBMENU_SCHEDULING, WEBVIEWER("webviewer:"), TEMPLATE_EDITOR;
	
	/**
	 * Null for constants declared without an argument, because the no-argument constructor
	 * delegates with null; getPrefix then returns null, e.g. for NONE or LOGOUT.
	 */
	private String token;
	
	EPMenuContent() {
		this(null);
	}
	
	EPMenuContent(String prefix) {
		setPrefix(prefix);
	}

	public String getPrefix() {
		return token;
	}

	private void setPrefix(String prefix) {
		this.token = prefix;
	}
	
	/**
	 * Returns ids in a fixed order: the optional system and group markers first, then constant
	 * names from toString, which this enum does not override, so DASHBOARD yields "DASHBOARD".
	 * MEDIACREATION is appended last only when addMcs is true; with all three flags false the
	 * array has six entries.
	 */
	public static String[] getDefaultPageIdArray(boolean addSystemDefault, boolean addGroupDefault, boolean addMcs) {
		List<String> pageList = new ArrayList<String>();
		if(addSystemDefault) {
			pageList.add(IStartPage.SYSTEM.getValue());
		}
		if(addGroupDefault) {
			pageList.add(IStartPage.GROUP.getValue());
		}
		pageList.add(DASHBOARD.toString());
		pageList.add(WORKLIST.toString());
		pageList.add(USER_ACCOUNTS.toString());
		pageList.add(SERVER_INFO.toString());
		pageList.add(SERVER_SETTINGS.toString());
		pageList.add(TASKS.toString());
		if(addMcs) {
			pageList.add(MEDIACREATION.toString());
		}
		return pageList.toArray(new String[0]);
	}
	
	/**
	 * The system id is checked against IStartPage.SYSTEM, the group case against the literal
	 * "group", and any other id becomes a prefixed key, e.g. "WORKLIST" gives
	 * "EPSERV_MENUITEM_WORKLIST".
	 */
	public static String getResourceId(String pageId) {
		if(IStartPage.SYSTEM.getValue().equals(pageId)) {
			return "PREFERENCES_SETTINGS_USE_SYSTEM";
		} else if("group".equals(pageId)) {
			return "PREFERENCES_SETTINGS_USE_GROUP";
		} else {
			return ("EPSERV_MENUITEM_" + pageId);
		}
	}
}
