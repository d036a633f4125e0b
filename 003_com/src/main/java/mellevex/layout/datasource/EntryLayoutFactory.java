package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesTableEnum;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.ViewerSession;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.summaries.Summary;
import mellevex.util.Helper;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Layout data source can be created for layout-ids in several ways. This is the base facility.
 * 
 */
//TODO: Later merge with LayoutDescriptor
public class EntryLayoutFactory {
	
    /**
    * The table for devices.  
    */
   public final static String deviceCatTable = IMEnvBase.getEnv( "DEVICECATTBL" );

    /**
    * The table for edited study informations
    */
   public final static String studyEditTable = "StudyEdit"; // TBD: move to an appropriate place
   
   public final static String studyDcmTable = "DcstudyDcm";
   
   /**
    * The table for studies.  
    */
   public final static String studyTable = IMEnvBase.getEnv( "STUDYTBL" );

   /**
    * The table for object infos.  
    */
   public final static String objectTable = IMEnvBase.getEnv( "OBJECTTBL" );
   
   /**
    * The viewer cache inf table
    */
   public final static String cacheTable = IMEnvBase.getEnv( "CACHETBL" );

   /**
    * The table for reports.  
    */
   public final static String reportTable = IMEnvBase.getEnv( "REPORTTBL" );

   public final static String reportDcmTable = "DcreportDcm";
   /**
    * The report edit table for editable reports
    */
   public final static String reportEditTable = "ReportEdit"; // TBD: later move to an appropriate place
   
   /**
    * The table for Callback Objects (URL store)   
    */
   public final static String callbackURLTable = IMEnvBase.getEnv( "CALLBACKURLTBL" );
   
   /**
    * The table for callback registrations
    */
   public final static String callbackRegistryTable = IMEnvBase.getEnv( "CALLBACKREGISTRYTBL" );

   /**
    * This view is a result of left outer join on reports, filtered for Main layer reports
    */
   public final static String reportMainView = reportTable + "_Main";

   /**
    * This view has added computing columns (used with concatenation in browseStr) to object table.
    */
   public final static String objectView = objectTable + "_Object";

   /**
    * This view has added computing columns (used with concatenation in browseStr) to object table.
    */
   public final static String serieView = objectTable + "_Serie";

   /**
    * The view for log table   
    */
	public final static String logView = "LogView";
   /**
    * The table for log items   
    */
	public final static String logTable = "SchedulerLog";
	public final static String logArchiveViewV0 = "LogArchiveViewV0";
	public final static String logArchiveViewV1 = "LogArchiveViewV1";
	public final static String logArchiveV0 = "LogArchiveV0";
	public final static String logArchiveV1 = "LogArchiveV1";

	/**
	* The table for job   
	*/
	public final static String jobTable = IMEnvBase.getEnv( "JOBTBL" );

	/**
	* The table for subjob   
	*/
	public final static String subjobTable = IMEnvBase.getEnv( "SUBJOBTBL" );

	/**
	* The table for task   
	*/
	public final static String taskTable = IMEnvBase.getEnv( "TASKTBL" );

	/** Doctype table */
	public final static String doctypeTable = IMEnvBase.getEnv("DOCTYPETBL");
	
	/** Doctype groups  table */
	public final static String doctypeGroupTable = IMEnvBase.getEnv("DOCTYPEGROUPTBL");

	/** Doctype users  table */
	public final static String doctypeUserTable = IMEnvBase.getEnv("DOCTYPEUSERTBL");

	/** Access table  */
	public final static String accessTable = IMEnvBase.getEnv("ACCESSTBL");

	/** WebviewerSettings table  */
	public final static String webviewerSettingsTable = IMEnvBase.getEnv("WEBVIEWERSETTINGS");

	/** Session table  */
	public final static String sessionTable = IMEnvBase.getEnv("SESSIONTBL");

	/** Archive table (a study name (1:1) - table name on archive storage) */
	public final static String archiveTable = IMEnvBase.getEnv("ARCHIVETBL");
	/** Location table */
	public final static String locationTable = IMEnvBase.getEnv("LOCATIONTBL");
	/** User location relation table  */
	public final static String userlocationTable = IMEnvBase.getEnv("USERLOCATIONTBL");
	/** User group relation table */
	public final static String usergroupTable = IMEnvBase.getEnv("USERGROUPTBL");
	/** Practice table */
	public final static String practiceTable = IMEnvBase.getEnv("PRACTICETBL");
	/** User practice relation table */
	public final static String userpracticeTable = IMEnvBase.getEnv("USERPRACTICETBL");
	/** User rights table */
	public final static String userrightsTable = IMEnvBase.getEnv("USERRIGHTSTBL");
	/**  Groups table   */
	public final static String groupsTable = IMEnvBase.getEnv("GROUPSTBL");
	/**   Group rights relation table */
	public final static String grouprightsTable = IMEnvBase.getEnv("GROUPRIGHTSTBL");
	/** Summary table */
	public final static String summaryTable = IMEnvBase.getEnv("SUMMARYTBL");
	/**
	 * MCS media table
	 */
	public final static String mcsMediaTable = TableEnum.MCSMEDIATBL.getTableSQLName(); 
	public final static String mcsWarningTable = TableEnum.MCSWARNINGTBL.getTableSQLName();
	public final static String mcsStudyTable = TableEnum.MCSCONTENTTBL.getTableSQLName();
	public final static String mcsProgressTable = TableEnum.MCSPROGRESSTBL.getTableSQLName();
	//.. list backgroundcolor, cellFormat
	public final static String listDescTable = TableEnum.LISTDESCRIPTIONTBL.getTableSQLName();
	public final static String listSortTable = TableEnum.LISTSORTTBL.getTableSQLName();
	public final static String listFilterTable = TableEnum.LISTFILTERTBL.getTableSQLName();
	public final static String listCondBgTable = TableEnum.LISTCONDBGTBL.getTableSQLName();
	public final static String listCompoundTable = TableEnum.LISTCOMPOUNDTBL.getTableSQLName();
	public final static String listCellTable = TableEnum.LISTCELLTBL.getTableSQLName();
	public final static String listCellFormatTable = TableEnum.LISTCELLFORMATTBL.getTableSQLName();

	/**
	 * Name of the list description view which provides read-write access to listFilterTable and related listCondBg...
	 */
	public final static String UserListBaseView = "ListDescription_Active"; 
	//TODO implement parametric views in a general way

	public final static String UserWorklistView = "WorklistDescription";

	/** User Effective Rights view */
	public final static String userEffectiveRightsTable = IMEnvBase.getEnv("SEARCHUSEREFFECTIVERIGHTS");
	/** LDAP configuration table */
	public final static String ldapConfTable = IMEnvBase.getEnv("LDAPCONFTBL");
	public final static String UNITTESTTBL0 = IMEnvBase.getEnv("UNITTESTTBL0");
	public final static String UNITTESTTBL1 = IMEnvBase.getEnv("UNITTESTTBL1");
	public final static String UNITTESTTBL2 = IMEnvBase.getEnv("UNITTESTTBL2");
	public final static String UNITTESTTBL3 = IMEnvBase.getEnv("UNITTESTTBL3");
	
	public final static String QRTable = "QR";
	
	private static final String[] LOG_ARCHIVE_VIEWS;
	public static final List<String> LOG_ARCHIVE_TABLES;
	static {
		// Runs once at class load and needs a live database connection; LOG_ARCHIVE_VIEWS and
		// LOG_ARCHIVE_TABLES are built in step, so index i of one matches index i of the other.
		Vector<String> views = new Vector<>(), logTables = new Vector<>();
		try {
			// check for the existence of log tables from an older version
			if (tableExists(logArchiveViewV0)) {
				views.add(logArchiveViewV0);
				logTables.add(logArchiveV0);
			}
		} catch (SQLException se) {
			// A failed metadata lookup is logged and then treated as if the old archive view
			// exists, so the V0 entry is kept rather than dropped.
			Helper.defaultCatch(se); // TODO: is it always critical?
			// if the check fails, the old archive view is still included
			views.add(logArchiveViewV0);
			logTables.add(logArchiveV0);
		}
		// The V1 archive view and table are always present and always come after V0 when V0 is
		// included, giving one or two entries in total.
		views.add(logArchiveViewV1);
		logTables.add(logArchiveV1);
		LOG_ARCHIVE_VIEWS = views.toArray(String[]::new);
		// Exposed read-only so callers cannot change the list that getLogArchiveEntryLDS iterates
		// over; the array stays private for the same reason.
		LOG_ARCHIVE_TABLES = Collections.unmodifiableList(logTables);
	}
   /**
    * Creates a default data source for a given layout id. Note, that some layout ids does not have a data source.
    * For such layout ids null is returned.
    */
	public static final DBLayoutDataSource getDefaultDBLDS(String layoutType) {
		return (DBLayoutDataSource)getDefaultEntryLDS( layoutType, null );
	}
	
	public static final DBLayoutDataSource getDefaultDBLDS(String layoutType, Session session) {
		return (DBLayoutDataSource)getDefaultEntryLDS( layoutType, session );
	}
	
	public static final LayoutDataSource getDefaultAsLayoutDataSource(String layoutType, Session session) {
		return getDefaultEntryLDS( layoutType, session );
	}
	
	public static final EntryLayoutDataSource getDefaultEntryLDS(String layoutType) {
		return getDefaultEntryLDS(layoutType, null);
	}

	
	private static final DBLayoutDataSource getLogEntryLDS(String rootTable, String layoutType, Session session, boolean bRegisteredViewer) {
		DBLayoutDataSource elds = new DBLayoutDataSource(session, null, rootTable, "0LID", null, layoutType);
		elds.addJoinTable(session, rootTable, studyTable);
		elds.addJoinTable(session, rootTable, locationTable);
		elds.addJoinTable(session, rootTable, doctypeTable);
		elds.addJoinTable(session, rootTable, callbackURLTable);
		try {
			if ( ! DotcomConfig.selfDevice().isNoObjectTable() ) { 
				elds.addJoinTable(session, studyTable, objectTable);
			}
		} catch (IMException e) {
			throw new RuntimeException(Helper.toString(e)); // should not happen
		}
		elds.addJoinTable(session, studyTable, reportTable);
		elds.addJoinTable(session, studyTable, reportMainView);
		if ( bRegisteredViewer ) {
			elds.addJoinTable(session, studyTable, cacheTable);
			// The cache table is replaced by a subselect limited to this viewer's WSID, so the
			// join only sees cache rows for this viewer; the cast holds because bRegisteredViewer
			// is only true for a ViewerSession.
			elds.setTableSqlform(cacheTable, "(select * from "+cacheTable+" where WSID='"+Helper.sqlEncode(((ViewerSession)session).getViewerId())+"') as "+cacheTable );
		}
		return elds;
	}
	/**
	 * to specially set the datasource behavior for registered viewers e.g. filtering the cache table and left join
	 */
	public static final EntryLayoutDataSource getDefaultEntryLDS(String layoutType, Session session) 
   {

		boolean bRegisteredViewer = false;
		if ( null != session) {
			// Stays false for null sessions and for any session that is not a ViewerSession, which
			// means the cache table join is skipped for them.
			bRegisteredViewer = session.when(ViewerSession.class).thenReturn(v->v.isRegisteredViewer()).orElse(false);
		}
		EntryLayoutDataSource elds = null;
		// Matched on the short layout type, so every variant of schLog and billing reaches this
		// branch; the archive variants must go through getLogArchiveEntryLDS instead, because they
		// span several views.
		if ( "schLog".equals( LayoutPart.getShortLayoutType(layoutType) ) || "billing".equals( LayoutPart.getShortLayoutType(layoutType) )) {
			if ("schLog.Archive".equals(layoutType) || "billing.Archive".equals(layoutType)) {
				Helper.ERRORLOG( "LogArchive handling bug: called with single table mode from " 
						+ Helper.toString( Thread.currentThread().getStackTrace() ) );
				// Fails fast with the caller's stack logged, because a single data source would
				// silently cover only one archive view.
				throw new RuntimeException( "LogArchive handling bug: called with single table mode." );
			}
			elds = getLogEntryLDS(logView, layoutType, session, bRegisteredViewer);
		} else if ( "devicecat".equals( layoutType ) ) {
			elds = new DBLayoutDataSource(session, null, deviceCatTable, "DCID", null, layoutType);
		} else if ( "pacsStudy".equals( layoutType ) ) { // TBD: different names for layoutType
			elds = new DBLayoutDataSource(session, null, studyTable, "SYUI", null, layoutType);
			List<String> idField = new Vector<>();
			// Study and object are joined on both SYUI and SPUI, as the comment below explains.
			idField.add("SYUI");idField.add("SPUI");
			// datasource assumes a 1:* relation in the join, but study:obj is 1:1
			try {
				// When the own device is configured without an object table, the object join is
				// left out; the IMException is rethrown unchecked so the factory signature stays
				// free of checked exceptions.
				if ( ! DotcomConfig.selfDevice().isNoObjectTable() ) {
					elds.addJoinTable(session, studyTable, objectTable, idField);
				}
			} catch (IMException e) {
				throw new RuntimeException(Helper.toString(e)); // should not happen
			}
			elds.addJoinTable(session, studyTable, reportTable);
			elds.addJoinTable(session, studyTable, reportMainView);
			if ( bRegisteredViewer ) {
				String table = cacheTable;
				idField = new Vector<>();
				// The cache join is keyed on SSUI and WSID, and the WSID filter below restricts it
				// to the current viewer.
				idField.add("SSUI");idField.add("WSID");
				elds.addJoinTable(session, studyTable, table, idField);
				((DBLayoutDataSource)elds).setTableSqlform(table, "(select * from "+table+" where WSID='"+Helper.sqlEncode(((ViewerSession)session).getViewerId())+"') as "+table);
			}
		} else if ( "callback".equals( layoutType ) ) {
			elds = new DBLayoutDataSource(session, null, callbackURLTable, "CBID", null, layoutType);
			elds.addJoinTable(session, callbackURLTable, callbackRegistryTable);
		} else if ( "job".equals( layoutType ) ) {
			elds = new DBLayoutDataSource(session, null, jobTable, "1JII", null, layoutType);

		    elds.addJoinTable(session, jobTable, studyTable, "SYUI");
		    	
		} else if ( "subjob".equals( layoutType ) ) {
			elds = new DBLayoutDataSource(session, null, subjobTable, "1SII", null, layoutType);

		    elds.addJoinTable(session, subjobTable, studyTable, "SYUI");
		    	
		} else if ( "task".equals( layoutType ) ) {
			elds = new DBLayoutDataSource(session, null, taskTable, "1TII", null, layoutType);
		    elds.addJoinTable(session, taskTable, studyTable, "SYUI");
		} else if ( "Doctype".equals( layoutType ) ) {
			elds = new DBLayoutDataSource(session, null, doctypeTable, "DTID", null, layoutType);
			elds.addJoinTable(session, doctypeTable, doctypeGroupTable, "DGID");
			elds.addJoinTable(session, doctypeTable, doctypeUserTable, "DUID");
		} else if ( "user".equals( layoutType ) ) {
			elds = new DBLayoutDataSource(session, null, accessTable, "USID", null, layoutType);
			elds.addJoinTable(session, accessTable, userlocationTable, "ULID");
			elds.addJoinTable(session, userlocationTable, locationTable, "LOID");
			// The location, practice, session and similar lookup tables are joined for display
			// only and marked read-only in this data source.
			elds.setEditable(locationTable, false);
			elds.addJoinTable(session, accessTable, webviewerSettingsTable, "WVUI");
			elds.addJoinTable(session, accessTable, usergroupTable);
			elds.addJoinTable(session, accessTable, userpracticeTable, "UPID");
			elds.addJoinTable(session, userpracticeTable, practiceTable, "PIID");
			elds.setEditable(practiceTable, false);
			elds.addJoinTable(session, accessTable, sessionTable );
			elds.setEditable(sessionTable, false);
			elds.addJoinTable(session, accessTable, userrightsTable );
			elds.addJoinTable(session, accessTable, userEffectiveRightsTable );
		} else if ( "group".equals( layoutType ) ) {
			elds = new DBLayoutDataSource(session, null, groupsTable, "GRID", null, layoutType);
			// The cast picks the List overload; a null key list leaves the join key to the data
			// source's own rules.
			elds.addJoinTable(session, groupsTable, grouprightsTable, (List<String>) null);
		} else if ( "location".equals( layoutType ) ) {
			elds = new DBLayoutDataSource(session, null, locationTable, "LOID", null, layoutType);
			elds.addJoinTable(session, locationTable, userlocationTable, "ULID");
			elds.addJoinTable(session, userlocationTable, accessTable, "USID");
			elds.setEditable(accessTable, false);
		} else if ( "unittest".equals( layoutType ) ) {
			elds = new DBLayoutDataSource(session, null, UNITTESTTBL0, "UT00", null, layoutType);
			// The String cast selects the single-field overload with no explicit join field.
			elds.addJoinTable(session, UNITTESTTBL0, UNITTESTTBL1, (String)null);
			elds.addJoinTable(session, UNITTESTTBL1, UNITTESTTBL2, (String)null);
			elds.addJoinTable(session, UNITTESTTBL0, UNITTESTTBL3, (String)null);
			elds.setEditable(UNITTESTTBL2, false);
		} else if ( "pacsStudyEdit".equals( LayoutPart.getShortLayoutType(layoutType)) ) {
			// These three branches build specialized data sources that take no session.
			elds = new SingleStudyDataSource( layoutType );
		} else if ( "reportPartDcm".equals( LayoutPart.getShortLayoutType( layoutType ) ) ) {
			ReportPartDcmDataSource reportElds = new ReportPartDcmDataSource( layoutType );
			reportElds.addJoinStudyTable();
			elds = reportElds;
		} else if ( "studyReportsDcm".equals( LayoutPart.getShortLayoutType( layoutType ))) {
			StudyReportsDcmDataSource studyReportsElds =new StudyReportsDcmDataSource( layoutType );
			studyReportsElds.addJoinReportTable();
			elds = studyReportsElds;
		} else if ( "summary".equals( layoutType ) ) {
			// The summary table has a composite row id supplied by Summary rather than one key
			// field.
			elds = new DBLayoutDataSource(session, null, summaryTable, Summary.getRowIDs(), null, layoutType);
		} else if ( "ldapConfig".equals( layoutType ) ) {
			elds = new DBLayoutDataSource(session, null, ldapConfTable, "LDID", null, layoutType);
		} else if ( "practice".equals( layoutType ) ) {
			elds = new DBLayoutDataSource(session, null, practiceTable, "PIID", null, layoutType);
			elds.addJoinTable(session, practiceTable, userpracticeTable, "UPID");
			elds.addJoinTable(session, userpracticeTable, accessTable, "USID");
			elds.setEditable(accessTable, false);
		} else if ( "WorkLists".equals( layoutType )) {
			// List layouts are backed by a named view instead of a root table with joins.
			elds = new DBLayoutDataSource( session, UserWorklistView, layoutType );
		} else if ( "OtherLists".equals( LayoutPart.getShortLayoutType( layoutType ) )) { 
			elds = new DBLayoutDataSource( session, UserListBaseView, layoutType );
		} else if ( "mcs".equals( layoutType ) ) { // TBD: different names for layoutType
			elds = new DBLayoutDataSource(session, null, mcsMediaTable, "MCID", null, layoutType);
			elds.addJoinTable(session, mcsMediaTable, mcsStudyTable, "MCSI");
			elds.addJoinTable(session, mcsMediaTable, mcsProgressTable, "MCPI");
			elds.addJoinTable(session, mcsMediaTable, mcsWarningTable, "MCWI");
			elds.addJoinTable(session, mcsStudyTable, studyTable, "SYUI");
			elds.setEditable(studyTable, false);
		} else if ( layoutType != null && layoutType.startsWith("single_table_") ) {
			// The text after the "single_table_" prefix is used directly as the table name, for
			// example "single_table_Foo" gives table "Foo"; no row id field list is passed.
			elds = new DBLayoutDataSource(session, null, layoutType.substring("single_table_".length()), (List)null, null, layoutType);
		}
		// Null for any layout type not matched above, including null itself, and callers treat
		// that as "no data source".
		return elds;
	}

	private static boolean tableExists(String table) throws SQLException {
		DatabaseMetaData dbm = IMEnv.getDB().getMetaData();
		// Only the table name pattern is given, with catalog, schema and type all null, so a match
		// in any schema or of any type (table or view) counts as existing.
		try (ResultSet tables = dbm.getTables(null, null, table, null)) {
			return tables.next();
		}
	}
	
	/**
	 * Returns one data source per archive view, in the order of LOG_ARCHIVE_VIEWS, all sharing the
	 * same joins and viewer filtering.
	 */
	public static final DBLayoutDataSource[] getLogArchiveEntryLDS(String layoutType, Session session) {
		boolean bRegisteredViewer = false;
		if ( null != session) {
			bRegisteredViewer = session.when(ViewerSession.class).thenReturn(v->v.isRegisteredViewer()).orElse(false);
		}
		DBLayoutDataSource res[] = new DBLayoutDataSource[LOG_ARCHIVE_VIEWS.length];
		for (int i = 0; i < LOG_ARCHIVE_VIEWS.length; i++)
			res[i] = getLogEntryLDS(LOG_ARCHIVE_VIEWS[i], layoutType, session, bRegisteredViewer);
		return res;
	}

	/**
	 * Return all tables existing in a particular layout datasource. If the layout
	 * datasource is based on joined tables, a dbFieldManager should be called with
	 * all fields from the datasource, to produce the join table list. If the layout
	 * datasource is based on a single "layout table", then the layout parts
	 * reference that table to have the page's table list.
	 * @param session
	 * @param layoutType identifies the layout datasource;
	 * @return table list matching the datasource; null iff it has unknown composition
	 */
	public static final String[] getTablesInLayout(Session session, String layoutType) {
		// Special cases are checked before the generic data source lookup, because qr,
		// nukedstudies and the archive types have no entry in getDefaultEntryLDS.
		if ( "qr".equals(layoutType) ) {
			return new String[] { EntryLayoutFactory.QRTable };
		} else if ((layoutType != null) && (layoutType.startsWith("single_table_"))) {
			return new String[] { layoutType.substring("single_table_".length()) };
		} else if ("schLog.Archive".equals(layoutType) || "billing.Archive".equals(layoutType)) {
			DBLayoutDataSource[] dbldsArray = getLogArchiveEntryLDS(layoutType, session);
			// A set is used because the archive data sources share most of their joined tables,
			// and duplicates are merged; the order of the result is therefore unspecified.
			Set<String> tableSet = new HashSet<String>();
			for (DBLayoutDataSource dblds : dbldsArray) {
				tableSet.addAll(dblds.getAllTables());
			}
			return tableSet.toArray(String[]::new);
		} else if ("nukedstudies".equals(layoutType)) {
			return new String[] { NukedStudiesTableEnum.MAIN_TABLE.getTableName(),
					NukedStudiesTableEnum.ACTION_TABLE.getTableName() };
		} else {
			EntryLayoutDataSource elds = EntryLayoutFactory.getDefaultEntryLDS(layoutType, session);
			if (elds == null) {
				return null; // composition is unknown
			}
			return elds.getAllTables().toArray(String[]::new);
		}
	}
	
	/**
	 * General access to the default field manager with full identifiers.
	 *
	 * @param session
	 * @param layoutType
	 * @return the field manager
	 */
	public static final IMBaseFieldManager getDefaultFieldManager(Session session, final String layoutType) {
		// Null means the layout composition is unknown, and in that case no field manager is
		// requested.
		String[] ldsParams = getTablesInLayout(session, layoutType);
		if (ldsParams == null) {
			return null;
		}
		TableBrokerFacade tb = Connector.getInstance().get(TableBrokerFacade.Caller);
		return tb.getIMBaseFieldManager( ldsParams );
	}
	
	/**
	 * Default if we don't know. Currently only finds the first layout page for registered layouts. In future should take "default"
	 * argument into account.
	 * @param layoutType
	 * @return page name
	 */
	public static final String getDefaultPage(String layoutType) { // TODO better=LayoutRequest.getDefaultPage
		if (layoutType != null && LayoutDescriptor.getKnownLayoutTypes().contains(layoutType)) {
			// Returns the first registered page; this assumes every known layout descriptor has at
			// least one page.
			return LayoutDescriptor.getLD4LayoutType(layoutType).m_lpages.get(0);
		} else {
			return null;
		}
	}
	/**
	 * Currently it should obtain the default field list from LAYOUT table. If page list is unknown from layouttype, 
	 * 	then it will try to guess the fields..  
	 * @param layoutType - the layoutid
	 */
	public static final String[] getDefaultFields(String layoutType) { 
		// first try from layout tables object
		String page = getDefaultPage(layoutType);
   		TableBrokerFacade tb = Connector.getInstance().get(TableBrokerFacade.Caller);
		if ( null != page ) {
			// A null result from the broker falls through to the data source guess below.
			String[] result = tb.getDefaultFields(page, null); // null means absent user
			if ( null != result ) {
				return result;
			}
		}
		// otherwise (if non-identifiable flat layout) try to determine from layout data source:
		EntryLayoutDataSource dblds = EntryLayoutFactory.getDefaultEntryLDS(layoutType);
		if ( dblds != null ) {
			List<String> res = new Vector<>();
			// Without a layout page, only the id fields of the data source are returned as the
			// default field list.
			for (FieldPointer fp: dblds.getIDField()) {
				res.add(fp.m_sfieldID);
			}
			return res.toArray(new String[0]);
		}
		return null; // no clue
	}
	
	/**
	 * Returns the list type if available for a layout type.
	 * @param layoutType
	 * @return the list type if specified, -1 if the layout type is unknown
	 */
	public static int getListType( String layoutType ) {
		// A null layoutType is passed straight to contains, so the result depends on the
		// known-types set accepting null.
		if (!LayoutDescriptor.getKnownLayoutTypes().contains(layoutType)) {
			return -1;
		} else {
			return LayoutDescriptor.getLD4LayoutType(layoutType).m_ilistType;
		}
	}
	
	/**
	 * TODO: SLOW
	 * @param table
	 */
	public static final Set<String> getLayoutTypesReferringTo(Session session, String table) {
		Set<String> result = new HashSet<String>();
		LayoutDescriptor ld = LayoutDescriptor.getLD4Table(table);
		String mainLT = null;
		if (ld != null) {
			mainLT = ld.m_slayoutType;
		}
		// Builds a data source for every known layout type on each call, so the cost grows with
		// the number of layout types.
		for (String lt : LayoutDescriptor.getKnownLayoutTypes()) {
			// The layout type whose main table is this table is skipped, so only layouts that join
			// the table are reported.
			if (lt.equals(mainLT)) {
				continue; // ignore the special layout type where this is the main table
			}
			String[] tables = getTablesInLayout(session, lt);
			if (tables != null && Arrays.asList(tables).contains(table)) {
				result.add(lt);
			}
		}
		return result;
	}
	
	public static final List<String> getFieldIDs(List<FieldPointer> fps) {
		List<String> res = new Vector<String>();
		for (FieldPointer fp : fps) {
			res.add(fp.m_sfieldID);
		}
		return res;
	}
	
	public static final String getLinkToReferrersOf(RecordPointer subRec, String layoutType, Properties extraFilters) {
		EntryLayoutDataSource dblds = getDefaultEntryLDS(layoutType);
		// subRec.m_rowIDs must line up index for index with the id fields of the sub record's
		// table, since both loops pair them by position.
		List<String> subRecIDField = getFieldIDs(dblds.getIDField(subRec.m_source.m_stable));
		String extraFiltersPart = "";
		if (extraFilters != null) {
			for (Object colid : extraFilters.keySet()) {
				// Extra filters are appended after the id filters and use the same qf_ prefix,
				// with URL-encoded values.
				extraFiltersPart += "&qf_"+colid+"="+Helper.URLEncodeUTF8(extraFilters.getProperty((String)colid));				
			}
		}
		StringBuffer filterPart = new StringBuffer();
		for (int i = 0; i < subRecIDField.size(); i++) {
			filterPart.append("&qf_"+subRecIDField.get(i)+"="+Helper.URLEncodeUTF8(subRec.m_rowIDs.get(i)));
		}
		// The leading "&" of the id filters is dropped to start the query string; with no id
		// fields, substring(1) on the empty buffer throws.
		return LayoutDescriptor.getLD4LayoutType(layoutType).m_lpages.get(0) + "?" + filterPart.substring(1) + extraFiltersPart;
	}

	public static final Set<RecordPointer> getRecordsReferringTo(Session session, RecordPointer subRec, String layoutType, boolean hideInternal, boolean hideDeleted, Properties extraFilters) throws IMException {
		Set<RecordPointer> result = new HashSet<RecordPointer>();
        TableBrokerFacade tb = Connector.getInstance().get(TableBrokerFacade.Caller);

        // This cast assumes the layout type maps to a DBLayoutDataSource; for any other kind it
        // throws ClassCastException.
        DBLayoutDataSource dblds = (DBLayoutDataSource)getDefaultEntryLDS(layoutType);
		List<String> subRecIDFields = getFieldIDs(dblds.getIDField(subRec.m_source.m_stable));
		TableParams tparams = tb.getTableParams();
		Properties filters = new Properties();
		for (int i = 0; i < subRecIDFields.size(); i++) {
			filters.setProperty(subRecIDFields.get(i), subRec.m_rowIDs.get(i));
		}
		if (extraFilters != null) {
			// Extra filters are applied after the id filters, so an extra filter on the same
			// column replaces the id value.
			filters.putAll(extraFilters);
		}

		tparams.setFilters(filters);
		tparams.setFields(getFieldIDs(dblds.getIDField()).toArray(new String [0]));
		// A page size of 0 is treated as unlimited, so every matching record is fetched.
		tparams.setPageSize(0); // unlimited
		TableDescriptor tdesc = tb.getTableDescriptor();
		tdesc.setTableParams(tparams);
        DBLDSWrapperNatSqlResult dwnsr = tb.getDBLDSWrapperNatSqlResult(session.getUser(), tdesc, dblds, 2, hideInternal, hideDeleted);
        while (dwnsr.next(session)) {
        	// Each row is read back using the sub record's id fields, so the pointers refer to the
        	// main table with those id values; the set merges duplicate rows.
        	result.add(new RecordPointer(dblds.getMainTable(), dwnsr.getFldsVal(session, subRecIDFields, null)));
        }
		return result;
	}

}
