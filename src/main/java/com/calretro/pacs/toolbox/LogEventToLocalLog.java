/*
 * Writes a LogToFileEvent as one operation-log entry to a local Syslog. log skips event types that
 * are not logged, picks the syslog facility from the environment and fills the fields common to
 * all events. It then adds fields chosen by the event's runtime class: device ID, study details,
 * other-list changes or entity changes. A new Syslog and a new OperLogEntry are built on each
 * call, so nothing is shared between calls.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DefaultChangedValueLogFormatter;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ListChangedValueLogFormatter;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeleteUserWorkstationEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LoggedStudyEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyDeviceCategoryEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyEntityEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyGroupEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyOtherListEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyUserEvent;

import mellevex.imsession.IMEnvBase;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

public class LogEventToLocalLog {
  /**
   * Appended to the event's ident so that local entries get their own log ID; for example, ident
   * "store" gives "store(local)".
   */
  private static final String LOGID_LOCAL_EXT = "(local)";

  /**
   * Does a linear scan that matches the name exactly, including case. An unknown or null name maps
   * to OTHER instead of failing.
   */
  private static OperLogEntry.LEVEL convertLevel(String levelName) {
    for (OperLogEntry.LEVEL level : OperLogEntry.LEVEL.values()) {
      if (level.getName().equals(levelName)) {
        return level;
      }
    }
    return OperLogEntry.LEVEL.OTHER;
  }

  /**
   * Passes the numeric priority through unchanged; a null LogPriorities throws
   * NullPointerException.
   */
  private static int convertPriority(LogPriorities logPriorities) {
    return logPriorities.getPriority();
  }


  /**
   * Returns false without writing anything when the event type is not marked as logged, and
   * returns true once the entry has been handed to the logger.
   */
  public static boolean log(LogToFileEvent event) {
    if (!event.getType().isLogged()) {
      return false;
    }
    String logId = event.getIdent() + LOGID_LOCAL_EXT;
    Syslog operLogger;
    // Events with isLogToForever set use the facility named by LOG_OPER_FACILITY; all others use
    // LOG_FACILITY.
    if (event.isLogToForever()) {
      operLogger = new Syslog(logId, event.getLogopt(), IMEnvBase.getEnv("LOG_OPER_FACILITY"));
    } else {
      operLogger = new Syslog(logId, event.getLogopt(), IMEnvBase.getEnv("LOG_FACILITY"));
    }

    // Level, action, user, message and formatted changed values are set for every event; the
    // branches below only add fields or override them.
    OperLogEntry le = new OperLogEntry(convertLevel(event.getLevel()), event.getAction());
    le.setField(OperLogEntry.FIELD.USER, event.getUserId());
    le.setField(OperLogEntry.FIELD.MESSAGE, event.getInformation());
    le.setField(OperLogEntry.FIELD.CHANGES, DefaultChangedValueLogFormatter.format(event.getChangedValues()));

    // The instanceof checks run in order and only the first match adds fields, so an event
    // matching several branches gets only the earliest branch's fields.
    if (event instanceof DeviceEvent) {
      DeviceEvent deviceEvent = (DeviceEvent) event;
      le.setField(OperLogEntry.FIELD.DEVICE_ID, deviceEvent.getDeviceId());

    } else if (event instanceof LoggedStudyEvent) {
      LoggedStudyEvent loggedStudyEvent = (LoggedStudyEvent) event;
      // Every study field is read from getStudy(); a null study would throw NullPointerException
      // here.
      le.setField(OperLogEntry.FIELD.FNAME, loggedStudyEvent.getStudy().getFilename());
      le.setField(OperLogEntry.FIELD.STUDY, loggedStudyEvent.getStudy().getStudyUid());
      le.setField(OperLogEntry.FIELD.PNAME, loggedStudyEvent.getStudy().getPatientName());
      le.setField(OperLogEntry.FIELD.MODALITY, loggedStudyEvent.getStudy().getModality());
      le.setField(OperLogEntry.FIELD.HOST, loggedStudyEvent.getStudy().getHost());
      le.setField(OperLogEntry.FIELD.SIZE, loggedStudyEvent.getStudy().getSize());
      le.setField(OperLogEntry.FIELD.BODYPART, loggedStudyEvent.getStudy().getBodypart());
      le.setField(OperLogEntry.FIELD.DERIVED, loggedStudyEvent.getStudy().getDerived());
      le.setField(OperLogEntry.FIELD.RESERVED3, loggedStudyEvent.getStudy().getReserved3());
      le.setField(OperLogEntry.FIELD.PARTIAL, loggedStudyEvent.getStudy().getPartial());
      le.setField(OperLogEntry.FIELD.PID, loggedStudyEvent.getStudy().getPatientId());
      le.setField(OperLogEntry.FIELD.ACCNO, loggedStudyEvent.getStudy().getAccno());
      le.setField(OperLogEntry.FIELD.STUDYDATE, loggedStudyEvent.getStudy().getStudyDate());
      le.setField(OperLogEntry.FIELD.INSTITUTION, loggedStudyEvent.getStudy().getInstitution());
      le.setField(OperLogEntry.FIELD.STUDYDESCR, loggedStudyEvent.getStudy().getDescription());
      le.setField(OperLogEntry.FIELD.MOVETARGET, loggedStudyEvent.getStudy().getMovetarget());
      le.setField(OperLogEntry.FIELD.STATUS, loggedStudyEvent.getStudy().getStatus());
      le.setField(OperLogEntry.FIELD.JOBID, loggedStudyEvent.getStudy().getJobid());
      le.setField(OperLogEntry.FIELD.TASKSALL, loggedStudyEvent.getStudy().getTasksall());
      le.setField(OperLogEntry.FIELD.TASKSSUCC, loggedStudyEvent.getStudy().getTaskssucc());
      le.setField(OperLogEntry.FIELD.TASKSFAIL, loggedStudyEvent.getStudy().getTasksfail());
      le.setField(OperLogEntry.FIELD.TASKSRETRY, loggedStudyEvent.getStudy().getTasksretry());
      le.setField(OperLogEntry.FIELD.TASKSPROBLEM, loggedStudyEvent.getStudy().getTasksproblem());

    } else if (event instanceof ModifyServerSettingsEvent) {
      // server settings changes need no extra fields

    } else if (event instanceof ModifyOtherListEvent) {
      ModifyOtherListEvent modifyOtherListEvent = (ModifyOtherListEvent) event;
      // Other-list changes are recorded under the entity-type field as "otherlist", together with
      // the modified entity's ID.
      le.setField(OperLogEntry.FIELD.USER_GROUP_OR_USER, "otherlist");
      le.setField(OperLogEntry.FIELD.USER_MODIFIED_USER, modifyOtherListEvent.getModifiedEntityId());
      // The list diff compares the original and new list elements and is written only when a new
      // element exists. In this branch, CHANGES keeps the general formatted values.
      if (modifyOtherListEvent.getListElem() != null) {
        String changedValuesString = ListChangedValueLogFormatter.format(
                modifyOtherListEvent.getOriginalListElem(), modifyOtherListEvent.getListElem());
        le.setField(OperLogEntry.FIELD.USER_MODIFIED, changedValuesString);
      }

    } else if (event instanceof ModifyEntityEvent) {
      ModifyEntityEvent modifyEntityEvent = (ModifyEntityEvent) event;
      // Subclass checks pick a more specific type label; an entity event of any other class stays
      // "entity".
      String entityType = "entity";
      if (event instanceof DeleteUserWorkstationEvent) {
        entityType = "workstation";
      } else if (event instanceof ModifyDeviceCategoryEvent) {
        entityType = "devicecategory";
      } else if (event instanceof ModifyGroupEvent) {
        entityType = "group";
      } else if (event instanceof ModifyUserEvent) {
        entityType = "user";
      }
      le.setField(OperLogEntry.FIELD.USER_GROUP_OR_USER, entityType);
      le.setField(OperLogEntry.FIELD.USER_MODIFIED_USER, modifyEntityEvent.getModifiedEntityId());
      // For entity events, the formatted changes move from CHANGES to USER_MODIFIED, and CHANGES
      // is cleared so that they appear only once.
      le.setField(OperLogEntry.FIELD.USER_MODIFIED, DefaultChangedValueLogFormatter.format(event.getChangedValues()));
      le.setField(OperLogEntry.FIELD.CHANGES, null);
    }

    // The entry is sent to the Syslog built above with the event's numeric priority.
    le.log(null, operLogger, convertPriority(event.getPriority()));

    return true;
  }
}
