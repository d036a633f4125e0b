package mellevex.dotcom;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.product.ServerRole;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyEvent;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RedirectCallException;

import mellevex.dicom.RegisterDicomFile;
import mellevex.dotcom.multihub.MHSelectTargetTask;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.DotcomToolbox;
import mellevex.jsputil.FolderToolbox;
import mellevex.jsputil.PriorToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.LockMgr;
import mellevex.util.LockedResource;
import mellevex.util.OperLogEntry;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;
import mellevex.util.StudyEventList;
import mellevex.util.Syslog;

import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTransactionRollbackException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class SyncStudy {    
	static Syslog logger =new Syslog("SyncStudy",0,IMEnvBase.getEnv("LOG_FACILITY"));
	static Syslog operLogger =new Syslog("SyncStudy",0,IMEnvBase.getEnv("LOG_OPER_FACILITY"));
	static final String REFERENCE_COUNTER_COMMENT="syncStudy-CW1";
	
	final static int DO_NOTHING = 0;
	final static int DO_SYNCDB = 1;
	final static int DO_CHANGE_OWNER = 2;
	
	static final LockMgr LOCK_MGR = new LockMgr();
	
	static final long LOCK_TIMEOUT_MS = 5000;

	private static String stripQuotesAndDecode(String value) {
		if (value == null)
			return null;
		if (value.startsWith("'"))
			value = value.substring(1);
		if (value.endsWith("'"))
			value = value.substring(0, value.length() - 1);
		value = Helper.replace(value, "\\\\", "\\");
		return value;
	}

	private static int checkAndFixStorestate(String peerId, StoreState storestate, boolean isDeleted) throws IMException {
		final String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
		final Set<String> stagedDevices = storestate.getStagedDevices();
		int returnValue = DO_NOTHING;
		final Vector<String> modStorestate = new Vector<>();

		// make sure the process mode is Database
		if (!"Database".equals(storestate.getAttribute("ProcessMode")))
		{
			modStorestate.add("--processmode");
			modStorestate.add("Database");
		}

		if (peerId.equals(ownerDevice)) {
			returnValue |= DO_SYNCDB;
			if (!isDeleted)
			{
				return returnValue;
			}
			if (stagedDevices.isEmpty())
			{
				return returnValue;
			}

			String newOwner = null;
			for (final String dev : stagedDevices) {
				if (DotcomConfig.selfDevice().isChild(dev)) {
					newOwner = dev;
					break;
				}
			}

			if (newOwner != null) {
				modStorestate.add("--removedevice");
				modStorestate.add(peerId);
				modStorestate.add("--setowner");
				modStorestate.add(newOwner);
				returnValue |= DO_CHANGE_OWNER;
			} else {
				modStorestate.add("--setstaged");
				modStorestate.add(peerId);
			}
		} else {
			if ("NULL".equals(ownerDevice)) {
				if (isDeleted) {
					if (!stagedDevices.contains(peerId))
					{
						return returnValue;
					}
					modStorestate.add("--removedevice");
					modStorestate.add(peerId);
				}
				modStorestate.add("--setowner");
				modStorestate.add(peerId);
				returnValue |= DO_SYNCDB;
			} else {
				if (isDeleted) {
					if (!stagedDevices.contains(peerId))
					{
						return returnValue;
					}
					modStorestate.add("--removedevice");
					modStorestate.add(peerId);
				} else {
					if (stagedDevices.contains(peerId))
					{
						return returnValue;
					}
					modStorestate.add("--setstaged");
					modStorestate.add(peerId);
				}
			}
		}

		if (!storestate.modify(modStorestate))
			throw new IMException("storestate.rec file could not be modified");

		return returnValue;
	}


	private static boolean checkAndFixRefcounter(ReferenceCounter refcounter, StoreState storestate, boolean isDeleted)
			throws IOException {
		// test if it is already converted
		if (REFERENCE_COUNTER_COMMENT.equals(refcounter.getComment())) {
			return true;
		}
		if (!refcounter.referrers().hasMoreElements()) {
			return true;
		}
		Vector<String> delReferences = new Vector<>(256,256);
		Vector<String> addReferences = new Vector<>(256,256);
		String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
		if ("NULL".equals(ownerDevice)) {
			if (!isDeleted)
				logger.syslog(3, "storestate.rec contains no valid ownerDevice");
			return isDeleted;
		}
		Enumeration<String> e = refcounter.referrers();
		while (e.hasMoreElements()) {
			String ref = e.nextElement();
			if (ref.startsWith("FNAME_") || ref.startsWith(ownerDevice + "_FNAME_")) {
				delReferences.add(ref);
			} else if (ref.startsWith("FOLDER_") || ref.startsWith("PBRIUID_")) {
				delReferences.add(ref);
				addReferences.add(ownerDevice + "_" + ref);
			}

		}
		boolean isOK = refcounter.batch(null, addReferences, delReferences, REFERENCE_COUNTER_COMMENT);
		refcounter.load();
		return isOK;
	}



	/**Locks the study and stores the synchronization data sent by a child device.
	 * If the lock cannot be obtained within the timeout, "ERROR" is returned.
	 * 
	 * @param context the object which contains all aspects of the called context.
	 * @param props the synchronization properties sent by the caller
	 * @param events the events associated with the called study
	 * @param isc the context to all actions
	 * @return OK if everything went fine 
	 * @throws IMException
	 * @throws IOException
	 * @throws SQLException sql problem
	 * @throws OwnXMLParseException 
	 */
	public static String callMe(RMIContext context,  Properties props,  List<StudyEvent> events, IMScriptContext isc) throws IMException, IOException, SQLException, OwnXMLParseException
	{
		String studyUid = props.getProperty("cStudy");

		if (studyUid == null) {
			logger.syslog(3, "syncStudy.jsp CALLED for a NULL study UID from "+context.getPeer());
			throw new IMException("Styiuid is null.");
		}

		try(LockedResource lock = LOCK_MGR.lockResource(studyUid, LOCK_TIMEOUT_MS)) {
			if (lock.isLocked()) {
				return storeSync(context, props, events, isc);
			}
			else {				
				logger.syslog(3, "syncStudy.jsp CALL from " + context.getPeer() + " could not get lock for " + studyUid + " within timeout");
				return "ERROR";
			}
		}
	}
	
	
	/**Stores the synchronization data sent by a child device.
	 * Only children may call, and only on a database-only server. The store state and the STUDYDIR
	 * reference counter are fixed, the received table rows are written to the database, and finally
	 * the study is synchronized to a database-only parent if there is one.
	 * 
	 * @param context the object which contains all aspects of the called context.
	 * @param props the synchronization properties sent by the caller
	 * @param events the events associated with the called study
	 * @param isc the context to all actions
	 * @return OK if everything went fine 
	 * @throws IMException
	 * @throws IOException
	 * @throws SQLException sql problem
	 * @throws OwnXMLParseException 
	 */
	static String storeSync(RMIContext context,  Properties props,  List<StudyEvent> events, IMScriptContext isc) throws IMException, IOException, SQLException, OwnXMLParseException
	{
		long before = System.currentTimeMillis();
		// only a child may call, and only on a database-only server
		try {
			DotcomToolbox.checkClient(context.getRequest().getRemoteAddr(), "C");

			if (!DotcomConfig.selfDevice().isDbOnly()) {
				throw new Throwable();
			}

		} catch (Throwable e) {
			throw new IMException("ERROR: Unauthorized peer");
		}

		String senderDevId = context.getPeer();

		String studyUid = null;
		int syncTodo = 0;

		boolean isForced = false;
			before = System.currentTimeMillis();

			studyUid = props.getProperty("cStudy");
			int numTables = Integer.parseInt(props.getProperty("cNumTables"));
			 
			isForced = "yes".equals(props.getProperty("cForced"));
			
			logger.syslog(6, "syncStudy.jsp CALLED for study : "+studyUid+ " Sender device : "+senderDevId+" ,numSources: "+props.getProperty("cNumSources"));
			logger.syslog(6, "syncStudy.jsp numTables: "+numTables+(isForced?" Forced ":""));

			// a study UID is required
			if (studyUid == null) {
				throw new IMException("Styiuid is null.");
			}

			if (StudyToolbox.isOrder(studyUid)) {
				logger.syslog(6, "syncStudy.jsp was called for order (" + studyUid + "); ignoring");
				return "OK";
			}

			StudyEventList notificationEvents = new StudyEventList(studyUid, isc);
			// here the events of the remote site are received and stored
			if (events != null) {
				notificationEvents.receiveEvents(events, context.getPeer(), "syncstudy");
			}

			boolean startAutoRetrieve = "true".equals(props.getProperty("cAutoRetrieve"));

			// load the store state of the study
			StoreState storestate = new StoreState(studyUid);
			storestate.load();
			
			boolean isRetrieved = "Staged".equals(storestate.getAttribute("StageState"));
			syncTodo = DO_NOTHING;

			// no values in any table means the study was deleted on the sender
			boolean hasValidValue = false;
			if (numTables != 0) {
				for(int i = 0; i < numTables; i ++) {
					String uniqValues = props.getProperty("cUniqValues"+i);
					if (null != uniqValues &&  !"".equals(uniqValues)) {
						Helper.DEBUG("syncstudy.jsp valid unique value: " + uniqValues + " in table " + i);
						hasValidValue = true;
						break;
					}
					String values = props.getProperty("cValues"+i);
					if (null != values && !"".equals(values)) {
						Helper.DEBUG("syncstudy.jsp valid value: " + values + " in table " + i);
						hasValidValue = true;
						break;
					}
				}
				
				if (!hasValidValue) {
					logger.syslog(6, "syncStudy.jsp DELETED");
				}
				syncTodo = checkAndFixStorestate(senderDevId, storestate, !hasValidValue);				
			}
			// convert the STUDYDIR reference counter to device prefixed references if needed
			
			ReferenceCounter refcounter = new ReferenceCounter("STUDYDIR",studyUid);
			refcounter.load();
			if ( !checkAndFixRefcounter(refcounter, storestate, !hasValidValue)) {
				logger.syslog(3, "Could not convert the STUDYDIR reference counter of study "+
						studyUid);
				throw new RuntimeException("Could not convert the STUDYDIR reference counter of study "+
						studyUid);
			}

			Vector<String> addReferences = new Vector<>(256, 256);
			Map<String,Integer> toBeDeletedReferences = refcounter.copyReferrers();

			for(int i = 0; i < numTables; i ++) {
				String tableName = props.getProperty("cTableName"+i);
				// rows of the Dcobject table get no references
				if ("Dcobject".equals(tableName))
				{
					continue;
				}
				
				String uniqAttr = props.getProperty("cUniqAttr"+i);
				String[] uniqvalues = props.getProperty("cUniqValues"+i).split("\n");
				int tableRows = Integer.parseInt(props.getProperty("cTableRows"+i));

				if (tableRows > 0) {
					/*
					 * add the missing references of the sender;
					 * references sent again are kept from deletion.
					 */
					for (int j=0; j < uniqvalues.length; j++) {
						if (!refcounter.containsReferrer(senderDevId+"_"+uniqAttr+"_" + uniqvalues[j])) {  

							addReferences.add(senderDevId+"_"+uniqAttr+"_" + uniqvalues[j]);
							logger.syslog(6,"syncstudy.jsp add reference "+senderDevId+"_"+
									uniqAttr+"_" + uniqvalues[j] + " to study "+ studyUid);
						}
						toBeDeletedReferences.remove(senderDevId+"_"+uniqAttr+"_" + uniqvalues[j]);
					} // for j
				} // if tablerows > 0
			} // for i  
			
			if ( !addReferences.isEmpty() ) {
				logger.syslog(6,"adding references to study "+studyUid);
				if ( !refcounter.batch(null, addReferences, null, REFERENCE_COUNTER_COMMENT)) {
					logger.syslog(3, "Could not add references to study "+studyUid);
					throw new RuntimeException("Could not add new references");
				}
			}

			// store the received rows in the database tables
			if ((syncTodo & DO_SYNCDB) == DO_SYNCDB) {
				String logAction = "acquire";
				String logPNAME = null;
				String logMAINST = null;				
				String logDerived = storestate.getAttribute("Derived", "no");

				String oldStudyStatus = null;
								
				for(int i = 0; i < numTables; i ++) {
					String tableName = props.getProperty("cTableName"+i);
					
					if (DotcomConfig.selfDevice().isNoObjectTable()) {
						// if the table is Dcobject table and I do not care about it
						if ("Dcobject".equals(tableName))
						{
							continue;
						}
					}
					
					String uniqAttr = props.getProperty("cUniqAttr"+i);
					String[] uniqvalues = props.getProperty("cUniqValues"+i).split("\n");

					String fields = props.getProperty("cFields"+i);
					String[] values = props.getProperty("cValues"+i).split("\n");

					// number of rows sent for the table
					int tableRows = Integer.parseInt(props.getProperty("cTableRows"+i));

					// check if the fields really exist in the table
					String[] actFieldVec = fields.split(",");
					String newFields = "";
					boolean problem = false;
					HashSet<String> existingFieldSet = new HashSet<>();					
					DatabaseMetaData md = IMEnv.getDB().getMetaData();
					ResultSet metars = md.getColumns (null, null, tableName, null);
			    while (metars.next ()){
			        // the field has been found;
			        existingFieldSet.add (metars.getString ("COLUMN_NAME"));       
			    }
					HashSet<Integer> invalidFields = new HashSet<>();
					for (int f = 0; f < actFieldVec.length ; f++) {
						String actField = actFieldVec[f].trim();
						
						if (!existingFieldSet.contains(actField)) {
							problem = true;
							// we store the invalid fields, so, we can delete the invalid values too
							invalidFields.add(f);
							Helper.ERRORLOG("The field '" + actField + "' cannot be found in table '" + tableName + "'");
						} else {
							// if the field is okay, we put to the output
							newFields += "," + actField;
						}
					}
					
					// if there is some problem, so we have to delete the unexisting fields.
					if (problem) {
						if (newFields.length() > 0) {
							newFields = newFields.substring(1);
						}
						// we overwrite the originals with the fixed ones.
						fields = newFields;
						
						if (tableRows > 0) {
							for (int j=0; j < uniqvalues.length; j++) {
								String[] valueVec = Helper.splitNotQuoted(values[j],",",'\'');
								String newValues = "";
								for (int fi = 0; fi < valueVec.length; fi++) {
									// is valid field
									if (!invalidFields.contains(fi)) {
										newValues += "," + valueVec[fi];
									}
								}
								if (newValues.length() > 0) {
									newValues = newValues.substring(1);
								}
								values[j] = newValues;
							}
						}
					}
				
					String query = "replace " + tableName + "(" + fields + ") values  (";
										
					StringBuffer uniqvaluesbuf = new StringBuffer(); 
					if (tableRows > 0) {
						int j = 0;
						while (j < uniqvalues.length) {
						   Statement stat = IMEnv.getDB().createStatement();
							 for (int k = 0; k < 20 && j < uniqvalues.length; j++, k++) {
							   stat.addBatch(new StringBuffer(query).append(values[j]).append(")").toString());
							   Helper.DEBUG("syncupdatequery: " + query + values[j] + ")");
					    	 if(isForced) {
									uniqvaluesbuf.append(",'").append(Helper.sqlEncode(uniqvalues[j])).append("'");
					    	 }
					    	 // in the table for the dcobject, let write the events
					    	 if ("Dcobject".equals(tableName))
					    	 {
					    		 String actValues = values[j];
					    		 
					    		 String[] fieldVec = fields.split(",");
					    		 String[] valueVec = Helper.splitNotQuoted(actValues,",",'\'');

					    		 // first setting the fields
					    		 String logFNAME = null;
					    		 String logMODALITY = null;	
					    		 String logDevice = null;
					    		 String logSIZE = null;
					    		 
					    		 for (int fi = 0; fi < fieldVec.length && fi < valueVec.length; fi++) {
					    			 String actField = fieldVec[fi].trim();
					    			 String actValue = valueVec[fi].trim();
					    			
					    			 if ("RETRIEVED".equals(actField)) {
					    				 if("yes".equals(stripQuotesAndDecode(actValue))){
					    					 logAction = "retrieve";
					    				 }
					    			 } else if ("FNAME".equals(actField)){
					    				 logFNAME = stripQuotesAndDecode(actValue);
					    			} else if ("OMODALITY".equals(actField)) {
										logMODALITY = stripQuotesAndDecode(actValue);
									} else if ("SIZE".equals(actField)) {
										logSIZE = actValue;
									}
					    		 } // for field
					    		
					    		OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.OBJECT, logAction);
					             
					             logEntry.setField(OperLogEntry.FIELD.USER, "system");
					             logEntry.setField(OperLogEntry.FIELD.FNAME, logFNAME);
					             logEntry.setField(OperLogEntry.FIELD.STUDY, studyUid);
					             logEntry.setField(OperLogEntry.FIELD.PNAME, logPNAME);
					             logEntry.setField(OperLogEntry.FIELD.MODALITY, logMODALITY);
					             logEntry.setField(OperLogEntry.FIELD.HOST, logDevice);
					             logEntry.setField(OperLogEntry.FIELD.SIZE, logSIZE);
					             logEntry.setField(OperLogEntry.FIELD.MESSAGE, "image");
					             logEntry.setField(OperLogEntry.FIELD.MAINST,logMAINST);		             
					             logEntry.setField(OperLogEntry.FIELD.DERIVED,logDerived);					             

					             logEntry.log(context.getSession(), operLogger, 6);
					    	 	 
					    	 } else if ("Dcstudy".equals(tableName)) {
					    		 String statusQuery = "select MAINST from Dcstudy where STYIUID=?";
					    		 Helper.DEBUG("statusQuery:" + statusQuery);
					    		 PreparedStatement statusStat = IMEnv.getDB().prepareStatement(statusQuery);
					    		 statusStat.setString(1, studyUid);
					    		 ResultSet rs = statusStat.executeQuery();
					    		 while (rs.next()) {
					    				oldStudyStatus = rs.getString(1);
					    		 } // next row
				    		 } // if (OBJECT or STUDY)
					    	 
				    		}// for j 
							logger.syslog(7, "syncstudy.jsp execute replace queries in batch for study "+studyUid+" ["+j+"]");
							int retry = 5;
							int[] affectedRows = new int[0];
							while (retry > 0) {
								try {
									affectedRows = stat.executeBatch();
									retry = 0;
								} catch (SQLTransactionRollbackException | BatchUpdateException e) {
									Helper.INFOLOG("Transaction rollback handling, retry:"+retry);
									retry--;
									try {
										Thread.sleep(100);
									} catch (InterruptedException e1) {
										// no handling possible
									}
								}
							}
							
							if ("Dcstudy".equals(tableName)) {
								// in the table for the Dcstudy table, let write the creation and status events
								for (int ri = 0; ri < affectedRows.length; ri++) {
									
									int row = j - affectedRows.length + ri;
									
						    		 String actValues = values[row];
						    		 
						    		 String[] fieldVec = fields.split(",");
						    		 String[] valueVec = Helper.splitNotQuoted(actValues,",",'\'');

						    		 // first setting the fields
						    		 String logMODALITY = null;
						    		 String logDevice = null;
						    		 String logPID = null;
						    		 String logACCNO = null;
						    		 String logDATE = null;
						    		 String logINSTNAME = null;
						    		 String logSTYDESCR = null;						    		 
						    		 
						    		 for (int fi = 0; fi < fieldVec.length && fi < valueVec.length; fi++) {
						    			 String actField = fieldVec[fi].trim();
						    			 String actValue = valueVec[fi].trim();
						    			
						    			 if ("RETRIEVED".equals(actField)) {
						    				 if("yes".equals(stripQuotesAndDecode(actValue))){
						    					 logAction = "retrieve";
						    				 }
						    			  } else if ("PNAME".equals(actField)){
						    				 logPNAME = stripQuotesAndDecode(actValue);
						    			} else if ("MODALITY".equals(actField)) {
											logMODALITY = stripQuotesAndDecode(actValue);
										} else if ("PID".equals(actField)) {
											logPID = stripQuotesAndDecode(actValue);
										} else if ("ACCNO".equals(actField)) {
											logACCNO = stripQuotesAndDecode(actValue);
										} else if ("THEDATE".equals(actField)) {
											logDATE = stripQuotesAndDecode(actValue);
										} else if ("INSTNAME".equals(actField)) {
											logINSTNAME = stripQuotesAndDecode(actValue);
										} else if ("STYDESCR".equals(actField))	{
											logSTYDESCR = stripQuotesAndDecode(actValue);	
										} else if ("MAINST".equals(actField))	{
											logMAINST = stripQuotesAndDecode(actValue);	
										} else if ("FOLDER".equals(actField))	{
											String folder = stripQuotesAndDecode(actValue);	
											if (folder != null && folder.length() > 0) {
												FolderToolbox.createFolder(context.getSession(), folder, true);
											}											
										}							    			
									} // for field
						    		 
						    		 if (affectedRows[ri] == 1) {
						    			 OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, logAction);
						    			 String logUSER = RegisterDicomFile.checkAndReadUserFile(studyUid,"system");
						    			 logEntry.setField(OperLogEntry.FIELD.USER, logUSER);
						    			 logEntry.setField(OperLogEntry.FIELD.STUDY, studyUid);
						    			 logEntry.setField(OperLogEntry.FIELD.PNAME, logPNAME);
						    			 logEntry.setField(OperLogEntry.FIELD.MODALITY, logMODALITY);
						    			 logEntry.setField(OperLogEntry.FIELD.HOST, logDevice);
						    			 logEntry.setField(OperLogEntry.FIELD.MESSAGE, "study_inserted");
						    			 logEntry.setField(OperLogEntry.FIELD.PID, logPID);
						    			 logEntry.setField(OperLogEntry.FIELD.ACCNO, logACCNO);
						    			 logEntry.setField(OperLogEntry.FIELD.STUDYDATE, logDATE);
						    			 logEntry.setField(OperLogEntry.FIELD.INSTITUTION, logINSTNAME);
						    			 logEntry.setField(OperLogEntry.FIELD.STUDYDESCR, logSTYDESCR);
						    			 logEntry.setField(OperLogEntry.FIELD.STATUS, logMAINST);
						    			 logEntry.setField(OperLogEntry.FIELD.DERIVED,logDerived);						    			 
						    			 logEntry.log(context.getSession(), operLogger, 6);
						    		 } else if (logMAINST != null && oldStudyStatus != null && !oldStudyStatus.equals(logMAINST)) { 
						    			 OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "status");
						    			 logEntry.setField(OperLogEntry.FIELD.USER, "system");
						    			 logEntry.setField(OperLogEntry.FIELD.STUDY, studyUid);
						    			 logEntry.setField(OperLogEntry.FIELD.PNAME, logPNAME);
						    			 logEntry.setField(OperLogEntry.FIELD.MODALITY, logMODALITY);
						    			 logEntry.setField(OperLogEntry.FIELD.HOST, logDevice);
						    			 logEntry.setField(OperLogEntry.FIELD.MESSAGE, "Synchronized from HUB");
						    			 logEntry.setField(OperLogEntry.FIELD.PID, logPID);
						    			 logEntry.setField(OperLogEntry.FIELD.ACCNO, logACCNO);
						    			 logEntry.setField(OperLogEntry.FIELD.STUDYDATE, logDATE);
						    			 logEntry.setField(OperLogEntry.FIELD.INSTITUTION, logINSTNAME);
						    			 logEntry.setField(OperLogEntry.FIELD.STUDYDESCR, logSTYDESCR);
						    			 logEntry.setField(OperLogEntry.FIELD.STATUS, logMAINST);
						    			 logEntry.setField(OperLogEntry.FIELD.DERIVED,logDerived);										    			 
						    			 logEntry.log(context.getSession(), operLogger, 6);
						    		 }
								}
							}
						}
						
					} // if (tablerows > 0)

					
					if (isForced) {
						// remove not updated rows
						String query2;
						String studyDB = IMEnvBase.getEnv("REPORTTBL").equals(tableName) ? "SRCSTUDY" : "STYIUID"; 
						if (uniqvaluesbuf.length() > 0) {
							query2 = "select " + uniqAttr + " from " + tableName + 
									" where " + studyDB + "=?" +
									" and " + uniqAttr + " not in (" + uniqvaluesbuf.substring(1) + ")";
						} else {
							query2 = "select " + uniqAttr + " from " + tableName + 
									" where " + studyDB + "=?";
						}

						PreparedStatement selectStat = IMEnv.getDB().prepareStatement(query2);
						selectStat.setString(1, studyUid);
						ResultSet rs = selectStat.executeQuery();
						Vector<String> keys_to_delete = new Vector<>();
						while (rs.next()) {
							keys_to_delete.add(rs.getString(1));
						}

						if (keys_to_delete.size() > 0) {
							String delquery = "delete from " + tableName + " where "+studyDB+"=? and "+uniqAttr+"=?";
							Iterator<String> it = keys_to_delete.iterator();
							while (it.hasNext()) {
								PreparedStatement stat = IMEnv.getDB().prepareStatement(delquery);
								for (int k = 0; k < 20 && it.hasNext();k++) {
								    String key = it.next();
								    stat.setString(1, studyUid);
								    stat.setString(2, key);
								    stat.addBatch();
								}  
								logger.syslog(7, "syncstudy execute delete queries in batch for study "+studyUid+" ["+keys_to_delete.size()+"]");
								int retry = 5;
								while (retry > 0) {
									try {
										stat.executeBatch();
										retry = 0;
									} catch (SQLTransactionRollbackException | BatchUpdateException e) {
										Helper.INFOLOG("Transaction rollback handling at delete, retry:"+retry);
										retry--;
										try {
											Thread.sleep(100);
										} catch (InterruptedException e1) {
											// no handling possible
										}
									}
								}
								
							}
						}
					}
				} // for i
			}
			
			// count sources from storestate, but take care of direct parents,
			// as they shouldnt be counted
			int numSources = 0;
			String[] devs = storestate.getDotcomDevices();
			String parentId = DotcomConfig.selfParent();
			for (int i = 0; i < devs.length; i++) {
				if (!devs[i].equals(parentId))
					numSources++;
			}
	
			// the number of sources sent by the caller wins if it is higher
			String parNumSources = props.getProperty("cNumSources");
			if (parNumSources != null) {
				try {
					int intParNumSources = Integer.parseInt(parNumSources);
					if (intParNumSources > numSources)
						numSources = intParNumSources;
				} 
				catch (NumberFormatException e) {
					// ignore
				}
			}
			
			StringBuilder sourceUpdate = new StringBuilder(256);
			sourceUpdate.append("update ").append(IMEnvBase.getEnv("STUDYTBL"))
						.append(" set NUMSRC=").append(numSources);
			String ownerID = storestate.getAttribute("OwnerDevice", "");
			// set the owner hub only if the owner is not database-only
			DotcomDevice ownerDev = DotcomConfig.getConfig().getDevice(ownerID);
			boolean setOwnerHub = ownerDev != null && !ownerDev.isDbOnly();
			if (setOwnerHub) 
				sourceUpdate.append(",OWNERHUB=?");
			sourceUpdate.append(" where STYIUID=?");
			PreparedStatement updateStat = IMEnv.getDB().prepareStatement(sourceUpdate.toString());
			int paramIndex = 1;
			if (setOwnerHub)
				updateStat.setString(paramIndex++, ownerID);
			updateStat.setString(paramIndex, studyUid);
			updateStat.executeUpdate();

			// on a forced sync remove the sender's references that were not sent again
			if ( !toBeDeletedReferences.isEmpty() && isForced) {
				Set<String> delReferences = toBeDeletedReferences.keySet();
				// just remove the references of the calling device
				for (Iterator<String> i=delReferences.iterator();i.hasNext();) {
					String reference = i.next();
					if (reference.startsWith(senderDevId+"_")) {
						logger.syslog(7,"reference to be removed: " + reference + " from study "+ studyUid);
					} else {
						i.remove();
					}
				}
				if ( !delReferences.isEmpty() && !refcounter.batch(null, null, delReferences, REFERENCE_COUNTER_COMMENT)) {
					logger.syslog(3, "Could not remove references from study "+studyUid);
					throw new RuntimeException("Could not remove references from STUDYDIR reference counter");
				}
			}

			if ((syncTodo & DO_CHANGE_OWNER) == DO_CHANGE_OWNER) {
				// OwnerDevice is deleted, start SyncFromChildTask.
				String cmd = "dotcom.SyncFromChildTask -s \"" + studyUid + "\"";
				isc.createChildTask("SYNCHRONIZE_FROM_CHILD", cmd);    		
			}
			if (startAutoRetrieve && "yes".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec","AutoRetrieve",ServerRole.get().defaultAutoRetrieve()?"yes":"no"))) {
				logger.syslog(7, "Start autoretrieve task for study "+studyUid);
				PriorToolbox.startAutoretrieving(isc, studyUid, storestate);
			}
			if (isRetrieved) {
				Enumeration<String> e = refcounter.referrers();
				while (e.hasMoreElements()) {
					String ref = e.nextElement();
					if (ref.startsWith("archive_") && ref.endsWith("_get")) {
						refcounter.removeReferrer(ref);
					}
				}
				storestate.setMode(1);
				// clear out the special stage state
				Vector<String> modStorestate = new Vector<>();

				modStorestate.add("--stagestate");
				modStorestate.add("");

				storestate.modify(modStorestate);
			}
			notificationEvents.dispatch();
			notificationEvents.sync("Deleted".equals(storestate.getAttribute("ProcessMode")), StudyEventList.SyncMode.CWL_NO_TASK);

			logger.syslog(7, "Number of Sources: "+numSources+"; has parent: "+(DotcomConfig.selfParent()==null));
			if (numSources > 1 && DotcomConfig.selfParent() == null) {
				if (!"true".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec","MultihubCleanup","true"))) {
					logger.syslog(7, "Cleaning up multi-hub studies automatically is disabled");
				} else {
					MHSelectTargetTask.createTask(isc, studyUid);
				}
			}
			
			try {
				if (DotcomConfig.isParentDbOnly() && parentId != null) {
					logger.syslog(7, "SyncStudy:: start synchronizing " + studyUid + " to " + parentId);
					StudySynchronizer.startTask(isc, studyUid, isForced, true);
				}
			} catch (Throwable e) {
				logger.syslog(3, "syncStudy.jsp EXCEPTION in synch to CWL parent: "+Helper.throwable2String(e));
				//just return something and release the lock
				return "ERROR";
			}

		logger.syslog(6, "SyncStudy OK for study : "+studyUid+" [" +senderDevId+ "] (" + (System.currentTimeMillis() - before) + " msec");
		return "OK";
	}
	

	/** Handles a 're-sync to parent' request received from the parent server.
	 * Requests from other devices, from a non database-only parent or without a study UID are ignored.
	 * On a database-only server the call is redirected to the owner device if it is a child,
	 * otherwise a synchronization task to the parent is started.
	 * 
	 * @param context		the object, which contains all aspects of the called context.
	 * @param isc         	the context to all actions
	 * @param study         study to synchronize
	 * @throws IMException
	 * @throws SQLException
	 * @throws RedirectCallException if the call is to be handled by the owner device
	 */
	public static Boolean reSyncToParent(RMIContext context, IMScriptContext isc, String study) throws SQLException, IMException, RedirectCallException
	{
		final String callerDevice = context.getCallerDevice();
		final DeviceType dt = DicomToolbox.getType(callerDevice);
		if (DeviceType.PARENT != dt)
		{
			Helper.ERRORLOG("reSyncToParent", "Ignoring unexpected 're-sync to parent' request received from "+callerDevice+" for "+study);
			return Boolean.TRUE;
		}
		if (!DotcomConfig.isParentDbOnly())
		{
			Helper.ERRORLOG("reSyncToParent", "Ignoring unexpected 're-sync to parent' request received from non-cwl parent "+callerDevice+" for "+study);
			return Boolean.TRUE;
		}
		if (study == null)
		{
			Helper.ERRORLOG("reSyncToParent", "Ignoring missing study UID in 're-sync to parent' request received from "+callerDevice);
			return Boolean.TRUE;
		}
				
		if ( DotcomConfig.selfDevice().isDbOnly() ) {
				StoreState storestate = new StoreState(study);
				storestate.load();
				String ownerDevice = storestate.getOwnerDevice();
				if ( ownerDevice==null ) {
					Helper.ERRORLOG("reSyncToParent", "OwnerDevice is not set for "+study);
					return Boolean.TRUE;
				} else if ( !DotcomConfig.selfDevice().isChild(ownerDevice) ) {
					
					Helper.ERRORLOG("reSyncToParent", "OwnerDevice of "+study+" ("+ownerDevice+") is not a child");
					return Boolean.TRUE;
				} else {
					throw new RedirectCallException(ownerDevice);
				}
		} else {
			StudySynchronizer.startTask(isc, study, true);
		}

		return Boolean.TRUE;
	}
	
	/**
	 * @deprecated
	 * @see #reSyncToParent(RMIContext, IMScriptContext, String)
	 */
	@Deprecated
	public static String sync2parent(RMIContext context, IMScriptContext isc, String study) throws IMException
	{
		// only the parent may call, and only if it is a database-only server
		try {
			DotcomToolbox.checkClient(context.getRequest().getRemoteAddr(), "P");
			if (!DotcomConfig.isParentDbOnly()) {
				Helper.ERRORLOG("Parent is not s CWL server");
				throw new Throwable();
			}
		}
		catch (Throwable t) {
			throw new IMException("ERROR: Unauthorized peer");
		}
		
		try {
			if (study == null) {
				throw new IMException("Null parameter: study");
			}

			StudySynchronizer.startTask(isc, study, true);
		} catch (Throwable t) {
			if (t instanceof IMException) {
				throw (IMException) t;
			}
			else {
				throw new IMException("An error occured (" + Helper.throwable2String(t) + ")");
			}
		}
		return "OK";
	}
}
