/*
 * Splits a batch of studies across worker ImportThreads and runs them in parallel. The constructor
 * checks the version and the study count and creates the workers. newStudy creates each Study and
 * deals it to the workers in round robin. importStudies runs every worker on a fixed pool, waits
 * for each one, and merges their per-study results in worker order.
 */
package com.calretro.pacs.wormhole.migrate;

import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.wormhole.WormholeException;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.IMProperties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StudyImporter {
	static final int DEFAULT_NUM_THREADS = 4 ;
	static final boolean DEFAULT_USE_COMMON_CONNECTION = false ;
	Logger logger = LogManager.getLogger(StudyImporter.class) ;
	Version version ;
	int numThreads = DEFAULT_NUM_THREADS ;
	boolean useCommonConnection = DEFAULT_USE_COMMON_CONNECTION;
	List<ImportThread> threads ;
	int studyCount = 0 ;

	public StudyImporter( String version, int numStudies ) throws WormholeException, IllegalArgumentException {
		this.version = Version.fromVersionString(version) ;
		if( this.version == null ) {
			throw new WormholeException("Unsupported version '" + version + "' for study import") ;
		}
		if( numStudies <= 0 ) {
			throw new IllegalArgumentException("Study count expected to be at least 1") ;
		}
		// NumThreads in import.cfg replaces the default of 4 when it parses to a positive number.
		// A missing, non-numeric or non-positive value is ignored.
		IMProperties config = IMEnv.getConfigProperties(IMEnvBase.getEnv("SHARED_VAR") + "/wormhole/import.cfg") ;
		if( config != null ) {
			try { 
				int n = Integer.parseInt(config.getProperty("NumThreads")) ;
				if( n > 0 ) {
					numThreads = n ;
				}			} catch( Throwable th ) { }
		}
		// There are never more workers than studies: with 2 studies and 4 threads, only 2 workers
		// exist.
		if( numStudies < numThreads ) {
			numThreads = numStudies ;
		}
		threads = new ArrayList<ImportThread>(numThreads) ;
		for( int i = 0; i < numThreads; i++ ) {
			// Capacity hint for each worker: 10 studies over 4 threads gives 10/4+1 = 3.
			threads.add(new ImportThread(numStudies / numThreads + 1)) ;
		}
	}

	public Study newStudy(String uid) throws com.calretro.pacs.wormhole.WormholeException {
		Study study = null ;
		switch(version) {
		case V7 :
			study = new Study(uid) ;
			break ;
		}
		if( study == null ) {
			throw new com.calretro.pacs.wormhole.WormholeException("Unhandled version '" + version + "' for study import") ;
		}

		// Round robin: with 3 workers, the fourth study (studyCount 3) goes to worker 0.
		threads.get(studyCount % numThreads).addStudy(study);
		studyCount++ ;
		return study ;
	}

	public Map<String,Boolean> importStudies(Session session, OriginDevice device) {
		LinkedHashMap<String,Boolean> result = new LinkedHashMap<>() ;
		logger.info("importStudies called - num threads: " + numThreads + "; use common connection: " + useCommonConnection) ;
		RegistrationDBConnector rdbc = null ;
		
		try {
			ExecutorService threadPool = Executors.newFixedThreadPool(numThreads,
					new ThreadFactory() {
				private final AtomicInteger threadNumber = new AtomicInteger(1);
				public Thread newThread(Runnable r) {
					return new Thread(r, "whimport-" + threadNumber.getAndIncrement());
				}
			});
			try {
				List<Future<Boolean>> futures = new ArrayList<Future<Boolean>>(numThreads) ;
				for( ImportThread thread : threads ) {
					thread.setSession(session);
					thread.setDevice(device) ;
					// The future only signals completion. Its TRUE value is not the import
					// outcome, which is read from each worker's result map.
					futures.add(threadPool.submit(thread, Boolean.TRUE));
				}
				for( Future<Boolean> future : futures ) {
					future.get() ;
				}
			} catch( InterruptedException | ExecutionException e ) {
				logger.catching(e);
			} finally {
				threadPool.shutdownNow();
			}

			for( ImportThread thread : threads ) {
				for( Study study : thread.getStudies() ) {
					result.put(study.getUid(), thread.getResult().getOrDefault(study.getUid(), Boolean.FALSE)) ;
				}
			}
		} finally {
			if( rdbc != null ) {
				rdbc.releaseResource();
			}
		}		
		return result ;
	}
}
