/*
 * Bridges study and report events from the event dispatcher to outbound web service notifications.
 * EventRegistry subscribes a new receiver to six event types on a timer that retries until
 * registration succeeds. For each event, handleEvent pulls out the study UID and related data,
 * then walks the configured web service devices. For each device it checks every outbound
 * message's trigger events against the event through the isMatching overloads. For each of the
 * order, delete and report message types that matched, it queues one child task whose command line
 * names a task class and its arguments.
 */
package com.calretro.iface.task;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.AcquisitionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.CorrectionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DerivationTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.ReportAcquisitionTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.Status;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyAcquisitionTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyCorrectedTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyDeletedTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyStatusTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyUpdateTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyUpdateType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.TriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSOutbound;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ReportAcquisitionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyAcquisitionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyCorrectedEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyDeletedEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyStatusEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyUpdatedEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;

import mellevex.dicom.StateRanges;
import mellevex.dotcom.DotcomConfig;
import mellevex.taskd.IMScriptContext;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.Helper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StudyStatusReceiver extends EventHandler<Event> {

    /**
     * The nested EventRegistry also logs through this logger, so registration messages and event
     * handling messages share one logger name.
     */
    private static final Logger logger = LogManager.getLogger("com.calretro.epws");

    /**
     * Owns the subscription of a receiver to the dispatcher. Call registerEventHandler before
     * unregisterEventHandler: the dispatcher and the handler id are only set inside the timer
     * task.
     */
    public static class EventRegistry {
        /**
         * Runs the registration attempts, and is cancelled on success or on unregistration.
         */
        Timer registerTimer;
        EventDispatcherFacade eventDispatcher;
        /**
         * Handler id returned by regHandler, used for every regEvent call and for unregHandler.
         */
        UUID id;

        /**
         * Each call creates a new timer, so calling it twice leaves two timers running.
         */
        public void registerEventHandler() {
            registerTimer = new Timer("WSRegisterTimer");
            // Runs first at delay 0, then every 60 000 ms (one minute) until a run gets through
            // all the registration calls and reaches cancel().
            registerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        logger.debug("StudyStatusReceiver is trying to register to eventDispatcher...");
                        eventDispatcher = (EventDispatcherFacade) Connector.getInstance().get(EventDispatcherFacade.Caller);
                        // A fresh StudyStatusReceiver instance is registered, not the registry
                        // itself. Its handleEvent then receives the event types subscribed below.
                        id = eventDispatcher.regHandler(new StudyStatusReceiver());
                        //now register for events
                        eventDispatcher.regEvent(EventType.STUDY_STATUS, id);
                        eventDispatcher.regEvent(EventType.STUDY_ACQUISITION, id);
                        eventDispatcher.regEvent(EventType.STUDY_UPDATE, id);
                        eventDispatcher.regEvent(EventType.STUDY_CORRECTED, id);
                        eventDispatcher.regEvent(EventType.STUDY_DELETED, id);
                        eventDispatcher.regEvent(EventType.REPORT_ACQUISITION, id);
                        // Cancelling from inside the task stops later runs. If any regEvent call
                        // above throws, this line is skipped and the whole sequence runs again a
                        // minute later.
                        registerTimer.cancel();
                        logger.debug("StudyStatusReceiver is successfully registered to eventDispatcher");

                    } catch (ConnectorException | NullParameterException | IdNotRegistered e) {
                        // Only these three checked exceptions are logged; the timer keeps retrying
                        // after them.
                        logger.catching(e);
                    }
                }
            }, 0, 1000 * 60);
        }

        /**
         * Relies on registerEventHandler having completed a registration. Otherwise
         * eventDispatcher and id are still unset.
         */
        public void unregisterEventHandler() {
            try {
                logger.debug("StudyStatusReceiver is trying to unregister...");
                eventDispatcher.unregHandler(id);
                // Cancelling the timer after unregHandler also stops any retry loop that is still
                // pending.
                registerTimer.cancel();
                logger.debug("StudyStatusReceiver is successfully unregistered");

            } catch (ConnectorException | NullParameterException e) {
                logger.catching(e);
            }
        }
    }

    /**
     * Matches a derivation trigger against STUDY_ACQUISITION events, because no separate derived
     * event type is checked here. Any exception inside the try, such as a failed cast or a null
     * type list, gives false instead of propagating.
     */
    static boolean isMatching(Event e, DerivationTriggerEvent triggerEvent){
        if( e.getType() != EventType.STUDY_ACQUISITION){
            logger.debug("Event type " + e.getType() + " is not STUDY_ACQUISITION");
            return false;
        }

        try {
            StudyAcquisitionEvent event = (StudyAcquisitionEvent) e;

            // Only ACQUIRE acquisitions that carry a derivation value can match. Other modes, or a
            // null derivation, are rejected before the list lookup.
            if (event.getMode() != AcquisitionType.ACQUIRE || event.getDerivation() == null)
                return false;

            return triggerEvent.getDerivationTypes().contains(event.getDerivation());
        }
        catch(Throwable th){
            logger.catching(th);
            return false;
        }
    }

    /**
     * Matches when the event's acquisition mode is one of the trigger's configured acquisition
     * types. Failures inside the try give false.
     */
    static boolean isMatching(Event e, StudyAcquisitionTriggerEvent triggerEvent){
        if( e.getType() != EventType.STUDY_ACQUISITION){
            logger.debug("Event type " + e.getType() + " is not STUDY_ACQUISITION");
            return false;
        }

        try {
            StudyAcquisitionEvent event = (StudyAcquisitionEvent) e;

            return triggerEvent.getAcquisitionTypes().contains(event.getMode());
        }
        catch(Throwable th){
            logger.catching(th);
            return false;
        }
    }

    /**
     * Matches when the study status carried by the event is one of the trigger's configured status
     * values.
     */
    static boolean isMatching(Event e, StudyStatusTriggerEvent triggerEvent){
        if( e.getType() != EventType.STUDY_STATUS){
            logger.debug("Event type " + e.getType() + " is not STUDY_STATUS");
            return false;
        }

        try {
            StudyStatusEvent event = (StudyStatusEvent) e;

            return triggerEvent.getStatusValues().contains(event.getStatus());
        }
        catch(Throwable th){
            logger.catching(th);
            return false;
        }
    }

    /**
     * Unlike the other overloads, there is no try block here, so a failed cast or a null
     * update-type list propagates to the caller.
     */
    static boolean isMatching(Event e, StudyUpdateTriggerEvent triggerEvent) {
        if (e.getType() != EventType.STUDY_UPDATE) {
            String message = String.format("Event type %s is not STUDY_UPDATE", e.getType());
            logger.debug(message);
            return false;
        }

        // Each mode must be enabled in the trigger. For example, an UPDATE event against a trigger
        // listing only REINDEX fails the next check and returns false.
        if (((StudyUpdatedEvent) e).getMode() == StudyUpdatedEvent.Mode.REINDEX && !triggerEvent.getUpdateTypes().contains(StudyUpdateType.REINDEX)) {
            return false;
        }

        if (((StudyUpdatedEvent) e).getMode() == StudyUpdatedEvent.Mode.UPDATE && !triggerEvent.getUpdateTypes().contains(StudyUpdateType.UPDATE)) {
            return false;
        }

        // Any mode other than REINDEX and UPDATE, or an enabled one, reaches this point and
        // matches.
        return true;
    }

    /**
     * Matches when the event's correction mode is among the trigger's configured correction types.
     */
    static boolean isMatching(Event e, StudyCorrectedTriggerEvent triggerEvent){
        if( e.getType() != EventType.STUDY_CORRECTED){
            logger.debug("Event type " + e.getType() + " is not STUDY_CORRECTED");
            return false;
        }

        try {
            StudyCorrectedEvent event = (StudyCorrectedEvent) e;

            CorrectionType correctionType = event.getMode();
            return triggerEvent.getCorrectionTypes().contains(correctionType);
        }
        catch(Throwable th){
            logger.catching(th);
            return false;
        }
    }

    /**
     * A matching event type alone is enough; delete mode and keep-reports do not take part in
     * matching.
     */
    static boolean isMatching(Event e, StudyDeletedTriggerEvent triggerEvent){
        if( e.getType() != EventType.STUDY_DELETED){
            logger.debug("Event type " + e.getType() + " is not STUDY_DELETED");
            return false;
        }

        //no additional match criterias for this event
        return true;
    }

    /**
     * Report status is an integer that is compared against state ranges, not against the Status
     * objects directly.
     */
    static boolean isMatching(Event e, ReportAcquisitionTriggerEvent triggerEvent){
        if (e.getType() != EventType.REPORT_ACQUISITION){
            logger.debug("Event type " + e.getType() + " is not REPORT_ACQUISITION");
            return false;
        }
        try {
            ReportAcquisitionEvent event = (ReportAcquisitionEvent)e;
            int statusId = event.getStatus();

            StateRanges reportStates = IMTypeos.getReportStatusRanges();
            //if the status of the event matches any of the statuses configured in the trigger event, then return TRUE
            for(Status status : triggerEvent.getStatusValues()){
                // Each configured status id selects a range from the report status ranges. The
                // event matches if its numeric status falls in any of them. An exception while
                // checking one status ends the whole check with false, even if a later status
                // would have matched.
                StateRanges.Range r = reportStates.getRange(status.getId());
                if (r.isMatching(statusId))
                    return true;
            }
            //there was no match
            return false;
        }
        catch(Throwable th){
            logger.catching(th);
            return false;
        }
    }


    /**
     * Dispatches on the trigger's declared event type to the specific overload. The casts here are
     * outside any try, so a trigger whose class does not fit its declared type throws
     * ClassCastException to the caller.
     */
    static boolean isMatching(Event e, TriggerEvent triggerEvent){
        switch(triggerEvent.getEventType()){
            case STUDY_ACQUISITION : {
                logger.debug("Checking as StudyAcquisitionTriggerEvent");
                return isMatching(e, (StudyAcquisitionTriggerEvent)triggerEvent);
            }
            case STUDY_STATUS : {
                logger.debug("Checking as StudyStatusTriggerEvent");
                return isMatching(e, (StudyStatusTriggerEvent)triggerEvent);
            }
            case STUDY_CORRECTED : {
                logger.debug("Checking as StudyCorrectedTriggerEvent");
                return isMatching(e, (StudyCorrectedTriggerEvent)triggerEvent);
            }
            // STUDY_DERIVED triggers are checked with the derivation overload, which only accepts
            // STUDY_ACQUISITION events.
            case STUDY_DERIVED : {
                logger.debug("Checking as DerivationTriggerEvent");
                return isMatching(e, (DerivationTriggerEvent) triggerEvent);
            }
            case STUDY_DELETED : {
                logger.debug("Checking as StudyDeletedTriggerEvent");
                return isMatching(e, (StudyDeletedTriggerEvent)triggerEvent);
            }
            case REPORT_ACQUISITION : {
                logger.debug("Checking as ReportAcquisitionTriggerEvent");
                return isMatching(e, (ReportAcquisitionTriggerEvent)triggerEvent);
            }
            case STUDY_UPDATE: {
                logger.debug("Checking as StudyUpdatedEvent");
                return isMatching(e, (StudyUpdateTriggerEvent)triggerEvent);
            }
            // Any other trigger type never matches.
            default: {
                logger.debug("Unrecognized trigger event: " + triggerEvent.getEventType());
                return false;
            }
        }
    }

    /**
     * Logical OR over the outbound message's triggers: it returns at the first match, and an empty
     * trigger list gives false.
     */
    static boolean isEventTriggeringOutbound(Event e, WSOutbound wsOutbound) {
        for(TriggerEvent triggerEvent : wsOutbound.getTriggerEvents()){
            logger.debug("Checking " + e.getClass().getName() + " against " + triggerEvent.getClass().getName());
            if (isMatching(e, triggerEvent)){
                logger.debug(e.getClass().getName() + " matches to " + triggerEvent.getClass().getName());
                return true;
            }
            else
                logger.debug(e.getClass().getName() + " does not match to " + triggerEvent.getClass().getName());
        }
        return false;
    }

    /**
     * Called by the dispatcher for each subscribed event. Fields that only some event types fill
     * stay null for the others. For example, report and sourceDevice are set only for
     * REPORT_ACQUISITION, and delta only for STUDY_CORRECTED.
     */
    public void handleEvent(Event e) throws UnableToReceiveException {
        String study = null;
        String report = null;
        String sourceDevice = null;
        String delta = null;

        // Tasks run in normal time mode unless the event is a STUDY_UPDATE, which switches to
        // delay below. Only the order task receives this time type.
        TimeType timeType = new TimeType(TimeType.TimeMode.normal);

        logger.debug("Event received: " + e.getType() + "; " + e.getClass().getCanonicalName());

        if (e.getType() == EventType.STUDY_ACQUISITION) {
            StudyAcquisitionEvent acqEvent = (StudyAcquisitionEvent) e;
            study = acqEvent.getStudy();
            logger.debug(" Study Acquisition: [" + study + " :: " + acqEvent.getMode() + "]");
        } else if (e.getType() == EventType.STUDY_STATUS){
            StudyStatusEvent sse = (StudyStatusEvent) e;
            study = sse.getStudy();
            logger.debug(" Study Status: [" + study + " :: " + sse.getStatus());
        } else if (e.getType() == EventType.STUDY_CORRECTED){
            StudyCorrectedEvent sce = (StudyCorrectedEvent)e;
            study = sce.getStudy();
            // Passed as the last argument when the order task is created; the delete and report
            // tasks do not receive it.
            delta = "DELTA_SEND_WS_ORDER_NOTIFICATION_CORRECTED";
            logger.debug(" Study Corrected: [" + study + " :: " + sce.getMode() + "]");
        } else if (e.getType() == EventType.STUDY_DELETED){
            StudyDeletedEvent sde = (StudyDeletedEvent)e;
            study = sde.getStudy();
            logger.debug(" Study Deleted: [" + study + " :: " + sde.getDeleteMode() + " :: " + sde.isKeepReports() + "]");
        } else if (e.getType() == EventType.REPORT_ACQUISITION){
            ReportAcquisitionEvent rpe = (ReportAcquisitionEvent)e;
            study = rpe.getStudy();
            report = rpe.getReport();
            sourceDevice = rpe.getDevice();
            logger.debug(" Report Acquisition: [" + study + " :: " + report + " :: " +
                    sourceDevice + " :: " + rpe.getStatus() + "]");
        } else if (e.getType() == EventType.STUDY_UPDATE) {
            StudyUpdatedEvent stu = (StudyUpdatedEvent) e;
            study = stu.getStudy();
            logger.debug(" Study update: [" + study + "]");
            timeType = new TimeType(TimeType.TimeMode.delay);
        } else {
            logger.error("Unrecognized event : " + e.getType() + "; " + e.getClass().getCanonicalName());
            return;
        }

        // Every task command needs a study UID, so an event without one stops here before the
        // device settings are read.
        if (study == null){
            logger.error("Study UID in event is null. Event: " + e.getType() + "; " + e.getClass().getCanonicalName());
            return;
        }

        //loop through configured ws-devices
        SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);

        // Only the UserlandException from reading the device list is converted. It is rethrown as
        // UnableToReceiveException so the dispatcher sees the failure.
        try{
            for(WebserviceDevice wsDevice : settings.getWebserviceDevices()){
                String deviceId = wsDevice.getId();
                // if a device does not have a URL, do not make notification to this url
                String url = wsDevice.getUrl();
                logger.debug("endpoint URL configured for " + deviceId + ": '" + url + "'");
                // A null or empty URL excludes the device from every notification type.
                if(null == url || "".equals(url)) {
                    logger.debug("No URL configured for device " + deviceId + "; skipping");
                    continue;
                }
                // for each outbound message configured for WSD
                List<WSOutbound> outboundMessages = wsDevice.getOutboundMessages();
                if(null == outboundMessages) {
                    logger.debug("No outbound messages configured for device " + deviceId + "; skipping");
                    continue;
                }
                // Flags are ORed over all outbound messages of the device. Two matching Order
                // messages therefore still create a single order task.
                boolean isOrderTriggered = false;
                boolean isDeleteTriggered = false;
                boolean isReportTriggered = false;
                for(WSOutbound wsOutbound : outboundMessages){
                    // Message types other than Delete, Order and Report set no flag.
                    switch(wsOutbound.getMessageType()){
                        case Delete : isDeleteTriggered |= isEventTriggeringOutbound(e, wsOutbound); break;
                        case Order : isOrderTriggered |= isEventTriggeringOutbound(e, wsOutbound); break;
                        case Report : isReportTriggered |= isEventTriggeringOutbound(e, wsOutbound); break;
                    }
                } //end outbound message loop

                logger.debug("Outbound messages triggered by this event for device " + deviceId + ": {Order: " + isOrderTriggered + "; Report: " + isReportTriggered + " ; Delete: " + isDeleteTriggered +"}");

                //fire order task
                if (isOrderTriggered){
                    // Produces a command such as com.calretro.iface.task.SendOrder -H dev1 -s
                    // <study> -M "<msgId>", followed by whatever the event appends.
                    StringBuilder cmd = new StringBuilder(256);
                    cmd.append("com.calretro.iface.task.SendOrder");
                    cmd.append(" -H ").append(deviceId); //TODO - device id as first param?
                    cmd.append(" -s ").append(study);

                    // The message id joins this node's self id, the current time in milliseconds
                    // and a helper counter with dots. The counter tells apart ids built within the
                    // same millisecond.
                    String msgId = mellevex.dotcom.DotcomConfig.selfId() + "."+ System.currentTimeMillis() + "."+ Helper.getCounter();
                    cmd.append(" -M \"").append(msgId).append("\"");

                    // The event appends its own parameters to the command, using the "-E" flag
                    // name it is given.
                    e.appendCmdParams(cmd, "-E");

                    IMScriptContext taskContext = new IMScriptContext(new IMScriptContext.JobInfo(null, "Sending order notification to WebService device"));
                    // Only the order task is created with the time type, Normal collapse type and
                    // delta. The delete and report tasks use the shorter form.
                    taskContext.createChildTask("SEND_WS_ORDER_NOTIFICATION", cmd.toString(), TaskType.JavaClass,
                            timeType, TaskCollapseType.Normal, delta );
                }

                //fire delete task
                if (isDeleteTriggered){
                    StringBuilder cmd = new StringBuilder(256);
                    cmd.append("com.calretro.iface.task.SendDelete");
                    cmd.append(" -H ").append(deviceId); //TODO - device id as first param?
                    cmd.append(" -s ").append(study);

                    // Delete mode and keep-reports arguments exist only on a StudyDeletedEvent. A
                    // delete triggered by another event type sends just device, study and message
                    // id.
                    if (e instanceof StudyDeletedEvent) {
                        StudyDeletedEvent deletedEvent = (StudyDeletedEvent)e;
                        // A null delete mode omits the -m argument entirely rather than passing an
                        // empty value.
                        if (null != deletedEvent.getDeleteMode())
                            cmd.append(" -m ").append(deletedEvent.getDeleteMode().getConfigValue());
                        if (deletedEvent.isKeepReports())
                            cmd.append(" -k");
                    }

                    String msgId = DotcomConfig.selfId() + "."+ System.currentTimeMillis() + "."+ Helper.getCounter();
                    cmd.append(" -M \"").append(msgId).append("\"");
                    e.appendCmdParams(cmd, "-E");

                    IMScriptContext taskContext = new IMScriptContext(new IMScriptContext.JobInfo(null, "Sending delete notification to WebService device"));
                    taskContext.createChildTask("SEND_WS_DELETE_NOTIFICATION", cmd.toString());
                }

                //fire send report task
                if (isReportTriggered){
                    //The source device of the event and the target device of this outbound message is the same.
                    //We do not need to send it through
                    if (deviceId.equals(sourceDevice)){
                        logger.debug("Target and Source devices are the same: '" + deviceId + "'; message task not started");
                        continue;
                    }
                    // The device is fetched again by id from the settings to read its all-report
                    // flag. The flag chooses between SendAllReports and SendReport; both get the
                    // same arguments.
                    WebserviceDevice device = (WebserviceDevice)settings.getDevice(deviceId);
                    Boolean reportType = device.isAllReport();
                    if(reportType){
                        logger.debug("Sending ALL report type notification ");
                        // For events other than REPORT_ACQUISITION, report is null and appends as
                        // the text "null" after -r.
                        StringBuilder cmd = new StringBuilder();
                        cmd.append("com.calretro.iface.task.SendAllReports");
                        cmd.append(" -H ").append(deviceId);
                        cmd.append(" -s ").append(study);
                        cmd.append(" -r ").append(report);

                        String msgId = DotcomConfig.selfId() + "."+ System.currentTimeMillis() + "."+ Helper.getCounter();
                        cmd.append(" -M \"").append(msgId).append("\"");
                        e.appendCmdParams(cmd, "-E");

                        IMScriptContext taskContext = new IMScriptContext(new IMScriptContext.JobInfo(null, "Sending allreport notification to WebService device"));
                        taskContext.createChildTask("SEND_WS_REPORT_NOTIFICATION", cmd.toString());

                    }else{
                        logger.debug("Sending report type notification ");
                        StringBuilder cmd = new StringBuilder(256);
                        cmd.append("com.calretro.iface.task.SendReport");
                        cmd.append(" -H ").append(deviceId);
                        cmd.append(" -s ").append(study);
                        cmd.append(" -r ").append(report);

                        String msgId = DotcomConfig.selfId() + "."+ System.currentTimeMillis() + "."+ Helper.getCounter();
                        cmd.append(" -M \"").append(msgId).append("\"");
                        e.appendCmdParams(cmd, "-E");

                        IMScriptContext taskContext = new IMScriptContext(new IMScriptContext.JobInfo(null, "Sending report notification to WebService device"));
                        taskContext.createChildTask("SEND_WS_REPORT_NOTIFICATION", cmd.toString());
                    }

                }
            } //end device list for-each loop
        } catch (UserlandException ex) {
            logger.error("Error during getting webservice devices: " + ex.getMessage());
            // Keeps the original exception as the cause; devices handled before the failure have
            // already had their tasks created.
            throw new UnableToReceiveException("Error during getting webservice devices: " + ex.getMessage(), ex);
        }
    } //end handleEvent
}
