/*
 * Static helpers for prior studies. getPriorResult asks the table broker for a relevant-study
 * result. doRetrieve walks such a result and, for each auto-retrieve study, starts an archive
 * retrieve, a query/retrieve (QR) fetch or an unage task, depending on the record source. Staging
 * is checked through StoreState attributes and STUDYDIR reference counters, and auto-retrieve is
 * gated by a study status read from the database. getPatientFolder builds the folder data shown to
 * the client. The static logger and retrieve-config reader are shared by all callers, and each
 * user of the reader calls checkAndLoad before getConfiguration.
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
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.util.ServerCfg;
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
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.PatientFolderDataSource;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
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

public class PriorToolbox
{
	static Syslog m_Logger = null;

	public static final String DEFAULT_RELEVANCY_PROVIDER = "PACS";
	static {
		// Both statics are set here once, when the class is first loaded, so every later call
		// shares the same logger and config reader.
		m_Logger = new Syslog("PriorToolbox", 0, IMEnvBase.getEnv("LOG_FACILITY"));
		m_retrieveConfigReader = new PriorRetrieveConfigReader(ServerCfg.PRIORRETRIEVE.pathString());
	}
	/**
	 * Assigned in the static block above, which Java allows before the declaration; since this
	 * declaration has no initializer, that assignment is kept.
	 */
	public static PriorRetrieveConfigReader m_retrieveConfigReader;

	public static boolean startRetrieveFromArchive(Session session, IMScriptContext context, Properties studies,
			boolean forceLocal) {
		// forceLocal always wins; otherwise admins get STAGED and everyone else NONE.
		final ForceMode forceMode = forceLocal ? ForceMode.LOCAL
				: session.getRights().hasAdminRight() ? ForceMode.STAGED : ForceMode.NONE;

		ArchiveRetrieve archiveRetrieve = new ArchiveRetrieve(session, context, null, forceMode);
		// Returns true only when getStudies returns null; doRetrieve turns false into RETRY.
		return (null == archiveRetrieve.getStudies(session, studies));
	}

	public static boolean isStagedArchive(String study) {
		StoreState storestate = new StoreState(study);
		// A failed load is ignored, so the attribute lookup below falls back to its default "None"
		// and the study counts as not staged.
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
	 * True if any STUDYDIR referrer of the study has the form qr_..._get, for example
	 * "qr_host1_get", whatever the host; an IOException goes to the caller.
	 */
	public static boolean isStagedQR(String study) throws IOException {
		ReferenceCounter refCount = new ReferenceCounter("STUDYDIR", study);
		refCount.load();
		Enumeration<String> e = refCount.referrers();
		while (e.hasMoreElements()) {
			String reference = e.nextElement();
			if (reference.startsWith("qr_") && reference.endsWith("_get")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike the overload above, this one matches one exact referrer: for qrHost "pacs2" it looks
	 * for "archive_pacs2_get".
	 */
	public static boolean isStagedQR(String study, String qrHost) {
		ReferenceCounter refCount = new ReferenceCounter("STUDYDIR", study);
		refCount.load();
		return refCount.containsReferrer("archive_" + qrHost + "_get");
	}

	public static boolean startRetrieveFromQR(String device, String study, Session session,
			IMScriptContext context)  {
		// Admins force a retrieve even when the study is already staged for this device.
		boolean doForce = session.getRights().hasAdminRight();
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
				"select DEVICE from " + IMEnvBase.getEnv("DEVSERVTBL") + " where DEVICE=? and SERVICE='ARtv'", device);
					ResultSet rs = sps.executeQuery()) {
			// No row means the device has no ARtv service entry, so the retrieve is refused.
			if (rs.next() == false) {
				m_Logger.syslog(3, "Image server not found ");
				return (false);
			}
		} catch (Throwable th) {
			// Lookup failures are only logged; the method goes on to the staging check and the
			// retrieve.
			m_Logger.syslog(3, "Exception in startRetrieveFromQR() [1] " + th.toString());
		}

		if (isStagedQR(study, device) && !doForce) {
			return (true);
		}
		try {
			// A successful call returns true and an IMGeneralException returns false; doRetrieve
			// maps these to OK and RETRY.
			QRToolbox.retrieveStudy(context, study, "SELF", device, null, 
					session.getUser().getUserId());
			return (true);
		} catch(IMGeneralException imgEx) {
			m_Logger.syslog(3, "Exception in startRetrieveFromQR() [2] "  + imgEx.getMessage());
			return (false);
		}
	}

	public static String[] getFields(String[] cFields) {
		String[] defaultFields = { "DATE", "PANM", "STAT", "MODY", "DSCR", "PHRF", "PHRD", "SYUI", "NIMG", "BDYP" };
		// Null input yields the fixed ten-column default; any other input is decomposed by the
		// table broker.
		if (cFields == null)
			return (defaultFields);
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		return (tb.decomposeFields(cFields));
	}

	/**
	 * cTableParams is preferred and cBack is only used when cTableParams is null; a non-null
	 * cTableParams without either key returns defaultSort without looking at cBack.
	 */
	public static String[] getSorts(String cTableParams, String cBack, String[] defaultSort) {
		String parBack = cTableParams;
		if (parBack == null) {
			parBack = cBack;
			if (parBack == null)
				return (defaultSort);
		}

		String parSorts = null;
		int posBegin = parBack.indexOf("cSorts=");
		if (posBegin == -1) {
			posBegin = parBack.indexOf("cContext=");
			if (posBegin == -1)
				return (defaultSort);
			// Skips the nine characters of "cContext=".
			posBegin += 9;
			int posEnd = parBack.indexOf('&', posBegin);
			if (posEnd == -1)
				parSorts = parBack.substring(posBegin);
			else
				parSorts = parBack.substring(posBegin, posEnd);
		} else {
			// Skips the seven characters of "cSorts="; the value runs up to the next '&' or the
			// end of the string.
			posBegin += 7;
			int posEnd = parBack.indexOf('&', posBegin);
			if (posEnd == -1)
				parSorts = parBack.substring(posBegin);
			else
				parSorts = parBack.substring(posBegin, posEnd);
		}

		StringTokenizer stk = null;
		try {
			// Example: "x=1&cSorts=d_DATE%2CPANM&y=2" yields "d_DATE%2CPANM", which decodes to
			// ["d_DATE", "PANM"]; an empty value yields a zero-length array, and a decode failure
			// yields defaultSort.
			stk = new StringTokenizer(Helper.URLDecodeUTF8(parSorts), ",");
		} catch (Throwable t) {
			return (defaultSort);
		}
		String[] retSorts = new String[stk.countTokens()];
		for (int i = 0; i < retSorts.length; i++)
			retSorts[i] = stk.nextToken();
		return (retSorts);
	}

	public static TableParams createTableParams(ListDescriptor listDescriptor) {
		String[] defaultFields = getFields(null);
		String[] defaultSort = {"d_DATE"};
		// These request parameter names are registered as extras on the params.
		String[] extraParams = new String[] { "cStudy", "cRelevName", "cLocalOnly", "cOpenSingle", "cBack" };
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		// Defaults are page 1, 20 rows, the default field list and ascending-key d_DATE as the
		// default sort.
		RelevantTableParams tparams = tb.getRelevantTableParams(listDescriptor);
		tparams.setDefaultFields(defaultFields);
		tparams.setDefaultSort(defaultSort);
		tparams.setDefaultPage(1);
		tparams.setDefaultPageSize(20);
		tparams.setExtraParams(extraParams);
		return (tparams);
	}

	public static TableParams createRelevantTableParams(ListDescriptor listDescriptor) {
		TableParams tparams = createTableParams(listDescriptor);
		// Sets the active sort as well as the default one, so the result is ordered by d_DATE even
		// before any sort is requested.
		tparams.setSort(new String[] {
			"d_DATE"			
		});
		return tparams;
	}

	public static RelevantResult getPriorResult(Session session, ListDescriptor listDescriptor, String study, 
			TableParams tparams, final int mode, String[] extraFields, boolean isPrefetch) {
		// Reloads the retrieve configuration if needed, so that the fields and the field manager
		// below are current.
		m_retrieveConfigReader.checkAndLoad();
		final PriorRetrieveConfig retrieveConfig = (PriorRetrieveConfig)m_retrieveConfigReader.getConfiguration();

		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		// A set removes duplicates between the three fixed keys (SYUI, ACCN, PAID), the configured
		// fields and the caller's extra fields.
		final Set<String> reqFields = new HashSet<>();
		reqFields.add("SYUI");
		reqFields.add("ACCN");
		reqFields.add("PAID");
		reqFields.addAll(Arrays.asList(retrieveConfig.getFields()));
		if (extraFields != null)
			reqFields.addAll(Arrays.asList(extraFields));
		if (tparams == null)
			tparams = PriorToolbox.createTableParams(listDescriptor);
		return tb.getRelevantResult(retrieveConfig.getFieldManager(), tparams, mode, reqFields.toArray(new String[0]), session, study, isPrefetch);
	}

	public static RelevantResult getPriorResultForAutoRetrieve(Session session, ListDescriptor listDescriptor,
			String study) {
		// Uses freshly created table params, mode 2, no extra fields and no prefetch.
		return (getPriorResult(session, listDescriptor, study, /* tparams */ null, 2, null, false));
	}

	/**
	 * source has the form device@server, and the server defaults to this node's own id; a blank
	 * aeTitles or an unknown server returns source unchanged, and null from the device mapping is
	 * returned as null.
	 */
	public static String getRetrieveDevice(String source, String aeTitles) {
		if (aeTitles == null || aeTitles.isBlank()) 
			return source;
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
		if (dd == null)
			return source;
		// The full source string, not the part before '@', is passed on; for example, source
		// "ct1@srvA" mapped to "ct1b" gives "ct1b@srvA".
		String newDevice = dd.getRetrieveDevice(source, aeTitles);
		if (newDevice == null)
			return null;
		return newDevice + "@" + server;
	}
	public static DcActionImpl.RunResult doRetrieve(Session session, IMScriptContext context, String origStudy, RelevantResult result,
			boolean forceLocal) {
		m_retrieveConfigReader.checkAndLoad();
		// The manager must process the whole result before isAutoRetrieveStudy is asked about
		// single studies; a processing error ends the run with RETRY before any retrieve starts.
		PriorRetrieveManager.SinglePriorRetrieveManager retrieveManager = PriorRetrieveManager.createSingleRetrieveManager(session, origStudy);
		final String error = retrieveManager.process(result, session);
		if (error != null) {
			Helper.ERRORLOG("An error occurred while collecting prior studies for " + origStudy + " (" + error + ")");
			return DcActionImpl.RunResult.RETRY;
		}
		DcActionImpl.RunResult runRes = DcActionImpl.RunResult.OK;
		Properties archiveStudies = new Properties();
		// result is consumed by this loop; runRes starts as OK and is downgraded as problems show
		// up.
		while (result.next(session)) {
			final String source = result.getRecordSource();
			final String study = result.getValue(session, "SYUI");
			Helper.DEBUG("PriorToolbox.doRetrieve", "checking prior " + study + "(" + source + ")");
			try {
				// Obsolete priors are skipped; if the obsolescence check itself fails, the study
				// is still considered.
				if (ObsolescenceInfo.isStudyObsolete(study)) {
					continue;
				}
			} catch (Throwable e) {
				// ignore
			}
			if (retrieveManager.isAutoRetrieveStudy(study)) {
				Helper.DEBUG("PriorToolbox.doRetrieve", "is an autoretrieve study");
				String device = result.getValue(session, "RSRC");
				String retrieveAE = result.getValue(session, "REAE");
				Helper.DEBUG("PriorToolbox.doRetrieve","device:" + device + " retrieveAE:" + retrieveAE);
				// Archive studies are only collected here, as study-to-device entries, and fetched
				// in one batch after the loop; already staged ones are left out.
				if ("ARCHIVE".equals(source)) {
					final boolean isStaged = isStagedArchive(study);
					boolean AEproblem = false;
					if (!isStaged) {
						device = getRetrieveDevice(device, retrieveAE);
						// A null device means the AE-title mapping failed: the run is marked FAIL
						// and the study is not queued.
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
					Helper.DEBUG("doRetrieve QR runs"+study);
					try {
						// A study that already has a qr_..._get referrer is skipped; an
						// IOException from that check is only logged, and that study is not
						// retrieved.
						if (isStagedQR(study)) {
							continue;
						}
						Helper.DEBUG("PriorToolbox.doRetrieve", "calling startRetrieveFromQR for " + study);
						// runRes takes the outcome of this QR start and replaces any value set
						// earlier in the loop.
						runRes = startRetrieveFromQR(device, study, session, context) ? DcActionImpl.RunResult.OK : DcActionImpl.RunResult.RETRY;
					} catch (IOException e) {
						Helper.DEBUG("PriorToolbox.doRetrieve", Helper.throwable2String(e));
					}
				} else if ("LOCAL".equals(source)) {
					// Local studies are not fetched; an unage child task is scheduled instead,
					// with no device.
					scheduleUnAge(context, study, null);
				}
			}
		}

		if (!archiveStudies.isEmpty()) {
			// A failed batch start sets RETRY, whatever the loop decided before.
			if (!startRetrieveFromArchive(session, context, archiveStudies, forceLocal))
				runRes = DcActionImpl.RunResult.RETRY;
		}
		return runRes;
	}

	public static enum AutoRetrieveStatus {NOT_IN_DB, NO_AUTORETRIEVE, DO_AUTORETRIEVE};

	/**
	 * Example: with RetrievePriorOrderStatus 50, a study whose MAINST is 30 gives NO_AUTORETRIEVE
	 * and one with 50 gives DO_AUTORETRIEVE; a missing or unparsable setting counts as 0.
	 */
	public static AutoRetrieveStatus checkStudyStatus(String parStudy) throws SQLException {
		IMEnv.debugLog("AutoRetrieve: check Status for " + parStudy);
		int configuredOrderStatus = 0;
		try {
			configuredOrderStatus = Integer.parseInt(IMEnv.getConfigProperty(ServerCfg.ORDER.pathString(), "RetrievePriorOrderStatus", "0"));
		} catch (Throwable e) {
		}
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
				"select MAINST from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=? and Dcstudy_D='no'", parStudy);
			ResultSet rsStudy = sps.executeQuery())
		{
			// Only rows with Dcstudy_D='no' count, so a study whose only row has another value
			// reports NOT_IN_DB; an SQLException reaches the caller.
			if (rsStudy.next() == false)
				return AutoRetrieveStatus.NOT_IN_DB;
			else {
				if (rsStudy.getInt("MAINST") < configuredOrderStatus) {
					IMEnv.debugLog("AutoRetrieve: Prior Retrieve should not be started for " + parStudy + " [" + configuredOrderStatus + "]");
					return AutoRetrieveStatus.NO_AUTORETRIEVE;
				}
			}
		}
		IMEnv.debugLog("AutoRetrieve: start Prior Retrieve for " + parStudy + " [" + configuredOrderStatus + "]");
		return AutoRetrieveStatus.DO_AUTORETRIEVE;
	}

	public static void startAutoretrieving(IMScriptContext context, String study, StoreState storestate) throws IMException {
		// Without a supplied state the study's state is loaded here, and a load failure reaches
		// the caller as IMException.
		if (storestate == null) {
			storestate = new StoreState(study);
			storestate.load();
		}
		// Studies already marked Retrieved or FromQR get no second auto-retrieve.
		if ("yes".equals(storestate.getAttribute("Retrieved")) ||
				"yes".equals(storestate.getAttribute("FromQR")))
			return;
		// The study's own ProcessMode wins; otherwise the self.rec setting is used, and "Process"
		// when that is missing too.
		final String processMode = storestate.getAttribute("ProcessMode",
				IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "ProcessMode", "Process"));
		// Outside Database mode the study gains an "autoretrieve" STUDYDB reference before the
		// child task is created.
		if (!"Database".equals(processMode))
			ReferenceCounter.addReference("STUDYDB", study, "autoretrieve");
		context.createChildTask("AUTO_RETRIEVE", 
				Helper.convertPathForJavaTask(IMEnvBase.getEnv("PRIOR_HOME")) + ".AutoRetrieve -s \"" + study + "\"");
	}

	/**
	 * Each mode pairs its configuration spelling with a message resource key.
	 */
	public enum UnageMode {
		NONE("none", "UNAGE_MODE_NONE"),
		LRU_ONLY("lruonly", "UNAGE_MODE_LRU_ONLY"),
		SYSTEM("system", "UNAGE_MODE_SYSTEM");

		String configValue;
		String msgResource;
		static UnageMode defaultValue = SYSTEM;
		UnageMode(String configValue, String msgResource) {
			this.configValue = configValue;
			this.msgResource = msgResource;
		}
		public String getConfigValue() {
			return configValue;
		}
		public String getMessageResource() {
			return msgResource;
		}
		/**
		 * Case-insensitive on the configuration spelling, so "LRUONLY" gives LRU_ONLY; null or an
		 * unknown text gives SYSTEM.
		 */
		public static UnageMode fromConfig(String value) {
			if (value == null)
				return defaultValue;
			for (UnageMode mode : values()) {
				if (value.equalsIgnoreCase(mode.configValue))
					return mode;
			}
			return defaultValue;
		}
	};

	/**
	 * Null, non-numeric, zero and negative input all give false.
	 */
	private static boolean isPositive(String num) {
		try {
			return Integer.parseInt(num) > 0;
		} catch (Throwable e) {
			// ignore
		}
		return false;
	}

	/**
	 * Replaces each $$XXXX$$ placeholder with the HTML-encoded display text of that column's
	 * value; a null value drops the placeholder. Example: "$$PANM$$ - $$MODY$$" becomes the two
	 * display values joined by " - ".
	 */
	private static String substituteFields(Session session, String text, FieldValueProvider pfds)
	{
		if (text == null)
			return null;
		StringBuffer txt = new StringBuffer(64);
		int pos = 0;
		try {
			for (int p, q; -1 != (p = text.indexOf("$$", pos)); ) {
				q = text.indexOf("$$", p + 2);
				String colid = text.substring(p + 2, q);
				// A column id must be exactly four characters; any other id throws, and so does an
				// unclosed "$$" when the substring fails.
				if (colid.length() != 4) {
					throw new RuntimeException("Invalid COLID in TimeLineCell content (" + text + "): " + colid);
				}
				String val = pfds.getValue(session, colid);
				txt.append(text.substring(pos, p));
				if (val != null)
					txt.append(Helper.htmlEncode(IMType.getTypeForColid(colid).displayText(session, val)));
				pos = q + 2;
			}
		}catch (Throwable th) {
			// Runtime exceptions propagate; other throwables end the scan, and the rest of the
			// text from pos is then copied unchanged.
			if (th instanceof RuntimeException)
				throw (RuntimeException)th;
		}
		// Copies the literal text after the last placeholder.
		if (pos < text.length())
			txt = txt.append(text.substring(pos));
		return txt.toString();
	}

	private static boolean hasNote(String study) {
		try {
			// A failed note lookup is logged and counted as no note.
			return (StudyNotes.getNotes(study).size() > 0);
		} catch (Throwable th) {
			Helper.ERRORLOG("Collecting notes for study " + study + " failed: " + Helper.toString(th));
			return false;
		}
	}

	public static PatientFolder getPatientFolder(Session session, final String syui, final String httpXHost, final boolean localOnly, final boolean collectDetails) throws IMException {
		Helper.DEBUG("PriorToolbox.getPatientFolder" +
				"(syui="+syui+",localOnly="+localOnly+",collectDetails="+collectDetails+")");
		final List<PriorDescriptor> result = new ArrayList<>();
		final Set<String> priorSyuis = new HashSet<>();
		
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		final ListDescriptor listDescriptor = tb.getListDescriptor();
		PatientFolderDataSource patientFolderDS = new PatientFolderDataSource(session, listDescriptor, syui, localOnly);
		int studyCollectionSize = patientFolderDS.getRepeatCount(null);
		// Without details the folder only carries the study count and the completeness flag, and
		// no record is built.
		if (!collectDetails) {
			PatientFolder patientFolder = new PatientFolder(studyCollectionSize);
			patientFolder.setComplete(patientFolderDS.isComplete());
			return patientFolder;
		}

		for (int i = 0; i < studyCollectionSize; i++) {
			patientFolderDS.setRepeatPointer(null, i);
			final String studyUID = patientFolderDS.getValue(session, "SYUI");
			priorSyuis.add(studyUID);
			final PriorDescriptor desc = new PriorDescriptor();
			desc.setStyiuid(studyUID);
			// The cell id joins record source and UID, for example "LOCAL_1.2.3".
			desc.setCellid(patientFolderDS.getRecordSource() + "_" + studyUID);
			desc.setBase(studyUID.equals(patientFolderDS.getBaseStudy()));
			// Non-local records are Remote; local ones are Order or Study according to
			// OperToolbox.isOrder.
			if (!"LOCAL".equals(patientFolderDS.getRecordSource())) {
				desc.setType("Remote");
			} else {
				if (OperToolbox.isOrder(studyUID))
					desc.setType("Order");
				else
					desc.setType("Study");
			}
			desc.setStat(patientFolderDS.getValue(session, "STAT"));
			final String suitableAssignValue = IMTypeos.getSuitableAssignValue(patientFolderDS.getValue(session, "RPST"));
			final String lastAssignValue = String.valueOf(IMTypeos.getLastEPRangesAssignValue());
			// A study is final when its RPST value maps to the same assign value as the last EP
			// range.
			if (suitableAssignValue != null && lastAssignValue != null)
				desc.setFinal(lastAssignValue.equals(suitableAssignValue));
			else
				desc.setFinal(false);
			desc.setRelevant(patientFolderDS.isRelevant(studyUID));
			// Body part and modality are compared with the base study's values.
			desc.setSameBodypart(Helper.equals(patientFolderDS.getBaseValue("BDYP"), patientFolderDS.getValue(session, "BDYP")));
			desc.setSameModality(Helper.equals(patientFolderDS.getBaseValue("MODY"), patientFolderDS.getValue(session, "MODY")));
			desc.setHasKeyImages(isPositive(patientFolderDS.getValue(session, "KIMG")));
			desc.setHasAttachment(isPositive(patientFolderDS.getValue(session, "ATNM")));
			desc.setDisplayStr(substituteFields(session, "$$PANM$$ - $$MODY$$ - $$DATE$$", patientFolderDS));
			String load = patientFolderDS.getValue(session, "LOAD");
			// A null or empty LOAD gives no percentage; any other value is parsed as an integer.
			desc.setPercentLoaded(load == null ? null : load.length() == 0 ? null : Integer.valueOf(load));
			if (!"LOCAL".equals(patientFolderDS.getRecordSource()))
				desc.setArchiveDevice(patientFolderDS.getValue(session, "RSRC"));
			else
				desc.setArchiveDevice(null);
			desc.setDate(patientFolderDS.getValue(session, "DATE"));
			desc.setBodypart(patientFolderDS.getValue(session, "BDYP"));
			desc.setModality(patientFolderDS.getValue(session, "MODY"));
			desc.setDescription(patientFolderDS.getValue(session, "DSCR"));
			
			result.add(desc);
		}
		// Newest first, see sortByDate; the LinkedHashMap below keeps this order.
		result.sort(PriorToolbox::sortByDate);
		Map<String, PriorRec> recordList = new LinkedHashMap<>();
		for (PriorDescriptor pd : result) {
			final PriorRec rec = new PriorRec();
			rec.setStudyUID(pd.getStyiuid());
			try {
				final String sourceStudy = StudyToolbox.getSourceStudyDB(pd.getStyiuid());
				// A study whose source study differs from its own UID is flagged as a shortcut to
				// that source.
				if (!sourceStudy.equals(pd.getStyiuid())) {
					rec.setShortcut(true);
					rec.setSourceStudy(sourceStudy);
				}
			} catch (SQLException e) {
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
			rec.setPartial(true);
			// Keyed by study UID: a repeated UID replaces the earlier record but keeps its first
			// position in the order.
			recordList.put(rec.getStudyUID(), rec);
		}
		TableDescriptorImpl tdesc = new TableDescriptorImpl();
		WorklistTableParamsImpl tparams = new WorklistTableParamsImpl(session.getUser().getUserId());
		tparams.setDefaultFields(EditToolbox.allDbColids.toArray(new String[0]));
		// The worklist is filtered to the collected UIDs, joined with ';', so the access check
		// below only covers these studies.
		if (!priorSyuis.isEmpty()) {
			Properties filters = new Properties();
			filters.setProperty("SYUI", String.join(";", priorSyuis));
			tparams.setDefaultFilters(filters);
		}
		tdesc.setTableParams(tparams);
		WorklistResult wrs = new WorklistResultImpl(session, tdesc);
		wrs.setGlobal(true);

		for (Map.Entry<String, PriorRec> entry : recordList.entrySet()) {
			try {
				// A study found on several mounts is marked inaccessible; otherwise access follows
				// the global worklist's access list.
				StudyRepositoryWrapper.checkMultipleMount(Repository.DICOM, entry.getValue().getStudyUID());
				if (wrs.isInAccessList(entry.getKey())) {
					entry.getValue().setAccessible(true);
				} else {
					entry.getValue().setAccessible(false);
				}
			} catch (IMMultipleMountException e) {
				Helper.INFOLOG("Study is 'not accessible': " + entry.getValue().getStudyUID() + " because study resides on multiple mounts");
				entry.getValue().setAccessible(false);
			}
		}
		PatientFolder patientFolder = new PatientFolder(recordList);
		patientFolder.setComplete(patientFolderDS.isComplete());
		return patientFolder;
	}

	/**
	 * Returns 1 when p1 is earlier, so later dates sort first; a p1 date without a calendar sorts
	 * after p2, and a missing cal2 makes before false, so p1 goes first.
	 */
	public static int sortByDate(PriorDescriptor p1, PriorDescriptor p2) {
		final Calendar cal1 = new TimeStamp(p1.getDate()).getCalendar();
		final Calendar cal2 = new TimeStamp(p2.getDate()).getCalendar();
		if (cal1 == null)
			return 1;
		return cal1.before(cal2) ? 1 : -1;
	}

	/**
	 * Builds "<PRIOR_HOME>.UnAgeStudy -s "<study>"" and appends -d "<device>" only when a device
	 * is given.
	 */
	public static void scheduleUnAge(IMScriptContext context, String study, String device) {
		final StringBuilder cmd = new StringBuilder(256);
		cmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("PRIOR_HOME")));
		cmd.append(".UnAgeStudy");
		cmd.append(" -s \"").append(study).append("\"");
		if (device != null)
			cmd.append(" -d \"").append(device).append("\"");
		context.createChildTask("UNAGE_STUDY", cmd.toString());
	}

	public static Boolean rmiScheduleUnAge(RMIContext rmiContext, IMScriptContext taskContext, String study) {
		// The RMI peer becomes the device argument; the result is always TRUE.
		scheduleUnAge(taskContext, study, rmiContext.getPeer());
		return Boolean.TRUE;
	}

	public static List<String> getPriorProviders() {
		final List<String> relevancyProviders = new LinkedList<>();
		// "PACS" always comes first, followed by the ids of webservice devices that have prior
		// relevancy enabled; if the settings lookup fails, only "PACS" is returned.
		relevancyProviders.add(DEFAULT_RELEVANCY_PROVIDER);

		SettingsFacade settings = (SettingsFacade) Connector.getInstance().get((Caller)SettingsFacade.Caller);
		List<WebserviceDevice> wsDevices = null;
		try {
			wsDevices = settings.getWebserviceDevices();
		} catch (UserlandException e) {
			// ignore
		}
		if (wsDevices != null) {
			for (WebserviceDevice wd : wsDevices) {
				if (wd.getPriorRelevancy())
					relevancyProviders.add(wd.getId());
			}
		}
		return relevancyProviders;
	}
}
