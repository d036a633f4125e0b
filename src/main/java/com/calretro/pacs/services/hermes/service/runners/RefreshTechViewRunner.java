/*
 * Computes TechViewData through ListToolbox.getTechViewData from the message's list element,
 * params, study UID and key, stores it as the message result and marks success. An EPException is
 * passed to Helper.defaultCatch and sets success false; any other throwable leaves run.
 */
package com.calretro.pacs.services.hermes.service.runners;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.TechViewData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.hermes.client.HermesRunner;
import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.RefreshTechViewMessage;
import com.calretro.pacs.toolbox.ListToolbox;

import mellevex.util.Helper;

public class RefreshTechViewRunner implements HermesRunner {

    /* ******* */
    /* FIELDS  */
    /* ******* */
    public static int m_test = 0;

    /* ********************* */
    /* BASIC RUNNER SERVICES */
    /* ********************* */
    @Override
    public SessionedAnswer run(SessionedAnswer request) throws Throwable {
        RefreshTechViewMessage mes = (RefreshTechViewMessage) request.getAnswer().getMessage();
        try {
            // Passes false as the fifth argument, the only argument that differs from
            // HardRefreshTechViewRunner's call.
            TechViewData tvd = new ListToolbox().getTechViewData(mes.getListElem(), mes.getListParams(), mes.getStudyUID(), request.getSession(), false, false, mes.getStudyKey(), true, null);
            mes.setResult(tvd);
            request.getAnswer().setSuccess(true);
        } catch (EPException ep) {
            Helper.defaultCatch(ep);
            request.getAnswer().setSuccess(false);
        }
        return request;
    }
}
