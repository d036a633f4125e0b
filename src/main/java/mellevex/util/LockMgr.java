/*
 * Provides in-process locks on arbitrary objects by recording the owning Thread for each key in
 * m_objects. All map access happens inside methods synchronized on the manager, and waiters block
 * on its monitor until release or releaseLocks calls notifyAll. Ownership is per thread and is not
 * counted, so a single release frees an object however many times its owner locked it.
 * acquireLocks takes a whole list at once, and keys match by equals and hashCode.
 */
package mellevex.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Lock Manager. Usage:
 *
 * LockMgr lm = new LockMgr(); lockObj = new Object(); . . . . lm.lock(lockObj);
 * // Do item syncronously lm.release(lockObj); . . . .
 * lm.lock(someOtherObject); // Do another syncronous item lm.release(someOtherObject);
 *
 * or
 *
 * LockMgr lm = new LockMgr(); lockObjs = new ArrayList(); . . . . lm.acquireLocks(
 * lockObjs ) // Do item syncronously lm.releaseLocks( lockObjs );
 *
 */
public class LockMgr
{

    /**
     * Maps each locked key to its owning thread; an absent key is free.
     */
    HashMap<Object, Thread> m_objects = new HashMap<Object, Thread>();
    /**
     * Shared by all managers to pick the wait slices in lock(Object, long).
     */
    static Random m_random = new Random();

    /**
     * Non-blocking: takes a free key for the caller and returns true, returns true if the caller
     * already owns the key, and returns false if another thread does.
     */
    public synchronized boolean lockOnce(Object objectToLock)
    {
        Thread tempObj = m_objects.get(objectToLock);
        Thread myThread = Thread.currentThread();

        if (tempObj == null)
        {
            m_objects.put(objectToLock, myThread);
            return true;
        }

        return tempObj.equals(myThread);
    }

    public void lock(Object objectToLock)
    {
        // Timeout 0 waits without limit, and the boolean result is dropped.
        lock(objectToLock, 0L);
    }

    public LockedResource lockResource(Object resource)
    {
        return new LockedResource(this, resource);
    }

    public LockedResource lockResource(Object resource, long timeout)
    {
        return new LockedResource(this, resource, timeout);
    }

    public synchronized boolean lock(Object objectToLock, long timeout)
    {
        long remainder = timeout;
        long timeToWait = 0L;

        while (!lockOnce(objectToLock))
        {
            try
            {
                // With a timeout, each wait is a random slice of 30 to 229 ms, capped at what
                // remains. With timeout 0, timeToWait stays 0 and wait(0) blocks until a notify.
                if (timeout > 0)
                {
                    int rndMillis = m_random.nextInt(200) + 30;
                    timeToWait = (remainder > rndMillis) ? rndMillis : remainder;
                }
                wait(timeToWait);
            } catch (InterruptedException e)
            { // ignore interupt
            }
            if (timeout > 0)
            {
                // The full slice is subtracted even if notifyAll woke the thread early. Example:
                // with timeout 100 and a slice of 150 the thread waits 100, remainder drops to 0,
                // and one final lockOnce decides the result.
                remainder -= timeToWait;
                if (remainder <= 0)
                {
                    return lockOnce(objectToLock);
                }
            }
        }
        return true;
    }

    public synchronized void release(Object objectToUnlock)
    {
        Thread temp = m_objects.get(objectToUnlock);
        if (temp != null)
        {
            if (!temp.equals(Thread.currentThread()))
            {
                // Releasing a key held by another thread throws; releasing a key nobody holds
                // changes nothing but still notifies.
                throw new IllegalArgumentException("Attempt to release object not owned by this thread (owned by " + temp + ")");
            }

            m_objects.remove(objectToUnlock);
        }

        // waiters may wait for different objects, so wake them all
        notifyAll();
    }

    /**
     * All-or-nothing: waits with no timeout until no listed key is held by another thread, then
     * takes every listed key, so the caller never holds only part of the list.
     */
    public synchronized void acquireLocks(List<Object> listToLock)
    {
        boolean alreadyLocked = false;
        Thread myThread = Thread.currentThread();

        while (true)
        {
            Thread tempObj = null;
            Iterator<Object> itr = listToLock.iterator();

            while (itr.hasNext())
            {
                tempObj = m_objects.get(itr.next());
                if (tempObj != null && tempObj != myThread)
                {
                    alreadyLocked = true;
                    break;
                }
            }

            if (!alreadyLocked)
            {
                itr = listToLock.iterator();

                // No objects are locked, so lets get em
                while (itr.hasNext())
                {
                    m_objects.put(itr.next(), myThread);
                }
                break;
            }

            try
            {
                wait();
            } catch (InterruptedException e)
            { // ignore interupt
            }
            // The flag is reset before rescanning, since it only records the last pass.
            alreadyLocked = false;
        }
    }

    public synchronized void releaseLocks(List<Object> listToUnlock)
    {
        Thread temp = null;
        Thread myThread = Thread.currentThread();
        Iterator<Object> listIter = listToUnlock.iterator();

        while (listIter.hasNext())
        {
            Object lockObj = listIter.next();

            temp = m_objects.remove(lockObj);

            // Keys earlier in the list stay released; only the key owned by another thread is put
            // back before the exception.
            if (temp != null && temp != myThread)
            {
                // Oops, we removed an object thats not owned by us
                // place it back on the list
                m_objects.put(lockObj, temp);
                throw new IllegalArgumentException(myThread + " attempted to release object not owned by this thread (owned by " + temp + ")");
            }
        }

        notifyAll();
    }
}
