/*
 * Recomputes TechViewData through ListToolbox.getTechViewData for the message's list element, list
 * params, study UID and study key, and stores it as the result. An EPException goes through
 * Helper.defaultCatch and sets success false, while other throwables propagate out of run.
 */
package com.calretro.pacs.services.hermes.service.runners;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.TechViewData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.hermes.client.HermesRunner;
import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HardRefreshTechViewMessage;
import com.calretro.pacs.toolbox.ListToolbox;

import mellevex.util.Helper;

public class HardRefreshTechViewRunner implements HermesRunner {

    /* ******* */
    /* FIELDS  */
    /* ******* */
    public static int m_test = 0;

    /* ********************* */
    /* BASIC RUNNER SERVICES */
    /* ********************* */
    @Override
    public SessionedAnswer run(SessionedAnswer request) throws Throwable {
        HardRefreshTechViewMessage mes = (HardRefreshTechViewMessage) request.getAnswer().getMessage();
        try {
            // Passes true as the fifth argument, which is the only difference from
            // RefreshTechViewRunner's call.
            TechViewData tvd = new ListToolbox().getTechViewData(mes.getListElem(), mes.getListParams(), mes.getStudyUID(), request.getSession(), true, false, mes.getStudyKey(), true, null);
            mes.setResult(tvd);
            request.getAnswer().setSuccess(true);
        } catch (EPException ep) {
            Helper.defaultCatch(ep);
            request.getAnswer().setSuccess(false);
        }
        return request;
    }
}
