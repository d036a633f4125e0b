/*
 * Takes a lock on a named resource through lockFirstTime on the connector's lDB(), retrying with
 * random sleeps of 15 to 35 ms until the call succeeds or the time budget is spent. The
 * constructor does the locking and throws TimeoutException on failure, so an instance that exists
 * holds the lock. close hands the stored id to releaseLock and logs whether anything was removed.
 */
package mellevex.util;

import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.exception.IMException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

public class LockSimpleGlobal implements AutoCloseable {
	RegistrationDBConnector rdbc = null;
	String id = null;
	String actor = null;
	String resource = null;

	public LockSimpleGlobal(RegistrationDBConnector rdbc, String resource, String actor, int timeOut_ms ) throws TimeoutException, IMException {
		this.rdbc = rdbc;
		this.resource = resource;
		this.actor = actor;
		tryLock(timeOut_ms);
	}
	
	private void tryLock(int timeoutMillis) throws TimeoutException, IMException {
		long sleepMillis;
		long counterMillis = 0;
		String tryID = resource;
		Helper.DEBUG("LocksimpleGlobal - trylock " + resource + " [" + timeoutMillis + "] ( (" + actor + ")");
		// Only the sleep time counts against the budget, not the time spent inside lockFirstTime.
		// A timeout of zero or less makes no attempt at all and throws at once.
		while (null == id && counterMillis < timeoutMillis) {
			// The resource name is used as the lock id, and the actor is passed with the LSG_
			// prefix.
			if (this.rdbc.lDB().lockFirstTime(tryID, resource, "LSG_" + actor, 0)) {
				Helper.DEBUG("LocksimpleGlobal - locked " + resource + " [" + counterMillis + "/" + timeoutMillis + "] ( (" + actor + ")");
				this.id = tryID;
				return;
			}
			sleepMillis = Math.round(Math.random()*20+15);
			try { Thread.sleep(sleepMillis); } catch (InterruptedException e) { }
			counterMillis += sleepMillis;
		}
		Helper.DEBUG("LocksimpleGlobal - timeout " + resource + " [" + timeoutMillis + "] (" + actor + ")");
		throw new TimeoutException("LockSimpleGlobal timeout resource: " + resource);
	}
	

	public void close() throws IMException {
		// id is set only after a successful lockFirstTime, so an instance that never got the lock
		// releases nothing.
		if (null != id) {
			Helper.DEBUG("LocksimpleGlobal - tryrelease " + resource + " (" + actor + ")");
			boolean wasremoved = this.rdbc.lDB().releaseLock(id);
			if (wasremoved)
				Helper.DEBUG("LocksimpleGlobal - released " + resource + " (" + actor + ")");
			else
				Helper.ERRORLOG("LocksimpleGlobal - FAILEDrelease " + resource + " (" + actor + ")");
			
		}
	}
	
	public static void main(String[] args) {

		String resource;
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance();) {
			resource = reader.readLine();
			System.out.println("Attempting to lock " + resource);
			try (LockSimpleGlobal lock = new LockSimpleGlobal(rdbc, resource, "main", 3000)) {
				System.out.println("Success! ...enter anything to unlock");
				reader.readLine();
			}; 
		} catch (Exception e1) {	 
			e1.printStackTrace();
		}			

	}

}
