/*
 * Static facade over study locking: lock, break, unlock and query lock state through remote batch
 * calls keyed by study id. Single-study methods wrap the batch ones with a one-element array or
 * map and read back the entry for that study. Each batch method first runs a rights check whose
 * strictness comes from a config file read once when the class loads. Failed results become
 * LockException or LockDescriptorException. Exceptions thrown by a batch call are rethrown wrapped
 * in RuntimeException.
 */
package com.calretro.pacs.common.interfaces;

import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptorException;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.SignStat;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.akac.Akac;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.studybatch.BatchStudyCaller;
import com.calretro.rmisubstitute.call.studybatch.StudyGetLockInfoExecutable;
import com.calretro.rmisubstitute.call.studybatch.StudyLockerExecutable;
import com.calretro.rmisubstitute.call.studybatch.StudyUnlockerExecutable;
import com.calretro.rmisubstitute.param.RmiLockDescriptor;
import com.calretro.rmisubstitute.param.RmiLockResult;
import com.calretro.rmisubstitute.param.StudyLockMode;

import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.util.HashMap;
import java.util.Map;

public abstract class AkacFacade 
{
  /**
   * Lock operations with string labels. LABELMAP is filled in the static block after the constants
   * exist, so fromStr can resolve labels.
   */
  public static enum StudyLockOper {
    LOCK       ("Lock"         ),
    BREAK      ("Break"        ),
    UNLOCK     ("Unlock"       ),
    CHECKLOCK  ("CheckLock"    ),
    ISLOCKED   ("IsLocked"     ),
    GETDESCRIPTOR("GetDescriptor");

    private static Map<String, StudyLockOper> LABELMAP = new HashMap<String, StudyLockOper>();
    static { for( StudyLockOper val : StudyLockOper.values() ) { LABELMAP.put( val.m_label, val ); } }

    public final String m_label;
    StudyLockOper(String label) { this.m_label = label; }

    public static StudyLockOper fromStr(String operStr) throws LockException {
      return fromStr( operStr, null );
    }
    /**
     * Matching is exact and case-sensitive: "Lock" gives LOCK, while "lock" or null gives def.
     * With no default it throws, naming the bad string or noting that it is null.
     */
    public static StudyLockOper fromStr(String operStr, StudyLockOper def) throws LockException {
      if( operStr != null && LABELMAP.containsKey( operStr ) ) {
        return LABELMAP.get( operStr );
      }
      else if( def != null ) {
        return def;
      }
      throw new LockException( operStr == null ? "LockOper string is null." : "Unrecognized lockOper string \"" + operStr + "\"" );
    }
  } // STUDYLOCKOPER

  /**
   * NONE skips the check, LOG only logs a denial, PREVENTUSER throws unless the session's sign
   * status is System, and PREVENTALL always throws.
   */
  private static enum LockRightsCheckMode {
    NONE,
    LOG,
    PREVENTUSER,
    PREVENTALL;
  }

  /**
   * Resolved once at class initialisation, so edits to the config file take effect only when the
   * class is loaded again.
   */
  private static final LockRightsCheckMode LRCM = getLcrm();

  /**
   * Reads CheckMode from BackendLockCheck.conf in the CONF directory, defaulting to "LOG". A
   * missing file or an unknown mode name prints the trace and keeps LOG.
   */
  private static LockRightsCheckMode getLcrm() {
    LockRightsCheckMode lcrm = LockRightsCheckMode.LOG;
    try {
      String confName = IMEnv.getEnv("CONF") + "/BackendLockCheck.conf";
      lcrm = LockRightsCheckMode.valueOf( IMProperties.readValueFromFile( confName, "CheckMode", "LOG" ) );
    }
    catch( Throwable th ) { th.printStackTrace(); }
    return lcrm;
  }

  /**
   * UNLOCK is always allowed, even with no session. Otherwise a session is required: BREAK needs
   * BreakLock, LOCK needs any one of the listed rights, and CHECKLOCK, ISLOCKED and GETDESCRIPTOR
   * pass with any session.
   */
  public static void checkRights(Session sess, StudyLockOper oper) throws LockException {
    if( oper == StudyLockOper.UNLOCK )
      return;
    if( sess == null )
      throw new LockException( "No Session" );
    if( oper == StudyLockOper.BREAK ) {
      if( sess.getRights().hasRight(PacsRight.BreakLock) )
        return;
      throw new LockException( "No Break Rights" );
    }
    if (oper == StudyLockOper.LOCK && !sess.getRights().hasAnyOf(  // Other Rights:
      PacsRight.Report,
      PacsRight.SetStatus,
      PacsRight.Transcribe,
      PacsRight.Edit,
      PacsRight.Admin,
      PacsRight.Delete,
      PacsRight.Copy,
      PacsRight.Correction)) {
      throw new LockException( "No Sufficient Rights" );
    }
  }

  /**
   * Every denial is logged first, with the user and rights when a session exists, and then the
   * configured mode decides whether to rethrow.
   */
  private static void checkRightsAndFail(Session sess, StudyLockOper oper) throws LockException {
    if( LRCM == LockRightsCheckMode.NONE )
      return;
    try {
      checkRights( sess, oper );
    } catch( LockException le ) {
      if( sess == null )
        Helper.ERRORLOG( "unauthorized lock operation cought in the backend. (session is null, oper: " + oper.m_label + "), called from " + Helper.toString( le ) );
      else
        Helper.ERRORLOG( "unauthorized lock operation cought in the backend. (user: " + sess.getUser().getUserId() + ", pacsRights: " + sess.getRights().getPacsRightsShortString() + ", oper: " + oper.m_label + "), called from " + Helper.toString( le ) );
      if( LRCM == LockRightsCheckMode.LOG )
        return;
      else if( LRCM == LockRightsCheckMode.PREVENTALL )
        throw le;
      else if( LRCM == LockRightsCheckMode.PREVENTUSER ) {
        if( !SignStat.System.equals( sess.getSignStat() ) )
          throw le;
      }
    }
  }

  /**
   * Maps a remote lock cause to LockException and a remote auth cause to SessionException.
   * Everything else goes through EPException.toEPException.
   */
  private static EPException handleException(Exception e)
  {
    if( e instanceof RMIException )
    {
      RMIException re = (RMIException)e;
      if( re.GetRemoteCauseType() == RMIException.RemoteCauseType.LOCKEXCEPTION )
        return new LockException( e );
      else if( re.GetRemoteCauseType() == RMIException.RemoteCauseType.AUTHEXCEPTION )
        return new SessionException( e.getMessage() );
    }
    return EPException.toEPException( e );
  }

  /**
   * A missing result or a result that is not OK throws. When the result carries a descriptor it
   * becomes a LockDescriptorException holding it, so getLockDescriptor can later reuse it without
   * a remote call.
   */
  private static void checkAndThrow(RmiLockResult res) throws LockException 
  {
    if( res == null )
      throw new LockException( "No result received." );
    if( !res.isOK() )
      throw res.m_descriptor == null ? new LockException( res.toString() ) : 
        new LockDescriptorException( Akac.fromRLD( res.m_descriptor ) );
  }

  public static String lockStudy( Session session, String studyId ) throws LockException, SessionException
  { return lockStudy( session, studyId, StudyLockMode.LOCK ); }
  
  public static String lockStudy( Session session, String studyId, StudyLockMode lockMode ) throws LockException, SessionException
  { return lockStudy( session, studyId, lockMode, null ); }

  public static String lockStudy( Session session, String studyId, String lockId ) throws LockException, SessionException, EPException
  { return lockStudy( session, studyId, StudyLockMode.LOCK, lockId ); }
    
  public static String lockStudy( Session session, String studyId, StudyLockMode lockMode, String lockId ) throws LockException, SessionException
  { 
    // A caller-supplied lock id is passed as a one-entry map from study to id; otherwise the
    // overload with an empty map is used. If the remote result has no entry for the study,
    // checkAndThrow reports "No result received".
    if( lockId != null )
    {
      Map<String, String> lockIdMap = new HashMap< String, String >();
      lockIdMap.put( studyId, lockId );
      RmiLockResult res = (lockStudies( session, new String[]{ studyId }, lockMode, lockIdMap )).get( studyId );

      checkAndThrow( res );
      return res.m_lockID;
    }
    else
    {
      RmiLockResult res = lockStudies( session, new String[]{ studyId }, lockMode ).get( studyId );
      checkAndThrow( res );
      return res.m_lockID;
    }
  }
  
  public static Map<String,RmiLockResult> lockStudies( Session session, String[] studies, StudyLockMode lockMode ) throws LockException
  { return lockStudies( session, studies, lockMode, new HashMap() ); }
  
  public static Map<String,RmiLockResult> lockStudies( Session session, String[] studies, StudyLockMode lockMode, Map< String, String > lockIds ) throws LockException, RuntimeException
  { 
    // The rights check runs before any remote call, so a denial surfaces as a checked
    // LockException and is not wrapped.
    AkacFacade.checkRightsAndFail( session, StudyLockOper.LOCK );
    try
    {
      return BatchStudyCaller.makeCallCombined( RMISubstitute.createContext( session ), studies, new StudyLockerExecutable( lockMode, lockIds ) );
    }
    catch( Exception e ) { throw new RuntimeException( e ); }
  }

  public static boolean unlockStudyNoEx( Session session, String studyId, String lockId )
  {
    try
    {
      // Any failure, including a wrapped RuntimeException, is turned into a false return.
      unlockStudy( session, studyId, lockId, false );
      return true;
    }
    catch( Exception e )
    {
      return false;
    }
  }

  public static void unlockStudy( Session session, String studyId, String lockId ) throws LockException, SessionException
  { unlockStudy( session, studyId, lockId, false ); }

  public static void unlockStudy( Session session, String studyId, String lockId, boolean unlockAll ) throws LockException, SessionException
  {
    Map< String, String > lockIds = new HashMap< String, String >();
    lockIds.put( studyId, lockId );
    RmiLockResult res = unlockStudies( session, lockIds, unlockAll ).get( studyId );
    checkAndThrow( res );
  }
  
  public static Map<String,RmiLockResult> unlockStudies( Session session, Map<String, String> lockIDs ) throws Exception
  { return unlockStudies( session, lockIDs, false ); }
  
  public static Map<String,RmiLockResult> unlockStudies( Session session, Map<String, String> lockIDs, boolean unlockAll ) throws LockException, RuntimeException
  {
    // The UNLOCK check passes in every mode because checkRights returns at once for UNLOCK.
    AkacFacade.checkRightsAndFail( session, StudyLockOper.UNLOCK );
    try
    {
      // The study list is taken from the map's keys, so each study is unlocked with its own lock
      // id.
      return BatchStudyCaller.makeCallCombined( RMISubstitute.createContext( session ), lockIDs.keySet().toArray( new String[ lockIDs.size() ] ), new StudyUnlockerExecutable( lockIDs, unlockAll ) );
    }
    catch( Exception e ) { throw new RuntimeException( e ); }
  }
  
  public static String breakStudyLock(Session session, String studyId) throws LockException, SessionException, EPException 
  {  return breakStudyLock(session, studyId, false); }
  
  public static String breakStudyLock(Session session, String studyId, boolean doNotLockStudy) throws LockException, SessionException, EPException 
  {  
    // True maps to BREAKONLY and false to BREAKANDLOCK. Because this goes through lockStudies, the
    // rights check applied is LOCK, not BREAK.
    return lockStudy(session, studyId, doNotLockStudy ? StudyLockMode.BREAKONLY : StudyLockMode.BREAKANDLOCK);
  }
  
  public static boolean isStudyLocked(Session session, String studyId) throws LockException, SessionException, EPException 
  {
    LockDescriptor ld = getLockInfo(session, studyId);
    return ld.isLocked();
  }

  public static boolean isLockIdValid(Session session, String studyId, String lockId) throws LockException, SessionException, EPException
  {
    LockDescriptor ld = getLockInfo(session, studyId);
    // Example: lockId "A", session user "u1", owner "u1" and descriptor id "A" gives true. A null
    // lockId or a different owner gives false, even if the ids match.
    return lockId != null &&  // If lockId is null and ld.lockId is null too - lock is invalid
            session != null && session.getUser() != null &&  // If it's null lock is invalid
            session.getUser().getUserId().equals(ld.getLockOwner()) &&// if users differs, then lock is invalid 
            ld.isLockId(lockId); // just check ids.
  }
  
  public static LockDescriptor getLockInfo( Session session, String studyId ) throws LockException, SessionException, EPException
  {
    // Any failure, including the RuntimeException wrapper from the batch call, is converted
    // through handleException.
    try { return getLockInfo( session, new String[]{ studyId } ).get( studyId ); }
    catch( Exception e ) { throw handleException( e ); }
  }
  
  public static HashMap< String, LockDescriptor > getLockInfo( Session session, String[] studies ) throws Exception
  {
    AkacFacade.checkRightsAndFail( session, StudyLockOper.GETDESCRIPTOR );
    try
    {
      // Each remote descriptor is converted with Akac.fromRLD and kept under its study id.
      HashMap< String, RmiLockDescriptor > res1 = BatchStudyCaller.makeCallCombined( RMISubstitute.createContext( session ), studies, new StudyGetLockInfoExecutable() );
      HashMap< String, LockDescriptor >    res2 = new HashMap< String, LockDescriptor >();
      for( String key : res1.keySet() )
        res2.put( key, Akac.fromRLD( res1.get( key ) ) );
      return res2;
    }
    catch( Exception e ) { throw new RuntimeException( e ); }
  }

  public static LockDescriptor getLockDescriptor(Exception e, Session session, String study) throws EPException
  {
    // Prefers the descriptor already carried by a LockDescriptorException, as thrown by
    // checkAndThrow. Otherwise it queries the lock info remotely.
    if( e instanceof LockDescriptorException  )
    {
      LockDescriptorException lde = (LockDescriptorException)e;
      if( lde.m_lockDesc != null )
        return lde.m_lockDesc;
    }
    return getLockInfo(session, study);
  }
}
