package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.ResultImpl;
import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.matchingfieldrules.AbortMatchingFieldRule;
import com.calretro.pacs.app.broker.table.internals.imtables.matchingfieldrules.MatchingFieldRule;
import com.calretro.pacs.app.broker.table.internals.imtables.matchingfieldrules.SkipMatchingFieldRule;
import com.calretro.pacs.common.interfaces.result.ArchivesResult;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.util.ServerCfg;
import com.google.common.collect.Sets;

import mellevex.dcprocessing.PriorRetrieveManager;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.expression.IMExpressionContextResult;
import mellevex.filters.IMFilterStringPart;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imtables.studygrouper.StudyGrouper;
import mellevex.jsputil.StudyFinder;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Title: RelevantResultImpl</p>
 *
 * <p>Description: Tabular data with current and prior studies.</p>
 *
 */

public class RelevantResultImpl
    extends ResultImpl
    implements RelevantResult {

  private static final String INITIALSMATCHINGCFG = ServerCfg.INITIALSMATCHING.pathString();
  protected static final boolean DEBUG = false;

  /** debug output is disabled */
  protected void debug(String msg) {
  }

  protected static Syslog m_logger = new Syslog("RelevantResult", 0, IMEnvBase.getEnv("LOG_FACILITY"));

  /** fields which must always be present (e.g. for openStudy) */
  String[] m_relevRequiredFields = new String[] {"SYUI", "STAT", "DATE", "RSRC", "REAE"};

  /** set of studies in the result table (for duplicate eliminiation) */
  HashSet<String> m_uniqueStudies;

  /** filter string for DB search */
  Properties m_relevFilter;

  /** name of config file */
  static String m_configFileName = ServerCfg.PRIOR.pathString();
  /** default fields (configuration is empty or unparsable) */
  static String[] m_defaultFields = new String[] {"PAID"};
  /** list of fields read from config file to search on */
  static String[] m_configFields = null;
  /** configuration file modification time */
  static long m_configTime = 0L;

  /** worklist result for local studies */
  WorklistResult m_wr;

  /** field names used in the tables */
  String[] m_unionFields;
  /** names of QR hosts */
  String[] m_qrHosts;
  /** QR query level */
  String m_qrLevel;
  /** QR query/retrieve model */
  String m_qrModel;

  /** current worklist mode */
  int m_mode;
  /** base study for retrieve manager */
  String m_study;
  /** session */
  Session m_session;
  /** true if we've already generated the result */
  boolean m_resultGenerated;

  /** result row */
  String[][] m_content;

  /** full result, without the row constraints like page size or retrieve manager */
  private String[][] m_fullContent;

  /** result rows */
  int m_firstRow;
  int m_currentRow;
  int m_endRow;

  /** index of the RSRC column */
  int m_rsrcIndex;

  /** RetrieveManager for single-study mode */
  PriorRetrieveManager.SinglePriorRetrieveManager m_retrieveManager;

  /** is the resultset is complete (normal termination) */
  private boolean m_isComplete = true;

  /** number of openable local studies */
  int m_numOpenable;

  /** true if prefetch mode. In that case result is used only to collect studies*/
  boolean m_isPrefetch = false;

  /**
   * Creates a RelevantResult.
   *
   * @param fieldManager IMFieldManager
   * @param tableParams TableParams
   * @param mode int - worklist mode
   * @param requiredFields String[]
   * @param session Session
   * @param study String - base study
   * @param user String - user ID
   */

  public RelevantResultImpl(FieldManager fieldManager, TableParams tableParams,
                            int mode, String[] requiredFields,
                            Session session, String study,
                            String user) {
    this(fieldManager, tableParams,  mode, requiredFields, session, study, false);
  }


  /**
   * Second constructor which allows to spcify whether we're called by prefetch handler or not.
   * @param fieldManager IMFieldManager
   * @param tableParams TableParams
   * @param mode int - worklist mode
   * @param requiredFields String[]
   * @param session Session
   * @param study String - base study
   * @param isPrefetch boolean true if we're invoked for prefetch purpose
   */
  public RelevantResultImpl(FieldManager fieldManager, TableParams tableParams,
                            int mode, String[] requiredFields,
                            Session session, String study, boolean isPrefetch) {
    super(fieldManager, tableParams, requiredFields);

    m_isPrefetch = isPrefetch;
    m_study = study;
    m_session = session;
    m_qrHosts = null;
    m_qrLevel = null;
    m_qrModel = null;
    m_requiredFields = getFields(m_relevRequiredFields);

    m_unionFields = null;
    m_mode = mode;
    if ( (mode & 8) != 0) {
      m_retrieveManager = PriorRetrieveManager.createSingleRetrieveManager(session,
          study);
    }
    else {
      m_retrieveManager = null;
    }
    m_rsrcIndex = -1;
    m_resultGenerated = false;
    m_firstRow = 0;
    m_currentRow = 0;
    m_endRow = -1;
    m_content = null;
    m_uniqueStudies = new HashSet<String> ();
    m_numOpenable = 0;

  }

  /**
   * Parse configuration file.
   * @param configFile File
   * @return String[]
   */

  private static String[] parseConfigFile(File configFile) {
    String[] fields = null;
    try {
      BufferedReader br = new BufferedReader(new FileReader(configFile));
      String line = null;
      LinkedList<String> fldList = new LinkedList<String> ();

      while (null != (line = br.readLine())) {
        if (line.startsWith("#")) {
          continue;
        }
        StringTokenizer st = new StringTokenizer(line, ",");
        while (st.hasMoreTokens()) {
          String fld = st.nextToken();
          if (null == IMBaseFieldManagerImpl.staticGetDbName(fld)) {
            Helper.ERRORLOG("Invalid field ID in '" + configFile + "': '" + fld +
                            "' is not a database field; ignoring");
            continue;
          }
          Set<String> tables = IMBaseFieldManagerImpl.staticGetTableNames(fld);
          if (tables != null && tables.contains(EntryLayoutFactory.studyTable)) {
            fldList.add(fld);
          }
          else {
            Helper.ERRORLOG("Invalid field ID in '" + configFile + "': '" + fld +
                            "' is not a study table field; ignoring");
          }
        }
        // Only the first non-comment line that yields at least one valid study-table field is
        // used; the lines after it are ignored. If the file cannot be read, or no line qualifies,
        // the result is null and the default fields apply.
        if (fldList.size() > 0) {
          fields = fldList.toArray(new String[fldList.size()]);
          break;
        }
      }
      br.close();
    }
    catch (IOException e) {
    }
    return fields;
  }

  /**
   * Check if config has been modified and reload it if necessary
   */
  private static void checkConfig() {
    File configFile = new File(m_configFileName);
    // A missing file has lastModified 0, so it is never reloaded and the last parsed fields (or
    // the defaults) stay in use.
    if (configFile != null && configFile.lastModified() > m_configTime) {
      m_configFields = parseConfigFile(configFile);
      m_configTime = configFile.lastModified();
    }
  }

  /**
   * Get fields used to find prior studies
   * @return String[]
   */
  public static String[] getRelevFields() {
    checkConfig();
    return m_configFields == null ? m_defaultFields : m_configFields;
  }

  /**
   * Create properties object with field = value for each relevant field in specified result.
   * @param session Session
   * @param result Result
   * @return Properties
   */
  public static Properties createRelevValues(Session session, Result result) {
    String[] relevFields = getRelevFields();
    Properties values = new Properties();
    for (int i=0; i< relevFields.length; ++i) {
      String value = result.getValue(session, relevFields[i]);
      if (value != null) {
        values.setProperty(relevFields[i], value);
      }
    }
    return values;
  }

  private static Map<String,String> getSingleStudyFilter(String study) {
    Map<String,String> res=new HashMap<String,String>();
    res.put("SYUI",study);
    return res;
  }


  private static  Map<String,String> processRelevBaseValues(String study,HashMap<String,String> baseValues) {
    Set<String> usedFields = new HashSet<String>();
    usedFields.addAll(baseValues.keySet());

    Helper.DEBUG("processing relevant values: "+Helper.toString( baseValues));

    List<MatchingFieldRule> matchingFieldRules = MatchingFieldRule.getMatchingFieldRules();

    // Rules are applied in list order. An abort rule that applies ends everything with the
    // single-study filter. A skip rule drops its field; dropping the last field has the same
    // effect.
    for (MatchingFieldRule rule:matchingFieldRules) {
      if (rule.appliesTo(baseValues)) {
        //no prior studies, as something fatal is missing
        if (rule instanceof AbortMatchingFieldRule) {
          Helper.DEBUG("returning single study filter due to abort rule ["+rule+"]");
          return getSingleStudyFilter(study);
        }
        else if (rule instanceof SkipMatchingFieldRule) {
           usedFields.remove(((SkipMatchingFieldRule)rule).getColid());
           if (usedFields.isEmpty()) {
             Helper.DEBUG("returning single study filter as all relevant fields have been eliminated.");
             return getSingleStudyFilter(study);
           }
        }
        else {
           throw new RuntimeException("Unhandled rule class: "+rule.getClass().getCanonicalName());
        }
      }
    }
    // Fields with null base values are left out too, so a base study with no values in any
    // relevant field also falls back to the single-study filter.
    Map<String,String> res=new HashMap<String,String>();
    for (String colid:usedFields) {
      String val=baseValues.get(colid);
      if (val==null) continue;
      res.put(colid,val);
    }
    if (res.isEmpty()) {
      Helper.DEBUG("returning single study filter as all relevant fields have been eliminated.");
      return getSingleStudyFilter(study);
    }
    Helper.DEBUG("returning  relevant values: "+ Helper.toString( res));
    return res;
  }

  /**
   * Create property with filter for each relevant field in the base result.
   * @param session Session
   * @param baseStudy
   * @param result Result
   * @return Properties, can be empty (number of relevant field is 0 which is theoretically possible)
   */
  public static Properties createRelevFilter(Session session, String baseStudy, Result result) {
    String[] relevFields = getRelevFields();
    Properties filters = new Properties();
    HashMap<String,String> relevValues = new HashMap<String,String>();
    for (String fld:relevFields) {
      relevValues.put(fld,result.getValue(session, fld));
    }
    Map<String,String> processedRelevValues=processRelevBaseValues(baseStudy,relevValues);
    for (String relevFld:processedRelevValues.keySet()) {
      String value=processedRelevValues.get(relevFld);
      Syslog.debugLog("createRelevFilter","createFilter:: "+relevFld+" = "+value);
      String vr = IMBaseFieldManagerImpl.staticGetVR(relevFld);
      Syslog.debugLog("createRelevFilter","createFilter:: VR("+relevFld+") = "+vr);
      String sep = "\"";

      // For VRs containing "_" only the part before the first "_" is used, turned into a
      // "prefix-prefix" range; e.g. "20200101_1200" becomes "20200101-20200101".
      if (-1 != vr.indexOf("_")) {
        int p = value.indexOf("_");
        if (p != -1 ) {
          value = value.substring(0,p) + "-"+ value.substring(0,p);
        }
      }

      // DA values are left unquoted so the date or range syntax is kept.
      if (vr.startsWith("DA")) {
        sep = "";
      }
      if ("PANM".equals(relevFld)) {
        value = createInitialsFilter(value);
      }
      else if (!"".equals(sep)) {
        value = sep + IMFilterStringPart.protectWildcardsAndQuotes(value) +sep;
      }
      filters.setProperty(relevFld , value);
    }
    return filters;
  }

  private Properties createFilter(Session session) {
    Properties filterPrp = null;

    try {

      String[] styFields = getRelevFields();
      Result wr = StudyFinder.getWorklistResultSYUI(m_study, styFields);
      // Falls back to the archive when the base study is not in the worklist. A failure is logged
      // and gives null, and createResult then returns false.
      if (wr == null || !wr.next(session)) {
        wr = StudyFinder.getArchiveResultSYUI(m_study, styFields, StudyFinder.ARFM_AUTO);
        if (wr == null || !wr.next(session)) {
          throw new RuntimeException("called with study not found in either the worklist or the archive ("+m_study+")");
        }
      }
      filterPrp = createRelevFilter(session, m_study, wr);
      wr.close();
    }
    catch (Throwable th) {
      Helper.defaultCatch(th);
    }

    return filterPrp;
  }

  /**
   * Create the patient name filter, optionally reduced to name initials.
   * @param value String
   * @return String
   *
   */
  private static String createInitialsFilter(String value) {
    //default is full matching
    boolean isInitialMode=  "true".equals(IMEnv.getConfigProperty(INITIALSMATCHINGCFG, "matchInitials", "false"));
    if (!isInitialMode) {
      return "\"" + IMFilterStringPart.protectWildcardsAndQuotes(value) + "\"";
    }

    //convert the value according to the config file
    boolean useUpperCase=  "true".equals(IMEnv.getConfigProperty(INITIALSMATCHINGCFG, "useUpperCase", "true"));
    boolean useAscii=  "true".equals(IMEnv.getConfigProperty(INITIALSMATCHINGCFG, "useAscii", "false"));
    // useAscii and skipAscii are read from the same key: "true" maps accented letters to ASCII,
    // "skip" replaces them with the single-character wildcard '?'.
    boolean skipAscii=  "skip".equals(IMEnv.getConfigProperty(INITIALSMATCHINGCFG, "useAscii", "false"));

    String separator=  IMEnv.getConfigProperty(INITIALSMATCHINGCFG, "separator", " ");
    //if no separator is specified we split on space and ^
    String splitSeparator= "".equals(separator) ?" ^": separator;

    int prefLen=2;
    int namePartCount=2;
    try {
      // An unparsable setting is logged and the default of 2 is kept.
      prefLen=Integer.parseInt(IMEnv.getConfigProperty(INITIALSMATCHINGCFG, "prefLen","2"));
    }
    catch (Throwable th) {
      Helper.ERRORLOG("RelevantResult.createInitialsFilter","prefLen setting caused "+Helper.throwable2String(th));
    }
    try {
      namePartCount=Integer.parseInt(IMEnv.getConfigProperty(INITIALSMATCHINGCFG, "namePartCount","2"));
    }
    catch (Throwable th) {
      Helper.ERRORLOG("RelevantResult.createInitialsFilter","namePartCount setting caused "+Helper.throwable2String(th));
     }

    //convert to upper case
    if (useUpperCase) {
      value= value.toUpperCase();
    }

    //map accented characters to ASCII
    if (useAscii) {
      value= value.replace('\u00c1','A');
      value= value.replace('\u00c9','E');
      value= value.replace('\u00cd','I');
      value= value.replace('\u00d3','O');
      value= value.replace('\u00d6','O');
      value= value.replace('\u0150','O');
      value= value.replace('\u00da','U');
      value= value.replace('\u00dc','U');
      value= value.replace('\u0170','U');
      // Lowercase forms are only mapped when uppercasing is off; after toUpperCase none remain.
      if (!useUpperCase)   {
        value= value.replace('\u00e1','a');
        value= value.replace('\u00e9','e');
        value= value.replace('\u00ed','i');
        value= value.replace('\u00f3','o');
        value= value.replace('\u00f6','o');
        value= value.replace('\u0151','o');
        value= value.replace('\u00fa','u');
        value= value.replace('\u00fc','u');
        value= value.replace('\u0171','u');
      }
    }//if
    if (skipAscii) {
      value= value.replace('\u00c1','?');
      value= value.replace('\u00c9','?');
      value= value.replace('\u00cd','?');
      value= value.replace('\u00d3','?');
      value= value.replace('\u00d6','?');
      value= value.replace('\u0150','?');
      value= value.replace('\u00da','?');
      value= value.replace('\u00dc','?');
      value= value.replace('\u0170','?');
      if (!useUpperCase)   {
       value= value.replace('\u00e1','?');
       value= value.replace('\u00e9','?');
       value= value.replace('\u00ed','?');
       value= value.replace('\u00f3','?');
       value= value.replace('\u00f6','?');
       value= value.replace('\u0151','?');
       value= value.replace('\u00fa','?');
       value= value.replace('\u00fc','?');
       value= value.replace('\u0171','?');
      }
    }//if

    String protectedSeparator= IMFilterStringPart.protectWildcardsAndQuotes(separator);
    StringTokenizer st = new StringTokenizer(value, splitSeparator);

    StringBuffer filterStr=new StringBuffer("\"");

    //split to at most namePartCount parts
    for (int j=0;j<namePartCount; j++) {
      if (st.hasMoreTokens()) {
        //skip separator if not first token
        if (j>0) {
          filterStr.append(protectedSeparator);
        }
        String namePart=st.nextToken();

        //if more letters than prefLen we strip and add wildcard
        if (namePart.length()> prefLen) {
          filterStr.append(IMFilterStringPart.protectWildcardsAndQuotes(namePart.substring(0,prefLen))+"*");
        }
        //we add the whole
        else {
          filterStr.append(IMFilterStringPart.protectWildcardsAndQuotes(namePart));
          //add a wildcard after the last part unless namePartCount is 5 or more
          if (j==namePartCount-1 && namePartCount<5) {
            filterStr.append("*");
          }
        }
      }//if
    }//for

    //complete the filter
    filterStr.append("\"");
    return filterStr.toString();
  }

  /**
   * Create the union of fields, eliminating duplicates.
   * @param tables String[] names of the tables whose fields to use
   * @param extraFields String[] - extra fields to add
   * @return String[]
   */
  private String[] createFields(String[] tables, String[] extraFields) {
    IMFieldManager fm = (IMFieldManager) m_fieldManager;
    String[] fields = getFields(m_tableParams.getFields());
    HashSet<String> v = new HashSet<String> ();
    int i;
    for (i = 0; i < fields.length; i++) {
      if (fm.isInTables(fields[i], tables)) {
        v.add(fields[i]);
      }
    }
    if (extraFields != null) {
      for (i = 0; i < extraFields.length; i++) {
        v.add(extraFields[i]);
      }
    }
    // A HashSet is used, so field order is not kept; column positions come from m_unionFields
    // instead.
    return v.toArray(new String[0]);

  }

  private String[] createFields(String[] tables) {
    return createFields(tables, null);
  }

  /**
   * Create the subset of the fields in the specified table, which are actually requested.
   * @param table String
   * @return String[]
   */
  private String[] createFields(String table) {
    return createFields(new String[] {table}, null);

  }

  private String[] createFields(String table, String[] extraFields) {
    return createFields(new String[] {table}, extraFields);
  }

  /**
   * Get index of the field.
   * Note that the array used is not returned by getFields() but m_unionFields (i.e.
   * the set of fields query on the server),
   * @param field String
   * @return int (-1 if not in the array)
   */
  private int getIndex(String field) {
    for (int i = 0; i < m_unionFields.length; i++) {
      if (field.equals(m_unionFields[i])) {
        return i;
      }
    }
    return -1;
  }

  private boolean checkValue(IMFieldManager fm, String field, String filter,
                             String value) {

    if (filter == null || "".equals(filter)) {
      return true;
    }
    return fm.isMatching(m_session, field, filter, value, true);
  }

  /**
   * Checks if the current row matches the table filters.
   * @param result a result rowset
   * @param resFields set of filtered fields which are present in the resultset
   * @return true if all filters match
   */
  private boolean checkValues(Result result, Set<String> resFields) {
    Properties tableFilters = m_tableParams.getFilters();
    for (Enumeration<?> fields = tableFilters.keys(); fields.hasMoreElements(); ) {
      String field = (String) fields.nextElement();
      String filter = tableFilters.getProperty(field);
      //fields not present in the result set are checked with a null value
      String value = ( (resFields == null) || resFields.contains(field)) ?
          result.getValue(m_session, field) : null;
      if (!checkValue( (IMFieldManager) m_fieldManager, field, filter,
                      value)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Satisfies user's filters and row constraints (not archives).
   *
   * @param vector Vector<String[]>
   * @param result Result
   * @param source String - source of the result
   * @param sourceDevice String - device to use for the thumbnail query. As opposed to source it
   *   must be visible to the clients. May be null
   * @param resFields Set<String> names of the fields actually present in the resultset
   * @return int number of rows added
   */
  private int addResultToVector(Vector<String[]> vector, Result result,
                                String source, String sourceDevice, Set<String> resFields) {

    if (result == null) {
      return 0;
    }
    Helper.DEBUG("addResultToVector source:" + source + " sourceDevice:" +
        sourceDevice);
    int cnt = 0;

    while (result.next(m_session)) {
      // filters are checked only in modes 0 and 1
      if (! ( (m_mode != 0
              && m_mode != 1) ||
             checkValues(result,resFields))) {
        continue;
      }
      String studyIUID = result.getValue(m_session, "SYUI");
      // Duplicate eliminiation across sources: local studies are added before archive studies, so
      // the local row wins when both hold the same study UID. Rows without SYUI are dropped.
      if (studyIUID == null || ! (m_uniqueStudies.add(studyIUID.trim()))) {
        continue;
      }

      // Column 0 holds the source tag and m_unionFields[0] is the "--SOURCE--" placeholder, so the
      // loop starts at 1 and row indexes line up with getIndex().
      String[] row = new String[m_unionFields.length + 1];
      int i;
      row[0] = source;

      for (i = 1; i < m_unionFields.length; i++) {
        if (m_tableParams.isCalcOnDemand() &&
            IMBaseFieldManagerImpl.staticIsCalculated(m_unionFields[i])) {
          //no action, calculated on demand
        }
        else if ( (resFields != null) && !resFields.contains(m_unionFields[i])) {
          row[i] = null;
        }
        else {
          row[i] = result.getValue(m_session, m_unionFields[i]);
        }

      }
      // Archive rows are added with sourceDevice null, so an empty RSRC stays null for them; local
      // rows get "LOCAL".
      if (m_rsrcIndex != -1 && row[m_rsrcIndex] == null) {
        row[m_rsrcIndex] = sourceDevice;
      }
      vector.add(row);
      Helper.DEBUG("addResultToVector study:" + studyIUID + " source:" +
          row[m_rsrcIndex]);
      cnt++;

    }

    return cnt;

  }

  /**
   * Write local worklist studies into the vector. We created all the needed fields in "tables",
   * so using WorklistTableParamsImpl and setDefaultFields returns everything we need)
   * @param filters Properties
   * @param fields String[]
   * @param vector Vector<String[]>
   * @return int
   */
  private int getLocalStudies(Properties filters, String[] fields,
                              Vector<String[]> vector) {
    DEBUG("getLocalStudies");
    String[] localTables = EntryLayoutFactory.getTablesInLayout(m_session, "pacsStudy");
    Set<String> localTableSet=new HashSet<String>();
    localTableSet.addAll(Arrays.asList(localTables));
    // Ensure that the field manager is using the pacsStudy tables,
    // it may otherwise have leftover tables.
    IMFieldManager fm = (IMFieldManager) m_fieldManager;
    // Resets the field manager to the pacsStudy tables before looking up the filter fields.
    fm.setTableNames(localTables);
    Set<String> fieldSet=new HashSet<String>();
    fieldSet.addAll(Arrays.asList(fields));

    //also add the fields of the user filters which belong to the local tables
    Properties globalFilters = m_tableParams.getFilters();
    if (globalFilters != null) {
      for (String filterField : globalFilters.stringPropertyNames()) {
        // fields already added?
        if (fieldSet.contains(filterField)) continue;
        Set<String> tns = fm.getTableNames(filterField);
        // Filter fields of the user's table filters that live in local tables are queried as well,
        // so that checkValues can test them against real values rather than null.
        tns.retainAll(localTableSet);
        // record this fieldId if it belongs to one of the local tables
        if (!tns.isEmpty()) {
          fieldSet.add(filterField);
        }
      }
    }
    // The sizes differ only when filter fields were added, since fieldSet starts as the field list
    // and fields holds no duplicates.
    if (fieldSet.size()!=fields.length) {
      fields=fieldSet.toArray(String[]::new);
    }

    int safetyLimit = MatchingFieldRule.getLocalPriorSafetyLimit();
    WorklistTableParams wtp = new WorklistTableParamsImpl(m_session.getUser().
        getUserId(), safetyLimit);
    wtp.setPage(1);
    // One row beyond the safety limit is requested, so a result that reaches the limit can be told
    // apart from one that exactly fits.
    wtp.setPageSize(safetyLimit + 1);
    if (m_tableParams.isCalcOnDemand()) {
      wtp.setCalcOnDemand();
    }
    wtp.setDefaultFilters(filters);
    wtp.setDefaultFields(fields);
    wtp.setSortsDirectly(new String[] {"d_DATE"});
    ( (WorklistTableParamsImpl) wtp).m_prefetch = m_isPrefetch;
    m_wr = new WorklistResultImpl(wtp, m_session,
                                  DBLDSWrapperNatSqlResult.TableMode.SQL_11_MODE,
                                  false, true);
    ( (WorklistResultImpl) m_wr).ignoreGlobalRestriction();

    // always include the base study
    if (filters.getProperty("SYUI")==null) {
        m_wr.addToWhereClause( new QueryPart(" OR  STYIUID='" + String.valueOf(m_study).replace("'", "''") + "'"));
    }

    m_wr.generateResult(m_session);

    // Openable local studies are counted only when mode bit 2 is clear; the cursor is then reset
    // so addResultToVector below reads from the first row again.
    if (m_wr != null && (m_mode & 2) == 0) {
      while (m_wr.next(m_session)) {
        if (m_wr.isOpenable()) {
          m_numOpenable++;
        }
      }
      m_wr.reset();
    }

    // A truncated local search makes the whole result incomplete; once false it stays false.
    m_isComplete &= m_wr.isComplete();

    int rValue = addResultToVector(vector, m_wr, "LOCAL", "LOCAL",
                                   Sets.newHashSet(fields));
    m_wr.close();
    return rValue;
  }

  private static ArchivesFieldManager STATAFM = new ArchivesFieldManagerImpl(
      ArchivesFieldManager.MODE.AUTORETRIEVES,
      ArchivesFieldManager.ISSUER.LOCAL);

  /**
   * Create the ArchivesResultImpl and write the results into the vector.
   * @param filters Properties
   * @param fields String[]
   * @param vector Vector<String[]>
   * @return int number of rows added
   */
  private int getArchiveStudies(Properties filters, String[] fields,
                                Vector<String[]> vector) {
    DEBUG("getArchiveStudies: getArchiveStudies()");
    ArchivesFieldManager afm = STATAFM;
    TableParamsImpl tp = new TableParamsImpl();
    tp.setDefaultPageSize(100);
    tp.setDefaultFilters(filters);
    tp.setDefaultFields(fields);
    ArchivesResult ar = new ArchivesResultImpl(m_session, afm, tp,
                                               new String[] {"REAE"}, true);

    DEBUG("ArchivesResult created,ar.countAll()=" + ar.countAll(m_session));
    int rValue = addResultToVector(vector, ar, "ARCHIVE", null, null);
    DEBUG(ar.getDebug());
    ar.close();
    Helper.DEBUG(getDebug());
    return rValue;
  }

  protected boolean createResult() {
    DEBUG("createResult()");
    Properties filters = createFilter(m_session);
    if (filters == null) {
      return false;
    }
    DEBUG("after createFilter");
    int i;
    String[] sorts = getSortWithExtras(m_tableParams.getSort());
    if (sorts == null) {
      sorts = getExtraSorts();
    }

    String[] localFields = null;
    String[] archiveFields = null;
    String[] qrFields = null;

    String[] localTables = EntryLayoutFactory.getTablesInLayout(m_session, "pacsStudy");
    localFields = createFields(localTables);
    // Archive and QR fields are only gathered when mode bit 1 is clear and this is not a prefetch;
    // otherwise only local studies are searched.
    if ( (m_mode & 1) == 0 && !m_isPrefetch) {
      archiveFields = createFields(IMEnvBase.getEnv("ARCHIVETBL"),
                                   new String[] {"RSRC"});
      qrFields = createFields("QR");
    }

    Vector<String> vFields = new Vector<String> ();
    vFields.add("--SOURCE--");
    for (i = 0; i < localFields.length; i++) {
      vFields.add(localFields[i]);
    }

    if (archiveFields != null) {
      for (i = 0; i < archiveFields.length; i++) {
        if (! (vFields.contains(archiveFields[i]))) {
          vFields.add(archiveFields[i]);
        }
      }
    }
    if (qrFields != null) {
      for (i = 0; i < qrFields.length; i++) {
        if (! (vFields.contains(qrFields[i]))) {
          vFields.add(qrFields[i]);
        }
      }
    }
    // RSRC and REAE are always present, so m_rsrcIndex is never -1 after this point.
    if (! (vFields.contains("RSRC"))) {
      vFields.add("RSRC");
    }
    if (! (vFields.contains("REAE"))) {
      vFields.add("REAE");
    }

    m_unionFields = (String[]) vFields.toArray(new String[0]);
    m_rsrcIndex = getIndex("RSRC");

    Vector<String[]> results = new Vector<String[]> ();

    getLocalStudies(filters, localFields, results);
    if (m_isPrefetch) {

    }
    // Archive search is skipped when the filter is the single-study SYUI filter (abort rule or all
    // fields eliminated), since only the base study is wanted then.
    if ( (m_mode & 1) == 0 && (filters.getProperty("SYUI") == null)) {
      getArchiveStudies(filters, archiveFields, results);
    }

    if (! (results.isEmpty())) {
      IMFieldManager imFM = (IMFieldManager) m_fieldManager;
      m_content = (String[][]) results.toArray(new String[0][]);
      IMArrayComparator comparator = new IMArrayComparator(sorts, imFM,
          m_unionFields);
      Arrays.sort(m_content, comparator);
    }
    DEBUG("END createResult");
    return m_content != null;
  }

  // WorklistResult
  @Override
  public int countAll(Session session) {
    return (m_content == null) ? 0 : m_content.length;
  }

  // Result
  @Override
  public boolean generateResult(Session session) {
    DEBUG("generateResult()");
    if (m_resultGenerated) {
      return true;
    }

    if (! (createResult())) {
      return false;
    }
    int page = m_tableParams.getPage();
    int pageSize = m_tableParams.getPageSize();
    // Paging applies only when page and page size are both set and none of mode bits 2, 4, 8 is
    // set; otherwise all rows are returned.
    if (pageSize == -1 || page == -1 ||
        (m_mode & 2) != 0 ||
        (m_mode & 4) != 0 ||
        (m_mode & 8) != 0) {
      m_firstRow = 0;
      m_endRow = m_content.length;
    }
    else {
      // Pages are 1-based: page 3 with size 20 gives rows 40 up to but not including 60, clipped
      // to the content length.
      m_firstRow = (page - 1) * pageSize;
      m_endRow = Math.min(m_content.length, m_firstRow + pageSize);
    }
    // -1 means "before the first row"; nextRow moves to m_firstRow on the first call.
    m_currentRow = -1;
    DEBUG("END generateResult");
    m_resultGenerated = true;
    m_fullContent=m_content;

    // The sort and paging above run on all rows; with a retrieve manager (mode bit 8) the content
    // is then cut down to the auto-retrieve studies and shown without paging. m_fullContent keeps
    // the unfiltered rows for study grouping.
    if (m_retrieveManager!=null && m_content!=null) {
      m_retrieveManager.process(this, m_session);


      List<String[]> content=new ArrayList<String[]>();

      int nSYUI = getIndex("SYUI");


      for (int i=0;i<m_content.length;i++) {
        String syui=m_content[i][nSYUI];
        if (m_retrieveManager.isAutoRetrieveStudy(syui)) {
          content.add(m_content[i]);
        }
      }

      m_content = content.toArray(new String[0][]);

      m_endRow = m_content.length;


    }
    return true;
  }

  @Override
  public List<StudyGrouper.IMLinkedHashSet<String>> getStudyGroups() {
    return StudyGrouper.getStudyGrouper().getStudyGroups(m_fullContent, getIndex("SYUI"), getIndex("DATE"));
  }

  // Result
  @Override
  protected boolean nextRow(Session session) {
    if (m_content == null) {
      return false;
    }
    // The first call jumps to the page start, so a reset cursor always restarts at m_firstRow
    // rather than row 0.
    if (m_currentRow == -1) {
      m_currentRow = m_firstRow;
    }
    else {
      ++m_currentRow;
    }
    return m_currentRow < m_endRow;
  }

  // Result
  @Override
  public String getFieldValue(Session session, String field, String defaultValue) {
    String value = null;

    try {
      value = m_content[m_currentRow][getIndex(field)];
    }
    catch (Throwable th) {
      Helper.DEBUG("RelevantResult.getFieldValue", Helper.throwable2String(th));
      //nothing to be done
    }

    //not in the result set
    if (value == null) {
      if (m_tableParams.isCalcOnDemand() && IMBaseFieldManagerImpl.staticIsCalculated(field)) {
        try {
          String val=(new IMExpressionContextResult(this, "pacsStudy")).getActualValue(session, field);
          m_content[m_currentRow][getIndex(field)] = val;
          value = val;
        }
        catch (IMException ime) {
          Helper.ERRORLOG("Calculating field " + field + " failed: " + ime.getMessage());
          return null;
        }
        catch (SQLException se) {
          Helper.ERRORLOG("Calculating field " + field + " failed: " + Helper.toString(se));
          return null;
        }

      }
    }
    return ( (null == value) ? defaultValue : value);
  }

  /**
   * getFieldValues
   *
   * @param session Session
   * @param field String
   * @return String[]
   */
  @Override
  public String[] getFieldValues(Session session, String field) {
    String value = getFieldValue(session, field, null);
    if (value == null) {
      return null;
    }

    String[] values;
    if (value.indexOf( (int) '\\') == -1) {
      values = new String[1];
      values[0] = value;
    }
    else {
      StringTokenizer vtkz = new StringTokenizer(value, "\\");
      int numberOfValues = vtkz.countTokens();
      values = new String[numberOfValues];
      // Splits DICOM-style multi-values on backslash; empty values between two backslashes are
      // dropped by the tokenizer.
      for (int idx = 0; vtkz.hasMoreTokens(); values[idx++] = vtkz.nextToken()) {
        ;
      }
    }

    return values;
  }

  // RelevantResult
  @Override
  public String getRecordSource() {
    if (m_content == null) {
      return null;
    }
    // The row index is checked against the whole content rather than the page bounds.
    if (m_currentRow < 0 || m_currentRow >= m_content.length) {
      return null;
    }
    return m_content[m_currentRow][0];

  }

  // RelevantResult
  @Override
  public int getLocalOpenableCount(Session session) {
    // Forces generation, because the openable count is only filled while the local studies are
    // queried.
    generateResult(session);
    return m_numOpenable;
  }

  /**
   * *Configuration*
   * Is any internal or QR archive configured?
   * @return boolean true if there is at least one internal or QR archive.
   * @see RelevantResult
   */
  public static boolean hasArchive() {
    return (hasInternalArchive() || hasQRArchive());
  }

  /**
   * internalArchiveConfigured
   *
   * @return boolean
   */
  public static boolean hasInternalArchive() {
    DotcomConfig dotcomConfig = DotcomConfig.
        getConfig();
    if (dotcomConfig == null) {
      return false;
    }
    Vector<String> archiveDevices = dotcomConfig.getArchiveServers();
    // getArchiveServers' vector is extended in place with the enterprise archives.
    archiveDevices.addAll(dotcomConfig.getEnterpriseArchives(false));
    return ! (archiveDevices.isEmpty());
  }

  /**
   * qrArchiveConfigured
   *
   * @return boolean
   */
  public static boolean hasQRArchive() {
    DotcomConfig dotcomConfig = DotcomConfig.
        getConfig();
    if (dotcomConfig == null) {
      return false;
    }
    Vector<String> qrArchives = dotcomConfig.getQRDevices(true);

    return (qrArchives != null) && ! (qrArchives.isEmpty());
  }

  // Result
  @Override
  public boolean reset_() {
    m_currentRow = -1;
    return true;
  }

  // WorklistResult
  @Override
  public boolean setCurrentRow(int row) {
    // Accepts any row in the content, including rows outside the current page.
    if (row > -1 && m_content != null && row < m_content.length) {
      m_currentRow = row;
      return true;
    }
    return false;
  }

  @Override
  public String[] getExtraSorts() {
    return new String[] {"a_DATE", "a_SYUI"};
  }

  @Override
  public String[] getIDFields() {
    return new String[] {"SYUI"};
  }


  @Override
  public boolean isComplete() {
    return m_isComplete;
  }

  @Override
  public int getLimit() {
    return 0;
  }

  @Override
  public boolean isPostLimit() {
    return false;
  }

}
