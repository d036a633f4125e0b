package mellevex.util;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Provides read and write locks keyed by string ids.
 * Locks are held weakly and may be dropped once no one references them any more.
 */
public class RWLockProvider {

	/**
	 * Narrows close() so try-with-resources needs no checked exception.
	 */
	public static interface EPLocker extends AutoCloseable {
		public void close();
	}
	
	public static class EPSingleLocker implements EPLocker {
		private final java.util.concurrent.locks.Lock m_lock;
		
		EPSingleLocker(java.util.concurrent.locks.Lock lock) {
			// The constructor blocks until the lock is held, so creating the object is taking the
			// lock.
			lock.lock();
			m_lock = lock;
		}
		
		@Override
		public void close() {
			m_lock.unlock();
		}
	}
	
	public static class EPBatchLocker implements EPLocker {
		private final java.util.concurrent.locks.Lock[] m_locks;
		
		EPBatchLocker(java.util.concurrent.locks.Lock[] locks) {
			m_locks = locks;
			// Locks are taken in array order; callers taking overlapping ids should pass them in
			// the same order so two batches cannot wait on each other.
			for (java.util.concurrent.locks.Lock lock : locks)
				lock.lock();
		}

		@Override
		public void close() {
			// Releases every lock, so close must be called only once per batch.
			for (java.util.concurrent.locks.Lock lock : m_locks)
				lock.unlock();
		}
	}
	
	// lock per id; the value refers weakly to the key so entries can be collected
	private final Map<ReadWriteLock, WeakReference<ReadWriteLock>> lockMap = new WeakHashMap<ReadWriteLock, WeakReference<ReadWriteLock>>();

	private static class ReadWriteLockImpl implements ReadWriteLock {

		private final ReadWriteLock m_lock;
		private final String id;
		
		protected ReadWriteLockImpl(String _id) {
			id = _id;
			m_lock = new ReentrantReadWriteLock();
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == null)
				return false;
			// Another instance's toString returns its id, so two wrappers with the same id are
			// equal and share one map entry.
			if (getClass() == o.getClass())
				return id.equals(o.toString());
			return false;
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}

		@Override
		public String toString() {
			return id;
		}
		
		/**
		 * returns the lock used for reading.
		 * @return the lock used for reading.
		 */
		public java.util.concurrent.locks.Lock readLock() {
			return m_lock.readLock();
		}

		/**
		 * returns the lock used for writing.
		 * @return the lock used for writing.
		 */
		public java.util.concurrent.locks.Lock writeLock() {
			return m_lock.writeLock();
		}
		
	}
	
	/**
	 * Returns the lock for the given id, creating it if needed.
	 * @param id the id used to reference this lock
	 */
	private ReadWriteLock getReadWriteLock(final String id)  {
		if (id == null)
			throw new NullPointerException();

		// A fresh wrapper is built just for lookup; it is returned only when no live entry exists.
		final ReadWriteLock key = new ReadWriteLockImpl(id);
		
		// Lookup and insert happen under one monitor so two threads asking for the same id get the
		// same lock.
		synchronized (lockMap) {
			final WeakReference<ReadWriteLock> ref = lockMap.get(key);
			if (ref == null) {
				lockMap.put(key, new WeakReference<ReadWriteLock>(key));
				return key;
			}
			
			final ReadWriteLock rwl = ref.get();
			// The referent was collected; the new wrapper replaces the stale entry.
			if (rwl == null) {
				lockMap.put(key, new WeakReference<ReadWriteLock>(key));
				return key;
			}
			
			return rwl;
		}
			
	}

	/**
	 * Locks for reading.
	 * 
	 * @param id the lock to take
	 * @return an object that should be closed for unlocking
	 */
	public EPLocker doReadLock(final String id) {
		return new EPSingleLocker(getReadWriteLock(id).readLock());
	}
	
	/**
	 * Locks for writing.
	 * 
	 * @param id the lock to take
	 * @return an object that should be closed for unlocking
	 */
	public EPLocker doWriteLock(final String id)  {
		return new EPSingleLocker(getReadWriteLock(id).writeLock());
	}
	
	private final java.util.concurrent.locks.Lock[] getLocks(String[] ids, boolean read) {
		final java.util.concurrent.locks.Lock[] locks = new java.util.concurrent.locks.Lock[ids.length];
		// An id of null throws before any lock is taken.
		for (int i=0; i<ids.length; i++) {
			final ReadWriteLock rwl = getReadWriteLock(ids[i]);
			locks[i] = read ? rwl.readLock() : rwl.writeLock();
		}
		return locks;
	}

	/**
	 * Locks for reading each id in the list.
	 * 
	 * @param ids the locks to take
	 * @return an object that should be closed for unlocking
	 */
	public EPLocker doReadLocks(final String... ids) {
		return new EPBatchLocker(getLocks(ids, true));
	}
	
	/**
	 * Locks for writing each id in the list.
	 * 
	 * @param ids the locks to take
	 * @return an object that should be closed for unlocking
	 */
	public EPLocker doWriteLocks(final String... ids) {
		return new EPBatchLocker(getLocks(ids, false));
	}

}
