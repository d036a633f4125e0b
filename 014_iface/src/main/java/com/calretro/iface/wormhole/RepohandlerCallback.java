/*
 * Handles a repository callback web request. processParams copies and logs the request fields and
 * rejects the request when Study or Repository is missing. doJob reads those fields, so it relies
 * on processParams having run first. It turns the optional mount names into RemoteMountPoint
 * objects for the calling device and passes everything to the Wormhole singleton.
 */
package com.calretro.iface.wormhole;

import com.calretro.pacs.wormhole.Wormhole;
import com.calretro.pacs.wormhole.mounts.RemoteMountPoint;

import mellevex.util.Helper;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RepohandlerCallback extends WormholeOperation<RepohandlerCallbackResponse> 
{
	private static final Logger logger = LogManager.getLogger(RepohandlerCallback.class);
	
	RepohandlerCallbackRequest request;
	String repoPath;
	String mount;
	String study;
	boolean isDirty;
	String oldMount;
	
	public RepohandlerCallback(WebServiceContext wsContext, RepohandlerCallbackRequest request) 
	{
		super(wsContext, request.getTransaction(), RepohandlerCallbackResponse.class);
		this.request = request;
    }
	
	@Override
	RepohandlerCallbackResponse processParams() 
	{
		logger.info("RepohandlerCallback request BUU2 was received from " + clientIP);
		logParam(logger, transactionID, "Transaction ID");
		repoPath = request.getRepository();
		mount = request.getRepoMount();
		study = request.getStudy();
		// RepoDirty is optional; a missing value counts as not dirty
		isDirty = Boolean.TRUE.equals(request.isRepoDirty());
		oldMount = request.getRepoOldMount();
		
		logParam(logger, repoPath, "Repository");
		logParam(logger, mount, "Repo Mount");
		logParam(logger, study, "Study");
		logParam(logger, isDirty, "Dirty");
		logParam(logger, oldMount, "Repo OldMount");
		
		// A non-null response reports the missing parameter, while the null returned below means
		// the parameters passed.
		if (study == null || repoPath == null)
		{
			return responseBuilder.error("A mandatory parameter is missing (Study or Repopath)", logger);
		}
		
		Helper.DEBUG("RepohandlerCallback processParams return null, correct");
		
		return null;
	}

	@Override
	RepohandlerCallbackResponse doJob() 
	{
		
		Helper.DEBUG("RepohandlerCallbackResponse doJob runs");
		
		Boolean result = false;
		
		try 
		{
			// A missing mount or old mount is passed on as null rather than rejected, and a
			// failing RemoteMountPoint constructor lands in the catch below.
			RemoteMountPoint mountPoint = (mount == null ? null : new RemoteMountPoint(device, mount));
			RemoteMountPoint oldMountPoint = (oldMount == null ? null : new RemoteMountPoint(device, oldMount));
			
			result = Wormhole.getWormhole().repohandlerCallback(device, repoPath, mountPoint, study, isDirty, oldMountPoint); 
		} 
		catch (Exception e) 
		{
			Helper.ERRORLOG(Helper.throwable2String(e));
			responseBuilder.addError(e.getMessage());
		}
		
		// A null or false result gives an error response carrying any message added in the catch.
		// This includes an exception, which leaves result at false.
		return (result == null || !result) ? responseBuilder.error() : responseBuilder.ok();
	}

	@Override
	RepohandlerCallbackResponse fromTransactionAnswer(String answer) {
		// Only the exact text of the OK code rebuilds a response; any other stored answer yields
		// null.
		return (WormholeResponse.ResultCode.OK.name().equals(answer) ? responseBuilder.ok() : null);
	}

	@Override
	String toTransactionAnswer(RepohandlerCallbackResponse result) {
		// The response's result string is what is kept as the transaction answer that
		// fromTransactionAnswer later reads back.
		return result.getResult();
	}
	
}
