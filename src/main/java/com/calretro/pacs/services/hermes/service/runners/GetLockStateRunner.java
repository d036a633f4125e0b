/*
 * Looks up lock states for the studies named in the message, using the request's session, and
 * writes the result back onto that same message. The request object is changed in place and
 * returned, with success set to true.
 */
package com.calretro.pacs.services.hermes.service.runners;

import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.services.hermes.client.HermesRunner;
import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.CollapsedGetLockStateMessage;
import com.calretro.pacs.services.hermes.client.descriptors.GetLockStateMessage;
import com.calretro.pacs.toolbox.ListToolbox;

import java.util.List;
import java.util.Map;

public class GetLockStateRunner implements HermesRunner {

	
	@Override
	public SessionedAnswer run(SessionedAnswer request) throws Exception {
		
		// A collapsed message carries a list of study UIDs and gets back a map of lock states. Any
		// other message is cast to GetLockStateMessage, so an unrelated message type would throw
		// ClassCastException.
		if(request.getAnswer().getMessage() instanceof CollapsedGetLockStateMessage){
			List<String> studyUids = ((CollapsedGetLockStateMessage) request.getAnswer().getMessage()).getStudyUids();
			Map<String, LockState> result = new ListToolbox().getLockStates(request.getSession(), studyUids);
			((CollapsedGetLockStateMessage) request.getAnswer().getMessage()).setResult(result);
		}else{
			String studyUid = ((GetLockStateMessage) request.getAnswer().getMessage()).getStudyUID();
			((GetLockStateMessage) request.getAnswer().getMessage()).setResult(new ListToolbox().getLockState(request.getSession(), studyUid));
		}
		
		// Success is set only if neither toolbox call threw; an exception leaves the flag
		// untouched and propagates to the caller.
		request.getAnswer().setSuccess(true);
		return request;
		
		
	}

}
