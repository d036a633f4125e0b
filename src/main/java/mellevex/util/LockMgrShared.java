/*
 * Grants named in-process locks that are either exclusive or shared, and keeps them in one map
 * guarded by the manager's monitor. lock calls trylock over and over, with short random sleeps,
 * until it succeeds or the timeout runs out. Each returned LockedResourceShared hands itself back
 * through releaseLock when it is closed, and releaseLock drops the entry once its holder count
 * reaches zero.
 */
package mellevex.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeoutException;


public class LockMgrShared {
	HashMap<String,LockedResourceShared> m_objects;
	static Random m_random;
	
	public LockMgrShared() {
		m_objects = new HashMap<String,LockedResourceShared>();
	}

	public synchronized LockedResourceShared trylock(String objectToLock, boolean exclusive) {
	    LockedResourceShared res = m_objects.get(objectToLock);

	    if (res == null) {
	        res =  new LockedResourceShared(this, objectToLock, exclusive);
	        m_objects.put(objectToLock, res);
	        return res;
	    }
	    
	    // An exclusive request against any holder is refused, and so is any request against an
	    // exclusive holder; a shared request on a shared entry always joins it.
	    if (exclusive || res.exclusive) return null;
	    
	  	res.incShared();
    	return res;
	}

	public LockedResourceShared lock(String objectToLock, boolean exclusive, long timeout) throws TimeoutException {
		long remainder = timeout;
		long timeToWait = 0;
		LockedResourceShared res = null;
		while (true) {
			res = trylock(objectToLock, exclusive);
			if (res != null) return res;
			// A timeout of zero or less means a single attempt, so the first refusal throws.
			if (remainder <= 0) throw new TimeoutException("LockedResourceShared");
			try {
				if (timeout > 0) {
					// random back-off between 15 and 34 ms, capped by the remaining time
					int i = m_random.nextInt(20);
					i+=15;
					timeToWait = (remainder > i) ? i : remainder;
				}
				// An interrupt ends the sleep early and is ignored; the loop retries and still
				// subtracts the full planned wait.
				Thread.sleep(timeToWait);
		    } catch(InterruptedException ex) {
		    }
			if (timeout > 0) {
				remainder -= timeToWait;
			}
		}
	}

	synchronized public void releaseLock(LockedResourceShared lockedResource) {
		// The entry is removed only when the last shared holder, or the one exclusive holder,
		// releases it.
		if (0 == lockedResource.decrementCount()) {
			m_objects.remove(lockedResource.resource); 
		}
	}

	public static void main(String[] args) throws TimeoutException, IOException {
		if (args.length < 2) {
			System.out.println("paramters: <t1 mode: x=exclusive, s=shared> <t2 mode>");
			System.exit(-1);
		}
		LockMgrShared mgr = new LockMgrShared();
		// With the arguments x s, thread 1 holds the lock from 0 to about 5000 ms. Thread 2 asks
		// at 1000 ms with a 1000 ms timeout, so it times out; with s s, both threads succeed.
		TestThread t1 = new TestThread(1, mgr, 0,5000,5000,args[0].charAt(0)=='x');
		TestThread t2 = new TestThread(2, mgr, 1000,1000,5000,args[1].charAt(0)=='x');
		t1.start();
		t2.start();
		try {
			t1.join();
			t2.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private static class TestThread extends Thread {
		int id, delay, timeout, hold;
		LockMgrShared mgr;
		boolean exclusive; 
		public TestThread(int id, LockMgrShared mgr, int delay, int timeout, int hold, boolean exclusive) {
			this.id = id;
			this.mgr = mgr;
			this.delay = delay;
			this.timeout = timeout;
			this.hold = hold;
			this.exclusive = exclusive;
		}
		public void run() {
			System.out.println("[" + id + "] delaying " + delay);
			try { Thread.sleep(delay); } catch (InterruptedException e1) { e1.printStackTrace(); }
			System.out.println("[" + id + "] attempting to lock " + (exclusive?"exclusive ":"shared timeout " + timeout));
			try (LockedResourceShared lck = mgr.lock("testthread", exclusive, timeout)) {
				System.out.println("[" + id + "] success!");
				System.out.println("[" + id + "] holding " + hold);
				Thread.sleep(hold);
			} catch(TimeoutException tme) {
				System.out.println("[" + id + "] timeout! ");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	static {
		m_random = new Random();
	}

}
