/*
 * Scoped holder of a LockMgr lock. The constructors lock the resource, the timed one recording
 * whether that worked, and close releases the lock only if it was taken.
 */
package mellevex.util;

public class LockedResource implements  AutoCloseable {
	boolean locked;
	Object resource;
	LockMgr lockMgr;
	LockedResource(LockMgr lockManager, Object resource) {
		this.lockMgr = lockManager;
		this.resource = resource;
		lockMgr.lock(resource);
		locked = true;
	}
	LockedResource(LockMgr lockManager, Object resource, long timeout) {
		this.lockMgr = lockManager;
		this.resource = resource;
		locked = lockMgr.lock(resource, timeout);
	}
	public boolean isLocked() {
		return locked;
	}
	public void close() {
		if (locked) lockMgr.release(resource);
	}
}
