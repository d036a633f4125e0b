/*
 * Locks a named resource with a properties file in the LOCK_VAR directory that holds the keys id,
 * userid and counter. Every check-and-write on that file runs inside the static sm_locker monitor,
 * which serializes the threads of this JVM only. internalLock accepts either a missing file or one
 * whose id equals m_id, then increments m_counter (refreshed from the file by checkLockID) and
 * rewrites the file; unlock decrements the counter and then rewrites or deletes the file.
 * lock(long) retries internalLock with short random sleeps, and breakLock overwrites or deletes
 * the file unless its userid is "@system".
 */
package mellevex.util;

import com.calretro.pacs.modules.gwt.exception.LockException;

import mellevex.imsession.IMEnvBase;

import java.io.File;

@Deprecated
public class LockLocal
{

    // members ================================================================
    String m_name;
    String m_user;
    String m_id;
    int m_counter;
    /**
     * File named after the resource inside sm_dirLock; if it exists, isLocked reports the resource
     * as held.
     */
    File m_lockFile;

    // static =================================================================
    static File sm_dirLock = null;
    static Syslog sm_logger = null;

    // sync ===================================================================
    static Object sm_locker = new Object();

    // static initialization ==================================================
    static
    {
        // make sure lock directory exists
        sm_dirLock = new File(IMEnvBase.getEnv("LOCK_VAR"));

        // mkdir creates only the final path element, so if the parent of the LOCK_VAR path is
        // missing the directory stays absent.
        if (!sm_dirLock.exists())
        {
            sm_dirLock.mkdir();
        }
        // logger
        sm_logger = new Syslog("lock", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    }

    // log ====================================================================
    static void log(String logMessage, int facility)
    {
        try
        {
            sm_logger.syslog(facility, logMessage);
        } catch (Throwable e)
        {
            // nothing: no logging available
        }
    }

    static void log(String logMessage)
    {
        log(logMessage, 6);
    }

    // constructor ============================================================
    public LockLocal(String name, String user, String id)
    {
        m_name = name;
        m_user = user;
        m_id = id;
        m_counter = 0;
        // The path is fixed at construction from the name, so two instances with the same name
        // share one file.
        m_lockFile = new File(sm_dirLock, m_name);
    } // end of constructor

    public LockLocal(String name, String user)
    {
        this(name, user, null);
    } // end of constructor

    // internal processing ====================================================
    boolean checkLockID() // assuming the lock is owned by somebody
    {
        // there is no lock file/no id
        if (m_id == null)
        {
            // Without an ID this instance cannot own the file.
            return false;
        }

        boolean bReturn = false;

        // data
        String dMsg = "";

        try
        {
            // access file
            IMProperties prpLock = new IMProperties();

            // Any failure while reading, or a missing counter value (parseInt of null throws),
            // lands in the catch and yields false.
            prpLock.recRead(m_lockFile.getAbsolutePath());

            // read data
            dMsg = m_id + " =!= " + prpLock.getProperty("id");

            bReturn = m_id.equals(prpLock.getProperty("id"));

            if (bReturn)
            {
                // The file's counter is copied only on an ID match, so internalLock and unlock
                // continue from the stored count.
                m_counter = Integer.parseInt(prpLock.getProperty("counter"));
                dMsg = " counter = " + m_counter;
            } else
            {
                dMsg = " counter = " + Integer.parseInt(prpLock.getProperty("counter"));
            }
        } catch (Throwable th)
        {
            dMsg = dMsg + "| Exception " + th.toString();
        }

        if (!dMsg.equals(""))
        {
            log(dMsg, 7);
        }
        return bReturn;
    } // end of checkLockID

    public String getLockIDFromFile()
    {
        // Delegates to IMProperties.readValueFromFile for the id key, which decides what a missing
        // file returns.
        return IMProperties.readValueFromFile(m_lockFile.getAbsolutePath(), "id");
    } // end of getLockIDFromFile

    // create the lock file
    void createLockFile()
    {
        // already there ?
        if (m_lockFile.exists())
        {
            // The old file is deleted before the new properties are written, so a reader that does
            // not take sm_locker can find no file between the two steps.
            m_lockFile.delete();
        }

        // lock data
        IMProperties prpLock = new IMProperties();

        prpLock.setProperty("id", m_id);
        prpLock.setProperty("userid", m_user);
        // counter is written from m_counter, so callers set m_counter before calling this.
        prpLock.setProperty("counter", "" + m_counter);

        prpLock.recWrite(m_lockFile.getAbsolutePath());
    } // end of createLockFile

    // do the locking =========================================================
    public static String generateID()
    {
        return System.currentTimeMillis() + "." + Helper.getCounter();
    } // end of generateID

    protected String internalLock() throws LockException
    {
        log("lock " + m_name + " " + m_user + " " + m_id, 7);

        if (m_id == null)
        {
            m_id = generateID();

            log("lock ID created: " + m_id, 7);
        }
        String rValue = null;

        // sync locking
        synchronized (sm_locker)
        {
            boolean bCanLock = true;

            // An existing file blocks the lock unless its id equals m_id, which makes the lock
            // reentrant for the same ID.
            if (m_lockFile.exists())
            {
                bCanLock = checkLockID();
            }

            // not locked, we can lock !
            if (bCanLock)
            {
                // Example: the file holds this ID with counter 2, checkLockID sets m_counter to 2,
                // and the increment gives 3, which the rewritten file stores. With no file the
                // count continues from memory, so a new instance writes 1.
                m_counter++;

                // let's lock
                createLockFile();

                rValue = m_id;
            }
        }

        if (rValue != null)
        {
            log("lock " + m_name + " succeed [" + m_user + "/" + m_id + "/" + m_counter + "]");
        } else
        {
            String message = "lock " + m_name + " failed [" + m_user + "/" + m_id + "/" + m_counter + "]";
            log(message);

            throw new LockException(message);
        }

        return rValue;
    } // end of internalLock

    /*
     * sleep is NOT guaranteed the exact amount of time
     */
    public String lock(long timeoutMillis) throws LockException
    {
        // Uses the same retry scheme as LockGlobal.lock(long): random sleeps of 15 to 35 ms are
        // summed until they reach timeoutMillis, then the last LockException is thrown.
        long counterMillis = 0;
        String lockID = null;
        LockException lockException = null;

        // try to lock first
        try
        {
            lockID = internalLock();
        } catch (LockException ex)
        {
            lockException = ex;
        }

        // if lock failed, try up to timeout
        while (lockID == null && counterMillis < timeoutMillis)
        {
            // pick a sleep time
            long sleepMillis = Math.round((Math.random() * 20) + 15);
            try
            {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException ex)
            {
                // do nothing
            }
            counterMillis += sleepMillis;

            try
            {
                lockID = internalLock();
            } catch (LockException ex)
            {
                lockException = ex;
            }
        }
        if (null == lockID)
        {
            throw lockException;
        }
        return lockID;
    }

    public String lock() throws LockException
    {
        // The default budget is 100 ms of summed sleeps.
        String rValue = lock(100);
        return rValue;
    }

    // break and purge the lock ===============================================
    public void breakLock() throws LockException
    {
        breakLock(false);
    }

    public void breakLock(boolean doNotLockStudy) throws LockException
    {
        log("breaklock " + m_name + " " + m_user + " " + m_id, 7);

        // A new ID is taken before checking, so m_id changes even if the break fails.
        m_id = generateID();

        log("breaklock ID created: " + m_id, 7);
        String rValue = null;

        // sync locking
        synchronized (sm_locker)
        {
            // let's reset the lock
            boolean bCanBreak = true;

            if (m_lockFile.exists())
            {
                // lock data
                IMProperties prpLock = new IMProperties();

                prpLock.recRead(m_lockFile.getAbsolutePath());

                // A file whose userid is "@system" is never broken.
                if ("@system".equals(prpLock.getProperty("userid")))
                {
                    bCanBreak = false;
                }
            }
            if (bCanBreak)
            {
                // The counter restarts at 1. The new file is written under the new ID and this
                // user, or it is deleted when doNotLockStudy is set.
                m_counter = 1;
                if (!doNotLockStudy)
                {
                    createLockFile();
                } else
                {
                    m_lockFile.delete();
                }
                rValue = m_id;
            }
        }

        if (rValue != null)
        {
            log("breaklock " + m_name + " succeed [" + m_user + "/" + (doNotLockStudy ? "did not relock" : m_id) + "/" + m_counter + "]");
        } else
        {
            String message = "breaklock " + m_name + " failed [" + m_user + "/" + m_id + "/" + m_counter + "]";
            log(message);

            throw new LockException(message);
        }
    } // end of breakLock

    // unlock =================================================================
    public boolean unlock()
    {
        return unlock(false);
    }

    public boolean unlock(boolean unlockAll)
    {
        // check lock ID
        log("unlock " + m_name + " " + m_user + " " + m_id, 7);

        if (m_id == null)
        {
            log("ERROR: lock id is null for " + m_name + " " + m_user + " " + m_id + " unlock is not possible");
            return false;
        }

        // sync locking
        synchronized (sm_locker)
        {
            // don't bother
            if (m_lockFile.exists())
            {
                // A file with a different id is left alone and the call returns false; no file at
                // all counts as already unlocked and falls through to return true.
                if (checkLockID() == false)
                {
                    log("ERROR: checkLockID failed for " + m_name + " " + m_user + " " + m_id + " unlock is not possible");
                    return false;
                }

                // check counter
                m_counter--;

                // Example: counter 3 becomes 2 and the file is rewritten; counter 1 becomes 0 and
                // the file is deleted; unlockAll deletes the file at any count.
                if (m_counter == 0 || unlockAll == true)
                {
                    m_counter = 0;
                    // let's unlock
                    m_lockFile.delete();
                } else
                {
                    // update lock
                    createLockFile();
                }
            }
        }

        // report the unlock
        log("unlocked " + m_name + " " + m_user + " " + m_id + "/" + m_counter);

        return true;
    } // end of unlock

    // check the lock =========================================================
    public boolean checkLock()
    {
        boolean rValue;

        // check lock ID
        log("checklock " + m_name + " " + m_user + " " + m_id, 7);

        if (m_id == null)
        {
            log("lock id is null for " + m_name + " " + m_user + " " + m_id + " checklock is not possible");
            return false;
        }

        // sync locking
        rValue = false;
        synchronized (sm_locker)
        {
            // don't bother
            if (m_lockFile.exists())
            {
                // Without a file the answer stays false.
                rValue = checkLockID();
            }
        }

        log("checklock " + m_name + " " + m_user + " " + m_id + " returns " + rValue, 7);

        return rValue;
    } // end of checkLock

    // check if lock is present, basically ====================================
    public boolean isLocked()
    {
        boolean rValue = true;
        synchronized (sm_locker)
        {
            // Any existing file counts as locked, including one holding this instance's own ID.
            if (!m_lockFile.exists())
            {
                rValue = false;
            }
        }
        return rValue;
    }

    public String getLockOwner()
    {
        String lockOwner = null;

        try
        {
            // Builds the same path as m_lockFile, then returns the userid property, or null if
            // reading throws.
            File fileLock = new File(sm_dirLock, m_name);

            IMProperties prpLock = new IMProperties();

            prpLock.recRead(fileLock.getAbsolutePath());

            lockOwner = prpLock.getProperty("userid");
        } catch (Throwable e)
        { // nothing	
        }
        return lockOwner;
    }

    public long getLockAge()
    {
        try
        {
            File fileLock = new File(sm_dirLock, m_name);

            if (!fileLock.exists())
            {
                return -1; // lock file doesn't exist.
            }
            // The age is the number of milliseconds since the last write, and each createLockFile
            // rewrite resets it; -1 means no file or a failure.
            long fTime = fileLock.lastModified();

            long sTime = System.currentTimeMillis();

            long diff = sTime - fTime;

            return diff;
        } catch (Throwable e)
        {
            return -1;
        }
    }

    public String getLockID()
    {
        return m_id;
    }
} // end of class LockLocal
