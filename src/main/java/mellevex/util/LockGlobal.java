/*
 * Locks a named resource through the lock table reached by rdbc.lDB(), so the lock state lives in
 * that table rather than in this object. Each instance keeps the resource name, user, lock ID and
 * a reentry counter. lock() generates an ID on first use, keeps it across retries and calls
 * tryLock until it succeeds or the retry budget runs out. checkLock and checkLockID compare the
 * stored ID with the table entry and refresh the counter, which unlock then uses to choose between
 * decrementing and releasing. breakLock takes over the entry under a separate PURGE_ lock, and
 * main offers a line-based console over the raw table calls.
 */
package mellevex.util;

import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.store.LockDB;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.exception.IMException;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * No method synchronizes on the instance, although lock, breakLock and checkLockID all write m_id
 * or m_counter.
 */
public class LockGlobal
{

    // members ================================================================
    String m_name;
    String m_user;
    /**
     * Lock ID of this holder; it is null until internalLock or breakLock generates one, or it is
     * set by the three-argument constructor to act on an entry created with that ID.
     */
    String m_id;
    /**
     * Local copy of the entry's reentry counter, written only by checkLockID (copied from the
     * table when the IDs match) and by breakLock (set to 1); unlock reads it to decide between
     * decrementing and releasing.
     */
    int m_counter;

    // db ======================================================================
    static Syslog sm_logger = null;
    /**
     * Connector whose lDB() gives the lock table; every table operation in this class goes through
     * it.
     */
    RegistrationDBConnector rdbc = null;

    // log =====================================================================
    static void log(String logMessage, int facility)
    {
        // Any Throwable from the logger is swallowed, including the one raised while sm_logger is
        // still null, so logging can never make a lock operation fail.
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
        // Messages without a level go out with 6; the trace messages in this class pass 7
        // explicitly.
        log(logMessage, 6);
    }

    // constructor ============================================================
    public LockGlobal(String name, String user, String id, RegistrationDBConnector rdbc)
    {
        m_name = name;
        m_user = user;
        m_id = id;
        m_counter = 0;
        this.rdbc = rdbc;
    } // end of constructor

    public LockGlobal(String name, String user, RegistrationDBConnector rdbc)
    {
        // Without an ID the object starts unlocked, and lock() generates an ID on its first
        // attempt.
        this(name, user, null, rdbc);
    } // end of constructor

    // internal processing ====================================================
    boolean checkLockID() // assuming the lock is owned by somebody
    {
        // there is no lock table /no id
        if (m_id == null)
        {
            // With no ID this object cannot own the entry, so the answer is false without touching
            // the table.
            return false;
        }

        boolean bReturn = false;

        // data
        String dMsg = "";

        try
        {
            // access db
            LockDB.LockInfo li = rdbc.lDB().getLockInfoForResource(m_name);

            if (li == null)
            {
                // A missing entry is reported through the catch below, so the method logs it and
                // returns false rather than throwing.
                throw new IMException("db lock entry for " + m_name + " does not exist");
            }

            // read data
            dMsg = m_id + " =!= " + li.id;

            // Ownership is a plain string match of IDs. When the match holds, the table's counter
            // is copied into m_counter so that a later unlock knows whether other reentries
            // remain.
            bReturn = m_id.equals(li.id);

            if (bReturn)
            {
                m_counter = li.counter;
                dMsg = " counter = " + m_counter;
            } else
            {
                dMsg = " counter = " + li.counter;
            }
        } catch (Throwable th)
        {
            // Any Throwable ends here with bReturn still false, whether it comes from lDB(), from
            // the lookup or from the missing-entry case; the message keeps whatever was written
            // before the failure.
            dMsg = dMsg + "| Exception " + th.toString();
        }

        if (!dMsg.equals(""))
        {
            log(dMsg, 7);
        }
        return bReturn;
    } // end of checkLockID

    public String getLockIDFromDB()
    {
        // Returns "" both when no entry exists and when the lookup fails, so callers cannot tell
        // those cases apart.
        String ret = "";
        try
        {
            LockDB.LockInfo li = rdbc.lDB().getLockInfoForResource(m_name);
            if (li != null)
            {
                ret = li.id;
            }
        } catch (Throwable e)
        {
            // nothing
        }
        return ret;
    } // end of getLockIDFromDB

    // do the locking =========================================================
    public static String generateID()
    {
        // The ID is the current time in milliseconds, a dot and Helper.getCounter(); a time of
        // 1234 and a counter of 7 give "1234.7".
        return System.currentTimeMillis() + "." + Helper.getCounter();

    } // end of generateID

    protected String internalLock() throws LockException
    {
        boolean bSuccess = false;

        try
        {

            // The ID is created once and then kept, so every retry from lock(long) and every later
            // unlock uses the same key.
            if (m_id == null)
            {
                m_id = generateID();
                log("lock ID created: " + m_id, 7);
            }

            log("lock " + m_name + " try [" + m_user + "/" + m_id + "/" + m_counter + "]", 7);

            // tryLock is called with type 0 and its boolean decides success; m_counter is not
            // updated here.
            bSuccess = rdbc.lDB().tryLock(m_id, m_name, m_user, 0);
        } catch (IMException e)
        {
            // Only IMException is caught and treated as a failed attempt; other runtime exceptions
            // propagate to the caller of lock.
            Helper.ERRORLOG("LockGlobal.internalLock exception: " + e.toString());
        }
        String rValue = null;

        if (bSuccess)
        {
            rValue = m_id;
        }

        if (rValue != null)
        {
            log("lock success " + m_name + " succeed [" + m_user + "/" + m_id + "/" + m_counter + "]");
        } else
        {
            String message = "lock failed " + m_name + " failed [" + m_user + "/" + m_id + "/" + m_counter + "]";
            log(message);

            // Failure is signalled by exception and never by a null return, which lock(long)
            // relies on when it keeps the last exception.
            throw new LockException(message);
        }

        return rValue;
    } // end of internalLock

    /*
     * sleep is NOT guaranteed the exact amount of time
     */
    public String lock(long timeoutMillis) throws LockException
    {
        // counterMillis adds up the requested sleep times rather than measured time, so the real
        // wait can run past timeoutMillis.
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
            // Math.random()*20 + 15 rounds to a value from 15 to 35 ms.
            try
            {
                // An interrupt is swallowed and the loop continues; Thread.sleep clears the
                // interrupted status when it throws, so the interrupt is not visible afterwards.
                Thread.sleep(sleepMillis);
            } catch (InterruptedException ex)
            {
                // do nothing
            }
            // Example with timeoutMillis 100: sleeps of 20, 30, 25 and 30 sum to 105, so the loop
            // stops after the fifth attempt.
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
            // lockException is always set here, because internalLock returns without throwing only
            // on success. With timeoutMillis 0 it is the exception from the single first attempt.
            throw lockException;
        }
        return lockID;
    }

    public String lock() throws LockException
    {
        // The default retry budget is 100 ms of summed sleeps.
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

        // A fresh ID is generated before any check, so m_id changes even when the break then
        // fails, and the previous ID is lost to this object.
        m_id = generateID();

        log("breaklock ID created: " + m_id, 7);
        String rValue = null;

        // The lock on "PURGE_" plus the name, created with 500, wraps the check-and-replace and is
        // closed by try-with-resources. Any exception from creating it, from the lookup or from
        // the table calls lands in the catch below and makes the break fail.
        try (LockSimpleGlobal lock = new LockSimpleGlobal(rdbc, "PURGE_" + m_name, m_user, 500))
        {
            boolean bCanBreak = true;

            LockDB.LockInfo li = rdbc.lDB().getLockInfoForResource(m_name);
            if (li != null)
            {
                // An entry whose actor is "@system" is never broken; rValue stays null and the
                // method throws.
                if ("@system".equals(li.actor))
                {
                    bCanBreak = false;
                }
            }

            if (bCanBreak)
            {
                // The counter restarts at 1 even when the entry is purged instead of recreated.
                m_counter = 1;
                if (!doNotLockStudy)
                {
                    // Writes a new entry under the new ID with this user, type 0 and counter 1.
                    // With doNotLockStudy set, the resource's entry is purged instead and no
                    // holder remains.
                    rdbc.lDB().createLockEntry(m_id, m_name, m_user, 0, m_counter);
                } else
                {
                    rdbc.lDB().purgeLock(m_name);
                }
                rValue = m_id;
            }
        } catch (Exception e)
        {
            // so, there is an exception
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

        // Without an ID there is nothing to match against the table, so the call reports false.
        if (m_id == null)
        {
            log("ERROR: lock id is null for " + m_name + " " + m_user + " " + m_id + " unlock is not possible");
            return false;
        }

        try
        {
            // unlock all in one step ?
            if (unlockAll)
            {
                // unlockAll removes the entry by ID and name in one step, whatever the counter.
                rdbc.lDB().purgeLock(m_id, m_name);
            } else
            {
                // sub counter
                if (m_counter > 1)
                {
                    // m_counter is the value last read by checkLockID or set by breakLock and is
                    // not changed here. For example, after checkLock has read a counter of 3, this
                    // decrements the table entry while m_counter stays 3.
                    rdbc.lDB().decrementLock(m_id, null);
                } else
                {
                    rdbc.lDB().releaseLock(m_id);
                }
            }
        } catch (Exception e)
        {
            // throw it away
        }

        // report the unlock
        log("unlocked " + m_name + " " + m_user + " " + m_id + "/" + m_counter);

        // True only means an ID was present; table failures are swallowed above, so it does not
        // confirm that the entry was released.
        return true;
    } // end of unlock

    public String getLockIDFromFile()
    {
        try
        {
            // Reads the table entry in the same way as getLockIDFromDB and gives "" when there is
            // no entry or the lookup throws.
            LockDB.LockInfo li = rdbc.lDB().getLockInfoForResource(m_name);

            if (li == null)
            {
                return "";
            } else
            {
                return li.id;
            }

        } catch (Exception e)
        {
            return "";
        }
    }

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

        // Ownership is decided by checkLockID, which also refreshes m_counter as a side effect.
        rValue = checkLockID();
        log("checklock " + m_name + " " + m_user + " " + m_id + " returns " + rValue, 7);

        return rValue;
    } // end of checkLock

    // check if lock is present, basically ====================================
    public boolean isLocked()
    {
        try
        {
            LockDB.LockInfo li = rdbc.lDB().getLockInfoForResource(m_name);
            if (li != null)
            {
                // Locked means held by someone else: an entry exists and this object has either no
                // ID or a different one. An entry carrying this object's own ID gives false, and
                // so does any lookup failure.
                return (m_id == null || !m_id.equals(li.id));
            } else
            {
                return false;
            }

        } catch (Exception e)
        {
            return false;
        }
    }

    public String getLockOwner()
    {
        String lockOwner = null;

        try
        {
            LockDB.LockInfo li = rdbc.lDB().getLockInfoForResource(m_name);

            if (li != null)
            {
                // Gives the entry's actor, or null when there is no entry or the lookup fails.
                lockOwner = li.actor;
            }
        } catch (Throwable e)
        { // nothing

        }
        return lockOwner;
    }

    public long getLockAge()
    {
        try
        {
            LockDB.LockInfo li = rdbc.lDB().getLockInfoForResource(m_name);
            if (li != null)
            {
                // li.age is scaled by 1000, so an age of 5 gives 5000; -1 signals no entry or a
                // failed lookup.
                return li.age * 1000;
            } else
            {
                return -1;
            }
        } catch (Throwable e)
        {
            return -1;
        }
    }

    public String getLockID()
    {
        return m_id;
    }

    // test method ============================================================
    public static void main(String[] args)
    {
        // Console over the raw lock-table calls. Each stdin line is split on ';' and its first
        // character picks the operation; for example, "l;abc;res1;bob;0" calls tryLock with ID
        // abc, resource res1, actor bob and type 0.
        System.out.println("usage:");
        System.out.println("======");
        System.out.println("create:    c;<id>;<resource>;<actor>;<type>;<counter>");
        System.out.println("firsttime: f;<id>;<resource>;<actor>;<type>");
        System.out.println("increment: n;<id>;<resource>");
        System.out.println("trylock    l;<id>;<resource>;<actor>;<type>");
        System.out.println("decrement: d;<id>");
        System.out.println("release    u;<id>");
        System.out.println("purge      p;<resource>");
        System.out.println("discard    o;<id>;<resource>");
        System.out.println("retire     q;<resource>;<age>");
        System.out.println("retireall  a;<age>");
        System.out.println("info       i;<id>");
        System.out.println("info       j;<resource>");

        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

        // The connector is closed by try-with-resources when the loop ends on an empty line or at
        // end of input.
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
        {
            while (true)
            {
                String line = reader.readLine();

                // end of input or empty line ends the session
                if (line == null || line.isEmpty())
                {
                    break;
                }

                try
                {
                    String[] tokens = line.split(";");

                    // A line starting with ';' gives an empty first token, so charAt(0) throws.
                    // Like a missing field or a non-numeric number, that error is printed by the
                    // catch below and the loop reads the next line.
                    switch (tokens[0].charAt(0))
                    {
                        case 'a': // retireall
                            System.out.println(rdbc.lDB().purgeLocksOlderThan(Integer.parseInt(tokens[1])));
                            break;

                        // create, purge and discard print nothing on success; the other commands
                        // print ok or fail, or the returned value.
                        case 'c': // create
                            rdbc.lDB().createLockEntry(tokens[1], tokens[2], tokens[3], Integer.parseInt(tokens[4]), Integer.parseInt(tokens[5]));
                            break;

                        case 'd': // decrement
                            System.out.println(rdbc.lDB().decrementLock(tokens[1], null) ? "ok" : "fail");
                            break;

                        case 'f': // first time
                            System.out.println(rdbc.lDB().lockFirstTime(tokens[1], tokens[2], tokens[3], Integer.parseInt(tokens[4])) ? "ok" : "fail");
                            break;

                        case 'i': // info
                        {
                            LockDB.LockInfo li = rdbc.lDB().getLockInfoForID(tokens[1]);
                            if (li == null)
                            {
                                System.out.println("fail");
                            } else
                            {
                                // Prints the entry as id;resource;actor;type;age;counter.
                                System.out.println(li.id + ";" + li.resource + ";" + li.actor + ";" + li.type + ";" + li.age + ";" + li.counter);
                            }
                        }
                        break;

                        case 'j': // info
                        {
                            LockDB.LockInfo li = rdbc.lDB().getLockInfoForResource(tokens[1]);
                            if (li == null)
                            {
                                System.out.println("fail");
                            } else
                            {
                                System.out.println(li.id + ";" + li.resource + ";" + li.actor + ";" + li.type + ";" + li.age + ";" + li.counter);
                            }
                        }
                        break;

                        case 'l': // trylock
                            System.out.println(rdbc.lDB().tryLock(tokens[1], tokens[2], tokens[3], Integer.parseInt(tokens[4])) ? "ok" : "fail");
                            break;

                        case 'n': // increment
                            System.out.println(rdbc.lDB().lockReentry(tokens[1], tokens[2]) ? "ok" : "fail");
                            break;

                        case 'o': // purge (ID)
                            rdbc.lDB().purgeLock(tokens[1], tokens[2]);
                            break;

                        case 'p': // purge (name)
                            rdbc.lDB().purgeLock(tokens[1]);
                            break;

                        case 'q': // retire
                            System.out.println(rdbc.lDB().purgeOldLock(tokens[1], Integer.parseInt(tokens[2])) ? "ok" : "fail");
                            break;

                        case 'u': // unlock
                            System.out.println(rdbc.lDB().releaseLock(tokens[1]) ? "ok" : "fail");
                            break;

                        // Any unknown command letter reprints the usage text.
                        default:
                            System.out.println("usage:");
                            System.out.println("======");
                            System.out.println("create:    c;<id>;<resource>;<actor>;<type>;<counter>");
                            System.out.println("firsttime: f;<id>;<resource>;<actor>;<type>");
                            System.out.println("increment: n;<id>;<resource>");
                            System.out.println("trylock    l;<id>;<resource>;<actor>;<type>");
                            System.out.println("decrement: d;<id>");
                            System.out.println("release    u;<id>");
                            System.out.println("purge      p;<resource>");
                            System.out.println("discard    o;<id>;<resource>");
                            System.out.println("retire     q;<resource>;<age>");
                            System.out.println("retireall  a;<age>");
                            System.out.println("info       i;<id>");
                            System.out.println("info       j;<resource>");
                            break;
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

} // end of class LockGlobal
