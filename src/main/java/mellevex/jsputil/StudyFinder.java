/*
 * Looks up studies by semicolon-separated accession numbers or study UIDs in the worklist database
 * and, when enabled, the archives, through the table broker. The constructor stores and normalizes
 * the request, turning empty strings into EMPTY_FILTER. collectStudyLocations runs the matching
 * queries on parallel collector threads and merges their rows into StudyLocation entries.
 * collectStudyList queries only the worklist and returns UIDs ordered by the request, checking for
 * several studies per accession number. All query builders share the class-level broker, field
 * lists and field managers.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.common.types.ResultCollectorThread;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.exception.IMIfaceException;
import mellevex.exception.IMMultipleMatchException;
import mellevex.filters.IMFilterStringPart;
import mellevex.http.tabs.TabBean;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Collect study UID list from given accession numbers/study uids
 * and get prior infos
 */
public class StudyFinder {
  /**
   * Worklist columns to fetch; collectStudyList reads STAT to tell orders from studies.
   */
  static final Vector<String> WL_FIELDS
    = new Vector<String>(Arrays.asList(new String[] {
          "SYUI", "ACCN", "PAID", "DATE", "MODY", "BDYP", "PANM", "STAT"}));
  /**
   * Archive columns to fetch; RSRC is read as the storage location in collectStudyLocations.
   */
  static final Vector<String> AR_FIELDS
    = new Vector<String>(Arrays.asList(new String[] {
          "SYUI", "ACCN", "PAID", "DATE", "MODY", "BDYP", "PANM", "RSRC"}));
  /**
   * Static initializers run in textual order, so this must stay above the field managers below,
   * which are built from it at class load.
   */
  static TableBrokerFacade tb
    = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

  /**
   * Field manager handed to every worklist query in this class.
   */
  static final IMFieldManager WLFM = tb.getIMFieldManager("Dcfields", "Dctypes", "Dcstudy");
  /**
   * Default field manager for the archive query overloads that take no FieldManager.
   */
  static final ArchivesFieldManager ARFM_EP = tb.getArchivesFieldManager(ArchivesFieldManager.MODE.EP_ARCHIVES, ArchivesFieldManager.ISSUER.LOCAL);
  /**
   * Another archive field manager, in AUTORETRIEVES mode, of the type accepted by the fm parameter
   * of the archive overloads.
   */
  public static final ArchivesFieldManager ARFM_AUTO = tb.getArchivesFieldManager(ArchivesFieldManager.MODE.AUTORETRIEVES, ArchivesFieldManager.ISSUER.LOCAL);
  /**
   * A quoted empty string; the constructor stores it in place of "" parameters, and str2list and
   * collectStudyList treat it as a request with no values.
   */
  static final String EMPTY_FILTER = "\"\"";

  // Member variables //
  Session m_is;
  /**
   * Chooses whether collectStudyLocations queries the worklist; collectStudyList always queries
   * it.
   */
  boolean m_searchWorklist;
  /**
   * True only when the caller asked for archives and TabBean.hasArchive() reports one.
   */
  boolean m_searchArchive;
  /**
   * Semicolon-separated accession numbers; null means the ACCN part of the request is absent.
   */
  String m_accessionNumbers;
  /**
   * Semicolon-separated study UIDs; null means the SYUI part of the request is absent.
   */
  String m_studyUids;
  /**
   * Optional patient ID that narrows the accession-number queries.
   */
  String m_patientId;
  /**
   * When false, collectStudyList lets a non-order study replace an order for the same accession
   * and ignores extra orders.
   */
  boolean m_includeAllOrders;

  /**
   * Stays null until collectStudyLocations runs with StudyIdentifier.REQUEST.
   */
  Collection<String> m_accessionNumberList;
  /**
   * Stays null until collectStudyLocations runs with StudyIdentifier.REQUEST.
   */
  Collection<String> m_studyUIDList;
  
  /**
   * Key style for collectStudyLocations: UID keys by the study UID, REQUEST by "ACCN:" or "SYUI:"
   * plus the matched value.
   */
  public enum StudyIdentifier {
    UID, REQUEST
  }

  /**
   * Merges the broker's relevant fields into the given list through a HashSet, so duplicates are
   * dropped and the order is not kept. For example, {"SYUI","ACCN"} plus relevant {"ACCN","X"}
   * gives three names in no set order. If the broker returns null, only the given fields are used.
   */
  private static String[] addRelevFields( Collection<String> fields ) {
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    String[] relevFields = tb.getRelevantFields();
    if (relevFields != null) {
      HashSet<String> allFields = new HashSet<String>(fields);
      for (String fld: relevFields) {
        allFields.add(fld);
      }
      return allFields.toArray(new String[allFields.size()]);
    }
    else {
      return fields.toArray(new String[fields.size()]);
    }
    
  }

  /**
   * Study information
   */
  public static class StudyLocation {
    // Variables
    final String m_uid;
    /**
     * First row's patient name is kept; later rows for the same key do not change it.
     */
    final String m_pname;
    String m_accessionNumber;
    /**
     * Distinct locations in the order they were first seen.
     */
    Vector<String> m_locations;
    /**
     * Replaced on each addPriorInfo call, so it holds the values from the last row merged.
     */
    Properties m_priorFilters;
    Properties m_priorValues;

    /**
     * Constructor
     *
     * @param uid study uid
     * @param accessionNumber accession number
     * @param location storage location
     * @param pname patient name
     */
    StudyLocation(String uid, String accessionNumber, String location, String pname) {
      // Built from the first row seen for a key; later rows only add locations and prior info.
      m_uid = uid;
      m_pname = pname;
      m_accessionNumber = accessionNumber;
      m_locations = new Vector<String>();
      m_locations.add(location);
    }

    // Methods //
    /**
     * Add storage location
     *
     * @param location storage location
     */
    void addLocation(String location) {
      // Keeps the list free of duplicates; the same location reported by two results is stored
      // once.
      if (!m_locations.contains(location)) {
        m_locations.add(location);
      }

    }

    /**
     * Add prior filter information
     *
     * @param priorFilters prior filter
     * @param priorValues prior  field values
     */
    void addPriorInfo(Properties priorFilters, Properties priorValues) {
	// Overwrites earlier values instead of merging them.
	m_priorFilters = priorFilters;
	m_priorValues = priorValues;
    }

    // Getters // Setters //
    public String getStudyUid() {
      return m_uid;
    }

    public String getAccessionNumber() {
      return m_accessionNumber;
    }

    public String getPatientName() {
      return m_pname;
    }

    /**
     * Returns the internal vector itself, so changes made by callers show up in this object.
     */
    public Vector<String> getLocations() {
      return m_locations;
    }

    public Properties getPriorFilters() {
      return m_priorFilters;
    }

    public Properties getPriorValues() {
      return m_priorValues;
    }
  }

  /**
   * Builds a worklist query that exact-matches each accession number through IMFilterStringPart.
   * It also sets an empty FLDR filter and STDE "no", and adds PAID only when given. The query
   * returns all rows, sorted by d_DATE then a_SYUI.
   */
  private static Result getWorklistResultACCN(String accessionNumbers, String patientID) {
    String[] fields = addRelevFields(WL_FIELDS);
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    TableDescriptor tdesc = tb.getTableDescriptor();
    TableParams tparams = tb.getTableParams();
    tparams.setDefaultFields(fields);

    // String.split keeps inner empty tokens, so "A1;;A2" yields three values here, unlike the
    // StringTokenizer parsing elsewhere in this class.
    String[] accnos = accessionNumbers.split(";");

    Properties filters = new Properties();
    filters.setProperty("ACCN", IMFilterStringPart.mkExactMatchingFilter(Arrays.asList(accnos), false));
    filters.setProperty("FLDR", EMPTY_FILTER);
    filters.setProperty("STDE", "no");
    // The constructor has already turned "" into EMPTY_FILTER, so only a null ID skips this
    // filter.
    if (patientID != null) {
      filters.setProperty("PAID", IMFilterStringPart.mkExactMatchingFilter(patientID, false));
    }
    tparams.setFilters(filters);

    tparams.setDefaultSort(new String[] {"d_DATE", "a_SYUI"});
    tparams.setDefaultPageSize(-1); // Return all records
    tdesc.setTableParams(tparams);
    tdesc.setFieldManager(WLFM);
 
    return tb.getSQLResult(tdesc);
  }

  /**
   * Uses the default worklist fields plus the broker's relevant fields.
   */
  public static Result getWorklistResultSYUI(String studyUIDs) {
    return getWorklistResultSYUI(studyUIDs, addRelevFields(WL_FIELDS));
  }

  /**
   * Passes the UID string to the SYUI filter as given, without the exact-match wrapping or the
   * FLDR filter used in the accession query.
   */
  public static Result getWorklistResultSYUI(String studyUIDs, String[] fields) {
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    TableDescriptor tdesc = tb.getTableDescriptor();
    TableParams tparams = tb.getTableParams();
    tparams.setDefaultFields(fields);

    Properties filters = new Properties();
    filters.setProperty("SYUI", studyUIDs);
    filters.setProperty("STDE", "no");
    tparams.setFilters(filters);

    tparams.setDefaultSort(new String[] {"d_DATE", "a_SYUI"});
    tparams.setDefaultPageSize(-1); // Return all records
    tdesc.setTableParams(tparams);
    tdesc.setFieldManager(WLFM);
 
    return tb.getSQLResult(tdesc);
  }

  /**
   * Uses the default archive fields plus relevant fields, with the EP_ARCHIVES field manager.
   */
  public static Result getArchiveResultACCN(String accessionNumbers, String patientID)
    throws IMException
  {
    return getArchiveResultACCN(accessionNumbers, patientID, addRelevFields(AR_FIELDS), ARFM_EP);
  }

  /**
   * Passes the accession and patient strings to the filters as given, with no STDE filter, and
   * runs the query through getArchivesResult instead of an SQL query.
   */
  public static Result getArchiveResultACCN(String accessionNumbers, String patientID,
                                            String[] fields, FieldManager fm)
    throws IMException
  {
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    TableDescriptor tdesc = tb.getTableDescriptor();
    TableParams tparams = tb.getTableParams();
    tparams.setDefaultFields(fields);

    Properties filters = new Properties();
    filters.setProperty("ACCN", accessionNumbers);
    if (patientID != null) {
      filters.setProperty("PAID", patientID);
    }
    tparams.setFilters(filters);

    tparams.setDefaultSort(new String[] {"d_DATE", "a_SYUI"});
    tparams.setDefaultPageSize(-1); // Return all records
    tdesc.setTableParams(tparams);
    tdesc.setFieldManager(fm);

    return tb.getArchivesResult(null, tdesc, null);
  }

  /**
   * Uses the default archive fields plus relevant fields, with the EP_ARCHIVES field manager.
   */
  public static Result getArchiveResultSYUI(String studyUIDs) throws IMException
  {
    return getArchiveResultSYUI(studyUIDs, addRelevFields(AR_FIELDS), ARFM_EP);
  }

  /**
   * Archive query on the SYUI filter alone, returning all rows.
   */
  public static Result getArchiveResultSYUI(String studyUIDs, String[] fields, FieldManager fm)
    throws IMException
  {
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    TableDescriptor tdesc = tb.getTableDescriptor();
    TableParams tparams = tb.getTableParams();
    tparams.setDefaultFields(fields);

    Properties filters = new Properties();
    filters.setProperty("SYUI", studyUIDs);
    tparams.setFilters(filters);

    tparams.setDefaultSort(new String[] {"d_DATE", "a_SYUI"});
    tparams.setDefaultPageSize(-1); // Return all records
    tdesc.setTableParams(tparams);
    tdesc.setFieldManager(fm);
 
    return tb.getArchivesResult(null, tdesc, null);
  }

  // Constructors //
  public StudyFinder(Session is, boolean searchWorklist, boolean searchArchive, String accn, String syui, String paid, boolean includeAllOrders)
    throws IMIfaceException
  {
    m_searchWorklist = searchWorklist;
    // Archive searching also depends on the installation having an archive, whatever the caller
    // asks for.
    m_searchArchive = searchArchive && TabBean.hasArchive();
    m_is = is;

    m_accessionNumbers = accn;
    m_studyUids = syui;
    m_patientId = paid;
    m_includeAllOrders = includeAllOrders;
    // At least one of the two identifiers must be given, or no query could be built.
    if ((m_accessionNumbers == null) && (m_studyUids == null)) {
      throw new IMIfaceException(is.getUser(), "Missing Parameter.");
    }

    // An empty string becomes EMPTY_FILTER, so the request part stays active but parses to no
    // values.
    if ((m_studyUids != null) && "".equals(m_studyUids)) {
      m_studyUids = EMPTY_FILTER;
    }
    if ((m_accessionNumbers != null) && "".equals(m_accessionNumbers)) {
      m_accessionNumbers = EMPTY_FILTER;
    }
    if ((m_patientId != null) && "".equals(m_patientId)) {
      m_patientId = EMPTY_FILTER;
    }

    m_accessionNumberList = null;
    m_studyUIDList = null;
  }

  // Methods //
  /**
   * convert UID/ACCN string separated with delimiters to list
   * @param valueList UID/ACCN string
   */
  static Vector<String> str2list(String valueList) {
    if (valueList == null) {
      return null;
    }

    if (valueList.equals(EMPTY_FILTER)) {
      valueList = "";
    }
    Vector<String> list = new Vector<String>();
    StringTokenizer st = new StringTokenizer(valueList, ";");
    while (st.hasMoreTokens()) {
      list.add(st.nextToken());
    }

    return list;
  }

  /**
   * Return UID/ACCN list as provided
   */
  public Collection<String> getAccessionNumberList() {
    // Null unless collectStudyLocations ran with REQUEST; otherwise the parsed accession numbers.
    return m_accessionNumberList;
  }

  /**
   * Null unless collectStudyLocations ran with REQUEST; otherwise the parsed study UIDs.
   */
  public Collection<String> getStudyUIDList() {
    return m_studyUIDList;
  }

  /**
   * Collect worklist/archive ACCN/SYUI request and return collected study info
   * Study UIDs or request identifiers are used as keys
   */
  public HashMap<String, StudyLocation> collectStudyLocations(Session session,
    StudyIdentifier useIdentifier,
    boolean includeRelevInfo)
    throws IMIfaceException
  {
    // Needed later to build prior filters and values from each row when includeRelevInfo is set.
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

    // Process SYUI/ACCN request
    Vector<ResultCollectorThread> results = new Vector<ResultCollectorThread>(4);
    // All queries are built first, up to four (worklist and archive for each of SYUI and ACCN),
    // before any rows are read. A failure while building one turns into IMIfaceException.
    try {
      if (m_studyUids != null) { // SYUI option
        if (m_searchWorklist) {
          // search worklists
          Result wlRes = getWorklistResultSYUI(m_studyUids);
          if (wlRes != null) {
            results.add(new ResultCollectorThread(wlRes, session));
          }
        }

        if (m_searchArchive) {
          // search archive
          Result aRes = getArchiveResultSYUI(m_studyUids);
          if (aRes != null) {
            results.add(new ResultCollectorThread(aRes, session));
          }
        }
      }

      if (m_accessionNumbers != null) { // ACCN option
        if (m_searchWorklist) {
          // search worklist
          Result wlRes = getWorklistResultACCN(m_accessionNumbers, m_patientId);
          if (wlRes != null) {
            results.add(new ResultCollectorThread(wlRes, session));
          }
        }

        if (m_searchArchive) {
          // search archive
          Result aRes = getArchiveResultACCN(m_accessionNumbers, m_patientId);
          if (aRes != null) {
            results.add(new ResultCollectorThread(aRes, session));
          }
        }
      }


    }
    catch (IMException imEx) {
      throw new IMIfaceException(m_is.getUser(), "An error occurred while collecting study information");
    }

    // Every thread is started before any is joined, so the results are fetched at the same time.
    for (ResultCollectorThread thread: results) {
      thread.start();
    }

    // collect studyLocations
    HashMap<String, StudyLocation> infos
      = new HashMap<String, StudyLocation>();
    StudyLocation info;
    String study;
    String accno;
    String id;

    boolean hasError = false;
    // The request lists must exist before the loop, because the key for each row depends on them.
    if (useIdentifier == StudyIdentifier.REQUEST) {
      m_accessionNumberList = str2list(m_accessionNumbers);
      m_studyUIDList = str2list(m_studyUids);
    }
    // Every thread is joined even after an error, so all results are drained before the method
    // reports a failure.
    for (ResultCollectorThread thread: results) {
      try {
        thread.join();
        Result res = thread.getResult();
        // A failed collector is flagged, and the remaining results are still processed.
        if (res == null) {
          hasError = true;
          continue;
        }
        while (res.next(session)) {
          study = res.getValue(session, "SYUI");
          accno = res.getValue(session, "ACCN");
          String location = res.getValue(session, "RSRC");
          String pname = res.getValue(session, "PANM");
          id = study;
          if (useIdentifier == StudyIdentifier.REQUEST) {
            // With REQUEST, a row whose accession was requested is keyed "ACCN:A1"; any other row
            // is keyed by its UID, e.g. "SYUI:U9". A study found both ways can therefore appear
            // under two keys.
            if ((m_accessionNumberList != null) && m_accessionNumberList.contains(accno)) {
              id = "ACCN:" + accno;
            }
            else {
              id = "SYUI:" + study;
            }
          }

          // Rows with the same key merge into one entry: the first row supplies the UID, accession
          // and name, and later rows only add locations.
          info = infos.get(id);
          if (info == null) {
            info = new StudyLocation(study, accno, location, pname);
            infos.put(id, info);
          }
          else {
            info.addLocation(location);
          }

          // Prior info is recomputed for every row, so the last row for a key decides the stored
          // values.
          if (includeRelevInfo) {
            Properties priorFilters = tb.createRelevantFilter(session, study, res);
            Properties priorValues  = tb.createRelevantValues(session, res);
            info.addPriorInfo(priorFilters, priorValues);
          }
        }
        res.close();
      }
      catch (InterruptedException e) {
        // An interrupted wait counts as an error, and the loop continues with the next thread.
        hasError = true;
      }
    }
    // Any error discards the whole map, even when other results were collected.
    if (hasError) {
      throw new IMIfaceException(m_is.getUser(), "An error occurred while collecting study information");
    }

    return infos;
  }

  /**
   * Collect worklist/archive ACCN/SYUI request and return study UID list
   *
   * @return study list
   */
  public Vector<String> collectStudyList(Session session, boolean checkMultiple,
                                         boolean checkUIDs)
    throws IMMultipleMatchException
  {
    // Holds UIDs from the SYUI part first, then those found by accession number.
    Vector<String> studyList = new Vector<String>();

    // Process SYUI/ACCN request
    if (m_studyUids != null) { // SYUI option
      // With checkUIDs, the requested UIDs are checked against the worklist. Those found keep the
      // request's order, then any other worklist UIDs are appended. For example, request
      // "U1;U2;U3" with worklist rows U3, U1 and U4 gives U1, U3, U4, and U2 is dropped.
      if (checkUIDs) { // check ambiguity
        Set<String> studySet = new HashSet<String>();
        // worklist
        Result wlRes = getWorklistResultSYUI(m_studyUids);
        if (wlRes != null) {
          String study;
          while (wlRes.next(session)) {
            study = wlRes.getValue(session, "SYUI");
            if (study != null && !studySet.contains(study)) {
              studySet.add(study);
            }
          }
          wlRes.close();
        }

        String study;
        // worklists don't have a complete list of requested studies
        StringTokenizer st = new StringTokenizer(m_studyUids, ";");
        while (st.hasMoreTokens()) {
          study = st.nextToken();
          if (studySet.contains(study)) {
            studyList.add(study);
          }
        }

        // append remaining worklist studies
        for (String study2: studySet) {
          if (!studyList.contains(study2)) {
            studyList.add(study2);
          }
        }
      } else {
        // Append requested list of studies
        if (!EMPTY_FILTER.equals(m_studyUids)) {
          String study;
          StringTokenizer st = new StringTokenizer(m_studyUids, ";");
          while (st.hasMoreTokens()) {
            study = st.nextToken();
            studyList.add(study);
          }
        }
      }
    }

    // Only the worklist is queried here; m_searchWorklist and m_searchArchive are not consulted.
    if (m_accessionNumbers != null) { // ACCN option
      // Multiple ACCNs: first SYUI;
      // then lists of SYUIs in the order of ACCNs
      LinkedHashMap<String, Vector<String>> studies
        = new LinkedHashMap<String, Vector<String>>();

      // Records, for each UID, whether its STAT begins with "-", which the multiple-match rule
      // treats as an order.
      Map<String, Boolean> isOrderMap = new HashMap<String, Boolean>();

      // worklist
      Result wlRes = getWorklistResultACCN(m_accessionNumbers, m_patientId);
      if (wlRes != null) {
        String study, accno;

        // Scan ACC numbers requested in the order they appear,
        // put studies with those acc nums to lists in this order
        if (!EMPTY_FILTER.equals(m_accessionNumbers)) {
          StringTokenizer st = new StringTokenizer(m_accessionNumbers, ";");
          while (st.hasMoreTokens()) {
            studies.put(st.nextToken(), new Vector<String>());
          }
        }

        // Populate studies set from result set
        while (wlRes.next(session)) {
          // Show error if multiple ACCNs
          study = wlRes.getValue(session, "SYUI");
          accno = wlRes.getValue(session, "ACCN");
          // Rows missing either a UID or an accession number are skipped.
          if ((accno != null) && (study != null)) {
            boolean isOrder = wlRes.getValue(session, "STAT").startsWith("-");
            isOrderMap.put(study, isOrder);
            Vector<String> acnStudies = studies.get(accno);
            if (acnStudies == null) {
              acnStudies = new Vector<String>();
              studies.put(accno, acnStudies);
            }

	    // Not the first case -> check if overriding is necessary or error occurs
            if (checkMultiple && !acnStudies.isEmpty()) {
              boolean multiMatch = true;
              if (!m_includeAllOrders) {
                if (isOrder) {
                  // Don't add but overlook the result
                  multiMatch = false;
                }
                else if (isOrderMap.get(acnStudies.get(0))) {
                  // If the first is an order then empty the list
                  // and set current item into it
                  acnStudies.clear();
                  acnStudies.add(study);
                  multiMatch = false;
                }
              }

              if (multiMatch) {
                throw new IMMultipleMatchException(m_is.getUser(),
                   "There are more than one studies for accession number " + accno);
              }
            }
            else {
              // Reached for the first study of each accession, or for every row when checkMultiple
              // is false.
              acnStudies.add(study);
            }
          }
        }
        wlRes.close();
        // Now append all studies in specified ACC# order
        for (Vector<String> v: studies.values()) {
          for (String studyVal: v) {
            studyList.add(studyVal);
          }
        }
      }
    }

    return studyList;
  }
}
