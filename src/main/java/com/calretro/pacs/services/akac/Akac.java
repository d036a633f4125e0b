package com.calretro.pacs.services.akac;

import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.param.RmiLockDescriptor;

import mellevex.http.rmi.RmiSubstitutePhonebookImpl;
import mellevex.util.Helper;
import mellevex.util.IMLock;

/**
 * Provides study locking functionality.
 */
public class Akac extends AkacFacade {

    /**
     * Internal function for locking a study
     */
    private static String lockStudyInt(Session session, String studyId, String lockID) throws LockException {
        // Each call builds a fresh lock handle for the study; the lock state itself lives behind
        // IMLock, not in this class.
        IMLock lock = IMLock.getLockForStudy(session, studyId, lockID);
        return lock.lock();
    }

    /**
    * Locks a study against editing
    * @param context the context of the rmi-pm request
    * @param study the study to lock
    * @param token the token of the rmi-pm request
    * @param lockID an optional ID that can be used to unlock the study.
    * @return the lock ID that should be used to unlock the study again
    * @throws LockException
    */
   public static String lockStudy(RMIContext context, String study, RmiSubstitutePhonebookImpl.RmiToken token, String lockID) throws LockException {
       // The call only forces a NullPointerException when the token is missing, so requests
       // without a token fail before any lock is touched.
       token.hashCode();
       return lockStudyInt(context.getSession(), study, lockID);
   }

    /**
     * With unlockAll false only the lock matching lockId is released; the boolean result comes
     * straight from IMLock.unlock.
     */
    private static boolean unlockStudyInt(Session session, String studyId, String lockId, boolean unlockAll) throws LockException {
        IMLock lock = IMLock.getLockForStudy(session, studyId, lockId);
        return lock.unlock(unlockAll);
    }

    public static Boolean unlockStudy(RMIContext context, String study, String lockId, boolean unlockAll, RmiSubstitutePhonebookImpl.RmiToken token) throws LockException {
        token.hashCode();
        return unlockStudyInt(context.getSession(), study, lockId, unlockAll);
    }

    private static String breakStudyLockInt(Session session, String studyId, boolean doNotLockStudy) throws LockException {
        // No lock ID is passed here, so the break applies to whatever lock the study currently
        // holds.
        IMLock lock = IMLock.getLockForStudy(session, studyId);
        lock.breakLock(doNotLockStudy);
        // The ID is read after breakLock, so it reflects the state left by the break, which
        // depends on doNotLockStudy.
        return lock.getLockID();
    }

    public static String breakStudyLock(RMIContext context, String studyId, boolean doNotLockStudy, RmiSubstitutePhonebookImpl.RmiToken token) throws LockException {
        token.hashCode();
        return breakStudyLockInt(context.getSession(), studyId, doNotLockStudy);
    }
    
    /**
     * Copies the RMI descriptor field by field into the GWT descriptor; the owner display name
     * carried by the RMI descriptor is not passed on.
     */
    public static LockDescriptor fromRLD(RmiLockDescriptor rld) {
        LockDescriptor ret = new LockDescriptor(rld.getLockAge(),
                rld.getLockOwner(), rld.getLockId(), rld.isLocked(),
                rld.isLockedEvenMe());
        return ret;
    }
    
    public static RmiLockDescriptor getRmiLockInfo(Session session, String studyId, RmiSubstitutePhonebookImpl.RmiToken token)
            throws SessionException, LockException {
        // Dereferences the token so a missing token fails with a NullPointerException before the
        // lock is read.
        token.hashCode();
        IMLock lock = IMLock.getLockForStudy(session, studyId);
        // When the in-memory lock ID is null the ID stored in the lock file is used instead, so
        // callers still see the ID of a lock held elsewhere.
        RmiLockDescriptor ret = new RmiLockDescriptor(lock.getLockAge(),
                lock.getLockOwner(), Helper.getUserName(session, lock.getLockOwner()),
                lock.getLockID() == null? lock.getLockIDFromFile() : lock.getLockID(),
                lock.isLocked(), lock.isLockedEvenMe());
        return ret;
    }
}
