/*
 * Reruns a worklist query for the message's list element and params with the update type forced to
 * FAST_UPDATE, then stores the resulting TableRecord as the message result and sets success true.
 * An EPException from the query leaves run before success is set, so error handling falls to the
 * caller.
 */
package com.calretro.pacs.services.hermes.service.runners;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListUpdateType;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.hermes.client.HermesRunner;
import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.UpdateWorklistObjectsMessage;
import com.calretro.pacs.toolbox.ListToolbox;

public class UpdateWorklistObjectsRunner implements HermesRunner {

    @Override
    public SessionedAnswer run(SessionedAnswer request) throws EPException {
        ListElem listElem = ((UpdateWorklistObjectsMessage) request.getAnswer().getMessage()).getListElem();
        ListParams listParams = ((UpdateWorklistObjectsMessage) request.getAnswer().getMessage()).getListParams();
        // Overrides whatever update type the request carried, so every call here queries in
        // FAST_UPDATE mode.
        listParams.setListUpdateType(ListUpdateType.FAST_UPDATE);
        TableRecord rec = new ListToolbox().getList(request.getSession(), listElem, listParams);
        ((UpdateWorklistObjectsMessage) request.getAnswer().getMessage()).setResult(rec);
        request.getAnswer().setSuccess(true);
        return request;
    }

}
