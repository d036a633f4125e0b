/*
 * Converts a web-service device between its UI descriptor (WebserviceDevice) and the device's
 * record in the XML server configuration, which is read and written through one shared
 * ConfigIODevice. On load, setDeviceData reads the stored DeviceRecord, and configRecord2wsDevice
 * copies the URL, IP range, default user, prior-relevancy settings, timeouts and outbound message
 * triggers into the descriptor. On save, prepare captures the URL in wsUrl and turns the
 * descriptor's outbound messages into config records in omRecordList. setChangedValues compares
 * the stored record with the new values to build changed-value entries, and saveNonDbChanges
 * writes the record back. Both read the fields that only prepare fills, so they rely on prepare
 * having run first.
 */
package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.AcquisitionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.CorrectionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DerivationTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DerivationType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.PriorIdentifierType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.ReportAcquisitionTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.Status;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyAcquisitionTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyCorrectedTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyDeletedTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyStatusTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyUpdateTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyUpdateType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.TriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSEventType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSMessageType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSOutbound;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.Measurement;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.TimeUnit;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.viewer.generate.generatedFiles.DeviceRecord;
import com.calretro.pacs.viewer.generate.generatedFiles.EventParamRecord;
import com.calretro.pacs.viewer.generate.generatedFiles.EventRecord;
import com.calretro.pacs.viewer.generate.generatedFiles.OutboundMessageRecord;
import com.calretro.pacs.viewer.reader.configs.ConfigIODevice;

import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.LocalizedMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class WebService extends Device<WebserviceDevice> {

    /**
     * Static, so every WebService instance reads and writes the device configuration through this
     * same ConfigIODevice.
     */
    private static final ConfigIODevice confIODevice = new ConfigIODevice();

    /**
     * Outbound messages as config records, built by prepare. It stays null when the descriptor has
     * no outbound list, and in that case saveNonDbChanges leaves the stored outbound tags
     * untouched.
     */
    List<OutboundMessageRecord> omRecordList;
    /**
     * URL captured by prepare. setChangedValues logs URL, outbound and timeout changes only when
     * this is non-empty.
     */
    String                      wsUrl;

    /**
     * Leaves omRecordList and wsUrl null.
     */
    protected WebService () {

    }

    /**
     * The working fields start as null and are filled only by prepare.
     */
    protected WebService ( final WebserviceDevice device, final String userId, final String sessionId ) {
        super( device, userId, sessionId );

        omRecordList = null;
        wsUrl = null;
    }

    @Override
    protected WebserviceDevice newDevice ( DeviceType type ) {
        // The type argument is ignored; a web-service device descriptor is always returned.
        return new WebserviceDevice();
    }

    @Override
    protected void setDeviceData ( final WebserviceDevice device, final TargetEntity target ) throws DeviceSettingException {
        // Common device data is filled by the base class first; then the host comes from the
        // target and the web-service settings come from the XML record.
        super.setDeviceData( device, target );

        device.setHostIp( target.getHost() );

        try {
            // The record is looked up by the device id. If none is stored, configRecord2wsDevice
            // returns at once and the descriptor keeps its defaults.
            final DeviceRecord dr = confIODevice.getServerDevice( device.getId() );
            configRecord2wsDevice( dr, device );
        }
        catch ( OwnXMLParseException e ) {
            // A parse error is only printed, so the descriptor is returned with base data and host
            // but without its web-service settings.
            e.printStackTrace();
        }
    }

    @Override
    protected void prepare () throws SQLException, UserlandException {
        // Stored in a field so that setChangedValues can decide what to log.
        wsUrl = device.getUrl();

        // Convert outbound message list to config records
        final List<WSOutbound> wsOutboundMessages = device.getOutboundMessages();
        // Conversion runs when either value is set. With a URL but no outbound list,
        // outboundMessages2xmlRecord returns null, so omRecordList stays null and the stored
        // triggers are kept on save.
        if ( wsUrl != null || wsOutboundMessages != null ) {
            try {
                omRecordList = outboundMessages2xmlRecord( wsOutboundMessages );
            }
            catch ( OwnXMLParseException e ) {
                // The localized text is what the user sees; the logged message also carries the
                // parser's own message.
                final String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_DEVICES_PREV_OM_XMLPARSE" );
                throw LogToolbox.createUserlandError( "DevicesToolbox", userId, sessionId, messageToUser + " " + e.getMessage(), messageToUser );
            }
        }
    }

    /**
     * Parses a config timeout string into a Measurement and accepts it only when the amount is
     * non-negative and the unit is seconds. A value in any other unit, a negative amount, or an
     * unparsable string yields defaultSeconds rather than a converted number.
     */
    private static int timeoutToSeconds ( final String timeout, final int defaultSeconds ) {
        Measurement<TimeUnit> to = DicomSrvToolbox.measurementFromConfigString( timeout, TimeUnit.class );
        return to != null && to.getAmount() != null && to.getAmount().intValue() >= 0 && to.getUnit() == TimeUnit.SECONDS ? to.getAmount().intValue() : defaultSeconds;
    }

    /**
     * Always writes the seconds unit. A non-negative value written here therefore parses back to
     * the same number in timeoutToSeconds.
     */
    private static String secondsToTimeout ( int timeoutSeconds ) {
        return new Measurement<TimeUnit>( timeoutSeconds, TimeUnit.SECONDS ).toConfigString();
    }

    @Override
    protected void setChangedValues () throws UserlandException {
        // The base class records its own changes first; the entries below are added to the same
        // event.
        super.setChangedValues();

        try {
            // Rereads the stored record, which saveNonDbChanges has not yet overwritten, so it
            // holds the values from before this save.
            final DeviceRecord oldDeviceRecord = confIODevice.getServerDevice( device.getId() );

            // IP range and user are compared only when set, matching saveNonDbChanges, which
            // overwrites them only when non-null.
            if ( device.getIpRange() != null ) {
                LogToolbox.appendIfChangedValue( event, ChangedValueKey.WEBSERVICEDEVICE_IPRANGE, oldDeviceRecord.getIpRange(), device.getIpRange() );
            }
            if ( device.getUser() != null ) {
                LogToolbox.appendIfChangedValue( event, ChangedValueKey.WEBSERVICEDEVICE_DEFAULTUSER, oldDeviceRecord.getDefaultUser(), device.getUser() );
            }
            if ( wsUrl != null && !"".equals( wsUrl ) ) {
                LogToolbox.appendIfChangedValue( event, ChangedValueKey.WEBSERVICEDEVICE_URL, oldDeviceRecord.getUrl(), wsUrl );
            }
            // When the flag flips, the new identifier type and threshold are logged with a null
            // old value instead of being compared with the stored ones.
            if ( oldDeviceRecord.isPriorRelevancy() != device.getPriorRelevancy() ) {
                event.appendChangedValue( ChangedValueKey.WEBSERVICEDEVICE_PRIORRELEVANCY, Boolean.toString( oldDeviceRecord.isPriorRelevancy() ), Boolean.toString( device.getPriorRelevancy() ) );
                event.appendChangedValue( ChangedValueKey.WEBSERVICEDEVICE_PRIORRELEVANCYID, null, device.getPriorIdType().getConfigLabel() );
                event.appendChangedValue( ChangedValueKey.WEBSERVICEDEVICE_PRIORRELEVANCYTHRESHOLD, null, Integer.toString( device.getRelevancyThreshold() ) );
            }
            else if ( device.getPriorRelevancy() ) {
                // A missing or unknown stored identifier maps to the default type. A missing entry
                // is then logged as a change only when the descriptor's type differs from the
                // default.
                PriorIdentifierType origIdType = PriorIdentifierType.valueOfConfig( oldDeviceRecord.getPriorIdType(), PriorIdentifierType.getDefault() );
                if ( origIdType != device.getPriorIdType() ) {
                    event.appendChangedValue( ChangedValueKey.WEBSERVICEDEVICE_PRIORRELEVANCYID, origIdType.getConfigLabel(), device.getPriorIdType().getConfigLabel() );
                }
                // 50 is the same default configRecord2wsDevice uses. A missing or non-numeric
                // stored threshold counts as 50: with a new threshold of 50 nothing is logged,
                // while 70 logs "50" to "70". Catching Throwable also covers the
                // NumberFormatException that Integer.parseInt throws for null.
                int origThreshold = 50;
                try {
                    origThreshold = Integer.parseInt( oldDeviceRecord.getRelevancyThreshold() );
                }
                catch ( Throwable e ) {
                    // Will use default
                }
                if ( origThreshold != device.getRelevancyThreshold() ) {
                    event.appendChangedValue( ChangedValueKey.WEBSERVICEDEVICE_PRIORRELEVANCYTHRESHOLD, Integer.toString( origThreshold ), Integer.toString( device.getRelevancyThreshold() ) );
                }
            }

            // Outbound triggers and timeouts are only logged when a URL is set, the same condition
            // under which saveNonDbChanges writes them.
            if ( wsUrl != null && !"".equals( wsUrl ) && oldDeviceRecord != null ) {
                if ( omRecordList != null ) {
                    // Skipped when prepare produced no list, because saveNonDbChanges then leaves
                    // the stored triggers unchanged.
                    setOutboundMessagesChanges( oldDeviceRecord.getOutboundList(), omRecordList );
                }
                // The new timeout is formatted by secondsToTimeout exactly as saveNonDbChanges
                // will store it.
                LogToolbox.appendIfChangedValue( event, ChangedValueKey.WEBSERVICEDEVICE_CONNECT_TIMEOUT, oldDeviceRecord.getConnectTimeout(), secondsToTimeout( device.getConnectTimeout() ) );
                LogToolbox.appendIfChangedValue( event, ChangedValueKey.WEBSERVICEDEVICE_RESPONSE_TIMEOUT, oldDeviceRecord.getResponseTimeout(), secondsToTimeout( device.getResponseTimeout() ) );
            }
        }
        catch ( OwnXMLParseException e ) {
            // A failure to read the previous settings is reported to the user as a localized
            // userland error.
            final String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_DEVICES_PREV_XMLPARSE" );
            throw LogToolbox.createUserlandError( "DevicesToolbox", userId, sessionId, messageToUser + " " + e.getMessage(), messageToUser );
        }
    }

    @Override
    protected void saveNonDbChanges () throws UserlandException {
        try { // Save devices data to xml file
            // Loads the whole server device tag, which holds the records of all devices; only this
            // device's record is changed before the whole tag is saved again.
            com.calretro.pacs.viewer.generate.generatedFiles.Device tag = (com.calretro.pacs.viewer.generate.generatedFiles.Device)confIODevice.loadServerTag( false );
            // With nothing stored yet, a new empty root tag is started.
            if ( tag == null )
                tag = new com.calretro.pacs.viewer.generate.generatedFiles.Device();

            DeviceRecord rec = tag.getDeviceRecordById( device.getId() );
            // A device without a record gets a new one, named with the device id and attached to
            // the root tag.
            if ( rec == null ) {
                rec = new DeviceRecord();
                rec.setName( device.getId() );
                tag.setDeviceRecord( rec );
            }

            // A null value in the descriptor keeps the stored IP range or user rather than
            // clearing it.
            if ( device.getIpRange() != null ) {
                rec.setIpRange( device.getIpRange() );
            }
            if ( device.getUser() != null ) {
                rec.setDefaultUser( device.getUser() );
            }

            // A non-empty URL writes all web-service settings; otherwise the web-service parts of
            // the record are cleared below.
            if ( device.getUrl() != null && !device.getUrl().isEmpty() ) {
                rec.setUrl( device.getUrl() );

                if ( omRecordList != null ) {
                    // The existing outbound tags are deleted first, so the record holds only the
                    // list built by prepare.
                    rec.deleteTag( "outbound" );
                    rec.setOutboundList( omRecordList );
                }
                rec.setAllReport( device.isAllReport() );

                // When enabled, the identifier type and threshold are stored as config strings;
                // when disabled, they are removed by setting null.
                if ( device.getPriorRelevancy() ) {
                    rec.setPriorRelevancy( device.getUrl() != null );
                    rec.setPriorIdType( device.getPriorIdType().getConfigLabel() );
                    rec.setRelevancyThreshold( Integer.toString( device.getRelevancyThreshold() ) );
                }
                else {
                    rec.setPriorRelevancy( false );
                    rec.setPriorIdType( null );
                    rec.setRelevancyThreshold( null );
                }

                // Timeouts are stored as seconds measurements, which timeoutToSeconds reads back
                // on load.
                rec.setConnectTimeout( secondsToTimeout( device.getConnectTimeout() ) );
                rec.setResponseTimeout( secondsToTimeout( device.getResponseTimeout() ) );
            }
            else {
                // Delete stuff
                rec.setUrl( null );
                // Clears URL, outbound triggers, prior relevancy, the all-report flag and the
                // identifier type. The IP range and default user written above stay in the record.
                rec.deleteTag( "outbound" );
                rec.setPriorRelevancy( false );
                rec.setAllReport( false );
                rec.setPriorIdType( null );
            }

            // Writes back the whole tag, including the records of other devices that were loaded
            // with it.
            confIODevice.saveServerTag( tag );
        }
        catch ( OwnXMLParseException e ) {
            // A read or write failure of the configuration file becomes a localized userland
            // error.
            final String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_DEVICES_SAVE_XMLPARSE" );
            throw LogToolbox.createUserlandError( "DevicesToolbox", userId, sessionId, messageToUser + " " + e.getMessage(), messageToUser );
        }
    }

    /**
     * Returns null for a null input, so callers can tell "no list" from an empty one. Each message
     * becomes one record with its type's config label and one event record per trigger. Event
     * types not handled in the switch get an event record holding only the type.
     */
    List<OutboundMessageRecord> outboundMessages2xmlRecord ( List<WSOutbound> outboundMessages ) throws OwnXMLParseException {
        if ( outboundMessages == null )
            return null;
        List<OutboundMessageRecord> omRecords = new ArrayList<>( outboundMessages.size() );
        for ( WSOutbound message : outboundMessages ) {
            OutboundMessageRecord omr = new OutboundMessageRecord();
            omr.setMessageType( message.getMessageType().getConfigLabel() );

            // Event records keep the order of the descriptor's trigger list.
            List<EventRecord> eventRecords = new ArrayList<>( message.getTriggerEvents().size() );
            for ( TriggerEvent event : message.getTriggerEvents() ) {
                EventRecord evr = new EventRecord();
                evr.setEventType( event.getEventType().getConfigLabel() );

                EventParamRecord eprSA;
                EventParamRecord eprSC;
                EventParamRecord eprD;
                EventParamRecord eprSu;
                EventParamRecord eprRS;

                List<EventParamRecord> paramRecords = new ArrayList<>();
                // Each cast relies on the event type matching the trigger subclass. Each handled
                // type contributes at most one parameter record.
                switch ( event.getEventType() ) {
                    case STUDY_ACQUISITION:
                        eprSA = acquisitionTrigger2config( (StudyAcquisitionTriggerEvent)event );
                        if ( eprSA != null )
                            paramRecords.add( eprSA );
                        break;
                    case STUDY_CORRECTED:
                        eprSC = correctedTrigger2config( (StudyCorrectedTriggerEvent)event );
                        if ( eprSC != null )
                            paramRecords.add( eprSC );
                        break;
                    case STUDY_DERIVED:
                        eprD = derivationTrigger2config( (DerivationTriggerEvent)event );
                        if ( eprD != null )
                            paramRecords.add( eprD );
                        break;
                    case STUDY_UPDATE:
                        eprSu = studyUpdateTrigger2config( (StudyUpdateTriggerEvent)event );
                        if ( eprSu != null )
                            paramRecords.add( eprSu );
                        break;
                    case REPORT_ACQUISITION:
                        eprRS = reportStatusTrigger2config( (ReportAcquisitionTriggerEvent)event );
                        if ( eprRS != null )
                            paramRecords.add( eprRS );
                        break;
                }
                // An event without parameters keeps a null parameter list; collectOBValues skips
                // such events.
                if ( !paramRecords.isEmpty() ) {
                    evr.setEventParamList( paramRecords );
                }
                eventRecords.add( evr );
            }

            // A message without triggers gets no trigger list. configRecord2wsDevice drops such
            // messages when reading them back.
            if ( !eventRecords.isEmpty() )
                omr.setTriggerEventList( eventRecords );

            omRecords.add( omr );
        }
        return omRecords;
    }

    /**
     * Writes a single "mode" parameter with the config label of each update type, in the set's
     * iteration order. An empty set gives a parameter with an empty value list.
     * config2StudyUpdateTrigger reads this back.
     */
    private EventParamRecord studyUpdateTrigger2config ( StudyUpdateTriggerEvent event ) throws OwnXMLParseException {
        if ( event == null )
            return null;

        EventParamRecord modeParam = new EventParamRecord();
        modeParam.setEventParamName( "mode" );
        Set<StudyUpdateType> params = event.getUpdateTypes();
        List<TagString> paramRecord = new ArrayList<>( params.size() );
        for ( StudyUpdateType eventParam : params ) {
            paramRecord.add( new TagString( eventParam.getConfigLabel() ) );
        }
        modeParam.setEventParamValueList( paramRecord );

        return modeParam;
    }

    /**
     * Same "mode" layout for acquisition types; config2AcquisitionTrigger reads it back.
     */
    EventParamRecord acquisitionTrigger2config ( StudyAcquisitionTriggerEvent event ) throws OwnXMLParseException {
        if ( event == null )
            return null;

        EventParamRecord modeParam = new EventParamRecord();
        modeParam.setEventParamName( "mode" );
        Set<AcquisitionType> params = event.getAcquisitionTypes();
        List<TagString> paramRecord = new ArrayList<>( params.size() );
        for ( AcquisitionType eventParam : params ) {
            paramRecord.add( new TagString( eventParam.getConfigLabel() ) );
        }
        modeParam.setEventParamValueList( paramRecord );

        return modeParam;
    }

    /**
     * Same "mode" layout for correction types; config2CorrectedTrigger reads it back.
     */
    EventParamRecord correctedTrigger2config ( StudyCorrectedTriggerEvent event ) throws OwnXMLParseException {
        if ( event == null )
            return null;

        EventParamRecord modeParam = new EventParamRecord();
        modeParam.setEventParamName( "mode" );
        Set<CorrectionType> params = event.getCorrectionTypes();
        List<TagString> paramRecord = new ArrayList<>( params.size() );
        for ( CorrectionType eventParam : params ) {
            paramRecord.add( new TagString( eventParam.getConfigLabel() ) );
        }
        modeParam.setEventParamValueList( paramRecord );

        return modeParam;
    }

    /**
     * Same "mode" layout for derivation types; config2DerivationTrigger reads it back.
     */
    EventParamRecord derivationTrigger2config ( DerivationTriggerEvent event ) throws OwnXMLParseException {
        if ( event == null )
            return null;

        EventParamRecord modeParam = new EventParamRecord();
        modeParam.setEventParamName( "mode" );
        Set<DerivationType> params = event.getDerivationTypes();
        List<TagString> paramRecord = new ArrayList<>( params.size() );
        for ( DerivationType eventParam : params ) {
            paramRecord.add( new TagString( eventParam.getConfigLabel() ) );
        }
        modeParam.setEventParamValueList( paramRecord );

        return modeParam;
    }

    /**
     * Writes a "status" parameter holding each Status id, in list order. Only the id is stored, so
     * config2ReportStatusTrigger rebuilds each Status with the id in both fields.
     */
    EventParamRecord reportStatusTrigger2config ( ReportAcquisitionTriggerEvent event ) throws OwnXMLParseException {
        if ( event == null )
            return null;

        EventParamRecord statusParam = new EventParamRecord();
        statusParam.setEventParamName( "status" );
        List<Status> statusList = event.getStatusValues();
        List<TagString> paramRecord = new ArrayList<>( statusList.size() );
        for ( Status status : statusList ) {
            paramRecord.add( new TagString( status.getId() ) );
        }
        statusParam.setEventParamValueList( paramRecord );

        return statusParam;
    }

    /**
     * Compares only the flattened parameter values of the old and new lists, not message or event
     * types. For example, old values {A, B} and new values {B, C} give "Added order message
     * triggers:C" followed by "Removed order message triggers:A". If nothing differs, an empty
     * text is appended.
     */
    void setOutboundMessagesChanges ( List<OutboundMessageRecord> oldList, List<OutboundMessageRecord> newList ) {
        final Set<String> oldSet = new HashSet<>();
        final Set<String> addedSet = new HashSet<>();
        final Set<String> newSet = new HashSet<>();
        final Set<String> removedSet = new HashSet<>();

        collectOBValues( oldList, oldSet );
        collectOBValues( newList, newSet );

        // Added means in the new set but not the old one; removed, below, means the reverse.
        addedSet.addAll( newSet );
        addedSet.removeAll( oldSet );

        removedSet.addAll( oldSet );
        removedSet.removeAll( newSet );

        final StringBuilder changed = new StringBuilder();
        if ( addedSet.size() > 0 ) {
            changed.append( "Added order message triggers:" );
            // HashSet iteration makes the order of the listed values unspecified.
            for ( String item : addedSet ) {
                changed.append( item + "," );
            }
            // Removes the trailing comma left by the loop.
            changed.setLength( changed.length() - 1 );
        }
        if ( removedSet.size() > 0 ) {
            changed.append( "Removed order message triggers:" );
            for ( String item : removedSet ) {
                changed.append( item + "," );
            }
            changed.setLength( changed.length() - 1 );
        }

        event.appendChangedValueText( changed.toString() );
    }

    /**
     * Adds every parameter value string of the given records to the set; duplicates collapse. A
     * null list adds nothing.
     */
    void collectOBValues ( List<OutboundMessageRecord> omrList, Set<String> set ) {
        if ( omrList == null )
            return;

        for ( OutboundMessageRecord omr : omrList ) {
            final String messageType = omr.getMessageType();
            // Messages whose type label is not recognized are skipped, the same as when loading in
            // configRecord2wsDevice.
            final WSMessageType msgType = WSMessageType.valueOfConfig( messageType );
            if ( msgType == null )
                continue;

            final List<EventRecord> eventRecord = omr.getTriggerEventList();
            if ( eventRecord == null || eventRecord.isEmpty() )
                continue;

            for ( EventRecord er : eventRecord ) {
                // Events without parameters (e.g. study deleted) have no parameter list
                if ( er.getEventParamList() == null )
                    continue;
                for ( EventParamRecord epr : er.getEventParamList() )
                    for ( String eprValue : epr.getEventParamValueListString() )
                        set.add( eprValue );
            }
        }
    }

    /**
     * Static so it can fill any descriptor. A null record or descriptor leaves everything
     * unchanged.
     */
    static void configRecord2wsDevice ( final DeviceRecord dRecord, final WebserviceDevice wsDevice ) {
        if ( dRecord == null || wsDevice == null )
            return;

        wsDevice.setUrl( dRecord.getUrl() );
        wsDevice.setIpRange( dRecord.getIpRange() );
        wsDevice.setUser( dRecord.getDefaultUser() );
        wsDevice.setAllReport( dRecord.isAllReport() );

        PriorIdentifierType idType = PriorIdentifierType.valueOfConfig( dRecord.getPriorIdType() );
        // Default threshold when the stored value is missing or not a number.
        int threshold = 50;
        try {
            threshold = Integer.parseInt( dRecord.getRelevancyThreshold() );
        }
        catch ( Throwable e ) {
            // Will use default
        }
        // The flag, identifier type and threshold are set together in one call.
        wsDevice.setPriorRelevancy( dRecord.isPriorRelevancy(), idType, threshold );

        // Defaults are 5 seconds for connecting and 30 seconds for the response, used whenever
        // timeoutToSeconds rejects the stored value.
        int connectTimeout = timeoutToSeconds( dRecord.getConnectTimeout(), 5 );
        wsDevice.setConnectTimeout( connectTimeout );
        int responseTimeout = timeoutToSeconds( dRecord.getResponseTimeout(), 30 );
        wsDevice.setResponseTimeout( responseTimeout );

        List<OutboundMessageRecord> omRecords = dRecord.getOutboundList();
        // Without stored outbound records, the descriptor's own outbound list is left as it was.
        if ( omRecords == null )
            return;

        // Collects only messages that end up with at least one usable trigger.
        List<WSOutbound> outboundMessages = new Vector<>();
        for ( OutboundMessageRecord omr : omRecords ) {
            final String messageType = omr.getMessageType();
            final WSMessageType msgType = WSMessageType.valueOfConfig( messageType );
            if ( msgType == null )
                continue;

            final List<EventRecord> eventRecord = omr.getTriggerEventList();
            if ( eventRecord == null || eventRecord.isEmpty() )
                continue;

            // Created before the events are parsed, and added below only if some trigger survives.
            final WSOutbound wsOutbound = new WSOutbound( msgType );

            for ( EventRecord er : eventRecord ) {
                // Dispatches on the stored event type to the matching parser. Any type not matched
                // leaves triggerEvent null, and that event is dropped.
                final WSEventType eventType = WSEventType.valueOfConfig( er.getEventType() );
                TriggerEvent triggerEvent = null;
                if ( eventType == WSEventType.STUDY_ACQUISITION ) {
                    triggerEvent = config2AcquisitionTrigger( er.getEventParamList() );
                }
                else if ( eventType == WSEventType.STUDY_STATUS ) {
                    triggerEvent = config2StatusTrigger( er.getEventParamList() );
                }
                else if ( eventType == WSEventType.STUDY_CORRECTED ) {
                    triggerEvent = config2CorrectedTrigger( er.getEventParamList() );
                }
                else if ( eventType == WSEventType.STUDY_DERIVED ) {
                    triggerEvent = config2DerivationTrigger( er.getEventParamList() );
                }
                else if ( eventType == WSEventType.STUDY_DELETED ) {
                    // A study-deleted event has no parameters, so it is built directly without
                    // reading the parameter list.
                    triggerEvent = new StudyDeletedTriggerEvent();
                }
                else if ( eventType == WSEventType.REPORT_ACQUISITION ) {
                    triggerEvent = config2ReportStatusTrigger( er.getEventParamList() );
                }
                else if ( eventType == WSEventType.STUDY_UPDATE ) {
                    triggerEvent = config2StudyUpdateTrigger( er.getEventParamList() );
                }
                // Parsers return null when no recognized value was found, so such events are not
                // added.
                if ( triggerEvent != null ) {
                    wsOutbound.addTriggerEvent( triggerEvent );
                }
            }
            if ( !wsOutbound.getTriggerEvents().isEmpty() ) {
                outboundMessages.add( wsOutbound );
            }
        }

        // If every message was dropped, the descriptor keeps its previous outbound list rather
        // than getting an empty one.
        if ( !outboundMessages.isEmpty() ) {
            wsDevice.setOutboundMessages( outboundMessages );
        }
    }

    /**
     * Reads only parameters named "mode", skipping null values and labels that StudyUpdateType
     * does not recognize. Returns null when nothing usable remains, so the caller drops the event.
     */
    private static StudyUpdateTriggerEvent config2StudyUpdateTrigger ( List<EventParamRecord> eventParameters ) {
        if ( eventParameters == null )
            return null;

        StudyUpdateTriggerEvent event = new StudyUpdateTriggerEvent();

        for ( EventParamRecord epr : eventParameters ) {
            List<TagString> values = epr.getEventParamValueList();
            if ( values == null || !"mode".equals( epr.getEventParamName() ) )
                continue;

            for ( TagString ts : values ) {
                if ( ts == null || ts.getValue() == null )
                    continue;

                StudyUpdateType studyUpdateType = StudyUpdateType.valueOfConfig( ts.getValue() );
                if ( studyUpdateType == null )
                    continue;

                event.addStudyUpdateType( studyUpdateType );
            }
        }

        return event.getUpdateTypes().isEmpty() ? null : event;
    }

    /**
     * Same rules as config2StudyUpdateTrigger, for acquisition types.
     */
    private static StudyAcquisitionTriggerEvent config2AcquisitionTrigger ( List<EventParamRecord> eventParameters ) {
        if ( eventParameters == null )
            return null;

        StudyAcquisitionTriggerEvent event = new StudyAcquisitionTriggerEvent();

        for ( EventParamRecord epr : eventParameters ) {
            List<TagString> values = epr.getEventParamValueList();
            if ( values == null || !"mode".equals( epr.getEventParamName() ) )
                continue;

            for ( TagString ts : values ) {
                if ( ts == null || ts.getValue() == null )
                    continue;

                AcquisitionType acqType = AcquisitionType.valueOfConfig( ts.getValue() );
                if ( acqType == null )
                    continue;

                event.addAcquisitionType( acqType );
            }
        }

        return event.getAcquisitionTypes().isEmpty() ? null : event;
    }

    /**
     * Same rules for correction types.
     */
    private static StudyCorrectedTriggerEvent config2CorrectedTrigger ( List<EventParamRecord> eventParameters ) {
        if ( eventParameters == null )
            return null;

        StudyCorrectedTriggerEvent event = new StudyCorrectedTriggerEvent();

        for ( EventParamRecord epr : eventParameters ) {
            List<TagString> values = epr.getEventParamValueList();
            if ( values == null || !"mode".equals( epr.getEventParamName() ) )
                continue;

            for ( TagString ts : values ) {
                if ( ts == null || ts.getValue() == null )
                    continue;

                CorrectionType acqType = CorrectionType.valueOfConfig( ts.getValue() );
                if ( acqType == null )
                    continue;

                event.addCorrectionType( acqType );
            }
        }

        return event.getCorrectionTypes().isEmpty() ? null : event;
    }

    /**
     * Same rules for derivation types.
     */
    private static DerivationTriggerEvent config2DerivationTrigger ( List<EventParamRecord> eventParameters ) {
        if ( eventParameters == null )
            return null;

        DerivationTriggerEvent event = new DerivationTriggerEvent();

        for ( EventParamRecord epr : eventParameters ) {
            List<TagString> values = epr.getEventParamValueList();
            if ( values == null || !"mode".equals( epr.getEventParamName() ) )
                continue;

            for ( TagString ts : values ) {
                if ( ts == null || ts.getValue() == null )
                    continue;

                DerivationType acqType = DerivationType.valueOfConfig( ts.getValue() );
                if ( acqType == null )
                    continue;

                event.addDerivationType( acqType );
            }
        }

        return event.getDerivationTypes().isEmpty() ? null : event;
    }

    /**
     * Reads only "status" parameters and keeps the values that parse as integers. For values "3"
     * and "x", only status 3 is added. Returns null if no value parsed.
     */
    private static StudyStatusTriggerEvent config2StatusTrigger ( List<EventParamRecord> eventParameters ) {
        if ( eventParameters == null )
            return null;

        StudyStatusTriggerEvent event = new StudyStatusTriggerEvent();

        for ( EventParamRecord epr : eventParameters ) {
            List<TagString> values = epr.getEventParamValueList();
            if ( values == null || !"status".equals( epr.getEventParamName() ) )
                continue;

            for ( TagString ts : values ) {
                if ( ts == null || ts.getValue() == null )
                    continue;

                try {
                    // Non-numeric values throw and are ignored by the catch below, without
                    // stopping the loop.
                    int status = Integer.parseInt( ts.getValue() );
                    event.addStatusValue( status );
                }
                catch ( Throwable e ) {
                    // Ignore
                }
            }
        }

        return event.getStatusValues().isEmpty() ? null : event;
    }

    /**
     * Keeps every non-null "status" value without checking it, building each Status with the
     * stored string as both arguments. Returns null when no value was found.
     */
    private static ReportAcquisitionTriggerEvent config2ReportStatusTrigger ( List<EventParamRecord> eventParameters ) {
        if ( eventParameters == null )
            return null;

        ReportAcquisitionTriggerEvent event = new ReportAcquisitionTriggerEvent();

        List<Status> statusList = new LinkedList<>();
        for ( EventParamRecord epr : eventParameters ) {
            List<TagString> values = epr.getEventParamValueList();
            if ( values == null || !"status".equals( epr.getEventParamName() ) )
                continue;

            for ( TagString ts : values ) {
                if ( ts == null || ts.getValue() == null )
                    continue;

                statusList.add( new Status( ts.getValue(), ts.getValue() ) );
            }
        }

        if ( statusList.isEmpty() )
            return null;

        event.setStatusValues( statusList );
        return event;
    }

    /**
     * Takes the user and session ids for error reporting from the passed session, not from the
     * instance fields.
     */
    @Override
    public void onDelete ( final Session session, final String deviceId ) throws UserlandException {
        try {
            // Removes the web-service settings stored for this device id from the configuration.
            confIODevice.removeWebServiceDeviceSettings( deviceId );
        }
        catch ( OwnXMLParseException e ) {
            final String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_DEVICES_REMOVE_DEVICE_XML" );
            throw LogToolbox.createUserlandError( "DevicesToolbox", session.getUser().getUserId(), session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser );
        }
    }
}
