/*
 * Handles a request to store a DICOM object. processParams copies the study, object, repository
 * mount and dirty flag from the request, and rejects the request unless the study, object and
 * mount are all present. doJob builds a remote mount point for the calling device from the mount
 * and hands the store to the wormhole singleton. doJob reads only the fields that processParams
 * fills.
 */
package com.calretro.iface.wormhole;

import com.calretro.pacs.wormhole.Wormhole;
import com.calretro.pacs.wormhole.mounts.MountException;
import com.calretro.pacs.wormhole.mounts.RemoteMountPoint;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StoreDicomObject extends WormholeOperation<StoreDicomObjectResponse> {

	private final static Logger logger = LogManager.getLogger(StoreDicomObject.class);

	StoreDicomObjectRequest request;
	String study;
	String object;
	String mount;
	/**
	 * Boxed so that a missing dirty flag can be held as null; doJob reads null as false.
	 */
	Boolean repoDirty;	

	public StoreDicomObject(WebServiceContext wsContext, StoreDicomObjectRequest request) {
		
		super(wsContext,request.getTransaction(), StoreDicomObjectResponse.class);
		this.request = request;
	}

	@Override
	StoreDicomObjectResponse processParams() {
		
		study = request.getStudy();
		object = request.getObject();
		mount = request.getRepoMount();
		repoDirty = request.isRepoDirty();
		
		// logging
		logger.info("StoreDicomObject request was received from "+clientIP+", mount:"+mount+", study:"+study+", object:"+object+", isDirty:"+repoDirty);
		logParam(logger,transactionID,"Transaction ID");
		
		// check mandatory
		if (study == null|| object == null|| mount == null) {
			return responseBuilder.error("A mandatory parameter is missing (Study, Object or RepoMount)", logger);
		}
		return null;
	
	}

	@Override
	StoreDicomObjectResponse doJob() {
		Boolean result=Boolean.FALSE;
		// do job
		try {
			RemoteMountPoint mountPoint = new RemoteMountPoint(device,mount);
			boolean isDirty = ((null==repoDirty)?false:repoDirty);
			
    		// Only MountException is caught here; its message is added as an error and the result
    		// stays FALSE.
    		result = Wormhole.getWormhole().storeDicomObject(device, mountPoint, isDirty, study, object);
    	}catch (MountException e) {
        	responseBuilder.addError(e.getMessage());
        }
		// Ok only when the wormhole returns TRUE; FALSE or null gives an error response.
		if(result!=null && result.booleanValue()) return responseBuilder.ok();
		else return responseBuilder.error();  	
	}
	
	@Override
	StoreDicomObjectResponse fromTransactionAnswer(String answer) {
		// Only the OK result-code name is rebuilt into an ok response; any other answer gives
		// null.
		if (WormholeResponse.ResultCode.OK.name().equals(answer)) return responseBuilder.ok();
		else return null;
	}

	@Override
	String toTransactionAnswer(StoreDicomObjectResponse result) {	
		return result.getResult();
	}
}
