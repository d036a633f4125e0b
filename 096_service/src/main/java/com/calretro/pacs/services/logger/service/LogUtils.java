/*
 * Turns events into property sets for one row of the operation log table, and writes
 * LogToFileEvent messages to syslog. createLogProperties is the main path: group and user
 * modification events copy their own properties and get admin level, while every other event gets
 * a long description and a short action text built from its type. Exception events are reported
 * through the event they wrap, with a prefix. The level comes from the two type sets, and the type
 * column falls back to INFO unless ERROR was set. dateToLogString formats dates with a single
 * static formatter.
 */
package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.DbLogEventParam;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DisableDeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ExceptionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.FileUploadEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyCalcFieldEvent;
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
     * Four-digit year, month and day, an underscore, then 24-hour time with seconds; every field
     * is fixed width, so these strings sort in time order.
     */
    private final static String DATE_FORMAT = "yyyyMMdd_HHmmss";

    /**
     * One instance is shared by every call of dateToLogString.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

    /**
     * Types stored with USER level; this set is checked before ADMIN_LEVEL, so a type listed in
     * both would end up as USER.
     */
    private static final EnumSet<EventType> USER_LEVEL = EnumSet.of(
            EventType.LOGIN_SUCCESS,
            EventType.LOGIN_FAILURE,
            EventType.LOGOFF,
            EventType.FILE_UPLOAD
    );

    /**
     * Types stored with ADMIN level when they are not in USER_LEVEL; types in neither set get
     * OTHER.
     */
    private static final EnumSet<EventType> ADMIN_LEVEL = EnumSet.of(
            EventType.ADD_USER,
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
            EventType.MODIFY_DICOM_SETTINS,
            EventType.ADD_CALC_FIELD,
            EventType.MODIFY_CALC_FIELD,
            EventType.DELETE_CALC_FIELD
    );
    
    /**
     * Returns the date in the DATE_FORMAT pattern, using the shared formatter.
     */
    public static String dateToLogString(Date date) {
            return dateFormat.format(date);
    }

    /**
     * Builds the column-to-value properties for one log row; the keys are the column ids of
     * DbLogEventParam.
     */
    public static Properties createLogProperties(Event e) {
        Properties p = new Properties();
        // Group and user events return early with only their own properties plus ADMIN level, so
        // INFORMATION, ACTION and a default TYPE are not set on this path.
        if(e instanceof ModifyGroupEvent) {
            p.putAll(((ModifyGroupEvent)e).getDblogPoperties());
            p.setProperty(DbLogEventParam.LEVEL.getColId(), OperLogEntry.LEVEL.ADMIN.getName());
            return p;
        } else if(e instanceof ModifyUserEvent) {
            p.putAll(((ModifyUserEvent)e).getDblogPoperties());
            p.setProperty(DbLogEventParam.LEVEL.getColId(), OperLogEntry.LEVEL.ADMIN.getName());
            return p;
        } else {
            // description fills the INFORMATION column and simpleDescription fills ACTION; both
            // start empty so an exception prefix can be put in front.
            String description = "";
            String simpleDescription = "";
            // reEvent picks the text and the level; for an exception event it is the wrapped
            // event, while the properties are still copied from e itself.
            Event reEvent = e;
            if(e instanceof ExceptionEvent) {
                reEvent = ((ExceptionEvent) e).getExceptedEvent();
                // Uses the exception event's own type: INSUFFICIENT_RIGHT adds "NO RIGHT! " to
                // both texts; any other type puts the exception message in the description and
                // "FAILED! " in the action, so a failed device add gets the action "FAILED! add
                // device".
                switch (e.getType()) {
                    case INSUFFICIENT_RIGHT:
                        description = description + "NO RIGHT! ";
                        simpleDescription = simpleDescription + "NO RIGHT! ";
                        break;
                    default:
                        description = description + "EXCEPTION: "
                                + ((ExceptionEvent) e).getException().getMessage() + " ";
                        simpleDescription = simpleDescription + "FAILED! ";
                        break;
                }
                // This is set before the putAll below, so a TYPE entry in the event's own
                // properties would replace it.
                p.setProperty(DbLogEventParam.TYPE.getColId(), "ERROR");
            }

            p.putAll(e.getDblogPoperties());
            // If a column is missing these are null, and the string joins below then print "null"
            // in its place.
            String userName = p.getProperty(DbLogEventParam.USER_ID.getColId());
            String deviceName = p.getProperty(DbLogEventParam.PEER_DEVICE.getColId());

            switch (reEvent.getType()) {
                case LOGIN_SUCCESS:
                    description = description + userName + " logged in";
                    simpleDescription = simpleDescription + "login successful";
                    break;
                case LOGIN_FAILURE:
                    description = description + userName + " failed to login";
                    simpleDescription = simpleDescription + "login failed";
                    // A failed login is marked ERROR even when it does not come through an
                    // ExceptionEvent.
                    p.setProperty(DbLogEventParam.TYPE.getColId(), "ERROR");
                    break;
                case LOGOFF:
                    description = description + userName + " logged off";
                    simpleDescription = simpleDescription + "logoff";
                    break;
                case FILE_UPLOAD:
                    // If the event is not a FileUploadEvent, the description keeps only any
                    // exception prefix.
                    if(reEvent instanceof FileUploadEvent) {
                        description = description + ((FileUploadEvent) reEvent).getTmpFileName()
                                + " uploaded to " + ((FileUploadEvent) reEvent).getTmpFileDir();
                    }
                    simpleDescription = simpleDescription + "upload file";
                    break;
                case ADD_DEVICE:
                    description = description + userName + " added device " + deviceName;
                    simpleDescription = simpleDescription + "add device";
                    break;
                case EDIT_DEVICE:
                    description = description + userName + " edited device " + deviceName;
                    simpleDescription = simpleDescription + "edit device";
                    break;
                case DELETE_DEVICE:
                    description = description + userName + " deleted device " + deviceName;
                    simpleDescription = simpleDescription + "delete device";
                    break;
                case ENABLE_DEVICE:
                    description = description + userName + " enabled device " + deviceName;
                    simpleDescription = simpleDescription + "enable device";
                    break;
                case DISABLE_DEVICE:
                    description = description + userName + " disabled device " + deviceName;
                    if(reEvent instanceof DisableDeviceEvent) {
                        // A timeout of 2 gives text like "admin disabled device X for 2 hours".
                        description = description + " for " + ((DisableDeviceEvent)reEvent).getTimeout() + " hours";
                    }
                    simpleDescription = simpleDescription + "disable device";
                    break;
                case ADD_DEVICECATEGORY:
                    // The helper returns a marker text instead of an id when the event is not a
                    // ModifyEntityEvent.
                    description = description + userName + " added device category "
                            + getModifiedEntityId(reEvent);
                    simpleDescription = simpleDescription + "add devicecategory";
                    break;
                case EDIT_DEVICECATEGORY:
                    description = description + userName + " edited device category "
                            + getModifiedEntityId(reEvent);
                    simpleDescription = simpleDescription + "edit devicecategory";
                    break;
                case DELETE_DEVICECATEGORY:
                    description = description + userName + " deleted device category "
                            + getModifiedEntityId(reEvent);
                    simpleDescription = simpleDescription + "delete devicecategory";
                    break;
                case PLUGIN_UPLOAD:
                    if(reEvent instanceof  PluginUploadEvent) {
                        PluginUploadEvent uePlugin = (PluginUploadEvent)reEvent;
                        // hasError picks the verb, and an error also puts "FAILED! " in front of
                        // "upload plugin" in the action.
                        description = description + userName
                                + ((uePlugin.hasError())?" failed to upload plugin ":" uploaded plugin ")
                                + uePlugin.getFileName();
                        if(uePlugin.hasError()) {
                            simpleDescription = simpleDescription + "FAILED! ";
                        }
                    } else {
                        description = description + userName
                                + " uploaded plugin unknown; Not a PluginUploadEvent!!!";
                    }
                    simpleDescription = simpleDescription + "upload plugin";
                    break;
                case MODIFY_DICOM_SETTINS:
                    description = description + userName
                            + " has changed DICOM Services settings";
                    simpleDescription = simpleDescription + "deviceservices";
                    break;
                case ADD_CALC_FIELD:
                    // getCalfFieldId gives the calculated field's column id, or a marker text for
                    // any other event class.
                    description = description + userName
                            + " added calculated field: " + getCalfFieldId(reEvent);
                    simpleDescription = simpleDescription + "add calc field";
                    break;
                case MODIFY_CALC_FIELD:
                    description = description + userName
                            + " modified calculated field: " + getCalfFieldId(reEvent);
                    simpleDescription = simpleDescription + "modify calc field";
                    break;
                case DELETE_CALC_FIELD:
                    description = description + userName
                            + " deleted calculated field: " + getCalfFieldId(reEvent);
                    simpleDescription = simpleDescription + "delete calc field";
                    break;
                // Types with no case of their own land here. For example, an exception that wraps
                // an ADD_USER event skips the early return, because it is not a ModifyUserEvent
                // itself, and is logged as "unhandled event type: ADD_USER". It still gets ADMIN
                // level.
                default:
                    simpleDescription = simpleDescription + "unknown";
                    description = description + "unhandled event type: "
                            + reEvent.getType().toString();
            }
            // The level depends only on reEvent's type, so an exception event takes the level of
            // the event it wraps.
            String level = OperLogEntry.LEVEL.OTHER.getName();
            if(USER_LEVEL.contains(reEvent.getType())) {
                level = OperLogEntry.LEVEL.USER.getName();
            } else if(ADMIN_LEVEL.contains(reEvent.getType())) {
                level = OperLogEntry.LEVEL.ADMIN.getName();
            }
            p.setProperty(DbLogEventParam.INFORMATION.getColId(), description);
            p.setProperty(DbLogEventParam.ACTION.getColId(), simpleDescription);
            p.setProperty(DbLogEventParam.LEVEL.getColId(), level);
            // INFO is written only when neither the exception path, a failed login, nor the
            // event's own properties set a type.
            if(p.getProperty(DbLogEventParam.TYPE.getColId()) == null) {
                p.setProperty(DbLogEventParam.TYPE.getColId(), "INFO");
            }
            return p;
        }
    }
    
    /**********************************
     * Handle LogToFileEvent
     ********************************/
    public static void logToFile(LogToFileEvent e){
        // A new Syslog is built on each call, with the ident and options from the event and the
        // facility read from the LOG_OPER_FACILITY environment setting.
        Syslog log = new Syslog(e.getIdent(), e.getLogopt(), IMEnvBase.getEnv("LOG_OPER_FACILITY"));
        // The event's priority is turned into the numeric syslog priority before the message is
        // sent.
        log.syslog(e.getPriority().getPriority(), e.getMessage() );
    }
    
    /**
     * Returns the modified entity id for the device category texts, or a marker text that shows up
     * in the log when the event has another class.
     */
    private static String getModifiedEntityId(Event e) {
        String id = "unknown; Not a ModifyEntityEvent!!!";
        if(e instanceof ModifyEntityEvent) {
            id = ((ModifyEntityEvent)e).getModifiedEntityId();
        }
        return id;
    }
    
    /**
     * Same pattern as getModifiedEntityId, but it reads the column id of a ModifyCalcFieldEvent.
     */
    private static String getCalfFieldId(Event e) {
        String id = "unknown; Not a ModifyCalcFieldEvent!!!";
        if(e instanceof ModifyCalcFieldEvent) {
            id = ((ModifyCalcFieldEvent)e).getColId();
        }
        return id;
    }
}
