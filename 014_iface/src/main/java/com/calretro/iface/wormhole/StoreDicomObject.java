/*
 * Handles a store-object web request. processParams copies Study, Object, RepoMount and RepoDirty
 * from the request and rejects it if any of the first three is missing. doJob builds a
 * RemoteMountPoint for the calling device and asks the Wormhole singleton to store the object.
 * Transaction answers round-trip through the response's result string.
 */
package com.calretro.iface.wormhole;

import com.calretro.pacs.wormhole.Wormhole;
import com.calretro.pacs.wormhole.mounts.MountException;
import com.calretro.pacs.wormhole.mounts.RemoteMountPoint;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StoreDicomObject extends WormholeOperation<StoreDicomObjectResponse> 
{
	private static final Logger logger = LogManager.getLogger(StoreDicomObject.class);
	
	StoreDicomObjectRequest request;
	String study;
	String object;
	String mount;
	Boolean repoDirty;
	
	public StoreDicomObject(WebServiceContext wsContext, StoreDicomObjectRequest request) 
	{
		super(wsContext, request.getTransaction(), StoreDicomObjectResponse.class);
		this.request = request;
    }
	
	@Override
	StoreDicomObjectResponse processParams() 
	{
		logger.info("StoreDicomObject request was received from " + clientIP);
		logParam(logger, transactionID, "Transaction ID");
		study = request.getStudy();
		object = request.getObject();
		mount = request.getRepoMount();
		repoDirty = request.isRepoDirty();
		
		logParam(logger, study, "Study");
		logParam(logger, object, "Object");
		logParam(logger, mount, "Repo Mount");
		logParam(logger, repoDirty, "Repo Dirty");
		
		// RepoDirty is left out of this check because it is optional; doJob turns a null value
		// into false.
		if (study == null || object == null || mount == null)
		{
			return responseBuilder.error("A mandatory parameter is missing (Study, Object or RepoMount)", logger);
		}
		
		return null;
	}

	@Override
	StoreDicomObjectResponse doJob() 
	{
		Boolean result = false;
		
		try 
		{
			RemoteMountPoint mountPoint = new RemoteMountPoint(device, mount);
			
			result = Wormhole.getWormhole().storeDicomObject(device, mountPoint, (repoDirty == null ? false : repoDirty), study, object);
		} 
		catch (MountException e) 
		{
			responseBuilder.addError(e.getMessage());
		}
		// For example, a store call returning true gives OK, while false, null or a MountException
		// gives an error.
		return (result == null || !result) ? responseBuilder.error() : responseBuilder.ok();
	}

	@Override
	StoreDicomObjectResponse fromTransactionAnswer(String answer) {
		return (WormholeResponse.ResultCode.OK.name().equals(answer) ? responseBuilder.ok() : null);
	}

	@Override
	String toTransactionAnswer(StoreDicomObjectResponse result) {
		return result.getResult();
	}
	
}
