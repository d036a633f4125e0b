/*
 * Runs the full worklist query for the message's list element and params, and stores the whole
 * returned TableRecord on the message. Unlike the total-only runner, it leaves the params exactly
 * as the caller sent them.
 */
package com.calretro.pacs.services.hermes.service.runners;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.hermes.client.HermesRunner;
import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.RefreshWorklistMessage;
import com.calretro.pacs.toolbox.ListToolbox;

public class RefreshWorklistRunner implements HermesRunner {

	@Override
	public SessionedAnswer run(SessionedAnswer request) throws EPException {
		
		ListElem listElem = ((RefreshWorklistMessage) request.getAnswer().getMessage()).getListElem();
		
		WorkListParams listParams = ((RefreshWorklistMessage) request.getAnswer().getMessage()).getListParams();
		
		// An exception from getList propagates, so success is set to true only after a record has
		// been stored.
		TableRecord rec = new ListToolbox().getList(request.getSession(), listElem, listParams);
		
		((RefreshWorklistMessage) request.getAnswer().getMessage()).setResult(rec);
		
		request.getAnswer().setSuccess(true);
		return request;
	}

}
