/*
 * Static helpers shared by the multihub tasks: per-study paths under TMP, in-process locks from a
 * single LockMgr, study locking under a system login, study-table lookups, user broadcasts and
 * audit events. Each log method builds a MultiHubEvent from the session's user ID and session ID
 * and sends it through LogToolbox. The two broadcast methods fill a localized message with a
 * patient summary from getStudyLogInfo and send it to one user.
 */
package mellevex.dotcom.multihub;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.services.broadcast.SystemBroadcast;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.MultiHubEvent;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.rmisubstitute.param.StudyLockMode;

import mellevex.imsession.IMEnvBase;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.LockMgr;
import mellevex.util.LockedResource;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MHUtils {
  static Logger logger = LogManager.getLogger(MHUtils.class);

  /**
   * Combined by getInfoFile and getLateObjectDir into a per-study work directory under TMP.
   */
  protected static final String SOURCE_WORKDIR_PREFIX = "multihub.";
  protected static final String SOURCE_LATEOBJECT_DIR = "late";
  protected static final String INFO_FILE_NAME = "multihub.info";
  /**
   * A single static manager, so every caller of lockResource in this class's scope contends on the
   * same resource names.
   */
  static final LockMgr LOCK_MGR = new LockMgr();


  /**
   * Holds four columns of one study row; getStudyInfo fills it, or returns 0, false and nulls when
   * no row matches.
   */
  static public class StudyInfo {
    int numSrc;
    boolean shortcut;
    String folder;
    String owner;

    StudyInfo(int numSrc, boolean shortcut, String folder, String owner) {
      this.numSrc = numSrc;
      this.shortcut = shortcut;
      this.folder = folder;
      this.owner = owner;
    }

    public int getNumSrc() {return numSrc;}
    public boolean isShortcut() {return shortcut;}
    public String getFolder() {return folder;}
    public String getOwner() {return owner;}
  }

  public static Path getInfoFile(String study) {
    // Study 1.2.3 resolves to TMP/multihub.1.2.3/multihub.info, where TMP is the value of that
    // environment entry.
    return Paths.get(IMEnvBase.getEnv("TMP")).resolve(MHUtils.SOURCE_WORKDIR_PREFIX + study).resolve(MHUtils.INFO_FILE_NAME); 
  }

  public static Path getLateObjectDir(String study) {
    // The late-object directory is a sibling of the info file in the same work directory, e.g.
    // TMP/multihub.1.2.3/late.
    return Paths.get(IMEnvBase.getEnv("TMP")).resolve(MHUtils.SOURCE_WORKDIR_PREFIX + study).resolve(MHUtils.SOURCE_LATEOBJECT_DIR); 
  }

  public static LockedResource lockResource(String resource) {
    return LOCK_MGR.lockResource(resource);
  }

  /**
   * The timed variant is used by MHStoreObjectsTask with 50 and may return a resource whose
   * isLocked is false, which callers must check.
   */
  public static LockedResource lockResource(String resource, long timeout) {
    return LOCK_MGR.lockResource(resource, timeout);
  }

  protected static void systemUnlockStudy(String study, String lockId) {
    UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
    Envelope userEnvelope = null;
    Session session = null;
    try {
      userEnvelope = LoginServiceToolbox.loginService(um, new ClassesKeystoreParam(), "@system");
      session = um.sessionSignatureCheck(userEnvelope);
    } catch (Exception e) {
      logger.catching(e);
    }

    try {
      AkacFacade.unlockStudy(session, study, lockId);
    } catch (Exception e) {
      logger.catching(e);
    }
  }

  protected static String systemLockStudy(String study) {
    UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
    Envelope userEnvelope = null;
    Session session = null;
    try {
      userEnvelope = LoginServiceToolbox.loginService(um, new ClassesKeystoreParam(), "@system");
      session = um.sessionSignatureCheck(userEnvelope);
      return AkacFacade.lockStudy(session, study, StudyLockMode.BREAKANDLOCK);
    } catch (Exception e) {
      logger.catching(e);
    }
    return null;
  }

  /**
   * Logical field names are mapped to database column names before the query is built, and the
   * study UID is bound as a parameter; only the first matching row is read and an SQLException
   * propagates.
   */
  public static StudyInfo getStudyInfo(String study) throws SQLException {
    String tblStudy = TableEnum.STUDYTBL.getTableSQLName();
    String fldNSRC = IMBaseFieldManagerImpl.staticGetDbName("NSRC");
    String fldSYUI = IMBaseFieldManagerImpl.staticGetDbName("SYUI");
    String fldDRVD = IMBaseFieldManagerImpl.staticGetDbName("DRVD");
    String fldFLDR = IMBaseFieldManagerImpl.staticGetDbName("FLDR");
    String fldOHUB = IMBaseFieldManagerImpl.staticGetDbName("OHUB");

    String query = "select "+fldNSRC+","+fldDRVD+","+fldFLDR+","+fldOHUB+" from "+tblStudy+" where "+fldSYUI+"=?";
    try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, study);
         ResultSet rs = sps.executeQuery())	{
      if (rs.next()) {
        // The shortcut flag is true only when the derived column is exactly shortcut, and a null
        // source count reads as 0 through getInt.
        return new StudyInfo(rs.getInt(fldNSRC), "shortcut".equals(rs.getString(fldDRVD)), rs.getString(fldFLDR), rs.getString(fldOHUB));
      }
    }

    return new StudyInfo(0, false, null, null);
  } 

  private static String getStudyLogInfo(Session session, String study) {
    String fldACCN = IMBaseFieldManagerImpl.staticGetDbName("ACCN");
    String fldPAID = IMBaseFieldManagerImpl.staticGetDbName("PAID");
    String fldPANM = IMBaseFieldManagerImpl.staticGetDbName("PANM");
    String fldSYUI = IMBaseFieldManagerImpl.staticGetDbName("SYUI");

    IMTypePN typePN = new IMTypePN();
    String query = "select "+fldACCN+","+fldPAID+","+fldPANM+
                  " from "+TableEnum.STUDYTBL.getTableSQLName()+" where "+
                  fldSYUI+"=?";
    String studyInfo = study;

    try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, study);
         ResultSet rs = sps.executeQuery()) {
      if (rs.next()) {
        studyInfo = typePN.displayText(session, rs.getString(fldPANM))+
                    " (#"+rs.getString(fldPAID)+"/@"+rs.getString(fldACCN)+")";
      }
    } catch (SQLException e) {
      Helper.defaultCatch(e);
    }

    return studyInfo;
  }

  protected static void sendCompletedMessage(Session session, String user, String study, String target) {
    String studyInfo = getStudyLogInfo(session, study);
    // The compound message is filled with the study summary and the target name.
    String message = LocalizedMessage.getCompoundMessage("MOVE_STUDY_COMPLETED", new Format[]{null}, new Object[]{studyInfo, target}, true);
    List<String> recipients = new LinkedList<>();
    recipients.add(user);
    // Sent from MultihubResolver to the single requesting user; the last argument is false here
    // and true in sendErrorMessage.
    SystemBroadcast.systemBroadcast(session, "MultihubResolver", recipients, message, false);
  }

  protected static void sendErrorMessage(Session session, String user, String study, String target, MHStatus status) {
    String studyInfo = getStudyLogInfo(session, study);
    String message = LocalizedMessage.getCompoundMessage("MOVE_STUDY_FAILED", new Format[]{null}, new Object[]{studyInfo, target}, true);
    // The status's own message resource, when it has one, is appended on a new line after the
    // failure text.
    if (status.getMessageResource() != null) {
      message += "\n "+LocalizedMessage.getSimpleMessage(status.getMessageResource());
    }
    List<String> recipients = new LinkedList<>();
    recipients.add(user);
    SystemBroadcast.systemBroadcast(session, "MultihubResolver", recipients, message, true);
  }

  protected static void logMoveStudy(Session session, StudyLogInfo studyLogInfo, String target) {
    MultiHubEvent event = new MultiHubEvent("cmhmove", EventType.MULTIHUB_MOVE_STUDY, session.getUser().getUserId(), session.getSessionId(), studyLogInfo);
    // A null target is reported as another hub, as in the other move, delete and store events.
    event.setInformation("consolidating/moving study to "+((target != null) ? target : "another hub"));
    LogToolbox.sendEvent(event);
  }

  protected static void logMoveObject(Session session, StudyLogInfo studyLogInfo, String target, String object, boolean isLate) {
    // The filename is set on the result of createClone, not on the studyLogInfo passed in, which
    // the caller may reuse for the next object.
    StudyLogInfo info = studyLogInfo.createClone();
    info.setFilename(object);
    MultiHubEvent event = new MultiHubEvent("cmhmove", EventType.MULTIHUB_MOVE_OBJECT, session.getUser().getUserId(), session.getSessionId(), info);
    event.setInformation("consolidating/moving"+(isLate ? " late" : "")+" object to "+((target != null) ? target : "another hub"));
    LogToolbox.sendEvent(event);
  }

  protected static void logDelete(Session session, StudyLogInfo studyLogInfo, String target) {
    MultiHubEvent event = new MultiHubEvent("cmhdelete", EventType.MULTIHUB_DELETE_STUDY, session.getUser().getUserId(), session.getSessionId(), studyLogInfo);
    event.setInformation("delete study after consolidating/moving to "+((target != null) ? target : "another hub"));
    LogToolbox.sendEvent(event);
  }

  protected static void logStoreStudy(Session session, StudyLogInfo studyLogInfo, String source) {
    MultiHubEvent event = new MultiHubEvent("cmhstore", EventType.MULTIHUB_STORE_STUDY, session.getUser().getUserId(), session.getSessionId(), studyLogInfo);
    event.setInformation("storing study moved/consolidated from "+((source != null) ? source : "another hub"));
    LogToolbox.sendEvent(event);
  }

  protected static void logStoreObject(Session session, StudyLogInfo studyLogInfo, String source, String object) {
    StudyLogInfo info = studyLogInfo.createClone();
    info.setFilename(object);
    MultiHubEvent event = new MultiHubEvent("cmhstore", EventType.MULTIHUB_STORE_OBJECT, session.getUser().getUserId(), session.getSessionId(), info);
    event.setInformation("storing object moved/consolidated from "+((source != null) ? source : "another hub"));
    LogToolbox.sendEvent(event);
  }

  protected static void logIgnoreObject(Session session, StudyLogInfo studyLogInfo, String source, String object, String reason) {
    StudyLogInfo info = studyLogInfo.createClone();
    info.setFilename(object);
    MultiHubEvent event = new MultiHubEvent("cmhstore", EventType.MULTIHUB_STORE_OBJECT, session.getUser().getUserId(), session.getSessionId(), info);
    // The ternary takes in the reason, so it appears in the text only when source is null.
    event.setInformation("ignoringing object received from "+((source != null) ? source : "another hub: "+reason));
    LogToolbox.sendEvent(event);
  }

  protected static void logErrorObject(Session session, StudyLogInfo studyLogInfo, String source, String object, String reason) {
    StudyLogInfo info = studyLogInfo.createClone();
    info.setFilename(object);
    // Same event type as logStoreObject but with ERROR priority, and the same null-source rule for
    // the reason.
    MultiHubEvent event = new MultiHubEvent("cmhstore", EventType.MULTIHUB_STORE_OBJECT, LogPriorities.ERROR, session.getUser().getUserId(), session.getSessionId(), info);
    event.setInformation("error storing object received from "+((source != null) ? source : "another hub: "+reason));
    LogToolbox.sendEvent(event);
  }

  protected static void logStartStudy(Session session, StudyLogInfo studyLogInfo, String target, Collection<String> sources, String user, MHOper mhOper) {
    // A null user falls back to the session's own user ID; logEndStudy and logErrorStudy do the
    // same.
    if (user == null) {
      user = session.getUser().getUserId();
    }

    MultiHubEvent event = new MultiHubEvent("cmhcleanup", EventType.MULTIHUB_START_STUDY, user, session.getSessionId(), studyLogInfo);
    // The text holds the operation label, the target and the sources in the collection's toString
    // form.
    event.setInformation(mhOper.getLabel()+" study to "+target+"; source hub(s): "+sources.toString());
    LogToolbox.sendEvent(event);
  }

  protected static void logEndStudy(Session session, StudyLogInfo studyLogInfo, String user, MHOper mhOper) {
    if (user == null) {
      user = session.getUser().getUserId();
    }
    MultiHubEvent event = new MultiHubEvent("cmhcleanup", EventType.MULTIHUB_END_STUDY, user, session.getSessionId(), studyLogInfo);
    event.setInformation(mhOper.getLabel()+" study finished");
    LogToolbox.sendEvent(event);
  }

  protected static void logErrorStudy(Session session, StudyLogInfo studyLogInfo, String user, MHOper mhOper, MHStatus status) {
    if (user == null) {
      user = session.getUser().getUserId();
    }
    // Uses the end-of-study event type with ERROR priority, so a failed run is logged as an end
    // event.
    MultiHubEvent event = new MultiHubEvent("cmhcleanup", EventType.MULTIHUB_END_STUDY, LogPriorities.ERROR, user, session.getSessionId(), studyLogInfo);
    event.setInformation(mhOper.getLabel()+" study failed: "+status);
    LogToolbox.sendEvent(event);
  }

}
