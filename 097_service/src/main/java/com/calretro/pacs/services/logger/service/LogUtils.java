/*
 * Turns dispatched events into a set of named log columns for the operation log, formats
 * timestamps, and writes messages to syslog. createLogProperties first unwraps an ExceptionEvent
 * to the event that failed and marks the entry as an error. It then copies the event's own log
 * properties and builds a readable information text and a short action text from the unwrapped
 * event's type. It also picks a level from the two type sets and defaults the entry type to INFO.
 * logToFile is independent and opens a fresh Syslog handle for each message, while dateToLogString
 * shares one static formatter across all calls.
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
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.PluginUploadEvent;

import mellevex.imsession.IMEnvBase;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Properties;

public class LogUtils
{
    /**
     * Gives a date part and a time part joined by an underscore, with a 24-hour clock, so the
     * strings sort in time order.
     */
    private static final String  DATE_FORMAT  = "yyyyMMdd_HHmmss";

    /**
     * A single formatter instance is shared by every call to dateToLogString.
     */
    private static SimpleDateFormat dateFormat =
        new SimpleDateFormat( DATE_FORMAT );

    /**
     * Types logged at USER level; this set is checked before ADMIN_LEVEL, so a type placed in both
     * would end up USER.
     */
    private static final EnumSet<EventType> USER_LEVEL  =  EnumSet.of(
            EventType.LOGIN_SUCCESS, EventType.LOGIN_FAILURE,
            EventType.LOGOFF, EventType.FILE_UPLOAD );

    /**
     * Types logged at ADMIN level; any type in neither set gets OTHER.
     */
    private static final EnumSet<EventType> ADMIN_LEVEL =  EnumSet.of(
            EventType.ADD_USER, EventType.EDIT_USER, EventType.CHANGE_USER_PW,
            EventType.DELETE_USER, EventType.ADD_GROUP, EventType.EDIT_GROUP,
            EventType.DELETE_GROUP, EventType.ADD_DEVICE, EventType.EDIT_DEVICE,
            EventType.DELETE_DEVICE, EventType.ENABLE_DEVICE,
            EventType.DISABLE_DEVICE, EventType.ADD_DEVICECATEGORY,
            EventType.EDIT_DEVICECATEGORY, EventType.DELETE_DEVICECATEGORY,
            EventType.PLUGIN_UPLOAD );


    public static String dateToLogString( Date date )
    {
        return dateFormat.format( date );

    }

    /**
     * The information and action texts are built in two stages: an optional failure prefix from
     * the wrapper, then the description of the wrapped event. Example: INSUFFICIENT_RIGHT wrapping
     * ADD_USER by ident u1 on entity u2 gives information "NO RIGHT! u1 added user u2" and action
     * "NO RIGHT! add user".
     */
    public static Properties createLogProperties( Event event )
    {

        // TYPE may be set to ERROR here before the event's own properties are copied in at the
        // putAll below, so a TYPE key in the event's map would replace it.
        Properties logFields = new Properties();
        // INFORMATION
        String information = "";
        // ACTION
        String action = "";
        Event workEvent;

        if( event instanceof ExceptionEvent )
        {
            // From here on, the descriptive switch and the level check use the wrapped event
            // rather than the wrapper.
            workEvent
                = ( (ExceptionEvent) event).getExceptedEvent();
            // This switch reads the wrapper's own type, not the wrapped event's type.
            switch( event.getType() )
            {
                case INSUFFICIENT_RIGHT:
                    information = information + "NO RIGHT! ";
                    action = action + "NO RIGHT! ";
                    break;
                default:
                    // A null exception message still concatenates, as the text "null".
                    information = information + "EXCEPTION: "
                        + ( (ExceptionEvent) event ).getException().getMessage()
                        + " ";
                    action = action + "FAILED! ";
                    break;
            }
            logFields.setProperty(
                DbLogEventParam.TYPE.getColId(), "ERROR" );
        }
        else
        {
            workEvent = event;
        }
        String ident;
        // The properties come from the original event, which may be the wrapper, not from
        // workEvent. Missing USER_ID or PEER_DEVICE keys leave ident or deviceId null, and they
        // then print as "null" in the texts.
        logFields.putAll( event.getDblogPoperties() );
        ident = logFields.getProperty (
                DbLogEventParam.USER_ID.getColId() );
        String deviceId = logFields.getProperty (
                DbLogEventParam.PEER_DEVICE.getColId() );

        switch( workEvent.getType() )
        {
            case LOGIN_SUCCESS:
                information = information + ident + " logged in";
                action = action + "login successful";
                break;
            case LOGIN_FAILURE:
                information = information + ident + " failed to login";
                action = action + "login failed";
                // A failed login is marked ERROR even when it did not arrive wrapped in an
                // ExceptionEvent.
                logFields.setProperty(
                    DbLogEventParam.TYPE.getColId(), "ERROR" );
                break;
            case LOGOFF:
                information = information + ident + " logged off";
                action = action + "logoff";
                break;
            case ADD_USER:
                // User, group and category cases take the entity id from the event itself. If the
                // event is not a ModifyEntityEvent, a fixed placeholder text is used instead.
                information = information + ident + " added user "
                        + getModifiedEntityId(workEvent);
                action = action + "add user";
                break;
            case EDIT_USER:
                information = information + ident + " edited user "
                        + getModifiedEntityId(workEvent);
                action = action + "edit user";
                break;
            case CHANGE_USER_PW:
                information = information + ident
                        + " changed the password of "
                        + getModifiedEntityId(workEvent);
                action = action + "change user pw";
                break;
            case DELETE_USER:
                information = information + ident + " deleted user "
                        + getModifiedEntityId(workEvent);
                action = action + "delete user";
                break;
            case ADD_GROUP:
                information = information + ident + " added group "
                        + getModifiedEntityId(workEvent);
                 action = action + "add group";
                 break;
            case EDIT_GROUP:
                information = information + ident + " edited group "
                        + getModifiedEntityId(workEvent);
                action = action + "edit group";
                break;
            case DELETE_GROUP:
                information = information + ident + " deleted group "
                        + getModifiedEntityId(workEvent);
                action = action + "delete group";
                break;
            case FILE_UPLOAD:
                // Without a FileUploadEvent, only the action is filled and the information text
                // keeps just any prefix.
                if ( workEvent instanceof FileUploadEvent )
                {
                    information
                        = information
                        + ( (FileUploadEvent) workEvent ).getTmpFileName()
                        + " uploaded to "
                        + ( (FileUploadEvent) workEvent ).getTmpFileDir();
                }
                action = action + "upload file";
                break;
            case ADD_DEVICE:
                // Device cases name the device from the PEER_DEVICE property rather than from
                // getModifiedEntityId.
                information = information + ident + " added device "
                        + deviceId;
                action = action + "add device";
                break;
            case EDIT_DEVICE:
                information = information + ident + " edited device "
                        + deviceId;
                action = action + "edit device";
                break;
            case DELETE_DEVICE:
                information = information + ident + " deleted device "
                        + deviceId;
                 action = action + "delete device";
                 break;
            case ENABLE_DEVICE:
                information = information + ident + " enabled device "
                        + deviceId;
                 action = action + "enable device";
                 break;
            case DISABLE_DEVICE:
                information = information + ident + " disabled device "
                        + deviceId;
                // Example: ident u1, device d1 and timeout 2 give "u1 disabled device d1 for 2
                // hours".
                if ( workEvent instanceof DisableDeviceEvent )
                {
                    information
                        = information + " for "
                        + ( (DisableDeviceEvent) workEvent ).getTimeout()
                        + " hours";
                }
                action = action + "disable device";
                break;
            case ADD_DEVICECATEGORY:
                information = information + ident + " added device category "
                        + getModifiedEntityId(workEvent);
                action = action + "add devicecategory";
                break;
            case EDIT_DEVICECATEGORY:
                information = information + ident + " edited device category "
                        + getModifiedEntityId(workEvent);
                action = action + "edit devicecategory";
                break;
            case DELETE_DEVICECATEGORY:
                information = information + ident + " deleted device category "
                        + getModifiedEntityId(workEvent);
                action = action + "delete devicecategory";
                break;
            case PLUGIN_UPLOAD:
                if ( workEvent instanceof PluginUploadEvent )
                {
                    PluginUploadEvent ev = (PluginUploadEvent) workEvent;
                    // Example: u1 uploading p.jar with an error gives "u1 failed to upload plugin
                    // p.jar".
                    information = information + ident
                        + ( ev.hasError()
                        ? " failed to upload plugin "
                        : " uploaded plugin " )
                        + ev.getFileName();
                    // The failure marker goes before the action text, giving "FAILED! upload
                    // plugin". Inside an ExceptionEvent's default branch, this becomes "FAILED!
                    // FAILED! upload plugin".
                    if ( ev.hasError() )
                    {
                        action = action + "FAILED! ";
                    }
                }
                else
                {
                    information = information + ident
                            + " uploaded plugin unknown; "
                            + "Not a PluginUploadEvent!!!";
                }
                action = action + "upload plugin";
                break;
            // Any type not listed above, including the wrapper-only types, falls here and is named
            // in the information text.
            default:
                action = action + "unknown";
                information = information + "unhandled event type: "
                    + workEvent.getType().toString();

                break;
        }

        // Example: LOGOFF is in USER_LEVEL, so it gets USER; ADD_GROUP gets ADMIN; an unlisted
        // type keeps OTHER.
        String level = OperLogEntry.LEVEL.OTHER.getName();

        // check log level
        if ( USER_LEVEL.contains( workEvent.getType() ) )
        {
            level = OperLogEntry.LEVEL.USER.getName();
        }
        else if ( ADMIN_LEVEL.contains( workEvent.getType() ) )
        {
            level = OperLogEntry.LEVEL.ADMIN.getName();
        }

        // These three columns are always written last, so they replace any same-named keys copied
        // from the event.
        logFields.setProperty( DbLogEventParam.INFORMATION.getColId(),
                               information );
        logFields.setProperty( DbLogEventParam.ACTION.getColId(), action );
        logFields.setProperty( DbLogEventParam.LEVEL.getColId(), level );

        // for real errors this has already been set above
        if ( logFields.getProperty( DbLogEventParam.TYPE.getColId() ) == null )
        {
            logFields.setProperty( DbLogEventParam.TYPE.getColId(), "INFO" );
        }

        return logFields;
    }

    /**
     * A Syslog handle is created for each call, using the ident and options carried by the event.
     * The facility is read from the LOG_OPER_FACILITY environment setting at each call.
     */
    public static void logToFile ( LogToFileEvent event )
    {
        Syslog logger = new Syslog( event.getIdent(), event.getLogopt(),
            IMEnvBase.getEnv( "LOG_OPER_FACILITY" ) );

        // The event's priority object is reduced to the numeric value that syslog expects.
        logger.syslog( event.getPriority().getPriority(), event.getMessage() );
    }

    /**
     * Gives the entity id for user, group and category descriptions, or a fixed placeholder text
     * when the event type does not carry one.
     */
    private static String getModifiedEntityId( Event workEvent )
    {
        if ( workEvent instanceof ModifyEntityEvent )
        {
            return  ( ( ModifyEntityEvent ) workEvent ).getModifiedEntityId();
        }
        else
        {
            return  "unknown; Not a ModifyEntityEvent!!!";
        }
    }


}
