/*
 * Registers the logger's event handlers with the event dispatcher and removes them again when the
 * service stops. start schedules a timer task that runs at once and then every minute. Each run
 * fetches the dispatcher from the Connector, registers seven handlers with their event-type sets,
 * and then reports uncovered types. A run that gets the dispatcher cancels the timer. Only a
 * ConnectorException from the lookup leaves the timer running for another try. The handler IDs and
 * covered types are shared through fields that the task fills and stop reads, so stop expects
 * start to have been called first.
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.IdNotRegistered;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.NullParameterException;
import com.calretro.pacs.common.interfaces.EventDispatcherFacade;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Logger extends Service {
	/**
	 * Set by the timer task from the Connector lookup; it stays null until a run reaches that
	 * lookup.
	 */
	private EventDispatcherFacade eventDispatcher;
	private Timer registerTimer;
	/**
	 * Holds the IDs of handlers whose handler and event registrations both succeeded; stop
	 * unregisters each one.
	 */
	private Set<UUID> handlerIDs;
	/**
	 * Union of the event types bound by successful registrations; checkWannabeLoggedEvents
	 * compares every EventType against it.
	 */
	private Set<EventType> registeredEvents;
	
	/**
	 * Cancels the timer first so no later registration run starts. The try wraps the whole loop,
	 * so an exception on one ID ends the loop and any IDs after it stay registered.
	 */
	public void stop() {
		try {
			registerTimer.cancel();
			for (UUID id : handlerIDs) {
				eventDispatcher.unregHandler(id);
			}
		} catch (ConnectorException e) {
			e.printStackTrace();
		} catch (NullParameterException e) {
			e.printStackTrace();
		}
	}

	public void start() throws Exception {
		registerTimer = new Timer("LoggerRegisterTimer");
		// Delay 0 and period 60 * 1000 ms: the first try is immediate, and retries follow one
		// minute apart.
		registerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					System.out.println("Logger registration...");
					// If this lookup throws ConnectorException, the catch below prints the error
					// and the timer stays active, so the whole run repeats a minute later.
					eventDispatcher = (EventDispatcherFacade) Connector.getInstance().get(
							EventDispatcherFacade.Caller);
					// The sets are recreated on every run, so a retry starts from empty sets.
					handlerIDs = new HashSet<UUID>();
					registeredEvents = new HashSet<EventType>();

					EnumSet<EventType> modifyUserLogTypes = EnumSet.of(EventType.ADD_USER,
							EventType.EDIT_USER, EventType.CHANGE_USER_PW, EventType.DELETE_USER);
					EnumSet<EventType> modifyGroupLogTypes = EnumSet.of(EventType.ADD_GROUP,
							EventType.EDIT_GROUP, EventType.DELETE_GROUP);
					EnumSet<EventType> logInOffLogTypes = EnumSet.of(EventType.LOGIN_CONFIRM,
							EventType.LOGIN_SUCCESS, EventType.LOGIN_FAILURE, EventType.LOGOFF);
					EnumSet<EventType> deviceLogTypes = EnumSet.of(EventType.ADD_DEVICE,
							EventType.EDIT_DEVICE, EventType.DELETE_DEVICE, EventType.ENABLE_DEVICE,
							EventType.DISABLE_DEVICE);
					EnumSet<EventType> loggedStudyLogTypes = EnumSet.of(EventType.STUDY_REPORT_DELETED,
							EventType.STUDY_MERGE, EventType.STUDY_EDIT, EventType.STUDY_QUICKVIEW,
							EventType.STUDY_WEBVIEWER, EventType.STUDY_REPORT,
							EventType.STUDY_INVALIDATE, EventType.STUDY_OBSOLETE,
							EventType.STUDY_DELETE, EventType.STUDY_SERIES_DELETE,
							EventType.STUDY_FORWARD, EventType.STUDY_UNFINAL,
							EventType.ORDER_ATTACHMENT_DELETE);
					EnumSet<EventType> serverSettingsLogTypes = EnumSet.of(
							EventType.MODIFY_WEBSERVER_SETTINGS, EventType.MODIFY_SYSTEM_SITEID,
							EventType.MODIFY_SYSTEM_PRODUCTTYPE, EventType.MODIFY_DICOMSERVER_SETTINGS,
							EventType.MODIFY_DISKLIMIT_SETTINGS, EventType.MODIFY_NORMALITY_SETTINGS,
							EventType.MODIFY_PRIOR_SETTINGS, EventType.MODIFY_REGULAR_TASKS_SETTINGS,
							EventType.MODIFY_INSTITUTION_SETTINGS, EventType.MODIFY_SECURITY_SETTINGS,
							EventType.MODIFY_TIMEOUTS_SETTINGS, EventType.MODIFY_LOCALIP_SETTINGS,
							EventType.MODIFY_STUDYOPER_SETTINGS, EventType.MODIFY_DATAFORMAT_SETTINGS,
							EventType.MODIFY_CURRENCYFORMAT_SETTINGS, EventType.MODIFY_NAMEFORMAT_SETTINGS,
							EventType.MODIFY_SCAN_SETTINGS, EventType.MODIFY_SCAN_DEMOGRAPHICS_SETTINGS,
							EventType.MODIFY_SERVERLOG_SETTINGS,
							EventType.MODIFY_USERACTIONS_SETTINGS);
					EnumSet<EventType> logToFileLogTypes = EnumSet.of(EventType.SYSTEMBROADCAST,
							EventType.EXCEPTION, EventType.INSUFFICIENT_RIGHT,
							EventType.DEVICE_LICENSE_EXCEEDED, EventType.LOG_TO_FILE,
							EventType.FILE_UPLOAD, EventType.PLUGIN_UPLOAD,
							EventType.ADD_DEVICECATEGORY, EventType.EDIT_DEVICECATEGORY,
							EventType.DELETE_DEVICECATEGORY, EventType.MODIFY_DICOM_SERVICES,
							EventType.MODIFY_DICOM_PRINTCFG, EventType.MODIFY_COERCION_PREC,
							EventType.MODIFY_COERCION_TRAIL, EventType.MODIFY_COERCION_VIEW,
							EventType.CHANGE_CUSTOMLAYOUT, EventType.DELETE_CUSTOMLAYOUT,
							EventType.MERGE_SOURCES, EventType.MERGE_AUTOCORR,
							EventType.MERGE_CORRECTION, EventType.MERGE_PATIENT,
							EventType.MODIFY_FIELD_LABEL, EventType.MODIFY_DICOM_FIELD,
							EventType.ADD_CALC_FIELD, EventType.MODIFY_CALC_FIELD,
							EventType.DELETE_CALC_FIELD, EventType.ENABLE_ACTION,
							EventType.DISABLE_ACTION, EventType.EDIT_ACTION,
							EventType.DELETE_ACTION, EventType.RENAME_OTHERLIST,
							EventType.RENAME_OTHERLIST_FAILED, EventType.DELETE_OTHERLIST,
							EventType.DELETE_OTHERLIST_FAILED, EventType.RECOLLECT_DOTCOM_INFO,
							EventType.RESTART_COMPONENT, EventType.IMPORTANT_MESSAGE_SENT,
							EventType.IMPORTANT_MESSAGE_SEEN, EventType.BROADCAST_MESSAGE_SEEN,
							EventType.STUDY_ATTACHMENT_UPLOAD, EventType.STUDY_SEARCHOUTSIDESCOPE,
							EventType.CDBURN_ENDSESSION, EventType.DELETE_USERWORKSTATION);

					// regHandlerAndType catches its own failures, so one handler failing does not
					// stop the others, and the run still counts as finished.
					regHandlerAndType("Modify user events", new ModifyUserLogHandler(),
							modifyUserLogTypes);
					regHandlerAndType("Modify group events", new ModifyGroupLogHandler(),
							modifyGroupLogTypes);
					regHandlerAndType("LogInOff events", new LogInOffLogHandler(), logInOffLogTypes);
					regHandlerAndType("Device events", new DeviceLogHandler(), deviceLogTypes);
					regHandlerAndType("Logged study events", new LoggedStudyLogHandler(),
							loggedStudyLogTypes);
					regHandlerAndType("Server settings events", new ServerSettingsLogHandler(),
							serverSettingsLogTypes);
					regHandlerAndType("LogToFile events", new LogToFileLogHandler(), logToFileLogTypes);

					// Called after all seven registrations so that registeredEvents holds their
					// full union.
					checkWannabeLoggedEvents();
					
					// Cancelling inside run stops later executions; the current run still
					// completes and prints the message below.
					registerTimer.cancel();
					System.out.println("Logger registration finished");
				} catch (ConnectorException e) {
					System.out.println("failed, because:");
					e.printStackTrace();
				}
			}
		}, 0, 60 * 1000);
	}

	public ModuleType getType() {
		return ModuleType.LOGGER;
	}
	
	/**
	 * Registers the handler to get its ID, then binds the types to that ID. The sets are updated
	 * only after both calls succeed. If regEvent fails, the ID from regHandler is not recorded in
	 * handlerIDs.
	 */
	protected void regHandlerAndType(String name, EventHandler<?> handler, EnumSet<EventType> types) {
		System.out.print("  trying to register: "+name+"... ");
		try {
			UUID id = eventDispatcher.regHandler(handler);
			eventDispatcher.regEvent(types, id);
			registeredEvents.addAll(types);
			handlerIDs.add(id);
			System.out.println("ok");
		} catch (ConnectorException|IdNotRegistered|NullParameterException e) {
			System.out.println("failed, because:");
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists, separated by spaces, every EventType that has both a priority and a level but is in
	 * no successful registration. For example, if the LogInOff registration failed and LOGOFF has
	 * both values, LOGOFF is listed. Nothing is printed when the list is empty.
	 */
	protected void checkWannabeLoggedEvents() {
		StringBuilder sb = new StringBuilder();
		for (EventType type : EventType.values()) {
			if (type.getPriority() != null && type.getLevel() != null &&
				!registeredEvents.contains(type)) {
				sb.append(type.toString()+" ");
			}
		}
		if ( sb.length()!=0 ) {
			System.out.println("  Events that should be logged but not yet registered to any log handler:"+sb.toString());
		}
		
	}
}
