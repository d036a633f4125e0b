/*
 * Maps layout type strings to data sources that describe which database tables a layout reads, how
 * those tables join and which key fields identify a row. getDefaultEntryLDS is the central switch,
 * and getTablesInLayout, getDefaultFieldManager, getDefaultFields, getLayoutTypesReferringTo and
 * the referrer lookups build on the source it returns. Log archive layouts span several archive
 * views, so they go through getLogArchiveEntryLDS instead, which builds one source per entry of
 * LOG_ARCHIVE_VIEWS; the single-source path rejects them. Most table names are read through
 * IMEnvBase.getEnv, and the static block queries database metadata, both once when the class
 * initializes.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesTableEnum;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.ViewerSession;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.exception.IMException;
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

public class EntryLayoutFactory {
  /**
   * These names are static finals read through IMEnvBase.getEnv during class initialization, so
   * changing the setting afterwards does not change them.
   */
  public static final String deviceCatTable = IMEnvBase.getEnv("DEVICECATTBL");
	public static final String studyEditTable = "StudyEdit";
	public static final String studyDcmTable = "DcstudyDcm";
	public static final String studyTable = IMEnvBase.getEnv("STUDYTBL");
	public static final String objectTable = IMEnvBase.getEnv("OBJECTTBL");
	public static final String cacheTable = IMEnvBase.getEnv("CACHETBL");
  public static final String reportTable = IMEnvBase.getEnv("REPORTTBL");
  public static final String reportDcmTable = "DcreportDcm";
	public static final String reportEditTable = "ReportEdit";
	public static final String callbackURLTable = IMEnvBase.getEnv("CALLBACKURLTBL");
  public static final String callbackRegistryTable = IMEnvBase.getEnv("CALLBACKREGISTRYTBL");

	/**
	 * Derived from the configured report table by suffix: a report table named "R" gives the views
	 * "R_Main" and "R_Full".
	 */
	public static final String reportView = reportTable+"_Main";
  public static final String reportFullView = reportTable+"_Full";
  public static final String logView = "LogView";
	public static final String logTable = "SchedulerLog";
	public static final String logArchiveViewV0 = "LogArchiveViewV0";
    public static final String logArchiveViewV1 = "LogArchiveViewV1";
    public static final String logArchiveV0 = "LogArchiveV0";
    public static final String logArchiveV1 = "LogArchiveV1";
    public static final String jobTable = IMEnvBase.getEnv("JOBTBL");
  public static final String subjobTable = IMEnvBase.getEnv("SUBJOBTBL");
  public static final String taskTable = IMEnvBase.getEnv("TASKTBL");
  public static final String doctypeTable = IMEnvBase.getEnv("DOCTYPETBL");
  public static final String doctypeGroupTable = IMEnvBase.getEnv("DOCTYPEGROUPTBL");
  public static final String doctypeUserTable = IMEnvBase.getEnv("DOCTYPEUSERTBL");
  public static final String accessTable = IMEnvBase.getEnv("ACCESSTBL");
  public static final String webviewerSettingsTable = IMEnvBase.getEnv("WEBVIEWERSETTINGS");
  public static final String sessionTable = IMEnvBase.getEnv("SESSIONTBL");
  public static final String archiveTable = IMEnvBase.getEnv("ARCHIVETBL");
  public static final String locationTable = IMEnvBase.getEnv("LOCATIONTBL");
  public static final String userlocationTable = IMEnvBase.getEnv("USERLOCATIONTBL");
  public static final String usergroupTable = IMEnvBase.getEnv("USERGROUPTBL");
  public static final String practiceTable = IMEnvBase.getEnv("PRACTICETBL");
  public static final String userpracticeTable = IMEnvBase.getEnv("USERPRACTICETBL");
  public static final String userrightsTable = IMEnvBase.getEnv("USERRIGHTSTBL");
  public static final String groupsTable = IMEnvBase.getEnv("GROUPSTBL");
  public static final String grouprightsTable = IMEnvBase.getEnv("GROUPRIGHTSTBL");
  public static final String summaryTable = IMEnvBase.getEnv("SUMMARYTBL");
  /**
   * The mcs and list table names come from TableEnum rather than from the environment.
   */
  public static final String mcsMediaTable = com.calretro.pacs.entities.TableEnum.MCSMEDIATBL.getTableSQLName();
  public static final String mcsStudyTable = com.calretro.pacs.entities.TableEnum.MCSCONTENTTBL.getTableSQLName();
  public static final String mcsProgressTable = com.calretro.pacs.entities.TableEnum.MCSPROGRESSTBL.getTableSQLName();
  public static final String listDescTable = com.calretro.pacs.entities.TableEnum.LISTDESCRIPTIONTBL.getTableSQLName();
  public static final String listSortTable = com.calretro.pacs.entities.TableEnum.LISTSORTTBL.getTableSQLName();
  public static final String listFilterTable = com.calretro.pacs.entities.TableEnum.LISTFILTERTBL.getTableSQLName();
  public static final String listCondBgTable = com.calretro.pacs.entities.TableEnum.LISTCONDBGTBL.getTableSQLName();
  public static final String listCompoundTable = com.calretro.pacs.entities.TableEnum.LISTCOMPOUNDTBL.getTableSQLName();
  public static final String listCellTable = com.calretro.pacs.entities.TableEnum.LISTCELLTBL.getTableSQLName();
  public static final String listCellFormatTable = com.calretro.pacs.entities.TableEnum.LISTCELLFORMATTBL.getTableSQLName();
	public static final String UserListBaseView="ListDescription_Active";
	public static final String UserWorklistView="WorklistDescription";
  public static final String userEffectiveRightsTable = IMEnvBase.getEnv("SEARCHUSEREFFECTIVERIGHTS");
	public static final String ldapConfTable = IMEnvBase.getEnv("LDAPCONFTBL");
	public static final String UNITTESTTBL0 = IMEnvBase.getEnv("UNITTESTTBL0");
  public static final String UNITTESTTBL1 = IMEnvBase.getEnv("UNITTESTTBL1");
  public static final String UNITTESTTBL2 = IMEnvBase.getEnv("UNITTESTTBL2");
  public static final String UNITTESTTBL3 = IMEnvBase.getEnv("UNITTESTTBL3");
	public static final String QRTable="QR";
  public static final String repolocTable = IMEnvBase.getEnv("REPOLOCATIONTBL");
  /**
   * Set by the static block below to the archive view names in the order their data sources are
   * built. LOG_ARCHIVE_TABLES holds the matching archive tables at the same indices.
   */
  private static final String[] LOG_ARCHIVE_VIEWS;

  static {
    // The V0 view is included only if the database reports it exists. If the metadata lookup
    // fails, the error goes to Helper.defaultCatch and V0 is kept anyway. V1 is always appended
    // last, so a database with V0 gives [V0 view, V1 view] and one without it gives [V1 view].
    Vector<String> views = new Vector<>();
    Vector<String> logTables = new Vector<>();
    try {
      if (tableExists(logArchiveViewV0)) {
        views.add(logArchiveViewV0);
        logTables.add(logArchiveV0);
      }
    } catch (SQLException se) {
      Helper.defaultCatch(se);
      views.add(logArchiveViewV0);
      logTables.add(logArchiveV0);
    }
    views.add(logArchiveViewV1);
    logTables.add(logArchiveV1);

    // LOG_ARCHIVE_TABLES is declared further down but assigned here. This is legal for a static
    // final field because the block only assigns it and never reads it, and the declaration has no
    // initializer that could overwrite it.
    LOG_ARCHIVE_VIEWS = views.toArray(String[]::new);
    LOG_ARCHIVE_TABLES = Collections.unmodifiableList(logTables);
  }

  public static final List<String> LOG_ARCHIVE_TABLES;

	/**
	 * A layout type with no matching branch yields null, and casting null succeeds. A non-null
	 * result that is not a DBLayoutDataSource would fail this cast.
	 */
	public static final DBLayoutDataSource getDefaultDBLDS(String layoutType) {
		return (DBLayoutDataSource)getDefaultEntryLDS(layoutType, null);
	}
	public static final DBLayoutDataSource getDefaultDBLDS(String layoutType,Session session) {
		return (DBLayoutDataSource)getDefaultEntryLDS(layoutType,session);
	}
  public static final LayoutDataSource getDefaultAsLayoutDataSource(String layoutType, Session session) {
    return getDefaultEntryLDS(layoutType,session);
  }

  /**
   * Passing no session means the registered-viewer cache join is never added.
   */
  public static final EntryLayoutDataSource getDefaultEntryLDS(String layoutType) {
    return getDefaultEntryLDS(layoutType,null);
  }
  /**
   * Roots the source at the given log view or table, keyed by 0LID. Study, location, doctype and
   * callback tables join directly to the root, while the report views join through the study
   * table, so report columns reach a log row via its study. The ViewerSession cast relies on
   * callers setting bRegisteredViewer only from a ViewerSession.
   */
  private static final DBLayoutDataSource getLogEntryLDS(String rootTable, String layoutType, Session session, boolean bRegisteredViewer) {
    DBLayoutDataSource elds = new DBLayoutDataSource(session, null, rootTable, "0LID", null, layoutType);
    elds.addJoinTable(rootTable,studyTable);
    elds.addJoinTable(rootTable,locationTable);
    elds.addJoinTable(rootTable,doctypeTable);
    elds.addJoinTable(rootTable,callbackURLTable);
    elds.addJoinTable(studyTable,reportFullView);
    elds.addJoinTable(studyTable,reportView);
    if (bRegisteredViewer) {
        elds.addJoinTable(studyTable,cacheTable);
        // Replaces the cache table with a subquery limited to this viewer's WSID. The subquery is
        // aliased back to the table name, so joins and field references that name the cache table
        // still resolve.
        elds.setTableSqlform(cacheTable, "("+
            "select * from "+cacheTable+" where WSID='"+Helper.sqlEncode(((ViewerSession)session).getViewerId())+
            "') as "+cacheTable);
    }
    return elds;
  }

    /**
     * Asks JDBC DatabaseMetaData for tables matching the name and reports whether at least one row
     * came back. Try-with-resources closes the result set on both return and exception.
     */
    private static boolean tableExists(String table) throws SQLException {
        DatabaseMetaData dbm = EPDBConnector.getMetaData();
        try (ResultSet tables = dbm.getTables(null, null, table, null)) {
            return tables.next();
        }
    }

    /**
     * Builds one data source per archive view, in LOG_ARCHIVE_VIEWS order, all sharing the
     * registered-viewer flag computed once here.
     */
    public static final DBLayoutDataSource[] getLogArchiveEntryLDS(String layoutType, Session session) {
    // Registered viewers additionally get the cache table joined on the study table.
    boolean bRegisteredViewer = false;
    if (null != session) {
      // Sessions that are not ViewerSession instances fall through to orElse(false).
      bRegisteredViewer = session.when(ViewerSession.class).thenReturn(v -> v.isRegisteredViewer()).orElse(false);
    }
    DBLayoutDataSource[] res = new DBLayoutDataSource[LOG_ARCHIVE_VIEWS.length];
    for (int i = 0; i < LOG_ARCHIVE_VIEWS.length; i++) {
      res[i] = getLogEntryLDS(LOG_ARCHIVE_VIEWS[i], layoutType, session, bRegisteredViewer);
    }
    return res;
  }

	public static final EntryLayoutDataSource getDefaultEntryLDS(String layoutType,Session session) {
    // Registered viewers additionally get the cache table joined on the study table.
	  boolean bRegisteredViewer=false;
	  if( null!=session ){
      bRegisteredViewer = session.when(ViewerSession.class).thenReturn(v -> v.isRegisteredViewer()).orElse(false);
    }

		EntryLayoutDataSource elds = null;
		// Log and billing layouts are matched on LayoutPart.getShortLayoutType, so their variants
		// reach this branch; every variant except the archive ones is served by the single LogView
		// source.
		if("schLog".equals(LayoutPart.getShortLayoutType(layoutType))||
				"billing".equals(LayoutPart.getShortLayoutType(layoutType))) {
			// Archive variants need one source per archive view, so asking for a single source is
			// treated as a caller error. The stack trace is logged before the throw to locate that
			// caller.
			if ("schLog.Archive".equals(layoutType)||"billing.Archive".equals(layoutType)) {
				Helper.ERRORLOG("LogArchive handling bug: called with single table mode from "+
              Helper.toString(Thread.currentThread().getStackTrace()));
				throw new RuntimeException("LogArchive handling bug: called with single table mode.");
			}
			elds = getLogEntryLDS(logView,layoutType,session, bRegisteredViewer);
		} else if ("devicecat".equals(layoutType)) {
			elds=new DBLayoutDataSource(session,null,deviceCatTable,"DCID",null,layoutType);
		} else if("pacsStudy".equals(layoutType)) {
			elds = new DBLayoutDataSource(session,null,studyTable,"SYUI",null,layoutType);
			List<String> idField = new Vector<String>();
			idField.add("SYUI");idField.add("SPUI");
			elds.addJoinTable(studyTable,reportFullView);
			elds.addJoinTable(studyTable,reportView);
            if (bRegisteredViewer) {
                final String table = cacheTable;
                // The cache join uses the explicit key pair SSUI and WSID, unlike the log layout,
                // which joins the cache table without naming fields.
                idField = new Vector<String>();
                idField.add("SSUI");idField.add("WSID");
                elds.addJoinTable(studyTable,cacheTable,idField);
                ((DBLayoutDataSource)elds).setTableSqlform(table, "("+
                        "select * from "+table+" where WSID='"+Helper.sqlEncode(((ViewerSession)session).getViewerId())+
                        "') as "+table);
            }
		} else if("callback".equals(layoutType)) {
			elds = new DBLayoutDataSource(session,null,callbackURLTable,"CBID",null,layoutType);
			// The callback registry joins the callback URL table without explicit key fields.
			elds.addJoinTable(callbackURLTable,callbackRegistryTable);      
		} else if("job".equals(layoutType)) {
			elds = new DBLayoutDataSource(session,null,jobTable,"1JII",null,layoutType);
      // Job, subjob and task layouts each join the study table on SYUI.
      elds.addJoinTable(jobTable,studyTable,"SYUI");
		} else if("subjob".equals(layoutType)) {
			elds = new DBLayoutDataSource(session,null,subjobTable,"1SII",null,layoutType);
      elds.addJoinTable(subjobTable,studyTable,"SYUI");
		} else if("task".equals(layoutType)) {
			elds = new DBLayoutDataSource(session,null,taskTable,"1TII",null,layoutType);
      elds.addJoinTable(taskTable,studyTable,"SYUI");
		} else if("Doctype".equals(layoutType)) {
			elds=new DBLayoutDataSource(session,null,doctypeTable,"DTID",null,layoutType);
      elds.addJoinTable(doctypeTable,doctypeGroupTable,"DGID");
      elds.addJoinTable(doctypeTable,doctypeUserTable,"DUID");
		} else if ("user".equals(layoutType)) {
		    elds=new DBLayoutDataSource(session,null,accessTable,"USID",null,layoutType);
		    elds.addJoinTable(accessTable,userlocationTable,"ULID");
				elds.addJoinTable(userlocationTable, locationTable, "LOID");
				elds.setEditable(locationTable, false); // prevents from adding the new record
				// The user layout hangs every table except locationTable and practiceTable
				// directly off the access table. Those two are reached only through their link
				// tables and, like the session table, are marked non-editable.
				elds.addJoinTable(accessTable,webviewerSettingsTable,"WVUI");
			  elds.addJoinTable(accessTable,usergroupTable);
			  elds.addJoinTable(accessTable,userpracticeTable,"UPID");
        elds.addJoinTable(userpracticeTable, practiceTable,"PIID");
        elds.setEditable(practiceTable, false); // prevents from adding the new record

				elds.addJoinTable(accessTable,sessionTable);
				elds.setEditable(sessionTable,false);
	
				elds.addJoinTable(accessTable,userrightsTable);
				elds.addJoinTable(accessTable,userEffectiveRightsTable);
		}else if ("group".equals(layoutType)) {
		    elds=new DBLayoutDataSource(session,null,groupsTable,"GRID",null,layoutType);
        // The casts on null choose an addJoinTable overload; a bare null would be ambiguous
        // between the String and List versions.
        elds.addJoinTable(groupsTable, grouprightsTable,(List)null);
		} else if ("location".equals(layoutType)){
			elds=new DBLayoutDataSource(session,null,locationTable,"LOID",null,layoutType);
			elds.addJoinTable(locationTable,userlocationTable,"ULID");
			elds.addJoinTable(userlocationTable,accessTable,"USID");
			elds.setEditable(accessTable, false);
		} else if ("unittest".equals(layoutType)){
          elds=new DBLayoutDataSource(session,null,UNITTESTTBL0,"UT00",null,layoutType);
          elds.addJoinTable(UNITTESTTBL0, UNITTESTTBL1, (String)null);
          elds.addJoinTable(UNITTESTTBL1, UNITTESTTBL2, (String)null);
          elds.addJoinTable(UNITTESTTBL0, UNITTESTTBL3, (String)null);          
          elds.setEditable(UNITTESTTBL2, false);
    } else if ("pacsStudyEdit".equals(LayoutPart.getShortLayoutType(layoutType))){
			elds =new SingleStudyDataSource(session,layoutType);
		} else if ("reportPartDcm".equals(LayoutPart.getShortLayoutType(layoutType))){
			ReportPartDcmDataSource reportElds = new ReportPartDcmDataSource(session, layoutType);
			reportElds.addJoinStudyTable();
			elds = reportElds;
		} else if ("studyReportsDcm".equals(LayoutPart.getShortLayoutType(layoutType))){
			StudyReportsDcmDataSource studyReportsElds = new StudyReportsDcmDataSource(session, layoutType);
			studyReportsElds.addJoinReportTable();
			elds = studyReportsElds;
		} else if ("summary".equals(layoutType)){
			// The summary source takes its key fields from Summary.getRowIDs instead of a single
			// field name.
			elds = new DBLayoutDataSource(session, null, summaryTable, Summary.getRowIDs(), null, layoutType);
		} else if ("ldapConfig".equals(layoutType)) {
			elds = new DBLayoutDataSource(session, null, ldapConfTable, "LDID", null, layoutType);
		} else if ("practice".equals(layoutType)){
			elds=new DBLayoutDataSource(session,null,practiceTable,"PIID",null,layoutType);
			elds.addJoinTable(practiceTable,userpracticeTable,"UPID");
			elds.addJoinTable(userpracticeTable,accessTable,"USID");
			elds.setEditable(accessTable, false);
		} else if ("WorkLists".equals(layoutType)){
			// List layouts use the constructor that takes a view name instead of a root table and
			// key field.
			elds = new DBLayoutDataSource(session,UserWorklistView,layoutType);
		} else if ("OtherLists".equals(LayoutPart.getShortLayoutType(layoutType))){
			elds = new DBLayoutDataSource(session,UserListBaseView,layoutType);
      }else if ("mcs".equals(layoutType)){
        elds=new DBLayoutDataSource(session,null,mcsMediaTable,"MCID",null,layoutType);
        elds.addJoinTable(mcsMediaTable,mcsStudyTable,"MCSI");
        elds.addJoinTable(mcsMediaTable, mcsProgressTable,"MCPI");
        elds.addJoinTable(mcsStudyTable, studyTable,"SYUI");
        elds.setEditable(studyTable, false);
      } else if (layoutType!=null && layoutType.startsWith("single_table_")){
        elds=new DBLayoutDataSource(session,null,layoutType.substring("single_table_".length()),
            (List<String>)null,null,layoutType);
		}
		// Null for any layout type that no branch matches; callers below check for it.
		return elds;
	}

  /**
   * Some layout types are answered without building a data source: qr, single_table_ types and
   * nukedstudies list their tables directly. Archive types must be handled here before the default
   * branch, because getDefaultEntryLDS throws for them.
   */
  public static final String[] getTablesInLayout(Session session,String layoutType) {
    if ("qr".equals(layoutType)){
      return new String[]{QRTable};
    } else if (layoutType!=null && layoutType.startsWith("single_table_")){
      return new String[]{layoutType.substring("single_table_".length())};
    } else if ("schLog.Archive".equals(layoutType) || "billing.Archive".equals(layoutType)) {
      DBLayoutDataSource[] dbldsArray = getLogArchiveEntryLDS(layoutType, session);
        // The HashSet removes tables that several archive sources share, such as the study table,
        // so the returned order is not defined.
        Set<String> tableSet = new HashSet<>();
        for (DBLayoutDataSource dblds : dbldsArray) {
            tableSet.addAll(dblds.getAllTables());
        }
        return tableSet.toArray(String[]::new);
    } else if ("nukedstudies".equals(layoutType)){
      return new String[]{NukedStudiesTableEnum.MAIN_TABLE.getTableName(),
          NukedStudiesTableEnum.ACTION_TABLE.getTableName()};
    } else {
      // Unknown layout types give null here, which callers treat as "no tables".
      EntryLayoutDataSource elds = getDefaultEntryLDS(layoutType, session);
      if (elds != null)
        return elds.getAllTables().toArray(String[]::new);
      else
        return null;
    }
  }
  /**
   * Looks up the layout's tables and asks the table broker for a field manager over them. When the
   * layout type is unknown, the null from getTablesInLayout is returned as null instead of
   * reaching the broker.
   */
  public static final IMBaseFieldManager getDefaultFieldManager(Session session, String layoutType) {
    String[] tables = getTablesInLayout(session, layoutType);
    if (tables == null)
      return null;    
    TableBrokerFacade tb = Connector.getInstance().get(TableBrokerFacade.Caller);
    return tb.getIMBaseFieldManager(tables);
  }

  /**
   * Uses the first page in the descriptor's page list; a null or unknown layout type gives null.
   */
  public static final String getDefaultPage(String layoutType) {
		if (layoutType !=null && LayoutDescriptor.getKnownLayoutTypes().contains(layoutType)) {
			return LayoutDescriptor.getLD4LayoutType(layoutType).m_lpages.get(0);
		}
		return null;
	}
    /**
     * Prefers the broker's default fields for the layout's first page. If there is no page, or the
     * broker returns null, it falls back to the key field names of the default data source, built
     * without a session. It returns null if neither source exists.
     */
    public static final String[] getDefaultFields(String layoutType) {
		String page = getDefaultPage(layoutType);
    TableBrokerFacade tb = Connector.getInstance().get(TableBrokerFacade.Caller);
    if (page != null) {
      final String[] result = tb.getDefaultFields(page, null);
      if (result != null)
        return result;
    }
		EntryLayoutDataSource dblds = getDefaultEntryLDS(layoutType);
		if (dblds != null) {
      List<String> res = new Vector<String>();
      // Try to get the columns in pagename...
      //    and if not succeed in getting them, get the fields used in the IDField.
      {
        for (FieldPointer fp : dblds.getIDField()) {
          res.add(fp.m_sfieldID);
        }
      }
      return res.toArray(new String[0]);
		}
		return null;
	}
	/**
	 * Returns -1 for layout types the descriptor registry does not know.
	 */
	public static int getListType(String layoutType) {
		if (!LayoutDescriptor.getKnownLayoutTypes().contains(layoutType)) {
			return -1;
		}
		return LayoutDescriptor.getLD4LayoutType(layoutType).m_ilistType;
	}

  /**
   * Returns the known layout types whose tables include the given table, leaving out the layout
   * whose main table it is, as found by getLD4Table. Each candidate is resolved through
   * getTablesInLayout, so every call builds data sources for all known types.
   */
  public static final Set<String> getLayoutTypesReferringTo(Session session, String table) {
    Set<String> result = new HashSet<String>();
    LayoutDescriptor ld = LayoutDescriptor.getLD4Table(table);
    String mainLT = null;
    if (ld != null)
      mainLT = ld.m_slayoutType;
    for (String lt : LayoutDescriptor.getKnownLayoutTypes()) {
      if (lt.equals(mainLT))
        continue;
    	String[] tables = getTablesInLayout(session, lt);
    	if ( tables == null )
    		continue;
      if (Arrays.asList(tables).contains(table))
        result.add(lt);
    }
    return result;
  }
	/**
	 * Keeps the input order, which callers rely on to pair field IDs with row ID values by index.
	 */
	public static final List<String> getFieldIDs(List<FieldPointer> fps) {
    List<String> res = new Vector<String>();
    for (FieldPointer fp : fps)
      res.add(fp.m_sfieldID);
    return res;
  }
  /**
   * Builds a link of the form "page?qf_FIELD=value" using the layout's first page. Key fields of
   * the sub-record's table are paired by index with subRec.m_rowIDs, so fields [SYUI] and row IDs
   * ["1.2"] give "page?qf_SYUI=1.2". substring(1) drops the leading '&', which assumes at least
   * one key field. Extra filters follow in Properties key order.
   */
  public static final String getLinkToReferrersOf(RecordPointer subRec, String layoutType, Properties extraFilters) {
    EntryLayoutDataSource dblds = getDefaultEntryLDS(layoutType);
    List<String> subRecIDField = getFieldIDs(dblds.getIDField(subRec.m_source.m_stable));
    String extraFiltersPart = "";
    if (extraFilters != null)
      for (Object colid : extraFilters.keySet())
        extraFiltersPart += "&qf_"+colid+"="+Helper.URLEncodeUTF8(extraFilters.getProperty((String)colid));
    StringBuffer filterPart = new StringBuffer();
    for (int i = 0 ; i < subRecIDField.size() ; i++)
      filterPart.append("&qf_"+subRecIDField.get(i)+"="+Helper.URLEncodeUTF8(subRec.m_rowIDs.get(i)));
    return LayoutDescriptor.getLD4LayoutType(layoutType).m_lpages.get(0)+"?"+filterPart.substring(1)+extraFiltersPart;
  }
	/**
	 * Filters the layout's main data source on the sub-record's key values, plus any extra
	 * filters. It requests the main table's key fields through the table broker and collects one
	 * RecordPointer per result row. The source is built without a session, so no viewer cache
	 * restriction applies, but session must be non-null because its user is passed to the query.
	 */
	public static final Set<RecordPointer> getRecordsReferringTo(Session session, RecordPointer subRec, String layoutType, boolean hideInternal, boolean hideDeleted, Properties extraFilters/* e.g. join = subjob filter on study */) throws IMException {
	  Set<RecordPointer> result = new HashSet<RecordPointer>();
	  TableBrokerFacade tb = Connector.getInstance().get(TableBrokerFacade.Caller);
	  DBLayoutDataSource dblds = getDefaultDBLDS(layoutType);
	  List<String> subRecIDFields = getFieldIDs(dblds.getIDField(subRec.m_source.m_stable));
	  TableParams tparams = tb.getTableParams();
	  Properties filters = new Properties();
	  for(int i = 0 ; i < subRecIDFields.size() ; i++) {
	    filters.setProperty(subRecIDFields.get(i), subRec.m_rowIDs.get(i));
	  }
	  if(extraFilters != null) {
	    // putAll runs after the key filters, so an extra filter with the same column name replaces
	    // the key filter's value.
	    filters.putAll(extraFilters);
	  }
	  tparams.setFilters(filters);
	  tparams.setFields(getFieldIDs(dblds.getIDField()).toArray(new String[0]));
	  tparams.setPageSize(0);
	  TableDescriptor tdesc = tb.getTableDescriptor();
	  tdesc.setTableParams(tparams);
	  DBLDSWrapperNatSqlResult dwnsr = (DBLDSWrapperNatSqlResult)tb.getDBLDSWrapperNatSqlResult(session.getUser(), tdesc, dblds,
	      DBLDSWrapperNatSqlResult.TableMode.SQL_11_MODE, hideInternal, hideDeleted);
	  // Each row becomes a RecordPointer on the main table. Its values are read for the
	  // sub-record's key field names, in the same order as subRecIDFields.
	  while(dwnsr.next(session)) {
	    result.add(new RecordPointer(dblds.getMainTable(),dwnsr.getFldsVal(session,subRecIDFields,null)));
	  }
	  return result;
	}
}
