package mellevex.dcprocessing;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.call.singlestudy.CommitStudyCall;

import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.types.enumeration.IMTypepr;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LockGlobal;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Merges order reports into a study by running the merge binary.
 */
public class Merge {

	/**
	 * Represents a pacs order whose report should be mergend.
	 */
	public static class Order {
		String m_uid;
		String m_attOrderName;
		boolean stat;

		/**
		 * Creates a new order
		 *
		 * @param uid					Order's Studyinstance UID
		 * @param schedulerOrderNumber	Order's scheduler order number
		 * @param priority				Order priority
		 */
		public Order(String uid, String schedulerOrderNumber, String priority) {
			m_uid = uid;
			// the attachment order name falls back to the UID when there is no scheduler order number
			m_attOrderName = (schedulerOrderNumber != null && !"".equals(schedulerOrderNumber)) ? schedulerOrderNumber : uid;
			stat = IMTypepr.isHighPriority(priority);
		}

		/**
		 * @return UID of this order.
		 */
		String getUID() {
			return m_uid;
		}

		/**
		 * @return the attachment order name for this order
		 */
		String getAttachmentOrderName() {
			return m_attOrderName;
		}
        
        /**
		 * Returns <i>true</i>, if this order's priority is high or <i>false</i> if not.
		 * @return boolean value
		 */
		boolean isStat(){
			return stat;
		}
	}

	/**
	 * These fields need to have some value. If the value is empty we will add it to the soft list.
	 */
	private static String[] NO_NULL_FIELDS = {
		"PAID", "PANM", "PDOB", "PSEX", "ACCN", "MODY",
		"PHRF", "PHRD", "PHPR", "PHRR", "BDYP", "DSCR", "INSN"
	};

	private static IMFieldManager m_fm;
	private static String m_queryPrefix;
	private static Properties m_db2field;

	String[] m_hardFields;
	String[] m_softFields;
	String m_tmpHardTagFile;
	String m_tmpSoftTagFile;
	boolean m_useDefaultConfig;

	static MergeConfigReader m_mergeConfigReader;


	static {
		// The field manager and the select prefix are built once per class load, so field table
		// changes need a restart to reach checkAndAddNullFields.
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		m_fm = tb.getIMFieldManager(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"));

		// table column to field name for the no null fields.
		m_db2field = new Properties();
		StringBuffer query = new StringBuffer(256);
		query.append("select ");
		for (int i = 0; i < NO_NULL_FIELDS.length; i++) {
			String dbname = m_fm.getDbName(NO_NULL_FIELDS[i]);
			// fields mapped to several columns only use the first one
			int pos = dbname.indexOf(",");
			if(pos != -1) {
				dbname = dbname.substring(0, pos);
			}
			query.append(dbname).append(",");
			// setting the MODI field name seperate
			if("MODY".equals(NO_NULL_FIELDS[i])) {
				m_db2field.setProperty(dbname,"MODI");
			} else {
				m_db2field.setProperty(dbname, NO_NULL_FIELDS[i]);
			}
		}
		// Drops the trailing comma after the last column; NO_NULL_FIELDS is never empty, so there
		// is always one to remove.
		query.setLength(query.length() - 1); // remove ","
		query.append(" from ").append(IMEnvBase.getEnv("STUDYTBL"));
		m_queryPrefix = query.toString();

		m_mergeConfigReader = new MergeConfigReader();
	}

	/**
	 * @return	Modifiable merge fields of a study
	 */
	public static String[] getMergeFields() {
		LinkedList<String> mergeFields = new LinkedList<String>(Arrays.asList(NO_NULL_FIELDS));
		mergeFields.add("INSA"); // INSA is not part of NO_NULL_FIELDS.
		return mergeFields.toArray(new String[mergeFields.size()]);
	}

	/**
	 * Read the merge config from the specified file name.
	 *
	 * @param fileName The config file name
	 * @return A Hashtable containing the config, mapping fields to MergeFlags.
	 * @throws IOException
	 */
	public static Hashtable<String, MergeFlag> readMergeConfig(String fileName) throws IOException {
		MergeConfiguration config = new MergeConfiguration();
		config.load(new File(fileName));
		Hashtable<String,MergeFlag> mergeConfig = config.getConfig();

		for (int i = 0; i < NO_NULL_FIELDS.length; i++) {
			if (!mergeConfig.containsKey(NO_NULL_FIELDS[i])) {
				mergeConfig.put(NO_NULL_FIELDS[i], new MergeFlag());
			}
		}
		return mergeConfig;
	}

	/**
	 * Writes the merge config to the specified file name, one field and its MergeFlag per line.
	 *
	 * @param mergeConfig The config, mapping fields to MergeFlags
	 * @param fileName The config file name
	 * @throws IOException
	 */
	public static void writeMergeConfig(Hashtable<String, MergeFlag> mergeConfig, String fileName) throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
		Enumeration<String> e = mergeConfig.keys();
		while (e.hasMoreElements()) {
			String colid = e.nextElement();
			MergeFlag mf = mergeConfig.get(colid);
			bw.write(colid);
			bw.write(" ");
			bw.write(mf.toString());
			bw.newLine();
		}
		bw.close();
	}


	/**
	 * Compares the table entry for the fields and adds them to the soft list with empty changes,
	 * in case the fields are currently empty and are not already in the soft or hard lists.
	 * @throws SQLException
	 */
	private static String[] checkAndAddNullFields(String[] softFields, String[] hardFields, String study) throws SQLException {
		HashSet<String> setSoftFields = (softFields == null) ? new HashSet<String>() : new HashSet<String>(Arrays.asList(softFields));
		HashSet<String> setHardFields = (hardFields == null) ? new HashSet<String>() : new HashSet<String>(Arrays.asList(hardFields));

		// Only the row with an empty FOLDER is read; if no such row exists, the soft list comes
		// back unchanged.
		String query = m_queryPrefix + " where STYIUID=? and FOLDER=''";
		try (	SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, study);
				ResultSet rs = sps.executeQuery()) {
			if (rs.next()) {
				Enumeration<?> e = m_db2field.propertyNames();
				while (e.hasMoreElements()) {
					String dbname = (String) e.nextElement();
					String field = m_db2field.getProperty(dbname);
					// Fields already configured as soft or hard keep their own handling and are
					// never added here.
					if (setSoftFields.contains(field) || setHardFields.contains(field)) {
						continue;
					}
					String dbval = rs.getString(dbname);
					if (dbval == null || "".equals(dbval)) {
						setSoftFields.add(field);
					}
				}
			}
		}
		// An empty result becomes null so that getTags and runMerge skip the -s argument.
		return (setSoftFields.isEmpty()) ? null : setSoftFields.toArray(new String[0]);
	}

	private static String getTags(String[] fields) {
		String tags = "";

		if (fields == null)
			return null;

		for (int i = 0; i < fields.length; i++) {
			String tag = m_fm.getDicomTag(fields[i]);
			if (tag == null || "".equals(tag)) {
				continue;
			}
			// A field may map to several DICOM tags joined by "_"; each becomes its own "(tag)"
			// line in the tag file.
			StringTokenizer st = new StringTokenizer(tag, "_");
			while (st.hasMoreTokens()) {
				tags += ("(" + st.nextToken() + ")\n");
			}
		}
		if ("".equals(tags)) {
			return null;
		}
		return tags;
	}
	
	/*
	 * Write the hard and soft tag to files which is then passed to the merge binary as args
	 */
		
	private void checkTmpTagFiles(String study) throws SQLException {
		String[] hardFields = m_hardFields;
		String[] softFields = m_softFields;

		if (m_useDefaultConfig) {
			// The default configuration is reloaded on each merge, so config file edits apply
			// without building a new Merge.
			m_mergeConfigReader.checkAndLoad();
			MergeConfiguration mergeConfig = (MergeConfiguration) m_mergeConfigReader.getConfiguration();
			hardFields = mergeConfig.getHardFields();
			softFields = mergeConfig.getSoftFields();
		}
		// Runs after the configured lists are chosen, so empty study columns are added on top of
		// either the default or the given lists.
		softFields = checkAndAddNullFields(softFields, hardFields, study);

		String hardTags = getTags(hardFields);
		String softTags = getTags(softFields);

		// The shared timestamp plus a counter keeps the two tag file names distinct from each
		// other and from those of concurrent merges.
		long date = System.currentTimeMillis();

		if (hardTags != null) {
			m_tmpHardTagFile = IMEnvBase.getEnv("TMP") + "/hard." + date + "." + Helper.getCounter();

			Helper.writeTextFile(m_tmpHardTagFile, hardTags);
		} else {
			m_tmpHardTagFile = null;
		}

		if (softTags != null) {
			m_tmpSoftTagFile = IMEnvBase.getEnv("TMP") + "/soft." + date + "." + Helper.getCounter();

			Helper.writeTextFile(m_tmpSoftTagFile, softTags);
		} else {
			m_tmpSoftTagFile = null;
		}
	}

	/**
	 * Constructor. Initializes the Merge object with the default merge configuration.
	 */
	public Merge() {
		m_useDefaultConfig = true;
		m_hardFields = null;
		m_softFields = null;
		m_tmpHardTagFile = null;
		m_tmpSoftTagFile = null;

		m_mergeConfigReader.checkAndLoad();
	}
	
	/**
	 * Constructor. Initializes the Merge object with the given fields that might be overwritten.
	 * @param hardFields Hard modifiable fields.
	 * @param softFields Soft modifiable fields.
	 */
	public Merge(String[] hardFields, String[] softFields) {
		m_useDefaultConfig = false;
		m_softFields = softFields;
		m_hardFields = hardFields;
		m_tmpHardTagFile = null;
		m_tmpSoftTagFile = null;
	}

	private String getReportFileName(String study) {
		String fname = null;

		try {
			ObjectDB.mapObjectTable(study);

			String query = "select FNAME from " + ObjectDB.MAPPEDOBJTABLE + " where STYIUID=? AND SOPCLUID=?";
			try (	SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, study, IMEnvBase.getEnv("PBREPORT_SOPCLASS"));
					ResultSet rs = sps.executeQuery()) {
				if (rs.next()) {
					fname = rs.getString("FNAME");
				}
			}

		} catch (SQLException sqlEx) {
			Helper.defaultCatch(sqlEx);
		}
		return fname;
	}



	/**
	 * Runs the merge binary to merge the orders and the study and returns the mergend properties
	 * @param orderReport Order report files.
	 * @param mmodfile Merge Modification file
	 * @return Changes from the merge in an IMProperties file, null if the merge binary failed.
	 */
	private IMProperties runMerge(String[] orderReport, String mmodfile) {
		IMProperties prp = new IMProperties();
		try {
			int nArgs = 1+orderReport.length;
			// The existence check is repeated when cmd is filled; if a file disappears between the
			// two checks, cmd keeps null slots at the end.
			if (m_tmpHardTagFile != null && (new File(m_tmpHardTagFile)).exists()) {
				nArgs += 2;
			}
			if (m_tmpSoftTagFile != null && (new File(m_tmpSoftTagFile)).exists()) {
				nArgs += 2;
			}
			if (mmodfile != null) {
				nArgs+=2;
			}
			String[] cmd = new String[nArgs];

			int cnt = 0;
			cmd[cnt++] = IMEnvBase.getEnv("DCVIEWER_HOME") + "/merge";

			if (m_tmpHardTagFile != null && (new File(m_tmpHardTagFile)).exists()) {
				cmd[cnt++] = "-h";
				cmd[cnt++] = m_tmpHardTagFile;
			}
			if (m_tmpSoftTagFile != null && (new File(m_tmpSoftTagFile)).exists()) {
				cmd[cnt++] = "-s";
				cmd[cnt++] = m_tmpSoftTagFile;
			}
			if (mmodfile != null) {
				cmd[cnt++] = "-m";
				cmd[cnt++] = mmodfile;
			}

			for (int i = 0; i < orderReport.length; i++) {
				cmd[cnt++] = orderReport[i];
			}

			// The output of the merge binary is read in the DICOM charset so that names keep their
			// characters.
			prp.setInputCharset(DcmCharset.getDcmCharset());
			// execute the merge command
			Process proc = Runtime.getRuntime().exec(cmd);
			// stdout is read fully before waitFor, so the process cannot block on a full output
			// pipe.
			prp.recLoad(proc.getInputStream());

			if (0 != proc.waitFor()) {
				proc.destroy();
				return null; //failed
			}
			proc.destroy();
		} catch (Throwable th) {
			Syslog.debugLog("Merge", "runMerge Exception: " + th.toString());
			prp.setProperty("EXCEPTION", th.toString());
		}
		return prp;
	}

	/**
	 * Calls the merge binary on the order reports and adjusts the resulting properties:
	 * sets the study UID if the study report does not exist yet and turns the flags of
	 * force-empty fields into their forced variants.
	 * @param study Study instance UID.
	 * @param studyReport Report filename.
	 * @param orderReport Array of Report filenames.
	 * @param mmodfile Merge modification file name.
	 * @return Changes from the merge in an IMProperties file, null if the merge failed.
	 */
	private IMProperties mergeReportFiles(String study, String studyReport, String[] orderReport, String mmodfile) {
		IMProperties prp = runMerge(orderReport,mmodfile);
		if (prp == null) {
			return null;
		}

		// With no study report yet, the merge result also has to carry the study UID and f215,1002
		// set to 0.
		if(!(new File(studyReport)).exists()){
			prp.setProperty("s(0020,000d)",study);
			prp.setProperty("s(f215,1002)", "0");
		}

		// move the values of force-empty fields to the forced flags, using an empty value if there is none
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

		Hashtable<String, MergeFlag> config = ((MergeConfiguration)m_mergeConfigReader.getConfiguration()).getConfig();
		for (String field : config.keySet()) {
			MergeFlag mf = config.get(field);
			if (!mf.isForceEmpty()) {
				continue;
			}
			String tags = tb.getDefaultFieldManager().getDicomTag(field);
			if(tags == null) {
				continue;
			}
			StringTokenizer st = new StringTokenizer(tags, "_");
			while(st.hasMoreTokens()) {
				String tag = "(" + st.nextToken() + ")";
				// A force-empty field moves its soft or hard value to the forced key, or gets an
				// empty forced value, so the edit clears it even when the merge left nothing.
				EditStudy.CorrectionFlag cf = mf.isTemporary() ? EditStudy.CorrectionFlag.SOFT : EditStudy.CorrectionFlag.HARD;
				EditStudy.CorrectionFlag newFlag = mf.isTemporary() ? EditStudy.CorrectionFlag.SOFT_FORCE : EditStudy.CorrectionFlag.HARD_FORCE;
				String value = (String)prp.remove(cf.getFlag() + tag);
				if(value != null){
					prp.setProperty(newFlag.getFlag()+ tag, value);
				} else {
					prp.setProperty(newFlag.getFlag()+ tag, "");
				}
			}
		}
		return prp;
	}

	/**
	 * Remove an order from the worklist.
	 * @param order UID
	 */
	private void removeOrder(String order) {
		try {
			String[] cmd = new String[5];
			String tmpOrderFile = IMEnvBase.getEnv("TMP") + "/cancelorder." + System.currentTimeMillis() + "." + Helper.getCounter();

			Helper.DEBUG("removeOrder", order + " : " + tmpOrderFile);
			// Marks the order with the value -5 in f215,1002 inside an f215,1044 sequence;
			// processorder.sh applies this as user SYSTEM_MERGE.
			Helper.writeTextFile(tmpOrderFile,
					"-t \"(f215,1044)\" -r SQ\n" +
					"-t \"(0020,000d)\" -s \"(f215,1044)\" -r UI -v \"" + order + "\"\n" +
					"-t \"(f215,1002)\" -s \"(f215,1044)\" -r IS -v \"-5\"\n");

			cmd[0] = IMEnvBase.getEnv("IFACE_HOME") + "/processorder.sh";
			cmd[1] = "-f";
			cmd[2] = tmpOrderFile;
			cmd[3] = "-u";
			cmd[4] = "SYSTEM_MERGE";

			Helper.runCommand(cmd, null);
		} catch (java.lang.Throwable th) {
			Helper.ERRORLOG("removeOrder", Helper.throwable2String(th));
		}
	}

	/**
	 * Removes a collection of orders from the worklist.
	 * @param orders collection of orders
	 */
	private void removeOrders(Collection<Order> orders) {
		if (orders == null) {
			return;
		}
		for (Order order : orders) {
			removeOrder(order.getUID());
		}
	}

	// For each field in src, remove all soft and hard variants of its tag from dest,
	// then copy the field to dest unless its name starts with "d".
	private void moveProp(IMProperties src, IMProperties dest){
		try {
			Enumeration<?> e = src.propertyNames();
			while(e.hasMoreElements()){
				String name = (String)e.nextElement();
				// Property names are one prefix letter plus the tag, e.g. "s(0010,0010)" gives
				// "(0010,0010)"; names with "s!" or "h!" keep the "!" in the tag.
				String tag = name.substring(1);

				dest.remove("s"+tag);
				dest.remove("s!"+tag);
				dest.remove("h"+tag);
				dest.remove("h!"+tag);

				// A "d" entry only clears every variant of its tag from dest and adds nothing.
				if(!name.startsWith("d")){
					String value = src.getProperty(name);
					dest.setProperty(name,value);
				}
			}
		} catch(Throwable e){
		}
	}

	/**
	 * Merge orders to a study.
	 * @param study UID of study 
	 * @param orders UIDs of orders to merge with study.
	 * @param fm Field manager.
	 * @param logger Syslog.
	 * @param session Session.
	 * @return True on success.
	 * @throws SQLException On an SQL exception.
	 */
	public boolean mergeStudies(String study, Collection<Order> orders, IMFieldManager fm, Syslog logger, Session session) throws SQLException, EPException{
		return mergeStudies(study, orders, fm, logger, null, session);
	}

	/**
	 * Merges orders to a study.
	 * @param study UID of study
	 * @param orders UIDs of orders to merge with study.
	 * @param fm Field manager.
	 * @param logger Syslog
	 * @param extraModPrp Merges all fiels from the property file to the report
	 * @param session Session.
	 * @return True on success
	 * @throws SQLException
	 */
	public boolean mergeStudies(String study, Collection<Order> orders, IMFieldManager fm, Syslog logger, IMProperties extraModPrp, Session session) throws SQLException, EPException{
		String lockerId = System.currentTimeMillis() + "." + Helper.getCounter();
		String lockID = null;
		LockGlobal lock = null;
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {

			lock = new LockGlobal("correction_" + study, lockerId, rdbc);
			// The global correction lock on the study is taken before anything else and released
			// in finally on every path, including the early returns.
			String corrLockID = lock.lock(50);
			if (corrLockID == null){
				return false;
			}
			
			if(orders == null || orders.isEmpty()){
				return false;
			}
			
			String[] orderFileNames = new String[orders.size()];
			String[] orderReportFileNames = new String[orders.size()];


			String firstOrderUID = null;
			StringBuilder logOrders = new StringBuilder();
			int i = 0;
			for(Order order: orders){
				if (firstOrderUID == null) {
					firstOrderUID = order.getUID();
				}
				orderFileNames[i] = getReportFileName(order.getUID());
				// One order without a report or report file aborts the whole merge before the
				// study is locked or changed.
				if (null == orderFileNames[i]){
					return false;
				}

				orderReportFileNames[i] = StudyRepositoryWrapper.getLocation(Repository.DICOM, order.getUID()) + "/" + orderFileNames[i];
				File orderReportFile = new File(orderReportFileNames[i]);
				if(!orderReportFile.exists()) {
					return false;
				}
				logOrders.append("," + order.getUID());
				i++;
			}

			// grab the study file name first from the study and use the order file name otherwise for the merge.
			String studyFileName = getReportFileName(study);
			if (null == studyFileName) {
				// A study without its own report takes the first order's file name, so
				// mergeReportFiles sees a missing file and sets the study UID.
				studyFileName = orderFileNames[0];
			}

			String studyReportFileName = StudyRepositoryWrapper.getLocation(Repository.DICOM, study) + "/" + studyFileName;

			try {
				// The study lock is the second lock, taken inside the correction lock; finally
				// releases it first.
				lockID = AkacFacade.lockStudy(session, study);
			}
			catch(LockException e){
				return false;
			}
			
			// The modification file name depends only on the first order and the study, so
			// repeated merges of the same pair reuse it.
			String mmodFileName = IMEnvBase.getEnv("TMP") + "/merge." + firstOrderUID + "_" + study;

			checkTmpTagFiles(study);
			IMProperties modPrp = mergeReportFiles(study, studyReportFileName, orderReportFileNames, mmodFileName);
			if (modPrp == null) {
				return false;
			}

			// Extra properties override the merge result for the same tags because moveProp first
			// clears all soft and hard variants.
			if (extraModPrp != null) {
				moveProp(extraModPrp, modPrp);
			}

			//extract correctionmode from edit.cfg
			String correctionModeSetting = IMEnv.getConfigProperty(IMEnvBase.getEnv("IFACE_VAR")+"/edit.cfg","CorrectionMode");
			CommitStudyCall.EditMode correctionMode = ("Hard".equals(correctionModeSetting)) ? CommitStudyCall.EditMode.HARD : CommitStudyCall.EditMode.SOFT;
			EditStudy es = new EditStudy(study, null, logger, correctionMode);
			// logOrders begins with a comma, so substring(1) gives "uid1,uid2".
			Properties returnPrp = es.edit(modPrp, logOrders.substring(1), session, mmodFileName, lockID, null, false);
			if(null == returnPrp) {
				return false;
			}

			// Attachment tasks and worklist removal run only after a clean edit; on error the
			// orders stay on the worklist.
			if(null == returnPrp.getProperty("ERROR") && null == returnPrp.getProperty("EXCEPTION")){
				for (Order order : orders) {
					StoreState storestate = new StoreState(order.getUID());
					try {
						storestate.load();
					} catch (IMException e) {
						Helper.ERRORLOG("correction", "storestate.rec file could not be read for order " + order.getUID());
					}
					// The load can fail and is only logged; then no source device is found and no
					// attachment task is started for that order.
					String sourceDevice = storestate.getAttribute("SourceDevice");
					if(sourceDevice != null){
						StringBuilder cmd = new StringBuilder();
						String orderName = order.getAttachmentOrderName();
						cmd.append("mellevex.dcprocessing.CorrectAttachments");
						cmd.append(" -s \"" + study + "\"");
						cmd.append(" -o \"" + orderName + "\"");
						cmd.append(" -d \"" + sourceDevice + "\"");
						//start task
						IMScriptContext taskContext = new IMScriptContext();
						taskContext.createChildTask("CORRECT_ATTACHMENTS", cmd.toString());
					}
				}
				// edit study succeeded
				// remove orders from worklist
				removeOrders(orders);
				return true;
			}
			logger.syslog(7, "MERGE::Editstudy returns Error [" + returnPrp.getProperty("ERROR") + "] or EXCEPTION [" + returnPrp.getProperty("EXCEPTION") + "]");
		} catch (SQLException|EPException e) {
			Helper.EXCEPTIONLOG(e);
			throw e;
		} catch (IMMultipleMountException e){
			Helper.EXCEPTIONLOG(e);
			throw new EPException(e);
		} finally {
			if (lockID != null) {
				try {
					AkacFacade.unlockStudy(session, study, lockID);
				}
				catch (Exception e){
					Helper.EXCEPTIONLOG(e);
				}
			}
			if (lock != null){
				lock.unlock();
			}
		}
		// Reached only when the edit returned ERROR or EXCEPTION.
		return false;
	}

	/**
	 * @return	Hard and modifiable fields with empty values.
	 */
	public String[] getHardFields() {
		if (!m_useDefaultConfig) {
			return m_hardFields;
		} else {
			MergeConfiguration mergeConfig = ((MergeConfiguration)m_mergeConfigReader.getConfiguration());
			return mergeConfig.getHardFields();
		}
	}

	/**
	 * @return	Soft and modifiable fields with empty values.
	 */
	public String[] getSoftFields() {
		if (!m_useDefaultConfig) {
			return m_softFields;
		} else {
			MergeConfiguration mergeConfig = ((MergeConfiguration)m_mergeConfigReader.getConfiguration());
			return mergeConfig.getSoftFields();
		}
	}

	/**
	 * Check if soft field.
	 * @param field Field to check.
	 * @return true if is soft field, else false.
	 */
	public boolean isSoftField(String field) {
		String[] softFields = getSoftFields();
		if (softFields == null || field == null) {
			return false;
		}
		for (int i = 0; i < softFields.length; i++) {
			if (field.equals(softFields[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if hard field.
	 * @param field Field to check.
	 * @return true if is hard field, else false.
	 */
	public boolean isHardField(String field) {
		String[] hardFields = getHardFields();
		if (hardFields == null || field == null) {
			return false;
		}
		for (int i = 0; i < hardFields.length; i++) {
			if (field.equals(hardFields[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the MergeFlag for the specified field.
	 *
	 * @param field Field name to look up
	 * @return The MergeFlag or null if field is unknown
	 */
	public static MergeFlag getMergeFlag(String field) {
		m_mergeConfigReader.checkAndLoad();
		MergeConfiguration mergeConfig = ((MergeConfiguration)m_mergeConfigReader.getConfiguration());
		return mergeConfig.getConfig().get(field);
	}
}
