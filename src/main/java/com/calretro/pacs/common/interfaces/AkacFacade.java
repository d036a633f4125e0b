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

/**
 * Facade for AKAC, distributing study locking tasks.
 * <ul>
 *   <li>A lock is identified by a lockId. This id should be stored on the clients and used as an
 *     identification key. For example to unlock a locked object.
 * </ul>
 * Additional information points:
 * <ul>
 *   <li>Locking requires at least one of: Report, SetStatus, Transcribe, Edit, Admin, Delete, Copy, Correction
 *   <li>Locks can only be broken with the BreakLock right
 *   <li>Unlocking is allowed in any case
 * </ul>
 */
public abstract class AkacFacade {

	/**
	 * Enumeration of lock/related operations. Used to check for rights.
	 */
	public enum StudyLockOper {
		LOCK("Lock"),
		BREAK("Break"),
		UNLOCK("Unlock"),
		CHECKLOCK("CheckLock"),
		ISLOCKED("IsLocked"),
		GETDESCRIPTOR("GetDescriptor");

		public final String m_label;

        private static Map<String, StudyLockOper> LABELMAP = new HashMap<String, StudyLockOper>();
        static
        {
            for (StudyLockOper val : StudyLockOper.values())
            {
                LABELMAP.put(val.m_label, val);
            }
        }
        
		private StudyLockOper(String label)
		{
			m_label = label;
		}
		
		public static StudyLockOper fromStr(String operStr) throws LockException
		{
			return fromStr(operStr, null);
		}
		
        public static StudyLockOper fromStr(String operStr, StudyLockOper def) throws LockException
        {
        	if (operStr == null || !LABELMAP.containsKey(operStr))
        	{
        		if (def != null)
        			return def;
        		
        		throw new LockException(operStr == null ? "LockOper string is null." :
        				"Unrecognized lockOper string \""+operStr+"\"");
        	}
        	
            return LABELMAP.get(operStr);
        }
	}
	
	/**
	 * internal enum to parametrize checking handling
	 */
	private enum LockRightsCheckMode {
		NONE, 
		LOG, 
		PREVENTUSER, 
		PREVENTALL;
	}
	
	/**
	 * conf file to choose LockRightsCheckMode: $CONF/BackendLockCheck.conf
	 */
	private static final LockRightsCheckMode LRCM = getLcrm();
	private static LockRightsCheckMode getLcrm()
	{
		LockRightsCheckMode lcrm = LockRightsCheckMode.LOG;
		
		try
		{
			String confName = IMEnv.getEnv("CONF")+"/BackendLockCheck.conf";
			
			lcrm = LockRightsCheckMode.valueOf(
					IMProperties.readValueFromFile(confName, "CheckMode", "LOG")
				);
		}
		catch (Throwable th)
		{
			th.printStackTrace();
		}
		
		return lcrm;
	}
	
	/**
	 * checks rights for different oper types. 
	 * <p>
	 * <ul>
	 * <li>breaking a lock can only be done with BreakLock.
	 * <li>locking can be done with Report, SetStatus, Transcribe, Edit, Admin, Delete, Copy, or Correction.
	 * </ul>
	 * 
	 * @param sess
	 * @param oper
	 * @throws LockException if not allowed
	 */
    public static void checkRights(Session sess, StudyLockOper oper) throws LockException
    {
    	// unlocking is allowed in any case..
    	if (oper == StudyLockOper.UNLOCK)
    		return;
    	
    	if (sess == null)
    			throw new LockException("No Session");
    	
    	// breaking
    	if (oper == StudyLockOper.BREAK)
    	{
    		if (sess.getRights().hasRight(PacsRight.BreakLock))
    			return;
    		
    		throw new LockException("No Break Rights");
    	}
    	
    	// locking
    	if (oper == StudyLockOper.LOCK)
    	{
        	if (sess.getRights().hasAnyOf(
        		// common rights
        		PacsRight.Report, PacsRight.SetStatus, PacsRight.Transcribe,
        		//
        		// rights needed to be able to do changes in the images...
        		PacsRight.Edit, PacsRight.Admin, PacsRight.Delete, 
        		PacsRight.Copy, PacsRight.Correction
            ))
    			return;
        	
    		throw new LockException("No Sufficient Rights");
    	}
    }
    
    /**
     * internal: checking rights, failing dependent on LRCM
     * @param sess
     * @param oper
     */
    private static void checkRightsAndFail(Session sess, StudyLockOper oper) throws LockException
    {
    	if (LRCM == LockRightsCheckMode.NONE)
    		return;
    	
    	try
    	{
    		checkRights(sess, oper);
    	}
    	catch (LockException le)
    	{
        	if (sess == null)
        	{
        		Helper.ERRORLOG("unauthorized lock operation cought in the backend. "+
        			"(session is null, oper: "+oper.m_label+"), " +
        			"called from "+Helper.toString(le));
        	}
        	else
        	{
        		Helper.ERRORLOG("unauthorized lock operation cought in the backend. "+
        			"(user: "+sess.getUser().getUserId()+", pacsRights: "+sess.getRights().getPacsRightsShortString()+", oper: "+oper.m_label+"), " +
        			"called from "+Helper.toString(le));
        	}


        	if (LRCM == LockRightsCheckMode.LOG)
        		return;

        	if (LRCM == LockRightsCheckMode.PREVENTALL)
    			throw le;

    		if (LRCM == LockRightsCheckMode.PREVENTUSER)
    		{
        		if (sess == null || !SignStat.System.equals(sess.getSignStat()))
        			throw le;
    		}
    	}
    }
	
	
	private static EPException handleException(Exception e) {
		if (e instanceof RMIException) {
			RMIException re = (RMIException) e;

			if (re.GetRemoteCauseType() == RMIException.RemoteCauseType.LOCKEXCEPTION) {
				return new LockException(e);
			}

			if (re.GetRemoteCauseType() == RMIException.RemoteCauseType.AUTHEXCEPTION) {
				return new SessionException(e.getMessage());
			}
		}

		return EPException.toEPException(e);
	}
	
	private static void checkAndThrow(RmiLockResult res) throws LockException
	{
		if (res == null)
			throw new LockException("No result received.");
		
		if (!res.isOK())
		{
			throw res.m_descriptor == null
				? new LockException(res.toString())
				: new LockDescriptorException(Akac.fromRLD(res.m_descriptor));
		}
	}

	/**
	 * tries to lock the given study. Returns lockId if succeeds.
	 * <p>
	 * throws LockDescriptorException, if already locked.
	 * 
	 * @param session
	 * @param studyId
	 * @return
	 */
	public static String lockStudy(Session session, String studyId) throws LockException, SessionException
	{
		return lockStudy(session, studyId, StudyLockMode.LOCK);
	}
	
	/**
	 * Tries to lock a study with given mode. 
	 * 
	 * throws LockDescriptorException, if already locked and break fails.
	 * 
	 * @param session
	 * @param studyId
	 * @param lockMode
	 * @return
	 */
	public static String lockStudy(Session session, String studyId, StudyLockMode lockMode) throws LockException, SessionException
	{
		return lockStudy(session, studyId, lockMode, null);
	}
	
	/**
	 * tries to lock the given study using the given lockId.
	 * Returns lockId if succeeds.
	 * <p>
	 * throws LockDescriptorException, if already locked.
	 * 
	 * @param session
	 * @param studyId
	 * @param lockId
	 * @return
	 * @throws EPException
	 */
	public static String lockStudy(Session session, String studyId, String lockId) throws LockException, SessionException, EPException
	{
		return lockStudy(session, studyId, StudyLockMode.LOCK, lockId);
	}
	
	/**
	 * Tries to lock a study with given mode. 
	 * If lockId given, it is passed along with the lock request.
	 * Returns lockId if succeeds.
	 * 
	 * throws LockDescriptorException, if already locked and break fails.
	 * 
	 * @param session
	 * @param studyId
	 * @param lockMode
	 * @param lockId
	 * @return
	 */
	public static String lockStudy(Session session, String studyId, StudyLockMode lockMode, String lockId) throws LockException, SessionException
	{
		if (lockId != null)
		{
			Map<String, String> lockIdMap = new HashMap<String, String>();
			lockIdMap.put(studyId, lockId);
			
			RmiLockResult res = lockStudies(session, new String[] {studyId}, lockMode, lockIdMap).get(studyId);
			
			checkAndThrow(res);
			
			return res.m_lockID;
		}
		else
		{
			RmiLockResult res = lockStudies(session, new String[] {studyId}, lockMode).get(studyId);
			
			checkAndThrow(res);
			
			return res.m_lockID;
		}
	}
	
	/**
	 * Tries to lock the given studies. Returns a map of the individual study lock results. 
	 * 
	 * @param session
	 * @param studies
	 * @param lockMode
	 * @return
	 */
	public static Map<String, RmiLockResult> lockStudies(Session session, String[] studies,  StudyLockMode lockMode) throws LockException
	{
		return lockStudies(session, studies, lockMode, new HashMap<String, String>());
	}
	
	public static Map<String, RmiLockResult> lockStudies(Session session, 
			String[] studies,  StudyLockMode lockMode, Map<String, String> lockIds) throws LockException, RuntimeException
	{
		// check lock rights
		checkRightsAndFail(session, StudyLockOper.LOCK);

		try 
		{
			// this map holds the individual results. May contain errors for at least
			// one study.
			Map<String, RmiLockResult> lockResults =
				(Map<String, RmiLockResult>)
					BatchStudyCaller.makeCallCombined(				
							RMISubstitute.createContext(session),
							studies,
							new StudyLockerExecutable(lockMode, lockIds)
					);
			return lockResults;
		} 
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * a nonthrowing version of unlockStudy(). returns true on success
	 * <p>
	 * @see unlockStudy()
	 */
	public static boolean unlockStudyNoEx(Session session, String studyId, String lockId)
	{
		try 
		{
			unlockStudy(session, studyId, lockId, false);
		}
		catch (Exception e)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * tries to unlock a study using given lockId.
	 * 
	 * @param session
	 * @param studyId
	 * @param lockId
	 */
	public static void unlockStudy(Session session, String studyId, String lockId) throws LockException, SessionException
	{
		unlockStudy(session, studyId, lockId, false);
	}
	
	/**
	 * tries to unlock a study using given lockId.
	 * 
	 * @param session
	 * @param studyId
	 * @param lockId
	 * @param unlockAll - specifies if a the lock should be unlocked in any case
	 */
	public static void unlockStudy(Session session, String studyId, String lockId, boolean unlockAll) throws LockException, SessionException
	{
		Map<String, String> lockIdMap = new HashMap<String, String>();
		lockIdMap.put(studyId, lockId);
		
		RmiLockResult res = unlockStudies(session, lockIdMap, unlockAll).get(studyId);
		
		checkAndThrow(res);
	}
	
	/**
	 * batch version of unlockStudy() 
	 * <p>
	 * @see unlockStudy()
	 */
	public static Map<String, RmiLockResult> unlockStudies(Session session, Map<String, String> lockIDs) throws Exception
	{
		return unlockStudies(session, lockIDs, false);
	}
	
	/**
	 * batch version of unlockStudy() 
	 * <p>
	 * @see unlockStudy()
	 */
	public static Map<String, RmiLockResult> unlockStudies(Session session, Map<String, String> lockIDs, 
			boolean unlockAll) throws LockException, RuntimeException
	{
		// check unlock rights
		checkRightsAndFail(session, StudyLockOper.UNLOCK);
		
		try 
		{
			Map<String, RmiLockResult> unlockResults =
				(Map<String, RmiLockResult>)
					BatchStudyCaller.makeCallCombined(				
							RMISubstitute.createContext(session),
							lockIDs.keySet().toArray(new String[lockIDs.size()]),
							new StudyUnlockerExecutable(lockIDs, unlockAll)
					);
			return unlockResults;
		} 
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Tries to break lock for a study and lock it. Returns lockId if succeeds.
	 * 
	 * @param session
	 * @param studyId
	 * @return
	 * @throws EPException
	 */
	public static String breakStudyLock(Session session, String studyId) throws LockException, SessionException, EPException
	{
		return breakStudyLock(session, studyId, false);
	}

	/**
	 * 
	 * Tries to break lock for a study and lock it. Returns lockId if succeeds. But only if doNotLockStudy is false.
	 * 
	 * @param session
	 * @param studyId
	 * @param doNotLockStudy
	 * @return
	 * @throws EPException
	 */
	public static String breakStudyLock(Session session, String studyId, boolean doNotLockStudy) throws LockException, SessionException, EPException
	{
		return lockStudy(session, studyId, doNotLockStudy 
							? StudyLockMode.BREAKONLY
							: StudyLockMode.BREAKANDLOCK
				);
	}

	/**
	 * tells if a study is locked. Returns true, if locked, otherwise false.
	 * 
	 * @param session
	 * @param studyId
	 * @return
	 * @throws EPException
	 */
	public static boolean isStudyLocked(Session session, String studyId) throws LockException, SessionException, EPException
	{
		LockDescriptor ld = getLockInfo(session, studyId);
		
		return ld.isLocked();
	}
	
	/**
	 * tells if the lockId is valid for the session's user. Returns true if valid, otherwise false.
	 * 
	 * @param session
	 * @param studyId
	 * @param lockId
	 * @return
	 * @throws EPException
	 */
	public static boolean isLockIdValid(Session session, String studyId, String lockId) throws LockException, SessionException, EPException
	{	
		LockDescriptor ld = getLockInfo(session, studyId);
		
		return lockId != null && session != null && session.getUser() != null
			&& session.getUser().getUserId().equals(ld.getLockOwner()) && ld.isLockId(lockId);
	}
	
	/**
	 * returns a lock descriptor containing all infos about a lock
	 * 
	 * @param session
	 * @param studyId
	 * @return
	 * @throws EPException
	 */
	public static LockDescriptor getLockInfo(Session session, String studyId) throws LockException, SessionException, EPException
	{
		try 
		{
			return getLockInfo(session, new String[] {studyId}).get(studyId);
		} 
		catch (Exception e) {
			throw handleException(e);
		}
	}
	
	/**
	 * batch version of getLockInfo(). returns a map with studyUid -> LockDescriptor mapping
	 * @see getLockInfo()
	 */
	public static HashMap<String, LockDescriptor> getLockInfo(Session session, String[] studies) throws Exception
	{
		// check getLock rights
		checkRightsAndFail(session, StudyLockOper.GETDESCRIPTOR);
		
		try 
		{
			HashMap<String, RmiLockDescriptor> res1 = (HashMap<String, RmiLockDescriptor>)
					BatchStudyCaller.makeCallCombined(				
							RMISubstitute.createContext(session),
							studies,
							new StudyGetLockInfoExecutable()
					);
			HashMap<String, LockDescriptor> res2 = new HashMap<String, LockDescriptor>();
			for (String key : res1.keySet()) {
				res2.put(key, Akac.fromRLD(res1.get(key)));
			}
			return res2;
		} 
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * utility method to aggregate lock descriptor from catches of Exception e
	 * <p>
	 * @param e LockDescriptorException (instanceof) as base, otherwise fallback to getLockInfo(study)
	 * @param session
	 * @param study
	 * @return
	 * @throws EPException
	 */
	public static LockDescriptor getLockDescriptor(Exception e, Session session, String study)
		throws EPException
	{
		if (e instanceof LockDescriptorException)
		{
			LockDescriptorException lde = (LockDescriptorException) e;
			
			if (lde.m_lockDesc != null)
				return lde.m_lockDesc;
		}

		return getLockInfo(session, study);
	}
}
