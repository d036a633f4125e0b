/*
 * Wraps one ReentrantReadWriteLock and hands out locker objects for its shared read side or
 * exclusive write side.
 */
package mellevex.util;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EPRWLock {

  private final ReadWriteLock m_lock = new ReentrantReadWriteLock();

  public RWLockProvider.EPLocker doReadLock() {
    return new RWLockProvider.EPSingleLocker(m_lock.readLock());
  }

  public RWLockProvider.EPLocker doWriteLock() {
    return new RWLockProvider.EPSingleLocker(m_lock.writeLock());
  }

}
