/*
 * Turns the pending notification events of one study into HL7 messages and queues each one for
 * delivery to a parent device. The static eventsToHL7 checks the device and then runs the instance
 * method. That method reads the study's event list and maps each event type, with its mode or
 * status, to an HL7 Event. From that it builds either a ReportMessage or an OrderMessage out of
 * the study's data sources. Every message goes through startTask, which writes it to a file in the
 * message flag directory via writeMessage and creates a child UPLOAD task whose command line names
 * that file and sendMessage.sh. The session, device, study and script context given to the
 * constructor are shared by all these steps.
 */
package mellevex.dotcom.mixedmode.hl7;

import com.calretro.pacs.modules.gwt.descriptors.devices.ws.AcquisitionType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ReportAcquisitionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyAcquisitionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyCorrectedEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyStatusEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyUpdatedEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.layout.datasource.DcmLDSEntry;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.ReportPartDcmDataSource;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.layout.datasource.SrLDSEntry;
import mellevex.layout.datasource.SrLDSRecord;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.StudyEventList;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * An instance serves one study and one device and is created per call by the static eventsToHL7.
 */
public class SendMessage
{
    // <editor-fold defaultstate="collapsed" desc="Static Members and Methods">
    
    static Path hl7MsgflagDir = null;
    /**
     * Resolves HL7_MSGFLAG_DIR once and makes sure the directory and its parents exist;
     * createDirectories does nothing if the directory is already there, so later calls just return
     * the cached path.
     */
    static private Path getMessageFlagDir()
        throws IOException
    {
        if( hl7MsgflagDir == null )
        {
            hl7MsgflagDir = Paths.get( IMEnvBase.getEnv( "HL7_MSGFLAG_DIR" ));
            Files.createDirectories( hl7MsgflagDir );
        }
        return hl7MsgflagDir;
    }
    
    /**
     * Walks from this server's device up through its parents until one has HL7 settings, and
     * reports whether that device's SEND_COMPLETED property is set; any error in the lookup is
     * logged and gives false, which makes non-acquire acquisition events be skipped.
     */
    static private boolean needCompletedForAcquisition()
    {
        boolean isDetected = false;
        
        try
        {
            DotcomDevice d = DotcomConfig.selfDevice();
            while( d != null && !d.hasHL7() )
            {
                d = DotcomConfig.getConfig().getDevice( d.getParent() );
            }
            
            // The match is exact and case sensitive, so values like "Yes" or "true" count as not
            // set.
            isDetected = "yes".equals( d.getHL7ServerSettings().getProperty( "SEND_COMPLETED" ));
        }
        catch( Throwable t )
        {
            Helper.ERRORLOG( "SendHL7Message: detecting configured value for 'Send updates for non-Corrected studies' setting failed: "
                    + t.getClass().getName() + ": " + t.getMessage() );
        }
        return isDetected;
    }
    
    // Stores the message in a file in the message flag directory and returns its path. The file is
    // passed on to sendMessage.sh by the upload task.
    static Path writeMessage( Message hl7Message )
        throws IOException
    {
        String msgId = hl7Message.getHeaderTable().getRow().getMessageControlID();
        // A message that already carries a control ID keeps it and its timestamp; otherwise an ID
        // of the form <selfId>.<millis>.<counter> is made and the message time is set to now.
        if( msgId == null )
        {
            msgId = DotcomConfig.selfId() + "." + System.currentTimeMillis() + "." + Helper.getCounter();
            hl7Message.getHeaderTable().getRow().setMessageControlID( msgId );
            hl7Message.getHeaderTable().getRow().setDateTimeofMessage( Calendar.getInstance().getTime() );
        }
        // The control ID is the file name, so writing a message whose ID already has a file
        // replaces that file.
        Path messageFile = getMessageFlagDir().resolve( msgId );
        // try-with-resources closes the writer even when write throws; the IOException goes to the
        // caller.
        try( FileWriter fw = new FileWriter( messageFile.toFile() ))
        {
            hl7Message.write( fw );
        }
        return messageFile;
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Fields">
    Session session;
    /**
     * Parent device name: selects this device's pending events and is passed to the upload task as
     * -H.
     */
    String device;
    /**
     * Study identifier whose events and records are read.
     */
    String study;
    /**
     * Script context used to read the event list and to create the child upload tasks.
     */
    IMScriptContext isc;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Constructor">
    SendMessage( Session session, String device, String study, IMScriptContext isc )
    {
        this.session = session;
        this.device = device;
        this.study = study;
        this.isc = isc;
    }
    //</editor-fold>
    
    
    Boolean startTask( Message message, Event hl7Event, String triggerDevice )
        throws IOException
    {
        // The file has to exist before the command is built, since its path and file name are both
        // arguments.
        Path messageFile = writeMessage( message );
        StringBuilder cmd = new StringBuilder( 256 );
        // Runs dotcom.Upload with the message file, the target device, resource type HL7MESSAGE,
        // the file name as identifier and sendMessage.sh under HOME as the script, and hands the
        // HL7 event and trigger device on through the -a options.
        cmd.append( "dotcom.Upload" )
            .append( " -f ").append( messageFile )
            .append( " -H ").append( device )
            .append( " -R HL7MESSAGE" )
            .append( " -I ").append( messageFile.getFileName() )
            .append( " -r ").append( IMEnvBase.getEnv( "HOME" ) ).append( "/component/hl7/bin/sendMessage.sh" ) 
            .append( " -a -e -a ").append( hl7Event)
            .append( " -a -o -a ").append( triggerDevice );
        
        // The result is whatever createChildTask reports; the task is named UPLOAD and tagged
        // HL7_SEND_MESSAGE.
        return isc.createChildTask( "UPLOAD", cmd.toString(), TaskType.JavaClass, 
                new TimeType( TimeType.TimeMode.normal ), TaskCollapseType.Normal, "HL7_SEND_MESSAGE" );
    }
    

    /**
     * Loads the event's report and this study into one report entry and builds a ReportMessage
     * from both records plus the event.
     */
    Boolean toHL7Report( ReportAcquisitionEvent reportEvent )
        throws Exception
    {
        ReportPartDcmDataSource dataSource =  (ReportPartDcmDataSource)EntryLayoutFactory.getDefaultEntryLDS( "reportPartDcm" );
        SrLDSEntry entry = new SrLDSEntry( dataSource );
        dataSource.setEntry( session, entry );
        
        SrLDSRecord reportRecord = entry.addReportRecord( null );
        // The report record is added with no parent, and the study record goes under the entry's
        // root record.
        StudyLDSRecord studyRecord = entry.addStudyRecord( entry.getRootRecord() );

        List<String> reportRowId = new LinkedList<>();
        reportRowId.add( reportEvent.getReport() );
        reportRecord.initFromExisting( session, reportRowId );

        List<String> studyRowId = new LinkedList<>();
        studyRowId.add( study );
        studyRecord.initFromExisting( session, studyRowId );

        ReportMessage reportMessage = new ReportMessage();
        reportMessage.fromDataSource( studyRecord, reportRecord, reportEvent );

        // Status 100 marks the report approved; any other status, e.g. 80, is sent as preliminary.
        Event event = ( reportEvent.getStatus() == 100 ? Event.HL7_REPORT_APPROVED : Event.HL7_REPORT_PRELIMINARY );
        // Events without a trigger server count as locally triggered.
        String triggerDevice = reportEvent.getTriggerServer() == null ? "LOCAL" : reportEvent.getTriggerServer();
        
        return startTask( reportMessage, event, triggerDevice );
    }

    /**
     * Loads this study through the pacsStudyEdit.Order data source and sends an OrderMessage for
     * the given study event under the given HL7 event, with trigger device LOCAL.
     */
    Boolean toHL7Order( StudyEvent event, Event hl7Event )
        throws Exception
    {
        SingleStudyDataSource dataSource = new SingleStudyDataSource( "pacsStudyEdit.Order" );
        DcmLDSEntry ldsEntry = new DcmLDSEntry( dataSource );
        
        StudyLDSRecord studyRecord = ldsEntry.addStudyRecord( null );
        List<String> studyRowId = new LinkedList<>();
        studyRowId.add( study );
        studyRecord.initFromExisting( session, studyRowId );
        // A deleted study produces no message but still reports success, so the caller goes on
        // with the remaining events.
        if( studyRecord.isDeleted() )
        {
            Helper.INFOLOG( "sendEventsToV7: Study record is deleted for " + study );
            return true;
        }

        OrderMessage orderMessage = new OrderMessage();
        orderMessage.fromDataSource( studyRecord, event );

        return startTask( orderMessage, hl7Event, "LOCAL" );
    }
    
    /**
     * Reads the study's notification events and keeps those that pass for this device and the
     * sendevent filter. It queues one message per event whose type maps to an HL7 event, and calls
     * cleanupFiles once the loop has finished.
     */
    Boolean eventsToHL7()
        throws Exception
    {
        StudyEventList notificationEvents = new StudyEventList( study, isc );
        notificationEvents.read();
        List<StudyEvent> events = notificationEvents.getPassEvents( device, "sendevent" );
        
        // With nothing to send, the method returns before cleanupFiles.
        if( events.isEmpty() )
        {
            return true;
        }
        
        for( StudyEvent event : events )
        {
            // Report events become report messages; every other event goes through the mapping
            // below to an order message.
            if( event instanceof ReportAcquisitionEvent )
            {
                ReportAcquisitionEvent ev = (ReportAcquisitionEvent)event;
                Helper.INFOLOG( 
                          "Creating HL7 message for ReportAcquisitionEvent: "
                        + "Study: " + ev.getStudy() + "; "
                        + "Report: " + ev.getReport() + "; "
                        + "Type: " + ev.getType() + "; " 
                        + "Stamp: " + ev.getStamp() + "; "  
                        + "Status: " + ev.getStatus() + "; "
                        + "TriggerServer:" + ev.getTriggerServer() + "; " 
                        + "Device: " + ev.getDevice() + "; "
                        + "Date:" + ev.getEventDate() + "; "
                        + "Params: " + Helper.toString( ev.getParams()) );
                // Create an HL7 message from the event and related data
                toHL7Report( ev );
            }    
            else
            {
                // Stays null for event types not matched below; such events are logged but not
                // sent.
                Event hl7Event = null;
                if( event instanceof StudyCorrectedEvent )
                {
                    StudyCorrectedEvent ev = (StudyCorrectedEvent)event;
                    Helper.INFOLOG( 
                              "Creating HL7 message for StudyCorrectedEvent: "
                            + "Study: " + ev.getStudy() + "; " 
                            + "Type: " + ev.getType() + "; " 
                            + "Mode: " + ev.getMode() + "; " 
                            + "Date:" + ev.getEventDate() + "; "
                            + "Params: " + Helper.toString( ev.getParams()) );
                    
                    // A corrected study is always sent as order completed.
                    hl7Event = Event.HL7_ORDER_COMPLETED;
                }
                else if( event instanceof StudyAcquisitionEvent )
                {
                    StudyAcquisitionEvent ev = (StudyAcquisitionEvent)event;
                    Helper.INFOLOG( 
                              "Creating HL7 message for StudyAcquisitionEvent: "
                            + "Study: " + ev.getStudy() + "; " 
                            + "Type: " + ev.getType() + "; " 
                            + "Mode: " + ev.getMode() + "; " 
                            + "Date:" + ev.getEventDate() + "; "
                            + "Params: " + Helper.toString( ev.getParams()) );
                    
                    // Acquire mode announces a new order; other modes are sent as completed only
                    // when SEND_COMPLETED is set, and skipped otherwise.
                    if( ev.getMode() == AcquisitionType.ACQUIRE )
                    {
                        hl7Event = Event.HL7_ORDER_CREATED;
                    }
                    else if( needCompletedForAcquisition() )
                    {
                        hl7Event = Event.HL7_ORDER_COMPLETED;
                    }
                    else
                    {
                        continue;
                    }
                }
                else if( event instanceof StudyStatusEvent )
                {
                    StudyStatusEvent ev = (StudyStatusEvent)event;
                    Helper.INFOLOG( 
                              "Creating HL7 message for StudyAcquisitionEvent: "
                            + "Study: " + ev.getStudy() + "; " 
                            + "Type: " + ev.getType() + "; " 
                            + "Status: " + ev.getStatus() + "; " 
                            + "Date:" + ev.getEventDate() + "; "
                            + "Params: " + Helper.toString( ev.getParams()) );
                    
                    // The ranges are checked from the top: 100 is final; 80 to 99 and anything
                    // above 100 preliminary; 60 to 79 dictated; 50 to 59 read; 20 to 49 viewed; -5
                    // to 19 order completed; -20 to -6 in progress; -30 to -21 checked in; -40 to
                    // -31 scheduled. For example, 85 fails the == 100 test and matches >= 80,
                    // giving preliminary.
                    if( ev.getStatus() == 100 )
                    {
                        hl7Event = Event.HL7_STUDY_FINAL;
                    }
                    else if( ev.getStatus() >= 80 )
                    {
                        hl7Event = Event.HL7_STUDY_PRELIMINARY;
                    }
                    else if( ev.getStatus() >= 60 )
                    {
                        hl7Event = Event.HL7_STUDY_DICTATED;
                    }
                    else if( ev.getStatus() >= 50 )
                    {
                        hl7Event = Event.HL7_STUDY_READ;
                    }
                    else if( ev.getStatus() >= 20 )
                    {
                        hl7Event = Event.HL7_STUDY_VIEWED;
                    }
                    else if( ev.getStatus() >= -5 )
                    {
                        hl7Event = Event.HL7_ORDER_COMPLETED;
                    }
                    else if( ev.getStatus() >= -20 )
                    {
                        hl7Event = Event.HL7_ORDER_INPROGRESS;
                    }
                    else if( ev.getStatus() >= -30 )
                    {
                        hl7Event = Event.HL7_ORDER_CHECKEDIN;
                    }
                    else if( ev.getStatus() >= -40 )
                    {
                        hl7Event = Event.HL7_ORDER_SCHEDULED;
                    }
                    else
                    {
                        // Statuses below -40 leave eventsToHL7 at once with true, so later events
                        // in the list are not handled and cleanupFiles is not called.
                        return true;
                    }
                }
                else if( event instanceof StudyUpdatedEvent )
                {
                    StudyUpdatedEvent ev = (StudyUpdatedEvent)event;
                    Helper.INFOLOG( 
                            "Creating HL7 message for StudyAcquisitionEvent: "
                            + "Study: " + ev.getStudy() + "; " 
                            + "Type: " + ev.getType() + "; " 
                            + "Mode: " + ev.getMode() + "; " 
                            + "Date:" + ev.getEventDate() + "; "
                            + "Params: " + Helper.toString( ev.getParams()) );
                    
                    // Studies that StudyToolbox treats as orders get an order update, others a
                    // study update.
                    hl7Event = StudyToolbox.isOrder( study ) ? Event.HL7_ORDER_UPDATED : Event.HL7_STUDY_UPDATED;
                }
                Helper.INFOLOG( "HL7 event created for " + event.getClass().getName() + "(" + study + "): " + hl7Event );
                if( hl7Event != null )
                {
                    // Create an HL7 message for the event and related data
                    toHL7Order( event, hl7Event );
                }
            }
        }
        // Reached only when every event was handled without an exception; an exception from any
        // message build skips this call.
        notificationEvents.cleanupFiles();
        return true;
    }
    
    /**
     * Rejects with an IMException any device that is not a parent of this server's device, then
     * handles the study's events with a new instance.
     */
    public static Boolean eventsToHL7( Session session, String device, String study, 
                                   IMScriptContext isc )
        throws Exception
    {
        if( !DotcomConfig.selfDevice().isParent( device ))
            throw new IMException( "Device '" + device + "' passed to sendEventsToV7 is not a parent" );
    
        return new SendMessage( session, device, study, isc ).eventsToHL7();
    }
}
