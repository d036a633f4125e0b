/*
 * Static helpers that find, fetch and list prior studies for a patient. On the retrieve path,
 * `getPriorResult` asks the table broker for a relevant-prior result using the shared retrieve
 * configuration. `doRetrieve` then walks that result and routes each auto-retrieve study by its
 * record source: ARCHIVE studies are collected and fetched in one batch, QR studies are fetched
 * one at a time, and LOCAL studies get an unage child task. On the display path,
 * `getPatientFolder` reads a `PatientFolderDataSource`, sorts the priors newest first and marks
 * which ones the user may access. The logger and config reader are static, built once in the
 * static initializer, and both retrieve entry points call `checkAndLoad` before reading the
 * configuration.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.action.DcActionImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.FieldValueProvider;
import com.calretro.pacs.common.interfaces.table.RelevantTableParams;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.prior.PatientFolder;
import com.calretro.pacs.modules.gwt.descriptors.prior.PriorDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.param.archive.ForceMode;

import mellevex.archive.ArchiveRetrieve;
import mellevex.dcprocessing.PriorRetrieveConfig;
import mellevex.dcprocessing.PriorRetrieveConfigReader;
import mellevex.dcprocessing.PriorRetrieveManager;
import mellevex.dcprocessing.StudyNotes;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.PatientFolderDataSource;
import mellevex.taskd.IMScriptContext;
import mellevex.types.IMType;
import mellevex.types.date.TimeStamp;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.Helper;
import mellevex.util.ObsolescenceInfo;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class PriorToolbox {

  /**
   * Built in the static initializer; only `startRetrieveFromQR` writes to it.
   */
  static Syslog m_Logger = null;

  public static final String DEFAULT_RELEVANCY_PROVIDER = "PACS";

  /**
   * Shared by all callers and built from the `PRIOR_VAR` directory plus `priorretrieve.cfg`;
   * callers run `checkAndLoad` before `getConfiguration` so the current file contents are used.
   */
  public static PriorRetrieveConfigReader m_retrieveConfigReader;

  static {
    m_Logger = new Syslog("PriorToolbox", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    m_retrieveConfigReader = new PriorRetrieveConfigReader(IMEnvBase.getEnv("PRIOR_VAR") + "/priorretrieve.cfg");
  }

  /**
   * Force mode: `forceLocal` always yields LOCAL, otherwise an admin session yields STAGED and
   * anyone else NONE. The `studies` map holds study UID to device. The method returns true only
   * when `getStudies` returns null, and `doRetrieve` turns a false result into RETRY.
   */
  public static boolean startRetrieveFromArchive(Session session, IMScriptContext context, Properties studies, boolean forceLocal) {
    ForceMode forceMode = forceLocal ? ForceMode.LOCAL : session.getRights().hasAdminRight() ? ForceMode.STAGED : ForceMode.NONE;
    ArchiveRetrieve archiveRetrieve = new ArchiveRetrieve(session, context, null, forceMode);
    return (null == archiveRetrieve.getStudies(session, studies));
  }

  /**
   * A load failure is ignored and the attribute is read from whatever the object then holds, with
   * "None" as the default. So the result is true only when StageState is exactly "Staged".
   */
  public static boolean isStagedArchive(String study) {
    StoreState storestate = new StoreState(study);
    try {
      storestate.load();
    } catch (IMException e) {
    }
    if ("Staged".equals(storestate.getAttribute("StageState", "None"))) {
      return true;
    }
    return false;
  }

  /**
   * True if any referrer of the study directory starts with `qr_` and ends with `_get`, e.g.
   * `qr_X_get` is true but `qr_X` is false. An IOException from loading propagates; `doRetrieve`
   * logs it and skips that study.
   */
  public static boolean isStagedQR(String study) throws IOException {
    ReferenceCounter refCount = new ReferenceCounter("STUDYDIR", study);
    refCount.load();
    Enumeration<String> e = refCount.referrers();
    while (e.hasMoreElements()) {
      String reference = (String)e.nextElement();
      if (reference.startsWith("qr_") && reference.endsWith("_get")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks for exactly one referrer, `archive_<qrHost>_get`; for host `H1` that is
   * `archive_H1_get`.
   */
  public static boolean isStagedQR(String study, String qrHost) {
    ReferenceCounter refCount = new ReferenceCounter("STUDYDIR", study);
    refCount.load();
    return refCount.containsReferrer("archive_" + qrHost + "_get");
  }

  /**
   * First confirms the device is listed with service `ARtv` in the device-service table, returning
   * false if no row matches. SQL and other errors in that check are only logged, and the method
   * carries on. A study already staged for this device is not fetched again unless the session has
   * admin rights. The result is false only for an unknown device or a failed `retrieveStudy`.
   */
  public static boolean startRetrieveFromQR(String device, String study, Session session, IMScriptContext context) {
    boolean doForce = session.getRights().hasAdminRight();
    try {
      // The table name comes from the `DEVSERVTBL` environment value, while the device is bound as
      // a statement parameter.
      String query = "select DEVICE from " + IMEnvBase.getEnv("DEVSERVTBL") +
          " where DEVICE=? and SERVICE='ARtv'";
      java.sql.PreparedStatement ps = IMEnv.getDB().prepareStatement(query);
      ps.setString(1, device);
      ResultSet rs = ps.executeQuery();
      if (!rs.next()) {
        m_Logger.syslog(3, "Image server not found ");
        return false;
      }
      rs.close();
    }
    catch (java.sql.SQLException e) {
      m_Logger.syslog(3, "Exception in startRetrieveFromQR() [1] " + e.toString());
    }
    catch (Throwable th) {
      m_Logger.syslog(3, "Exception in startRetrieveFromQR() [1] " + th.toString());
    }

    if (isStagedQR(study, device) && !doForce) {
      return true;
    }
    try {
      // A failed retrieve is logged and reported as false, which `doRetrieve` maps to RETRY.
      QRToolbox.retrieveStudy(context, study, "SELF", device, null, session.getUser().getUserId());
    } catch (IMGeneralException imgEx) {
      m_Logger.syslog(3, "Exception in startRetrieveFromQR() [2] " + imgEx.getMessage());
      return false;
    }
    return true;
  }

  /**
   * A null request yields the fixed list of ten default colids; otherwise the table broker expands
   * the given field specs.
   */
  public static String[] getFields(String[] cFields) {
    String[] defaultFields = {"DATE", "PANM", "STAT", "MODY", "DSCR", "PHRF", "PHRD", "SYUI", "NIMG", "BDYP"};

    if (cFields == null) {
      return defaultFields;
    }
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    return tb.decomposeFields(cFields);
  }

  /**
   * `cTableParams` is used whenever it is non-null, even if it holds no sort key; `cBack` is
   * consulted only when `cTableParams` is null. Within the chosen string, `cSorts=` wins over
   * `cContext=`, and the value runs to the next `&` or to the end. It is then URL-decoded and
   * split on commas. Example: `x=1&cSorts=d_DATE%2CPANM&y=2` gives `d_DATE%2CPANM`, which decodes
   * to `d_DATE,PANM` and returns `{"d_DATE","PANM"}`.
   */
  public static String[] getSorts(String cTableParams, String cBack, String[] defaultSort) {
    // check if sort present in either params (cTableParams) or in back params (cBack) string
    String parBack = cTableParams;
    String parSorts = null;
    if (parBack == null) {
      parBack = cBack;
      if (parBack == null) {
        return defaultSort;
      }
    }

    int posBegin = parBack.indexOf("cSorts=");

    if (posBegin == -1) {
      posBegin = parBack.indexOf("cContext=");
      if (posBegin == -1) {
        return defaultSort;
      } else {
        // 9 is the length of `cContext=`, so the value starts right after the key.
        posBegin += 9;
        int posEnd = parBack.indexOf('&', posBegin);
        if (posEnd == -1) {
          parSorts = parBack.substring(posBegin);
        } else {
          parSorts = parBack.substring(posBegin, posEnd);
        }
      }
    } else {
      // 7 is the length of `cSorts=`.
      posBegin += 7;
      int posEnd = parBack.indexOf('&', posBegin);
      if (posEnd == -1) {
        parSorts = parBack.substring(posBegin);
      } else {
        parSorts = parBack.substring(posBegin, posEnd);
      }
    }

    StringTokenizer stk = null;

    // A decoding failure falls back to `defaultSort`, but an empty value yields an empty array
    // rather than the default.
    try {
      stk = new StringTokenizer(Helper.URLDecodeUTF8(parSorts), ",");
    } catch (Throwable t) {
      return defaultSort;
    }
    // `countTokens` is taken before any `nextToken` call, so the array size matches the number of
    // tokens exactly.
    String[] retSorts = new String[stk.countTokens()];
    for (int i = 0; i < retSorts.length; i++) {
      retSorts[i] = stk.nextToken();
    }
    return retSorts;
  }

  /**
   * Default setup for prior lists: the default fields, sort on `d_DATE`, page 1 of 20 rows, and
   * the named extra request parameters passed through.
   */
  public static TableParams createTableParams(ListDescriptor listDescriptor) {
    String[] defaultFields = getFields(null);
    String[] defaultSort = {"d_DATE"};
    String[] extraParams = {"cStudy", "cRelevName", "cLocalOnly", "cOpenSingle", "cBack"};
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    RelevantTableParams tparams = tb.getRelevantTableParams(listDescriptor);
    tparams.setDefaultFields(defaultFields);
    tparams.setDefaultSort(defaultSort);
    tparams.setDefaultPage(1);
    tparams.setDefaultPageSize(20);
    tparams.setExtraParams(extraParams);

    return tparams;
  }

  /**
   * Sets the active sort, not only the default, so the list is ordered by `d_DATE` whatever the
   * request asked for.
   */
  public static TableParams createRelevantTableParams(ListDescriptor listDescriptor) {
    TableParams tparams = createTableParams(listDescriptor);
    tparams.setSort(new String[]{"d_DATE"});
    return tparams;
  }

  /**
   * The requested fields are SYUI, ACCN and PAID plus the configured fields plus any extras. The
   * HashSet drops duplicates and does not keep their order. A null `tparams` is replaced by the
   * defaults from `createTableParams`, and `mode` and `isPrefetch` go to the broker unchanged.
   */
  public static RelevantResult getPriorResult(Session session, ListDescriptor listDescriptor, String study, TableParams tparams, int mode, String[] extraFields, boolean isPrefetch) {
    m_retrieveConfigReader.checkAndLoad();
    PriorRetrieveConfig retrieveConfig = (PriorRetrieveConfig) m_retrieveConfigReader.getConfiguration();
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    Set<String> reqFields = new HashSet<>();
    reqFields.add("SYUI");
    reqFields.add("ACCN");
    reqFields.add("PAID");
    reqFields.addAll(Arrays.asList(retrieveConfig.getFields()));
    if (extraFields != null) {
      reqFields.addAll(Arrays.asList(extraFields));
    }

    if (tparams == null) {
      tparams = createTableParams(listDescriptor);
    }

    return tb.getRelevantResult(retrieveConfig.getFieldManager(), tparams, mode, reqFields.toArray(new String[0]), session, study, isPrefetch);
  }

  /**
   * Uses mode 2, default table params, no extra fields and no prefetch.
   */
  public static RelevantResult getPriorResultForAutoRetrieve(Session session, ListDescriptor listDescriptor, String study) {
    return getPriorResult(session, listDescriptor, study, null, 2, null, false);
  }

  public static String getRetrieveDevice(String source, String aeTitles) {

    // Null or blank AE titles need no mapping, so the source is returned unchanged.
    if (aeTitles == null || aeTitles.isBlank()) {
      return source;
    }

    String device = source;
    String server = DotcomConfig.selfId();

    int p = device.indexOf("@");
    if (p != -1) {
      device = source.substring(0, p);
      if (source.length() > p + 1) {
        server = source.substring(p + 1);
      }
    }

    DotcomDevice dd = DotcomConfig.getConfig().getDevice(server);
    // An unknown server also returns the source unchanged.
    if (dd == null) {
      return source;
    }

    String newDevice = dd.getRetrieveDevice(source, aeTitles);

    // A null mapping is returned as null, and `doRetrieve` records that as FAIL for the study.
    if (newDevice == null) {
      return null;// perform normal autoretrieve, but fail at end
    }
    return newDevice + "@" + server;
  }

  /**
   * A non-null error from `process` returns RETRY before any record is examined. After that, only
   * studies the manager flags as auto-retrieve are handled, and obsolete studies are skipped; an
   * error in the obsolescence check keeps the study. `runRes` holds the last status assigned in
   * the loop, and the archive batch at the end can only lower it to RETRY.
   */
  public static DcActionImpl.RunResult doRetrieve(Session session, IMScriptContext context, String origStudy, RelevantResult result, boolean forceLocal) {
    m_retrieveConfigReader.checkAndLoad();
    PriorRetrieveManager.SinglePriorRetrieveManager retrieveManager = PriorRetrieveManager.createSingleRetrieveManager(session, origStudy);
    String error = retrieveManager.process(result, session);
    if (error != null) {
      Helper.ERRORLOG("An error occurred while collecting prior studies for " + origStudy + " (" + error + ")");
      return DcActionImpl.RunResult.RETRY;
    }
    DcActionImpl.RunResult runRes = DcActionImpl.RunResult.OK;
    // Collects study UID to mapped device for every archive study that still needs fetching, so
    // they are all retrieved in a single call after the loop.
    Properties archiveStudies = new Properties();
    while (result.next(session)) {
      String source = result.getRecordSource();
      String study = result.getValue(session, "SYUI");
      Helper.DEBUG("PriorToolbox.doRetrieve", "checking prior " + study + "(" + source + ")");
      try {
        if (ObsolescenceInfo.isStudyObsolete(study)) {
          continue;
        }
      } catch (Throwable e) {
      }
      if (retrieveManager.isAutoRetrieveStudy(study)) {
        Helper.DEBUG("PriorToolbox.doRetrieve", "is an autoretrieve study");
        String device = result.getValue(session, "RSRC");
        String retrieveAE = result.getValue(session, "REAE");
        Helper.DEBUG("PriorToolbox.doRetrieve", "device:" + device + " retrieveAE:" + retrieveAE);
        if ("ARCHIVE".equals(source)) {
          boolean AEproblem = false;
          // Studies already staged from the archive are skipped without any retrieve.
          if (!isStagedArchive(study)) {
            device = getRetrieveDevice(device, retrieveAE);
            if (device == null) {
              AEproblem = true;
            }
            if (AEproblem) {
              runRes = DcActionImpl.RunResult.FAIL;
              continue;
            }
            archiveStudies.setProperty(study, device);
          }
        } else if ("QR".equals(source)) {
           Helper.DEBUG("doRetrieve QR runs" + study);    
          try {
            // Each QR study assigns `runRes` directly: OK on success, RETRY on failure.
            if (!isStagedQR(study)) {
               Helper.DEBUG("PriorToolbox.doRetrieve", "calling startRetrieveFromQR for " + study);
              runRes = startRetrieveFromQR(device, study, session, context) ? DcActionImpl.RunResult.OK : DcActionImpl.RunResult.RETRY;
            }
          }
          catch (IOException e) {
           
            Helper.DEBUG("PriorToolbox.doRetrieve", Helper.throwable2String(e));
          }
        } else if ("LOCAL".equals(source)) {
          // Local studies are not fetched; an unage task is scheduled with no device.
          scheduleUnAge(context, study, null);
        }
      }
    }

    // The batch call is made only when at least one archive study was collected.
    if (!archiveStudies.isEmpty()) {
      if (!startRetrieveFromArchive(session, context, archiveStudies, forceLocal)) {
        runRes = DcActionImpl.RunResult.RETRY;
      }
    }

    return runRes;

  }

  /**
   * Possible results of `checkStudyStatus`.
   */
  public enum AutoRetrieveStatus {
    NOT_IN_DB,
    NO_AUTORETRIEVE,
    DO_AUTORETRIEVE
  }

  /**
   * The threshold is `RetrievePriorOrderStatus` from the `PRIOR_ORDER_CFG` file. It defaults to 0,
   * and a parse failure also leaves it at 0. The lookup matches only rows with `Dcstudy_D='no'`.
   * Example: with threshold 50, a MAINST of 40 gives NO_AUTORETRIEVE, while 50 or more gives
   * DO_AUTORETRIEVE. SQL errors propagate to the caller.
   */
  public static AutoRetrieveStatus checkStudyStatus(String parStudy) throws SQLException {
    IMEnv.debugLog("AutoRetrieve: check Status for " + parStudy);
    // check, if current state is ok to start Retrieve
    int configuredOrderStatus = 0;
    try {
      configuredOrderStatus = Integer.parseInt(IMEnv.getConfigProperty(IMEnvBase.getEnv("PRIOR_ORDER_CFG"), "RetrievePriorOrderStatus", "0"));
    } catch (Throwable e) {
    }
    PreparedStatement psStudy = IMEnv.getDB().prepareStatement("select MAINST from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=? and Dcstudy_D='no'");
    psStudy.setString(1, parStudy);
    ResultSet rsStudy = psStudy.executeQuery();
    if (!rsStudy.next()) {
      rsStudy.close();
      // Study is not in database, so we cannot determine, whether AutoRetrieve should be started
      return AutoRetrieveStatus.NOT_IN_DB;
    }
    int mainst = rsStudy.getInt("MAINST");
    rsStudy.close();

    if (mainst < configuredOrderStatus) {
      // configuration states, to not retrieve prior at this time
      IMEnv.debugLog("AutoRetrieve: Prior Retrieve should not be started for " + parStudy + " [" + configuredOrderStatus + "]");
      return AutoRetrieveStatus.NO_AUTORETRIEVE;
    }
    IMEnv.debugLog("AutoRetrieve: start Prior Retrieve for " + parStudy + " [" + configuredOrderStatus + "]");
    return AutoRetrieveStatus.DO_AUTORETRIEVE;

  }

  /**
   * A null `storestate` is loaded here, and an IMException from loading propagates. Studies marked
   * Retrieved or FromQR with "yes" start no task. ProcessMode comes from the store state, then
   * from `self.rec`, then defaults to "Process". Unless it is "Database", an `autoretrieve`
   * reference is added to the study's STUDYDB counter before the `AUTO_RETRIEVE` child task is
   * created with the study as its `-s` argument.
   */
  public static void startAutoretrieving(IMScriptContext context, String study, StoreState storestate) throws IMException {
    if (storestate == null) {
      storestate = new StoreState(study);
      storestate.load();
    }
    if ("yes".equals(storestate.getAttribute("Retrieved")) || "yes".equals(storestate.getAttribute("FromQR")) )
      return;
    String processMode = storestate.getAttribute("ProcessMode", IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec", "ProcessMode", "Process"));
    if (!"Database".equals(processMode)) {
      ReferenceCounter.addReference("STUDYDB", study, "autoretrieve");
    }
    context.createChildTask("AUTO_RETRIEVE", Helper.convertPathForJavaTask(IMEnvBase.getEnv("PRIOR_HOME")) + ".AutoRetrieve -s \"" + study + "\"");
  }

  /**
   * Null, non-numeric and zero or negative values all give false, e.g. "0" is false and "3" is
   * true.
   */
  private static boolean isPositive(String num) {
    try {
      return (Integer.parseInt(num) > 0);
    } catch (Throwable e) {
      return false;
    }
  }
  /**
	 * Takes given String text which may contain substitution marks such as $$DATE$$.
	 * All substitution marks will be replaced by the HTML encoded display text of the
	 * field value from pfds. The resulting string will be returned.
	 * Runtime exceptions are rethrown, other exceptions are ignored.
	 * @param session session object, needed to properly process field values, may be null 
	 * @param text a string containing substitution marks
	 * @param pfds fields accessor
	 * @return substituted string
	 */
	private static String substituteFields(Session session, String text, FieldValueProvider pfds) {
		if (text == null) {
			return null;
		}

		StringBuffer txt = new StringBuffer(64);
		int p, q, pos = 0;

		try {
			// Each `$$` starts a mark whose colid runs to the next `$$`. For `$$PANM$$ -
			// $$MODY$$`, colid PANM is read first, then the literal " - ", then MODY.
			while (-1 != (p = text.indexOf("$$", pos))) {
				q = text.indexOf("$$", p + 2);
				// With no closing `$$`, `q` is -1 and `substring` throws
				// StringIndexOutOfBoundsException, which is a RuntimeException and so is rethrown.
				String colid = text.substring(p + 2, q);
				if ( colid.length() != 4 ) {
					throw new RuntimeException("Invalid COLID in TimeLineCell content (" + text + "): " + colid);
				}
				String val = pfds.getValue(session, colid);
				txt.append(text.substring(pos, p));
				// A null field value drops the mark, but the literal text before it is kept.
				if ( val != null)
					txt.append(Helper.htmlEncode(IMType.getTypeForColid(colid).displayText(session, val)));
				pos = q + 2;
			}
		} catch (Throwable th) {
			// Any other throwable ends substitution silently; text from `pos` onward, including
			// marks not yet processed, is then appended verbatim.
			if (th instanceof RuntimeException) {
				throw (RuntimeException) th;
			}
		}

		// Copies the literal text after the last mark.
		if (pos < text.length())
			txt = txt.append(text.substring(pos));
		return txt.toString();
	}
  
  /**
   * A failure while reading notes is logged and counted as having no note.
   */
  private static boolean hasNote(String study) {
    try {
      return StudyNotes.getNotes(study).size() > 0;
    } catch (Throwable th) {
      Helper.ERRORLOG("Collecting notes for study " + study + " failed: " + Helper.toString(th));
      return false;
    }
  }

  /**
   * Without details, only the study count and completeness flag are returned. With details, each
   * repeat index is read into a `PriorDescriptor`, and the list is sorted newest first. Each
   * descriptor is then copied into a `PriorRec` keyed by study UID. Finally, a global worklist
   * filtered on all prior UIDs decides which records are marked accessible.
   */
  public static PatientFolder getPatientFolder(Session session, String syui, String httpXHost, boolean localOnly, boolean collectDetails) throws IMException {
    Helper.DEBUG("PriorToolbox.getPatientFolder(syui=" + syui + ",localOnly=" + localOnly + ",collectDetails=" + collectDetails + ")");
    List<PriorDescriptor> result = new ArrayList<>();
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    ListDescriptor listDescriptor = tb.getListDescriptor();

    PatientFolderDataSource patientFolderDS = new PatientFolderDataSource(session, listDescriptor, syui, localOnly);

    // build result array
    int studyCollectionSize = patientFolderDS.getRepeatCount(session, null);
    if (!collectDetails) {
      PatientFolder patientFolder = new PatientFolder(studyCollectionSize);
      patientFolder.setComplete(patientFolderDS.isComplete());
      return patientFolder;
    }

    Set<String> priorSyuis = new HashSet<>();
    for (int i = 0; i < studyCollectionSize; i++) {
      // The repeat pointer must be set before the `getValue` calls below, since they read the row
      // it points to.
      patientFolderDS.setRepeatPointer(session, null, i);
      String studyUID = patientFolderDS.getValue(session, "SYUI");
      priorSyuis.add(studyUID);
      PriorDescriptor desc = new PriorDescriptor();
      desc.setStyiuid(studyUID);
      desc.setCellid(patientFolderDS.getRecordSource() + "_" + studyUID);
      desc.setBase(studyUID.equals(patientFolderDS.getBaseStudy()));
      // Type rule: any non-LOCAL source is "Remote", a local order is "Order", and everything else
      // is "Study".
      if (!"LOCAL".equals(patientFolderDS.getRecordSource())) {
        desc.setType("Remote");
      } else if (OperToolbox.isOrder(studyUID)) {
        desc.setType("Order");
      } else {
        desc.setType("Study");
      }
      desc.setStat(patientFolderDS.getValue(session, "STAT"));

      // A prior counts as final when the assign value suited to its RPST equals the last EP-range
      // assign value.
      String suitableAssignValue = IMTypeos.getSuitableAssignValue((patientFolderDS.getValue(session, "RPST")));
      String lastAssignValue = String.valueOf(IMTypeos.getLastEPRangesAssignValue());
      if( (suitableAssignValue != null) && (lastAssignValue != null) ){
        desc.setFinal(lastAssignValue.equals(suitableAssignValue));
      }else{
        desc.setFinal(false);
      }

      desc.setRelevant(patientFolderDS.isRelevant(studyUID));
      desc.setSameBodypart(Helper.equals(patientFolderDS.getBaseValue(session, "BDYP"), patientFolderDS.getValue(session, "BDYP")));
      desc.setSameModality(Helper.equals(patientFolderDS.getBaseValue(session, "MODY"), patientFolderDS.getValue(session, "MODY")));
      desc.setHasKeyImages(isPositive(patientFolderDS.getValue(session, "KIMG")));
      desc.setHasAttachment(isPositive(patientFolderDS.getValue(session, "ATNM")));
      // Note lookups are skipped when the data source is limited to local studies.
      desc.setHasNote(patientFolderDS.isLocalOnly() ? false : hasNote(studyUID));
      desc.setDisplayStr(substituteFields(session, "$$PANM$$ - $$MODY$$ - $$DATE$$", patientFolderDS));
      String perLoad = patientFolderDS.getValue(session, "LOAD");
      // A blank or missing LOAD gives null; any other value must parse as an integer.
      desc.setPercentLoaded( ( (perLoad == null) || perLoad.isBlank()) ? null : Integer.valueOf(perLoad));

      if (!"LOCAL".equals(patientFolderDS.getRecordSource())) {
        desc.setArchiveDevice(patientFolderDS.getValue(session, "RSRC"));
      } else {
        desc.setArchiveDevice(null);
      }
      desc.setDate(patientFolderDS.getValue(session, "DATE"));
      desc.setBodypart(patientFolderDS.getValue(session, "BDYP"));
      desc.setModality(patientFolderDS.getValue(session, "MODY"));
      desc.setDescription(patientFolderDS.getValue(session, "DSCR"));

      result.add(desc);
    }
    result.sort(PriorToolbox::sortByDate);
    // A LinkedHashMap keeps the sorted order. A repeated UID replaces the earlier record but keeps
    // its first position.
    Map<String,PriorRec> recordList = new LinkedHashMap<>();
    for (PriorDescriptor pd : result) {
      PriorRec rec = new PriorRec();
      rec.setStudyUID(pd.getStyiuid());
      try {
        // When the source study differs from the UID, the record is marked as a shortcut to that
        // study. An SQL failure is logged and the record is kept without a shortcut.
        String sourceStudy = StudyToolbox.getSourceStudyDB( pd.getStyiuid());
        if (!sourceStudy.equals(pd.getStyiuid())) {
          rec.setShortcut(true);
          rec.setSourceStudy(sourceStudy);
        }
      } catch ( java.sql.SQLException e ) {
        Helper.ERRORLOG(e.getMessage());
        e.printStackTrace();
      }
      rec.setCellid(pd.getCellid());
      rec.setBase(pd.isBase());
      rec.setType(pd.getType());
      rec.setStat(pd.getStat());
      rec.setFinal(pd.isFinal());
      rec.setRelevant(pd.isRelevant());
      rec.setSameBodypart(pd.isSameBodypart());
      rec.setSameModality(pd.isSameModality());
      rec.setHasKeyImages(pd.isHasKeyImages());
      rec.setHasAttachment(pd.isHasAttachment());
      rec.setHasNote(pd.isHasNote());
      rec.setDisplayStr(pd.getDisplayStr());
      rec.setArchiveDevice(pd.getArchiveDevice());
      rec.setDate(pd.getDate());
      rec.setBdyp(pd.getBodypart());
      rec.setMody(pd.getModality());
      rec.setDescription(pd.getDescription());
      rec.setPercentLoaded(pd.getPercentLoaded());
      if ("Study".equals(pd.getType())) {
        rec.setHref(httpXHost.replaceFirst("http", "erad") + "/appendStudy?cStudy=" + pd.getStyiuid());
      } else {
        rec.setHref(null);
      }
      rec.setPartial(true); // only the fields needed for the timeline cells were collected
      recordList.put(rec.getStudyUID(), rec);
    }

    // determine which of the priors are accessible for the user
    TableDescriptorImpl tdesc = new TableDescriptorImpl();
    // Builds a worklist restricted to the prior UIDs, joined with `;`, solely to ask which of them
    // the user may access.
    WorklistTableParamsImpl tparams = new WorklistTableParamsImpl(session.getUser().getUserId());
    tparams.setDefaultFields(EditToolbox.allDbColids.toArray(new String[0]));
    // With no priors, no SYUI filter is set.
    if (!priorSyuis.isEmpty()) {
      Properties filters = new Properties();
      filters.setProperty("SYUI", String.join(";", priorSyuis));
      tparams.setDefaultFilters(filters);
    }
    tdesc.setTableParams(tparams);
    WorklistResult wrs = new WorklistResultImpl(session, tdesc);
    wrs.setGlobal(true);
    
    for (Map.Entry<String,PriorRec> entry : recordList.entrySet()) {
        if (wrs.isInAccessList(entry.getKey())) {
          entry.getValue().setAccessible(true);
        } else {
          entry.getValue().setAccessible(false);
        }
    }

    // pack result into a PatientFolder to return it
    PatientFolder patientFolder = new PatientFolder(recordList);
    patientFolder.setComplete(patientFolderDS.isComplete());
    return patientFolder;
  }

  // used in the above source
  public static int sortByDate(PriorDescriptor p1, PriorDescriptor p2) {
    Calendar cal1 = new TimeStamp(p1.getDate()).getCalendar();
    Calendar cal2 = new TimeStamp(p2.getDate()).getCalendar();
    if (cal1 == null) {
      return 1;
    }
    return cal1.before(cal2) == true ? 1 : -1;
  }
  
  /**
   * Maps an unage setting string to a mode and its message resource key.
   */
  public enum UnageMode {
    NONE("none", "UNAGE_MODE_NONE"),
    LRU_ONLY("lruonly", "UNAGE_MODE_LRU_ONLY"),
    SYSTEM("system", "UNAGE_MODE_SYSTEM");

    String    configValue;
    String    msgResource;
    static UnageMode defaultValue = SYSTEM;
    
    UnageMode( String configValue, String msgResource) {
      this.configValue  = configValue;
      this.msgResource  = msgResource;
    }

    public String getConfigValue() { return configValue; }
    public String getMessageResource() { return msgResource; }

    /**
     * Matching ignores case, so "LRUONLY" gives LRU_ONLY; null or unrecognised values give SYSTEM.
     */
    public static UnageMode fromConfig( String value) {
      if (value == null )
        return defaultValue;
 
      for (UnageMode mode: UnageMode.values()) {
        if (value.equalsIgnoreCase(mode.configValue)) {
          return mode;
        }
      }
      return defaultValue;
    }
  }

  /**
   * Builds the child-task command `<PRIOR_HOME path>.UnAgeStudy -s "<study>"`, appending `-d
   * "<device>"` only when a device is given, and starts it as `UNAGE_STUDY`.
   */
  public static void scheduleUnAge( IMScriptContext context, String study, String device) {
    StringBuilder cmd = new StringBuilder(256);
    cmd.append( Helper.convertPathForJavaTask( IMEnvBase.getEnv( "PRIOR_HOME")));
    cmd.append( ".UnAgeStudy");
    cmd.append( " -s \"").append( study).append( "\"");
    if (device != null) {
      cmd.append( " -d \"").append( device).append( "\"");
    }
    context.createChildTask( "UNAGE_STUDY", cmd.toString());
  }

  /**
   * Uses the RMI peer as the device argument and always reports TRUE once the task is scheduled.
   */
  public static Boolean rmiScheduleUnAge( RMIContext rmiContext, IMScriptContext taskContext, String study) {
    PriorToolbox.scheduleUnAge( taskContext, study, rmiContext.getPeer());
    return Boolean.TRUE;
  }

  /**
   * PACS is always first, followed by the ids of webservice devices flagged for prior relevancy,
   * in the order the settings return them. If the settings lookup throws UserlandException, only
   * PACS is returned.
   */
  public static List<String> getPriorProviders() {
    List<String> relevancyProviders = new LinkedList<>();

    relevancyProviders.add(PriorToolbox.DEFAULT_RELEVANCY_PROVIDER);

    SettingsFacade settings = (SettingsFacade) Connector.getInstance().get((Caller) SettingsFacade.Caller);
    List<WebserviceDevice> wsDevices = null;
    try {
      wsDevices = settings.getWebserviceDevices();
    } catch (UserlandException e) {

    }
    if (wsDevices != null) {
      for (WebserviceDevice wd : wsDevices) {
        if (wd.getPriorRelevancy()) {
          relevancyProviders.add(wd.getId());
        }
      }
    }
    return relevancyProviders;
  }
}
