/*
 * Counts the rows of a worklist by running the normal list query with a total-only flag set. Only
 * the total size of the returned record is stored on the message as its result.
 */
package com.calretro.pacs.services.hermes.service.runners;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.hermes.client.HermesRunner;
import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.GetWorklistTotalMessage;
import com.calretro.pacs.toolbox.ListToolbox;

public class GetWorklistTotalRunner implements HermesRunner {

	@Override
	public SessionedAnswer run(SessionedAnswer request) throws EPException {
		
		ListElem listElem = ((GetWorklistTotalMessage) request.getAnswer().getMessage()).getListElem();
		
		WorkListParams listParams = ((GetWorklistTotalMessage) request.getAnswer().getMessage()).getListParams();
		// The flag is set on the params object the message holds, so it stays set on that object
		// after this runner returns.
		listParams.setRefreshTotalNumberOnly(true);
		
		// Any EPException thrown by the query propagates out, and success is never set.
		TableRecord rec = new ListToolbox().getList(request.getSession(), listElem, listParams);
		
		((GetWorklistTotalMessage) request.getAnswer().getMessage()).setResult(rec.allSize);
		
		request.getAnswer().setSuccess(true);
		return request;
	}

}
