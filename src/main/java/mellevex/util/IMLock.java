/*
 * Takes and checks named resource locks for a session user through the registration DB lock store,
 * on top of LockGlobal. Two static blocks read SYSTEM_LOCK_TIMEOUT from system.rec in the CONF
 * directory. When it is positive, a failed lock attempt may purge stale locks and retry, and older
 * locks count as free in the lock checks. Factory methods build resource names: "r_" plus the
 * source study ID for studies, or table plus "_" plus ID for database items. Lock IDs travel
 * between requests in headers, parameters or the cLocks list, and lock results are copied back
 * into response headers.
 */
package mellevex.util;

import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.LockDB;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.rmisubstitute.param.RmiLockResult;

import mellevex.dotcom.Dotcom;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.Context;
import mellevex.jsputil.JspSession;
import mellevex.jsputil.ReportToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.types.string.IMTypePN;

import java.sql.SQLException;
import java.text.Format;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IMLock extends LockGlobal
{
  /**
   * Kept so breakLock can check the user's BreakLock right; the user ID itself is handed to the
   * superclass as the lock owner.
   */
  Session session;

  static String ms_confFileName = null;
  static
  {
    ms_confFileName = IMEnvBase.getEnv("CONF") + "/system.rec";
  }
  /**
   * Stays 0 when the file can't be read or the value isn't an integer, because the exception below
   * is swallowed; for example a value of 30 gives 1800 seconds. This block must follow the one
   * that sets ms_confFileName, since static initializers run in source order.
   */
  static int sys_lock_timeout_sec = 0;

  static
  {
    try {
      IMProperties prpSystem = new IMProperties();
      prpSystem.recRead(ms_confFileName);
      // SYSTEM_LOCK_TIMEOUT is given in minutes; 0 disables the timeout
      sys_lock_timeout_sec = 60 * Integer.parseInt(prpSystem.getProperty("SYSTEM_LOCK_TIMEOUT", "0"));
    }
    catch (Exception e) {
    }

  }

  /**
   * The id may be null, in which case internalLock generates one on the first lock attempt.
   */
  public IMLock(Session session, String resource, String id, RegistrationDBConnector rdbc)
  {
    super(resource, session.getUser().getUserId(), id, rdbc);
    this.session = session;
  }

  public IMLock(Session session, String resource, RegistrationDBConnector rdbc)
  {
    this(session, resource, null, rdbc);
  }

  /**
   * Builds a URL query fragment that carries the current lock ID to the next request, and also
   * copies the ID into the header properties when given; returns null and leaves header untouched
   * when no ID is found.
   */
  public static String getPassLockID(JspSession session, Properties header) {
    String lockID = getLockIDFromRequest(session.m_session, session.m_request, null);
    if (lockID == null) {
      return null;
    }
    if (header != null)
      header.setProperty("IMLockID", lockID);
    return "cIMLockID=" + Helper.URLEncodeUTF8(lockID);
  }

  public static String getLockIDFromRequest(Session session, HttpServletRequest request, String lockName) {
    return getLockIDFromRequest(new Context(session, request), request, lockName);
  }

  /**
   * Lookup order is: named entry in cLocks, then IMLockID request header, then cIMLockID
   * parameter, then cIMLockID in the context. Each cLocks value decodes to a list whose first
   * element is the bare name and whose second is the ID, so an "r_" prefix is stripped first:
   * lockName "r_123" matches an entry starting with "123".
   */
  public static String getLockIDFromRequest(Context context, HttpServletRequest request, String lockName)
  {
    if (lockName != null) {
      String name = lockName;
      if (lockName.startsWith("r_")) {
        name = lockName.substring(2);
      }
      String[] locks = context.getValues("cLocks");
      if (locks != null) {
        for (int i = 0; i < locks.length; i++) {
          List<String> current = Helper.decomposeEncodedList(locks[i]);
          if (name.equals(current.get(0))) {
            return (String)current.get(1);
          }
        }
      }
    }

    // Empty header or parameter values count as absent and fall through to the next source.
    if ((request != null) && (request.getHeader("IMLockID") != null) && (request.getHeader("IMLockID").length() > 0))
    {
      return request.getHeader("IMLockID");
    }
    if ((request != null) && (request.getParameter("cIMLockID") != null) && (request.getParameter("cIMLockID").length() > 0))
    {
      return request.getParameter("cIMLockID");
    }

    if ((context.containsKey("cIMLockID")) && (context.getValue("cIMLockID").length() > 0))
    {
      return context.getValue("cIMLockID");
    }
    return null;
  }

  /**
   * Tries once. If that fails and a timeout is set, it purges locks on this resource older than
   * the timeout and retries once only when something was purged. An IMException is logged and
   * treated as failure. The method either returns the lock ID or throws LockException.
   */
  protected String internalLock() throws LockException {
    boolean bSuccess = false;
    String rValue = null;
    try {
      // The generated ID is stored on the instance so later calls and the returned value use the
      // same ID.
      if (this.m_id == null) {
        this.m_id = generateID();
        log("lock ID created: " + this.m_id, 7);
      }

      log("lock " + this.m_name + " try [" + this.m_user + "/" + this.m_id + "/" + this.m_counter + "]", 7);

      bSuccess = this.rdbc.lDB().tryLock(this.m_id, this.m_name, this.m_user, 0);
      if ((!bSuccess) && (sys_lock_timeout_sec > 0) && 
        (this.rdbc.lDB().purgeOldLock(this.m_name, sys_lock_timeout_sec))) {
        log("lock purged older locks " + this.m_name);
        bSuccess = this.rdbc.lDB().tryLock(this.m_id, this.m_name, this.m_user, 0);
      }

    }
    catch (IMException e)
    {
      Helper.ERRORLOG("LockGlobal.internalLock exception: " + e.toString());
    }

    if (bSuccess) {
      rValue = this.m_id;
    }

    if (rValue != null) {
      log("lock success " + this.m_name + " succeed [" + this.m_user + "/" + this.m_id + "/" + this.m_counter + "]");
    }

    else
    {
      String msg = "lock failed " + this.m_name + " failed [" + this.m_user + "/" + this.m_id + "/" + this.m_counter + "]";

      log(msg);
      throw new LockException(msg);
    }

    return rValue;
  }

  /**
   * Returns false when there is no lock, when the lock carries this instance's ID, or when the
   * lock is older than the timeout; any exception also reads as unlocked.
   */
  public boolean isLocked()
  {
    try {
      LockDB.LockInfo li = this.rdbc.lDB().getLockInfoForResource(this.m_name);
      if (li == null) {
        return false;
      }

      if ((this.m_id != null) && (this.m_id.equals(li.id)))
        return false;
      if ((sys_lock_timeout_sec > 0) && (li.age > sys_lock_timeout_sec)) {
        return false;
      }
      return true;
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Same check as isLocked, except that a lock held under this instance's own ID still counts as
   * locked.
   */
  public boolean isLockedEvenMe()
  {
    try
    {
      LockDB.LockInfo li = this.rdbc.lDB().getLockInfoForResource(this.m_name);
      if (li == null) {
        return false;
      }

      if ((sys_lock_timeout_sec > 0) && (li.age > sys_lock_timeout_sec)) {
        return false;
      }
      return true;
    } catch (Exception e) {
    }
    return false;
  }

  public void breakLock() throws LockException
  {
    breakLock(false);
  }

  public void breakLock(boolean doNotLockStudy) throws LockException {
    // The right is required only when a live lock is held under a different ID; breaking one's own
    // or a stale lock needs no right.
    if ((isLocked()) && (!this.session.getRights().hasRight(PacsRight.BreakLock))) {
      throw new LockException("User (" + this.session.getUser().getUserId() + ") doesn't have BreakLock right!");
    }

    super.breakLock(doNotLockStudy);
  }

  public static IMLock getLockForStudy(Session session, String studyID)
    throws LockException
  {
    return getLockForStudy(session, studyID, null);
  }

  /**
   * Resolves the source study first. A non-null proxy ID means the study is served by another
   * device, so no lock is created there. A failed state load is ignored and the DontEdit attribute
   * is still read; only the value "yes" refuses the lock.
   */
  public static IMLock getLockForStudy(Session session, String studyID, String lockID)
    throws LockException
  {
    String proxyID = null;String realStudyID = null;
    try {
      realStudyID = StudyToolbox.getSourceStudyDB(studyID);
      proxyID = Dotcom.getProxyID(realStudyID, false);
    }
    catch (IMException imEx) {
      throw new LockException(imEx);
    }
    catch (SQLException sqlEx) {
      throw new LockException(sqlEx); }

    log("lockStudy " + studyID + " [" + realStudyID + "] proxyID:" + proxyID, 7);

    if (proxyID == null) {
      boolean isEditable = false;
      StoreState storestate = new StoreState(realStudyID); try {
        storestate.load(); } catch (IMException ex) {
      }isEditable = !"yes".equals(storestate.getAttribute("DontEdit", "no"));
      if (!isEditable) {
        log("lockStudy " + realStudyID + " UNEDITABLE", 7);
        throw new LockException("Study is uneditable");
      }
      log("lockStudy " + realStudyID + " EDITABLE", 7);
      return new IMLock(session, "r_" + realStudyID, lockID, RegistrationDBConnector.instance());
    }
    throw new LockException("IMLock should not be instantiated on a non-owner device.");
  }

  public static IMLock createLocalStudyLock(Session session, String studyID) throws LockException {
    return createLocalStudyLock(session, studyID, null);
  }

  /**
   * Uses the same "r_" resource name as getLockForStudy but skips the proxy and editability
   * checks.
   */
  public static IMLock createLocalStudyLock(Session session, String studyID, String lockId) throws LockException {
    String realStudyID = null;
    try {
      realStudyID = StudyToolbox.getSourceStudyDB(studyID);
    }
    catch (IMException imEx) {
      throw new LockException(imEx);
    }
    catch (SQLException sqlEx) {
      throw new LockException(sqlEx);
    }
    return new IMLock(session, "r_" + realStudyID, lockId, RegistrationDBConnector.instance());
  }

  /**
   * No ID is given, so one is generated when the lock is first taken.
   */
  public static IMLock createDBItemLock(Session session, String table, String ID)
  {
    return new IMLock(session, table + "_" + ID, RegistrationDBConnector.instance());
  }

  /**
   * Reads owner and age from the IMLockOwner and IMLockAge properties; a missing owner becomes
   * "unknown user", and both values fill the two slots of the STUDY_LOCKED message.
   */
  public static String getLockerMessage(Session session, Properties lockInfo) {
    String locker = lockInfo.getProperty("IMLockOwner");
    String age = lockInfo.getProperty("IMLockAge");

    locker = null == locker ? "unknown user" : IMTypePN.displayOrdinaryText(session, locker);

    age = ReportToolbox.getLockAge(age);

    return LocalizedMessage.getCompoundMessage("STUDY_LOCKED", new Format[] { null, null }, new Object[] { locker, age }, true);
  }

  public static String getLockerMessage(Session session, LockDescriptor lockDesc)
  {
    String locker = lockDesc.getLockOwner();
    String age = String.valueOf(lockDesc.getLockAge());

    locker = null == locker ? "unknown user" : IMTypePN.displayOrdinaryText(session, locker);

    age = ReportToolbox.getLockAge(age);

    return LocalizedMessage.getCompoundMessage("STUDY_LOCKED", new Format[] { null, null }, new Object[] { locker, age }, true);
  }

  /**
   * IMLock always gets the result state name. IMLockID is set only when an ID exists. Age and
   * owner headers are added only when the descriptor reports a lock, including one's own, and the
   * "#SYSTEM#" owner is shown as "System" in IMLockerID only; IMLockOwner takes the descriptor's
   * owner name.
   */
  public static void lockResToResponseHeaders(RmiLockResult lockRes, HttpServletResponse response) {
    response.setHeader("IMLock", lockRes.m_rs.name());
    if (lockRes.m_lockID != null) {
      response.setHeader("IMLockID", lockRes.m_lockID);
    }

    if ((lockRes.m_descriptor != null) && (lockRes.m_descriptor.isLockedEvenMe())) {
      Long age = lockRes.m_descriptor.getLockAge();
      if (age != null) {
        response.setHeader("IMLockAge", "" + age);
      }
      String lockerID = lockRes.m_descriptor.getLockOwner();
      if (lockerID != null) {
        if ("#SYSTEM#".equals(lockerID)) {
          lockerID = "System";
        }
        response.setHeader("IMLockerID", lockerID);
        response.setHeader("IMLockOwner", lockRes.m_descriptor.getLockOwnerName());
      }
    }
  }
}
