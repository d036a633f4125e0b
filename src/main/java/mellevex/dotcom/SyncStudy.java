package mellevex.dotcom;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.product.ServerRole;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyEvent;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;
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
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class SyncStudy
{
  static Syslog logger = new Syslog("SyncStudy", 0, IMEnvBase.getEnv("LOG_FACILITY"));
  static Syslog operLogger = new Syslog("SyncStudy", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));

  // comment marking a study directory reference counter that has already been converted
  static final String REFERENCE_COUNTER_COMMENT = "syncStudy-CW1";

  static final int DO_NOTHING = 0;
  static final int DO_SYNCDB = 1;
  static final int DO_CHANGE_OWNER = 2;

  static final LockMgr LOCK_MGR = new LockMgr();
  static final long LOCK_TIMEOUT_MS = 5000;

  private static String stripQuotesAndDecode(String value)
  {
    if (value == null)
    {
      return null;
    }
    if (value.startsWith("'")) value = value.substring(1);
    if (value.endsWith("'")) value = value.substring(0, value.length()-1);
    value = Helper.replace(value, "\\\\", "\\");
    return value;
  }

  /**
   * Check current owner device and staged devices and change information in the storestate if needed/necessary.
   */
  private static int checkAndFixStorestate(String peerId, StoreState storestate, boolean isDeleted) throws IMException
  {
    String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
    Set<String> stagedDevices = storestate.getStagedDevices();

    int returnValue = DO_NOTHING;
    Vector<String> modStorestate = new Vector<String>();
    if (!"Database".equals(storestate.getAttribute("ProcessMode")))
    {
      modStorestate.add("--processmode");
      modStorestate.add("Database");
    }

    if (peerId.equals(ownerDevice))
    {
      // the peer is the owner => study must be synchronized afterwards
      returnValue |= DO_SYNCDB;

      // has the STUDYDIR been deleted?
      if (!isDeleted) return returnValue;
      if (stagedDevices.isEmpty()) return returnValue;

      // search for a new owner among the staged devices
      String newOwner = null;
      for (String dev : stagedDevices)
      {
        if (DotcomConfig.selfDevice().isChild(dev))
        {
          newOwner = dev;
          break;
        }
      }
      if (newOwner != null)
      {
        // we found a new owner
        modStorestate.add("--removedevice");
        modStorestate.add(peerId);
        modStorestate.add("--setowner");
        modStorestate.add(newOwner);
        returnValue |= DO_CHANGE_OWNER;
      }
      else
      {
        // set the peer device to staged
        modStorestate.add("--setstaged");
        modStorestate.add(peerId);
      }
    }
    else if ("NULL".equals(ownerDevice))
    {
      // there was no owner device before
      if (isDeleted)
      {
        // is there an entry for the peer device?
        if (!stagedDevices.contains(peerId)) return returnValue;

        // remove the peer device from the storestate
        modStorestate.add("--removedevice");
        modStorestate.add(peerId);
      }
      // the peer becomes the owner => update storestate
      modStorestate.add("--setowner");
      modStorestate.add(peerId);
      returnValue |= DO_SYNCDB;
    }
    else
    {
      // there is already another owner device
      if (isDeleted)
      {
        // if the peer was a staged device it must be removed
        if (!stagedDevices.contains(peerId)) return returnValue;

        modStorestate.add("--removedevice");
        modStorestate.add(peerId);
      }
      else
      {
        // new call from the peer device, it should be staged too
        if (stagedDevices.contains(peerId)) return returnValue;

        modStorestate.add("--setstaged");
        modStorestate.add(peerId);
      }
    }

    // call modify
    if (!storestate.modify(modStorestate))
    {
      throw new IMException("storestate.rec file could not be modified");
    }
    return returnValue;
  }

  /**
   * Convert the studydir reference counter from single hub to multi hub layout. <code>FNAME_</code> references are removed,
   * <code>FOLDER_</code> and <code>PBRIUID_</code> references are prefixed with the owner device id from the storestate.
   * @param refcounter The reference counter of the study
   * @param storestate The storestate of the study
   * @param isDeleted Whether the study has been deleted by the peer
   * @return <code>true</code> if everything is ok, <code>false</code> otherwise.
   * @throws IOException if the file could not be altered
   */
  private static boolean checkAndFixRefcounter(ReferenceCounter refcounter, StoreState storestate, boolean isDeleted) throws IOException
  {
    // if the counter has already been converted then ignore this call
    if (REFERENCE_COUNTER_COMMENT.equals(refcounter.getComment())) return true;

    // if there are no counters everything should be ok
    if (!refcounter.referrers().hasMoreElements()) return true;

    Vector<String> delReferences = new Vector<String>(256, 256);
    Vector<String> addReferences = new Vector<String>(256, 256);
    String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
    if ("NULL".equals(ownerDevice))
    {
      if (!isDeleted) logger.syslog(3, "storestate.rec contains no valid ownerDevice");
      return isDeleted;
    }
    Enumeration<String> e = refcounter.referrers();
    while (e.hasMoreElements())
    {
      // FNAME_xxx or deviceid_FNAME_xxx references are removed
      String ref = e.nextElement();
      if (ref.startsWith("FNAME_") || ref.startsWith(ownerDevice + "_FNAME_"))
      {
        delReferences.add(ref);
      }
      else if (ref.startsWith("FOLDER_") || ref.startsWith("PBRIUID_"))
      {
        // remove old reference (without device id) and add a new one with device reference
        delReferences.add(ref);
        addReferences.add(ownerDevice + "_" + ref);
      }
    }
    boolean isOK = refcounter.batch(null, addReferences, delReferences, REFERENCE_COUNTER_COMMENT);
    refcounter.load();
    return isOK;
  }

  /**
   * Synchronizes the database entries and the reference counters of a study sent by a peer device.
   * @param context the current RMI context with information about the peer (hub that did the synch call)
   * @param props the form fields from the client request are passed here
   * @param events the list of (incoming) study events
   * @param isc the script context
   * @return "OK" when completed, "ERROR" when an error occured.
   * @throws IOException
   * @throws IMException
   */
  public static String callMe(RMIContext context, Properties props, List<StudyEvent> events, IMScriptContext isc) throws IMException, IOException, SQLException, OwnXMLParseException
  {
    String studyUid = props.getProperty("cStudy");
    if (studyUid == null)
    {
      logger.syslog(3, "syncStudy.jsp CALLED for a NULL study UID from " + context.getPeer());
      throw new IMException("Styiuid is null.");
    }
    try (LockedResource lock = LOCK_MGR.lockResource(studyUid, LOCK_TIMEOUT_MS))
    {
      if (lock.isLocked()) return storeSync(context, props, events, isc);
      logger.syslog(3, "syncStudy.jsp CALL from " +
                                   context.getPeer() + " could not get lock for " + studyUid + " within timeout");
      return "ERROR";
    }
  }

  static String storeSync(RMIContext context, Properties props, List<StudyEvent> events, IMScriptContext isc) throws IMException, IOException, SQLException, OwnXMLParseException
  {
    long before = System.currentTimeMillis();
    try
    {
      DotcomToolbox.checkClient(context.getRequest().getRemoteAddr(), "C");
      if (!DotcomConfig.selfDevice().isDbOnly()) throw new Throwable();
    }
    catch (Throwable th)
    {
      throw new IMException("ERROR: Unauthorized peer");
    }
    String senderDevId = context.getPeer();
    String studyUid = null;
    boolean isForced = false;

    before = System.currentTimeMillis();
    studyUid = props.getProperty("cStudy");
    final int numTables = Integer.parseInt(props.getProperty("cNumTables"));
    isForced = "yes".equals(props.getProperty("cForced"));

    logger.syslog(6, "syncStudy.jsp CALLED for study : " + studyUid + " Sender device : " +
                               senderDevId + " ,numSources: " + props.getProperty("cNumSources"));
    logger.syslog(6, "syncStudy.jsp numTables: " + numTables + (isForced ? " Forced " : ""));

    if (studyUid == null)
    {
      throw new IMException("Styiuid is null.");
    }

    if (StudyToolbox.isOrder(studyUid))
    {
      logger.syslog(6, "syncStudy.jsp was called for order (" + studyUid + "); ignoring");
      return "OK"; // do nothing in case of an order...
    }
    StudyEventList notificationEvents = new StudyEventList(studyUid, isc);
    if (events != null) notificationEvents.receiveEvents(events, context.getPeer(), "syncstudy");

    boolean startAutoRetrieve = "true".equals(props.getProperty("cAutoRetrieve"));
    StoreState storestate = new StoreState(studyUid);
    storestate.load();
    boolean isRetrieved = "Staged".equals(storestate.getAttribute("StageState"));
    int syncTodo = DO_NOTHING;

    boolean hasValidValue = false;
    if (numTables != 0)
    {
      // check if any table has a  field/value set
      for (int i = 0; i < numTables; i++)
      {
        String uniqValues = props.getProperty("cUniqValues" + i);

        if (null != uniqValues && !"".equals(uniqValues))
        {
          Helper.DEBUG("syncstudy.jsp valid unique value: " + uniqValues + " in table " + i);
          hasValidValue = true;
          break;
        }

        String values = props.getProperty("cValues" + i);

        if (null != values && !"".equals(values))
        {
          Helper.DEBUG("syncstudy.jsp valid value: " + values + " in table " + i);
          hasValidValue = true;
          break;
        }
      }
      if (!hasValidValue)
      {
        logger.syslog(6, "syncStudy.jsp DELETED");
      }
      syncTodo |= checkAndFixStorestate(senderDevId, storestate, !hasValidValue);
    }

    ReferenceCounter refcounter = new ReferenceCounter("STUDYDIR", studyUid);
    refcounter.load();

    // before anything else convert the reference counter if needed
    if (!checkAndFixRefcounter(refcounter, storestate, !hasValidValue))
    {
      logger.syslog(3, "Could not convert the STUDYDIR reference counter of study " + studyUid);
      throw new RuntimeException("Could not convert the STUDYDIR reference counter of study " + studyUid);
    }

    // a vector of references which need to be added (in batch mode)
    Vector<String> addReferences = new Vector<String>(256, 256);
    Map<String, Integer> toBeDeletedReferences = refcounter.copyReferrers();
    // update the reference counter
    for (int i = 0; i < numTables; i++)
    {
      final String uniqAttr = props.getProperty("cUniqAttr" + i);
      final String[] uniqvalues = props.getProperty("cUniqValues" + i).split("\n");

      final int tableRows = Integer.parseInt(props.getProperty("cTableRows" + i));
      if (tableRows > 0)
      {
        for (int j = 0; j < uniqvalues.length; j++)
        {
          // add the current group key to the reference counters if it is not yet set
          if (!refcounter.containsReferrer(senderDevId + "_" + uniqAttr + "_" + uniqvalues[j]))
          {
            addReferences.add(senderDevId + "_" + uniqAttr + "_" + uniqvalues[j]);
            logger.syslog(6, "syncstudy.jsp add reference " + senderDevId + "_" + uniqAttr + "_" + uniqvalues[j] + " to study " + studyUid);
          }
          // remove the specific reference from the delete list => this must not be removed
          toBeDeletedReferences.remove(senderDevId + "_" + uniqAttr + "_" + uniqvalues[j]);
        }
      }
    }
    if (!addReferences.isEmpty())
    {
      logger.syslog(6, "adding references to study " + studyUid);
      if (!refcounter.batch(null, addReferences, null, REFERENCE_COUNTER_COMMENT))
      {
        logger.syslog(3, "Could not add references to study " + studyUid);
        throw new RuntimeException("Could not add new references");
      }
    }

  if ((syncTodo & DO_SYNCDB) == DO_SYNCDB)
  {
    // loop over the given tables
    String logAction = "acquire";
    String  logPNAME = null;
    String  logMAINST = null;
    String  logDerived = storestate.getAttribute("Derived", "no");

    String oldStudyStatus = null;
    for (int i = 0; i < numTables; i++)
    {
      final String tableName = props.getProperty("cTableName" + i);
      final String uniqAttr = props.getProperty("cUniqAttr" + i);
      final String[] uniqvalues = props.getProperty("cUniqValues" + i).split("\n");
      String fields = props.getProperty("cFields" + i);
      final String[] values = props.getProperty("cValues" + i).split("\n");
      final int tableRows = Integer.parseInt(props.getProperty("cTableRows" + i));
      final String[] actFieldVec = fields.split(",");
      // check in metadata if all fields are valid (may not be the case for updates)
      String newFields = "";
      boolean problem = false;
      HashSet<String> existingFieldSet = new HashSet<String>();
      DatabaseMetaData md = EPDBConnector.getMetaData();
      ResultSet metars = md.getColumns(null, null, tableName, null);
      while (metars.next())
      {
        existingFieldSet.add(metars.getString("COLUMN_NAME"));
      }
      HashSet<Integer> invalidFields = new HashSet<Integer>();
      for (int f = 0; f < actFieldVec.length; f++)
      {
        String actField = actFieldVec[f].trim();
        if (!existingFieldSet.contains(actField))
        {
          problem = true;
          invalidFields.add(f);
          Helper.ERRORLOG("The field '"+actField+"' cannot be found in table '"+tableName+"'");
        }
        else
        {
          newFields += "," + actField;
        }
      }
      if (problem)
      {
        // some fields might not exist in this version => remove the problematic ones
        if (newFields.length() > 0) newFields = newFields.substring(1);
        fields = newFields;
        // remove the values as well!
        if (tableRows > 0)
        {
          // loop over all values if there are any
          for (int j = 0; j < uniqvalues.length; j++)
          {
            // keep only the values of the valid fields
            String[] valueVec = Helper.splitNotQuoted(values[j], ",", '\'');
            String newValues = "";
            for (int fi = 0; fi < valueVec.length; fi++)
            {
              if (!invalidFields.contains(fi))
              {
                newValues += "," + valueVec[fi];
              }
            }
            if (newValues.length() > 0) newValues = newValues.substring(1);
            values[j] = newValues;
          }
        }

      }
      // create replace statement ("replace tablename(fields) values  (values)")
      String query = "replace " + tableName + "(" + fields + ") values  (";
      StringBuffer uniqvaluesbuf = new StringBuffer();

      if (tableRows > 0)
      {
        // loop over all values if there are any
        for (int j = 0; j < uniqvalues.length;)
        {
          Statement stat = null;

          // execute the queries in batch mode in chunks of maximal 20
          for (int k = 0; k < 20 && j < uniqvalues.length; j++, k++)
          {
            stat.addBatch(new StringBuffer(query).append(values[j]).append(")").toString());
            Helper.DEBUG("syncupdatequery: " + query + values[j] + ")");
            if (isForced)
            {
              uniqvaluesbuf.append(",'").append(Helper.sqlEncode(uniqvalues[j])).append("'");
            }

           if("Dcstudy".equals(tableName))
           {
             String statusQuery = new StringBuilder("select MAINST from Dcstudy where STYIUID=?").toString();
             Helper.DEBUG("statusQuery:"+statusQuery);
             try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(statusQuery, studyUid);
                   ResultSet rs = sps.executeQuery()) {
             while (rs.next()) {
               oldStudyStatus = rs.getString(1);
             }
             }
           }

          }
          logger.syslog(7, "syncstudy.jsp execute replace queries in batch for study " + studyUid + " [" + j + "]");

          int[] affectedRows = stat.executeBatch();
          if ("Dcstudy".equals(tableName)) {
            // map the results back to the rows of this batch
            for (int ri = 0; ri < affectedRows.length; ri++) {
              int row = j - affectedRows.length + ri;
              // parse the values again
              String actValues = values[row];
              String[] fieldVec = fields.split(",");
              String[] valueVec = Helper.splitNotQuoted(actValues, ",", '\'');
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
                  if ("yes".equals(stripQuotesAndDecode(actValue))) {
                    logAction = "retrieve";
                  }
                } else if ("PNAME".equals(actField)) {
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
                } else if ("STYDESCR".equals(actField)) {
                  logSTYDESCR = stripQuotesAndDecode(actValue);
                } else if ("MAINST".equals(actField)) {
                  logMAINST = stripQuotesAndDecode(actValue);
                } else if ("FOLDER".equals(actField)) {
                  String folder = stripQuotesAndDecode(actValue);
                  if (folder != null && folder.length() > 0) {
                    // create the folder in case it does not yet exist
                    FolderToolbox.createFolder(context.getSession(), folder, true);
                  }
                }
              }// for fi
              if (affectedRows[ri] == 1) {
                OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, logAction);
                String logUSER = RegisterDicomFile.checkAndReadUserFile(studyUid, "system");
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
                logEntry.setField(OperLogEntry.FIELD.DERIVED, logDerived);

                logEntry.log(context.getSession(), operLogger, 6);
              } else {
                if (logMAINST!=null && oldStudyStatus!=null && !oldStudyStatus.equals(logMAINST)) {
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
                  logEntry.setField(OperLogEntry.FIELD.DERIVED, logDerived);
                  logEntry.log(context.getSession(), operLogger, 6);
                }
              }
            } // for ri
          }
        } // for j
      } // if (tableRows > 0)
      // execute a delete query for all rows that are not in this replacement query
      // (only executed if isForced is set)

      if (isForced)
      {
        final String studyDB = IMEnvBase.getEnv("REPORTTBL").equals(tableName) ? "SRCSTUDY" : "STYIUID";
        if (uniqvaluesbuf.length() > 0)
        {
          query = "select " + uniqAttr + " from " + tableName +
                  " where " + studyDB + "=? and " + uniqAttr + " not in (" + uniqvaluesbuf.substring(1) + ")";
        }
        else
        {
          query = "select " + uniqAttr + " from " + tableName + " where " + studyDB + "=?";
        }

        Vector<String> keys_to_delete = new Vector<String>();

        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, studyUid);
        ResultSet rs = sps.executeQuery())
        {

          while (rs.next())
          {
            keys_to_delete.add(rs.getString(1));
          }
        }
        if (keys_to_delete.size() > 0)
        {
          Vector<String> params = new Vector<String>(1+keys_to_delete.size());
          params.add(studyUid);
          params.addAll(keys_to_delete);
          EPDBConnector.executeCachedUpdate("delete from " + tableName + " where " + studyDB + "=? AND " + uniqAttr + " IN " +
                                  SpsTools.createInClause(keys_to_delete.size()), params);
          logger.syslog(7, "syncstudy execute delete query for study " + studyUid + " [" + keys_to_delete.size() + "]");
        }

      } // if (isForced)

    } // for i
   }
    // count the source devices of the study (without the parent)
    int numSources = 0;
    String devs[] = storestate.getDotcomDevices();
    String parentId = DotcomConfig.selfParent();
    for (int i = 0; i < devs.length; i++)
    {
      if (!devs[i].equals(parentId)) numSources++;
    }

    String parNumSources = props.getProperty("cNumSources");

    if (parNumSources != null)
    {
      int intParNumSources = 0;
      try
      {
        intParNumSources = Integer.parseInt(parNumSources);

        if (intParNumSources > numSources) numSources = intParNumSources;
      }
      catch (NumberFormatException e)
      {
        //  numSources does not change
      }
    }
    StringBuilder sourceUpdate = new StringBuilder(256);
    Vector<Object> sourceUpdateParams = new Vector<Object>();
    sourceUpdate.append("update ").append(IMEnvBase.getEnv("STUDYTBL")).append(" set NUMSRC=?");
    sourceUpdateParams.add(Integer.valueOf(numSources));

    String ownerID = storestate.getAttribute("OwnerDevice", "");
    DotcomDevice ownerDev = DotcomConfig.getConfig().getDevice(ownerID);
    if (ownerDev != null && !ownerDev.isDbOnly())
    {
      sourceUpdate.append(",OWNERHUB=?");
      sourceUpdateParams.add(ownerID);
    }
    sourceUpdate.append(" where STYIUID=?");
    sourceUpdateParams.add(studyUid);
    EPDBConnector.executeCachedUpdate(sourceUpdate.toString(), sourceUpdateParams);

    // if there are still references to be deleted => remove them.
    // However, do this only if the caller forced this update.
    if (!toBeDeletedReferences.isEmpty() && isForced)
    {
      // only references of the sender device are removed
      Set<String> delReferences = toBeDeletedReferences.keySet();
      Iterator<String> i = delReferences.iterator();
      while (i.hasNext())
      {
        String reference = i.next();
        if (reference.startsWith(senderDevId + "_"))
        {
          logger.syslog(7, "reference to be removed: " + reference + " from study " + studyUid);
        }
        else
        {
          i.remove();
        }
      }
      if (!delReferences.isEmpty())
      {
        if (!refcounter.batch(null, null, delReferences, REFERENCE_COUNTER_COMMENT))
        {
          logger.syslog(3, "Could not remove references from study " + studyUid);
          throw new RuntimeException("Could not remove references from STUDYDIR reference counter");
        }
      }
    }

    if ((syncTodo & DO_CHANGE_OWNER) == DO_CHANGE_OWNER)
    {
      // the owner of the study changes to a child device => start a new synchronization from child task
      String cmd = "dotcom.SyncFromChildTask -s \"" + studyUid + "\"";
      isc.createChildTask("SYNCHRONIZE_FROM_CHILD", cmd);
    }

    // schedule immediate autoretrieving if option is set in self.rec
    if (startAutoRetrieve && "yes".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "AutoRetrieve", ServerRole.get().defaultAutoRetrieve() ? "yes" : "no")))
    {
      logger.syslog(7, "Start autoretrieve task for study " + studyUid);
      PriorToolbox.startAutoretrieving(isc, studyUid, storestate);
    }
    if (isRetrieved)
    {
      // We need to remove the 'Retrieve' references from the studydir reference counter

      // remove all archive_*_get references
      Enumeration<String> e = refcounter.referrers();
      while (e.hasMoreElements())
      {
        String ref = e.nextElement();
        if (ref.startsWith("archive_") && ref.endsWith("_get"))
        {
          refcounter.removeReferrer(ref);
        }
      }
      // set Retrieve state manually in storestate
      storestate.setMode(1);
      Vector<String> modStorestate = new Vector<String>();
      modStorestate.add("--stagestate");
      modStorestate.add("");
      storestate.modify(modStorestate);
    }
    // dispatch all events on client site
    notificationEvents.dispatch();
    // sync = send them to the hub if necessary => also for cwl server!
    notificationEvents.sync("Deleted".equals(storestate.getAttribute("ProcessMode")), StudyEventList.SyncMode.CWL_NO_TASK);

    logger.syslog(7, "Number of Sources: " + numSources + "; has parent: " + (DotcomConfig.selfParent() != null));
    if (numSources > 1 && DotcomConfig.selfParent() == null)
    {
      if (!"true".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "MultihubCleanup", "true")))
      {
        logger.syslog(7, "Cleaning up multi-hub studies automatically is disabled");
      }
      else
      {
        MHSelectTargetTask.createTask(isc, studyUid);
      }
    }
    try
    {
      // only if the parent is a CWL server then also start synching to it
      if (DotcomConfig.isParentDbOnly() && parentId != null)
      {
        logger.syslog(7, "SyncStudy:: start synchronizing " + studyUid + " to " + parentId);
        StudySynchronizer.startTask(isc, studyUid, isForced, true);
      }
    }
    catch (Throwable th)
    {
      logger.syslog(3, "syncStudy.jsp EXCEPTION in synch to CWL parent: " + Helper.throwable2String(th));
      return "ERROR";
    }
    logger.syslog(6, "SyncStudy OK for study : " + studyUid + " [" + senderDevId + "] (" + (System.currentTimeMillis() - before) + " msec");
    return "OK";
  }

  public static Boolean reSyncToParent(RMIContext context, IMScriptContext isc, String study) throws SQLException, IMException, RedirectCallException
  {
    String callerDevice = context.getCallerDevice();
    DeviceType dt = DicomToolbox.getType(callerDevice);
    if (DeviceType.PARENT != dt)
    {
      // ignore unwanted calls (avoid client errors)
      Helper.ERRORLOG("reSyncToParent", "Ignoring unexpected 're-sync to parent' request received from " + callerDevice + " for " + study);
      return Boolean.TRUE;
    }
    if (!DotcomConfig.isParentDbOnly()) // parent is not a CWL server
    {
      // this method shall be called by a CWL server if its parent device sends this info
      Helper.ERRORLOG("reSyncToParent", "Ignoring unexpected 're-sync to parent' request received from non-cwl parent " + callerDevice + " for " + study);
      return Boolean.TRUE;
    }
    if (study == null)
    {
      // do not create a task without study
      Helper.ERRORLOG("reSyncToParent", "Ignoring missing study UID in 're-sync to parent' request received from " + callerDevice);
      return Boolean.TRUE;
    }

    if (DotcomConfig.selfDevice().isDbOnly()) // self is CWL server (running this code is CWL server)
    {
      // this is a CWL server => the current owner device must start a task for re-synchronization => send a RedirectException with the
      // current owner device as new target
      StoreState storestate = new StoreState(study);
      storestate.load();
      String ownerDevice = storestate.getOwnerDevice();
      if (ownerDevice == null)
      {
        // don't try to resynchronize a study without an owner device
        Helper.ERRORLOG("reSyncToParent", "OwnerDevice is not set for " + study);
        return Boolean.TRUE;
      }
      if (!DotcomConfig.selfDevice().isChild(ownerDevice))
      {
        // if the OwnerDevice is not a valid child device then we have to ignore this request as well
        Helper.ERRORLOG("reSyncToParent", "OwnerDevice of " + study + " (" + ownerDevice + ") is not a child");
        return Boolean.TRUE;
      }
      // redirect the call to the owner device of the study
      throw new RedirectCallException(ownerDevice);
    }
    // this is a UHP device => write task
    StudySynchronizer.startTask(isc, study, true);
    return Boolean.TRUE;
  }

  /**
   * RMI method used by the parent to start the synchronization of a study to it.
   *
   * @param context The rpc context.
   * @param isc The script context
   * @param study The study UID
   * @return <code>OK</code>
   * @throws IMException
   */
  @Deprecated
  public static String sync2parent(RMIContext context, IMScriptContext isc, String study) throws IMException
  {
    try
    {
      DotcomToolbox.checkClient(context.getRequest().getRemoteAddr(), "P");
      if (!DotcomConfig.isParentDbOnly())
      {
        // it seems like we have got a wrong parent configured => inform log about this
        // this method shall be called and processed by a child (CWL server) only!
        Helper.ERRORLOG("Parent is not s CWL server");
        throw new Throwable();
      }
    }
    catch (Throwable th)
    {
      throw new IMException("ERROR: Unauthorized peer");
    }
    try
    {
      if (study == null)
      {
        throw new IMException("Null parameter: study");
      }
      StudySynchronizer.startTask(isc, study, true);
      return "OK";
    }
    catch (Throwable th)
    {
      if (th instanceof IMException) throw (IMException) th;
      throw new IMException("An error occured (" + Helper.throwable2String(th) + ")");
    }
  }

}
// EOF
