/*
 * Builds and serves the metadata for the query fields (colids) of the database tables: database
 * column names, value representations (VR), table membership, UI names, lengths and sort rules. It
 * turns field values and filters into display text, filter input HTML and SQL clauses by handing
 * them to the IMType chosen by each field's VR. At class load, static blocks read the Dctables and
 * Dcfields catalog into shared lookup sets. They also build DEFAULTFIELDMANAGER, which loads every
 * descriptor from the fields and types tables, and register the calculated fields found as .exp
 * files. Every other instance copies its descriptors from that default manager, restricted to its
 * own table names. Calculated fields can be added, changed or removed at run time through
 * doCalcFieldOper, which updates the default manager's map and evicts the affected colid-set cache
 * entry.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.FieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TablePropertiesImpl;
import com.calretro.pacs.app.broker.table.internals.action.UserListImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.CalculatedFieldDescriptor;
import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.DBFieldDescriptor;
import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.FieldDescriptor;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.UserList;
import com.calretro.pacs.common.interfaces.result.ConfigFileResult;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.SQLFilter;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyCalcFieldEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.ViewerSession;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.DicomFieldConfigEnum;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.exception.IMException;
import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterDBSelect;
import mellevex.filters.IMFilterDate;
import mellevex.filters.IMFilterNumber;
import mellevex.filters.IMFilterPNString;
import mellevex.filters.IMFilterPersonName;
import mellevex.filters.IMFilterSearch;
import mellevex.filters.IMFilterSearchSelect;
import mellevex.filters.IMFilterSelect;
import mellevex.filters.IMFilterString;
import mellevex.filters.IMFilterStringPart;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.EntryLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.sqltables.IndexDefinition;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeEnum;
import mellevex.types.flag.IMTypeFlag;
import mellevex.util.Cache;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IdMutexProvider;
import mellevex.util.LocalizedMessage;
import mellevex.util.Syslog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Field manager handling the query fields. The field descriptors are loaded from FIELDS_TBL. Each field has a VR
 * (Value Representation) which is mapped to a type. The types are responsible to display the values! They also
 * handle the conversion in db- and file-save format.
 */
public class IMBaseFieldManagerImpl extends FieldManagerImpl implements SQLFilter,
        com.calretro.pacs.common.interfaces.table.IMBaseFieldManager {

    /**
     * Names of the field and type tables, read from the environment; the default constructors pass
     * them to initFieldManager, and getDefaultLocalUiName reads UINAME from FIELDS_TBL.
     */
    public static final String FIELDS_TBL = IMEnvBase.getEnv("FIELDSTBL");
    public static final String TYPES_TBL = IMEnvBase.getEnv("TYPESTBL");

    /**
     * Maps a composite edit table to the real tables it is made of; getColidSet resolves a
     * composite name to the union of the colids of its parts.
     */
    protected static Map<String, Set<String>> COMPOSIT_TABLES = new HashMap<>();
    /**
     * Reverse of COMPOSIT_TABLES: maps a part table to the composite tables that contain it, so
     * initFieldManager can add the composite name to the table set of every field found in a part
     * table.
     */
    protected static Map<String, Set<String>> INV_COMPOSIT_TABLES = new HashMap<>();

    static {
        COMPOSIT_TABLES.put("StudyEdit",
                new HashSet<String>(Arrays.asList(new String[]{EntryLayoutFactory.studyTable, "DcstudyDcm"})));
        INV_COMPOSIT_TABLES.put(EntryLayoutFactory.studyTable,
                new HashSet<String>(Arrays.asList(new String[]{"StudyEdit"})));
        INV_COMPOSIT_TABLES.put("DcstudyDcm", new HashSet<String>(Arrays.asList(new String[]{"StudyEdit"})));
        COMPOSIT_TABLES.put("ReportEdit", new HashSet<String>(
                Arrays.asList(new String[]{EntryLayoutFactory.reportTable, "DcreportDcm"})));
        INV_COMPOSIT_TABLES.put(EntryLayoutFactory.reportTable,
                new HashSet<String>(Arrays.asList(new String[]{"ReportEdit"})));
        INV_COMPOSIT_TABLES.put("DcreportDcm", new HashSet<String>(Arrays.asList(new String[]{"ReportEdit"})));

    }

    /**
     * A colid with this prefix, or with EP_CALCULATED_FIELDS_PREFIX, is only treated as calculated
     * by staticIsCalculated if its descriptor's VR also starts with this prefix.
     */
    public static final String CALCULATED_FIELDS_PREFIX = "x";

    /**
     * Colids starting with this prefix take their default UI name from the
     * calculated_fields/fieldNames.rec file under CASES_HOME when no localized FIELD_ message
     * exists.
     */
    public static final String EP_CALCULATED_FIELDS_PREFIX = "p";

    /**
     * Cache of table name to the unmodifiable colid set built by getColidSet, including calculated
     * fields; registering or unregistering a calculated field removes the entry of that field's
     * first table so the set is rebuilt on the next call.
     */
    private static final Map<String, Set<String>> TABLEMAPCACHE = Collections
            .synchronizedMap(new HashMap<String, Set<String>>());

    /**
     * Per-table cache of colids whose database column is the first column of some index, filled
     * lazily by getIndexedFields under a lock on the interned table name.
     */
    private static final Map<String, Set<String>> INDEXED_FIELDS_MAP = new HashMap<String, Set<String>>();

    /**
     * Caches results of getDistinctCount under the key "colid_table"; a cached -1 means the field
     * is not indexed and no count was run.
     */
    private static final Cache<String, Integer> OPT_COUNT_CACHE = new Cache<String, Integer>(Integer.MAX_VALUE, 1000,
            86400000);

    /**
     * File holding the user-defined table prefixes, read into CUSTOMTABLEPREFIXES at class load
     * and rewritten on every staticSetTablePrefix call.
     */
    private static final String TABPREFCFG = IMEnvBase.getEnv("CONF") + "/tabprefcfg.conf";

    /**
     * Table name to custom UI prefix, as set by staticSetTablePrefix; getTablePrefix prefers these
     * over the localized defaults.
     */
    private static IMProperties CUSTOMTABLEPREFIXES;

    /**
     * Table name to the message key of its default prefix; tables not listed here have an empty
     * default prefix.
     */
    private static IMProperties TABLEPREFIXRESOURCES;

    public static Set<String> HIDDENTABLES;

    /**
     * Table name to the message key of its display name, used by getTableUiName; a table not
     * listed is shown under its raw name.
     */
    private static IMProperties TABLENAMERESOURCES = new IMProperties();
    static {
        TABLENAMERESOURCES.setProperty("Access", "MELVILOR_LABELS_TABLENAME_ACCESS");
        TABLENAMERESOURCES.setProperty("Archive", "MELVILOR_LABELS_TABLENAME_ARCHIVE");
        TABLENAMERESOURCES.setProperty("CacheState", "MELVILOR_LABELS_TABLENAME_CACHESTATE");
        TABLENAMERESOURCES.setProperty(ObjectDB.MAPPEDOBJTABLE, "MELVILOR_LABELS_TABLENAME_DCOBJECT");
        TABLENAMERESOURCES.setProperty("Dcreport", "MELVILOR_LABELS_TABLENAME_DCREPORT");
        TABLENAMERESOURCES.setProperty("Dcreport_Full", "MELVILOR_LABELS_TABLENAME_DCREPORT");
        TABLENAMERESOURCES.setProperty("Dcreport_Main", "MELVILOR_LABELS_TABLENAME_DCREPORT_MAIN");
        TABLENAMERESOURCES.setProperty("MPPS", "MELVILOR_LABELS_TABLENAME_MPPS");
        TABLENAMERESOURCES.setProperty("Orders", "MELVILOR_LABELS_TABLENAME_ORDERS");
        TABLENAMERESOURCES.setProperty("Dcstudy", "MELVILOR_LABELS_TABLENAME_DCSTUDY");
        TABLENAMERESOURCES.setProperty("Doctype", "MELVILOR_LABELS_TABLENAME_DOCTYPE");
        TABLENAMERESOURCES.setProperty("DoctypeGroup", "MELVILOR_LABELS_TABLENAME_DOCTYPEGROUP");
        TABLENAMERESOURCES.setProperty("DoctypeUser", "MELVILOR_LABELS_TABLENAME_DOCTYPEUSER");
        TABLENAMERESOURCES.setProperty("Location", "MELVILOR_LABELS_TABLENAME_LOCATION");
        TABLENAMERESOURCES.setProperty("UserLocation", "MELVILOR_LABELS_TABLENAME_USERLOCATION");
        TABLENAMERESOURCES.setProperty("Practice", "MELVILOR_LABELS_TABLENAME_PRACTICE");
        TABLENAMERESOURCES.setProperty("UserPractice", "MELVILOR_LABELS_TABLENAME_USERPRACTICE");
        TABLENAMERESOURCES.setProperty("UserGroup", "MELVILOR_LABELS_TABLENAME_USERGROUP");
        TABLENAMERESOURCES.setProperty(IMEnvBase.getEnv("GROUPSTBL"), "MELVILOR_LABELS_TABLENAME_GROUPS");
        TABLENAMERESOURCES.setProperty("QR", "MELVILOR_LABELS_TABLENAME_QR");
        TABLENAMERESOURCES.setProperty("Dcdevicecat", "MELVILOR_LABELS_TABLENAME_DEVICECAT");
        TABLENAMERESOURCES.setProperty("LogView", "MELVILOR_LABELS_TABLENAME_LOGS");
        TABLENAMERESOURCES.setProperty("Jobs", "MELVILOR_LABELS_TABLENAME_JOBS");
        TABLENAMERESOURCES.setProperty("Subjobs", "MELVILOR_LABELS_TABLENAME_SUBJOBS");
        TABLENAMERESOURCES.setProperty("Tasks", "MELVILOR_LABELS_TABLENAME_TASKS");
        TABLENAMERESOURCES.setProperty("CallbackRegistry", "MELVILOR_LABELS_TABLENAME_CALLBACKREGISTRY");
        TABLENAMERESOURCES.setProperty("CallbackURL", "MELVILOR_LABELS_TABLENAME_CALLBACKURL");
        TABLENAMERESOURCES.setProperty("Target", "MELVILOR_LABELS_TABLENAME_TARGET");
        TABLENAMERESOURCES.setProperty("Jobtracker", "MELVILOR_LABELS_TABLENAME_JOBTRACKER");
        TABLENAMERESOURCES.setProperty("SchedulerGeneratedNumbers", "MELVILOR_LABELS_TABLENAME_SCHEDULERGENERATEDNUMBERS");

        TABLENAMERESOURCES.setProperty("SearchUserEffectiveRights", "MELVILOR_LABELS_TABLENAME_SEARCHUSEREFFECTIVERIGHTS");
        TABLENAMERESOURCES.setProperty("WebViewerSettings", "MELVILOR_LABELS_TABLENAME_WEBVIEWERSETTINGS");
    }

    static {
        TABLEPREFIXRESOURCES = new IMProperties();
        TABLEPREFIXRESOURCES.setProperty("DoctypeGroup", "MELVILOR_LABELS_PREFIX_DOCTYPEGROUP");
        TABLEPREFIXRESOURCES.setProperty("DoctypeUser", "MELVILOR_LABELS_PREFIX_DOCTYPEUSER");
        TABLEPREFIXRESOURCES.setProperty("Doctype", "MELVILOR_LABELS_PREFIX_DOCTYPE");
        TABLEPREFIXRESOURCES.setProperty("Location", "MELVILOR_LABELS_PREFIX_LOCATION");
        TABLEPREFIXRESOURCES.setProperty("Access", "MELVILOR_LABELS_PREFIX_ACCESS");
        TABLEPREFIXRESOURCES.setProperty("UserLocation", "MELVILOR_LABELS_PREFIX_USERLOCATION");
        TABLEPREFIXRESOURCES.setProperty("UserGroup", "MELVILOR_LABELS_PREFIX_USERGROUP");
        TABLEPREFIXRESOURCES.setProperty("Groups", "MELVILOR_LABELS_PREFIX_GROUPS");
        TABLEPREFIXRESOURCES.setProperty("CallbackURL", "MELVILOR_LABELS_PREFIX_CALLBACKURL");
        TABLEPREFIXRESOURCES.setProperty("Practice", "MELVILOR_LABELS_PREFIX_PRACTICE");
        TABLEPREFIXRESOURCES.setProperty("UserPractice", "MELVILOR_LABELS_PREFIX_USERPRACTICE");

        CUSTOMTABLEPREFIXES = new IMProperties();
        // Loaded once here; later edits go through staticSetTablePrefix, which changes this object
        // and writes it back to the same file, so memory and file stay in step.
        CUSTOMTABLEPREFIXES.recRead(TABPREFCFG);

        HIDDENTABLES = new HashSet<String>();
        HIDDENTABLES.add("SchedulerLogArchive");
        HIDDENTABLES.add("SchedulerLog");
        HIDDENTABLES.add("LogArchiveViewV0");
        HIDDENTABLES.add("LogArchiveViewV1");
        HIDDENTABLES.add(ObjectDB.MAPPEDOBJTABLE + "_Object");
        HIDDENTABLES.add("Dcreport_Full");
        HIDDENTABLES.add("Dctransaction");
        HIDDENTABLES.add("Env");
        HIDDENTABLES.add("Lists");
        HIDDENTABLES.add("UnitTest0");
        HIDDENTABLES.add("UnitTest1");
        HIDDENTABLES.add("UnitTest2");
        HIDDENTABLES.add("UnitTest3");
        HIDDENTABLES.add("LogOnlyView");
        HIDDENTABLES.add("LogOnlyArchiveViewV0");
        HIDDENTABLES.add("LogOnlyArchiveViewV1");
    }

    /**
     * Hands out one lock object per colid, so registering, re-registering and unregistering the
     * same calculated field are serialized while different colids can proceed in parallel.
     */
    private static final IdMutexProvider MUTEXER = new IdMutexProvider();

    /**
     * Database column name to every colid mapped to it; filled from Dcfields below and kept
     * current by registerCalcField and unRegisterCalcField.
     */
    private static Map<String, Set<String>> DBNAMEMAP = new HashMap<String, Set<String>>();

    /**
     * Built during class initialization while this very field is still null, so its
     * initFieldManager takes the SQL path and loads every descriptor; all later instances find it
     * non-null and copy descriptors from it instead of querying.
     */
    public static final IMBaseFieldManagerImpl DEFAULTFIELDMANAGER = new IMBaseFieldManagerImpl();

    public static final List<String> ALLTABLES = new ArrayList<String>();

    static {
        // Every table name in the Dctables catalog, sorted; on an SQL error the failure is logged
        // and the list stays as far as it was filled.
        String query = "select distinct TABLENAME from Dctables order by TABLENAME";
        try {
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
                try (ResultSet rs = sps.executeQuery()) {
                    while (rs.next()) {
                        String tableName = rs.getString("TABLENAME");
                        IMBaseFieldManagerImpl.ALLTABLES.add(tableName);
                    }
                }
            }
        } catch (SQLException e) {
            Helper.ERRORLOG("IMBaseFieldManager", "the query " + query + " caused " + Helper.throwable2String(e));
        }
    }

    public static final Set<String> NOT_SHOW_IN_EDIT = new HashSet<String>();

    static {
        // Entries have the form "TABLENAME:COLID", e.g. "Dcstudy:ABCD", so a caller checks a field
        // in the context of a specific table.
        String query = "select concat(TABLENAME, ':', COLID) as value from Dctables where SHOWINEDIT = 'N'";
        try {
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
                try (ResultSet rs = sps.executeQuery()) {
                    while (rs.next()) {
                        String tableName = rs.getString("value");
                        IMBaseFieldManagerImpl.NOT_SHOW_IN_EDIT.add(tableName);
                    }
                }
            }
        } catch (SQLException e) {
            Helper.ERRORLOG("IMBaseFieldManager", "the query " + query + " caused " + Helper.throwable2String(e));
        }
    }

    public static final Set<String> DELETABLETABLES = new HashSet<String>();
    static {
        // A table is collected here when one of its fields has the database name of the table plus
        // "_D", e.g. table "Orders" with a field whose DBNAME is "Orders_D".
        String query = "select TABLENAME from Dctables natural join Dcfields where DBNAME=concat(TABLENAME, '_D')";
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
            try (ResultSet rs = sps.executeQuery()) {
                while (rs.next()) {
                    String tableName = rs.getString("TABLENAME");
                    IMBaseFieldManagerImpl.DELETABLETABLES.add(tableName);
                }
            }
        } catch (SQLException e) {
            Helper.ERRORLOG("IMBaseFieldManager", "the query " + query + " caused " + Helper.throwable2String(e));
        }
    }

    public static final Set<String> OBSOLETETABLES = new HashSet<String>();

    // Diese Felder sollen aus allen Auswahlmöglichkeiten für den Benutzer
    // rausgefiltert werden.
    public static final Set<String> HIDDENFIELDS = new HashSet<String>();

    // Diese Felder stehen per definitionem nicht zur Auswahl.
    public static final Set<String> INTERNALFIELDS = new HashSet<String>();

    /**
     * Flat set of colids flagged AUTO_INC='Y' in any table, without the table context;
     * AUTOINCFIELDSBYTABLE keeps the table to colid mapping.
     */
    public static final Set<String> AUTOINCFIELDS = new HashSet<String>();

    public static final Set<FieldPointer> AUTOGENIDFIELDS = new HashSet<FieldPointer>();

    /**
     * map TABLE to id fields.
     */
    public static final Map<String, List<String>> IDFIELDS = new HashMap<>();

    /**
     * Table name to its AUTO_INC='Y' colid; as a Properties map it keeps one value per table, so
     * if a table had several such rows the last one read wins.
     */
    public static final Properties AUTOINCFIELDSBYTABLE = new Properties();

    static {
        String query = "select distinct TABLENAME, COLID from Dctables where AUTO_INC='Y'";
        try {
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
                try (ResultSet rs = sps.executeQuery()) {
                    while (rs.next()) {
                        IMBaseFieldManagerImpl.AUTOINCFIELDS.add(rs.getString("COLID"));
                        IMBaseFieldManagerImpl.AUTOINCFIELDSBYTABLE.setProperty(rs.getString("TABLENAME"),
                                rs.getString("COLID"));
                    }
                }
            }
        } catch (SQLException e) {
            Helper.ERRORLOG("IMBaseFieldManager", "the query " + query + " caused " + Helper.throwable2String(e));
        }
    }

    static {
        // Collects (table, colid) pairs flagged AUTO_INC='G'; unlike AUTOINCFIELDS these keep
        // their table, as FieldPointer entries.
        String query = "select distinct COLID, TABLENAME from Dctables where AUTO_INC='G'";
        try {
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
                try (ResultSet rs = sps.executeQuery()) {
                    while (rs.next()) {
                        IMBaseFieldManagerImpl.AUTOGENIDFIELDS.add(new FieldPointer(rs.getString("TABLENAME"),
                                rs.getString("COLID")));
                    }
                }
            }
        } catch (SQLException e) {
            Helper.ERRORLOG("IMBaseFieldManager", "the query " + query + " caused " + Helper.throwable2String(e));
        }
    }

    static {
        // Rows come ordered by ID, so each table's list of ID colids keeps catalog order; the
        // first row for a table creates its list and later rows append to it.
        String query = "select COLID, TABLENAME from Dctables natural join Dcfields where ID_FIELD='Y' order by ID";
        try {
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {

                try (ResultSet rs = sps.executeQuery()) {
                    while (rs.next()) {
                        String table = rs.getString("TABLENAME");
                        if (!IMBaseFieldManagerImpl.IDFIELDS.containsKey(table)) {
                            IMBaseFieldManagerImpl.IDFIELDS.put(table, new Vector<String>());
                        }
                        IMBaseFieldManagerImpl.IDFIELDS.get(table).add(rs.getString("COLID"));
                    }
                    // The composite edit tables share the exact list object of their base tables,
                    // so a change to one list is visible under both keys; if the base table had no
                    // ID rows, the composite key maps to null.
                    IMBaseFieldManagerImpl.IDFIELDS.put("StudyEdit",
                            IMBaseFieldManagerImpl.IDFIELDS.get(EntryLayoutFactory.studyTable));
                    IMBaseFieldManagerImpl.IDFIELDS.put("ReportEdit",
                            IMBaseFieldManagerImpl.IDFIELDS.get(EntryLayoutFactory.reportTable));
                }
            }
        } catch (SQLException e) {
            Helper.ERRORLOG("IMBaseFieldManager", "the query " + query + " caused " + Helper.throwable2String(e));
        }
    }

    static {
        // Marks as internal every colid that shares a database column with some AUTO_INC 'Y' or
        // 'G' field, so aliases of generated keys are hidden too, not just the flagged colid
        // itself.
        String query = "select distinct f2.COLID from Dctables join Dcfields as f1 on Dctables.COLID=f1.COLID AND (Dctables.AUTO_INC='Y' OR Dctables.AUTO_INC='G') join Dcfields as f2 on f1.DBNAME=f2.DBNAME";
        try {
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
                try (ResultSet rs = sps.executeQuery()) {
                    while (rs.next()) {
                        IMBaseFieldManagerImpl.INTERNALFIELDS.add(rs.getString("f2.COLID"));
                    }
                }
            }
        } catch (SQLException e) {
            Helper.ERRORLOG("IMBaseFieldManager", "the query " + query + " caused " + Helper.throwable2String(e));
        }
    }

    private static final void add2Internal(String colid) {
        // Set.add returns false when the colid is already present, e.g. when the catalog query
        // above already added it; that case is only logged at debug level and changes nothing.
        if (!INTERNALFIELDS.add(colid)) {
            Helper.DEBUG("IMBaseFieldManager", "Added colid " + colid + " twice.");
        }
    }

    static {
        add2Internal("FLDR");
        add2Internal("PACD");
        add2Internal("0ZBL");
        add2Internal("0ZGR");
        add2Internal("UFLG");
        add2Internal("UVER");
        add2Internal("ETAG"); // CR Entitätstag
        add2Internal("UPWD"); // passwort für fremdsystemzugriffe !!!

        add2Internal("UCOD"); // that's  a kind of an internal access code

        add2Internal("0ZI8");
        add2Internal("0ZI7");
        add2Internal("0ZI6");
        add2Internal("0ZI5");

        add2Internal("PLNM"); // plugin Config Name
        add2Internal("PLEN"); // plugin enabled
        add2Internal("PLUS"); // plugin enabled for user

        add2Internal("DVQF");

        add2Internal("UAU2");

        add2Internal("HMAC");

        add2Internal("FWTA"); // forwarded application tag
        add2Internal("LLID"); // Locking ID
        add2Internal("LDTY"); // Locked Dataset Type
    }

    static {
        // HIDDENFIELDS is kept separate from INTERNALFIELDS; some colids, such as HMAC, FWTA, LLID
        // and LDTY, are put into both sets.
        HIDDENFIELDS.add("LDSP");
        // hide from UI
        HIDDENFIELDS.add("HMAC");
        HIDDENFIELDS.add("FWTA");
        HIDDENFIELDS.add("LLID");
        HIDDENFIELDS.add("LDTY");
    }

    static {
        // Builds the dbname to colids index over all of Dcfields, so several colids mapped to the
        // same column end up in one set, e.g. two colids both on column PATNAME give {c1, c2}.
        String query = "select COLID, DBNAME from Dcfields";
        try {
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
                try (ResultSet rs = sps.executeQuery()) {
                    while (rs.next()) {
                        String dbname = rs.getString("DBNAME");
                        String colid = rs.getString("COLID");
                        if (!DBNAMEMAP.containsKey(dbname)) {
                            DBNAMEMAP.put(dbname, new HashSet<String>());
                        }
                        DBNAMEMAP.get(dbname).add(colid);
                    }
                }
            }
        } catch (SQLException e) {
            Helper.ERRORLOG("IMBaseFieldManager", "the query " + query + " caused " + Helper.throwable2String(e));
        }
    }

    static {
        // Runs after DBNAMEMAP is filled, because registerCalcField adds each calculated colid to
        // it; a field whose descriptor fails with a RuntimeException is logged and skipped, so one
        // bad expression file does not stop class loading.
        for (String calcColid : getAllCalcFields()) {
            try {
                IMBaseFieldManagerImpl.registerCalcField(null, calcColid);
            } catch (RuntimeException rte) {
                Helper.ERRORLOG("IMBaseFieldManager",
                        "Error processing calculated field " + calcColid + ":" + rte.getMessage());
            }
        }
    }

    static {
        // Fixed list of table names put into OBSOLETETABLES; nothing in this class reads it.
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("PluginPerUser");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerCombinedProcedure");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerDevice");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerDeviceProcedure");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerFacility");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerICD9");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerInsurer");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerOrder");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerOrderInsurer");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerOrderReferrer");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerPatient");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerPatientInsurer");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerProcedure");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerProcedureICD9");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerProcedureInterRelation");
        IMBaseFieldManagerImpl.OBSOLETETABLES.add("SchedulerReferrer");
    }

    // reset after registration, so the set is re-read on next access
    private static Set<String> ALLCALCFIELDS = null;

    protected static final boolean DEBUG = false;

    protected static Syslog m_logger = new Syslog("IMFieldManager", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    /**
     * Filter modes stored in m_filterMode and handed to IMType.getFilter; COMPLETE is set by
     * initFieldManager, and Q_R makes processFilter add the QR and VR properties.
     */
    public static final int COMPLETE = 0;

    public static final int INDEPENDENT = -10;

    public static final int Q_R = -20;

    /***********************/
    /* calculated fields */
    /***********************/

    /**
     * registers a calculated field.
     *
     * @param session
     *            the session, may be null
     * @param colid
     *            the colid to register
     */
    public static void registerCalcField(Session session, String colid) {
        // The whole check-then-insert runs under the colid's mutex, so two concurrent
        // registrations of one colid cannot both create a descriptor; an already known colid is
        // only re-parsed through reRegisterCalcField.
        synchronized (MUTEXER.getMutex(colid)) {
            if (DEFAULTFIELDMANAGER.m_fieldDescriptors.containsKey(colid)) {
                IMBaseFieldManagerImpl.reRegisterCalcField(session, colid);
            } else {
                CalculatedFieldDescriptor desc = new CalculatedFieldDescriptor(session, colid);
                DEFAULTFIELDMANAGER.m_fieldDescriptors.put(colid, desc);
                // The calculated field's database name joins the dbname index, so
                // getColidsForDBName and getColidForDBName also find calculated colids.
                if (!DBNAMEMAP.containsKey(desc.getDbName())) {
                    DBNAMEMAP.put(desc.getDbName(), new HashSet<String>());
                }
                DBNAMEMAP.get(desc.getDbName()).add(colid);
                // ALLCALCFIELDS is null until getAllCalcFields loads it; while null nothing is
                // added here, since the next load scans the .exp files anyway.
                if (IMBaseFieldManagerImpl.ALLCALCFIELDS != null) {
                    IMBaseFieldManagerImpl.ALLCALCFIELDS.add(colid);
                }
                // Only the cache entry of the descriptor's first table is evicted, so getColidSet
                // rebuilds that table's colid set including the new field.
                TABLEMAPCACHE.remove(desc.getTableNames().iterator().next());
            }
        }
    }

    public static void unRegisterCalcField(String colid) {
        // Returns quietly for an unknown colid; otherwise the reverse of registerCalcField,
        // dropping the dbname entry entirely once its last colid is gone.
        synchronized (MUTEXER.getMutex(colid)) {
            FieldDescriptor desc = DEFAULTFIELDMANAGER.m_fieldDescriptors.get(colid);
            if (desc == null) {
                return;
            }
            DEFAULTFIELDMANAGER.m_fieldDescriptors.remove(colid);
            Set<String> colidSet = DBNAMEMAP.get(desc.getDbName());
            colidSet.remove(colid);
            if (colidSet.isEmpty()) {
                DBNAMEMAP.remove(desc.getDbName());
            }
            if (IMBaseFieldManagerImpl.ALLCALCFIELDS != null) {
                IMBaseFieldManagerImpl.ALLCALCFIELDS.remove(colid);
            }
            TABLEMAPCACHE.remove(desc.getTableNames().iterator().next());
        }
    }

    public static void reRegisterCalcField(Session session, String colid) {
        synchronized (MUTEXER.getMutex(colid)) {
            // Only known colids are rebuilt, so this cannot add a new field; the new descriptor
            // replaces the old one in the default map, while instances built earlier keep their
            // own reference to the old descriptor.
            if (!DEFAULTFIELDMANAGER.m_fieldDescriptors.containsKey(colid)) {
                return;
            }
            CalculatedFieldDescriptor desc = new CalculatedFieldDescriptor(session, colid);
            DEFAULTFIELDMANAGER.m_fieldDescriptors.put(colid, desc);
        }
    }

    private static String calcFieldFileName(String layoutType, String colid) {
        // Resolves and normalizes the target path and rejects any layout type or colid that leaves
        // the calculated-fields directory or adds path levels, e.g. layoutType "../x", an empty
        // layoutType (equals base) or colid "a/b" (parent would be layoutDir/a); the returned
        // string is built from the raw dir, not from the normalized path.
        String dir = ConfigFileResultImpl.getCalculatedFieldsDir();
        Path base = Paths.get(dir).toAbsolutePath().normalize();
        Path layoutDir = base.resolve(layoutType).normalize();
        Path file = layoutDir.resolve(colid + ".exp").normalize();
        if (!layoutDir.startsWith(base) || layoutDir.equals(base) || !layoutDir.equals(file.getParent())) {
            throw new IllegalArgumentException("invalid calculated field " + layoutType + "/" + colid);
        }
        return dir + "/" + layoutType + "/" + colid + ".exp";
    }

    public static int doCalcFieldOper(Session session, String op, String layoutType, String colid, String expr,
            String logTag) {
        // The expression file is written before the operation is checked, so it is written for
        // "delete" and for an unknown op as well; session must be non-null because the user and
        // session id are read for the event, and the method always returns 0.
        Helper.writeTextFile(calcFieldFileName(layoutType, colid), expr);
        if ("create".equals(op)) {
            registerCalcField(session, colid);
            // raise ModifyCalcFieldEvent here
            LogToolbox.sendEvent(ModifyCalcFieldEvent.createAddFieldEvent(logTag, session.getUser().getUserId(),
                    session.getSessionId(), colid));
        } else if ("reregister".equals(op)) {
            reRegisterCalcField(session, colid);
            // raise ModifyCalcFieldEvent here
            LogToolbox.sendEvent(ModifyCalcFieldEvent.createModifyFieldEvent(logTag, session.getUser().getUserId(),
                    session.getSessionId(), colid));
        } else if ("delete".equals(op)) {
            unRegisterCalcField(colid);
            // raise ModifyCalcFieldEvent here
            LogToolbox.sendEvent(ModifyCalcFieldEvent.createDeleteFieldEvent(logTag, session.getUser().getUserId(),
                    session.getSessionId(), colid));
        } else {
            throw new RuntimeException(logTag + " called with invalid operation: " + op);
        }

        return 0;
    }

    /***********************/
    /* customisable prefix */
    /***********************/

    public static String getTablePrefixDefault(String tableName) {
        // Looks up the message key for the table and returns its localized text with one trailing
        // space, so it can be prepended directly to a UI name, e.g. "Loc " + "Name"; tables
        // without a key give "", and a missing message gives null.
        String res = (String) TABLEPREFIXRESOURCES.getProperty(tableName, "");
        if (tableName == null || "".equals(res)) {
            return "";
        }
        String loc = LocalizedMessage.getSimpleMessage(res);
        if (loc != null) {
            loc += " ";
        }
        return loc;
    }

    @Override
    public List<String> getQuickSearchFields() {
        // This base manager has no quick-search fields; each call returns a new empty list.
        return new ArrayList<String>();
    }

    public static void staticSetTablePrefix(String tableName, String prefix) {
        // The default is trimmed because getTablePrefixDefault appends a space; if the new prefix
        // (trimmed) equals that default, the custom entry is dropped so the table follows the
        // localized default again.
        String def = getTablePrefixDefault(tableName);
        if (def != null) {
            def = def.trim();
        }
        if (prefix.trim().equals(def)) {
            CUSTOMTABLEPREFIXES.remove(tableName);
        } else {
            CUSTOMTABLEPREFIXES.setProperty(tableName, prefix);
        }
        CUSTOMTABLEPREFIXES.recWrite(TABPREFCFG);
    }

    @Override
    public void setTablePrefix(String tableName, String prefix) {
        staticSetTablePrefix(tableName, prefix);
    }

    public static String getTablePrefix(String tableName) {
        // A custom prefix wins, except when it equals the English text of the default key; then
        // the localized default is returned, so a stored English default still shows in the user's
        // language.
        if (tableName == null) {
            return "";
        }
        String custom = CUSTOMTABLEPREFIXES.getProperty(tableName);
        if (custom != null) {
            String res = (String) TABLEPREFIXRESOURCES.getProperty(tableName, "");
            if (res == null || "".equals(res)) {
                return custom;
            }
            String loc = LocalizedMessage.getEnglishMessage(res);
            if (loc != null && loc.equals(custom.trim())) {
                return getTablePrefixDefault(tableName); // handle changes of
                // translations
            }
            return custom;
        }
        return getTablePrefixDefault(tableName);
    }

    /********************/
    /* read table names */
    /********************/

    public static final String getTableUiName(String tableName) {
        // Falls back to the raw table name both when no message key is registered and when the key
        // has no localized text.
        if (tableName == null) {
            return "";
        }
        String res = TABLENAMERESOURCES.getProperty(tableName);
        if (res == null) {
            return tableName;
        }
        String loc = LocalizedMessage.getSimpleMessage(res);
        if (loc == null) {
            return tableName;
        }
        return loc;
    }

    public static final String getDefaultLocalUiName(String field) throws SQLException {
        String localName = null;
        try {
            // Lookup order: localized FIELD_<colid> message, then for EP calculated fields the
            // fieldNames.rec file, then the UINAME column of the fields table; null only when all
            // of these give nothing.
            localName = LocalizedMessage.getLocalFieldNameOrNull("FIELD_" + field);
            if (localName != null) {
                return localName;
            }
        } catch (MissingResourceException ex) {
            // ignore exception
        }
        if (field.startsWith(EP_CALCULATED_FIELDS_PREFIX)) {
            return IMProperties
                    .readValueFromFile(IMEnvBase.getEnv("CASES_HOME") + "/cfg/calculated_fields/fieldNames.rec", field);
        }
        try (SmartPreparedStatement sps = EPDBConnector
                .getCachedSps("select UINAME from " + FIELDS_TBL + " where COLID=?")) {
            sps.setStringArg(1, field);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    localName = rs.getString("UINAME");
                    return localName;
                }
            }
        }
        return null;
    }

    public static synchronized Set<String> getAllCalcFields() {
        // Built once and then shared until something resets ALLCALCFIELDS to null; the method is
        // synchronized on the class, as are getColidSet and the other static synchronized method,
        // so a scan cannot run twice in parallel.
        if (IMBaseFieldManagerImpl.ALLCALCFIELDS == null) {
            Set<String> result = new HashSet<String>();
            for (String layoutType : LayoutDescriptor.getKnownLayoutTypes()) {
                // Only short layout types are scanned, so a layout whose short form differs from
                // its full name is not read twice under two names.
                if (!layoutType.equals(LayoutPart.getShortLayoutType(layoutType))) {
                    continue;
                }
                // EP
                String directoryEPString = ConfigFileResultImpl.getEPCalculatedFieldsDir() + "/" + layoutType;
                try (DirectoryStream<Path> ds = Helper.getDirectoryStream(directoryEPString, "*.exp")) {
                    if (ds != null) {
                        for (Path path : ds) {
                            Path fileNamePath = path.getFileName();
                            if (fileNamePath != null) {
                                String fName = fileNamePath.toString();
                                // Strips the four characters of ".exp", e.g. "x0001.exp" becomes
                                // "x0001"; the stream is already filtered to "*.exp", so every
                                // name has that suffix.
                                fName = fName.substring(0, fName.length() - 4);
                                result.add(fName);
                            }
                        }
                    }
                } catch (IOException e) {
                    // continue
                }

                // Colids from the EP directory and the normal directory land in one set, so a
                // colid present in both is counted once.
                String directoryString = ConfigFileResultImpl.getCalculatedFieldsDir() + "/" + layoutType;
                try (DirectoryStream<Path> ds = Helper.getDirectoryStream(directoryString, "*.exp")) {
                    if (ds != null) {
                        for (Path path : ds) {
                            Path fileNamePath = path.getFileName();
                            if (fileNamePath != null) {
                                String fName = fileNamePath.toString();
                                fName = fName.substring(0, fName.length() - 4);
                                result.add(fName);
                            }
                        }
                    }
                } catch (IOException e) {
                    // continue
                }
            }
            IMBaseFieldManagerImpl.ALLCALCFIELDS = result;
        }
        return IMBaseFieldManagerImpl.ALLCALCFIELDS;
    }

    /**
     * returns all calculated Colids that relate to the table.
     *
     * @param table
     *            the table
     * @return all calculated Colids that relate to a specific table
     */
    public static Set<String> getAllCalcFields(String table) {
        // Intersects the table's colid set with all calculated colids; the copy is needed because
        // getColidSet returns an unmodifiable cached set.
        Set<String> result = new HashSet<String>();
        result.addAll(getColidSet(table));
        result.retainAll(getAllCalcFields());
        return result;
    }

    @Override
    public String[] sortNonInternalFieldsByUiName(EffectiveRight userRights, String[] fields) {
        // Arrays shorter than two are returned as they are, even if they hold internal or hidden
        // fields; longer arrays come back without those fields and can therefore be shorter than
        // the input.
        if (fields == null || fields.length < 2) {
            return fields;
        }
        Set<String> sorterSet = new TreeSet<String>(); // We combine
        // UIName|colID, so
        // no duplicates to
        // be worried about
        for (int i = 0; i < fields.length; i++) {
            // sort only non-internal fields
            if (!INTERNALFIELDS.contains(fields[i]) && !(getHiddenFields(userRights).contains(fields[i]))) {
                // The key is lowercased header plus "|" plus colid, e.g. "patient name|PNAM", so
                // ties on the header still give distinct keys, and lastIndexOf('|') below recovers
                // the colid after the last separator.
                sorterSet.add(getHeaderName(fields[i]).toLowerCase() + "|" + fields[i]);
            }
        }
        String[] allFieldsSorted = new String[sorterSet.size()];
        Iterator<String> sortedPairs = sorterSet.iterator();
        int i = 0;
        while (sortedPairs.hasNext()) {
            String pairHeaderID = sortedPairs.next();
            int separator = pairHeaderID.lastIndexOf('|');
            allFieldsSorted[i] = pairHeaderID.substring(separator + 1);
            i++;
        }
        return allFieldsSorted;
    }

    public static String[] sortTablesByUiName(String[] tables) {
        if (tables == null || tables.length < 2) {
            return tables;
        }
        Set<String> sorterSet = new TreeSet<String>();
        for (int i = 0; i < tables.length; i++) {
            // Same technique as for fields: "ui name lowercased|table", sorted by TreeSet, then
            // the part after the last '|' is the table name.
            sorterSet.add(getTableUiName(tables[i]).toLowerCase() + "|" + tables[i]);
        }
        String[] allTablesSorted = new String[sorterSet.size()];
        Iterator<String> sortedPairs = sorterSet.iterator();
        int i = 0;
        while (sortedPairs.hasNext()) {
            String pairHeaderID = sortedPairs.next();
            int separator = pairHeaderID.lastIndexOf('|');
            allTablesSorted[i] = pairHeaderID.substring(separator + 1);
            i++;
        }
        return allTablesSorted;
    }

    /**
     * returns all colids that relate to a certain database field.
     *
     * @param dbname
     *            the database field name
     * @return all colids that relate to a specific database field
     */
    public static Set<String> getColidsForDBName(String dbname) {
        // Wraps the live set from DBNAMEMAP read-only, so callers see later registrations but
        // cannot change the index.
        return Collections.unmodifiableSet(DBNAMEMAP.get(dbname));
    }

    /**
     * returns the layout type known for the index page or else for the table, or null.
     */
    public static final String getLayoutType(String parIndexPage, String parTables) {
        // The index page is checked before the table, so a known page decides the layout type even
        // when the table would give another one.
        if (LayoutDescriptor.getKnownPages().contains(parIndexPage)) {
            return LayoutDescriptor.getLD4Page(parIndexPage).m_slayoutType;
        }
        if (LayoutDescriptor.getKnownTables().contains(parTables)) {
            return LayoutDescriptor.getLD4Table(parTables).m_slayoutType;
        }
        return null;
    }

    /**
     * factory method to get a fieldManager matching the passed index page or tables
     */
    public static final IMBaseFieldManager createFieldManager(Session session, String parIndexPage,
            String parTables) {
        // default FieldManager of the layout if exists
        String layoutType = getLayoutType(parIndexPage, parTables);
        // A layout known for the page or table always wins and returns that layout's default
        // manager; only otherwise is one of the special managers below chosen.
        if (layoutType != null) {
            return EntryLayoutFactory.getDefaultFieldManager(session, layoutType);
        }

        IMBaseFieldManager fieldMan = null;
        // Checks run in order: archive, Q/R, named table(s) unless the cases page is given,
        // otherwise a plain or study-layout manager; e.g. parTables "Dcstudy,Dcreport" becomes a
        // manager restricted to those two tables.
        if ("/archive/index.jsp".equals(parIndexPage) || "Archive".equals(parTables)) {
            fieldMan = new ArchivesFieldManagerImpl(ArchivesFieldManager.MODE.EP_ARCHIVES,
                    ArchivesFieldManager.ISSUER.LOCAL);
        } else if ("/qr/index.jsp".equals(parIndexPage) || "QR".equals(parTables)) {
            fieldMan = new ArchivesFieldManagerImpl(ArchivesFieldManager.MODE.QR_ARCHIVES,
                    ArchivesFieldManager.ISSUER.LOCAL);
        } else if (parTables != null && !"/cases/index.jsp".equals(parIndexPage)) {
            if (parTables.equals("UsersLists")) {
                UserList userList = new UserListImpl();
                userList.setListUserRights(session.getRights());
                fieldMan = new UserListFieldManagerImpl(userList);
            } else {
                if (parTables.equals("UserFilterLists")) {
                    int parListType = 1;
                    fieldMan = new UserFilterListFieldManagerImpl(parListType);
                } else if (parTables.equals("UsersFolders")) {
                    fieldMan = new UserFolderFieldManagerImpl();
                } else if (parTables.equals("Orders")) {
                    fieldMan = new OrderFieldManagerImpl();
                } else if (parTables.equals("SystemMessages")) {
                    fieldMan = new SystemMessageFieldManager();
                } else if (parTables.equals("Logs")) {
                    fieldMan = new IMLogsFieldManagerImpl();
                } else {
                    if (parTables.indexOf(',') == -1) {
                        fieldMan = new IMBaseFieldManagerImpl(new String[]{parTables});
                        if ("Archive".equals(parTables)) {
                            fieldMan.setFilterMode(INDEPENDENT);
                        }
                    } else {
                        // StringTokenizer skips empty tokens, so "A,,B" gives the two tables A and
                        // B and the array is sized by countTokens to match.
                        StringTokenizer tableTKZ = new StringTokenizer(parTables, ",");
                        String[] tableArray = new String[tableTKZ.countTokens()];
                        int i = 0;
                        while (tableTKZ.hasMoreTokens()) {
                            tableArray[i++] = tableTKZ.nextToken();
                        }
                        fieldMan = new IMBaseFieldManagerImpl(tableArray);
                    }
                }
            }
        } else {
            // A non-empty page other than the cases page gets an unrestricted manager; no page, an
            // empty one or the cases page gets the tables of the pacsStudy layout in INDEPENDENT
            // filter mode.
            if (parIndexPage != null && parIndexPage.length() != 0
                    && !"/cases/index.jsp".equals(parIndexPage)) {
                fieldMan = new IMBaseFieldManagerImpl();
            } else {
                fieldMan = new IMFieldManagerImpl(EntryLayoutFactory.getTablesInLayout(session, "pacsStudy"));
                fieldMan.setFilterMode(INDEPENDENT);
            }
        }
        return fieldMan;
    }

    public Set<String> getHiddenFields(EffectiveRight userRights) {
        // With null rights nothing is hidden; otherwise the two colids are hidden unless the user
        // has both the support right and SupportRightForSupportUser.
        Set<String> hiddenFields = new HashSet<String>();
        if (userRights != null && (!userRights.hasSupportRight()
                || !userRights.hasRight(PacsRight.SupportRightForSupportUser))) {
            hiddenFields.add("DRVD");
            hiddenFields.add("0LDE");
        }
        return hiddenFields;
    }

    /**
     * Return the colid's belonging to the argument table (composite tables are resolved to their parts).
     */
    public static synchronized Set<String> getColidSet(String table) {
        // The whole method is synchronized, so the check, the build and the put below cannot
        // interleave with another caller building the same table's entry.
        if (TABLEMAPCACHE.containsKey(table)) {
            return TABLEMAPCACHE.get(table);
        }
        Set<String> result = new HashSet<String>();
        // Composite tables recurse into their parts, each of which is cached on its own, and the
        // union is cached under the composite name.
        if (IMBaseFieldManagerImpl.COMPOSIT_TABLES.containsKey(table)) {
            for (String subTable : IMBaseFieldManagerImpl.COMPOSIT_TABLES.get(table)) {
                result.addAll(IMBaseFieldManagerImpl.getColidSet(subTable));
            }
        } else {
            String query = "select COLID from Dctables where TABLENAME=?";
            // The empty table name selects colids that have no Dctables row at all, through the
            // left join with a null TABLENAME; then no argument is bound.
            if ("".equals(table)) {
                query = "select COLID from Dcfields natural left join Dctables where isnull(TABLENAME)";
            }
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
                if (!"".equals(table)) {
                    sps.setStringArg(1, table);
                }
                try (ResultSet rs = sps.executeQuery()) {
                    while (rs.next()) {
                        result.add(rs.getString("COLID"));
                    }
                }
            } catch (SQLException e) {
                // An SQL failure is logged and the partial or empty result is still cached below,
                // so later calls return it without retrying.
                Helper.ERRORLOG("IMBaseFieldManager",
                        "querying colids for table " + table + " failed:" + Helper.throwable2String(e));
            }
        }
        // add the calculated fields belonging to the table
        for (String colid : getAllCalcFields()) {
            // The default manager has no table names, so staticGetTableNames yields all of a
            // calculated field's tables and the check sees every table the field belongs to.
            if (staticGetTableNames(colid).contains(table)) {
                result.add(colid);
            }
        }
        result = Collections.unmodifiableSet(result);
        TABLEMAPCACHE.put(table, result);
        return result;
    }

    @Override
    public Set<String> getFields(String table) {
        // Works on this instance's descriptors and table restriction, so a table outside
        // m_tableNames yields an empty set, unlike the static getColidSet.
        Set<String> result = new HashSet<String>();
        for (String colid : m_fieldDescriptors.keySet()) {
            if (getTableNames(colid).contains(table)) {
                result.add(colid);
            }
        }
        return result;
    }

    /***************************/
    /* finding joining fields */
    /***************************/

    public static List<String[]> getCommonFields(String table1, String table2) {
        List<String[]> result = new ArrayList<String[]>();
        // Indexes each table's colids by database column and pairs colids whose columns match; if
        // two colids of one table share a column, only the one met last in iteration is kept.
        Set<String> colSet1 = IMBaseFieldManagerImpl.getColidSet(table1);
        HashMap<String, String> db2colid1 = new HashMap<String, String>();
        Iterator<String> iter = colSet1.iterator();
        while (iter.hasNext()) {
            String colid = iter.next();
            db2colid1.put(IMBaseFieldManagerImpl.staticGetDbName(colid), colid);
        }
        Set<String> colSet2 = IMBaseFieldManagerImpl.getColidSet(table2);
        HashMap<String, String> db2colid2 = new HashMap<String, String>();
        iter = colSet2.iterator();
        while (iter.hasNext()) {
            String colid = iter.next();
            db2colid2.put(IMBaseFieldManagerImpl.staticGetDbName(colid), colid);
        }
        Set<String> commonFields = db2colid1.keySet();
        // keySet is a view, so retainAll shrinks the local db2colid1 map itself; the map is not
        // used afterwards, so that is harmless here.
        commonFields.retainAll(db2colid2.keySet());
        Iterator<String> iter2 = commonFields.iterator();
        while (iter2.hasNext()) {
            String dbName = iter2.next();
            // Each pair is {colid in table1, colid in table2} for one shared column, e.g. column
            // PATID as P1 in table1 and P2 in table2 gives {P1, P2}.
            result.add(new String[]{db2colid1.get(dbName), db2colid2.get(dbName)});
        }
        return result;
    }

    public static Set<String> getJoinFields(String table1, String table2) {
        // Same matching as getCommonFields, but both colids of each matched column go into one
        // flat set, which isForkingConnection compares against the tables' ID fields.
        Set<String> result = new HashSet<String>();
        Set<String> colSet1 = IMBaseFieldManagerImpl.getColidSet(table1);
        HashMap<String, String> db2colid1 = new HashMap<String, String>();
        Iterator<String> iter = colSet1.iterator();
        while (iter.hasNext()) {
            String colid = iter.next();
            db2colid1.put(IMBaseFieldManagerImpl.staticGetDbName(colid), colid);
        }
        Set<String> colSet2 = IMBaseFieldManagerImpl.getColidSet(table2);
        HashMap<String, String> db2colid2 = new HashMap<String, String>();
        iter = colSet2.iterator();
        while (iter.hasNext()) {
            String colid = iter.next();
            db2colid2.put(IMBaseFieldManagerImpl.staticGetDbName(colid), colid);
        }
        Set<String> commonFields = db2colid1.keySet();
        commonFields.retainAll(db2colid2.keySet());
        Iterator<String> iter2 = commonFields.iterator();
        while (iter2.hasNext()) {
            String dbName = iter2.next();
            result.add(db2colid1.get(dbName));
            result.add(db2colid2.get(dbName));
        }
        return result;
    }

    /**
     * returns true if the join fields contain all ID fields of leftTable but not all ID fields of rightTable.
     */
    public static boolean isForkingConnection(String leftTable, String rightTable) {
        Set<String> joinFields = IMBaseFieldManagerImpl.getJoinFields(leftTable, rightTable);
        // Both tables need an IDFIELDS entry: get returns null for an unknown table and
        // containsAll then fails.
        return !joinFields.containsAll(IMBaseFieldManagerImpl.IDFIELDS.get(rightTable))
                && joinFields.containsAll(IMBaseFieldManagerImpl.IDFIELDS.get(leftTable));
    }

    /**
     * returns true if getCommonFields(leftTable, rightTable) is not empty.
     */
    public static boolean isConnected(String leftTable, String rightTable) {
        // Builds the full list of pairs only to test it for emptiness.
        return IMBaseFieldManagerImpl.getCommonFields(leftTable, rightTable).size() > 0;
    }

    /********************/
    /* Instance methods */
    /********************/

    String m_debug = "";

    /**
     * Extra colids added to the restricted field set by initFieldManager when they are set at that
     * time; in this class they are never assigned.
     */
    String[] m_extraFields;

    /**
     * One of COMPLETE, INDEPENDENT or Q_R; picks the filter variant every getFilter call of the
     * types returns.
     */
    protected int m_filterMode;

    /**
     * Restriction of this manager to some tables; null means no restriction, and m_tableNames[0]
     * is the main table used for header prefixes.
     */
    protected String[] m_tableNames;

    /**
     * Colid to descriptor; for instances other than DEFAULTFIELDMANAGER it is copied once at
     * construction, so calculated fields registered later are not seen here.
     */
    protected Hashtable<String, FieldDescriptor> m_fieldDescriptors;

    /**
     * default constructor.
     */
    public IMBaseFieldManagerImpl() {
        // No table restriction, so the instance gets every descriptor of the default manager.
        this(FIELDS_TBL, TYPES_TBL, null);
    }

    /**
     * constructor with table names.
     */
    public IMBaseFieldManagerImpl(String[] tableNames) {
        this(FIELDS_TBL, TYPES_TBL, tableNames);
    }

    /**
     * constructor with table setting.
     */
    public IMBaseFieldManagerImpl(String fieldTable, String typeTable) {
        this(fieldTable, typeTable, null);
    }

    /**
     * full constructor.
     */
    public IMBaseFieldManagerImpl(String fieldTable, String typeTable, String[] tableNames) {
        // The table names must be set before initFieldManager, which uses them to pick which
        // colids to copy or which SQL rows to read.
        m_tableNames = tableNames;
        initFieldManager(fieldTable, typeTable);
    }

    protected void debug(String msg) {
        // DEBUG is a compile-time false, so these messages are never written unless the constant
        // is changed.
        if (DEBUG) {
            Helper.DEBUG("IMFieldManager", msg);
        }
    }

    /***************************/
    /* static delegate methods */
    /***************************/

    public static String staticGetDbName(String field) {
        // All static delegates read the unrestricted DEFAULTFIELDMANAGER, so they do not depend on
        // any instance's table restriction.
        return DEFAULTFIELDMANAGER.getDbName(field);
    }

    public static String staticGetCustomField(String field) {
        return DEFAULTFIELDMANAGER.getCustomField(field);
    }

    public static String staticGetDicomTag(String field) {
        return DEFAULTFIELDMANAGER.getDicomTag(field);
    }

    public static String staticGetModFlag(String field) {
        return DEFAULTFIELDMANAGER.getModFlag(field);
    }

    public static List<String> staticGetDbName(List<String> fields) {
        // Maps each colid to its database name in order; unknown colids give null entries rather
        // than being dropped.
        List<String> res = new Vector<String>();
        for (String field : fields) {
            res.add(staticGetDbName(field));
        }
        return res;
    }

    public static String staticGetVR(String field) {
        return DEFAULTFIELDMANAGER.getVR(field);
    }

    public static Set<String> staticGetTableNames(String field) {
        return DEFAULTFIELDMANAGER.getTableNames(field);
    }

    /**
     * Additional api to get tableNames for colid sets
     */
    public static Set<String> staticGetTableNames(Set<String> fields) {
        return DEFAULTFIELDMANAGER.getTableNames(fields);
    }

    /**
     * returns the database type of the field.
     */
    public static String staticGetDbType(String field) {
        return DEFAULTFIELDMANAGER.getDbType(field);
    }

    public static String staticGetUiName(String field) {
        return DEFAULTFIELDMANAGER.getHeaderName(field);
    }

    public static boolean staticIsChar(String field) {
        return DEFAULTFIELDMANAGER.isChar(field);
    }

    /**
     * returns true if field values need to be in quotes in SQL phrases.
     */
    public static boolean staticIsDbQuoted(String field) {
        return DEFAULTFIELDMANAGER.isDbQuoted(field);
    }

    public static boolean staticIsCalculated(String field) {
        // Colids with neither prefix are never calculated; for the others the descriptor's VR
        // decides, so the descriptor must exist in the default manager.
        if (!field.startsWith(CALCULATED_FIELDS_PREFIX)
                && !field.startsWith(EP_CALCULATED_FIELDS_PREFIX)) {
            return false;
        }
        return DEFAULTFIELDMANAGER.m_fieldDescriptors.get(field).getVR().startsWith(CALCULATED_FIELDS_PREFIX);
    }

    public static boolean staticIsQuickSearch(String field) {
        // A field is quick-search when its VR is exactly "qs"; unknown fields have a null VR and
        // give false.
        return "qs".equals(staticGetVR(field));
    }

    public static Set<String> staticGetDependingColids(String field) {
        return DEFAULTFIELDMANAGER.getDependingColids(field);
    }

    public static String staticGetSqlExpression(String field) {
        return DEFAULTFIELDMANAGER.getSqlExpression(field);
    }

    public static String staticGetExpression(String field) {
        return DEFAULTFIELDMANAGER.getExpression(field);
    }

    /**
     * returns the ID field for the table.
     */
    public static List<String> staticGetIDField(String table) {
        // Unlike most lookups here this fails hard: a table without ID fields raises a
        // RuntimeException instead of returning null.
        if (!IDFIELDS.containsKey(table)) {
            throw new RuntimeException("ID field could not be detected for table " + table);
        }
        return IDFIELDS.get(table);
    }

    /**
     * displays the Filter for the Value Representation of the field.
     */
    @Override
    public String displayFilter(Session session, String filter, String field) {
        String vr = getVR(field);
        debug("displayFilter " + filter + " " + field + " " + vr);
        try {
            // The type's rendering of the filter is split into alternatives by doSubstitution with
            // the session user's properties, and those are joined with a bold, uppercased
            // localized OR.
            IMType dt = IMType.getTypeFor(field, vr);
            String result = dt.displayFilter(session, filter);
            debug(dt.getClass() + "->" + result);
            return String.join(" <b>"
                    + LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTER_OR").toUpperCase() + "</b> ",
                    IMFilterStringPart.doSubstitution(result, ListToolbox.manageSessionUserProps(session)));
        } catch (Throwable th) {
            // Runtime failures show their message in place of the filter; any other Throwable
            // yields a generic text naming the VR, the filter and the field.
            if (th instanceof RuntimeException) {
                debug(Helper.throwable2String(th));
                return th.getMessage();
            }
            return "VR: " + vr + LocalizedMessage.getSimpleMessage("termFILTER", true) + ": " + filter
                    + LocalizedMessage.getSimpleMessage("GENERIC_FIELD") + ": " + field;
        }
    }

    /**
     * return the UI value formatted value (canonize) of the field or "" if not able to.
     */
    @Override
    public String displayProcessable(String value, String field) {
        // Only the type of the field decides the canonical form.
        IMType dct = IMType.getTypeFor(field, getVR(field));
        value = dct.canonize(value);
        return value;
    }

    /**
     * return UI-Display value for the internal value of the field or "" if not able to.
     */
    @Override
    public String displayText(Session session, String value, String field, Result result,
            Properties extraProperties) {

        // Null and empty values both show as "", before any type is looked up.
        if (value == null || "".equals(value)) {
            return "";
        }

        String dispValue = "";

        String vr = getVR(field);
        IMType dct;

        dct = IMType.getTypeFor(field, vr);

        // A backslash separates several values, e.g. "A\B" becomes "dA;dB" from the per-value
        // display texts; StringTokenizer skips empty parts, and the leading ";" is cut off below.
        if (value.indexOf('\\') > -1) // multiple values are separated by backslash
        {
            StringTokenizer st = new StringTokenizer(value, "\\");
            while (st.hasMoreTokens()) {

                dispValue += ";" + dct.displayFieldText(session, st.nextToken(), field, extraProperties);
            }
            if ((dispValue.length() > 0)) {
                dispValue = dispValue.substring(1);
            }
        } else {
            dispValue = dct.displayFieldText(session, value, field, extraProperties);
        }

        return dispValue;
    }

    /**
     * return UI-Display value for the internal value of the field or "" if not able to.
     */
    @Override
    public String displayText(Session session, String[] values, String field, Result result,
            Properties extraProperties) {

        if (values == null || values.length == 0) {
            return "";
        }

        String value = "";
        String vr = getVR(field);
        IMType dct;

        dct = IMType.getTypeFor(field, vr);

        // Null entries and empty display texts are skipped, the rest joined with "; ", e.g. ["a",
        // null, "b"] gives "da; db".
        for (int i = 0; i < values.length; i++) {
            String v = null;
            if (values[i] != null) {
                v = dct.displayFieldText(session, values[i], field, extraProperties);
            }
            if (v != null && !"".equals(v)) {
                value += "; " + v;
            }
        }
        // With nothing joined the value is "", returned as is; otherwise the first two characters,
        // the leading "; ", are removed.
        if (value.length() < 2) {
            return value;
        }
        return value.substring(2);
    }

    /**
     * return UI-Display value for the internal value of the field or "" if not able to.
     */
    @Override
    public String displayText(Session session, String value, String field) {
        // Unlike the other displayText overloads there is no empty check here; the type handles
        // the value directly.
        IMType dct = IMType.getTypeFor(field, getVR(field));
        return dct.displayText(session, value);
    }

    /**
     * return UI-Display value for the internal values of the field or "" if not able to.
     */
    @Override
    public String display(String[] values, String field, Result result, Properties extraProperties,
            Session session) {

        String vr = getVR(field);
        IMType dct;

        dct = IMType.getTypeFor(field, vr);

        // A null array shows as the non-breaking space entity unless the type can render empty
        // values itself.
        if (values == null) {
            if (dct instanceof IMType.EmptyValueDisplayer) {
                return dct.displayField(null, field, result, extraProperties, session);
            }
            return "&nbsp;";
        }
        String value = "";

        // A type that renders all values at once can take over; only when it returns null are the
        // values rendered one by one below.
        if (dct instanceof IMType.MultiValueDisplayer) {
            String res = ((IMType.MultiValueDisplayer) dct).display(session, values, field, result,
                    extraProperties);
            if (res != null) {
                return res;
            }
        }
        for (int i = 0; i < values.length; i++) {
            String v = null;
            if (values[i] != null) {
                v = dct.displayField(values[i], field, result, extraProperties, session);
            }
            if (v != null && !"".equals(v)) {
                value += "; " + v;
            }
        }
        // If every value rendered empty, the same empty handling as for a null array applies.
        if ("".equals(value)) {
            if (dct instanceof IMType.EmptyValueDisplayer) {
                return dct.displayField("", field, result, extraProperties, session);
            }
            return "&nbsp;";
        }
        return value.substring(2);
    }

    /**
     * return display value for the internal value of the field or "" if not able to.
     */
    @Override
    public String display(String value, String field, Result result, Properties extraProperties,
            Session session) {

        // Null and empty values both show as the non-breaking space entity without asking the
        // type.
        if (value == null || "".equals(value)) {
            return "&nbsp;";
        }

        String dispValue = "&nbsp;";
        String vr = getVR(field);
        IMType dct;

        dct = IMType.getTypeFor(field, vr);

        dispValue = dct.displayField(value, field, result, extraProperties, session);

        return dispValue;
    }

    /**
     * returns the matching header name of the field.
     */
    @Override
    public String getHeaderName(String field) {
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (fd == null) {
            return null;
        }

        String prefix = "";
        // A prefix is only added when the field is not in the main table (the first of
        // m_tableNames); e.g. in a manager for {Dcstudy, Dcreport}, a field only in Dcreport gets
        // Dcreport's prefix in front of its UI name.
        if (m_tableNames != null && m_tableNames.length > 0 && !getTableNames(field).contains(m_tableNames[0])) {
            prefix = getTablePrefix(getTableName(field));
        }

        return prefix + fd.getUiName();
    }

    @Override
    public String getTableName() {
        // The main table is the first configured name; without table names there is none.
        if (null == m_tableNames || m_tableNames.length == 0) {
            return null;
        }
        return m_tableNames[0];
    }

    /**
     * returns true if field has a VR representing characters.
     */
    @Override
    public boolean isChar(String field) {
        // A field counts as character data when its database type contains CHAR or is TEXT; an
        // unknown field (null type) throws inside, and the catch makes it default to true.
        try {
            String dbType = getDbType(field);
            return (dbType.indexOf("CHAR") > -1) || "TEXT".equals(dbType);
        } catch (Throwable th) {
        }
        return true;
    }

    /**
     * returns true if field has a VR needing to be in quotes in SQL phrases.
     */
    @Override
    public boolean isDbQuoted(String field) {
        // Unlike isChar, TEXT is not quoted but DATETIME is; unknown fields again fall back to
        // true, so values are quoted when in doubt.
        try {
            String dbType = getDbType(field);
            return (dbType.indexOf("CHAR") > -1) || ("DATETIME".equals(dbType));
        } catch (Throwable th) {
        }
        return true;
    }

    @Override
    public String getModFlag(String field) {
        // Only database fields carry a mod flag; calculated or unknown fields report "N".
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (null != fd) {
            if (fd instanceof DBFieldDescriptor) {
                return ((DBFieldDescriptor) fd).getModFlag();
            }
        }
        return "N";
    }

    @Override
    public String getDebug() {
        return m_debug;
    }

    /**
     * returns the field ids sorted by UI name.
     */
    @Override
    public String[] getFields() {
        // Sorted by the UI names of the default manager, which carry no table prefix.
        return IMBaseFieldManagerImpl.sortFieldsByUiName(m_fieldDescriptors.keySet());
    }

    public static String[] sortFieldsByUiName(Collection<String> fields) {
        // The colid is appended to the UI name so two fields with the same UI name do not compare
        // as equal, which would make the TreeSet drop one of them.
        SortedSet<String> sorter = new TreeSet<>(new Comparator<String>() {
            @Override
            public int compare(String colid0, String colid1) {
                String uiName0 = IMBaseFieldManagerImpl.staticGetUiName(colid0) + "_" + colid0;
                String uiName1 = IMBaseFieldManagerImpl.staticGetUiName(colid1) + "_" + colid1;
                return uiName0.compareToIgnoreCase(uiName1);
            }
        });
        sorter.addAll(fields);
        return sorter.toArray(new String[sorter.size()]);
    }

    /**
     * sets the filter mode, which the field manager will employ
     *
     * @param filterMode
     *            one of COMPLETE, INDEPENDENT or Q_R
     */
    @Override
    public void setFilterMode(int filterMode) {
        // Only stored; the filters created afterwards by getFilter, getFilterFor, inputFilter and
        // processFilter use the new mode.
        m_filterMode = filterMode;
    }

    @Override
    public int getFilterMode() {
        return m_filterMode;
    }

    /**
     * returns the matching filter of the field.
     */
    @Override
    public IMFilter getFilterFor(String fid) {
        // Same as getFilter: the type picked by the field's VR supplies the filter for the current
        // mode.
        String vr = getVR(fid);
        IMType type = IMType.getTypeFor(fid, vr);
        return type.getFilter(m_filterMode);
    }

    @Override
    public String getTableName(String field) {
        // With table names, the first configured table that holds the field wins, and null means
        // the field is outside all of them; without table names, an arbitrary table of the field's
        // set is returned.
        try {
            Set<String> tables = getTableNames(field);
            if (null != m_tableNames && 0 != m_tableNames.length) {
                for (int i = 0; i < m_tableNames.length; i++) {
                    if (tables.contains(m_tableNames[i])) {
                        return m_tableNames[i];
                    }
                }
                return null; // field does not make sense for the table
            }
            // An empty set throws here and the catch turns that into null, the same as an unknown
            // field.
            return tables.iterator().next();
        } catch (Throwable th) {
        }
        return null;
    }

    @Override
    public String[] getTableNames() {
        return m_tableNames;
    }

    /**
     * File under CONF whose content is the server-wide option limit.
     */
    private static final String OPTIONSLIMIT_SERVERFILE = "searchSelectOptionsLimit.cfg";

    /**
     * Fallback limit taken from the optLimit entry of DicomFieldConfigEnum.
     */
    public static final int OPTIONSLIMIT_DEFAULT = Integer
            .valueOf(DicomFieldConfigEnum.optLimit.getDefaultValue());

    public static final String OPTIONSLIMIT = IMType.OPTIONSLIMIT;

    /**
     * get global server option limit used for field filters with dropdown and self search.
     */
    public static int getOptLimitServer() {
        // Any failure to read or parse the file falls back to the default; Integer.parseInt does
        // not trim, so the file must hold a bare integer.
        int optLimit = IMBaseFieldManagerImpl.OPTIONSLIMIT_DEFAULT;
        try {
            optLimit = Integer.parseInt(Helper
                    .readTextFile(IMEnvBase.getEnv("CONF") + "/" + IMBaseFieldManagerImpl.OPTIONSLIMIT_SERVERFILE));
        } catch (Throwable th) {
        }
        return optLimit;
    }

    /**
     * save global server option limit used for field filters with dropdown and self search.
     */
    public static void saveOptLimitServer(int value) {
        // Writes the number as plain text, so getOptLimitServer can parse it back.
        Helper.writeTextFile(IMEnvBase.getEnv("CONF") + "/" + IMBaseFieldManagerImpl.OPTIONSLIMIT_SERVERFILE,
                String.valueOf(value));
    }

    /**
     * returns configured fieldconfig Option Limit (count) used for field filters with dropdown and self search.
     */
    public static int getOptLimit(String colid) {
        // Layers the limits: the field's own configuration wins, otherwise the server-wide limit.
        int optLimit = getOptLimitServer();
        return getOptLimit(colid, optLimit);
    }

    /**
     * returns configured fieldconfig Option Limit (count) used for field filters with dropdown and self search,
     * or defLimit if none is configured.
     */
    public static int getOptLimit(String colid, int defLimit) {
        // A missing or non-numeric field setting leaves the given default, e.g. getOptLimit(colid,
        // 50) gives 50 when no OPTIONSLIMIT is configured for colid.
        try {
            return Integer.parseInt(IMType.getFieldConfProperty(colid, IMBaseFieldManagerImpl.OPTIONSLIMIT));
        } catch (Throwable th) {
        }
        return defLimit;
    }

    /**
     * renders the filter input of the field; for select filters the options are collected up to the option limit.
     */
    @Override
    public String inputFilter(Session session, String fid, String initVal, Properties subPar, String parTable,
            String parIndexPage) throws IMException {
        String vr;
        // Fields that are not filterable get no input at all.
        if (!isFilterable(fid)) {
            return "";
        }
        vr = getVR(fid);
        IMType type = IMType.getTypeFor(fid, vr);
        IMFilter filter = type.getFilter(m_filterMode);
        // Carries the UI name and, for select-like filters, the VR, the options as Option_0,
        // Option_1 and so on, and OptionsCounter to the filter's input rendering.
        Properties extraPar; // needed for speaking names
        extraPar = new Properties();
        String hn = getHeaderName(fid);
        if (hn == null) {
            throw new RuntimeException("Failed to get uiname for " + fid);
        }
        extraPar.setProperty("UIName", hn);
        boolean bDate = filter instanceof IMFilterDate;
        boolean bNumber = filter instanceof IMFilterNumber;
        boolean bSearch = filter instanceof IMFilterSearch;
        boolean bPersonName = filter instanceof IMFilterPersonName;
        boolean bDbSel = filter instanceof IMFilterDBSelect;
        // Date, number, search and DB-select filters need only the UI name, so they are rendered
        // right away without collecting options.
        boolean noMoreExtraPar = (bDate || bNumber || bSearch || bDbSel);
        if (noMoreExtraPar) {
            return filter.input(session, fid, vr, initVal, extraPar);
        }

        boolean bSel = filter instanceof IMFilterSelect;
        boolean bFlag = type instanceof IMTypeFlag;
        boolean bSrcSel = filter instanceof IMFilterSearchSelect;
        boolean bStrictEnum = false;
        extraPar.setProperty("VR", vr);
        List<String> enumVals = new ArrayList<String>();
        int enumLen = 0;
        int optionsCounter = 0;
        // Enum values come first as Option_0..n-1, and optionsCounter starts after them, so
        // collected values are numbered on from there.
        if (bSel || bFlag) {
            IMType dct = IMType.getTypeFor(fid, vr);
            if (dct instanceof IMTypeEnum) {
                enumVals.addAll(Arrays.asList(((IMTypeEnum) dct).enumValues(this)));
                bStrictEnum = ((IMTypeEnum) dct).isStrictEnum(fid);
            }
            if (enumVals.size() > 0) {
                optionsCounter = enumLen = enumVals.size();
                for (int i = 0; i < enumLen; i++) {
                    extraPar.setProperty("Option_" + String.valueOf(i), enumVals.get(i));
                }
            }
        }
        boolean isUnlimited = false; // -1 = unlimited option count
        // Values are collected from the data only for non-strict select, search-select and
        // person-name filters; a strict enum offers just its enum values.
        if (!bStrictEnum && (bSel || bSrcSel || bPersonName)) {
            // OptLimit setting
            int optLimit = Integer.MAX_VALUE;
            // For search-select and person-name filters the limit comes from OptLimit in subPar
            // (default -1), overridden by the field configuration; plain select filters keep
            // Integer.MAX_VALUE.
            if (bSrcSel || bPersonName) {
                try {
                    optLimit = Integer.parseInt(subPar.getProperty("OptLimit", "-1"));
                } catch (Throwable th) {
                }
                optLimit = IMBaseFieldManagerImpl.getOptLimit(fid, optLimit);
                // A limit of 0 offers no options at all: search-select falls back to a free-text
                // search input and person-name to its own input.
                if (optLimit == 0) {
                    if (bSrcSel) {
                        return new IMFilterSearch(0).input(session, fid, vr, initVal, extraPar);
                    }
                    if (bPersonName) {
                        return filter.input(session, fid, vr, initVal, extraPar);
                    }
                }
                // A negative limit means unlimited: every distinct value is collected, kept in
                // query order, and no fallback check can trigger.
                if (optLimit < 0) {
                    optLimit = Integer.MAX_VALUE;
                    isUnlimited = true;
                }
            }

            String layoutType = null;
            int listType = ListDescriptorImpl.getListTypeFrom(parIndexPage);
            if (parTable != null && LayoutDescriptor.getKnownTables().contains(parTable)) {
                layoutType = LayoutDescriptor.getLD4Table(parTable).m_slayoutType;
            } else if (parIndexPage != null && LayoutDescriptor.getKnownPages().contains(parIndexPage)) {
                layoutType = LayoutDescriptor.getLD4Page(parIndexPage).m_slayoutType;
            }
            // Values are read through the list machinery when the table or page has a known
            // layout, or when the page gives list type 0; otherwise they come from a direct SQL
            // query below.
            if ((layoutType != null) || (listType == 0)) {
                TableDescriptor tdesc = new TableDescriptorImpl(parIndexPage, true, true, true, false);
                TableProperties tprop = new TablePropertiesImpl();
                boolean bRegisteredViewer = session.when(ViewerSession.class) //
                        .thenReturn(v -> v.isRegisteredViewer()) //
                        .orElse(false);
                WorklistTableParams tparams = new WorklistTableParamsImpl(
                        new ListDescriptorImpl(), // default ListDescriptor
                        session, //
                        null, //
                        null, bRegisteredViewer, null);
                // The list query fetches only this one field with no filters, starting at the
                // first page.
                tparams.setFieldsDirectly(new String[]{fid});
                tparams.setFiltersDirectly(new Properties());

                // follows from paging options, but our result already limits
                // Record count
                tparams.setPageDirectly(1);

                if (isUnlimited) // no record count should be limited
                {
                    // Unlimited mode lets the query sort ascending by the field ("a_" + fid) and
                    // fetch every row.
                    tparams.setSortsDirectly(new String[]{"a_" + fid});
                    tparams.setPageSize(-1);
                } else // limit result selection here for performance
                {
                    // Limited mode skips sorting and fetches one row more than the limit, so
                    // exceeding the limit can be detected; the options are sorted in memory
                    // afterwards.
                    tparams.setSortsDirectly(null);
                    tparams.setDefaultPriorityFirst("false");
                    tparams.setPageSize(optLimit + 1);
                }
                tparams.disableExtraOrdering(); // do not use List Manager
                // internal setting!

                tdesc.setFieldManager(createFieldManager(session, parIndexPage, parTable));
                tdesc.setTableParams(tparams);
                tdesc.setTableProperties(tprop);

                Result result;
                if (layoutType != null) {
                    result = new DBLDSWrapperNatSqlResultImpl(tdesc,
                            EntryLayoutFactory.getDefaultDBLDS(layoutType, session), session.getUser(),
                            DBLDSWrapperNatSqlResult.TableMode.SQL_11_MODE, true, false);
                } else {
                    result = new WorklistResultImpl(session, tdesc, true, false);
                }

                ((DBLDSWrapperNatSqlResult) result).setSkipMainIDField(true); // skip primary key!!!
                // The result is attached to the table descriptor before reading, and the values
                // already offered by the enum are seeded into addedValues so they are not offered
                // twice.
                tdesc.setResult(result);
                Set<String> addedValues = new HashSet<String>();
                addedValues.addAll(enumVals);
                TreeSet<String> sorterSet = (isUnlimited) ? null : new TreeSet<String>(Helper.compareCaseInSensitive);
                int optCntBak = optionsCounter;
                // In unlimited mode each new value becomes an option at once; in limited mode
                // values go into the sorted set and optionsCounter counts every non-null value
                // read that is not an enum value.
                while (result.next(session)) {
                    String value = result.getValue(session, fid);
                    if (value != null && !addedValues.contains(value)) {
                        if (isUnlimited) {
                            addedValues.add(value);
                            extraPar.setProperty("Option_" + optionsCounter, value);
                        } else {
                            sorterSet.add(value);
                        }
                        // When the count passes the limit and the initial value is already in
                        // search style, the filter gives up on options and returns a search input;
                        // e.g. 3 enum values and limit 50 trigger this after 48 values read.
                        if (++optionsCounter > optLimit) {
                            if (bPersonName) {
                                if (IMFilterString.isFilterSearchStyle(initVal) ||

                                        IMFilterPNString.isFilterPNStyle(initVal)) {
                                    return filter.input(session, fid, vr, initVal, extraPar);
                                }
                            } else if (bSrcSel && IMFilterString.isFilterSearchStyle(initVal)) {
                                return new IMFilterSearch(0).input(session, fid, vr, initVal, extraPar);
                            }
                        }
                    }
                }

                // In limited mode the counter is rewound to just after the enum options and the
                // collected values are renumbered in the comparator's sorted order.
                if (!isUnlimited) {
                    optionsCounter = optCntBak;
                    for (final String val : sorterSet) {
                        extraPar.setProperty("Option_" + optionsCounter, val);
                        optionsCounter++;
                    }
                }
            } else {
                String dbName = getDbName(fid);
                String tableName = getTableName(fid);
                // Direct path: distinct non-null values of the field's column in its table,
                // excluding the enum values.
                String sql = "SELECT DISTINCT " + dbName + " FROM " + tableName + " WHERE " + dbName
                        + " IS NOT NULL";
                if (0 < enumLen) {
                    // Enum values are SQL-encoded and quoted only for quoted types, e.g. enum {A,
                    // B} gives " AND col NOT IN ('A','B')" for a CHAR field and " AND col NOT IN
                    // (A,B)" for a number.
                    String api = (isDbQuoted(fid)) ? "'" : "";
                    sql += " AND " + dbName + " NOT IN (" + api + Helper.sqlEncode(enumVals.get(0));
                    for (int i = 1; i < enumLen; i++) {
                        sql += api + "," + api + Helper.sqlEncode(enumVals.get(i));
                    }
                    sql += api + ")";
                }
                if (isUnlimited) {
                    sql += " ORDER BY " + dbName;
                } else {
                    // Fetches one row more than the limit, as in the list path; the 1L makes the
                    // sum a long, so a limit of Integer.MAX_VALUE does not wrap around to a
                    // negative number.
                    sql += " limit 0," + (optLimit + 1L);
                }
                try {
                    try (SmartPreparedStatement sps = EPDBConnector.getCachedScrollableSps(sql)) {
                        try (ResultSet rs = sps.executeQuery()) {
                            // The scrollable result is moved to the last row so getRow gives the
                            // row count; beforeFirst below rewinds it for reading.
                            rs.last();
                            int size = rs.getRow();
                            // Too many rows with a search-style initial value again switch to the
                            // person-name or plain search input instead of a long option list.
                            if (size > optLimit) {
                                if (bPersonName && ((IMFilterString.isFilterSearchStyle(initVal))
                                        || (IMFilterPNString.isFilterPNStyle(initVal)))) {
                                    return filter.input(session, fid, vr, initVal, extraPar);
                                }
                                if (bSrcSel && IMFilterString.isFilterSearchStyle(initVal)) {
                                    return new IMFilterSearch(0).input(session, fid, vr, initVal, extraPar);
                                }
                            }

                            rs.beforeFirst();
                            if (isUnlimited) {
                                while (rs.next()) {
                                    extraPar.setProperty("Option_" + optionsCounter, rs.getString(1));
                                    optionsCounter++;
                                }
                            } else {
                                TreeSet<String> sorterSet = new TreeSet<>(Helper.compareCaseInSensitive);
                                while (rs.next()) {
                                    sorterSet.add(rs.getString(1));
                                }
                                for (final String val : sorterSet) {
                                    extraPar.setProperty("Option_" + optionsCounter, val);
                                    optionsCounter++;
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Any failure of the direct query is only logged at debug level; the filter is
                    // then rendered with whatever options were collected so far.
                    Helper.DEBUG("IMBaseFieldManager.inputFilter", Helper.throwable2String(t));
                }
            }
        }
        // The total count, including enum options, tells the filter how many Option_ entries to
        // read.
        extraPar.setProperty("OptionsCounter", String.valueOf(optionsCounter));
        return filter.input(session, fid, vr, initVal, extraPar);
    }

    /**
     * returns true if the filed is in the database-table.
     */
    @Override
    public boolean isInTable(String field, String table) {
        // Uses the unrestricted default manager, so the check ignores this instance's table
        // restriction.
        return IMBaseFieldManagerImpl.staticGetTableNames(field).contains(table);
    }

    /**
     * returns true if the filed is in one of the database-tables.
     */
    @Override
    public boolean isInTables(String field, String[] tables) {
        // True as soon as any table holds the field; a null array throws inside and the catch
        // turns it into false.
        boolean b = false;
        try {
            for (int i = 0; i < tables.length; i++) {
                b = b || isInTable(field, tables[i]);
            }
        } catch (Throwable th) {
        }
        return b;
    }

    /**
     * returns the filter matching the request.
     */
    @Override
    public String processFilter(String fid, Map<String, String[]> reqPar) {
        // Only the Q/R mode passes extra properties; the type's filter for the current mode turns
        // the request parameters into the filter string.
        if (!isFilterable(fid)) {
            return "";
        }
        Properties extraPar = new Properties();
        String vr = getVR(fid);
        if (m_filterMode == Q_R) {
            extraPar.setProperty("QR", "");
            extraPar.setProperty("VR", vr);
        }
        return IMType.getTypeFor(fid, vr).getFilter(m_filterMode).process(fid, reqPar, extraPar);
    }

    /**
     * create a filter clause.
     */
    @Override
    public String createFilterClause(Session session, Properties filterProp) {
        // No table list means every filter property is used.
        return createFilterClause(session, filterProp, (String[]) null);
    }

    /**
     * create a filter clause.
     */
    @Override
    public String createFilterClause(Session session, Properties filterProp, String table) {
        String[] tables = null;
        if (table != null) {
            tables = new String[1];
            tables[0] = table;
        }
        return createFilterClause(session, filterProp, tables);
    }

    /**
     * create a filter clause.
     */
    @Override
    public String createFilterClause(Session session, Properties filterProp, String[] tables) {
        // Each filter property's key is a colid; the AND clauses of the colids that belong to one
        // of the tables are simply concatenated.
        String filterAnds = "";
        try {
            Enumeration<?> eFilter = filterProp.propertyNames();
            String colid, filter;
            while (eFilter.hasMoreElements()) {
                colid = (String) eFilter.nextElement();
                if (tables == null || isInTables(colid, tables)) {
                    filter = filterProp.getProperty(colid);
                    filterAnds += getFilterAndClause(session, filter, colid);
                }
            }
        } catch (Throwable th) {
        }
        return filterAnds;
    }

    /**
     * returns the database field name of the field.
     */
    @Override
    public String getDbName(String field) {
        // Unknown fields give null; multi-column fields come back as the comma-joined names built
        // by initFieldManager.
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (fd == null) {
            return null;
        }
        return fd.getDbName();
    }

    /**
     * returns the type of the field. These types are represantations for database- and UI-Handling of values.
     */
    @Override
    public String getVR(String field) {
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (fd == null) {
            return null;
        }
        return fd.getVR();
    }

    @Override
    public Set<String> getDependingColids(String field) {
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (null != fd) {
            if (fd instanceof CalculatedFieldDescriptor) {
                // Only calculated fields have depending colids; every other field gives null, as
                // do the SQL expression and expression getters below.
                return ((CalculatedFieldDescriptor) fd).m_dependingColids;
            }
        }
        return null;
    }

    @Override
    public String getSqlExpression(String field) {
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (null != fd) {
            if (fd instanceof CalculatedFieldDescriptor) {
                return ((CalculatedFieldDescriptor) fd).m_expression.getSQL();
            }
        }
        return null;
    }

    @Override
    public String getExpression(String field) {
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (null != fd) {
            if (fd instanceof CalculatedFieldDescriptor) {
                return ((CalculatedFieldDescriptor) fd).m_sexpr;
            }
        }
        return null;
    }

    /**
     * returns the database type of the field.
     */
    @Override
    public String getDbType(String field) {
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (fd == null) {
            return null;
        }
        return fd.getDbType();
    }

    @Override
    public String getDicomTag(String field) {
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (null != fd) {
            if (fd instanceof DBFieldDescriptor) {
                return ((DBFieldDescriptor) fd).getDicomTag();
            }
        }
        return null;
    }

    @Override
    public String getCustomField(String field) {
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (null != fd) {
            if (fd instanceof DBFieldDescriptor) {
                return ((DBFieldDescriptor) fd).getCustomField();
            }
        }
        return null;
    }

    @Override
    public String getLength(String field) {
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (null != fd) {
            if (fd instanceof DBFieldDescriptor) {
                return ((DBFieldDescriptor) fd).getLength();
            }
        }
        return null;
    }

    @Override
    public int getMaxLen(String field) {
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (null != fd && fd instanceof DBFieldDescriptor) {
            return ((DBFieldDescriptor) fd).getMaxLen();
        }
        return 0;
    }

    @Override
    public int getActualLength(String colid) {
        // Only character fields have a length; a LEN with a comma, as built for multi-column
        // fields, is skipped and gives 0.
        int length = 0;
        if (isChar(colid)) {
            String strLen = getLength(colid);
            if (null != strLen && -1 == strLen.indexOf(",")) {
                try {
                    length = Integer.parseInt(strLen);
                } catch (NumberFormatException ex) {
                    Helper.ERRORLOG("Length of VR of colid " + colid + " is not a number: " + strLen + "!");
                }
                int maxLength = getMaxLen(colid);
                // MAXLEN wins when it is positive and smaller, or when LEN gave 0: LEN "64" with
                // MAXLEN 40 gives 40, LEN "64" with MAXLEN 0 gives 64, and a non-numeric LEN is
                // logged and falls back to MAXLEN.
                if (maxLength > 0 && (length == 0 || maxLength < length)) {
                    length = maxLength;
                }
            }
        }
        return length;
    }

    /**
     * returns the sort clause of the field.
     */
    @Override
    public String getDefSort(String field) {
        // Unknown fields give null; otherwise the stored sort definition, which initFieldManager
        // builds from the field's own sort rule followed by the type's.
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (fd == null) {
            return null;
        } else {
            return fd.getDefSort();
        }
    }

    /**
     * returns the names of the tables where the field is used.
     */
    @Override
    public Set<String> getTableNames(String field) {
        // Returns a fresh set of the field's tables cut down to this manager's tables; with null
        // m_tableNames, Arrays.asList throws, the catch keeps every table, so an unrestricted
        // manager reports them all.
        FieldDescriptor fd = m_fieldDescriptors.get(field);
        if (fd == null) {
            return new HashSet<String>();
        }
        Set<String> result = new HashSet<String>();
        result.addAll(fd.getTableNames());
        try {
            result.retainAll(Arrays.asList(m_tableNames));
        } catch (Throwable th) {
        }
        return result;
    }

    /**
     * Additional api to get tableNames for colid sets
     */
    @Override
    public Set<String> getTableNames(Set<String> fields) {
        // Intersection of the table sets of all given fields, e.g. {A, B} and {B, C} give {B}; the
        // set must not be empty, because next() is called once before any check.
        Set<String> result = new HashSet<String>();
        Iterator<String> fieldsIter = fields.iterator();
        result.addAll(getTableNames(fieldsIter.next()));
        while (fieldsIter.hasNext()) {
            result.retainAll(getTableNames(fieldsIter.next()));
        }
        return result;
    }

    /**
     * generates the SQL AND filter condition for the field.
     */
    @Override
    public String getFilterAndClause(Session session, String filter, String field) {
        return getFilterAndClause(session, filter, field, null);
    }

    /**
     * generates the SQL AND filter condition for the field, with the database names prefixed by tablePrefix.
     */
    @Override
    public String getFilterAndClause(Session session, String filter, String field, String tablePrefix) {
        // With a prefix, every comma-separated column gets it, e.g. "A,B" with prefix "t." becomes
        // "t.A,t.B".
        String dbname = getDbName(field);
        if (tablePrefix != null && tablePrefix.length() > 0) {
            dbname = tablePrefix + Helper.replace(dbname, ",", "," + tablePrefix);
        }
        return getFilterAndClauseDB(session, filter, field, dbname);
    }

    /**
     * generates the SQL AND filter condition for the field using the given database name.
     */
    @Override
    public String getFilterAndClauseDB(Session session, String filter, String field, String dbname) {
        Helper.DEBUG("IMBaseFieldManager", "field: " + field + " dbname: " + dbname);

        // The type builds the AND clause; calculated fields are flagged so the type can treat the
        // column as an expression.
        String vr = getVR(field);
        IMType it = IMType.getTypeFor(field, vr);
        String fullFilter = it.filterSQLClauseAND(session, vr, dbname, filter,
                IMBaseFieldManagerImpl.staticIsCalculated(field));
        return fullFilter;
    }

    @Override
    public String mkExactMatchingFilter(Session session, String field, String value) {
        // The type of the field builds a filter that only matches this value.
        String vr = getVR(field);
        IMType it = IMType.getTypeFor(field, vr);
        return it.mkExactMatchingFilter(session, value);
    }

    @Override
    public boolean isMatching(Session session, String field, String filter, String value,
            boolean acceptNull) {
        // Any failure to resolve the type or to match yields acceptNull, the same answer as for a
        // null value.
        try {
            String vr = getVR(field);
            IMType it = IMType.getTypeFor(field, vr);
            return it.isMatching(session, filter, value, acceptNull);
        } catch (Throwable th) {
            return acceptNull;
        }
    }

    protected String createOrClauseFromTableNames() {
        // For tables {A, B} this gives "(TABLENAME='A' or TABLENAME='B')"; substring(4) removes
        // the leading " or", and no tables give "".
        StringBuffer orClause = new StringBuffer();
        if (m_tableNames != null) {
            for (int i = 0; i < m_tableNames.length; i++) {
                orClause.append(" or TABLENAME='" + m_tableNames[i] + "'");
            }
        }
        if (orClause.length() > 0) {
            return "(" + orClause.substring(4) + ")";
        }
        return orClause.toString();
    }

    /**
     * See inputField(Session session, String field, String value, Properties extraPar, boolean doJS).
     */
    @Override
    public void inputField(Session session, String field, String value, Properties extraPar)
            throws IOException {
        // Delegates with doJS false.
        inputField(session, field, value, extraPar, false);
    }

    /**
     * Only resolves the type of the field; nothing is written.
     */
    @Override
    public void inputField(Session session, String field, String value, Properties extraPar, boolean doJS)
            throws IOException {
        // The field name is first reduced to its colid; doJS is not used.
        String colid = EntryLayoutDataSource.field2COLID(field);
        String vr = getVR(colid);
        IMType.getTypeFor(colid, vr);
    }

    /**
     * converts the request parameters of the field to its value.
     */
    @Override
    public String convertInputField(Map<String, String[]> parameters, String field) throws IMException {
        // Always converts with the final flag false.
        IMType type = IMType.getTypeFor(field, getVR(field));
        return type.convertInputField(parameters, field, false);
    }

    @Override
    public void selectField(PrintWriter out, String field, String table, String accessFilterClause)
            throws IOException {
        // The type prints the select control, with this manager passed for further lookups.
        String vr = getVR(field);
        IMType type = IMType.getTypeFor(field, vr);
        type.printSelectField(out, field, table, accessFilterClause, this);
    }

    public static void selectField(PrintWriter out, String field, ConfigFileResult cfr) throws IOException {
        // Static variant: the VR comes from the default manager and the options from the given
        // config result.
        String vr = staticGetVR(field);
        IMType type = IMType.getTypeFor(field, vr);
        type.printSelectField(out, field, cfr);
    }

    /**
     * creates the update clause for the field value via the type of the field.
     */
    @Override
    public String createUpdateClause(String field, String value) {
        // The type formats the value for an SQL update, with this manager supplying the field's
        // database details.
        String vr = getVR(field);
        IMType type = IMType.getTypeFor(field, vr);
        return type.createUpdateClause(field, value, this);
    }

    /**
     * creates the mod file entry for the field value via the type of the field.
     */
    @Override
    public String createModFileEntry(String field, String value) {
        String vr = getVR(field);
        IMType type = IMType.getTypeFor(field, vr);
        return type.createModFileEntry(field, value, this);
    }

    @Override
    public void writeDSModEntry(Writer out, String field, String value, LDSRecord record)
            throws IOException {
        String vr = getVR(field);
        IMType type = IMType.getTypeFor(field, vr);
        type.writeDSModEntry(out, field, value, this, record);
    }

    /**
     * creates the custom field mod entry for the field value via the type of the field.
     */
    @Override
    public String createCustomFieldModEntry(String field, String value) {
        String vr = getVR(field);
        IMType type = IMType.getTypeFor(field, vr);
        return type.createCustomFieldModEntry(field, value, this);
    }

    /******************************************************************/
    /* initializes the field manager (get the fields from the table). */
    /******************************************************************/

    protected void initFieldManager(String fieldTable, String typeTable) {
        try {
            // Descriptors and filter mode are reset first, so an instance never keeps entries from
            // a previous load.
            m_fieldDescriptors = new Hashtable<String, FieldDescriptor>();

            m_filterMode = COMPLETE;
            // Copy path for every instance but the default one: the default manager's colids, or,
            // with table names, the colids of those tables plus m_extraFields.
            if (IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER != null) {
                Set<String> colidSet = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.m_fieldDescriptors.keySet();

                if (m_tableNames != null) {
                    colidSet = new HashSet<String>();
                    for (int i = 0; i < m_tableNames.length; i++) {
                        colidSet.addAll(getColidSet(m_tableNames[i]));
                    }
                    if (m_extraFields != null) {
                        colidSet.addAll(Arrays.asList(m_extraFields));
                    }
                }

                Iterator<String> colids = colidSet.iterator();
                String colid = null;
                while (colids.hasNext()) {
                    try {
                        colid = colids.next();
                        // Hashtable refuses null values, so a colid with no descriptor in the
                        // default manager throws here and is only logged, then skipped.
                        m_fieldDescriptors.put(colid,

                                IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.m_fieldDescriptors.get(colid));
                    } catch (Exception e) {
                        Helper.ERRORLOG(
                                "IMFieldManager.initIMFieldManager: colid not found in descriptor: " + colid);
                    }
                }

                // Copied instances never reach the SQL below.
                return;
            }

            // With table names, only rows of those tables are read; the default manager has none,
            // so it reads every field.
            String orClause = createOrClauseFromTableNames();
            if (!"".equals(orClause)) {
                orClause += " and ";
            }

            // join the fields table and the type table via the VR field.
            String query = "select ID,COLID,UINAME,DBTYPE,DBNAME,f.VR,DICOMTAG,CUSTOMFIELD,TABLENAME,LEN,MAXLEN,MODFLAG,f.FLD_DEFSORT,t.DEFSORT from "
                    + fieldTable + " f natural left join Dctables, " + typeTable + " t WHERE " + orClause
                    + "f.VR=t.VR ORDER BY COLID,ID";

            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
                try (ResultSet resultSQL = sps.executeQuery()) {

                    // aggregating values in extra array
                    String dbname = "";
                    String dbtype = "";
                    String dicomtag = "";
                    String customfield = "";
                    String vr = "";
                    String uiname = "";
                    String defsort = "";
                    String modflag = "";
                    Set<String> tableNames = new HashSet<String>();
                    String length = "";
                    int maxlen = 0;

                    String field = null;

                    IMProperties pNames = new IMProperties();

                    pNames.recRead(IMEnvBase.getEnv("CONF") + "/fieldNames.rec");

                    // Rows are sorted by COLID then ID; consecutive rows with the same ID are one
                    // Dcfields row repeated per table by the join, and several IDs with the same
                    // COLID are several database columns of one field.
                    String dbID = "";
                    // aggregate the multiple different representation types

                    while (resultSQL.next()) {
                        boolean resultReady = true;
                        // Skips the repeated rows of the current ID and only collects their table
                        // names; if the rows run out here, the loop ends and the last field is
                        // stored below.
                        while (resultReady && dbID.equals(resultSQL.getString("ID"))) {
                            String tablename = resultSQL.getString("TABLENAME");
                            if (tablename != null && !"NULL".equals(tablename)) {
                                tableNames.add(tablename);
                                // "forward" composite tables
                                if (INV_COMPOSIT_TABLES.containsKey(tablename)) {
                                    tableNames.addAll(INV_COMPOSIT_TABLES.get(tablename));
                                }

                            }
                            resultReady = resultSQL.next();
                        }
                        if (!resultReady) {
                            break;
                        }
                        dbID = resultSQL.getString("ID");
                        String dbfield = resultSQL.getString("COLID");

                        // we got a new field
                        if (!dbfield.equals(field)) {
                            if (field != null) {
                                if (dicomtag.equals("null|null")) {
                                    dicomtag = "[" + field + "]";
                                }
                                DBFieldDescriptor fd = new DBFieldDescriptor(field, dbname.substring(1),

                                        dbtype.substring(1), uiname, vr.substring(1), dicomtag.substring(1),
                                        customfield.substring(1), defsort, modflag, tableNames,
                                        length.substring(1), maxlen);
                                m_fieldDescriptors.put(field, fd);
                            }
                            // we discard the current field collection
                            // and go on a new one
                            field = dbfield;
                            dbname = "";
                            dbtype = "";
                            dicomtag = "";
                            customfield = "";
                            vr = "";
                            uiname = "";
                            defsort = "";
                            modflag = "";
                            tableNames = new HashSet<String>();
                            length = "";
                            maxlen = 0;
                        }

                        // Values of several IDs of one field are joined, e.g. IDs with DBNAME A
                        // and B give ",A,B", stored as "A,B"; DICOMTAG, CUSTOMFIELD and VR use "_"
                        // as separator instead.
                        dbname += "," + resultSQL.getString("DBNAME");
                        dbtype += "," + resultSQL.getString("DBTYPE");
                        dicomtag += "_" + resultSQL.getString("DICOMTAG");
                        customfield += "_" + resultSQL.getString("CUSTOMFIELD");
                        vr += "_" + resultSQL.getString("VR");
                        length += "," + resultSQL.getString("LEN");
                        // field specific sort definition followed by the one of the type
                        defsort += resultSQL.getString("f.FLD_DEFSORT") + resultSQL.getString("t.DEFSORT");
                        // Mod flag, UI name and max length come from the last row read for the
                        // field rather than being joined.
                        modflag = resultSQL.getString("MODFLAG");
                        uiname = resultSQL.getString("UINAME");
                        String tablename = resultSQL.getString("TABLENAME");
                        if (tablename != null && !"NULL".equals(tablename)) {
                            tableNames.add(tablename);
                            // "forward" composite tables
                            if (INV_COMPOSIT_TABLES.containsKey(tablename)) {
                                tableNames.addAll(INV_COMPOSIT_TABLES.get(tablename));
                            }
                        }
                        maxlen = resultSQL.getInt("MAXLEN");

                        // A UI name from fieldNames.rec under CONF wins over the localized FIELD_
                        // name, which in turn wins over the UINAME column.
                        if (pNames.getProperty(dbfield) != null) {
                            uiname = pNames.getProperty(dbfield);
                        } else {
                            try {
                                String localName = LocalizedMessage
                                        .getLocalFieldNameOrNull("FIELD_" + dbfield);
                                if (localName != null) {
                                    uiname = localName;
                                }
                            } catch (Throwable th) {
                            }
                        }
                    } // end while(resultSQL.next())

                    // The last field is never followed by a new COLID, so it is stored here after
                    // the loop.
                    if (field != null) {
                        if (dicomtag.equals("null|null")) {
                            dicomtag = "[" + field + "]";
                        }
                        DBFieldDescriptor fd = new DBFieldDescriptor(field, dbname.substring(1),
                                dbtype.substring(1), uiname, vr.substring(1), dicomtag.substring(1),
                                customfield.substring(1), defsort, modflag, tableNames, length.substring(1),
                                maxlen);
                        m_fieldDescriptors.put(field, fd);
                    }
                }
            }

        } catch (Throwable th) {
            // Any failure is only logged; the manager then keeps whatever descriptors were stored
            // before the error.
            Helper.ERRORLOG("IMFieldManager.initIMFieldManager", Helper.throwable2String(th));
        }
    }

    /***************************/
    /* some functional members */
    /***************************/

    /**
     * Return the filter matching the internal logic for the field databasetype and filtermode.
     */
    @Override
    public IMFilter getFilter(String field) {
        // The VR's type gives the filter for the current mode, as in getFilterFor.
        String vr = getVR(field);
        IMFilter df = IMType.getTypeFor(field, vr).getFilter(m_filterMode);
        return df;
    }

    @Override
    public void setTableNames(String[] tableNames) {
        // Only changes the restriction used by table lookups and header prefixes; the descriptor
        // set loaded at construction stays as it was.
        m_tableNames = tableNames;
    }

    @Override
    public void setTableName(String tableName) {
        // Restricts the manager to exactly one table.
        m_tableNames = new String[1];
        m_tableNames[0] = tableName;
    }

    protected static FieldDescriptor staticGetDescriptor(String field) {
        // Reads the default manager directly, so it also sees calculated fields registered after
        // this instance was built.
        return IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER.m_fieldDescriptors.get(field);
    }

    public static String getColidForDBName(String dbName, String tableName) {
        // Copies before intersecting because both source sets are read-only; only an unambiguous
        // match counts, so no colid and several colids both give null.
        Set<String> colids = new HashSet<String>(getColidsForDBName(dbName));
        colids.retainAll(getColidSet(tableName));
        if (colids.size() != 1) {
            return null;
        } else {
            return colids.iterator().next();
        }
    }

    public static Set<String> getIndexedFields(String table) {
        // Locks on the interned table name so one table's indices are read only once, while other
        // tables can load in parallel.
        synchronized (table.intern()) {
            if (!INDEXED_FIELDS_MAP.containsKey(table)) {
                HashSet<String> indexedFields = new HashSet<String>();
                try {
                    TreeMap<String, IndexDefinition> indices = IndexDefinition
                            .getMetaIndexDefinitions(EPDBConnector.getMetaData(), table);
                    String dbCol;
                    Vector<String> dbCols;
                    for (String indexName : indices.keySet()) {
                        String colid = null;
                        IndexDefinition indexDef = indices.get(indexName);
                        // Only the first column of each index counts; a column used only as a
                        // later index column does not make its field indexed.
                        dbCols = indexDef.getColumnsVec();
                        if (dbCols.size() < 1) {
                            continue;
                        }
                        dbCol = dbCols.get(0);
                        colid = getColidForDBName(dbCol, table);
                        if (colid != null) {
                            indexedFields.add(colid);
                        }
                    }
                    INDEXED_FIELDS_MAP.put(table, indexedFields);
                } catch (Exception e) {
                    // On failure nothing is cached for the table, so the next call reads the
                    // indices again.
                    Helper.defaultCatch(e);
                }
            }
        }
        return Collections.unmodifiableSet(INDEXED_FIELDS_MAP.get(table));
    }

    public static boolean isFieldIndexed(String table, String colId) {
        // Null table or colid counts as not indexed without touching the cache.
        if (null != table && null != colId) {
            return getIndexedFields(table).contains(colId);
        }
        return false;
    }

    public static int getDistinctCount(String table, String colid) throws SQLException {
        int intValue;
        // Key is "colid_table", e.g. "PNAM_Dcstudy", interned so concurrent calls for the same
        // pair serialize and only one of them queries.
        String key = colid + "_" + table;
        synchronized (key.intern()) {
            Integer res = OPT_COUNT_CACHE.get(key);
            if (null == res) {
                // Unindexed fields are not counted and get -1, which is cached like a real count.
                if (!isFieldIndexed(table, colid)) {
                    res = -1;
                } else {
                    // Counts the distinct values of the field's column over the whole table; the
                    // result is cached, so later data changes show only once the entry is gone.
                    String query = "select count(distinct " + staticGetDbName(colid) + ") from " + table;
                    try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
                        try (ResultSet rs = sps.executeQuery()) {
                            rs.next();
                            res = rs.getInt(1);
                        }
                    }
                    Helper.DEBUG("getDistinctCount query: " + query + "; result=" + res);
                }
                OPT_COUNT_CACHE.put(key, res);
            }
            intValue = res.intValue();
        }
        return intValue;
    }
}
