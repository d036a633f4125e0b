/*
 * Turns dispatcher events into the two log forms the handlers write: a LogFileFormatter line for
 * syslog and a column-to-value map for a database row. Each event type has an overload that first
 * casts to LogToFileEvent to fill the common fields and then adds its own. Java picks the overload
 * from the argument's declared type, so a caller must pass the specific type to get those extra
 * fields. logToFile sends the line to syslog, and logToTable writes a row under the event's
 * session when that session can still be found.
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValue;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.DefaultChangedValueLogFormatter;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogInOffEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LoggedStudyEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyEntityEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.imsession.IMEnvBase;
import mellevex.scheduler.SchedulerInterface;
import mellevex.util.Syslog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LogUtils {

	/**
	 * Upper length of the changed-value database column; longer texts are cut to fit, ellipsis
	 * included.
	 */
	protected static final int FIELD_LENGTH_CHANGEDVALUE = 2048;

	/**
	 * Database-logged events go to the facility named by LOG_OPER_FACILITY and the rest to
	 * LOG_FACILITY, both read from the environment. Each call opens a new Syslog with the event's
	 * ident and options and sends the message at the event's priority.
	 */
	public static void logToFile(LogToFileEvent event, String message) {
		Syslog syslog;
		if (event.isLogToDatabase()) {
			syslog = new Syslog(event.getIdent(), event.getLogopt(), IMEnvBase.getEnv("LOG_OPER_FACILITY"));
			syslog.syslog(event.getPriority().getPriority(), message);
		} else {
			syslog = new Syslog(event.getIdent(), event.getLogopt(), IMEnvBase.getEnv("LOG_FACILITY"));
			syslog.syslog(event.getPriority().getPriority(), message);
		}
	}

	/**
	 * Formats as yyyyMMdd_HHmmss using the Date getters, which count years from 1900 and months
	 * from 0; for example, month index 0 and day 5 become "0105".
	 */
	private static String formatDate(Date date) {
		return (date.getYear() + 1900) + "" + toTwoDigits(date.getMonth() + 1) + toTwoDigits(date.getDate()) + "_"
				+ toTwoDigits(date.getHours()) + toTwoDigits(date.getMinutes()) + toTwoDigits(date.getSeconds());
	}

	/**
	 * Pads only single-digit values, so 7 becomes "07" and 12 stays "12".
	 */
	private static String toTwoDigits(int i) {
		if (i < 10) {
			return "0" + i;
		}
		return i + "";
	}

	/**
	 * Skips the entry when either the key or the value is null, so the row simply has no such
	 * column.
	 */
	private static void putIfNotNull(Map<String, String> map, String key, String value) {
		if (key != null && value != null) {
			map.put(key, value);
		}
	}

	/**
	 * Fills the columns every event type shares, and the other createDblogPoperties overloads
	 * start from this map. Date, type, level, action, user and information are put as they are,
	 * null values included.
	 */
	public static Map<String, String> createDblogPoperties(LogToFileEvent event) {
		
		Map<String, String> logFields = new HashMap<>();
		logFields.put(DbLogEventParam.EVENT_DATE.getColId(), formatDate(event.getEventDate()));
		logFields.put(DbLogEventParam.TYPE.getColId(), event.getPriority().getName());
		logFields.put(DbLogEventParam.LEVEL.getColId(), event.getLevel());
		logFields.put(DbLogEventParam.ACTION.getColId(), event.getAction());
		logFields.put(DbLogEventParam.USER_ID.getColId(), event.getUserId());
		logFields.put(DbLogEventParam.INFORMATION.getColId(), event.getInformation());

		// When formatting gives null, the column is left out. A text over 2048 characters keeps
		// its first 2045 and gets "...", so a 3000-character text is stored as exactly 2048.
		String changedValueString = DefaultChangedValueLogFormatter.format(event.getChangedValues());
		if(changedValueString != null){
			if (changedValueString.length() > FIELD_LENGTH_CHANGEDVALUE) {
				logFields.put(DbLogEventParam.CHANGED_VALUE.getColId(), changedValueString.substring(0, FIELD_LENGTH_CHANGEDVALUE - 3) + "...");
			}else{
				logFields.put(DbLogEventParam.CHANGED_VALUE.getColId(), changedValueString);
			}			
		}
		
		return logFields;
	}

	/**
	 * Fills field numbers 6 to 11 of a new formatter. The overloads below start from it and set
	 * higher numbers, which print after these in the line.
	 */
	public static LogFileFormatter getFileLogEntry(LogToFileEvent event) {
		
		LogFileFormatter formatter = new LogFileFormatter();
		formatter.setValue(LogFileFormatter.PRIORITY, event.getPriority().toString());
		formatter.setValue(LogFileFormatter.LEVEL, event.getLevel());
		formatter.setValue(LogFileFormatter.ACTION, event.getAction());
		formatter.setValue(LogFileFormatter.EXECUTOR_USERID, event.getUserId());
		formatter.setValue(LogFileFormatter.INFORMATION, event.getInformation());
		
		String changedValuesString = DefaultChangedValueLogFormatter.format(event.getChangedValues());
		formatter.setValue(LogFileFormatter.CHANGEDVALUES, changedValuesString);
		
		return formatter;
	}
	
	public static Map<String, String> createDblogPoperties(DeviceEvent event) {
		Map<String, String> logFields = createDblogPoperties((LogToFileEvent) event);
		logFields.put(DbLogEventParam.PEER_DEVICE.getColId(), event.getDeviceId());
		return logFields;
	}
	
	/**
	 * DEVICE_ID is field 12, the same slot that STUDY_UID and TARGET_ID use.
	 */
	public static LogFileFormatter getFileLogEntry(DeviceEvent event) {
		
		LogFileFormatter formatter = getFileLogEntry((LogToFileEvent) event);
		formatter.setValue(LogFileFormatter.DEVICE_ID, event.getDeviceId());
		
		return formatter;
	}
	
	public static Map<String, String> createDblogPoperties(LogInOffEvent event) {
		Map<String, String> logFields = createDblogPoperties((LogToFileEvent) event);
		logFields.put(DbLogEventParam.LOCATION_ID.getColId(), String.valueOf(event.getLocationId()));
		return logFields;
	}

	/**
	 * Each study value is added only when its column id and value are both non-null, so missing
	 * study data leaves columns out. The study host goes into the same PEER_DEVICE column that
	 * device events use.
	 */
	public static Map<String, String> createDblogPoperties(LoggedStudyEvent event) {
		Map<String, String> logFields = createDblogPoperties((LogToFileEvent) event);

		String id;
		id = DbLogEventParam.STUDY_UID.getColId();
		putIfNotNull(logFields, id, event.getStudy().getStudyUid());
		id = DbLogEventParam.PATIENT_NAME.getColId();
		putIfNotNull(logFields, id, event.getStudy().getPatientName());
		id = DbLogEventParam.ACCESSION_NO.getColId();
		putIfNotNull(logFields, id, event.getStudy().getAccno());
		id = DbLogEventParam.PEER_DEVICE.getColId();
		putIfNotNull(logFields, id, event.getStudy().getHost());
		// A status of "-", the formatter's empty marker, is not stored.
		if (!LogFileFormatter.DEFAULT_EMPTYVALUE.equals(event.getStudy().getStatus())) {
			id = DbLogEventParam.STATUS.getColId();
			putIfNotNull(logFields, id, event.getStudy().getStatus());
		}
		id = DbLogEventParam.DERIVED.getColId();
		putIfNotNull(logFields, id, event.getStudy().getDerived());
		id = DbLogEventParam.PARTIAL_RULES.getColId();
		putIfNotNull(logFields, id, event.getStudy().getPartial());
		id = DbLogEventParam.PATIENT_ID.getColId();
		putIfNotNull(logFields, id, event.getStudy().getPatientId());
		id = DbLogEventParam.MODALITY.getColId();
		putIfNotNull(logFields, id, event.getStudy().getModality());
		id = DbLogEventParam.BODY_PART.getColId();
		putIfNotNull(logFields, id, event.getStudy().getBodypart());
		id = DbLogEventParam.DESCRIPTION.getColId();
		putIfNotNull(logFields, id, event.getStudy().getDescription());
		id = DbLogEventParam.STUDY_DATE.getColId();
		putIfNotNull(logFields, id, event.getStudy().getStudyDate());
		id = DbLogEventParam.JOBID.getColId();
		putIfNotNull(logFields, id, event.getStudy().getJobid());
		id = DbLogEventParam.TASKSALL.getColId();
		putIfNotNull(logFields, id, event.getStudy().getTasksall());
		id = DbLogEventParam.TASKSFAIL.getColId();
		putIfNotNull(logFields, id, event.getStudy().getTasksfail());
		id = DbLogEventParam.TASKSSUCC.getColId();
		putIfNotNull(logFields, id, event.getStudy().getTaskssucc());
		id = DbLogEventParam.TASKSRETRY.getColId();
		putIfNotNull(logFields, id, event.getStudy().getTasksretry());
		id = DbLogEventParam.TASKSPROBLEM.getColId();
		putIfNotNull(logFields, id, event.getStudy().getTasksproblem());

		return logFields;
	}

	/**
	 * Sets field numbers 12 to 30 in order, so the line lists uid, host, file name and so on.
	 * Unlike the database row, it includes the file name and keeps a "-" status, which
	 * getLogMessage treats as empty.
	 */
	public static LogFileFormatter getFileLogEntry(LoggedStudyEvent event) {
		
		LogFileFormatter formatter = getFileLogEntry((LogToFileEvent)event);
		formatter.setValue(LogFileFormatter.STUDY_UID, event.getStudy().getStudyUid());
		formatter.setValue(LogFileFormatter.STUDY_HOST, event.getStudy().getHost());
		formatter.setValue(LogFileFormatter.STUDY_FILENAME, event.getStudy().getFilename());
		formatter.setValue(LogFileFormatter.STUDY_ACCNO, event.getStudy().getAccno());
		formatter.setValue(LogFileFormatter.STUDY_PATIENTNAME, event.getStudy().getPatientName());
		formatter.setValue(LogFileFormatter.STUDY_STATUS, event.getStudy().getStatus());
		formatter.setValue(LogFileFormatter.STUDY_DERIVED, event.getStudy().getDerived());
		formatter.setValue(LogFileFormatter.STUDY_PARTIAL, event.getStudy().getPartial());
		formatter.setValue(LogFileFormatter.STUDY_PATIENTID, event.getStudy().getPatientId());
		formatter.setValue(LogFileFormatter.STUDY_MODALITY, event.getStudy().getModality());
		formatter.setValue(LogFileFormatter.STUDY_BODYPART, event.getStudy().getBodypart());
		formatter.setValue(LogFileFormatter.STUDY_DESCRIPTION, event.getStudy().getDescription());
		formatter.setValue(LogFileFormatter.STUDY_DATE, event.getStudy().getStudyDate());
		formatter.setValue(LogFileFormatter.STUDY_JOBID, event.getStudy().getJobid());
		formatter.setValue(LogFileFormatter.STUDY_TASKSALL, event.getStudy().getTasksall());
		formatter.setValue(LogFileFormatter.STUDY_TASKSSUCC, event.getStudy().getTaskssucc());
		formatter.setValue(LogFileFormatter.STUDY_TASKSFAIL, event.getStudy().getTasksfail());
		formatter.setValue(LogFileFormatter.STUDY_TASKSRETRY, event.getStudy().getTasksretry());
		formatter.setValue(LogFileFormatter.STUDY_TASKSPROBLEM, event.getStudy().getTasksproblem());
		
		return formatter;
	}
	
	/**
	 * Builds the line for one changed server setting. Starting from the event's entry, it clears
	 * the information field and changed-values field 11, then puts the single change into fields
	 * 11 to 13.
	 */
	public static LogFileFormatter getFileLogEntry(ModifyServerSettingsEvent event, ChangedValue value) {
		
		LogFileFormatter formatter = getFileLogEntry(event);
		
		formatter.setValue(LogFileFormatter.INFORMATION, null);
		formatter.setValue(LogFileFormatter.SERVER_CHANGEDVALUEKEY, null);
		
		// With a key, the line shows key, old value and new value. Without one, only the new value
		// goes into field 11, and fields 12 and 13 keep whatever the base entry set.
		if(value.getKey() != null){
			formatter.setValue(LogFileFormatter.SERVER_CHANGEDVALUEKEY, value.getKey());
			formatter.setValue(LogFileFormatter.SERVER_OLDVALUE, value.getOldValue());
			formatter.setValue(LogFileFormatter.SERVER_NEWVALUE, value.getNewValue());
		}else{
			formatter.setValue(LogFileFormatter.SERVER_CHANGEDVALUEKEY, value.getNewValue());
		}
		
		return formatter;
	}
	
	/**
	 * TARGET_ID is field 12, so the modified entity id takes the position right after the
	 * changed-values field.
	 */
	public static LogFileFormatter getFileLogEntry(ModifyEntityEvent event) {
		
		LogFileFormatter formatter = getFileLogEntry((LogToFileEvent) event);
		formatter.setValue(LogFileFormatter.TARGET_ID, event.getModifiedEntityId());
		
		return formatter;
	}

	/**
	 * Writes a log row to the database under the session of the event when it is still known,
	 * otherwise under the given logger session.
	 */
	public static void logToTable(String sessionId, Session loggerSession, Properties logFields) {
		Session session = null;
		// Without a session id, no lookup happens and the row goes under loggerSession.
		if (sessionId != null) {
			try {
				session = ((UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller)).getSessionById(sessionId);
			} catch (SessionException e) {
				// the session has ended: the row is written under the logger session
			}
		}
		// The looked-up session wins when one was found; otherwise loggerSession is used.
		SchedulerInterface.logIntoTable(session != null ? session : loggerSession, logFields);
	}
}
