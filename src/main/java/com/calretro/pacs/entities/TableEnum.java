/*
 * Lists the database tables, views and virtual tables with the names used in SQL. For a TABLE
 * entry with an environment key, the SQL name is read from IMEnv once, when the enum is
 * initialized. Every other entry uses the given string as its name and has no key. getTables and
 * getViews collect the SQL names of the entries whose type is in a chosen set, in declaration
 * order.
 */
package com.calretro.pacs.entities;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum TableEnum {
	ACCESSTBL("ACCESSTBL"),
	GROUPSTBL("GROUPSTBL"),
	GROUPRIGHTSTBL("GROUPRIGHTSTBL"),
	GROUPVISIBLEGROUPSTBL("GROUPVISIBLEGROUPSTBL"),
	USERRIGHTSTBL("USERRIGHTSTBL"),
	STUDYTBL("STUDYTBL"),
	OBJECTTBL("OBJECTTBL"),
	REPORTTBL("REPORTTBL"),
	CACHETBL("CACHETBL"),
	DEVICECATTBL("DEVICECATTBL"),
	ENVTBL("ENVTBL"),
	TRANSACTIONTBL("TRANSACTIONTBL"),
	LISTSTBL("LISTSTBL"),
	JOBTBL("JOBTBL"),
	SUBJOBTBL("SUBJOBTBL"),
	TASKTBL("TASKTBL"),
	CALLBACKURLTBL("CALLBACKURLTBL"),
	CALLBACKREGISTRYTBL("CALLBACKREGISTRYTBL"),
	SCHEDULERLOGTBL("SCHEDULERLOGTBL"),
	DOCTYPETBL("DOCTYPETBL"),
	DOCTYPEGROUPTBL("DOCTYPEGROUPTBL"),
	DOCTYPEUSERTBL("DOCTYPEUSERTBL"),
	LOCATIONTBL("LOCATIONTBL"),
	USERLOCATIONTBL("USERLOCATIONTBL"),
	USERGROUPTBL("USERGROUPTBL"),
	TARGETTBL("TARGETTBL"),
	SESSIONTBL("SESSIONTBL"),
	MPPSTBL("MPPSTBL"),
	UNITTESTTBL0("UNITTESTTBL0"),
	UNITTESTTBL1("UNITTESTTBL1"),
	UNITTESTTBL2("UNITTESTTBL2"),
	UNITTESTTBL3("UNITTESTTBL3"),
	SUMMARYTBL("SUMMARYTBL"),
	LDAPCONFTBL("LDAPCONFTBL"),
	PRACTICETBL("PRACTICETBL"),
	USERPRACTICETBL("USERPRACTICETBL"),
	REFCOUNTTBL("REFCOUNTTBL"),
	TASKQUEUETBL("TASKQUEUETBL"),
	MCSMEDIATBL("MCSMEDIATBL"),
	MCSWARNINGTBL("MCSWARNINGTBL"),
	MCSCONTENTTBL("MCSCONTENTTBL"),
	MCSPROGRESSTBL("MCSPROGRESSTBL"),
	MSGTHREAD("MSGTHREAD"),
	MSGELEMENT("MSGELEMENT"),
	MSGTHREADTOGROUPS("MSGTHREADTOGROUPS"),
	MSGTHREADTOUSERS("MSGTHREADTOUSERS"),
	MSGELEMENTTOTARGET("MSGELEMENTTOTARGET"),
	MSGELEMENTACK("MSGELEMENTACK"),
	MSGELEMENTNEW("MSGELEMENTNEW"),
	MSGELEMENTDELETED("MSGELEMENTDELETED"),
	MSGBROADCAST("MSGBROADCAST"),
	MSGBROADCASTTOUSERS("MSGBROADCASTTOUSERS"),
	MSGBROADCASTACK("MSGBROADCASTACK"),
	WEBVIEWERSETTINGS("WEBVIEWERSETTINGS"),
	SEARCHACKNOWLEDGEMENT("SEARCHACKNOWLEDGEMENT"),
	SEARCHUSEREFFECTIVERIGHTS("SEARCHUSEREFFECTIVERIGHTS"),
	QUERYTIMELIMITTBL("QUERYTIMELIMITTBL"),
	USERWORKSTATIONTBL("USERWORKSTATIONTBL"),
	JOBTRACKERTBL("JOBTRACKERTBL"),
	SCHEDULERGENERATEDTBL("SCHEDULERGENERATEDTBL"),
	FAILEDLOGINTBL("FAILEDLOGINTBL"),
	LISTDESCRIPTIONTBL("LISTDESCRIPTIONTBL"),
	LISTSORTTBL("LISTSORTTBL"),
	LISTFILTERTBL("LISTFILTERTBL"),
	LISTCONDBGTBL("LISTCONDBGTBL"),
	LISTCOMPOUNDTBL("LISTCOMPOUNDTBL"),
	LISTCELLTBL("LISTCELLTBL"),
	LISTCELLFORMATTBL("LISTCELLFORMATTBL"),
	ACTIONCOMMONTBL("ACTIONCOMMONTBL"),
	ACTIONCOMPTBL("ACTIONCOMPTBL"),
	ACTIONCOMPDATATBL("ACTIONCOMPDATATBL"),
	ACTIONCOPYTBL("ACTIONCOPYTBL"),
	ACTIONDELETETBL("ACTIONDELETETBL"),
	ACTIONFILTERTBL("ACTIONFILTERTBL"),
	ACTIONEDITTBL("ACTIONEDITTBL"),
	ACTIONFORWARDTBL("ACTIONFORWARDTBL"),
	ACTIONNOTIFYTBL("ACTIONNOTIFYTBL"),
	ACTIONPREFETCHTBL("ACTIONPREFETCHTBL"),
	ACTIONPRINTREPTBL("ACTIONPRINTREPTBL"),
	ACTIONRETRIEVETBL("ACTIONRETRIEVETBL"),
	ACTIONSTOPSENDINGUPTBL("ACTIONSTOPSENDINGUPTBL"),
	ACTIONSTUDYIDTBL("ACTIONSTUDYIDTBL"),
	ACTIONADDSTUDYIDTBL("ACTIONADDSTUDYIDTBL"),
	VERSIONHISTORYTBL("VERSIONHISTORYTBL"),
	EPLOCKTBL("EPLOCKTBL"),
	EPOBJCACHETBL("EPOBJCACHETBL"),
	EPSTUDYACTIVITY("EPSTUDYACTIVITY"),
	REPOLOCATIONTBL("REPOLOCATIONTBL"),
	REPOMOUNTTBL("REPOMOUNTTBL"),
	ROUTERTBL("ROUTERTBL"),
	WORMHOLEQUEUETBL("WORMHOLEQUEUETBL"),
	/**
	 * With hasEnv false the name "LogArchiveV1" is used as is and no environment key is kept.
	 */
	ACTUALLOGARCHIVETBL("LogArchiveV1", TableType.TABLE, false)	
	

	,
	/**
	 * REPORTTBL here is the constant, whose string form is its enum name, so the view is
	 * "REPORTTBL_Main", not the name resolved from the environment.
	 */
	reportView(REPORTTBL + "_Main", TableType.VIEW),
	reportFullView(REPORTTBL + "_Full", TableType.VIEW),
	objectView(OBJECTTBL + "_Object", TableType.VIEW),
	serieView(OBJECTTBL + "_Serie", TableType.VIEW),
	logView("LogView", TableType.VIEW),
	
	logArchiveViewV0("LogArchiveViewV0", TableType.VIEW),
	logArchiveViewV1("LogArchiveViewV1", TableType.VIEW),
	AccessUserNameView("AccessUserNameView", TableType.VIEW),
	logOnlyView("LogOnlyView", TableType.VIEW),	
	logOnlyArchiveViewV0("LogOnlyArchiveViewV0", TableType.VIEW),	
	logOnlyArchiveViewV1("LogOnlyArchiveViewV1", TableType.VIEW),	

	//virtual tables
	studyEditTable("StudyEdit", TableType.VIRTUAL),
	/**
	 * VIRTUAL entries never get an environment lookup; they are listed only when a caller asks for
	 * VIRTUAL or passes null to getTables.
	 */
	studyDcmTable("DcstudyDcm", TableType.VIRTUAL),
	reportDcmTable("DcreportDcm", TableType.VIRTUAL),
	reportEditTable("ReportEdit", TableType.VIRTUAL),

	QRTable("QR", TableType.VIRTUAL),
	;

	public enum TableType {
		TABLE, VIEW, VIRTUAL
	}

	private TableType tableType;
	/**
	 * Stays null for views, virtual tables and any TABLE built with hasEnv false.
	 */
	private String tableEnvKey;
	private String tableName;

	TableEnum(String tableKey) {
		this(tableKey, TableType.TABLE);
	}

	TableEnum(String tableKey, TableType tableType) {
		this(tableKey, tableType, true);
	}

	/**
	 * Example: SCHEDULERLOGTBL is TABLE with hasEnv true, so its key is "SCHEDULERLOGTBL" and its
	 * name comes from IMEnv.getEnv. logView is a VIEW, so its key is null and its name is
	 * "LogView".
	 */
	TableEnum(String tableKey, TableType tableType, boolean hasEnv) {
		this.tableType = tableType;

		if (TableType.TABLE.equals(tableType) && hasEnv) {
			tableEnvKey = tableKey;
			tableName = IMEnv.getEnv(tableKey);
		} else {
			tableEnvKey = null;
			tableName = tableKey;
		}
	}

	public String getTableEnvKey() {
		return tableEnvKey;
	}

	public TableType getTableType() {
		return tableType;
	}

	/**
	 * Every entry without an environment lookup gets a non-null name from its constructor string.
	 * This branch is therefore reached only when the environment lookup gave null. It logs and
	 * falls back to the key, e.g. "STUDYTBL".
	 */
	public String getTableSQLName() {
		if (tableName == null) {
			Helper.ERRORLOG("Could not find table name in environment for table key " + tableEnvKey + "!");
			return tableEnvKey;
		}
		return tableName;
	}

	/**
	 * Only TABLE entries, so the UNITTESTTBL entries and ACTUALLOGARCHIVETBL are included, and any
	 * unresolved name is logged again on each call.
	 */
	public static List<String> getTables() {
		Set<TableType> types = new HashSet<TableType>();
		types.add(TableType.TABLE);
		return getTables(types);
	}

	/**
	 * A null set matches every type. Otherwise each entry is kept when its type is in the set,
	 * giving a new list in declaration order.
	 */
	public static List<String> getTables(Set<TableType> types) {
		List<String> list = new ArrayList<String>();
		for (TableEnum table : TableEnum.values()) {
			if ((types == null) || types.contains(table.tableType)) {
				list.add(table.getTableSQLName());
			}
		}
		return list;

	}

	/**
	 * Gives only VIEW names, e.g. "REPORTTBL_Main" and "LogView".
	 */
	public static List<String> getViews() {
		Set<TableType> types = new HashSet<TableType>();
		types.add(TableType.VIEW);
		return getTables(types);
	}
}
