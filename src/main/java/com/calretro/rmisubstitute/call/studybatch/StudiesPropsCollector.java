/*
 * Gathers lock info, study state and fingerprints for studies grouped by property type. Each study
 * is routed to the device toward its owner, or handled here when there is none. The same call is
 * sent to every peer on its own SPCThread while local lookups run on the calling thread. Failures
 * are recorded per type and study in the SPCResult instead of being thrown, and the peer results
 * are merged in after each thread is joined.
 */
package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSimpleCall;
import com.calretro.rmisubstitute.iface.RmiSubstitutePhoneBook;
import com.calretro.rmisubstitute.param.SPCResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * collects study properties (lock state, study state, fingerprint), locally or
 * from the peers towards the owners of the studies
 */
public class StudiesPropsCollector extends AbstractSimpleCall<SPCResult> {
	
	/**
	 * fetches the properties from one peer; on failure every requested study gets an error
	 */
	private static class SPCThread extends Thread {

		private final RMIContext m_context;
		private final String m_peerID;
		private final HashMap<PROPTYPES, HashSet<String>> m_studies;
		/**
		 * This field is written by the thread's run and read by the caller only after join, which
		 * makes the write visible.
		 */
		SPCResult m_result;

		SPCThread(RMIContext context, String peerID, HashMap<PROPTYPES, HashSet<String>> studies) {
			m_context = context;
			m_peerID = peerID;
			m_studies = studies;
		}
		
		@Override
		public void run() {
			// If the remote call fails, every study sent to this peer gets the same wrapped error,
			// so the caller still gets an entry per requested study.
			try {
				m_result = RMISubstituteCore.invokeThere(m_context, m_peerID,
						new StudiesPropsCollector(m_studies));
			} catch (Exception e) {
				m_result = new SPCResult();
				final RMIException exc = new RMIException(e);
				for(PROPTYPES pt : m_studies.keySet()) {
					for(String study : m_studies.get(pt)) {
						m_result.addError(pt, study, exc);
					}
				}
				HELPER.ERRORLOG(HELPER.toString(e));
			}
		}
	}

	private static final long serialVersionUID = 1L;

	/** callname */
	public static final String CALLNAME = "StudiesPropsCollector";

	/**
	 * property types
	 */
	public enum PROPTYPES { 
		/** the lock descriptor */
		LOCKSTATE, 
		/** the study state */
		STUDYSTATE, 
		/** the fingerprint */
		FINGERPRINT };
	private static final RmiSubstitutePhoneBook PHONEBOOK = 
			RmiSubstituteStub.getPhonebook();
	

	/**
	 * A null study still registers the property type, with an empty set.
	 */
	private static void addToLocalMap(Map<PROPTYPES, Set<String>> map, PROPTYPES propType, String study) {
		Set<String> studies = new HashSet<String>();
		if (study != null) {
			studies.add(study);
		}
		addToLocalMap(map, propType, studies);
	}

	/**
	 * The set for a type is created on first use, and later calls add to it.
	 */
	private static void addToLocalMap(Map<PROPTYPES, Set<String>> map, PROPTYPES propType, Set<String> studies) {
		if (!map.containsKey(propType)) {
			map.put(propType, new HashSet<String>());
		}
		map.get(propType).addAll(studies);
	}
	
	/**
	 * Builds a two-level map (peer, then property type, then studies), so each peer receives one
	 * call covering all its types.
	 */
	private static void addToRemoteMap(Map<String, HashMap<PROPTYPES, HashSet<String>>> map, String proxyID, PROPTYPES propType, String study) {
		// prepare hash for hub
		if (! map.containsKey(proxyID)) {
			map.put(proxyID, new HashMap<PROPTYPES,HashSet<String>>());
		}
		// shortcut to the hash
		Map<PROPTYPES, HashSet<String>> map0 = map.get(proxyID);
		// prepare sub-hash for property
		if (! map0.containsKey(propType)) {
			map0.put(propType, new HashSet<String>());
		}
		// add study to sub-hash
		map0.get(propType).add(study);
	}
	
	private HashMap<PROPTYPES,HashSet<String>> m_studies;
	
	/**
	 * constructor
	 * @param studies the studies to query, per property type
	 */
	public StudiesPropsCollector(HashMap<PROPTYPES,HashSet<String>> studies) {
		m_studies = studies;
	}

	/**
	 * {@inheritDoc}
	 */
	public SPCResult run(RMIContext context) throws Exception {
		SPCResult res = new SPCResult();
		Map<String, HashMap<PROPTYPES, HashSet<String>>> remoteStuff = new HashMap<String, HashMap<PROPTYPES,HashSet<String>>>();
		Map<PROPTYPES, Set<String>> localStuff = new HashMap<PROPTYPES, Set<String>>();

		Set<PROPTYPES> propTypes = m_studies.keySet();
		Properties proxyIDCache = new Properties();
		for(PROPTYPES propType : propTypes) {
			Set<String> studySet = m_studies.get(propType);
			// An empty request only registers the type locally, and the local loop then has no
			// study to look up for it.
			if (studySet.isEmpty()) {
				addToLocalMap(localStuff, propType, (String)null);
			}
			// On a node that is not objectless, fingerprints are read locally for every study,
			// without any owner lookup.
			if (PROPTYPES.FINGERPRINT == propType && !DOTCOMHELPER.isSelfObjectless()) {
				addToLocalMap(localStuff, PROPTYPES.FINGERPRINT, studySet);
				continue;
			}
			for(String study : studySet) {
				// The cache means a study requested for several types triggers only one owner
				// lookup. A null device is stored as an empty string because Properties, a
				// Hashtable, rejects null values.
				if (! proxyIDCache.containsKey(study)) {
					String proxyID = DOTCOMHELPER.getDeviceTowardOwner(study, true);
					proxyIDCache.put(study, proxyID==null? "" : proxyID);
				}
				String proxyID = proxyIDCache.getProperty(study);
				// An empty entry means no device toward the owner, so the study is handled on this
				// node.
				if ("".equals(proxyID)) {
					addToLocalMap(localStuff, propType, study);
				} else {
					addToRemoteMap(remoteStuff, proxyID, propType, study);
				}
			}
		}
		
		// Remote threads start before the local lookups so that the two run concurrently.
		Set<SPCThread> remoteThreads = new HashSet<StudiesPropsCollector.SPCThread>(); 
		Set<String> peers = remoteStuff.keySet();
		for (String peer : peers) {
			SPCThread t = new SPCThread(context, peer, remoteStuff.get(peer));
			remoteThreads.add(t);
			t.start();
		}
		
		propTypes = localStuff.keySet();
		HELPER.DEBUG(DOTCOMHELPER.getSelfDeviceID()+" will process "+HELPER.toString(localStuff));
		for(PROPTYPES propType : propTypes) {
			for (String study : localStuff.get(propType)) {
				// Each lookup has its own try block, so one failing study is recorded as an error
				// without stopping the others.
				try {
					switch(propType) {
					case LOCKSTATE:
						res.m_lockDescriptorMap.put(study, 
								PHONEBOOK.studyGetLockInfo(context, study));
						break;
					case FINGERPRINT:
						res.m_fingerPrintMap.put(study, 
								PHONEBOOK.studyGetFingerprint(context, study));
						break;
					case STUDYSTATE:
						res.m_studyStateMap.put(study, 
								PHONEBOOK.studyGetState(context, study));
						break;
					default:break;
					}
				} catch(Throwable th) {
					res.addError(propType, study, new RMIException(th));
				}
			}
		}
		
		// Each thread's result is merged only after its join returns. If the join is interrupted,
		// that peer's result is not merged.
		for (SPCThread t : remoteThreads) {
			try {
				t.join();
				res.merge(t.m_result);
			} catch (InterruptedException e) {
				HELPER.ERRORLOG(HELPER.toString(e));
			}
		}
		
		return res;
		
	}

	/**
	 * {@inheritDoc}
	 */
	public String getCallName() { return CALLNAME; }
}
