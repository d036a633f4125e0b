/*
 * Command-line entry point that logs in to the user manager service, loads the system-owned
 * worklist named default and runs its query once. The steps depend on each other in order. The
 * connector supplies the user manager, and the login envelope is checked into a Session. That
 * Session is then passed to both the list lookup and the list query.
 */
package com.calretro.pacs.util;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.toolbox.LoginServiceToolbox;

public class DefaultWorklistLoader {

    public static void main(String[] args) {
        try {
            UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);

            //------------------------------------------------login-----------------------------------------------------

            Envelope envelope = LoginServiceToolbox
                    .loginService(userManager, new ClassesKeystoreParam(), null);
            Session session = userManager.sessionSignatureCheck(envelope);

            // Looks up the stored worklist definition by type, with owner @system and name
            // default.
            ListElem defaultListElem = ListDbToolbox.loadList(session, ListType.WORKLIST, "@system", "default");

            // The cast relies on the factory handing back a WorkListParams object for
            // ListType.WORKLIST.
            WorkListParams wlp = (WorkListParams) ListParams.getListParamsForType(ListType.WORKLIST);
            wlp.setQueryQualifierStatus(ListParams.QueryQualifierStatus.NOT_NEEDED);

            // The returned list is discarded, so the run only exercises loading and querying the
            // list.
            new ListToolbox().getList(session, defaultListElem, wlp);
        } catch (Throwable t) {
            // Any failure, including Errors, is only printed, so main still returns normally.
            t.printStackTrace();
        }
    }
}
