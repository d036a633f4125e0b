/*
 * Handle for one LockMgrShared entry, counting its holders from one. close calls releaseLock,
 * which decrements the count and removes the entry at zero.
 */
package mellevex.util;

public class LockedResourceShared implements  AutoCloseable {
	String resource;
	LockMgrShared lockMgr;
	int lockCount;
	boolean exclusive;
	LockedResourceShared(LockMgrShared lockManager, String resource, boolean exclusive) {
		this.lockMgr = lockManager;
		this.resource = resource;
		this.lockCount = 1;
		this.exclusive = exclusive;
	}
	public void incShared() {
		lockCount++;
	}
	public int decrementCount() {
		return --lockCount;
	}

	public void close() {
		lockMgr.releaseLock(this);
	}

}
