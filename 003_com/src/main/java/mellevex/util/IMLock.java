/*
 * Implements file-backed locks for studies and database items on top of Lock, adding the caller's
 * session, expiry driven by SYSTEM_LOCK_TIMEOUT, and a BreakLock right check. Factory methods
 * build the lock name, which is "r_" plus the source study DB or table_ID, and refuse study locks
 * on proxied or DontEdit studies. Static helpers find the lock ID a client presents, build the
 * query fragment that passes it on, format a localized locker message, and copy an RmiLockResult
 * into response headers. internalLock, isLocked and isLockedEvenMe test and write the lock file
 * inside synchronized(sm_locker), so an exists/check/write sequence is not interleaved with
 * another.
 */
package mellevex.util;

import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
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

public class IMLock extends Lock
{
    Session             session;
    static String ms_confFileName = null;
    static
    {
        // Resolved once at class load; isWithinTimeout rereads this file on every call, so timeout
        // changes apply without a restart.
        ms_confFileName = IMEnvBase.getEnv("CONF") + "/system.rec";
    }
    public IMLock(Session session, String name, String lockID)
    {
        // The session's user ID becomes the lock owner; a null lockID makes internalLock generate
        // one.
        super(name, session.getUser().getUserId(), lockID);
        this.session = session;
    }
    public IMLock(Session session, String name)
    {
        this(session, name, null);
    }

    // PASS LOCK ID
    static public String getPassLockID(JspSession jspsession, Properties respProps)
    {
        // A null studyDB skips the cLocks lookup, so only the header, parameter and context item
        // are tried.
        String lockID = getLockIDFromRequest(jspsession.m_session, jspsession.m_request, null);

        if (lockID == null)
            return null;

        if(respProps != null)
            respProps.setProperty("IMLockID", lockID);

        // Returns a query fragment such as cIMLockID=<encoded id>, or null when no ID was found.
        return "cIMLockID=" + Helper.URLEncodeUTF8(lockID);
    }
    static public String getLockIDFromRequest(Session session, HttpServletRequest request, String studyDB)
    {
        return getLockIDFromRequest(new Context(session, request), request, studyDB);
    }

    /*
     * Function will return for the specific StudyDB
     * 1) from the context cLocks, or if not found
     * 2) from the http-header "IMLockID", or if not found,
     * 3) from the request parameter "cIMLockID", or if not found,
     * 4) from the context item "cIMLockID".
     */
    static public String getLockIDFromRequest(Context context, HttpServletRequest request, String studyDB)
    {
        if (studyDB != null)
        {
           String studyDBNORM = studyDB;
           // Normalizes lock names, so "r_ABC" and "ABC" both match a cLocks entry keyed "ABC".
           if (studyDB.startsWith("r_"))
               studyDBNORM = studyDB.substring(2);

           String values[] = context.getValues("cLocks");
           if (values != null)
           {
               for (int i = 0; i < values.length; i++)
               {
                   // Each cLocks value decodes to a list whose element 0 is the study and element
                   // 1 is its lock ID; the first match wins.
                   List<String> lockpart = Helper.decomposeEncodedList(values[i]);
                   if (studyDBNORM.equals(lockpart.get(0)))
                       return lockpart.get(1);
               }
           }
        }
        // An empty header counts as absent and falls through to the next source.
        if (request != null && request.getHeader("IMLockID") != null && request.getHeader("IMLockID").length() > 0)
            return request.getHeader("IMLockID");
        if (request != null && request.getParameter("cIMLockID") != null && request.getParameter("cIMLockID").length() > 0)
            return request.getParameter("cIMLockID");
        if (context.containsKey("cIMLockID") && context.getValue("cIMLockID").length() > 0)
            return context.getValue("cIMLockID");

        return null;
    }

    // SYSTEM_LOCK_TIMEOUT is given in minutes; 0 means locks never expire
    private boolean isWithinTimeout() {
    	long lockTimeout = 0;
    	long diff = 0;
	    try {
	    	IMProperties prpSystem = new IMProperties();
	    	prpSystem.recRead(ms_confFileName);
	        // A missing setting defaults to "0", which makes locks never expire.
	        lockTimeout = Integer.parseInt(prpSystem.getProperty("SYSTEM_LOCK_TIMEOUT", "0"));
	        if (lockTimeout == 0) return true;
	        
    		// Converts minutes to milliseconds, e.g. 30 becomes 1,800,000.
    		lockTimeout *= (60 * 1000);
    		long fTime = m_lockFile.lastModified();
    		long sTime = System.currentTimeMillis();
    		// Age is measured from the file's last write, and createLockFile rewrites it on each
    		// successful lock, so relocking restarts the clock.
    		diff = sTime - fTime;

	    }
	    catch (Throwable th) {
	    	// When parsing or reading fails before diff is set, diff stays 0, so the method
	    	// returns true and the lock counts as still valid.
	    	log(th.toString() + " [" + lockTimeout + " " + diff  +"]");	    	
	    }
    	// Example: with 30 minutes and a file 31 minutes old, 1,860,000 > 1,800,000, so the lock
    	// has expired.
    	if (diff > lockTimeout) {
    		return false;
    	}
    	return true;	
    }

    void createLockFile()
    {
        // Deletes before writing, so the record holds only the current id, userid and counter.
        if (m_lockFile.exists())
            m_lockFile.delete();

        IMProperties prpLock = new IMProperties();
        prpLock.setProperty("id", m_id);
        prpLock.setProperty("userid", m_user);
        prpLock.setProperty("counter", "" + m_counter);
        prpLock.recWrite(m_lockFile.getAbsolutePath());
        
    }

    protected String internalLock() throws LockException
    {
        log("lock " + m_name + " " + m_user + " " + m_id, 7);

        if (m_id == null)
        {
            // The ID exists before the file is checked, so checkLockID and the file record use the
            // same value.
            m_id = generateID();
            log("lock ID created: " + m_id, 7);
        }

        String rValue = null;
        synchronized (sm_locker)
        {
            boolean bCanLock = true;
            if (m_lockFile.exists())
            {
                // If checkLockID refuses and the existing lock has expired, the lock is taken over
                // and the counter restarts from zero before the increment below.
                bCanLock = checkLockID();
                if (!bCanLock && !isWithinTimeout()) {
                	bCanLock = true;
                	m_counter = 0;
                }
            }
            if (bCanLock)
            {
                // !!! Very important, don't change the order of following
                // statements
                m_counter ++;
                createLockFile();

                rValue = m_id;
            }
        }
        // rValue is set only when the lock was taken; otherwise the failure message includes the
        // current counter and is thrown.
        if (rValue != null)
        {
            log("lock " + m_name + " succeed [" + m_user + "/" + m_id + "/" + m_counter + "]");
            return rValue;
        }
        else
        {
            String message = "lock " + m_name + " failed [" + m_user + "/" + m_id + "/" + m_counter + "]";
            log(message);
            throw new LockException(message);
        }
    }

    /**
     * checks if study is locked.
     * @return false if study is unlocked, locked by this lock ID or the lock
     *         has timed out. otherwise true
     */
    public boolean isLocked()
    {
        boolean rValue = true;
        synchronized (sm_locker)
        {
            if (!m_lockFile.exists())
            {
                rValue = false;
            }
            else if (checkLockID())
            {
                rValue = false;
            }
        	else if (!isWithinTimeout()) {
        		rValue = false;
        	}
        }
        return rValue;
    }

    /**
     * Unlike isLocked it skips checkLockID, so a lock held under this object's own ID still
     * reports locked; only an absent or expired file gives false.
     */
    public boolean isLockedEvenMe()
    {
        boolean rValue = true;
        synchronized (sm_locker)
        {
            if (!m_lockFile.exists())
            {
                rValue = false;
            }
        	else if (!isWithinTimeout()) {
        		rValue = false;
        	}
        }
        return rValue;
    }

    public void breakLock() throws LockException {
    	breakLock(false);
    }
    
    public void breakLock(boolean inclHeaders) throws LockException {
        // The BreakLock right is required only when isLocked is true, so an absent, expired or own
        // lock can be broken without it.
        if (isLocked() && !session.getRights().hasRight(PacsRight.BreakLock))
        {
            throw new LockException("User (" + session.getUser().getUserId() + ") doesn't have BreakLock right!");
        }
        super.breakLock(inclHeaders);
    }

    static public IMLock getLockForStudy(Session session, String studyDB) throws LockException
    {
        return getLockForStudy(session, studyDB, null);
    }
    static public IMLock getLockForStudy(Session session, String studyDB, String lockID) throws LockException
    {
    	String ownerID = null;
    	String realStudy = null;
    	try {
    		realStudy = StudyToolbox.getSourceStudyDB(studyDB);
    		// A non-null proxy ID means another device owns the study, and the lock is refused
    		// below.
    		ownerID = Dotcom.getProxyID(realStudy, false);
    	}
    	catch (IMException err) {
    		throw new LockException(err);
    	}
    	catch (SQLException err) {
    		throw new LockException(err);
    	}

       	log("lockStudy " + studyDB + " [" + realStudy + "]" + " proxyID:" + ownerID, 7);
       	if (ownerID != null)
    		throw new LockException("IMLock should not be instantiated on a non-owner device.");

        boolean uneditable = false;
        StoreState storestate = new StoreState(realStudy);
        try {
        	storestate.load();
        }
        catch (IMException e) {}

        // A missing DontEdit attribute defaults to "no", so the study counts as editable.
        uneditable = "yes".equals(storestate.getAttribute("DontEdit", "no"));
        if (uneditable)
        {
        	log("lockStudy " + realStudy + " UNEDITABLE", 7);
            throw new LockException("Study is uneditable");
        }
    	log("lockStudy " + realStudy + " EDITABLE", 7);
        // The "r_" prefix is the same one getLockIDFromRequest strips when matching cLocks
        // entries.
        return new IMLock(session, "r_" + realStudy, lockID);
    }
    static public IMLock createLocalStudyLock(Session session, String studyDB) throws LockException
    {
        return createLocalStudyLock(session, studyDB, null);
    }
    static public IMLock createLocalStudyLock(Session session, String studyDB, String lockID) throws LockException
    {
    	try {
    		studyDB = StudyToolbox.getSourceStudyDB(studyDB);
    	}
    	catch (IMException err) {
    		throw new LockException(err);
    	}
    	catch (SQLException err) {
    		throw new LockException(err);
    	}
        // Builds the same name as getLockForStudy but skips the proxy and DontEdit checks.
        return new IMLock(session, "r_" + studyDB, lockID);
    }
    static public IMLock createDBItemLock(Session session, String tableName, String ID)
    {
        // Example: table "orders" and ID "42" give lock name "orders_42"; the lock ID is generated
        // on first lock.
        return new IMLock(session, tableName + "_" + ID);
    }

    static public String getLockerMessage(Session session, Properties lockKeys)
    {
        String user = lockKeys.getProperty("IMLockOwner");
        String time = lockKeys.getProperty("IMLockAge");
        
        user = (null == user) ? "unknown user" : IMTypePN.displayOrdinaryText(session, user);
        // The age comes from the IMLockAge property that lockResToResponseHeaders sets.
        time = ReportToolbox.getLockAge(time);
        return LocalizedMessage.getCompoundMessage("STUDY_LOCKED", new Format[] {null, null},  new Object[] {user, time}, true);
    }

    static public String getLockerMessage(Session session, LockDescriptor lockKeys)
    {
        String user = lockKeys.getLockOwner();
        // A null age becomes the string "null" here before it reaches getLockAge.
        String time = String.valueOf(lockKeys.getLockAge());
        
        user = (null == user) ? "unknown user" : IMTypePN.displayOrdinaryText(session, user);
        time = ReportToolbox.getLockAge(time);
        return LocalizedMessage.getCompoundMessage("STUDY_LOCKED", new Format[] {null, null},  new Object[] {user, time}, true);
    }
    
    static public void lockResToResponseHeaders(RmiLockResult lockRes, HttpServletResponse response)
    {
        // This header is always set from the result state; the others depend on what the result
        // carries.
        response.setHeader("IMLock", lockRes.m_rs.name());

        if(lockRes.m_lockID != null)
        	response.setHeader("IMLockID", lockRes.m_lockID);

        // Age and owner headers are sent only when the descriptor reports a lock held by anyone,
        // including the caller.
        if(lockRes.m_descriptor!=null && lockRes.m_descriptor.isLockedEvenMe()){

        	Long age = lockRes.m_descriptor.getLockAge();
        	if(age != null)
        		response.setHeader("IMLockAge", "" + age);
        	String lockerID = lockRes.m_descriptor.getLockOwner();
        	if(lockerID != null) {
        		// The "#SYSTEM#" owner is shown as "System" in IMLockerID, while IMLockOwner
        		// carries the descriptor's owner name.
        		if ("#SYSTEM#".equals(lockerID)) {
        			lockerID = "System";
        		}
      			response.setHeader("IMLockerID", lockerID);
      			response.setHeader("IMLockOwner", lockRes.m_descriptor.getLockOwnerName());
        	}
        }
    }

}
