package mellevex.jsputil;

import com.calretro.cloud.pacs.CloudDicomHelper;
import com.calretro.cloud.pacs.CloudDicomStore;
import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.SeriesData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyStatusEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.BasicDbConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.OutsideScopeToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.call.singlestudy.CommitStudyCall;
import com.calretro.rmisubstitute.call.singlestudy.DeleteSeriesCall;
import com.calretro.rmisubstitute.call.singlestudy.DescribeStudyCall;
import com.calretro.rmisubstitute.call.studybatch.BatchStudyCaller;
import com.calretro.rmisubstitute.call.studybatch.StudyDeletorExecutable;
import com.calretro.rmisubstitute.param.FileResource;
import com.calretro.rmisubstitute.param.RmiObjectFingerprint;

import mellevex.dcprocessing.DescEntry;
import mellevex.dcprocessing.DescFile;
import mellevex.dcprocessing.EditStudy;
import mellevex.dcprocessing.Frame;
import mellevex.dcprocessing.Herpa;
import mellevex.dcprocessing.StudyRemover;
import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomParser;
import mellevex.dicom.DicomSequence;
import mellevex.dicom.DicomTag;
import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.types.enumeration.IMTypeps;
import com.calretro.pacs.intracom.cmds.StudyTaskCount;
import com.calretro.pacs.intracom.frmw.CourierException;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.store.RegistrationDBConnector;
import mellevex.exception.IMGeneralException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.IMScriptContext;
import mellevex.types.IMType;
import mellevex.types.number.IMTypeATNM;
import mellevex.types.string.IMTypePN;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.FileSorter;
import mellevex.util.DcmObject;
import mellevex.util.DcmObjectList;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.OperLogEntry;
import mellevex.util.ReferenceCounter;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/** mellevex.jsputil.StudyToolbox:
 * toolbox containing common operations for cases. All the methods are created to function both sequentially and in multihub setting
 */

public class StudyToolbox {

	static public void deleteStudy(Session session, String studyUid, String user, boolean isDeleteForced) throws IMException, SQLException {
		deleteStudies(session, new String[] {studyUid}, user, isDeleteForced, null, false);
	}

	public static void deleteOrder(String studyUid, String user) {
		String[] cmd = new String[5];
		String[] env = new String[1];
		String tmpOrderFile = IMEnvBase.getEnv("TMP") +  "/cancelorder." + System.currentTimeMillis() + "." +  Helper.getCounter();
		Helper.writeTextFile(tmpOrderFile, "-t \"(f215,1044)\" -r SQ\n" + "-t \"(0020,000d)\" -s \"(f215,1044)\" -r UI -v \"" + studyUid + "\"\n");
		cmd[0] =  IMEnvBase.getEnv("IFACE_HOME") + "/processorder.sh";
		cmd[1] = "-f";
		cmd[2] = tmpOrderFile;
		cmd[3] = "-u";
		cmd[4] = user;
		env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
		Helper.runCommand(cmd, env);
		Helper.writeTextFile(tmpOrderFile, null);
	}

	/**
	 * Deletes a given list of studies.
	 *
	 * @param session The HTTP session.
	 * @param studies The list of studies to delete.
	 * @param user The username of the user the script runs as.
	 * @param isDeleteForced Is the delete operation is forced.
	 * @param rules Rules selecting the parts of the studies to delete, or null for the whole studies.
	 * @param invalidate Only invalidate the study.
	 * @throws IMException
	 * @throws SQLException
	 */
    static public void deleteStudies(Session session, String studies[], String user, boolean isDeleteForced, String rules[], boolean invalidate) throws IMException, SQLException {
    	if (studies == null)
    		return;
    	if (DotcomConfig.selfDevice().isDbOnly()) {
    		deleteStudiesFromChildren(session, studies, user, isDeleteForced, rules, invalidate);
    		return;
    	}
    	Collection<String> ruleList = rules == null ? null : Arrays.asList(rules);
    	for (int i = 0; i < studies.length; i++) {
    		deleteStudy(session, studies[i], user, isDeleteForced, ruleList, invalidate);
    	}
    }

    static void deleteStudy(Session session, String studyUid, String user, boolean isDeleteForced, Collection<String> commands, boolean invalidate) throws SQLException, IMException {
    	if (isOrder(studyUid)) {
    		deleteOrder(studyUid, user);
    		return;
    	}
		if (invalidate) {
			StudyRemover.invalidate(session, null, studyUid, null, null, user);
		} else if (commands != null ) {
			StudyRemover.partialDelete(session, null, studyUid, user, commands);
		} else {
			StudyRemover.removeStudy(session, null, studyUid, null, user, isDeleteForced);
		}
    }

   /**
    * Delete studies from children devices
    * @param session Current session of user's request
    * @param studyUids A list of study uids to remove
    * @param user The user who request the operation - for logging
    * @param isDeleteForced Should we force the deletion
    * @param rules	!!! THE RULES LETS YOU DELETE ONLY PART OF A STUDY !!!
    * Pass the rules as a list of strings. Example:
    * <ul>
    * <li> series:1.2.3 : for deleting only the series with uid=1.2.3
    * </ul>
    * @param invalidate Only invalidate the studies
    * @throws IMException
    */
   static public void deleteStudiesFromChildren(Session session, String studyUids[], String user, boolean isDeleteForced, String rules[], boolean invalidate) throws IMException {
	   List<String> studyList = new Vector<String>();
	   // delete orders 
	   for (String study : studyUids) {
		   try {
			   if (isOrder(study) && DotcomConfig.selfDevice().propagateOrdersToThisServer(null))
				   deleteOrder(study, user);
			   else
				   studyList.add(study);
		   } catch (Throwable th) {
			   Helper.defaultCatch(th);
		   }
	   }
	   // delete studies
	   try {
		   BatchStudyCaller.makeCall(RMISubstitute.createContext(session),
				   studyList.toArray(new String[studyList.size()]),
				   new StudyDeletorExecutable(user, isDeleteForced, rules, invalidate));
	   } catch (Exception e) {
		   Helper.defaultCatch(e);
		   throw new IMException(Helper.toString(e));
	   }
   }

	/** Reads the properties of a study from the Database in the Session
	 * returns a Properties instance with the requested variables
	 * @param session the session
	 * @param fields the variable names for which the values are requested
	 * @return a Properties instance with the requested pairs
	 */
	static public Properties getStudyProperties(String study, String[] fields, Session session) {
		return getStudyProperties(fields, session, study).get(study);
	}

	/** Returns the properties of several studies with in one query.
	 * @param fields The requested fields
	 * @param session the session
	 * @param study variable parameter, the study uids
	 * @return a properties for every key(study)
	 */
	static public Map<String, Properties> getStudyProperties(String[] fields, Session session, String... study) {
		Map<String, Properties> res = new HashMap<String, Properties>();
		if (fields == null)
			return res;
		if (fields.length > 0) {
			// create a table descriptor that contains the field definitions
			TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
			TableDescriptor desc = tb.getTableDescriptor();
			String[] SQLtables = new String[] {IMEnvBase.getEnv("STUDYTBL"), IMEnvBase.getEnv("OBJECTTBL")};			
			FieldManager fm = tb.getIMSQLFieldManager(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), SQLtables);
			desc.setFieldManager(fm);
			// set the filters to get only the requested study
			Properties filters = new Properties();
			filters.setProperty("SYUI", String.join(";", study));
			// create WorklistTableParams instance, and initialize with default values
			// Default fields are the VARIABLES passed
			WorklistTableParams tparams = tb.getWorklistTableParams(session.getUser().getUserId());
			tparams.setDefaultFields(fields);
			tparams.setDefaultFilters(filters);
			desc.setTableParams(tparams);
			// create WorklistResult instance, load values with the next method
			WorklistResult wr = tb.getWorklistResult(session, desc, true, true);

			wr.setGlobal(true);// This is a global query, applicable between multiple devices

			while (wr.next(session)) {
				Properties studyPrp = new Properties();
				String study2 = wr.getValue(session, "SYUI");
				// process the properties of the study
				for (int i = 0; i < fields.length; i++) {
					String val = wr.getValue(session, fields[i]);
					if (val == null)
						val = "";
					studyPrp.setProperty(fields[i], val);
				}
				res.put(study2, studyPrp);
			}
		}
		return res;
	}

	/** The value of a tag of an object of the study, read from the cloud DICOM store of storePath,
	 * or from the object file here when the path is empty; null when it cannot be read. */
	static public String getDICOMTag(String study, String file, DicomTag tag, String storePath) {
		if (storePath == null || storePath.isEmpty())
			return getDICOMTag(RepositoryHandler.getLocation(Repository.DICOM, study) + "/" + file, tag);
		try {
			// the store's objects are named "PbR.<instance uid>" or "GCP.<instance uid>"
			return CloudDicomHelper.getObjectTagValue(new CloudDicomStore(storePath), study, file.substring(file.indexOf('.') + 1), tag);
		} catch (Exception e) {
			Helper.defaultCatch(e);
			return null;
		}
	}


	/** Returns the value for a DICOM tag
	 * if object file is not found or not DICOM format or if the tag is not found, null is returned
	 * The items of a set of private (F215,xxxx) sequences are searched as well
	 * @param fileName The DICOM file
	 * @param tag The tag group and element that is required
	 * @return The String value
	 */
	static public String getDICOMTag(String fileName, DicomTag tag) {
		try {
			DicomParser dParser = DicomCache.getDicomDump(fileName);
			DicomItem dItem = dParser.getDataset();
			String returnValue = dItem.getElementValue(tag);
			if (returnValue != null)
				return returnValue;
			int sequences[] = new int[] {0x101A, 0x1031, 0x1032, 0x1033, 0x1041, 0x1042, 0x1043, 0x1044, 0x1062, 0x1063, 0x1064, 0x106A, 0x1071, 0x107A, 0x107B};
			for (int sq = 0; sq < sequences.length; sq++) {
				DicomSequence seq = (DicomSequence) dItem.getElement(0xF215, sequences[sq]);
				if (seq == null)
					continue;
				Enumeration<DicomItem> en = seq.getItems().elements();
				while (en.hasMoreElements()) {
					DicomItem temp = en.nextElement();
					returnValue = temp.getElementValue(tag);
					if (returnValue != null)
						return returnValue;
				}
			}
			return null;
		} catch (Exception e) {}
		return null;
	}

	/** Returns the absolute path of the DICOM study dicom directory
	 * @param study The study uid
	 * @return The absolute path of the study dicom directory
	 */
	public static String getStudyDir(String study) {
		return RepositoryHandler.getLocation(Repository.DICOM, study);
	}

	/**
	 * Returns the pbrs for a given study
	 * @param study
	 * @return an array of string with objects in the study that are pbrs
	 */
	public static String[] getPbRs(String study) {
		try {
			String pbrs[] = Helper.getDirectoryContentAsStringArray(getStudyDir(study), "PbR*");
			if ((pbrs == null) || (pbrs.length == 0))
				return new String[0];
			return pbrs;
		} catch (Throwable th) {
			Helper.DEBUG("StudyToolbox.getPbRs", Helper.throwable2String(th));
		}
		return new String[0];
	}

	/** Returns study data (patient name, modality) for the given study UID, for use in logs.
	* @param study
	* @return
	*/
	public static Properties getStudyDataForLogs(String study) {
		Properties prp = new Properties();
		String patientName = null;
		String modality = null;
		try {
			PreparedStatement select = IMEnv.getDB().prepareStatement("select * from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?");
			select.setString(1, study);
			ResultSet rs = select.executeQuery();
			if (rs.next()) {
				patientName = rs.getString("PNAME");
				modality = rs.getString("MODALITY");
			}
		} catch (SQLException e) {
			Helper.ERRORLOG("getStudyDataForLogs()", Helper.throwable2String(e));
		}
		if (patientName != null && !"".equals(patientName))
			prp.setProperty("PNAME", patientName);
		if (modality != null && !"".equals(modality))
			prp.setProperty("MODALITY", modality);
		return prp;
	}

	/**
	 * Internal method for checking if the current request is order only.
	 * A study is order only if it has the .info/order file present.
	 * @param study
	 * @return True boolean value if the request is for an order. False otherwise.
	 */
	public static boolean isOrder(String study) {
		String studyDir = RepositoryHandler.getLocation(Repository.DICOM, study);
		if (studyDir == null)
			return false;
		return (new java.io.File(studyDir + "/.info/order")).exists();
	}

	static boolean collectObjectsByRule(String study, String rule, Collection<String> objects, boolean seriesFromDicom) {
		if ("study".equals(rule)) {
			addAllStudyObjects(study, objects);
			return true;
		}
		if ("report".equals(rule)) {
			String[] cmd = new String[3];
			cmd[0] = IMEnvBase.getEnv("SR_HOME") + "/bin/listReportObjects";
			cmd[1] = "-S";
			cmd[2] = study;
			RunCommandResult res = Helper.runCommandEx(cmd, null);
			if (res == null || res.getExitCode() != 0) {
				int errCode = res == null? -1 : res.getExitCode();
				String errMessage = res == null? "Could not be started" : res.getError();
				Helper.ERRORLOG("collectObjectsByRule", "listReportObjects returned error for " + study + " : " + errCode + " [" + errMessage + "]");
				return false;
			}
			String objectString = res.getOutput();
			StringTokenizer st = new StringTokenizer(objectString);
			while (st.hasMoreTokens())
				objects.add(st.nextToken());
		} else if (rule.startsWith("object:")){
			try {
			String fname = rule.substring("object:".length());
			Helper.DEBUG("added to objects:" + fname);
			objects.add(fname);
			} catch (Exception e) {Helper.defaultCatch(e);}
		} else if (rule.startsWith("series:")) {
			String ser = rule.substring("series:".length());
			try {
				if (seriesFromDicom) {
					String studyDir = RepositoryHandler.getLocation(Repository.DICOM, study);
					if (studyDir != null) {
						try (DirectoryStream<Path> ds = Helper.getDirectoryStream(RepositoryHandler.getLocation(Repository.DICOM, study))) {
							if (ds != null)
								for (Path path : ds) {
									Path fileNamePath = path.getFileName();
									String strFileName = fileNamePath != null ? fileNamePath.toString() : null;
									if (strFileName != null)
										if (strFileName.startsWith("PbR"))
											objects.add(strFileName);
										else
											if (!strFileName.startsWith(".")) {
												String actSer = getDICOMTag(studyDir + "/" + strFileName, new DicomTag(0x20, 0xe));
												Helper.DEBUG("actser:"+actSer);
												if (ser.equals(actSer)) {
													Helper.DEBUG("added to objects by series (DICOM):" + strFileName);
													objects.add(strFileName);
												}
											}
								}
						} catch (IOException e) {
							Helper.defaultCatch(e);
						}
					}
				} else {
					String query = "SELECT FNAME FROM Dcobject WHERE STYIUID=? AND SERIUID=?";
					Helper.DEBUG("working from rule series query:" + query);
					PreparedStatement select = IMEnv.getDB().prepareStatement(query);
					select.setString(1, study);
					select.setString(2, ser);
					ResultSet resultSQL = select.executeQuery();
					while (resultSQL.next()) {
						String fname = resultSQL.getString("FNAME");
						Helper.DEBUG("added to objects by series:" + fname);
						objects.add(fname);
					}
				}
			} catch (Exception e) {Helper.defaultCatch(e);}
		} 
		return true;
	}

	static boolean addAllStudyObjects(String study, Collection<String> objects) {
		try (DirectoryStream<Path> ds = Helper.getDirectoryStream(RepositoryHandler.getLocation(Repository.DICOM, study))) {
			if (ds != null) {
				for (Path path : ds) {
					Path fileNamePath = path.getFileName();
					String strFileName = fileNamePath != null ? fileNamePath.toString() : null;
			        if (strFileName != null) {
			        	if (!strFileName.startsWith("."))
			        		objects.add(strFileName);
			        }
			    }
			}
		} catch (IOException e) {}
		return true;
	}

	/** Collects all objects by way of "study", "report", "object:...", "series:..." and !-prefixed variants of the above
	 * @param study Study to collect objects by rules from
	 * @param rules Collection<String> as described above
	 * @param matchingObjs The set to add the matching objects to - its former contents is deleted
	 * @param notMatchingObjs The set to add the not matching objects to - its former contents is deleted
	 * @return true only if the operation succeeded
	 */
	public static boolean collectObjectsByRules(String study, Collection<String> rules, Collection<String> matchingObjs, Collection<String> notMatchingObjs) {
		return collectObjectsByRules(study, rules, matchingObjs, notMatchingObjs, null, false);
	}

	/** Collects all objects by way of "study", "report", "object:...", "series:..." and !-prefixed variants of the above
	 * @param study Study to collect objects by rules from
	 * @param rules Collection<String> as described above
	 * @param matchingObjs The set to add the matching objects to - its former contents is deleted
	 * @param notMatchingObjs The set to add the not matching objects to - its former contents is deleted
	 * @param allObjs The collection with objects of the study will be filled here
	 * @return true only if the operation succeeded
	 */
	public static boolean collectObjectsByRules(String study, Collection<String> rules, Collection<String> matchingObjs,
			Collection<String> notMatchingObjs, TreeSet<String> allObjs, boolean seriesFromDicom) {
		if (allObjs == null)
			allObjs = new TreeSet<String>();
		if (!addAllStudyObjects(study, allObjs)) {
			return false;
		}
		matchingObjs.clear();
		if (null != rules) {
			Iterator<String> iter = rules.iterator();
			while (iter.hasNext()) {
				String rule = iter.next();
				if (rule.startsWith("!")) {
					TreeSet<String> ruleObjs = new TreeSet<String>();
					if (!collectObjectsByRule(study, rule.substring(1), ruleObjs, seriesFromDicom))
						return false;
					TreeSet<String> negObjs = new TreeSet<String>(allObjs);
					negObjs.removeAll(ruleObjs);
					matchingObjs.addAll(negObjs);
				} else
					if (!collectObjectsByRule(study, rule, matchingObjs, seriesFromDicom))
						return false;
			}
		}
		if (notMatchingObjs != null) {
			notMatchingObjs.clear();
			notMatchingObjs.addAll(allObjs);
			notMatchingObjs.removeAll(matchingObjs);
		}
		return true;
	}
	
	
	/**
	 * collectObjectsByRules over the objects of a study held elsewhere (a cloud DICOM store), as
	 * listed in objects: the rules are read against that list rather than the local study
	 * directory. "report" takes the PbR and the structured reports. With objects null this is the
	 * local collectObjectsByRules.
	 */
	public static boolean collectObjectsByRules(String study, Collection<String> rules, Collection<String> matchingObjs,
			Collection<String> notMatchingObjs, TreeSet<String> allObjs, boolean seriesFromDicom, DcmObjectList objects) {
		if (objects == null)
			return collectObjectsByRules(study, rules, matchingObjs, notMatchingObjs, allObjs, seriesFromDicom);
		if (allObjs == null)
			allObjs = new TreeSet<String>();
		for (DcmObject o : objects.getList())
			allObjs.add(o.getFileName());
		matchingObjs.clear();
		if (null != rules) {
			for (String rule : rules) {
				boolean negated = rule.startsWith("!");
				String r = negated ? rule.substring(1) : rule;
				TreeSet<String> ruleObjs = new TreeSet<String>();
				for (DcmObject o : objects.getList()) {
					String f = o.getFileName();
					boolean isPbr = f.startsWith("PbR");
					if ("study".equals(r)
							|| ("report".equals(r) && (isPbr || (o.getSopClass() != null && o.getSopClass().startsWith(SR_SOP_CLASS_PREFIX))))
							|| (r.startsWith("object:") && f.equals(r.substring("object:".length())))
							|| (r.startsWith("series:") && (isPbr || r.substring("series:".length()).equals(o.getSeries()))))
						ruleObjs.add(f);
				}
				if (negated) {
					TreeSet<String> negObjs = new TreeSet<String>(allObjs);
					negObjs.removeAll(ruleObjs);
					matchingObjs.addAll(negObjs);
				} else
					matchingObjs.addAll(ruleObjs);
			}
		}
		if (notMatchingObjs != null) {
			notMatchingObjs.clear();
			notMatchingObjs.addAll(allObjs);
			notMatchingObjs.removeAll(matchingObjs);
		}
		return true;
	}

	/** The SOP classes of structured reports start so. */
	static final String SR_SOP_CLASS_PREFIX = "1.2.840.10008.5.1.4.1.1.88.";

	/**
	 * Determines whether an object is included in a given rule
	 * @param study
	 * @param file
	 * @param rule
	 * @param seriesFromDicom
	 * @return
	 */
	public static boolean isIncludedInRule(String study, String file, String rule, boolean seriesFromDicom) {
		return isIncludedInRule(study, file, rule, seriesFromDicom, null);
	}

	/** As above; a study kept in the cloud DICOM store of storePath (not empty) gives its series from that store. */
	static boolean isIncludedInRule(String study, String file, String rule, boolean seriesFromDicom, String storePath) {
		if ("study".equals(rule)) {
			return true;
		}
		if ("report".equals(rule)) {
			String[] cmd = new String[3];
			cmd[0] = IMEnvBase.getEnv("SR_HOME") + "/bin/listReportObjects";
			cmd[1] = "-S";
			cmd[2] = study;
			RunCommandResult res = Helper.runCommandEx(cmd, null);
			if (res == null || res.getExitCode() != 0) {
				int errCode = res == null? -1 : res.getExitCode();
				String errMessage = res == null? "Could not be started" : res.getError();
				Helper.ERRORLOG("collectObjectsByRule", "listReportObjects returned error for " + study + " : " + errCode + " [" + errMessage + "]");
				return false;
			}
			String objectString = res.getOutput();
			StringTokenizer st = new StringTokenizer(objectString);
			while (st.hasMoreTokens())
				if (file.equals(st.nextToken())) {
					return true;
				}
		} else if (rule.startsWith("object:")) {
			try {
			String fname = rule.substring("object:".length());
			Helper.DEBUG("added to objects:" + fname);
			if (!file.equals(fname))
				return false;
			return true;
			} catch (Exception e) {
				Helper.defaultCatch(e);
				return false;
			}
		} else if (rule.startsWith("series:")) {
			String ser = rule.substring("series:".length());
			try {
				if (seriesFromDicom && storePath != null && !storePath.isEmpty()) {
					return file.startsWith("PbR") || ser.equals(getDICOMTag(study, file, new DicomTag(0x20, 0xe), storePath));
				} else if (seriesFromDicom) {
					String studyDir = RepositoryHandler.getLocation(Repository.DICOM, study);
					if (studyDir != null) {
						if (file.startsWith("PbR"))
							return true;
						else if (!file.startsWith(".")) {
							String actSer = getDICOMTag(studyDir + "/" + file, new DicomTag(0x20, 0xe));
							Helper.DEBUG("actser:"+actSer);
							if (ser.equals(actSer)) {
								Helper.DEBUG("included in the series (DICOM):" + file);
								return true;
							}
							return false;
						}
					}
					return false;
				} else {
					String query = "SELECT FNAME FROM Dcobject WHERE STYIUID=? AND SERIUID=? AND FNAME=?";
					Helper.DEBUG("working from rule series query:" + query);
					PreparedStatement select = IMEnv.getDB().prepareStatement(query);
					select.setString(1, study);
					select.setString(2, ser);
					select.setString(3, file);
					ResultSet resultSQL = select.executeQuery();
					if (!resultSQL.next()) {
						return false;
					}
					Helper.DEBUG("included in the series:" + file);
					return true;
				}
			} catch (Exception e) {Helper.defaultCatch(e); return false;}
		} 
		return false;
	}


	/**
	 * Determines whether an object is included in any of a set of given rules
	 * @param study
	 * @param file
	 * @param rules
	 * @return true if one of the rules is matched. False otherwise.
	 */
	public static boolean isIncludedInRules(String study, String file, Collection<String> rules, boolean seriesFromDicom) {
		return isIncludedInRules(study, file, rules, seriesFromDicom, null);
	}

	/** As above, for a study kept in the cloud DICOM store of storePath (an empty path: here). */
	public static boolean isIncludedInRules(String study, String file, Collection<String> rules, boolean seriesFromDicom, String storePath) {
		boolean included = false;
		if (null != rules) {
			Iterator<String> iter = rules.iterator();
			while (iter.hasNext()) {
				String rule = iter.next();
				Helper.DEBUG("checking rule: " +   rule +  " for study: " + study +  " object: " + file);
				if (rule.startsWith("!")) {
					if (!isIncludedInRule(study, file, rule.substring(1), seriesFromDicom, storePath)) {
						included = true;
						break;
					}
				} else
					if (isIncludedInRule(study, file, rule, seriesFromDicom, storePath)) {
						included = true;
						break;
					}
			}
		}
		return included;
	}

	/** Reads rules for a given study, where each nonempty line is one rule.
	 * @param fileName The fileName containing the rules
	 * @return A collection of rules
	 * @throws IOException Thrown on incorrect file names
	 */
	public static Collection<String> readRulesFromFile(String fileName) throws IOException {
		java.io.File f = new java.io.File(fileName);
		if (!f.exists())
			return null;
		TreeSet<String> rules = new TreeSet<String>();
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
			String line = null;
			while (null != (line = br.readLine())) {
				String rule = line.trim();
				if (!"".equals(rule))
					if (!rule.startsWith("#"))
						rules.add(rule);
			}
		}
		return rules;
	}

	/**
	 *  Adds the given rules to the given file, except "object:" rules. A "study" rule replaces all other rules.
	 * @param fileName The fully qualified file name
	 * @param rules The list of rules
	 * @throws IOException Thrown on incorrect file names
	 */
	public static void addRulesToFile(String fileName, Collection<String> rules) throws IOException {
		Collection<String> allRules = readRulesFromFile(fileName);
		Helper.DEBUG("runs");
		if (allRules == null)
			allRules = new TreeSet<String>();
		if (rules == null) {
			Helper.DEBUG("rules is null");
			allRules.add("study");
		} else {
			for (String rule : rules) {
				if (!rule.startsWith("object:")) {
					allRules.add(rule);
					Helper.DEBUG("adding:"+rule);
				}
			}
		}
		if (allRules.contains("study")) {
			allRules.clear();
			allRules.add("study");
		}
		java.io.File nf = new java.io.File(fileName + ".tmp." + Helper.getCounter());
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(nf))) {
			Iterator<String> iter = allRules.iterator();
			while (iter.hasNext()) {
				bw.write(iter.next());
				bw.newLine();
			} 
		}
		Helper.renameToNotThrowsException(nf, new java.io.File(fileName));
	}

	/** For logging purposes rules are turned into log strings. Lines are joined by commas, a prefixing "!" is changed into "non-"
	 * @param rules The list of rules
	 * @return Rules for display
	 */
	public static String rules2log(Collection<String> rules) {
		Helper.DEBUG("rules:" + Helper.toString(rules));
		if ((rules == null) || rules.isEmpty() || rules.contains("study"))
			return "-";
		StringBuffer logRules = new StringBuffer();
		Iterator<String> iter = rules.iterator();
		while (iter.hasNext()) {
			String rule = iter.next();
			logRules.append(",");
			if (rule.startsWith("!")) {
				logRules.append("non-");
				rule = rule.substring(1);
			}
			logRules.append(rule);
		}
		if (logRules.length() > 1) {
			Helper.DEBUG("logrules:" + logRules.toString());
			return logRules.substring(1);
		}
		return "-";
	}

	/** Gets the value of the SRCSTUDY parameter of a study
	 * @param study
	 * @return The value of the SRCSTUDY - only reliable for studies in this DB
	 */
	static public String getSourceStudy(String study) throws IMException {
		StoreState storeState = new StoreState(study);
		storeState.load();
		return storeState.getSourceStudy(true);
	}

	/** Gets the value of the SRCSTUDY parameter of a study for thos studies that are known in the Dcstudy table
	 * @param study
	 * @return The value of the SRCSTUDY - only reliable for studies in this DB
	 */
	static public String getSourceStudyDB(String study) throws SQLException, IMException {
		return getSourceStudyDB(study, false);
	}

	static public String getSourceStudyDB(String study, boolean dbOnly) throws SQLException, IMException {
		// First try to get from DB
		try {
			try (SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps("select SRCSTUDY from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?")) {
				sps.setStringArg(1, study);
				try (ResultSet rs = sps.executeQuery()) {
					if (rs.next())
						return rs.getString("SRCSTUDY");
				}
			}
		} catch (SQLException sqlEx) {
			// on a db-only device the database is the only source
			if (DotcomConfig.selfDevice().isDbOnly()) {
				throw sqlEx;					
			}
		}
		if (dbOnly)
			return null;
		return getSourceStudy(study);
	}

	/** Checks weather the parameter study has a shortcut in the DB
	 * @param study The study uid of a local study
	 * @return true if there is any other study where SRCSTUDY=parstudy<>STYIUID
	 * @throws SQLException
	 */
	static public boolean hasShortcut(String study) throws SQLException {
		String query = "select STYIUID from "+ IMEnvBase.getEnv("STUDYTBL") + " where SRCSTUDY=? AND STYIUID != SRCSTUDY";
		PreparedStatement select = IMEnv.getDB().prepareStatement(query);
		select.setString(1, study);
		return select.executeQuery().next();
	}

	/** Tells weahter the parameter study is a local copy or itself the original study
	 * @param study The study uid
	 * @return true if there is any study where SRCSTUDY<>STYIUID
	 * @throws SQLException
	 */
	static public boolean isShortcut(String study) throws SQLException {
		String query = "select STYIUID from "+ IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=? AND STYIUID != SRCSTUDY";
		PreparedStatement select = IMEnv.getDB().prepareStatement(query);
		select.setString(1, study);
		return select.executeQuery().next();
	}

	/** Reads a parameter from the user's settings file of the given computer
	 * @param user
	 * @param ip
	 * @param parameter
	 * @return The value of the computer preferences parameter if exists, null otherwise
	 */
	private static String isThereComputerDefaultParameter(String user, String ip, String parameter) {
		String ret = null;
		if (ip != null && (ip.contains("/") || ip.contains("\\") || ip.contains("..")))
			return null;
		UserDir currentUser = new UserDir(user);
		UserFile settingsFile = currentUser.getUserFile("Settings/"+ ip + ".rec");
		if (!settingsFile.exists())
		{
			return null;
		}
		else
		{
			IMProperties props = new IMProperties();
			props.recRead(settingsFile.toString());
			ret = props.getProperty(parameter);
			}
		return ret;
	}

	/** Returns the Frame object as requested by the pathinfo string
	 * @param pathInfo The filename containing STYIUID information and frame specification
	 * @return the frame object
	 */
	public static Frame GetFrame(String pathInfo) {
		Frame image = null;
		try {
			image = new Frame(pathInfo, false);
			// Ensures the existing image information is correct
			image.checkAndCreateImage();
			// Ensures to have the description files loaded
			image.checkAndReadDesc();
		} catch (Throwable th) {
			Helper.ERRORLOG(Helper.toString(th));
		}
		return image;
	}

	/** Reads bytes from a rectangle of an image and returns them in one array, starting at (x,y) with hxw size.
	 * Returns null upon errors. If the rectangle is outside, blank is returned, if the rectangle is partially outside,
	 * the intersection is returned, the rest being blank
	 * @param pathInfo Path info containing the internalized study uid and the frame parameters
	 * @param x offset in x
	 * @param y offset in y
	 * @param w length of x segment
	 * @param h length of y segment
	 * @return The collected bytes. The array is in bytes / pixel format.
	 */
	public static byte[] GetBytes(String pathInfo, int x, int y, int w, int h) {
		Frame image = GetFrame(pathInfo);
		int tilew = -1;
		int tileh = -1;
		int tilex = x;
		int tiley = y;
		tilew = w;
		tileh = h;
		int imageWidth = Integer.parseInt(image.getImageWidth());
		int imageHeight = Integer.parseInt(image.getImageHeight());
		boolean bThumbnail = (pathInfo.contains("128x128t"));
		boolean bBigThumb = (pathInfo.contains("256x256t"));
		int actualWidth = imageWidth;
		int actualHeight = imageHeight;
		if (bThumbnail) {
			actualWidth = 128;
			actualHeight = 128;
		}
		if (bBigThumb) {
			actualWidth = 256;
			actualHeight = 256;
		}
		int BPP = Integer.parseInt(image.getImageBPP()) / 8;
		int yin = 0;
		int idx = 0;
		if (bThumbnail || bBigThumb || BPP == 1) {
			// the file size and the size (imaegWidth, imageHeight) is not consistent, try to determine the correct image size
			File f = new File(image.getImageFileName());
			if ((BPP == 1) && (f.length() > (actualWidth * actualHeight)))
				BPP = 3;
			if (bThumbnail || bBigThumb) {
				// it seems to be thumbnail, thumbnails are always square
				int nThumbDim = 128;
				if (bBigThumb) {
					nThumbDim = 256;
				}
				long shortDim  = f.length() / (nThumbDim * BPP);
				if (shortDim < nThumbDim) { // one dim is shot
					if (imageWidth > imageHeight)
						actualHeight =  (int) shortDim;
					else
						actualWidth = (int) shortDim;
				}
			}
			f = null;
		}
		// At the end, the width and the height variables contain the information
		// that the file contains actually.
		// Now we'll set the image size to be the tile size and set the source image size to
		// be the actual file size.
		imageWidth = actualWidth;
		imageHeight = actualHeight;
		byte ret[] = new byte[w * h * BPP];
		byte blankline[] = new byte[w * BPP];
		FileInputStream inStream;
		Arrays.fill(blankline, (byte) 0);
		try {
			inStream = new FileInputStream(image.getImageFileName());
		} catch (Throwable th) {
			Helper.ERRORLOG(Helper.toString(th));
			return null;
		}
		while ((tiley) > yin) {
			try {
				inStream.skip(imageWidth * BPP);
				yin++;
			} catch (Throwable th) {
				Helper.ERRORLOG(Helper.toString(th));
				return null;
			}
		}
		for (int yout=0;yout < tileh;yout++)
		{
			if ((yin < 0) || (yin >= imageHeight))
				{
					System.arraycopy(blankline, 0, ret, idx, w * BPP);
					idx += w * BPP;
				} // if y is outside
			else
			{
				int xout = 0;
				int xin = tilex;
				while (xout < tilew)
				{
					if (xin < 0)
					{
						System.arraycopy(blankline, 0, ret, idx, -xin * BPP);
						idx += -xin * BPP;
						xout += -xin;
						xin = 0;
					}
					else if ((xin >= imageWidth))
					{
						System.arraycopy(blankline, 0, ret, idx, (tilew - xout) * BPP);
						idx += (tilew - xout) * BPP;
						break; // outputtile loop is finished
					}
					else
					{
						// the x is inside the input picture
						int nRead = Math.min(imageWidth - xin, tilew - xout);
						try {
							inStream.skip(xin * BPP);
							inStream.read(ret, idx, nRead * BPP);
							idx += nRead * BPP;
							xin += nRead;
							xout += nRead;
						} catch (Throwable th) {
							Helper.ERRORLOG(Helper.toString(th));
							return null;
						}
						try {
							inStream.skip((imageWidth - xin) * BPP);
						} catch (Throwable th) {
							Helper.ERRORLOG(Helper.toString(th));
							return null;
						}
					} // else x is inside
				} // while xout < tilew 
			} // else y is inside
				yin++;
		} // for yout
		try {
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}


	public static float[] getImageLightDataStatic(Session session, String img, String studyid, float[] ellipse) {
		return getImageLightDataStatic(RMISubstitute.createContext(session), img, studyid, ellipse);
	}
	
	public static float[] getImageLightDataStatic(RMIContext context, String img, String studyid, float[] ellipse) {

		try {
			String proxyID = Dotcom.getProxyID(studyid, false);
			if (proxyID != null) {
				return (float[]) RMISubstitute.invokeThere(context, proxyID, 
						StudyToolbox.class, "getImageLightDataStatic", new Object[] { img ,studyid, ellipse });
			}
		} catch (IMException e1) {
			Helper.ERRORLOG(e1.getMessage());
			return null;
		} catch (SQLException e1) {
			Helper.ERRORLOG(e1.getMessage());
			return null;
		} catch (ClassNotFoundException e) {
			Helper.ERRORLOG(e.getMessage());
			return null;
		} catch (RMIException e) {
			Helper.ERRORLOG(e.getMessage());
			return null;
		} catch (IOException e) {
			Helper.ERRORLOG(e.getMessage());
			return null;
		}
		Frame image = GetFrame(img);
		String s = image.getImageFileName().substring(image.getImageFileName().lastIndexOf("/") + 1);
		s = s.substring(0, s.lastIndexOf("_"));
		DescFile df = new DescFile(studyid, s);
		double intercept = 0;
		double slope = 1;
		try {
			df.load();

			DescEntry de = df.firstElement();
			intercept = de.getRescaleIntercept();
			slope = de.getRescaleSlope();
		} catch (InterruptedException e) {
			Helper.ERRORLOG(e.getMessage());
		} catch (IOException e) {
			Helper.ERRORLOG(e.getMessage());
		}
		int x = (int) Math.min(ellipse[0], ellipse[3]);
		int y = (int) Math.min(ellipse[1], ellipse[4]);
		int w = (int) Math.max(ellipse[0], ellipse[3]) - x;
		int h = (int) Math.max(ellipse[1], ellipse[4]) - y;
		if (x + w > 0 && y + h > 0) {
			int f = (int) Math.sqrt(w / 2 * (w / 2) - h / 2 * (h / 2));
			int[] center = { w / 2, h / 2 };
			int[] f1;
			int[] f2;
			float radius;
			if (h > w) {
				f1 = new int[] { w / 2, h / 2 - f };
				f2 = new int[] { w / 2, h / 2 + f };
				radius = (float) (2 * Math.sqrt(f * f + w / 2 * (w / 2)));
			} else if (h < w) {
				f1 = new int[] { w / 2 - f, h / 2 };
				f2 = new int[] { w / 2 + f, h / 2 };
				radius = (float) (2 * Math.sqrt(f * f + h / 2 * (h / 2)));
			} else {
				f2 = null;
				f1 = null;
				radius = w / 2;
			}
			byte[] bytes = GetBytes(img, x, y, w, h);

			int BPP = bytes.length / (w * h);

			double avg = 0;
			double dev = 0;
			double val = 0;
			if (BPP == 3) {
				val += (double) (((bytes[0] & 0xff) + (bytes[1] & 0xff) * 2 + (bytes[2] & 0xff)) / 4);
			} else if (BPP == 2) {
				val = 256 * (bytes[0] & 0xff) + (bytes[1] & 0xff);
			} else if (BPP == 1) {
				val = (bytes[0] & 0xff);
			} else {
				Helper.ERRORLOG("StudyToolbox error: unexpected bytes per pixel BPP=" + BPP);
				return null;
			}
			double max = val;
			double min = val;
			int[] vals = new int[w * h];

			for (int i = 0; i < vals.length; i++) {
				if (BPP == 3) {
					vals[i] = ((bytes[i * 3] & 0xff) + (bytes[i * 3 + 1] & 0xff) * 2 + (bytes[i * 3 + 2] & 0xff)) / 4;
				}
				else if (BPP == 2) {
					int t2 = (bytes[i * 2] & 0xff) | ((bytes[i * 2 + 1] & 0xff) << 8);
					vals[i] = t2;
				} else if (BPP == 1) {
					vals[i] = (bytes[i] & 0xff);
				}
				if (slope != 1 && slope != 0)
					vals[i] = (int) (vals[i] * slope);
				if (intercept != 0)
					vals[i] = (int) (vals[i] + intercept);
			}
			int c = 0;
			for (int i = 0; i < vals.length; i++) {
				int[] t = { i % w, i / w };

				if (f1 == null ? !(dist(t, center) > radius) : !(dist(t, f1) + dist(t, f2) > radius)) {
					if (min > vals[i])
						min = vals[i];
					if (max < vals[i])
						max = vals[i];
					c++;
					if (c == 1) {
						avg = vals[i];
					} else {
						avg = avg + (vals[i] - avg) / (c);
						dev = dev + ((vals[i] - avg) * (vals[i] - avg)) / (c - 1) - dev / c;
					}
				}
			}

			dev = Math.sqrt(dev);
			// {average, standard deviation}
			return new float[] { (float) avg, (float) dev };
		} else {
			return new float[] { (float) intercept, 0 };
		}
	}

	private static float dist(int[] a, int[] b) {
		return (float) Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]));
	}
	public static final String STREAM_CONF = IMEnv.getEnv("CONF") + "/streamserver.conf";
	public static final String ENABLESTREAMSERVER = "UseForWebviewer";
	public static final String STREAMINGFORMAT = "StreamingImageFormat";
	
	/**
	 * Returns the xml description of a study. Throws an IMException if no such study exists or it is not accessible.
	 * Studies served by another device cause a RedirectCallException.
	 * @param context
	 * @param study
	 * @return String with the study description
	 */
	public static String getStudyDescriptionXML(RMIContext context, String study, String clientIP, String studyKey) throws IMException, SQLException, 
	IOException, ClassNotFoundException, InterruptedException, RMIException, RedirectCallException {

		Session session = context.getSession();
		// we are checking with the hash to see if the user can see the current study
		if (!WorklistResultImpl.isInAccessList(session, study, studyKey))
			throw new IMException("study not found");

		String userID = session.getUser().getUserId();

		String proxyID = Dotcom.getProxyID(study, false);		
		if (proxyID != null)
			throw new RedirectCallException(proxyID);

		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

		String streamServerPart = "";
		boolean isUseStreamServer = "true".equals(IMEnv.getConfigProperty(STREAM_CONF, ENABLESTREAMSERVER));
		if (isUseStreamServer) {
			try {
				int ssPort = Integer.parseInt(IMEnv.getEnv("STREAMSERVER_PORT"));
				int sssPort = Integer.parseInt(IMEnv.getEnv("STREAMSERVER_SECURE_PORT"));
				String ssFormat = "cw3".equalsIgnoreCase(IMEnv.getConfigProperty(STREAM_CONF, STREAMINGFORMAT)) ? "cw3" : "raw";
				streamServerPart = "\" ssPort=\"" + ssPort + "\" sssPort=\"" + sssPort + "\" ssFormat=\"" + ssFormat;
			} catch (Throwable e) {};
		}
		else {
			if (!"false".equals(IMEnv.getConfigProperty(STREAM_CONF, ENABLESTREAMSERVER))) {
				try {
					// Just for calling the streamserver default way regardless
					// the streamserver.conf properties
					int ssPort = Integer.parseInt(IMEnv.getEnv("STREAMSERVER_PORT"));
					int sssPort = Integer.parseInt(IMEnv.getEnv("STREAMSERVER_SECURE_PORT"));
					String ssFormat = "cw3";
					streamServerPart = "\" ssPort=\"" + ssPort + "\" sssPort=\"" + sssPort + "\" ssFormat=\"" + ssFormat; 
				} catch (Throwable th) {
					// If anything goes wrong, still use streamserver default port and format 
					int ssPort = 8091;
					int sssPort = 8093;
					String ssFormat = "cw3";
					streamServerPart = "\" ssPort=\"" + ssPort + "\" sssPort=\"" + sssPort + "\" ssFormat=\"" + ssFormat;
				}
			}
		}
		StringBuilder res = new StringBuilder();
		String panmDbName = tb.getDbName("PANM");
		String psexDbName = tb.getDbName("PSEX");
		String pageDbName = tb.getDbName("PAGE");
		String dateDbName = tb.getDbName("DATE");
		String accnDbName = tb.getDbName("ACCN");
		String dscrDbName = tb.getDbName("DSCR");
		String pdobDbName = tb.getDbName("PDOB");
		String srcStudyDbName = tb.getDbName("SSUI");
		PreparedStatement studySelect = IMEnv.getDB().prepareStatement("select " + panmDbName + "," + pageDbName + ", " + 
				psexDbName + "," + dateDbName + ", " + accnDbName + ", " + dscrDbName + ", " +
				pdobDbName + ", " + srcStudyDbName + " from "+IMEnvBase.getEnv("STUDYTBL")+" where STYIUID=?");
		studySelect.setString(1, study);
		try (ResultSet rs = studySelect.executeQuery()) {
			if (!rs.next()) {
				throw new IMException("study not found");
			}
			// the rest of the description is built for the source study
			study = IMType.getValueFromRS(rs, srcStudyDbName);
			res.append("<study " + "studyUID=\"" + study + "\" " + "isLocal=\""+LocalIp.isLocal(clientIP) + "\" " +
					"patientName=\"" + URLEncoder.encode(IMTypePN.displayOrdinaryText(session, IMType.getValueFromRS(rs, panmDbName)), "UTF-8") + "\" " +
					"studyDate=\"" + URLEncoder.encode(IMType.getValueDispFromRS(session, rs, "DATE"), "UTF-8") + "\" " +
					"patientDOB=\"" + URLEncoder.encode(IMType.getValueDispFromRS(session, rs, "PDOB"), "UTF-8") + "\" " +
					"studyDesc=\"" + URLEncoder.encode(IMType.getValueFromRS(rs, dscrDbName), "UTF-8") + "\" " +
					"studyAccn=\"" + URLEncoder.encode(IMType.getValueFromRS(rs, accnDbName), "UTF-8") + "\" " +
					"patientAge=\"" + URLEncoder.encode(IMType.getValueFromRS(rs, pageDbName), "UTF-8") + "\" " +
					"patientSex=\"" + URLEncoder.encode(IMType.getValueFromRS(rs, psexDbName), "UTF-8") + "\" " +
					"wsPort=\"" + IMEnvBase.getEnv("HTTP_PORT") + "\" " +
					"wssPort=\"" + IMEnvBase.getEnv("HTTPS_PORT") + streamServerPart + "\">\n");
		}
		Properties rulers = new Properties(); 
		PreparedStatement seriesSelect = IMEnv.getDB().prepareStatement("select distinct SERIUID, SERNUMBER from Dcobject where STYIUID=? order by SERNUMBER");
		seriesSelect.setString(1, study);
		try (ResultSet rs = seriesSelect.executeQuery()) {
		while (rs.next()) {
			String serIUID = rs.getString("SERIUID");
			ResultSet rs3=null;
			String serModalityDB = tb.getDbName("MODA");
			try {
				PreparedStatement serieSelect = IMEnv.getDB().prepareStatement("select SERDESCR,SERNUMBER,SOPIUID, " + serModalityDB + 
				" from Dcobject where STYIUID=? AND SERIUID=? order by SOPIUID");
				serieSelect.setString(1, study);
				serieSelect.setString(2, serIUID);
				rs3 = serieSelect.executeQuery();
				rs3.next();
				res.append("  <serie " + 
						"serieNumber=\"" + rs3.getInt("SERNUMBER") + "\" serieUID=\"" + serIUID + "\" " +
						"serieDesc=\"" + URLEncoder.encode(rs3.getString("SERDESCR"), "UTF-8") + "\" " +
						"serieModality=\"" + IMType.getValueFromRS(rs3, serModalityDB) + "\">\n");
			}finally {
				if (rs3!=null)
					rs3.close();
			}
			String query2 = "select FNAME, SOPIUID, SOPCLUID, NOOFFRAMES, DOCTYPE, IMNUMBER, " + IMTypeATNM.isAttachmentClause() + " as ISATT from Dcobject where STYIUID=? AND SERIUID=? order by IMNUMBER,SOPIUID";
			Helper.DEBUG("attachment query:" + query2);
			PreparedStatement objectSelect = IMEnv.getDB().prepareStatement(query2);
			objectSelect.setString(1, study);
			objectSelect.setString(2, serIUID);
			try (ResultSet rs2 = objectSelect.executeQuery()) {
			while (rs2.next()) {
				if (rs2.getBoolean("ISATT")) {
					AttachmentManager.ACCESS access;
					String show = null;
					show = isThereComputerDefaultParameter(userID, clientIP, "SHOW_SCANNED_DOCUMENTS"); 
					if (show == null) {
						PreferenceManager pm = PreferenceManager.loadUserPreferences(session.getUser().getUserId(), session.getUser().getPrimaryGroupId(), false);
						show = pm.getResolvedValue(PreferenceEnum.WEBVIEWER_SHOW_SCANNED);
					}
					if (!"true".equals(show)) {
						continue;
					}
					String docType = rs2.getString("DOCTYPE");
					access =  AttachmentManager.getAccess(docType, userID, AttachmentManager.LOCATION.WEBVIEWER);
					if (access == AttachmentManager.ACCESS.NO) {
						continue;
					}
				}

				String fileName = rs2.getString("FNAME");
				String objectTag =
					"    <object " + "objectUID=\"" + rs2.getString("SOPIUID") + "\" " + "DOCTYPE=\"" + rs2.getString("DOCTYPE") + "\" "
					+ "SOPClassUID=\"" + rs2.getString("SOPCLUID") + "\" " + "fileName=\"" + fileName + "\" " + "objectType=\"";
				if (rs2.getInt("NOOFFRAMES") > 0) {
					try {
					DescFile df = new DescFile(study, fileName);
					df.load();
					DescEntry de = df.firstElement();
					res.append(objectTag);
					res.append("image\" " + "imageWidth=\""+ de.getColumns() + "\" " + "imageHeight=\"" + de.getRows() + "\" " +
							"rescaleIntercept=\"" + de.getRescaleIntercept() + "\" " + "rescaleSlope=\"" + de.getRescaleSlope() + "\" " +
							"spacingX=\"" + de.getPixelSpacingX() + "\" " + "spacingY=\""+ de.getPixelSpacingY() + "\" " +
							"windowWidth=\"" + de.getWindowWidth() + "\" " + "windowCenter=\"" + de.getWindowCenter() + "\">\n");
					for (DescEntry de2 : df) {
						res.append("      <frame " + "frameNum=\"" + de2.getFrameNumber() + "\" " + "bitDepth=\"" + de2.getDepth() + "\" " + "imageType=\"" + de2.getImageType() + "\"");
						String frameOfReferenceUID = de2.getFrameOfReferenceUID();
						String patientPosition = de2.getImagePositionPatient();
						String imageOrientationPatient = de2.getImageOrientationPatient();
						String patientOrientation = de2.getPatientOrientation();
						if (frameOfReferenceUID != null)
							res.append(" reference=\"").append(frameOfReferenceUID.replace('\\', ';')).append("\"");
						if (patientPosition != null)
							res.append(" position=\"").append(patientPosition.replace('\\', ';')).append("\"");
						if (imageOrientationPatient != null)
							res.append(" orientation=\"").append(imageOrientationPatient.replace('\\', ';')).append("\"");
						if (patientOrientation != null)
							res.append(" patientOrientation=\"").append(patientOrientation.replace('\\', ';')).append("\"");
						List<ERImaMellevex> imas = getImaContent(study, fileName + "_" + de2.getFrameNumber());
						if (imas != null) {
							if (imas.size() > 0) {
								res.append(">\n");							
								for (int i = 0; i < imas.size(); i++) {
									res.append("       <ima>\n");
									List<String> ann = imas.get(i).annotations;
									for (int j = 0; j < ann.size(); j++) {
										res.append("        <annotation string=\"" + ann.get(j) + "\"/>\n");
									}									
									res.append("       </ima>\n");								}
								
								res.append("      </frame>\n");
								continue;
							}
							res.append("/>\n");
						}							
					}
					res.append("    </object>\n");
					} catch (Throwable th) {
						Helper.ERRORLOG("error with object: " + fileName+ ": " + th.getMessage());
					}
				} else if (rs2.getString("SOPCLUID").equals("1.2.840.10008.5.1.4.1.1.11.1")) {
					// Presentation state object
					List<AbstractMap.SimpleEntry<String,ERPSgMellevex>> list = getPSgContent(study, fileName);
					if (list != null) {
						res.append(objectTag);
						res.append("psg");
						if (list.size() > 0) {							
							res.append("\" name=\"" + list.get(0).getValue().name + "\"");
						}
						else
							res.append("\"");
						res.append(">\n");
						for (int i = 0; i < list.size(); i++) {
							res.append("     <reference_frame id=\"" + list.get(i).getKey() + "\">\n");
							List<String> ann = list.get(i).getValue().annotations; 
							for (int j = 0; j < ann.size(); j++) {
								String ann_line = URLEncoder.encode(ann.get(j), "UTF-8");
								res.append("      <annotation string=\"" + ann_line + "\"/>\n");
							}	
							res.append("     </reference_frame>\n");
						}
						res.append("    </object>\n");						 
					}
				} else {
					res.append(objectTag);
					res.append("other\">\n");
					res.append("    </object>\n");
				}
			}
			}
			res.append("  </serie>\n");
		}
		}
		res.append("</study>");
		return res.toString();
	}
	
	static class ERImaMellevex {
		// annotation lines of one .ima file
		public List<String> annotations = new ArrayList<String>();
	}
	
	private static List<ERImaMellevex> getImaContent(String studyuid, String fileName) {
		List<ERImaMellevex> ret = new ArrayList<ERImaMellevex>();		

		String m_procStudyDir="";
		m_procStudyDir = RepositoryHandler.createDirectory(Repository.PROCESSED, studyuid, false);
		java.io.File f = new java.io.File(m_procStudyDir);
		if(!f.exists()) {
			Helper.ERRORLOG(m_procStudyDir+"does not exist!");
			return null;
		}

		f = new java.io.File(m_procStudyDir+ "/" + fileName+".ima");
		if (f.exists()) {
			getImaContent(studyuid, f, ret);
		}
		int cnt = 1;
		while((f = new java.io.File(m_procStudyDir+ "/" + fileName+".ima"+cnt)).exists()) {
			getImaContent(studyuid, f, ret);
			cnt++;			
		}			
		return  ret;		
	}	
	
	private static void getImaContent(String studyuid, java.io.File file, List<ERImaMellevex> list) {
		java.io.File f = file;
		if(!f.exists()) {
			Helper.DEBUG("StudyToolbox getImaContent: "+"file: "+f.toString()+" does not exist!");
			return;
		}
		String line;
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(f));
		} catch(FileNotFoundException e) {
			Helper.ERRORLOG("File not found:" + f.toString());
			return;
		}		
		
		ERImaMellevex ret = new ERImaMellevex();
		try {
			while((line = br.readLine()) != null) {
				if (isAnnotation(line)) {					
					ret.annotations.add(line);
				}
			}
		} catch (IOException e) {
			Helper.ERRORLOG("Error reading File:" + f.toString() + " "+e.getMessage());
			try {
				br.close();
			} catch (IOException e1) {
				Helper.ERRORLOG(e1.getMessage());
			}
			return;
		}
		
		try {
			br.close();
		} catch (IOException e) {
			Helper.ERRORLOG(e.getMessage());
		}
		list.add(ret);
	}

	
	static class ERPSgMellevex {
		// presentation state name and the annotation lines of one referenced frame
		public String name;
		public List<String> annotations = new ArrayList<String>();
	}
	
	private static List<AbstractMap.SimpleEntry<String, ERPSgMellevex>> getPSgContent(String studyuid, String fileName) {
		List<AbstractMap.SimpleEntry<String, ERPSgMellevex>> ret = new ArrayList<AbstractMap.SimpleEntry<String, ERPSgMellevex>>();		

		String m_procStudyDir="";
		m_procStudyDir = RepositoryHandler.createDirectory(Repository.PROCESSED, studyuid, false);
		java.io.File f = new java.io.File(m_procStudyDir);
		if(!f.exists()) {
			Helper.ERRORLOG(m_procStudyDir+"does not exist!");
			return null;
		}

		f = new java.io.File(m_procStudyDir+ "/" + fileName);
		if(!f.exists()) {
			Helper.ERRORLOG("Warning: "+f.toString()+" does not exist! Recreating");
			try {
				DescFile df = new DescFile(studyuid, fileName);
				df.load();
			} catch (Exception e) {
				Helper.ERRORLOG("DescFile load error: "+e.getMessage());
			}
			if(!f.exists()) {
				Helper.ERRORLOG("File: "+f.toString()+" does not exist!");
				return null;
			}
		}
		String line;
		String psgname = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(f));
		} catch(FileNotFoundException e) {
			Helper.ERRORLOG("File not found:" + f.toString());
			return null;
		}
		
		try {
			while((line = br.readLine()) != null) {
				if (line.contains("\\ID+"+studyuid)) {					
					ERPSgMellevex psg = new ERPSgMellevex();
					int s = line.indexOf("\\ID+"+studyuid);
					if (psgname == null) {
						psgname = line.substring(line.substring(0, s).lastIndexOf("\0")+1, s);
					}
					psg.name = psgname;				
					line = line.substring(s);
					line = line.substring(0, line.indexOf("\0"));
					line = Helper.URLDecodeLatin1(line);					
					while(line.contains("\n")) {
						String part = line.substring(0, line.indexOf("\n"));
						line = line.substring(line.indexOf("\n")+1);
						if (part.startsWith("\\ID ")) {
							psg = new ERPSgMellevex();
							if (psgname != null) 
								psg.name = psgname;
							String iId = part.substring(part.indexOf(studyuid+"/")+studyuid.length()+1);
							iId = iId.substring(iId.indexOf(".")+1);
							ret.add(new AbstractMap.SimpleEntry<String, ERPSgMellevex>(iId, psg));
						}
						else if (isAnnotation(part))						
							psg.annotations.add(part);
					}
				} 
			}
			br.close();
		} catch(IOException e) {
			Helper.ERRORLOG("Error reading File:" + f.toString() + " "+e.getMessage());
			try {
				br.close();
			} catch (IOException e1) {
				Helper.ERRORLOG(e1.getMessage());
			}
			return null;
		}
		
		return  ret;		
	}
	
	private static boolean isAnnotation(String line) {
		return line.startsWith("ruler") || line.startsWith("angle") || line.startsWith("oval") || 
			line.startsWith("text") || line.startsWith("pointer") || line.startsWith("free") ||
			line.startsWith("cobangle") || line.startsWith("houns");
	}	

	/**
	 * Returns the xml description of a study, invoked on the device serving the study.
	 * @param session
	 * @param study
	 * @return String with the study description
	 */
	public static String getStudyDescriptionXML(Session session, String study, String clientIP, String studyKey) throws IMException, SQLException,
	IOException, ClassNotFoundException, InterruptedException, RMIException {
		return RMISubstitute.invoke(session, new DescribeStudyCall(study, clientIP, studyKey));
	}

	public static boolean sendReportToRIS(String study, String fullPath, String event) {
		return true;
	}

	static boolean sendReportToRIS(String study) throws SQLException {
		return true;
	}

	public static Boolean rmiSendReportToRIS(RMIContext context, String study) throws IMException, SQLException,
	IOException, ClassNotFoundException {
		return true;
	}
	
	/**
	 * Note: this method never really sends an order to the RIS, but instead 
	 *       simply creates an StudyStatusEvent for the given study. This results in interface processing.
	 * @param study
	 * @param sendCompleted
	 * @return true if an event was placed
	 */
	public static boolean sendOrderUpdateToRIS(final String study, final boolean sendCompleted) {
		Helper.DEBUG("sendOrderUpdateToRIS", "Send Order update to RIS for " + study);
		if (sendCompleted) {
			// use the studyStatusEventDispatcher to generate status messages
			final EventDispatcherFacade eventDispatcher = (EventDispatcherFacade)Connector.getInstance().get(
					EventDispatcherFacade.Caller);
			eventDispatcher.sendEvent(new StudyStatusEvent(study, 0));
			Helper.DEBUG("sendOrderUpdateToRIS", "StudyStatusEvent was placed for " + study);
			return true;
		}
		Helper.DEBUG("sendOrderUpdateToRIS", "Not a 'completed' event - no event was placed for " + study);
		return false;
	}
	
	public static Boolean rmiSendOrderToRIS(RMIContext context, String study) throws IMException, SQLException,
	IOException, ClassNotFoundException {
		return true;
	}
	
	public static boolean studyExists(String study) throws SQLException {
		// if the study has a studyDir, return right away
		String studyDir = getStudyDir(study);

		if (studyDir != null)
			return true;
		try(SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps("select STYIUID from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?")){
			sps.setStringArg(1, study);
			try (ResultSet rs = sps.executeQuery()) {
				return rs.next();
			}
		} 
	
	}

	/** Whether the study's preparing has ended: COOKED, or with coldReady also COLD (viewable unprocessed). */
	public static boolean isStudyCooked(String study, boolean coldReady) throws IMException {
		IMTypeps.PsValue state = RegistrationDBConnector.instance().sDB().getPreparingStatus(study);
		return state == IMTypeps.PsValue.COOKED || (coldReady && state == IMTypeps.PsValue.COLD);
	}

	/** The kinds of live task counted per study, each by the names of its cases (none: every task). */
	public enum TaskFilterType {
		ALL("All"),
		REGISTRATION("Registration", "Dcreg", "DcregImages", "StorescpReg", "DcregUpdateStudy"),
		PREPARING("Preparing", "PrepStudy", "ReheatStudy", "ReheatImage"),
		FORWARD("Forward", "Forward", "ObjectForward", "DcAutoForward");

		public final String m_name;
		final List<String> m_scripts;

		TaskFilterType(String name, String... scripts) {
			m_name = name;
			m_scripts = Arrays.asList(scripts);
		}
	}

	/** The number of live tasks of each kind for each of the studies (0 where there is none). */
	public static Map<String, Map<TaskFilterType, Integer>> getStudiesTasks(String[] studies) throws CourierException {
		Map<String, Map<TaskFilterType, Integer>> res = new HashMap<>();
		for (String study : studies)
			res.put(study, new java.util.EnumMap<>(TaskFilterType.class));
		for (TaskFilterType type : TaskFilterType.values()) {
			StudyTaskCount count = new StudyTaskCount(studies);
			if (!type.m_scripts.isEmpty())
				count.setFilter(type.m_scripts);
			Map<String, Integer> live;
			try {
				live = count.runAt(Role.Registration);
			} catch (CourierException e) {
				throw e;
			} catch (Exception e) {
				throw new CourierException("StudyTaskCount: " + e);
			}
			for (String study : studies)
				res.get(study).put(type, live == null ? 0 : live.getOrDefault(study, 0));
		}
		return res;
	}

	/**
	 * Whether the study exists here (dicomStorePath null, see studyExists) or in the cloud DICOM
	 * store of that path. A failed check throws, rather than passing for a missing study.
	 */
	public static boolean checkStudyExists(String study, String dicomStorePath) {
		try {
			if (dicomStorePath == null)
				return studyExists(study);
			return new CloudDicomStore(dicomStorePath).checkStudyExist(study);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot check whether study " + study + " exists", e);
		}
	}

	public enum ReindexMode {
		OPT_NONE(""), OPT_FULL("-r"), OPT_DATABASE("-e"), OPT_DCFIXALL("-x");
		
		final String m_option;
		
		ReindexMode(String option) {
			m_option = option;
		}
		
		String getOption() {
			return m_option;
		}
	}
	
	public static boolean startStorescpRegTask(IMScriptContext context, String study, String file,  String mount, String from, String delta, ReindexMode mode) {
		if (!ReferenceCounter.addReference("OBJECTFILE", study + "/" + file, "storescp_reg"))
			return false;
		if (!ReferenceCounter.addReference("STUDYDIR", study, "storescp_reg")) {
			ReferenceCounter.removeReference("OBJECTFILE", study + "/" + file, "storescp_reg");
			return false;
		}
		if (mode.equals(ReindexMode.OPT_NONE) && !ReferenceCounter.addReference("STORESCPREG", study + "_" + file, "stored")) {
			ReferenceCounter.removeReference("OBJECTFILE", study + "/" + file, "storescp_reg");
			ReferenceCounter.removeReference("STUDYDIR", study, "storescp_reg");
			return false;
		}
		if (context == null)
			context = new IMScriptContext();

		StringBuilder taskCmd = new StringBuilder(256);
		taskCmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME")));
		taskCmd.append(".StorescpReg ");
		taskCmd.append(mode.getOption()).append(" ");
		taskCmd.append("-f \"").append(file).append("\" -s \"").append(study).append("\"");
		if (mount != null)
			taskCmd.append(" -m \"").append(mount).append("\"");
		if (from != null)
			taskCmd.append(" -i \"").append(from).append("\"");

		if (!context.createChildTask("STORESCP_REG", taskCmd.toString(), TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal, delta)) {
			ReferenceCounter.removeReference("OBJECTFILE", study + "/" + file, "storescp_reg");
			ReferenceCounter.removeReference("STUDYDIR", study, "storescp_reg");
			ReferenceCounter.removeReference("STORESCPREG", study + "_" + file, "stored");
			return false;
		}
		return true;
	}
	
	public static boolean startStorescpRegTask(IMScriptContext context, String study, String file, String delta, ReindexMode mode) {
		return startStorescpRegTask(context, study, file, null, null, delta, mode);
	}


	/** Returns a WorklistResult for a given study, helper fx to prevent query dupes.
	 * @param session
	 * @param parStudy
	 * @return The worklistresult, that is sensitive to the state of parStudy
	 */
	public static WorklistResult getSingleStudyResult(Session session, String parStudy) {
		if (parStudy == null)
			return null;
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(
				TableBrokerFacade.Caller);
		TableDescriptor tdesc = tb.getTableDescriptor();
		WorklistTableParams tparams = tb.getWorklistTableParams(session.getUser().getUserId());
		tparams.setDefaultFields(EditToolbox.allDbColids.toArray(new String[0]));
		
		if (parStudy != null) {
			Properties filters = new Properties();
			filters.setProperty("SYUI", parStudy);
			tparams.setDefaultFilters(filters);
		}
		tdesc.setTableParams(tparams);
		tparams.setCalcOnDemand();

		WorklistResult result = tb.getWorklistResult(session, tdesc);
		result.setGlobal(true);
		result.ignoreGlobalRestriction();
		return result;
	}

	/** Generates bluelineSRs to add to the study under the pathes in objs
	 * @param study Study where to add the blue lines
	 * @param objs Objects to add
	 * @param mulFile Multiframe file to add the bluelines to
	 * @param pbrFile File having the coordinate data
	 * @param coercionFile Rule set to coerce the data in question
	 * @throws IOException Throws IOExceptions on incorrect fileNames
	 */
	
	public static void generateBlueLineSRs(String study, Collection<String> objs, java.io.File mulFile,
			java.io.File pbrFile, java.io.File coercionFile) throws IOException, SQLException {
		// Generate new bluelines
		// Create a herpa instance with all the images
		Herpa herpa = new Herpa(study, objs, DicomParser.CompressionFlag.NOCW1THUMBS.isSet() && !DicomParser.CompressionFlag.FORCECW1MEDIA.isSet()?Herpa.ThumbnailMode.CW3:Herpa.ThumbnailMode.CW1); 
		// Make a tmp file name
		java.io.File blueLineFile = new java.io.File(mulFile.getAbsolutePath() + ".bluelinedata");
		// Insert the pbr data into the herpa, regarding potential coercion
		herpa.applyChangesFrom(pbrFile, coercionFile);
		try (FileOutputStream herpaOut = new FileOutputStream(blueLineFile)) {
			// Write out the current changes as an std datafile
			herpa.writeTo(herpaOut, true, Herpa.TagType.NONE);
			Vector<String> cmd = new Vector<String>();
			cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/createBlueLineSR");
			cmd.add("+f");
			cmd.add(mulFile.getAbsolutePath());
			cmd.add("-s");
			cmd.add(study);
			cmd.add(blueLineFile.getAbsolutePath());
			RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);		
			Helper.DEBUG(Helper.toString(cmd) + " returned " + res.getExitCode());
		} finally {
			// Clean up the bluelineFile
			blueLineFile.delete();
			// Clean up the tmp folder we created
			herpa.cleanupTempDir();
		}
	}

	/** Store the modified series data
	 * @param session The session user
	 * @param seriesData The data of the series that contains the initial values and the changed values
	 * @param lockID The id that the current lock has (this method refuses to perform data change if that lock is not valid) 
	 * @throws IMGeneralException The usual IMException
	 * @throws SQLException
	 * @throws EPException 
	 */
	public static void saveSeriesData (Session session, SeriesData seriesData, String lockID) throws IMGeneralException, SQLException, EPException {
		try {
			saveSeriesData(RMISubstitute.createContext(session), seriesData, lockID);
		} catch (RMIException e) {
			Helper.defaultCatch(e);
			Throwable orig = e.getCause();
			if (orig != null && orig instanceof Exception)
				throw EPException.toEPException((Exception)orig);
			else
				throw EPException.toEPException(e);
		}
	}
	

	/** Store the modified series data
	 * @param context Run on this device (may invoke itself on remote devices
	 * @param seriesData The data of the series that contains the initial values and the changed values
	 * @param lockID The id that the current lock has (this method refuses to perform data change if that lock is not valid) 
	 * @throws IMGeneralException The usual IMException
	 * @throws SQLException
	 * @throws EPException 
	 * @throws RMIException 
	 */
	public static boolean saveSeriesData (RMIContext context, SeriesData seriesData, String lockID) 
	throws IMGeneralException, SQLException, EPException, RMIException {
		String parStudy = seriesData.getStudyUID();
		try {
			String proxyID = Dotcom.getProxyID(parStudy, false); 
			if (proxyID != null) {
				return (Boolean)RMISubstitute.redirectCall(context, proxyID, new Object[] {seriesData, lockID});
			}
		} catch (IMException | SQLException | ClassNotFoundException | IOException e) {
			Helper.defaultCatch(e);
			return false;
		}

		Session session = context.getSession();
		String parSeries = seriesData.getSeriesUID();
		String editError=LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_EDIT_ERROR");
	    boolean isSave = true; // Always save the data
		Syslog slog = new Syslog("seriesEdit.jsp", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
		Defs casesDefs = new Defs(session);
		
	    List<String> allEditColids = null; 
		allEditColids = new ArrayList<String>();
  		allEditColids.add("SRNM");
  		allEditColids.add("MODI");
  		allEditColids.add("SRDT");
  		allEditColids.add("SRDS");

  		boolean hasEditRight = session.getRights().hasRight(PacsRight.Edit);
	  	if (!hasEditRight) {
	  		OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.SERIES, "edit");
	  		logEntry.setField(OperLogEntry.FIELD.USER, casesDefs.getUser());
	  		logEntry.setField(OperLogEntry.FIELD.STUDY, parStudy);
	  		logEntry.setField(OperLogEntry.FIELD.MESSAGE, "no rights");
	  		logEntry.log(session, slog, 3);
	  		Format[] msgFormat = {
	  				null
	  		};
	  		Object[] msgObject = {
	  				session.getUser().getUserId()
	  		};
	  		throw new IMGeneralException(LocalizedMessage.getCompoundMessage("EXCEPTION_CASES_SERIESEDIT_NO_RIGHTS", msgFormat, msgObject, true), "cases/index.jsp", editError, "");
	  	}
	
	  	String[] leftFields = { "SRNM", "MODI" };
	  	String[] rightFields = { "SRDT", "SRDS" };
	  	EditToolbox.addArrays(leftFields, rightFields);
	 	TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		String[] SQLtables = new String[] {"Dcstudy", "Dcobject"};
		IMFieldManagerImpl fm = new IMFieldManagerImpl("Dcfields", "Dctypes", SQLtables);

		TableDescriptor tdesc = tb.getTableDescriptor();
		WorklistTableParams tparams = tb.getWorklistTableParams(casesDefs.getFilterUser());
		tparams.setDefaults("/cases/index.jsp", tb.getListDescriptor(), session);
		Properties filters = new Properties();
		filters.setProperty("SYUI", parStudy);
		tparams.setFilters(filters);
		tdesc.setTableParams(tparams);
		tdesc.setFieldManager(fm);
		WorklistResult result = tb.getWorklistResult(session, tdesc);
		result.setGlobal(true);

		if (!result.next(session) || (!result.isInAccessList(parStudy) && 
				! OutsideScopeToolbox.isStudyAcknowledged(session, parStudy))) {
			throw new IMGeneralException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_NO_SUCH_STUDY"), "cases/index.jsp", editError, "");			  	
		}

		String patientName = IMTypePN.displayOrdinaryText(session, result.getValue(session, "PANM"));
	  	String logPatient = Syslog.logValue(patientName);
		String logModality = Syslog.logValue(result.getValue(session, "MODI"));
		String logStudyDate = Syslog.logValue(result.getValue(session, "SYDT"));
		Properties logPrp = new Properties();
		logPrp.setProperty("LOG_PATIENT", logPatient);
		logPrp.setProperty("LOG_MODALITY", logModality);
		logPrp.setProperty("LOG_STUDYDATE", logStudyDate);
		logPrp.setProperty("LOG_PARTIAL", "series[1]");
		if (isSave) {
			Properties prp = null;
			try {
				HashMap<String, String> newValues = new HashMap<String, String>();
				newValues.put("SRNM", seriesData.getSeriesID());
				newValues.put("MODI", seriesData.getModality());
				String serDate = seriesData.getDate();
				if (serDate != null)
					newValues.put("SRDT", serDate);
				newValues.put("SRDS", seriesData.getDescription());		  
				EditStudy editStudy = new EditStudy(parStudy, parSeries, null, CommitStudyCall.EditMode.DEFAULT);
				CommitStudyCall.CommitRequest commitRequest = editStudy.toCommitRequest();
				commitRequest.setLogPrp(logPrp);
				commitRequest.setNewValues(newValues);
				commitRequest.setLockId(lockID);
				commitRequest.setUnlock(false);

				CommitStudyCall.CommitResult commitResult = RMISubstitute.invoke(session, new CommitStudyCall(commitRequest));
				prp = commitResult.m_resultPrp;
				if (prp == null) {
					if (commitResult.m_error != null)
						Helper.ERRORLOG(commitResult.m_error);
					if (commitResult.m_rmiException != null)
						Helper.defaultCatch(commitResult.m_rmiException);
					throw new UserlandException(LocalizedMessage.getSimpleMessage("CASES_SERIESEDIT_STUDY_SERIES_HASNT_CHANGED"));
				}
			}
			catch (Exception imEx) {
				String errMsg = imEx.getMessage();
				if (errMsg == null) {
					errMsg = LocalizedMessage.getSimpleMessage("GENERAL_ERROR_WHILE_SAVING_DATA");
				} else {
					errMsg = "<BR>" + Helper.replace(errMsg, "\n", "<BR>");
				}
				throw new UserlandException(errMsg);
			}
		}
		return true;	
	}

	/** Fully reprocesses a study: backs up its cache and processed directories, removes its stale objects
	 * from the database and reindexes it
	 * @param context Run on this device (may invoke itself on remote devices
	 * @param syui The study uid
	 * @throws Exception
	 */
	public static boolean fullReprocess (RMIContext context, String syui) throws Exception {
		String redirDev = DotcomToolbox.getDevTowardHUB(syui);
		if (redirDev != null)	{
			return (Boolean)RMISubstitute.redirectCall(context, redirDev, new Object[] {syui});
		}
		String backupid = Helper.longToDateTime(System.currentTimeMillis())+"."+Helper.getCounter();
		String env [] = new String[1];
		env[0] = "HOME="+IMEnvBase.getEnv("HOME");
		String cmd[] = new String[6];
		cmd[0] = IMEnvBase.getEnv("TOOLS_HOME")+"/backupdir.sh";
		cmd[1] = "-r";
		cmd[2] = "-d";
		cmd[3] = IMEnvBase.getEnv("TMP")+"/backup_"+backupid+"_cache_" + syui;
		cmd[4] = "-s";
		cmd[5] = RepositoryHandler.getLocation(Repository.CACHE, syui);
		Helper.runCommand(cmd, env);		
		cmd = new String[6];
		cmd[0] = IMEnvBase.getEnv("TOOLS_HOME")+"/backupdir.sh";
		cmd[1] = "-r";
		cmd[2] = "-d";
		cmd[3] = IMEnvBase.getEnv("TMP")+"/backup_"+backupid+"_processed_" + syui;
		cmd[4] = "-s";
		cmd[5] = RepositoryHandler.getLocation(Repository.PROCESSED, syui);
		Helper.runCommand(cmd, env);
		removeObjectsFromDB(syui);		
		cmd = new String[3];
		cmd[0] = IMEnvBase.getEnv("CASES_HOME")+"/reindexStudy.sh";
		cmd[1] = "-r";
		cmd[2] = syui;
		Helper.runCommand(cmd, null);
		return true;
	}
	
	private static void removeObjectsFromDB(String study) {		
		try {
			Connection db;
			db = IMEnv.getDB();
			PreparedStatement reportDelete = db.prepareStatement("delete from "+IMEnvBase.getEnv("REPORTTBL")+" where SRCSTUDY=?");
			reportDelete.setString(1, study);
			reportDelete.executeUpdate();
			Properties prp = getRemoveObjects(study);
			if (prp==null || prp.isEmpty())
				return;
			Enumeration<?> e = prp.propertyNames();
			while (e.hasMoreElements()) {
				String fname = (String)e.nextElement();
				String sopi = prp.getProperty(fname);
				PreparedStatement objectDelete = db.prepareStatement("delete from "+IMEnvBase.getEnv("OBJECTTBL")+" where STYIUID=? and SOPIUID=?");
				objectDelete.setString(1, study);
				objectDelete.setString(2, sopi);
				objectDelete.executeUpdate();
			}
		} catch (Throwable th) {			
		}
	}
	
	/**
	 * Returns the objects of the study that are in the database but no longer in the study directory
	 * @param study
	 * @return file name to SOP instance uid pairs
	 */
	private static Properties getRemoveObjects(String study) {		
		Properties prp = new Properties();
		try {
			Connection db;
			db = IMEnv.getDB();
			PreparedStatement select = db.prepareStatement("select FNAME, SOPIUID from "+IMEnvBase.getEnv("OBJECTTBL")+" where STYIUID=?");
			select.setString(1, study);
			ResultSet rs = select.executeQuery();
			while (rs.next()) {
				prp.setProperty(rs.getString("FNAME"), rs.getString("SOPIUID"));
			}
			rs.close();
			String files[] = new FileSorter(RepositoryHandler.getLocation(Repository.DICOM, study)).list();
			for(int i=0;i<files.length;i++) {
				prp.remove(files[i]);
			}
		} catch (Throwable th) {}
		return prp;
	}


	/** Checks if the series still exists in the database
	 * @param context
	 * @param studyUid
	 * @param seriesUid
	 * @return True if the series exists, false otherwise
	 * @throws EPException
	 */
	public static boolean existsSeries(RMIContext context, String studyUid, String seriesUid)
	throws EPException {
	    try {
			if (DotcomConfig.selfDevice().isNoObjectTable()) {
				return (Boolean)RMISubstitute.redirectCall(context, getRedirectToStudyOwner(studyUid), new Object[] {studyUid, seriesUid});
			}
		} catch (IMException | RMIException | ClassNotFoundException | SQLException | IOException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
	    boolean ret = true;
		String seriesQuery;
		ResultSet rsSeries;
		Connection IMDB;
		try {
			IMDB = IMEnv.getDB();
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
		seriesQuery = "select * from " + IMEnvBase.getEnv("OBJECTTBL") + " where STYIUID=? AND SERIUID=?";
		try {
			PreparedStatement select = IMDB.prepareStatement(seriesQuery);
			select.setString(1, studyUid);
			select.setString(2, seriesUid);
			rsSeries = select.executeQuery();
			if (!rsSeries.next())
				ret = false;
			rsSeries.close();
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
		return ret;
	}

	/** Retuns the the owner of a study that has data
	 * @param study
	 * @return The owner device of the study
	 * @throws EPException
	 */
	public static String getRedirectToStudyOwner(String study) throws EPException {
		StoreState storestate = new StoreState(study);
		try {
			storestate.load();
		} catch (IMException e) {
			throw new EPException(e);
		}
		return storestate.getOwnerDevice();
	}

	/** Deletes a series at once, as a replica link asks it for the named user; the study's object
	 * count comes from the study table. */
	public static String deleteSeries(Session session, String studyUid, String seriesUid, String user) throws EPException, IMException {
		Helper.INFOLOG("deleting series " + seriesUid + " of " + studyUid + " for " + user);
		int objSum = RegistrationDBConnector.instance().sDB().getNumberOfObjects(studyUid);
		return deleteSeries(RMISubstitute.createContext(session), studyUid, seriesUid, objSum, null, null, null, 0, false, null, true);
	}

	/** Deletes a series and logs it
	 * @param context Calling context identifying the active user and session
	 * @param studyUid current study
	 * @param seriesUid current series
	 * @param objSum total number of objects in study
	 * @param patientName current patient - used for log input
	 * @param serModality current modality - used for log input
	 * @param studyDate current study date - used for log input
	 * @param serObjs total objects in series - used for capping
	 * @param fromV7, the action was requested from v7 ep
	 * @param lockID the current lock id for the seies
	 * @param isInvalidate - the series is invalidated
	 * @return nothing - return is used for communication with error handling fx in the top
	 * @throws EPException
	 */
	public static String deleteSeries(RMIContext context, String studyUid, String seriesUid, int objSum, String patientName, String serModality, String studyDate, int serObjs, boolean fromV7, String lockID, boolean isInvalidate) throws EPException {
		try {
			if (DotcomConfig.selfDevice().isDbOnly()) {
				return RMISubstitute.invokeThere(context, getRedirectToStudyOwner(studyUid), 
						new DeleteSeriesCall(studyUid, new DeleteSeriesCall.Attributes(seriesUid, null, patientName, 
								serModality, studyDate, objSum, serObjs, fromV7, lockID, isInvalidate)));
			}
		} catch (Exception e) {
			Helper.defaultCatch(e);
			throw EPException.toEPException(e);
		}
		
		Helper.DEBUG("deleting series, immediate:" + isInvalidate + " studyUid: " + studyUid +  " seriesUid: " + seriesUid);
		Session session = context.getSession();
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		Defs casesDefs = new Defs(session);
		Syslog slog = new Syslog("seriesDelete.jsp", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
		String seriesQuery;
		ResultSet rsSeries;
		Connection IMDB;
		try {
			IMDB = IMEnv.getDB();
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}

		boolean hasDeleteRight = session.getRights().hasRight(PacsRight.Delete);
		if (!hasDeleteRight) {
			OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.SERIES, "delete");
			logEntry.setField(OperLogEntry.FIELD.USER, casesDefs.getUser());
			logEntry.setField(OperLogEntry.FIELD.STUDY, studyUid);
			logEntry.setField(OperLogEntry.FIELD.FNAME, seriesUid);
			logEntry.setField(OperLogEntry.FIELD.MESSAGE, "no rights");
			logEntry.log(session, slog, 3);
			Format[] msgFormat = { null };
			Object[] msgObject = { session.getUser().getUserId() };
			Helper.ERRORLOG("no delete right!");
			throw new UserlandException(LocalizedMessage.getCompoundMessage(
					"EXCEPTION_CASES_SERIESDELETE_NO_RIGHTS", msgFormat, msgObject, true));
		}

    // A v7 call may already pass the patient name and study date; otherwise they are looked up.

		if (fromV7 && (studyDate != null || patientName != null)) {
			// we have values in study date and patient name. We'll keep on using them instead of searching for them.
		} else {
			String[] SQLtables = new String[] {"Dcstudy", "Dcobject"};
			IMFieldManagerImpl fm = new IMFieldManagerImpl("Dcfields", "Dctypes",
					SQLtables);
			TableDescriptorImpl tdesc = new TableDescriptorImpl();
			WorklistTableParamsImpl tparams = new WorklistTableParamsImpl(casesDefs.getFilterUser());
			tparams.setDefaults("/cases/index.jsp",
					tb.getListDescriptor(), session);
			Properties filters = new Properties();
			filters.setProperty("SYUI", studyUid);
			tparams.setFilters(filters);
			tdesc.setTableParams(tparams);
			tdesc.setFieldManager(fm);
			WorklistResultImpl result = new WorklistResultImpl(session, tdesc);
			result.setGlobal(true);
			if (!result.next(session) || !result.isInAccessList(studyUid))
				throw new UserlandException(LocalizedMessage
						.getSimpleMessage("EXCEPTION_CASES_NO_SUCH_STUDY"));
			patientName = IMTypePN.displayOrdinaryText(session, result.getValue(session, "PANM"));
			studyDate = result.getValue(session, "SYDT");
		}
		if (serModality != null || serObjs != 0){
			// we have values in serModality and parSerObjs. We'll keep on using them instead of searching for them.
		} else {
			seriesQuery = "select MIN(OMODALITY) as SMODY,  MIN(SERNUMBER) as SN, MIN(concat(SERDATE, '_', SERTIME)) " +
					"as SDT, MAX(SERDESCR) as SDESCR, count(*) as SCOUNT, SUM(NOOFFRAMES) as SFRAMES from " + 
					IMEnvBase.getEnv("OBJECTTBL") + " where STYIUID=? AND SERIUID=?";
			try {
				PreparedStatement select = IMDB.prepareStatement(seriesQuery);
				select.setString(1, studyUid);
				select.setString(2, seriesUid);
				rsSeries = select.executeQuery();
				if (!rsSeries.next())
					throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_NO_SUCH_SERIES"));
				serModality = rsSeries.getString("SMODY");
				serObjs = rsSeries.getInt("SCOUNT");
				if(serObjs == 0){
					throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_NO_SUCH_SERIES"));
				}
				rsSeries.close();
			} catch (SQLException e) {
				Helper.defaultCatch(e);
				throw EPException.generalError();
			}
		}
		try {
			EditToolbox.isStudyEditable(session, studyUid, patientName, "");
		}  catch (IMGeneralException imge) {
			Helper.defaultCatch(imge);
			throw new UserlandException(imge.getHtmlMessage());
		}

		Helper.DEBUG("seriesdelete fromv7 is:" + fromV7);
		if(fromV7) {

		}
		else {
			try {
				lockID = AkacFacade.lockStudy(session, studyUid);
			} catch (LockException le) {
  				LockDescriptor lockDesc = AkacFacade.getLockDescriptor(le, session, studyUid);
  				String lockerName = lockDesc.getLockOwner();
  				String lockAge = String.valueOf(lockDesc.getLockAge());
  				lockerName = (null == lockerName) ? LocalizedMessage.getSimpleMessage("GENERIC_ANOTHER_USER"): IMTypePN.displayOrdinaryText(session, lockerName);
  				Format msgFormat[] = { null, null };
  				Object msgObject[] = { lockerName, ReportToolbox.getLockAgeMessage(lockAge) };
  				String lockMessage;
  				if (LockDescriptor.canBreakLock(session.getRights(), lockerName)) {
  					lockMessage = "STUDY_LOCK_LOCKED_BY";
  				} else {
  					lockMessage = "STUDY_LOCK_LOCKED_BY_NO_BREAK";
  				}
  				String msg = LocalizedMessage.getCompoundMessage(lockMessage, msgFormat, msgObject, true);
		 		Helper.ERRORLOG(msg);
		 		throw new UserlandException(msg);
			}
		}
		if (!AkacFacade.isLockIdValid(session, studyUid, lockID)) {
			LockDescriptor lockDesc = AkacFacade.getLockInfo(session, studyUid);
			String lockerName = lockDesc.getLockOwner();
			String msg = "";
			if (null != lockerName) {
				Format[] msgFormat = { null };
				Object[] msgObject = { IMTypePN.displayOrdinaryText(session, lockerName) };
				msg = LocalizedMessage.getCompoundMessage("EXCEPTION_CASES_SERIESDELETE_STUDY_LOCK_LOST_LOCKED_BY", msgFormat, msgObject, true);
			} else {
				msg = LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_STUDY_LOCK_LOST");
			}
			Helper.ERRORLOG(msg);
			throw new UserlandException(msg);
		}
		if(!fromV7){
			if (objSum == -1) {
				AkacFacade.unlockStudyNoEx(session, studyUid, lockID);
				Helper.ERRORLOG("seriesDelete", "The parSumObj variable's value is " + objSum);
				throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE"));
			}
			if ((objSum - serObjs) <= 0) {
				AkacFacade.unlockStudyNoEx(session, studyUid, lockID);
				Helper.DEBUG("seriesDelete", "Unable to delete the last objects in study.");
				throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE_LAST_OBJECTS"));
			}
		}
		if (isInvalidate){
			if (!StudyRemover.invalidateSeries(session, null, studyUid, null, session.getUser().getUserId(), seriesUid)) {
				AkacFacade.unlockStudyNoEx(session, studyUid, lockID);
				Helper.ERRORLOG("invalidateSeries returned false!");
				throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE"));
			}
		} else {
			Vector<String> files = new Vector<String>();
			try {
				PreparedStatement select = IMDB.prepareStatement("select FNAME from " + IMEnvBase.getEnv("OBJECTTBL") + " WHERE STYIUID=? AND SERIUID=?");
				select.setString(1, studyUid);
				select.setString(2, seriesUid);
				ResultSet rsObject = select.executeQuery();
				while(rsObject.next()) files.add(rsObject.getString("FNAME"));
				rsObject.close();
			} catch (SQLException sqlEx) {
				Helper.defaultCatch(sqlEx);
				AkacFacade.unlockStudyNoEx(session, studyUid, lockID);
				throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_SQL_ERROR_DELETE"));
			}
			if (!StudyRemover.removeFiles(session, null, studyUid, null, session.getUser().getUserId(), files)) {
				AkacFacade.unlockStudyNoEx(session, studyUid, lockID);
				Helper.ERRORLOG("removeFiles returned false!");
				throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_SERIESDELETE_ERROR_DELETE"));
			}
		}
		OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.SERIES, "delete");
		logEntry.setField(OperLogEntry.FIELD.USER, casesDefs.getUser());
		logEntry.setField(OperLogEntry.FIELD.STUDY, studyUid);
		logEntry.setField(OperLogEntry.FIELD.FNAME, seriesUid);
		logEntry.setField(OperLogEntry.FIELD.PNAME, patientName);
		logEntry.setField(OperLogEntry.FIELD.MODALITY, serModality);
		logEntry.log(session, slog, 6);
		logEntry.setLevel(OperLogEntry.LEVEL.STUDY);
		logEntry.setField(OperLogEntry.FIELD.FNAME, "");
		logEntry.setField(OperLogEntry.FIELD.PARTIAL, "series[1]");
		logEntry.setField(OperLogEntry.FIELD.STUDYDATE, studyDate);
		logEntry.log(session, slog, 6);
		AkacFacade.unlockStudyNoEx(session, studyUid, lockID);
		return "";
	}

	/** Incorporate a DICOM file that is transferred into the archive context
	 * @param tmpFile The file to work with
	 * @param parStudy The study used for logging
	 * @return the fingerprint of the stored object, or null on failure
	 */
	public static RmiObjectFingerprint putDicomFile(RMIContext context, FileResource tmpFile, String parStudy) throws Exception {
		String tmpFileName = null;
		if (tmpFile.getDeviceToward() == null)
		tmpFileName = tmpFile.getAbsolute().getAbsolutePath();
		else  {
			File tmpDir = Files.createTempDirectory(Paths.get(IMEnvBase.getEnv("TMP")), "putDicomFile").toFile();
			RmiFileTransfer.fetchResource(tmpFile, false, tmpDir);
			tmpFileName = new File(tmpDir, tmpFile.getFileName()).getAbsolutePath();
		}
		String[] cmd = new String[2];
		cmd[0] = IMEnvBase.getEnv("SR_HOME") + "/bin/saveUploaded";
		cmd[1] = tmpFileName;
		Helper.DEBUG("putDicomFile", cmd[0] + " " + cmd[1]);
		RunCommandResult res = Helper.runCommandEx(cmd, null);		
		if (res.getExitCode() == 0) {
			
			Properties filePrp = new Properties();
			filePrp.load(new StringReader(res.getOutput()));
			String sopiuid = filePrp.getProperty("SOPInstanceUID");
			String sopcluid = filePrp.getProperty("SOPClassUID");
			boolean isImage = "true".equals(filePrp.getProperty("IsImage"));
			String date = filePrp.getProperty("PBAcquisitionDate");
			String time = filePrp.getProperty("PBAcquisitionTime");
			Session is = context.getSession();
			OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "uploadFromViewer");
			logEntry.setBasicStudyFields(is, parStudy);
			
			StringBuilder logInfo = new StringBuilder(256);
			String fileName = filePrp.getProperty("FileName");
			if (fileName != null) {
				logEntry.setField(OperLogEntry.FIELD.FNAME, fileName);
				logInfo.append(";FileName:").append(fileName);
			}
			if (sopcluid != null) {
				logEntry.setField(OperLogEntry.FIELD.CHANGES, sopcluid);
				logInfo.append(";SOPClass:").append(sopcluid);
			}
			if (logInfo.length() > 1) {
				logEntry.setField(OperLogEntry.FIELD.MESSAGE, logInfo.substring(1));
			}
			if (is.getUser() != null) {
				logEntry.setField(OperLogEntry.FIELD.USER, is.getUser().getUserId());
			}
			logEntry.log(is, new Syslog("putDicomFile.jsp", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY")), 6);
			return new RmiObjectFingerprint(sopiuid, sopcluid, isImage, date, time);
		} else {
			Helper.ERRORLOG("sr/bin/saveUploaded failed: " + res.toString());
			return null;
		}
	}

	/** we have to know from which hub to use the correct dotcom section to store to 
	 * @param studyIds
	 * @return
	 * @throws SQLException
	 */
	public static Map<String, String> getStudiesOwnerHub(Collection<String> studyIds) throws SQLException {
		Map<String, String> ret = new HashMap<String, String>();
		if (studyIds == null)
			return ret;
		StringBuilder query = new StringBuilder();
		query.append("select STYIUID, OWNERHUB from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID in (");
		StringJoiner strjoin = new StringJoiner(",");
		for (String studyId : studyIds) {
			strjoin.add("?");
		}
		query.append(strjoin.toString() + ")");
		try (PreparedStatement select = IMEnv.getDB().prepareStatement(query.toString())) {
			int paramIdx = 1;
			for (String studyId : studyIds) {
				select.setString(paramIdx++, studyId);
			}
			ResultSet rs = select.executeQuery();
			while (rs.next()) {
				ret.put(rs.getString("STYIUID"), rs.getString("OWNERHUB"));
			}
		}
		return ret;
	}

	/** Generates a list of hubs, the studies are localed 
	 * @param studyIds
	 * @return
	 * @throws SQLException
	 */
	public static Set<String> getStudiesDistinctOwnerHub(Collection<String> studyIds) throws SQLException {
		Set<String> ret = new HashSet<String>();
		if (studyIds == null)
			return ret;
		StringBuilder query = new StringBuilder();
		query.append("select distinct OWNERHUB from " + IMEnvBase.getEnv("STUDYTBL") + " where mainst >= 0 AND STYIUID in (");
		StringJoiner strjoin = new StringJoiner(",");
		for (String studyId : studyIds) {
			strjoin.add("?");
		}
		query.append(strjoin.toString() + ")");
		try (PreparedStatement select = IMEnv.getDB().prepareStatement(query.toString())) {
			int paramIdx = 1;
			for (String studyId : studyIds) {
				select.setString(paramIdx++, studyId);
			}
			ResultSet rs = select.executeQuery();
			while (rs.next())
				ret.add(rs.getString("OWNERHUB"));
		}
	return ret;
	}
}
