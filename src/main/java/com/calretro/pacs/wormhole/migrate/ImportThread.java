/*
 * Runs one batch of studies on one worker. StudyImporter adds the studies and sets the session and
 * device before it submits the batch. run then imports each study in turn, sharing one
 * RegistrationDBConnector that stays open for the whole batch. Each study's uid is mapped to true
 * or false in a result map, which StudyImporter reads after the run.
 */
package com.calretro.pacs.wormhole.migrate;

import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.RegistrationDBConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportThread implements Runnable {
	Logger logger = LogManager.getLogger(ImportThread.class);
	private Session session ;
	private OriginDevice device;
	private List<Study> studies;
	private Map<String,Boolean> result = new HashMap<String,Boolean>() ;
	
	ImportThread(int size) {
		this.studies = new ArrayList<Study>(size) ;
	}

	public void setSession(Session session) { this.session = session ; }

	public void setDevice(OriginDevice device) { this.device = device ; }

	public void addStudy(Study study) { this.studies.add(study) ; }

	public Map<String,Boolean> getResult() { return result ; }

	public List<Study> getStudies() { return studies ; }
	
	@Override
	public void run() {
		try(RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
			for( Study study : studies ) {
				try {
					study.importStudy(rdbc);
					result.put(study.getUid(), true) ;
					study.infoLog(session, device);
				} catch( Throwable th ) {
					logger.catching(th);
					result.put(study.getUid(), false) ;
					study.errorLog(session, device);
				}
			}
		} 
	}
}
