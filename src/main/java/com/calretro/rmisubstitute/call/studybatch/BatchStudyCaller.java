package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.RmiSubstituteCall;
import com.calretro.rmisubstitute.iface.RmiDotcomHelper;
import com.calretro.rmisubstitute.iface.RmiHelper;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * manages calls that accept study lists by sending several calls to peers
 */
public class BatchStudyCaller {

	/**
	 * general helper
	 */
    protected static final RmiHelper HELPER = RmiSubstituteStub.getHelper();
    /**
     * device and topology helper
     */
    protected static final RmiDotcomHelper DOTCOMHELPER = RmiSubstituteStub.getDotcomHelper(); 

    
    /**
     * set with synchronized adding, used to collect exceptions from the worker threads
     */
    private static class LimitedConcurrentHashSet<T> extends HashSet<T> {
    	/**
    	 * Only add is synchronized; makeCall reads the set only after all threads have been
    	 * joined.
    	 */
    	private static final long serialVersionUID = 1L;
    	/**
    	 * @see java.util.HashSet#add(java.lang.Object)
    	 */
    	public synchronized boolean add(T t) {
    		return super.add(t);
    	}
    }
	
	/**
	 * how to determine owner of a study
	 */
	public enum OWNERLOCATOR {
		/**default behavior*/
		STORESTATEONLY,
		/**look up the hubs of the studies in the database first*/
		PREFERDB}

	/**
	 * same as {@link #makeCall(RMIContext, String[], AbstractStudyExecutable) makeCall}, with the results combined by the call
	 * @param <T> any type
	 * @param context net request info
	 * @param allStudies all relevant studies
	 * @param theCall the call that allowes multiprocessing
	 * @return the combined result
	 */
	public static <T extends Serializable> T makeCallCombined(RMIContext context, String[] allStudies, AbstractStudyExecutable<T> theCall) throws Exception {
		return theCall.combineResults(makeCall(context, allStudies, theCall));
	}

	/**
	 * call a help that controlls the data, if theCall is executed on the node we are currently running on, it is executed locally
	 * @param <T> any type
	 * @param context net request info
	 * @param allStudies all relevant studies
	 * @param theCall the call that allowes multiprocessing
	 * @return each result from each hub
	 */
	public static <T extends Serializable> Map<String , T> makeCall(RMIContext context, String[] allStudies, AbstractStudyExecutable<T> theCall) throws Exception {
		final AbstractStudyExecutable<T> executable = theCall;
		Map<String, Vector<String>> hubStudies = new TreeMap<String, Vector<String>>();
		Set<String> localStudies = new HashSet<String>();
		Properties ownerDevPrp = null;
		
		// The database lookup is made once for the whole batch; studies it does not resolve fall
		// back to the per-study lookup below.
		if (DOTCOMHELPER.isSelfDbOnly() && OWNERLOCATOR.PREFERDB == theCall.getOwnerLocatorMode()) {
			ownerDevPrp = DOTCOMHELPER.getHubsFromDB(context, allStudies);
		}

		String selfId = DOTCOMHELPER.getSelfDeviceID();
		for (String study : allStudies) {
            // HUB calls on a node that is not database-only, and OBJECTTABLE calls on a node that
            // has an object table, run every study locally without any routing.
            if (AbstractStudyExecutable.ExecType.HUB.equals(theCall.m_type) && !DOTCOMHELPER.isSelfDbOnly()
            		|| AbstractStudyExecutable.ExecType.OBJECTTABLE.equals(theCall.m_type) && !DOTCOMHELPER.isSelfObjectless()) {
                localStudies.add(study);
            } else {
				String targetDev = null;
				if (ownerDevPrp != null) {
					String hub = ownerDevPrp.getProperty(study); 
					if (hub != null && hub.length() > 0) {
						targetDev = DOTCOMHELPER.getServerNameTowards(hub);
					}
				}
				if (targetDev == null) {
					try {
						// Non-OWNER calls send orders to the first child from the database, which
						// fails with an exception if there are no children.
						if (AbstractStudyExecutable.ExecType.OWNER.equals(theCall.m_type) || !HELPER.isOrder(study)) { 
							targetDev = DOTCOMHELPER.getDeviceTowardOwner(study, theCall.logMissing());
						} else {
							targetDev = DOTCOMHELPER.getChildrenFromDB()[0];
						}
					} catch (Exception e) {
						// With proceedWithPartial the study is dropped silently and is absent from
						// every result.
						if (theCall.proceedWithPartial()) {
							continue;
						} else {
							throw e;
						}
					}
				}

				// For non-OWNER types a null target becomes a map key of its own and is invoked as
				// a peer.
				if (AbstractStudyExecutable.ExecType.OWNER.equals(theCall.m_type) && (targetDev == null || targetDev.equals(selfId))) {
	            	localStudies.add(study);
				} else {
					Vector<String> tmp = hubStudies.get(targetDev);
					if (tmp == null) {
						tmp = new Vector<String>();
						hubStudies.put(targetDev, tmp);
					}
					tmp.add(study);
				}
			}
        }
		
		
		Set<Thread> threads = new HashSet<Thread>();
		final Set<Exception> exceptions = new LimitedConcurrentHashSet<Exception>();
		Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread th, Throwable ex) {
				exceptions.add((Exception) ex.getCause());
			}
		};
		
		final Map<String,T> res = new ConcurrentHashMap<String,T>();
		
		final RMIContext context1 = context;
		List<String> contextDevices = context1.getDevices();
		Iterator<String> i = hubStudies.keySet().iterator();
		while (i.hasNext()) {
			final String hub = i.next(); 
			
			// A hub already on the device path of this request would send the call back around the
			// chain, so it is recorded as an error instead of being called.
			if (contextDevices.contains(hub)) {
				String msg = "Loop detected by BatchStudyCaller. "
							+"Call="+executable.getCallName()
							+", devices: "+HELPER.toString(contextDevices)+"->"+hub
							+", studies: "+HELPER.toString(hubStudies.get(hub));
				HELPER.ERRORLOG(msg);
				// Collected exceptions are never rethrown here; the caller gets whatever results
				// arrived, with failed hubs missing from the map.
				exceptions.add(new LocalException(msg));
			} else {
				final String[] studies = hubStudies.get(hub).toArray(new String[0]);
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							RmiSubstituteCall.CallStatus cs = executable.getStatus(hub);
							if (cs == RmiSubstituteCall.CallStatus.MISSING) {
								res.putAll(executable.handleMissingBatchCall(context1, hub));
							} else if (cs == RmiSubstituteCall.CallStatus.DOWNGRADE) {
								res.putAll(executable.callDowngraded(context1, hub, studies));
							} else {
								res.putAll(doInvoke(context1, hub, studies, executable));
					}
						} catch (Exception e) {
							// Wrapping makes the uncaught handler's getCause() yield an
							// RMIException.
							if (e instanceof RMIException) {
								throw new RuntimeException(e);
							} else {
								throw new RuntimeException(new RMIException(e));
							}
						}
					}});
				t.setUncaughtExceptionHandler(exceptionHandler);
				threads.add(t);
				t.start();
			}
		}
		
		// The local part runs on the calling thread while the remote threads work, so local and
		// remote time overlap.
		if (localStudies.size() > 0) {
			// Keyed by the own device ID, so a remote hub with the same ID would be overwritten.
			res.put(DOTCOMHELPER.getSelfDeviceID(), 
					theCall.cloneFor(localStudies.toArray(new String[localStudies.size()])).run(context));
		}
		
		for (Thread t : threads) {
			try {
				t.join();
			} catch (InterruptedException e) {
				HELPER.defaultCatch(e);
			}
		}
		return res;
	}




	/**
	 * hook to distribute on several machines
	 */
	static <T extends Serializable> Map<String, T> doInvoke(RMIContext context, String peer, String[] studies, AbstractStudyExecutable<T> executable) 
			throws ClassNotFoundException, SQLException, LocalException, IOException, RMIException {
		@SuppressWarnings("unchecked")
		Map<String, T> res = (Map<String, T>) RMISubstituteCore.invokeThere(context, peer, BatchStudyCaller.class, "makeCall", new Object[]{studies, executable},"/"+executable.getCallName());
		return res;
	}

}
