/*
 * Hands out read and write locks per id string, so code locking the same id shares one
 * ReentrantReadWriteLock for as long as its registry entry stays reachable. getReadWriteLock looks
 * the id up in a weakly keyed map while holding the map's monitor. The returned lockers take their
 * lock when they are constructed and release it in close(), which suits try-with-resources.
 */
package mellevex.util;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RWLockProvider {

	/**
	 * The value is a weak reference to the key itself, so the entry does not keep its own key
	 * strongly reachable and can be dropped once the key is otherwise unreachable.
	 */
	private final Map<ReadWriteLock, WeakReference<ReadWriteLock>>
	lockMap =new WeakHashMap<ReadWriteLock, WeakReference<ReadWriteLock>>();

	 private ReadWriteLock getReadWriteLock(final String id) {
	    if (id == null)
	      throw new NullPointerException();

	    // A new key with the same id equals any registered key, so it finds that entry; the new
	    // key is stored and returned only when no live entry exists.
	    final ReadWriteLock key = new ReadWriteLockImpl(id);
	    synchronized (lockMap) {
	      final WeakReference<ReadWriteLock> ref = lockMap.get(key);

	      if (ref == null) {
	        lockMap.put(key, new WeakReference<ReadWriteLock>(key));
	        return key;
	      } else {
	        final ReadWriteLock existing = ref.get();
	        if (existing == null){
	          lockMap.put(key, new WeakReference<ReadWriteLock>(key));
	          return key;
	        }
	        return existing;
	      }
	    }
	  }

	  public EPLocker doReadLock(final String id) {
	    return new EPSingleLocker(getReadWriteLock(id).readLock());
	  }

	  public EPLocker doWriteLock(final String id) {
	    return new EPSingleLocker(getReadWriteLock(id).writeLock());
	  }

	  private final Lock[]getLocks(final String ids[], boolean isRead) {
	    final Lock[] locks =new Lock[ids.length];

	    for (int i =0; i < ids.length; i++)
	    {
	      final ReadWriteLock rwl = getReadWriteLock(ids[i]);
	      locks[i]= (isRead ? rwl.readLock() : rwl.writeLock());
	    }
	    return locks;
	  }

	  /**
	   * Locks are taken in the order the ids are given and released in that same order, so callers
	   * locking overlapping ids should use one order; a repeated id is locked and unlocked twice
	   * on the same reentrant lock.
	   */
	  public EPLocker doReadLocks(final String... ids) {
	    return new EPBatchLocker(getLocks(ids,true));
	  }

	  public EPLocker doWriteLocks(final String... ids) {
	    return new EPBatchLocker(getLocks(ids,false));
	  }

	  private static class ReadWriteLockImpl implements ReadWriteLock {
	    private final ReadWriteLock m_lock;
	    private final String id;
	    protected ReadWriteLockImpl(final String _id) {
	      id = _id;
	      m_lock =new ReentrantReadWriteLock();
	    }
	    @Override
	    public boolean equals(final Object o) {
	      if (o == null) return false;
	      // Equality compares ids only, through the other key's toString, which returns its id.
	      if (this.getClass() == o.getClass())
	        return id.equals(o.toString());
	      return false;
	    }
	    @Override
	    public int hashCode() { return id.hashCode(); }
	    @Override
	    public String toString() { return id; }
	    @Override
	    public Lock readLock() {return m_lock.readLock();}
	    @Override
	    public Lock writeLock(){return m_lock.writeLock();}
	  }

	  public static interface EPLocker extends AutoCloseable {
	    @Override
		void close();
	  }

	  public static class EPSingleLocker implements EPLocker {
	    private final Lock m_lock;
	    EPSingleLocker(final Lock lock) {
	      lock.lock();
	      m_lock = lock;
	    }
	    @Override
		public void close() { m_lock.unlock(); }
	  }

	  public static class EPBatchLocker implements EPLocker {
	    private final Lock[] m_locks;
	    EPBatchLocker(final Lock[] locks) {
	      m_locks = locks;
	      for (final Lock lock : locks) {
	        lock.lock();
	      }
	    }
	    @Override
		public void close() { for (final Lock lock : m_locks) lock.unlock(); }
	  }
}
