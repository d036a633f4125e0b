/*
 * Reacts to calculated-field events by registering, re-registering or unregistering the event's
 * column id with IMBaseFieldManagerImpl. Add and modify also pass the session given at
 * construction, while delete needs only the column id.
 */
package com.calretro.pacs.services.hermes.service;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyCalcFieldEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.usermanager.client.Session;

import java.time.LocalDateTime;

public class HermesReceiver extends EventHandler<ModifyCalcFieldEvent> {

    /**
     * Shared by every event this handler receives.
     */
    private Session session;

    public HermesReceiver(Session session) {
        this.session = session;
    }

    @Override
    public void handleEvent(ModifyCalcFieldEvent modifyCalcFieldEvent) throws UnableToReceiveException {

        // Each event is logged to standard output with a timestamp before it is dispatched.
        java.lang.System.out.println("[" + LocalDateTime.now() + "] " +
                "event arrived: " + modifyCalcFieldEvent.getType());
        // The column id identifies which calculated field the event concerns.
        String colid = modifyCalcFieldEvent.getColId();

        switch (modifyCalcFieldEvent.getType()) {
            case ADD_CALC_FIELD:
                IMBaseFieldManagerImpl.registerCalcField(session, colid);
                break;
            case MODIFY_CALC_FIELD:
                IMBaseFieldManagerImpl.reRegisterCalcField(session, colid);
                break;
            case DELETE_CALC_FIELD:
                IMBaseFieldManagerImpl.unRegisterCalcField(colid);
                break;
            // Any other event type is only logged and returns normally, so no
            // UnableToReceiveException is thrown for it.
            default:
                java.lang.System.out.println("[" + LocalDateTime.now() + "] " +
                        "Unhandled event arrived: " + modifyCalcFieldEvent.getType());
                break;
        }
    }
}
