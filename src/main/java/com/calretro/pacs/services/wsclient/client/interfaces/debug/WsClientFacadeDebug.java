/*
 * Decorates another WsClientFacade with debug logging. Each method opens a
 * WsClientFacadeDebugLogger labelled with the method name and its arguments, then forwards the
 * call unchanged to the wrapped facade. It records either the return value or the thrown
 * exception, then returns or rethrows exactly what the delegate produced. The logger sits in a
 * try-with-resources block, so it is closed on both the success and the failure path.
 */
package com.calretro.pacs.services.wsclient.client.interfaces.debug;

import com.calretro.pacs.connector.DebugLogger;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.PermanentDeleteOper;
import com.calretro.pacs.services.wsclient.client.interfaces.ValidatorResult;
import com.calretro.pacs.services.wsclient.client.interfaces.WsClientFacade;
import com.calretro.pacs.services.wsclient.client.interfaces.WsException;

public class WsClientFacadeDebug implements WsClientFacade {

	/**
	 * Delegate that does the real work; it may be the local service or an RMI client built by
	 * WsClientCaller.
	 */
	private WsClientFacade facade;

	public WsClientFacadeDebug(WsClientFacade facade) {
		this.facade = facade;
	}

	@Override
	public ValidatorResult validate(ReplicaDevice replicaDevice) {
		
        // Arguments are recorded in parameter order before the delegate runs, and the chain ends
        // with call(). The logger is closed when the outer try exits, which is after the inner
        // block has logged the result or the exception.
        try (WsClientFacadeDebugLogger logger = DebugLogger.Get(WsClientFacadeDebugLogger.class).method("WsClientFacade.validate").param(replicaDevice).call()) {
            
        	try {
            
        		ValidatorResult ret = facade.validate(replicaDevice);            
        		// The return value is recorded with the same param method used for arguments, and
        		// only after the delegate returns normally.
        		logger.param(ret);
            
            	return ret;
        	
        	} catch (Throwable e) {
        		logger.exception(e);
        		throw e;
        	}
        }
		
	}

	@Override
	public Boolean storeDicomObject(String callingAeTitle, ReplicaDevice replicaDevice, String studyUid, String seriesUid) throws WsException {
		
        try (WsClientFacadeDebugLogger logger = DebugLogger.Get(WsClientFacadeDebugLogger.class).method("WsClientFacade.storeDicomObject").param(callingAeTitle).param(replicaDevice).param(studyUid).param(seriesUid).call()) {
            
        	try {
            
        		Boolean ret = facade.storeDicomObject(callingAeTitle, replicaDevice, studyUid, seriesUid);            
        		logger.param(ret);
            
            	return ret;
        	
        	} catch (Throwable e) {
        		logger.exception(e);
        		throw e;
        	}
        }
		
	}

	@Override
	public Boolean repohandlerCallback(String callingHostname, ReplicaDevice replicaDevice, String studyUid, String targetArchiveRoot) throws WsException {

		
        try (WsClientFacadeDebugLogger logger = DebugLogger.Get(WsClientFacadeDebugLogger.class).method("WsClientFacade.repohandlerCallback").param(callingHostname).param(replicaDevice).param(studyUid).param(targetArchiveRoot).call()) {
            
        	try {
            
        		Boolean ret = facade.repohandlerCallback(callingHostname, replicaDevice, studyUid, targetArchiveRoot);            
        		logger.param(ret);
            
            	return ret;
        	
        	} catch (Throwable e) {
        		logger.exception(e);
        		throw e;
        	}
        }
		
	}

	@Override
	public Boolean deleteStudy(String callingHostname, ReplicaDevice replicaDevice, String workingDirectory, String directoryPath, PermanentDeleteOper permDeleteOper, String deleteDate, String deleteTime) throws WsException {
				
        try (WsClientFacadeDebugLogger logger = DebugLogger.Get(WsClientFacadeDebugLogger.class).method("WsClientFacade.deleteStudy").param(callingHostname).param(replicaDevice).param(workingDirectory).param(directoryPath).param(permDeleteOper).param(deleteDate).param(deleteTime).call()) {
            
        	try {
            
        		// All seven arguments, including the date and time strings, pass through as given;
        		// this class neither checks nor converts them.
        		Boolean ret = facade.deleteStudy(callingHostname, replicaDevice, workingDirectory, directoryPath, permDeleteOper, deleteDate, deleteTime);            
        		logger.param(ret);
            
            	return ret;
        	
        	} catch (Throwable e) {
        		logger.exception(e);
        		throw e;
        	}
        }
		
	}

	/**
	 * Arguments are forwarded by position. The parameter names here differ from the interface's
	 * names (jc, seriesUid, sopUid), but the order is the same.
	 */
	@Override
	public Boolean cleanupObject(String workingDirectory, ReplicaDevice replicaDevice, String series, String object) throws WsException {

        try (WsClientFacadeDebugLogger logger = DebugLogger.Get(WsClientFacadeDebugLogger.class).method("WsClientFacade.cleanupObject").param(workingDirectory).param(replicaDevice).param(series).param(object).call()) {
            
        	try {
            
        		Boolean ret = facade.cleanupObject(workingDirectory, replicaDevice, series, object);            
        		logger.param(ret);
            
            	return ret;
        	
        	} catch (Throwable e) {
        		logger.exception(e);
        		throw e;
        	}
        }

	}

	@Override
	public Boolean cleanupStudy(String workingDirectory, ReplicaDevice replicaDevice, String directoryPath) throws WsException {

        try (WsClientFacadeDebugLogger logger = DebugLogger.Get(WsClientFacadeDebugLogger.class).method("WsClientFacade.cleanupStudy").param(workingDirectory).param(replicaDevice).param(directoryPath).call()) {
            
        	try {
            
        		Boolean ret = facade.cleanupStudy(workingDirectory, replicaDevice, directoryPath);            
        		logger.param(ret);
            
            	return ret;
        	
        	} catch (Throwable e) {
        		logger.exception(e);
        		throw e;
        	}
        }

	}

}
