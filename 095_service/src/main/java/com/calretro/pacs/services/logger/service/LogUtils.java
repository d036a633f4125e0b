/*
 * Turns dispatcher events into the column set of one operation-log row, and writes file-bound
 * events to syslog. createLogProperties starts from the event's own db-log properties. It then
 * fills the information, action, level and type columns from the event type, unwrapping an
 * ExceptionEvent so the texts describe the failed event. The two level sets decide whether a type
 * counts as user or admin activity; any other type gets OTHER. The date formatter is one shared
 * static instance.
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DisableDeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ExceptionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.FileUploadEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyEntityEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyGroupEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyUserEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.PluginUploadEvent;

import mellevex.imsession.IMEnvBase;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Properties;

public class LogUtils {

	/**
	 * Compact sortable timestamp: year, month, day, an underscore, then 24-hour time with no
	 * separators.
	 */
	private static final String DATE_FORMAT = "yyyyMMdd_HHmmss";
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
	/**
	 * Event types logged at USER level. The check uses the unwrapped event's type, so a failed
	 * login wrapped in an ExceptionEvent still counts as USER.
	 */
	private static final EnumSet<EventType> USER_LEVEL = EnumSet.of(EventType.LOGIN_SUCCESS,
																	EventType.LOGIN_FAILURE, 
																	EventType.LOGOFF, 
																	EventType.FILE_UPLOAD);
	/**
	 * Event types logged at ADMIN level; a type in neither set gets OTHER.
	 */
	private static final EnumSet<EventType> ADMIN_LEVEL = EnumSet.of(EventType.ADD_USER,
																	EventType.EDIT_USER,
																	EventType.CHANGE_USER_PW,
																	EventType.DELETE_USER,
																	EventType.ADD_GROUP,
																	EventType.EDIT_GROUP,
																	EventType.DELETE_GROUP,
																	EventType.ADD_DEVICE,
																	EventType.EDIT_DEVICE,
																	EventType.DELETE_DEVICE,
																	EventType.ENABLE_DEVICE,
																	EventType.DISABLE_DEVICE,
																	EventType.ADD_DEVICECATEGORY,
																	EventType.EDIT_DEVICECATEGORY,
																	EventType.DELETE_DEVICECATEGORY,
																	EventType.PLUGIN_UPLOAD,
																	EventType.MODIFY_DICOM_SETTINS);
	
	public static String dateToLogString(Date time){
		return dateFormat.format(time);
	}

	/**
	 * Group and user modifications keep their own properties and are only forced to ADMIN. Every
	 * other event gets information and action texts built from a type-specific phrase, plus level
	 * and type columns.
	 */
	public static Properties createLogProperties(Event e) {
		Properties logFields = new Properties();

		if (e instanceof ModifyGroupEvent || e instanceof ModifyUserEvent ) { // handle these 2 events specially
			
			// These events supply their own information and action; this path adds no TYPE
			// default.
			logFields.putAll(e.getDblogPoperties());
			logFields.setProperty(DbLogEventParam.LEVEL.getColId(), OperLogEntry.LEVEL.ADMIN.getName());
		} else{
			String logInformation = "";
			String logAction = "";
			
			//  coolect proper info
			Event workEvent;
			if (e instanceof ExceptionEvent) {
				
				// Texts and level describe the wrapped event, but the column values copied below
				// still come from the outer exception event.
				workEvent = ((ExceptionEvent)e).getExceptedEvent();
				
				//   prefix information and action according to the exception event's type
				switch(e.getType()){
				case INSUFFICIENT_RIGHT:
					logInformation += "NO RIGHT! ";
					logAction += "NO RIGHT! ";
					break;
				default:
					// Example: a wrapped EDIT_DEVICE failing with message 'timeout' yields
					// information 'EXCEPTION: timeout u1 edited device d1' and action 'FAILED!
					// edit device'.
					logInformation += "EXCEPTION: " + ((ExceptionEvent)e).getException().getMessage() + " ";
					logAction += "FAILED! ";
					break;
				}
				// This is set before the putAll below, so a TYPE column in the event's own
				// properties replaces this ERROR.
				logFields.setProperty(DbLogEventParam.TYPE.getColId(), "ERROR");
			} else {
				workEvent = e;
			}
			//   fill with the event's log fields
			logFields.putAll(e.getDblogPoperties());
			
			//   fill with user id
			String userId = logFields.getProperty(DbLogEventParam.USER_ID.getColId());
			//   fill with device id
			String deviceId = logFields.getProperty(DbLogEventParam.PEER_DEVICE.getColId());
			
			// event specific informations
			switch (workEvent.getType()){
			// userId and deviceId come from the copied properties; if a column is absent, the text
			// contains 'null', e.g. 'null logged in'.
			case LOGIN_SUCCESS:
				logInformation 	+= userId + " logged in";
				logAction 		+= "login successful";
				break;
			case LOGIN_FAILURE:
				logInformation 	+= userId +  " failed to login";
				logAction		+= "login failed";
				
				// A failed login is marked ERROR even without an ExceptionEvent wrapper.
				logFields.setProperty(DbLogEventParam.TYPE.getColId(), "ERROR");
				break;
			case LOGOFF:
				logInformation 	+= userId + " logged off";
				logAction 		+= "logoff";
				break;
			case FILE_UPLOAD:
				// Without a FileUploadEvent only the action is filled; information keeps just any
				// exception prefix.
				if (workEvent instanceof FileUploadEvent){
					logInformation += ((FileUploadEvent)workEvent).getTmpFileName() + " uploaded to " + 
										((FileUploadEvent)workEvent).getTmpFileDir() ;
				}
				logAction		+= "upload file";
				break;
			case ADD_DEVICE:
				logInformation 	+= userId +  " added device " + deviceId;
				logAction 		+= "add device";
				break;
			case EDIT_DEVICE:
				logInformation 	+= userId + " edited device " + deviceId;
				logAction 		+= "edit device";
				break;
			case DELETE_DEVICE:
				logInformation 	+= userId + " deleted device " + deviceId;
				logAction 		+= "delete device";
				break;
			case ENABLE_DEVICE:
				logInformation 	+= userId + " enabled device " + deviceId;
				logAction 		+= "enable device";
				break;
			case DISABLE_DEVICE:
				logInformation 	+= userId + " disabled device " + deviceId;
				if (workEvent instanceof DisableDeviceEvent){ // get the timeout
					logInformation 	+= " for " + ((DisableDeviceEvent)workEvent).getTimeout() + " hours";
				}
				logAction 		+= "disable device";
				break;
			case ADD_DEVICECATEGORY:
				logInformation 	+= userId + " added device category " + getModifiedEntityId(workEvent);
				logAction 		+= "add devicecategory";
				break;
			case EDIT_DEVICECATEGORY:
				logInformation 	+= userId + " edited device category " + getModifiedEntityId(workEvent);
				logAction 		+= "edit devicecategory";
				break;
			case DELETE_DEVICECATEGORY:
				logInformation 	+= userId + " deleted device category " + getModifiedEntityId(workEvent);
				logAction 		+= "delete devicecategory";
				break;
			case PLUGIN_UPLOAD:
				if ( workEvent instanceof PluginUploadEvent ){
					PluginUploadEvent pluginEvent = (PluginUploadEvent)workEvent;
					// hasError also adds FAILED! to the action, so a failed upload of p.jar gives
					// information 'u1 failed to upload plugin p.jar' and action 'FAILED! upload
					// plugin'.
					logInformation 	+= userId + (pluginEvent.hasError() ? " failed to upload plugin " : " uploaded plugin ") + pluginEvent.getFileName();
					if ( pluginEvent.hasError() ) {
						logAction += "FAILED! ";
					}
				}else{
					logInformation 	+= userId + " uploaded plugin unknown; Not a PluginUploadEvent!!!";
				}
				logAction		+= "upload plugin";
				break;
			case MODIFY_DICOM_SETTINS:
				logInformation 	+= userId + " has changed DICOM Services settings";
				logAction 		+= "deviceservices";
				break;
			// Unlisted types still produce a row, with action 'unknown' and the type name in the
			// information text.
			default:
				logAction 		+= "unknown";
				logInformation 	+= "unhandled event type: " + workEvent.getType().toString();
				break;
			}
			
			// set other entries
			String level = OperLogEntry.LEVEL.OTHER.getName();
			if ( USER_LEVEL.contains(workEvent.getType()))
				level = OperLogEntry.LEVEL.USER.getName();
			else if ( ADMIN_LEVEL.contains(workEvent.getType()))
				level = OperLogEntry.LEVEL.ADMIN.getName();
			
			logFields.setProperty(DbLogEventParam.INFORMATION.getColId(), logInformation);
			logFields.setProperty(DbLogEventParam.ACTION.getColId(), logAction);
			logFields.setProperty(DbLogEventParam.LEVEL.getColId(), level);
			// INFO applies only when neither the exception branch, a failed login nor the event's
			// own properties set a type.
			if (logFields.getProperty(DbLogEventParam.TYPE.getColId()) == null){
				logFields.setProperty(DbLogEventParam.TYPE.getColId(), "INFO");
			}
		}
		
		return logFields;
	}

	/**
	 * Opens a syslog channel for each event, using the event's ident and options and the facility
	 * from the LOG_OPER_FACILITY environment setting. It then writes the message at the event's
	 * priority.
	 */
	public static void logToFile(LogToFileEvent e) {
		Syslog logger = new Syslog( e.getIdent(), e.getLogopt(), 
									IMEnvBase.getEnv("LOG_OPER_FACILITY") );
		logger.syslog( e.getPriority().getPriority(), e.getMessage() );
	}

	/**
	 * Gives the entity id for the device-category texts, or a marker string when the event is not
	 * a ModifyEntityEvent.
	 */
	private static String getModifiedEntityId(Event workEvent) {
		if ( workEvent instanceof ModifyEntityEvent ) {
			return ((ModifyEntityEvent)workEvent).getModifiedEntityId();
		} else {
			return "unknown; Not a ModifyEntityEvent!!!";
		}
	}

}
