/*
 * Exposes the wormhole web-service operations to local callers and turns each remote reply into a
 * simple result. Each method builds a one-shot client object for its operation and calls it. The
 * client builds the request, stamps the transaction id on it and sends it over a per-device port
 * taken from a cache shared by all clients. Only a reply whose result is exactly "OK" counts as
 * success. validate reports failures inside a ValidatorResult, while the Boolean methods log
 * whatever they catch and return false.
 */
package com.calretro.pacs.services.wsclient.service;

import com.calretro.iface.wormhole.RepohandlerCallbackResponse;
import com.calretro.iface.wormhole.StoreDicomObjectResponse;
import com.calretro.iface.wormhole.ValidateResponse;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.PermanentDeleteOper;
import com.calretro.pacs.services.wsclient.client.interfaces.ValidatorException;
import com.calretro.pacs.services.wsclient.client.interfaces.ValidatorResult;
import com.calretro.pacs.services.wsclient.client.interfaces.WsClientFacade;
import com.calretro.pacs.services.wsclient.service.wormhole.CleanupObjectClient;
import com.calretro.pacs.services.wsclient.service.wormhole.CleanupStudyClient;
import com.calretro.pacs.services.wsclient.service.wormhole.DeleteStudyClient;
import com.calretro.pacs.services.wsclient.service.wormhole.RepohandlerCallbackClient;
import com.calretro.pacs.services.wsclient.service.wormhole.StoreDicomObjectClient;
import com.calretro.pacs.services.wsclient.service.wormhole.ValidateClient;
import com.calretro.pacs.wormhole.WormholeException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WsClient implements WsClientFacade {

	/**
	 * Instance logger, used only by the Boolean-returning methods to record whatever they caught.
	 */
	Logger logger = LogManager.getLogger(WsClient.class);

	@Override
	public ValidatorResult validate(ReplicaDevice device) {
		/*
		 * Wrap the exceptions and return a reasonably useful object to
		 * the local context
		 */
		ValidatorResult result = new ValidatorResult();
		// Try-with-resources closes the validator however the block ends, including when call()
		// throws.
		try (ValidateClient validator = new ValidateClient(device);) {
			ValidateResponse response = validator.call();
			String rspCode = response.getResult();
			// A null result, or any code other than "OK", falls to the else branch, so a missing
			// result is reported as remote errors rather than failing with a null pointer.
			if ("OK".equals(rspCode)) {
				/*
				 * Everything worked as expected.
				 */
				result.setGood(true);
			} else {
				/*
				 * The communication worked, but the remote side reported errors.
				 */
				result.setErrors(response.getErrorMessage());
			}
		} catch (WormholeException e) {
			/*
			 * Communication error.
			 */
			result.setException(new ValidatorException(e.getMessage(), e));
		}
		return result;
	}

	@Override
	public Boolean storeDicomObject(String transactionId, ReplicaDevice device, String study, String object) {

		try {
			StoreDicomObjectClient cmd = new StoreDicomObjectClient(transactionId, device, study, object);
			StoreDicomObjectResponse response = cmd.call();
			String resCode = response.getResult();
			// Constant-first comparison: a null result yields false instead of throwing.
			return "OK".equals(resCode);
		} catch (Throwable th) {
			logger.catching(th);
			return false;
		}
	}

	@Override
	public Boolean repohandlerCallback(String transactionId, ReplicaDevice device, String study, String mount) {

		try {
			RepohandlerCallbackClient cmd = new RepohandlerCallbackClient(transactionId, device, study, mount);
			RepohandlerCallbackResponse response = cmd.call();
			String resCode = response.getResult();
			return "OK".equals(resCode);
		} catch (Throwable th) {
			logger.catching(th);
			return false;
		}
	}

	@Override
	public Boolean deleteStudy(String transactionId, ReplicaDevice device, String study, String folder,
			PermanentDeleteOper oper, String invalidateDate, String invalidateTime) {
		try {
			DeleteStudyClient cmd = new DeleteStudyClient(transactionId, device, study, folder, oper, invalidateDate, invalidateTime);
			// Any failure, including a null response from call(), ends in the catch below and
			// yields false.
			return "OK".equals(cmd.call().getResult());
		} catch (Throwable th) {
			logger.catching(th);
			return false;
		}
	}

	@Override
	public Boolean cleanupObject(String transactionId, ReplicaDevice device, String study, String object) {
		try {
			CleanupObjectClient cmd = new CleanupObjectClient(transactionId, device, study, object);
			return "OK".equals(cmd.call().getResult());
		} catch (Throwable th) {
			logger.catching(th);
			return false;
		}
	}

	@Override
	public Boolean cleanupStudy(String transactionId, ReplicaDevice device, String study) {
		try {
			CleanupStudyClient cmd = new CleanupStudyClient(transactionId, device, study);
			return "OK".equals(cmd.call().getResult());
		} catch (Throwable th) {
			logger.catching(th);
			return false;
		}
	}

}
