/*
 * Handles a repository-handler callback. processParams copies the repository path, mount, study,
 * dirty flag and old mount from the request into fields, and rejects the request if the study or
 * repository path is missing. doJob turns each mount that is given into a remote mount point for
 * the calling device and passes everything to the wormhole singleton. Because doJob reads only the
 * fields set by processParams, processParams has to run first.
 */
package com.calretro.iface.wormhole;

import com.calretro.pacs.wormhole.Wormhole;
import com.calretro.pacs.wormhole.mounts.RemoteMountPoint;

import mellevex.util.Helper;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RepohandlerCallback extends WormholeOperation<RepohandlerCallbackResponse>{
	
	private final static Logger logger = LogManager.getLogger(RepohandlerCallback.class);
	
	/**
	 * The request and the values copied from it; mount and oldMount may stay null, and doJob then
	 * passes null mount points.
	 */
	RepohandlerCallbackRequest	request;
	String repoPath;
	String mount;
	String study;
	boolean isDirty;
	String oldMount;
	
	public RepohandlerCallback(WebServiceContext wsContext, RepohandlerCallbackRequest request) {
		
		super(wsContext,request.getTransaction(), RepohandlerCallbackResponse.class);
		this.request = request;
	}


	@Override
	RepohandlerCallbackResponse processParams() {
		
		repoPath = request.getRepository();
		mount = request.getRepoMount();
		study = request.getStudy();
		isDirty = request.isRepoDirty();
		oldMount = request.getRepoOldMount();
		
		logger.info("RepohandlerCallback request was received from "+clientIP+", repopath:"+repoPath+", mount:"+mount+", study:"+study+", isDirty:"+isDirty+", oldmount:"+oldMount);
		logParam(logger,transactionID,"Transaction ID");
	
		// Mount and old mount are optional, so only study and repository path are checked here.
		if (study == null || repoPath == null) {
			return responseBuilder.error("A mandatory parameter is missing (Study or Repopath)", logger);
		}
		Helper.DEBUG("RepohandlerCallback processParams return null, correct");
		// Null is returned when the checks pass; a failed check returns an error response instead.
		return null;	
	}
	
	@Override
	RepohandlerCallbackResponse doJob() {
	
		Helper.DEBUG("RepohandlerCallbackResponse doJob runs");
		
		// Starts as FALSE so that an exception from any step leaves the call failed, and the
		// response carries the exception message added in the catch block.
		Boolean result=Boolean.FALSE;
		try {
			RemoteMountPoint mountPoint;
	        if (mount == null) { mountPoint = null; }
	        else {
	            mountPoint = new RemoteMountPoint(device,mount);
	        }

	        RemoteMountPoint oldMountPoint;
	        if (oldMount == null) { oldMountPoint = null; }
	        else {
	        	oldMountPoint = new RemoteMountPoint(device,oldMount);
	        }
	        
	        result = Wormhole.getWormhole().repohandlerCallback(device, repoPath, mountPoint, study, isDirty, oldMountPoint);
	        
		} catch (Exception e) {
			Helper.ERRORLOG(Helper.throwable2String(e));
			responseBuilder.addError(e.getMessage());
		}	
		// A null result from the wormhole is treated as failure, just like FALSE.
		if(result!=null && result) return responseBuilder.ok();
		else return responseBuilder.error(); 
		
	}
	
	@Override
	RepohandlerCallbackResponse fromTransactionAnswer(String answer) {
		// Only the exact OK result-code name is rebuilt into an ok response; any other answer,
		// null included, gives null.
		if (WormholeResponse.ResultCode.OK.name().equals(answer)) return responseBuilder.ok();
		else return null;
	}

	@Override
	String toTransactionAnswer(RepohandlerCallbackResponse result) {	
		return result.getResult();
	}

	
}
