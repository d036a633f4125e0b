/*
 * Builds a web viewer URL for one study from the message's study UID, host and session ID, and
 * stores it on the message. Failure is reported through the success flag rather than by throwing.
 */
package com.calretro.pacs.services.hermes.service.runners;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.hermes.client.HermesRunner;
import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.GetWebViewerUrlMessage;
import com.calretro.pacs.toolbox.ListToolbox;

public class GetWebViewerUrlRunner implements HermesRunner {

	@Override
	public SessionedAnswer run(SessionedAnswer request) {
		
		String studyUid = ((GetWebViewerUrlMessage) request.getAnswer().getMessage()).getStudyUID();
		String httpXHost = ((GetWebViewerUrlMessage) request.getAnswer().getMessage()).getHttpXHost();
		String jSessionId = ((GetWebViewerUrlMessage) request.getAnswer().getMessage()).getJSessionID();
		
		// The single UID is wrapped in a one-element array, and only element 0 of the returned
		// list is kept, cast to String.
		try{
			((GetWebViewerUrlMessage) request.getAnswer().getMessage()).setResult(
					(String) new ListToolbox().getStudyBatchOpenURL(request.getSession(), jSessionId, httpXHost, new String[] {studyUid}).get(0)
					);
		}catch(EPException e){
			// On EPException the result is never set and the request returns with success false.
			// Other runtime exceptions still escape.
			request.getAnswer().setSuccess(false);
			return request;
		}

		request.getAnswer().setSuccess(true);
		return request;
	}

}
