package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.AutoYesNo;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.devices.CommandResult;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomConfig;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.devices.TransferSyntax;
import com.calretro.pacs.modules.gwt.descriptors.devices.ViewerDevice;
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
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.TriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSEventType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSMessageType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSOutbound;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.modules.gwt.exception.CategoryParentCircleException;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyDicomSettingsEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyGlobalCoercionRulesEvent;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntityEnum;
import com.calretro.pacs.services.settings.service.entitymanagers.DeviceCategoryEntityManager;
import com.calretro.pacs.services.settings.service.entitymanagers.ServicesEntityManager;
import com.calretro.pacs.services.settings.service.entitymanagers.TargetEntityManager;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.viewer.generate.generatedFiles.DeviceRecord;
import com.calretro.pacs.viewer.generate.generatedFiles.EventParamRecord;
import com.calretro.pacs.viewer.generate.generatedFiles.EventRecord;
import com.calretro.pacs.viewer.generate.generatedFiles.OutboundMessageRecord;
import com.calretro.pacs.viewer.reader.configs.ConfigIODevice;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.RedirectToolbox;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.TaskToolbox;
import mellevex.types.enumeration.IMTypetz;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;
import mellevex.util.SystemConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Each instance creates its own entity managers and XML device reader, and all storage access in
 * the instance methods goes through them; only the log identifier is static, so the static helpers
 * below can use it without an instance.
 */
public class DevicesToolbox {

  /**
   * Source name passed to the log events, LogToFileEvent subclasses and userland errors created in
   * this class, so entries can be traced back to it.
   */
  private static final String LOG_IDENTIFICATION = "DevicesToolbox";
  /**
   * Reads and writes device rows; used for lookups by ID, existence checks, license counting,
   * category usage checks and persisting converted devices.
   */
  private TargetEntityManager targetManager = new TargetEntityManager();
  /**
   * Reads, persists and deletes device categories, including the parent links checked for cycles
   * in persistCategory.
   */
  private DeviceCategoryEntityManager categoryManager = new DeviceCategoryEntityManager();
  /**
   * Holds the rows that link a device ID to DICOM service codes; persistDicomDevice inserts and
   * deletes them one by one while diffing.
   */
  private ServicesEntityManager servicesManager = new ServicesEntityManager();
  /**
   * Reads and writes the per-device XML records that hold web-service settings such as URL, IP
   * range, default user, prior relevancy and outbound messages.
   */
  private ConfigIODevice confIODevice = new ConfigIODevice();

  /**
   * Converts every target row through getDeviceByTarget; rows whose type that method does not
   * handle come back null and are left out, so the list can be shorter than the table. An
   * SQLException becomes a DeviceSettingException whose user text is localized and whose log text
   * adds the driver message.
   */
  public List<BaseDevice> getDevices() throws DeviceSettingException {
    try {
      List<BaseDevice> devices = new ArrayList<>();

      for (final TargetEntity target : targetManager.getEntities()) {
        BaseDevice device = getDeviceByTarget(target);
        if (device != null) {
          devices.add(device);
        }
      }
      return devices;
    } catch (SQLException e) {
      String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_GETDEVICE");
      String messageToLog = messageToUser + " " + e.getMessage();
      throw new DeviceSettingException(messageToUser, messageToLog);
    }
  }

  /**
   * Lists only the rows returned by getWebservices; the cast relies on those rows having the
   * WEB_SERVICE type, since that is the branch of getDeviceByTarget that builds a
   * WebserviceDevice.
   */
  public List<WebserviceDevice> getWebserviceDevices() throws DeviceSettingException {
    List<WebserviceDevice> devices = new ArrayList<>();

    for (final TargetEntity target : targetManager.getWebservices()) {
      devices.add((WebserviceDevice) getDeviceByTarget(target));
    }
    return devices;
  }

  /**
   * Looks up one row by ID and converts it; if the lookup yields null, getDeviceByTarget returns
   * null as well, so callers get null rather than an exception for that case.
   */
  public BaseDevice getDevice(String deviceId) throws DeviceSettingException {
    try {
      return getDeviceByTarget(targetManager.getEntityById(deviceId));
    } catch (SQLException e) {
      String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_GETDEVICE");
      String messageToLog = messageToUser + " " + e.getMessage();
      throw new DeviceSettingException(messageToUser, messageToLog);
    }
  }

  /**
   * Rebuilds a study-acquisition trigger from XML parameters. Only parameters named mode are read;
   * each non-null value is mapped with AcquisitionType.valueOfConfig and unknown labels are
   * skipped. Example: mode values X and Y where only X is a known label give an event holding one
   * acquisition type.
   */
  StudyAcquisitionTriggerEvent config2AcquisitionTrigger(List<EventParamRecord> eventParameters) {
    if (eventParameters == null) {
      return null;
    }
    StudyAcquisitionTriggerEvent event = new StudyAcquisitionTriggerEvent();
    AcquisitionType acqType;
    for (EventParamRecord epr : eventParameters) {
      List<TagString> values = epr.getEventParamValueList();
      if (values == null) {
        continue;
      }
      if ("mode".equals(epr.getEventParamName())) {
        for (TagString ts : values) {
          if (ts == null || ts.getValue() == null) {
            continue;
          }
          acqType = AcquisitionType.valueOfConfig(ts.getValue());
          if (acqType == null) {
            continue;
          }
          event.addAcquisitionType(acqType);
        }
      }
    }
    // Returning null instead of an empty event lets configRecord2wsDevice leave the trigger out of
    // the outbound message.
    if (event.getAcquisitionTypes().isEmpty()) {
      return null;
    }
    return event;
  }

  /**
   * Same parsing rules as config2AcquisitionTrigger, but mode labels map to CorrectionType values;
   * null input or no known label gives null.
   */
  StudyCorrectedTriggerEvent config2CorrectedTrigger(List<EventParamRecord> eventParameters) {
    if (eventParameters == null) {
      return null;
    }
    StudyCorrectedTriggerEvent event = new StudyCorrectedTriggerEvent();
    CorrectionType acqType;
    for (EventParamRecord epr : eventParameters) {
      List<TagString> values = epr.getEventParamValueList();
      if (values == null) {
        continue;
      }
      if ("mode".equals(epr.getEventParamName())) {
        for (TagString ts : values) {
          if (ts == null || ts.getValue() == null) {
            continue;
          }
          acqType = CorrectionType.valueOfConfig(ts.getValue());
          if (acqType == null) {
            continue;
          }
          event.addCorrectionType(acqType);
        }
      }
    }
    if (event.getCorrectionTypes().isEmpty()) {
      return null;
    }
    return event;
  }

  /**
   * Same parsing rules as config2AcquisitionTrigger, but mode labels map to DerivationType values;
   * null input or no known label gives null.
   */
  DerivationTriggerEvent config2DerivationTrigger(List<EventParamRecord> eventParameters) {
    if (eventParameters == null) {
      return null;
    }
    DerivationTriggerEvent event = new DerivationTriggerEvent();
    DerivationType acqType;
    for (EventParamRecord epr : eventParameters) {
      List<TagString> values = epr.getEventParamValueList();
      if (values == null) {
        continue;
      }
      if ("mode".equals(epr.getEventParamName())) {
        for (TagString ts : values) {
          if (ts == null || ts.getValue() == null) {
            continue;
          }
          acqType = DerivationType.valueOfConfig(ts.getValue());
          if (acqType == null) {
            continue;
          }
          event.addDerivationType(acqType);
        }
      }
    }
    if (event.getDerivationTypes().isEmpty()) {
      return null;
    }
    return event;
  }

  /**
   * Inverse of config2AcquisitionTrigger: writes one mode parameter whose values are the config
   * labels of the event's types, in the set's iteration order. A null event gives null, which
   * outboundMessages2xmlRecord skips; an empty set still gives a parameter with an empty value
   * list.
   */
  EventParamRecord acquisitionTrigger2config(StudyAcquisitionTriggerEvent event) throws OwnXMLParseException {
    if (event == null) {
      return null;
    }
    EventParamRecord modeParam = new EventParamRecord();
    modeParam.setEventParamName("mode");
    Set<AcquisitionType> params = event.getAcquisitionTypes();
    List<TagString> paramRecord = new ArrayList<>(params.size());
    for (AcquisitionType eventParam : params) {
      paramRecord.add(new TagString(eventParam.getConfigLabel()));
    }
    modeParam.setEventParamValueList(paramRecord);
    return modeParam;
  }

  /**
   * Inverse of config2CorrectedTrigger, writing the CorrectionType config labels under a single
   * mode parameter.
   */
  EventParamRecord correctedTrigger2config(StudyCorrectedTriggerEvent event) throws OwnXMLParseException {
    if (event == null) {
      return null;
    }
    EventParamRecord modeParam = new EventParamRecord();
    modeParam.setEventParamName("mode");
    Set<CorrectionType> params = event.getCorrectionTypes();
    List<TagString> paramRecord = new ArrayList<>(params.size());
    for (CorrectionType eventParam : params) {
      paramRecord.add(new TagString(eventParam.getConfigLabel()));
    }
    modeParam.setEventParamValueList(paramRecord);
    return modeParam;
  }

  /**
   * Inverse of config2DerivationTrigger, writing the DerivationType config labels under a single
   * mode parameter.
   */
  EventParamRecord derivationTrigger2config(DerivationTriggerEvent event) throws OwnXMLParseException {
    if (event == null) {
      return null;
    }
    EventParamRecord modeParam = new EventParamRecord();
    modeParam.setEventParamName("mode");
    Set<DerivationType> params = event.getDerivationTypes();
    List<TagString> paramRecord = new ArrayList<>(params.size());
    for (DerivationType eventParam : params) {
      paramRecord.add(new TagString(eventParam.getConfigLabel()));
    }
    modeParam.setEventParamValueList(paramRecord);
    return modeParam;
  }

  /**
   * Reads the status parameter as integers. A value that Integer.parseInt rejects is skipped, so
   * status values "3" and "abc" yield an event holding only 3. Returns null when the list is null
   * or no value parsed.
   */
  StudyStatusTriggerEvent config2StatusTrigger(List<EventParamRecord> eventParameters) {
    if (eventParameters == null) {
      return null;
    }
    StudyStatusTriggerEvent event = new StudyStatusTriggerEvent();
    int status;
    for (EventParamRecord epr : eventParameters) {
      List<TagString> values = epr.getEventParamValueList();
      if (values == null) {
        continue;
      }
      if ("status".equals(epr.getEventParamName())) {
        for (TagString ts : values) {
          if (ts == null || ts.getValue() == null) {
            continue;
          }
          try {
            status = Integer.parseInt(ts.getValue());
            event.addStatusValue(status);
          } catch (Throwable th) {
            continue;
          }
        }
      }
    }
    // No parsed status means no trigger, matching the other parsers so the caller can drop it.
    if (event.getStatusValues().isEmpty()) {
      return null;
    }
    return event;
  }

  /**
   * Keeps each status text unchanged, passing it as both constructor arguments of Status; there is
   * no lookup, so any non-null value is accepted. The collected list is set on the event at the
   * end, and an empty collection gives null.
   */
  ReportAcquisitionTriggerEvent config2ReportStatusTrigger(List<EventParamRecord> eventParameters) {
    if (eventParameters == null) {
      return null;
    }
    ReportAcquisitionTriggerEvent event = new ReportAcquisitionTriggerEvent();

    List<com.calretro.pacs.modules.gwt.descriptors.devices.ws.Status> statusList = new LinkedList<>();
    for (EventParamRecord epr : eventParameters) {
      List<TagString> values = epr.getEventParamValueList();
      if (values == null) {
        continue;
      }
      if ("status".equals(epr.getEventParamName())) {
        for (TagString ts : values) {
          if (ts == null || ts.getValue() == null) {
            continue;
          }
          statusList.add(new Status(ts.getValue(), ts.getValue()));
        }
      }
    }
    if (statusList.isEmpty()) {
      return null;
    }
    event.setStatusValues(statusList);
    return event;
  }

  /**
   * Writes back only each Status id under a status parameter, which is the value
   * config2ReportStatusTrigger reads in again.
   */
  EventParamRecord reportStatusTrigger2config(ReportAcquisitionTriggerEvent event) throws OwnXMLParseException {
    if (event == null) {
      return null;
    }
    EventParamRecord statusParam = new EventParamRecord();
    statusParam.setEventParamName("status");
    List<com.calretro.pacs.modules.gwt.descriptors.devices.ws.Status> statusList = event.getStatusValues();
    List<TagString> paramRecord = new ArrayList<>(statusList.size());
    for (com.calretro.pacs.modules.gwt.descriptors.devices.ws.Status status : statusList) {
      paramRecord.add(new TagString(status.getId()));
    }
    statusParam.setEventParamValueList(paramRecord);
    return statusParam;
  }

  /**
   * Copies a stored XML record onto a web-service device: URL, IP range and default user first,
   * then prior-relevancy settings, then outbound messages. Does nothing if either argument is
   * null, so getDeviceByTarget can pass whatever getServerDevice returned.
   */
  void configRecord2wsDevice(DeviceRecord dRecord, WebserviceDevice wsDevice) {
    if (dRecord == null || wsDevice == null) {
      return;
    }
    wsDevice.setUrl(dRecord.getUrl());
    wsDevice.setIpRange(dRecord.getIpRange());
    wsDevice.setUser(dRecord.getDefaultUser());
    // The stored ID-type label is converted as is; what an unknown label yields is up to
    // PriorIdentifierType.valueOfConfig.
    PriorIdentifierType idType = PriorIdentifierType.valueOfConfig(dRecord.getPriorIdType());
    // Threshold falls back to 50 when the stored text is missing or not a number: "75" gives 75,
    // while null or "" keeps 50, because parseInt throws for both and the exception is swallowed.
    int threshold = 50;
    try {
      threshold = Integer.parseInt(dRecord.getRelevancyThreshold());
    } catch (Throwable th) {
    }
    wsDevice.setPriorRelevancy(dRecord.isPriorRelevancy(), idType, threshold);

    // Returning here means setOutboundMessages is not called, so the device keeps the outbound
    // messages it was constructed with.
    List<OutboundMessageRecord> omRecords = dRecord.getOutboundList();
    if (omRecords == null) {
      return;
    }
    List<WSOutbound> outboundMessages = new Vector<>();
    WSOutbound wsOutbound;
    // Messages with an unknown message type or without trigger events are skipped before a
    // WSOutbound is created for them.
    for (OutboundMessageRecord omr : omRecords) {
      String messageType = omr.getMessageType();
      WSMessageType msgType = WSMessageType.valueOfConfig(messageType);
      if (msgType == null) {
        continue;
      }
      List<EventRecord> eventRecord = omr.getTriggerEventList();
      if (eventRecord == null || eventRecord.isEmpty()) {
        continue;
      }
      wsOutbound = new WSOutbound(msgType);
      // Each event record is dispatched on its type; records of an unknown type are skipped, and
      // deleted-study triggers carry no parameters so they are created directly. A parser
      // returning null means nothing usable was found, and that trigger is not added.
      for (EventRecord er : eventRecord) {
        WSEventType eventType = WSEventType.valueOfConfig(er.getEventType());
        TriggerEvent triggerEvent = null;
        if (eventType == WSEventType.STUDY_ACQUISITION) {
          triggerEvent = config2AcquisitionTrigger(er.getEventParamList());
        } else if (eventType == WSEventType.STUDY_STATUS) {
          triggerEvent = config2StatusTrigger(er.getEventParamList());
        } else if (eventType == WSEventType.STUDY_CORRECTED) {
          triggerEvent = config2CorrectedTrigger(er.getEventParamList());
        } else if (eventType == WSEventType.STUDY_DERIVED) {
          triggerEvent = config2DerivationTrigger(er.getEventParamList());
        } else if (eventType == WSEventType.STUDY_DELETED) {
          triggerEvent = new StudyDeletedTriggerEvent();
        } else if (eventType == WSEventType.REPORT_ACQUISITION) {
          triggerEvent = config2ReportStatusTrigger(er.getEventParamList());
        } else {
          continue;
        }
        if (triggerEvent != null) {
          wsOutbound.addTriggerEvent(triggerEvent);
        }
      }
      // A message whose triggers all failed to parse is dropped, so this method does not put a
      // message without triggers on the device.
      if (!wsOutbound.getTriggerEvents().isEmpty()) {
        outboundMessages.add(wsOutbound);
      }
    }
    // When nothing survived, setOutboundMessages is not called at all and the device keeps its
    // previous value.
    if (!outboundMessages.isEmpty()) {
      wsDevice.setOutboundMessages(outboundMessages);
    }
  }

  /**
   * Turns outbound messages into XML records for saving. Each message becomes a record and each
   * trigger an event record, even when that trigger writes no parameters. Null input gives null,
   * which persistWebserviceDevice passes on unchanged to the XML writer.
   */
  List<OutboundMessageRecord> outboundMessages2xmlRecord(List<WSOutbound> outboundMessages) throws OwnXMLParseException {
    if (outboundMessages == null) {
      return null;
    }
    List<OutboundMessageRecord> omRecords = new ArrayList<>(outboundMessages.size());
    for (WSOutbound message : outboundMessages) {
      OutboundMessageRecord omr = new OutboundMessageRecord();
      // The message and event types are stored by their config labels, the same labels
      // valueOfConfig reads back in configRecord2wsDevice.
      omr.setMessageType(message.getMessageType().getConfigLabel());
      List<EventRecord> eventRecords = new ArrayList<>(message.getTriggerEvents().size());
      for (TriggerEvent event : message.getTriggerEvents()) {
        EventRecord evr = new EventRecord();
        evr.setEventType(event.getEventType().getConfigLabel());
        // Each trigger gets its own parameter list, filled by at most one of the converters below.
        List<EventParamRecord> paramRecords = new ArrayList<>();
        EventParamRecord eprSA;
        EventParamRecord eprSC;
        EventParamRecord eprD;
        EventParamRecord eprRS;
        // The casts rely on each trigger's class matching its event type, as the parsers in this
        // class produce them.
        switch (event.getEventType()) {
          case STUDY_ACQUISITION:
            eprSA = acquisitionTrigger2config((StudyAcquisitionTriggerEvent) event);
            if (eprSA != null) {
              paramRecords.add(eprSA);
            }
            break;
          case STUDY_CORRECTED:
            eprSC = correctedTrigger2config((StudyCorrectedTriggerEvent) event);
            if (eprSC != null) {
              paramRecords.add(eprSC);
            }
            break;
          case STUDY_DERIVED:
            eprD = derivationTrigger2config((DerivationTriggerEvent) event);
            if (eprD != null) {
              paramRecords.add(eprD);
            }
            break;
          case REPORT_ACQUISITION:
            eprRS = reportStatusTrigger2config((ReportAcquisitionTriggerEvent) event);
            if (eprRS != null) {
              paramRecords.add(eprRS);
            }
            break;
          // Status and deleted triggers are written with their event type only and no parameter
          // list.
          case STUDY_STATUS:
          case STUDY_DELETED:
          default:
            break;
        }
        // A trigger with no parameters keeps its parameter list unset rather than set to an empty
        // list.
        if (!paramRecords.isEmpty()) {
          evr.setEventParamList(paramRecords);
        }
        eventRecords.add(evr);
      }
      // A message without triggers still gets a record, only with its trigger list unset.
      if (!eventRecords.isEmpty()) {
        omr.setTriggerEventList(eventRecords);
      }
      omRecords.add(omr);
    }
    return omRecords;
  }

  /**
   * Builds the device object for one stored row. All DICOM roles load services, per-device DICOM
   * config, SOP classes and the coercion mapping keyed by AE title. CHILD reads redirect settings
   * from its local-IPs file in place of the query/retrieve filter, web-service rows merge in their
   * XML record, and viewers need only the row. A null target or an unhandled type yields null.
   */
  private BaseDevice getDeviceByTarget(final TargetEntity target) throws DeviceSettingException {
    if (target == null) {
      return null;
    }
    DicomDevice device;
    switch (target.getType()) {
      case DICOM:
      case BACKUP_SOURCE:
      case BACKUP_TARGET:
      case PARENT:
        device = targetToDicom(target);
        // These reads all key on the device ID or AE title that targetToDicom copied from the row,
        // so it has to run first.
        device.setServices(new HashSet<>(getServicesForDicom(device.getId())));
        device.setDicomConf(getDicomConfig(device.getId()));
        device.setSopClasses(getDeviceSopClasses(device.getId()));
        device.setDrcMapping(DicomToolbox.getMapping(device.getAeTitle()));
        // Only the non-CHILD DICOM roles get a query/retrieve filter.
        device.setQRFilter(DicomSrvToolbox.getQRFilter(device.getId()));
        return device;
      // CHILD devices share the first four loads with the other DICOM roles, then add redirect
      // settings from DICOM_VAR/devices/<id>_localIPs.cfg and the default redirect protocol.
      case CHILD:
        device = targetToDicom(target);
        device.setServices(new HashSet<>(getServicesForDicom(device.getId())));
        device.setDicomConf(getDicomConfig(device.getId()));
        device.setSopClasses(getDeviceSopClasses(device.getId()));
        device.setDrcMapping(DicomToolbox.getMapping(device.getAeTitle()));
        String host = "";
        StringBuffer restOfConfig = new StringBuffer("");

        // A missing file leaves the host and the remaining config empty strings, which are still
        // set on the device below.
        String config = Helper.readTextFile(IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + device.getId() + "_localIPs.cfg"); //$NON-NLS-1$ //$NON-NLS-2$
        if (config != null) {
          StringTokenizer ips = new StringTokenizer(config, "\n"); //$NON-NLS-1$
          while (ips.hasMoreTokens()) {
            String ipline = ips.nextToken().trim();
            // "# Host:" is seven characters, so substring(8) also skips the following space: "#
            // Host: gw1" yields "gw1". The ServerLocal line is dropped because persistDicomDevice
            // writes it again on save; all other lines are kept trimmed and in order, each ending
            // in a newline.
            if (ipline.startsWith("# Host:")) { //$NON-NLS-1$
              host = ipline.substring(8).trim();
            } else if (ipline.startsWith("# ServerLocal:")) { //$NON-NLS-1$
              // ignore it
            } else {
              restOfConfig.append(ipline + "\n"); //$NON-NLS-1$
            }
          }
        }
        device.setRedirUrl(host);
        device.setRestOfConfig(restOfConfig.toString());
        // Read from the per-device config through DicomToolbox, the same value persistDicomDevice
        // compares before writing defaultRedirectProtocol.
        device.setRedirProt(DicomToolbox.getDefaultRedirProtocol(device.getId()));
        return device;

      case WEB_SERVICE:
        WebserviceDevice wsDevice = targetToWebservice(target);
        try {
          // The XML record is looked up by device ID and merged over the row data;
          // configRecord2wsDevice tolerates a null record.
          DeviceRecord dr = confIODevice.getServerDevice(wsDevice.getId());
          configRecord2wsDevice(dr, wsDevice);
        } catch (OwnXMLParseException e) {
          // A parse failure is only printed; the device is still returned with the fields taken
          // from its row.
          e.printStackTrace();
        }
        return wsDevice;
      // Viewers carry only the row fields and the workstation ID.
      case VIEWER:
        ViewerDevice vDevice = targetToViewer(target);
        return vDevice;
      default:
        return null;
    }
  }

  /**
   * Save the device record to database.
   * Check if there is <code>deviceId</code> or IP,AEtitle conflict.
   * Throw out specific information in exception when it's not possible to persist changes.
   *
   * @param addNew flag if we are creating the new device or updating the existing one
   * @param device Device which information should be saved
   * @param userId ID of the user who makes the change
   * @return set of follow-up actions required by the changes which were made
   */
  public Set<ToDo> persistDevice(boolean addNew, final BaseDevice device, String userId)
          throws UserlandException, DeviceSettingException {
    // Types not matched below keep this empty set, so the caller gets no follow-up actions for
    // them.
    Set<ToDo> todo = EnumSet.noneOf(ToDo.class);
    switch (device.getType()) {
      case DICOM:
      case BACKUP_SOURCE:
      case BACKUP_TARGET:
      case PARENT:
      case CHILD:
        todo = persistDicomDevice(addNew, (DicomDevice) device, userId);
        break;
      case WEB_SERVICE:
        todo = persistWebserviceDevice(addNew, (WebserviceDevice) device, userId);
        break;
      case VIEWER:
        todo = persistViewerDevice(addNew, (ViewerDevice) device, userId);
        break;
      default:
        break;
    }

    return todo;
  }

  /**
   * Compares the stored text of one resource with the device's new value. A stored empty string
   * counts as null, so "" against no value is no change; null against "2" and "1" against "2" are
   * changes, "2" against "2" is not, and "1" against a new null is a change because equals(null)
   * is false.
   */
  private boolean needTaskdRestart(String oldval, DicomDevice device, Enum<DicomResourceType> restype) {
    if (oldval != null && oldval.length() == 0) {
      oldval = null;
    }
    String newval = intToStr(device.getResources().get(restype));

    if (oldval == null && newval == null) {
      return false;
    }
    return oldval == null || !oldval.equals(newval);
  }

  /**
   * Runs the follow-ups that need no user confirmation; only RECOLLECTDOTCOM is acted on here, and
   * other flags are left for handleConfirmedTodos. Any Throwable from the recollect or the logging
   * becomes a userland error with the localized message plus the cause text for the log.
   */
  public static void handleAutomaticTodos(Set<ToDo> todo, String userid) throws UserlandException {
    if (todo.contains(ToDo.RECOLLECTDOTCOM)) {
      try {
        // Both arguments are passed as null, asking for a full recollect rather than one limited
        // to a device.
        DotcomConfig.reCollect(null, null);
        Helper.DEBUG("recollect happened");

        LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.RECOLLECT_DOTCOM_INFO, userid);
        event.setInformation(LocalizedMessage.getSimpleMessage("DEVICES_AUTOMATIC_RECOLLECT"));
        LogToolbox.sendEvent(event);
      } catch (Throwable th) {
        String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_RECOLLECT_DOTCOM");
        throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userid, messageToUser + " " + th.getMessage(), messageToUser);
      }
    }
  }


  /**
   * Runs the restarts a user has to confirm: dicom for STORESCPRESTART, then taskd for
   * TASKDRESTART. An IOException throws at once, so a failed dicom restart also skips the taskd
   * one. Each successful restart is logged with the acting user.
   */
  public static void handleConfirmedTodos(Set<ToDo> todo, String userId) throws UserlandException {
    if (todo.contains(ToDo.STORESCPRESTART)) {
      try {
        DicomSrvToolbox.restart("dicom");
        Helper.DEBUG("restarted dicom");

        LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.RESTART_COMPONENT, userId);
        event.setInformation(userId + " restarted dicom");
        LogToolbox.sendEvent(event);
      } catch (IOException e) {
        String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_RESTART_DICOM");
        throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, messageToUser + " " + e.getMessage(), messageToUser);
      }
    }
    if (todo.contains(ToDo.TASKDRESTART)) {
      try {
        // The device resources file is regenerated before taskd is restarted, so the restart
        // follows the current resource values.
        TaskToolbox.generateDeviceResourcesFile();
        DicomSrvToolbox.restart("taskd");
        Helper.DEBUG("restarted taskd");

        LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.RESTART_COMPONENT, userId);
        event.setInformation(userId + " restarted taskd");
        LogToolbox.sendEvent(event);
      } catch (IOException e) {
        String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_RESTART_TASKD");
        throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, messageToUser + " " + e.getMessage(), messageToUser);
      }
    }
  }

  /**
   * Check if the device id exists in database.
   *
   * Check if there is previous existence of the device. If the device is not created and
   * also not found in database, DeviceSettingException is thrown.
   *
   *
   * @param addNew flag if we are creating the new device or updating the existing one
   * @param device device which information should be saved
   * @param userId ID of the user who makes the change
   * @return flag if ID exists inside the database before the change
   */
  private boolean checkDeviceId(boolean addNew, BaseDevice device, String userId) throws SQLException, DeviceSettingException {
    // The result tells the caller whether this save is an edit (true) or an add (false); whenever
    // no exception is thrown it equals !addNew.
    boolean deviceIdExists = targetManager.exists(device.getId());

    // new device and ID is already in DB
    if (addNew && deviceIdExists) {
      String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_ADD_EXISTING_DEVICEID");
      String messageToLog = userId + " tried to add " + device.getType().getLabel() + " device. " +
              "DeviceId " + device.getId() + " already exists!";
      throw new DeviceSettingException(messageToUser, messageToLog);
    } else if (!addNew && !deviceIdExists) {
      // Updating existing record, but the ID was not found
      String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_EDIT_DEVICEID_NOTFOUND");
      String messageToLog = userId + " tried to edit " + device.getType().getLabel() + " device. " +
              "DeviceId " + device.getId() + " not found!";
      throw new DeviceSettingException(messageToUser, messageToLog);
    }

    return deviceIdExists;
  }

  /**
   * Saves a DICOM-type device step by step: ID check, license limit for new devices, AE title
   * validation, resource comparison, row write, service diff, per-device config values, SOP class
   * list, coercion mapping and, for CHILD devices, the redirect files. Steps that change something
   * add STORESCPRESTART, TASKDRESTART or RECOLLECTDOTCOM, and changed values gather on one
   * DeviceEvent sent at the end.
   */
  private Set<ToDo> persistDicomDevice(boolean addNew, final DicomDevice device, String userId)
          throws UserlandException, DeviceSettingException {
    try {
      boolean deviceIdExists = checkDeviceId(addNew, device, userId);
      // Called only to reject an ID that would resolve outside the devices folder; the returned
      // File is discarded, and a bad ID throws before anything is written.
      fileInFolder(IMEnvBase.getEnv("DICOM_VAR") + "/devices", device.getId());
      Set<ToDo> toDo = new HashSet<>();
      StringBuilder logChangedValues = new StringBuilder();
      DeviceEvent deviceEvent;
      // A new ID gets an add event and must pass the license limit; an existing ID gets an edit
      // event and skips the license check.
      if (!deviceIdExists) {
        deviceEvent = DeviceEvent.createAddEvent(LOG_IDENTIFICATION, userId, device.getType(), device.getId());
        try {
          // Counts the stored rows whose type field is "D" and compares that count with the device
          // count from the license.
          int dbDeviceCounter = targetManager.getEntitiesCountByField(TargetEntityEnum.type, new Object[]{"D"});
          int licDeviceCounter = 0;
          try {
            // Any failure while reading the license is reported as a license error, so a license
            // that cannot be read also blocks adding a device.
            licDeviceCounter = TabBean.checkLicense(false).getDeviceCount();
          } catch (Throwable t) {
            String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_LICENSE_EXCEPTION");
            String messageToLog = messageToUser + " " + t.getMessage();
            throw new DeviceSettingException(messageToUser, messageToLog);
          }
          //0=unlimited number of devices
          if (licDeviceCounter != 0 && licDeviceCounter <= dbDeviceCounter) {
            //No license - Cannot create more devices. Exceeded the limit of dd devices for server yyyy.
            Format[] licenseFormat = {null, null};
            // Reached when the stored count is at or above the limit: a limit of 10 with 10
            // counted rows rejects the next add, and a limit of 0 skips the check. The compound
            // message gets the limit and COMP_NAME as its two arguments.
            Object[] licenseObject = {licDeviceCounter, IMEnvBase.getEnv("COMP_NAME")};
            String logMessage = LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_NO_LICENSE_EXCEEDED_LOG");
            String messageToUser = LocalizedMessage.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_NO_LICENSE_EXCEEDED",
                    licenseFormat, licenseObject, true);
            throw new DeviceSettingException(messageToUser, logMessage);
          }
        } catch (SQLException e) {
          String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_LICENSE_SQL_ERROR");
          String messageToLog = messageToUser + " " + e.getMessage();
          throw new DeviceSettingException(messageToUser, messageToLog);
        }
      } else {
        deviceEvent = DeviceEvent.createEditEvent(LOG_IDENTIFICATION, userId, device.getType(), device.getId());
      }
      String oldAETitle = "";
      TargetEntity dbTarget = null;
      // Loaded before the row is overwritten, so the old AE title, resource values and base fields
      // can be compared with the new ones.
      dbTarget = targetManager.getEntityById(device.getId());
      if (dbTarget != null) {
        oldAETitle = dbTarget.getAe();
      }

      String fieldDisplay = "AETitle"; // for exception risen from convert2ae  'Host' / 'AETitle'
      String parAET = device.getAeTitle();
      // AE checks run only for a row without an AE title or when the title changed; an unchanged
      // title skips the format, host and uniqueness checks and does not add a recollect.
      if ("".equals(oldAETitle) || !parAET.equals(oldAETitle)) {
        try {
          // The converted title is the one checked for uniqueness; the row itself is built later
          // from device.getAeTitle().
          parAET = DeviceConfig.convert2AE(parAET, fieldDisplay, false);
        } catch (IMException imEx) {
          throw createAeFormatException(userId, device.getId(), oldAETitle, parAET, imEx.getMessage(), fieldDisplay);
        }

        // The hostname must resolve, because uniqueness is checked on the pair of IP and AE title
        // rather than on the title alone.
        String ip = DicomToolbox.getIPFor(device.getHostname());

        if (ip == null) {
          String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_UNKNOWN_HOST") + " " + device.getHostname();
          throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, messageToUser, messageToUser);
        }

        // check if the new AET was not already taken
        String devIdTmp = DicomToolbox.getId4IpAe(ip, parAET);
        // Any device already holding this IP and AE pair blocks the save, and the error names that
        // device's ID.
        if (devIdTmp != null) {
          throw createAeExistsException(userId, device.getId(), oldAETitle, parAET, devIdTmp, fieldDisplay);
        }

        // A new or changed AE title needs a configuration recollect.
        toDo.add(ToDo.RECOLLECTDOTCOM);
      }

      // The else-if chain stops at the first changed resource, since one taskd restart covers all
      // of them. For a new device dbTarget is null, so any resource that has a value counts as a
      // change.
      if (needTaskdRestart((dbTarget == null ? null : dbTarget.getResourceNo()), device, DicomResourceType.RESOURCE_NO)) {
        toDo.add(ToDo.TASKDRESTART);
      } else if (needTaskdRestart((dbTarget == null ? null : dbTarget.getResourceDbAsReg()), device, DicomResourceType.RESOURCE_DBREG)) {
        toDo.add(ToDo.TASKDRESTART);
      } else if (needTaskdRestart((dbTarget == null ? null : dbTarget.getResourceDicom()), device, DicomResourceType.RESOURCE_DICOM)) {
        toDo.add(ToDo.TASKDRESTART);
      } else if (needTaskdRestart((dbTarget == null ? null : dbTarget.getResourceHttp()), device, DicomResourceType.RESOURCE_HTTP)) {
        toDo.add(ToDo.TASKDRESTART);
      } else if (needTaskdRestart((dbTarget == null ? null : dbTarget.getResourceReg()), device, DicomResourceType.RESOURCE_REG)) {
        toDo.add(ToDo.TASKDRESTART);
      }

      // save to database device without services - next we have to detect what services were added/removed
      targetManager.persist(dicomToTarget(device));
      // Changed base and DICOM fields are only logged when an old row existed, that is, on edits.
      if (dbTarget != null) {
        setDicomChangedValues(deviceEvent, dbTarget, device);
      }
      // check what services were added, what was removed
      EnumSet<DicomService> dbServices = getServicesForDicom(device.getId());
      StringBuilder logAddedServices = new StringBuilder();
      StringBuilder logRemovedServices = new StringBuilder();
      for (DicomService ds : device.getServices()) {
        if (dbServices.contains(ds)) {
          dbServices.remove(ds);
        } else {
          // add service
          servicesManager.insertEntity(device.getId(), ds.getServiceCode());
          toDo.add(ToDo.STORESCPRESTART);
          toDo.add(ToDo.RECOLLECTDOTCOM);

          logAddedServices.append(ds.getServiceCode() + ",");
        }
      }

      // if there is something left in dbServices, services were removed
      for (DicomService ds : dbServices) {
        if ((DeviceType.BACKUP_SOURCE.equals(device.getType()) && (DicomService.StrU.equals(ds))) ||
                (DeviceType.BACKUP_TARGET.equals(device.getType()) && (DicomService.StrU.equals(ds) || DicomService.StrP.equals(ds)))) {
          // these services are never removed from backup devices
          continue;
        }

        // remove service
        servicesManager.deleteEntity(device.getId(), ds.getServiceCode());
        // Each real insert or delete of a service needs both a dicom restart and a recollect.
        toDo.add(ToDo.STORESCPRESTART);
        toDo.add(ToDo.RECOLLECTDOTCOM);

        logRemovedServices.append(ds.getServiceCode() + ",");
      }
      // The substring cuts the trailing comma added after each service code.
      if (logAddedServices.length() > 0) {
        logChangedValues.append(" Added Services:" + logAddedServices.toString().substring(0, logAddedServices.length() - 1));
      }
      if (logRemovedServices.length() > 0) {
        logChangedValues.append(" Removed Services:" + logRemovedServices.toString().substring(0, logRemovedServices.length() - 1));
      }

      DeviceConfig cfgDev;

      DeviceConfig.DcBool tri = null;


      DeviceConfig oldConfig = new DeviceConfig(device.getId(), true);
      cfgDev = new DeviceConfig(device.getId(), true);
      DicomConfig dicomConf = device.getDicomConf();

      // A missing transfer syntax is passed on as null; otherwise its setting string is what gets
      // stored and logged.
      String preferredTsSetting = dicomConf.getPreferredTS() == null ? null : dicomConf.getPreferredTS().getSetting();
      if (cfgDev.setPreferredTS(preferredTsSetting)) {
        toDo.add(ToDo.STORESCPRESTART);
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_TRANSFERSYNTAX, oldConfig.getPreferredTS(), preferredTsSetting);
      }

      if (cfgDev.setStorescuFlags(dicomConf.getStorescuFlags())) {
        toDo.add(ToDo.STORESCPRESTART);
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_STORESCUFLAGS, oldConfig.getStorescuFlags(), dicomConf.getStorescuFlags());
      }

      // DcBool.toDcBool converts the Boolean from the device into the config's DcBool; the old
      // value is logged back as a Boolean through toBoolean.
      tri = DeviceConfig.DcBool.toDcBool(dicomConf.getCaseInsensitive());
      if (cfgDev.setCaseInsensitive(tri)) {
        toDo.add(ToDo.STORESCPRESTART);
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_CASESENSITIVE, oldConfig.getCaseInsensitive().toBoolean(), dicomConf.getCaseInsensitive());
      }

      tri = DeviceConfig.DcBool.toDcBool(dicomConf.getEmptyMatching());
      if (cfgDev.setEmptyMatching(tri)) {
        toDo.add(ToDo.STORESCPRESTART);
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_EMPTYMATCHING, oldConfig.getEmptyMatching().toBoolean(), dicomConf.getEmptyMatching());
      }

      tri = DeviceConfig.DcBool.toDcBool(dicomConf.getRemovePrivateTags());
      if (cfgDev.setRemovePrivateTags(tri)) {
        toDo.add(ToDo.STORESCPRESTART);
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_REMOVEPRIVATETAGS, oldConfig.getRemovePrivateTags().toBoolean(), dicomConf.getRemovePrivateTags());
      }

      // A null integer becomes -256 before reaching the config, the marker that getIntfromConfInt
      // turns back into null when reading; the old value is logged after the same conversion, so
      // "no value" appears as null on both sides.
      if (cfgDev.setQueryRetrieveLimit(convertIntToConfint(dicomConf.getQueryRetrieveLimit()))) {
        toDo.add(ToDo.STORESCPRESTART);
        Integer oldConfValue = getIntfromConfInt(oldConfig.getQueryRetrieveLimit());
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_QUERYRETRIEVELIMIT, oldConfValue, dicomConf.getQueryRetrieveLimit());
      }

      if (cfgDev.setSendTimeout(convertIntToConfint(dicomConf.getSendTimeout()))) {
        toDo.add(ToDo.STORESCPRESTART);
        Integer oldConfValue = getIntfromConfInt(oldConfig.getSendTimeout());
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_SENDTIMEOUT, oldConfValue, dicomConf.getSendTimeout());
      }

      if (cfgDev.setReceiveTimeout(convertIntToConfint(dicomConf.getReceiveTimeout()))) {
        toDo.add(ToDo.STORESCPRESTART);
        Integer oldConfValue = getIntfromConfInt(oldConfig.getReceiveTimeout());
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_RECEIVETIMEOUT, oldConfValue, dicomConf.getReceiveTimeout());
      }

      if (cfgDev.setConnectionTimeout(convertIntToConfint(dicomConf.getConnectionTimeout()))) {
        toDo.add(ToDo.STORESCPRESTART);
        Integer oldConfValue = getIntfromConfInt(oldConfig.getConnectionTimeout());
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_CONNTIMEOUT, oldConfValue, dicomConf.getConnectionTimeout());
      }

      if (cfgDev.setWaitTimeout(convertIntToConfint(dicomConf.getWaitTimeout()))) {
        toDo.add(ToDo.STORESCPRESTART);
        Integer oldConfValue = getIntfromConfInt(oldConfig.getWaitTimeout());
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_WAITTIMEOUT, oldConfValue, dicomConf.getWaitTimeout());
      }

      tri = DeviceConfig.DcBool.toDcBool(dicomConf.getSendingUpdates());
      if (cfgDev.setSendingUpdates(tri)) {
        toDo.add(ToDo.STORESCPRESTART);
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_SENDUPDATES, oldConfig.getSendingUpdates().toBoolean(), dicomConf.getSendingUpdates());
      }

      // Keep-alive and CD-writer changes ask for a taskd restart, while the other DICOM settings
      // here ask for a dicom restart.
      tri = DeviceConfig.DcBool.toDcBool(dicomConf.getKeepAliveBetweenStudies());
      if (cfgDev.setKeepAliveBetweenStudies(tri)) {
        toDo.add(ToDo.TASKDRESTART);
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_HEARTBEAT, oldConfig.getKeepAliveBetweenStudies().toBoolean(), dicomConf.getKeepAliveBetweenStudies());
      }

      // The Boolean is mapped to the config's delete flag through
      // PropagateDeleteFlag.getValueForBoolean, and read back for the log through toBoolean.
      if (cfgDev.setPropagateDelete(DeviceConfig.PropagateDeleteFlag.getValueForBoolean(dicomConf.getPropagateDelete()))) {
        toDo.add(ToDo.STORESCPRESTART);
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_PROPAGATEDELETE, oldConfig.getPropagateDelete().toBoolean(), dicomConf.getPropagateDelete());

      }

      // The hard-edit choice is stored by its toString text and read back with
      // AutoYesNo.getByString in getDicomConfig.
      String hardEditSetting = dicomConf.getHardEdit() == null ? null : dicomConf.getHardEdit().toString();
      if (cfgDev.setHardEdit(hardEditSetting)) {
        toDo.add(ToDo.STORESCPRESTART);
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_HARDEDIT, oldConfig.getHardEdit(), hardEditSetting);
      }

      if (cfgDev.setTimeZone(dicomConf.getTimeZone())) {
        toDo.add(ToDo.STORESCPRESTART);
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_TIMEZONE, oldConfig.getTimeZone(), dicomConf.getTimeZone());
      }

      tri = DeviceConfig.DcBool.toDcBool(dicomConf.getCdWriter());
      if (cfgDev.setCDWriterFlag(tri)) {
        toDo.add(ToDo.TASKDRESTART);
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_CDWRITER, oldConfig.getCDWriterFlag().toBoolean(), dicomConf.getCdWriter());
      }

      tri = DeviceConfig.DcBool.toDcBool(dicomConf.getPassJobInfo());
      if (cfgDev.setPassJobInfoFlag(tri)) {
        deviceEvent.appendChangedValue(ChangedValueKey.DICOMDEVICE_PASSJOBINFO, oldConfig.getPassJobInfoFlag().toBoolean(), dicomConf.getPassJobInfo());
      }
      // Written once, after all setters have been applied to cfgDev.
      cfgDev.save();

      // SOP classes
      String sopClassListFile = fileInFolder(IMEnvBase.getEnv("DICOM_VAR") + "/devices", device.getId() + ".lst").getPath();
      // A non-null list is written to a .tmp file first and moved over the real file only when the
      // content differs, so an unchanged list adds no restart. A null list means the device has no
      // own list: an existing file is deleted and a dicom restart is flagged.
      if (device.getSopClasses() != null) {
        File scFile = new File(sopClassListFile);
        File tmpFile = new File(sopClassListFile + ".tmp");

        // try-with-resources closes the writer before the comparison below reads the temp file.
        // The header lines start with #, which getDeviceSopClasses skips when reading.
        try (FileWriter fw = new FileWriter(tmpFile)) {
          fw.write("#\n# " +
                  LocalizedMessage.getCompoundMessage("JSPUTIL_DICOMTOOLBOX_LIST_SOP_SUPPORTED",
                          new Format[]{null}, new Object[]{device.getId()}, true) + "\n");
          fw.write("#\n# " + LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_GENERATE_FILE") + "\n");
          fw.write("# " + LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_USE_WEB_GUI") + "\n#\n");
          StringBuilder sop = new StringBuilder();
          for (String s : device.getSopClasses()) {
            sop.append(s + "\n");
          }
          fw.write(sop.toString());

        } catch (IOException e) {
          String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_SAVE_SOP");
          throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, messageToUser + " " + e.getMessage(), messageToUser);
        }


        try {
          // Identical content just removes the temp file; different content replaces the list,
          // flags a dicom restart and, on edits, notes the change in the log.
          if (Helper.filesAreIdentical(scFile, tmpFile)) {
            tmpFile.delete();
          } else {
            Helper.renameToNotThrowsException(tmpFile, scFile);
            toDo.add(ToDo.STORESCPRESTART);
            if (EventType.EDIT_DEVICE.equals(deviceEvent.getType())) {
              deviceEvent.appendChangedValueText("SOP classes changed");
            }
          }
        } catch (IOException e) {
          String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_SAVE_SOP");
          throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, messageToUser + " filesAreIdentical:" + e.getMessage(), messageToUser);
        }

      } else {
        File f = new File(sopClassListFile);
        if (f.exists()) {
          f.delete();
          toDo.add(ToDo.STORESCPRESTART);
        }
      }

      // Coercion
      String oldName = IMEnvBase.getEnv("DICOM_VAR") + "/mappings/" + oldAETitle + ".map";
      File oldFile = new File(oldName);

      // The old mapping is read from the file named after the old AE title before any rename, so
      // the comparison below sees what was stored. A changed AE title then moves the old file to
      // the name built from the new title.
      String oldValue = DicomToolbox.getMapping(oldAETitle); // read from original file
      String newName = fileInFolder(IMEnvBase.getEnv("DICOM_VAR") + "/mappings", device.getAeTitle() + ".map").getPath();

      String mapping = device.getDrcMapping();

      if (!oldAETitle.equals(device.getAeTitle()) && oldFile.exists()) {
        Helper.renameToNotThrowsException(oldFile, new File(newName));
      }
      File newFile = new File(newName);
      // The old text is trimmed before comparing. An equal mapping is written only if no file
      // exists under the new name yet, and no restart is flagged in that case.
      if (oldValue.trim().equals(mapping)) {
        // no change
        if (!newFile.exists()) {
          Helper.writeTextFile(newName, mapping); // replace
        }
      } else {
        // An empty mapping is passed to writeTextFile as null; any changed mapping is written,
        // logged on edits and flags a dicom restart.
        if ("".equals(mapping)) {
          mapping = null;
        }
        Helper.writeTextFile(newName, mapping); // replace
        if (EventType.EDIT_DEVICE.equals(deviceEvent.getType())) {
          deviceEvent.appendChangedValueText("Coercion changed");
        }
        toDo.add(ToDo.STORESCPRESTART);

      }

      // special actions for CHILD devices
      if (DeviceType.CHILD.equals(device.getType())) {
        // On edits the old redirect values are read back through getDeviceByTarget before the file
        // below is overwritten, so the log compares against what was stored.
        if (EventType.EDIT_DEVICE.equals(deviceEvent.getType())) {
          DicomDevice oldChildDevice = (DicomDevice) getDeviceByTarget(dbTarget);
          LogToolbox.appendIfChangedValue(deviceEvent, ChangedValueKey.DICOMDEVICE_REDIRECTURL, oldChildDevice.getRedirUrl(), device.getRedirUrl());
          LogToolbox.appendIfChangedValue(deviceEvent, ChangedValueKey.DICOMDEVICE_DEFAULTREDIRECTIONRULE, oldChildDevice.getRedirProt(), device.getRedirProt());
        }
        String host = device.getRedirUrl();
        if ("".equals(host)) {
          host = null;
        }
        String restOfConfig = device.getRestOfConfig();

        // The file is rebuilt in the format getDeviceByTarget parses: a ServerLocal marker, an
        // optional Host line, then the remaining lines as given. Example: host "gw1" and rest
        // "x\n" give three lines; an empty host omits the Host line.
        StringBuffer config = new StringBuffer();
        config.append("# ServerLocal: false\n"); //$NON-NLS-1$
        if (host != null) {
          config.append("# Host: " + host + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        config.append(restOfConfig);
        // The devices folder is created if missing before the local-IPs file is written into it.
        File dir = new File(IMEnvBase.getEnv("DICOM_VAR") + "/devices");
        if (!dir.exists()) {
          dir.mkdirs();
        }
        Helper.writeTextFile(fileInFolder(IMEnvBase.getEnv("DICOM_VAR") + "/devices", device.getId() + "_localIPs.cfg").getPath(), config.toString());
        // Redirect settings are reloaded after the file is written, and again after the default
        // protocol changes.
        RedirectToolbox.readConfig();

        String defRedirProt = device.getRedirProt();
        // Only a changed default redirect protocol is written to <id>.cfg.
        if (!DicomToolbox.getDefaultRedirProtocol(device.getId()).equals(defRedirProt)) {
          IMProperties.setValueInFile(fileInFolder(IMEnvBase.getEnv("DICOM_VAR") + "/devices", device.getId() + ".cfg").getPath(), "defaultRedirectProtocol", defRedirProt);
          RedirectToolbox.readConfig();
        }
      }
      // Sent only after every step above succeeded; an exception earlier means no log event for
      // this save.
      LogToolbox.sendEvent(deviceEvent);
      return toDo;
    } catch (SQLException e) {
      // An SQL failure at any step becomes one userland error, with the driver text added to the
      // log message.
      String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTDEVICE");
      throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, messageToUser + " " + e.getMessage(), messageToUser);
    }
  }

  /**
   * Viewers use the workstation ID like an AE title: it is validated by convert2AE and must be
   * unique among devices with the viewer's type code, with no IP involved. No files are touched
   * and no follow-up actions are returned.
   */
  private Set<ToDo> persistViewerDevice(boolean addNew, ViewerDevice device, String userId)
          throws UserlandException, DeviceSettingException {
    try {
      boolean deviceIdExists = checkDeviceId(addNew, device, userId);

      // The station ID is compared with the AE column of the stored row, not with a workstation-ID
      // field.
      String parAET = device.getStationId();
      String dbAETitle = "";
      TargetEntity dbTarget = targetManager.getEntityById(device.getId());
      if (dbTarget != null) {
        dbAETitle = dbTarget.getAe();
      }

      String fieldDisplay = "Workstation ID"; // for exception risen from convert2ae  'Host' / 'AETitle' / 'Workstation ID'

      DeviceEvent deviceEvent;
      if (deviceIdExists) {
        deviceEvent = DeviceEvent.createEditEvent(LOG_IDENTIFICATION, userId, device.getType(), device.getId());
      } else {
        deviceEvent = DeviceEvent.createAddEvent(LOG_IDENTIFICATION, userId, device.getType(), device.getId());
      }
      // Edits log changed base fields and the station ID; dbTarget is non-null here because an
      // edit event is only created when the ID exists.
      if (EventType.EDIT_DEVICE.equals(deviceEvent.getType())) {
        setBaseChangedValues(deviceEvent, dbTarget, device);
        LogToolbox.appendIfChangedValue(deviceEvent, ChangedValueKey.DEVICE_AETITLE, dbTarget.getAe(), parAET);
      }
      // The checks run only when the stored AE is empty or differs from the new station ID.
      if ("".equals(dbAETitle) || !parAET.equals(dbAETitle)) {
        try {
          parAET = DeviceConfig.convert2AE(parAET, fieldDisplay, false);
        } catch (IMException imEx) {
          throw createAeFormatException(userId, device.getId(), dbAETitle, parAET, imEx.getMessage(), fieldDisplay);
        }
        // check if the new AET was not already taken
        String devIdTmp = DicomToolbox.getId4Ae(parAET, device.getType().getCodeStr());
        // Any other device of the same type code already using this ID blocks the save.
        if (devIdTmp != null) {
          throw createAeExistsException(userId, device.getId(), dbAETitle, parAET, devIdTmp, fieldDisplay);
        }
      }
      // viewerToTarget stores the station ID in the workstation-ID column; the hostname must still
      // resolve in setBaseTargetData.
      targetManager.persist(viewerToTarget(device));
      LogToolbox.sendEvent(deviceEvent);
      return new HashSet<>();
    } catch (SQLException e) {
      String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTDEVICE");
      throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, messageToUser + " " + e.getMessage(), messageToUser);
    }
  }

  /**
   * Saves a web-service device as a row plus an XML record. Outbound messages are converted before
   * anything is logged or written, so a conversion error stops the save early. On edits the old
   * XML record is read to log changes in IP range, user, URL, prior relevancy and outbound
   * triggers. The returned set stays empty.
   */
  private Set<ToDo> persistWebserviceDevice(boolean addNew, final WebserviceDevice device, String userId)
          throws UserlandException, DeviceSettingException {
    try {
      boolean deviceIdExists = checkDeviceId(addNew, device, userId);
      Set<ToDo> toDo = new HashSet<>();

      String wsUrl = device.getUrl();
      List<WSOutbound> wsOutboundMessages = device.getOutboundMessages();
      List<OutboundMessageRecord> omRecordList = null;
      // Conversion is skipped only when both the URL and the outbound messages are null, leaving
      // omRecordList null.
      if ((wsUrl != null) || (wsOutboundMessages != null)) {
        try {
          omRecordList = outboundMessages2xmlRecord(wsOutboundMessages);
        } catch (OwnXMLParseException e) {
          String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_PREV_OM_XMLPARSE");
          throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, messageToUser + " " + e.getMessage(), messageToUser);
        }
      }

      DeviceEvent deviceEvent;


      if (deviceIdExists) {
        deviceEvent = DeviceEvent.createEditEvent(LOG_IDENTIFICATION, userId, device.getType(), device.getId());
        TargetEntity dbTarget = targetManager.getEntityById(device.getId());
        setBaseChangedValues(deviceEvent, dbTarget, device);
        //only changed values
        try {
          // Fields left null on the device, and an empty URL, are not compared with the stored
          // record.
          DeviceRecord oldDeviceRecord = confIODevice.getServerDevice(device.getId());
          if (device.getIpRange() != null) {
            LogToolbox.appendIfChangedValue(deviceEvent, ChangedValueKey.WEBSERVICEDEVICE_IPRANGE, oldDeviceRecord.getIpRange(), device.getIpRange());
          }
          if (device.getUser() != null) {
            LogToolbox.appendIfChangedValue(deviceEvent, ChangedValueKey.WEBSERVICEDEVICE_DEFAULTUSER, oldDeviceRecord.getDefaultUser(), device.getUser());
          }
          if (wsUrl != null && !"".equals(wsUrl)) {
            LogToolbox.appendIfChangedValue(deviceEvent, ChangedValueKey.WEBSERVICEDEVICE_URL, oldDeviceRecord.getUrl(), wsUrl);
          }
          // When relevancy is switched on or off, the ID type and threshold are logged as new
          // values with no old one. When it stays on, each is compared with the stored value,
          // using the default ID type and 50 when the stored text cannot be read.
          if (oldDeviceRecord.isPriorRelevancy() != device.getPriorRelevancy()) {
            deviceEvent.appendChangedValue(ChangedValueKey.WEBSERVICEDEVICE_PRIORRELEVANCY, Boolean.toString(oldDeviceRecord.isPriorRelevancy()), Boolean.toString(device.getPriorRelevancy()));
            deviceEvent.appendChangedValue(ChangedValueKey.WEBSERVICEDEVICE_PRIORRELEVANCYID, null, device.getPriorIdType().getConfigLabel());
            deviceEvent.appendChangedValue(ChangedValueKey.WEBSERVICEDEVICE_PRIORRELEVANCYTHRESHOLD, null, Integer.toString(device.getRelevancyThreshold()));
          } else {
            if (device.getPriorRelevancy()) {
              PriorIdentifierType origIdType = PriorIdentifierType.valueOfConfig(oldDeviceRecord.getPriorIdType(), PriorIdentifierType.getDefault());
              if (origIdType != device.getPriorIdType()) {
                deviceEvent.appendChangedValue(ChangedValueKey.WEBSERVICEDEVICE_PRIORRELEVANCYID, origIdType.getConfigLabel(), device.getPriorIdType().getConfigLabel());
              }
              int origThreshold = 50; //Default in old conf.
              try {
                origThreshold = Integer.parseInt(oldDeviceRecord.getRelevancyThreshold());
              } catch (Throwable th) {
              }
              if (origThreshold != device.getRelevancyThreshold()) {
                deviceEvent.appendChangedValue(ChangedValueKey.WEBSERVICEDEVICE_PRIORRELEVANCYTHRESHOLD, Integer.toString(origThreshold), Integer.toString(device.getRelevancyThreshold()));
              }
            }
          }

          // Outbound trigger changes are logged only with a non-empty URL and a converted list.
          if (((wsUrl != null) && !"".equals(wsUrl))
                  && oldDeviceRecord != null
                  && omRecordList != null) {
            setOutboundMessagesChanges(deviceEvent, oldDeviceRecord.getOutboundList(), omRecordList);
          }
        } catch (OwnXMLParseException e) {
          String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_PREV_XMLPARSE");
          throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, messageToUser + " " + e.getMessage(), messageToUser);
        }
      } else {
        deviceEvent = DeviceEvent.createAddEvent(LOG_IDENTIFICATION, userId, device.getType(), device.getId());
      }

      // The row is written first, then addWebServiceDeviceSettings stores the device settings with
      // the converted outbound records.
      targetManager.persist(webserviceToTarget(device));

      try {
        confIODevice.addWebServiceDeviceSettings(device, omRecordList);
      } catch (OwnXMLParseException e) {
        String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_SAVE_XMLPARSE");
        throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, messageToUser + " " + e.getMessage(), messageToUser);
      }
      LogToolbox.sendEvent(deviceEvent);
      return toDo;
    } catch (SQLException e) {
      String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTDEVICE");
      throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, messageToUser + " " + e.getMessage(), messageToUser);
    }
  }

  /**
   * Loads all categories once into a map so each Category can resolve its parent's name without
   * another query; the list order follows the map's key iteration.
   */
  public List<Category> getDeviceCategories() throws DeviceSettingException {
    Map<Integer, DeviceCategoryEntity> mappedCategories = getCategoriesInMap();

    List<Category> result = new ArrayList<>();
    for (Integer id : mappedCategories.keySet()) {
      result.add(getDeviceCategory(mappedCategories, id));
    }

    return result;
  }

  /**
   * Runs the program named by OPENSSL_PASS with no arguments and uses its trimmed output as the
   * key password; no output gives an empty string, which echoSCU takes as a reason not to start.
   */
  private String getPw() {
    // read pw file
    String[] cmd = new String[1];
    cmd[0] = IMEnvBase.getEnv("OPENSSL_PASS"); //$NON-NLS-1$
    String pw = Helper.runCommand(cmd, null);
    return pw == null ? "" : pw.trim(); //$NON-NLS-1$
  }

  /**
   * Runs /bin/ping with -c for the packet count and -w for the deadline in seconds, returning
   * stdout and stderr as properties with null streams stored as empty strings. Any failure returns
   * null.
   */
  private Properties ping(String host, int nAttempt, int nTimeoutSec) {
    Properties resultPrp = null;
    try {
      String[] cmd = new String[6];
      cmd[0] = "/bin/ping"; //$NON-NLS-1$
      cmd[1] = "-c"; //$NON-NLS-1$
      cmd[2] = "" + nAttempt; //$NON-NLS-1$
      cmd[3] = "-w"; //$NON-NLS-1$
      cmd[4] = "" + nTimeoutSec; //$NON-NLS-1$
      cmd[5] = host;

      RunCommandResult res = Helper.runCommandEx(cmd, null);
      String stdout = res.getOutput();
      String stderr = res.getError();

      resultPrp = new Properties();
      resultPrp.setProperty("stdout", stdout == null ? "" : stdout); //$NON-NLS-1$ //$NON-NLS-2$
      resultPrp.setProperty("stderr", stderr == null ? "" : stderr); //$NON-NLS-1$ //$NON-NLS-2$
    } catch (final Throwable ignore) {
    }
    return resultPrp;
  }

  /**
   * Runs echoscu from DCMTK_HOME/bin against host and port and returns its output as stdout and
   * stderr properties. Empty AE strings leave out their option pair, and isSecure adds the TLS
   * options and sends the key password on stdin. Returns null on any failure or when TLS is asked
   * for but no password is available.
   */
  private Properties echoSCU(String host,
                             int port,
                             String callingae,
                             String ourae,
                             boolean isSecure) {
    String pw = null;
    Properties resultPrp = null;

    try {
      // The array size is fixed up front: 4 slots for the binary, -v, host and port, plus 2 per
      // non-empty AE and 5 for TLS. Example: both AEs and TLS give 4 + 2 + 2 + 5 = 13, and n ends
      // at 13.
      int nArgs = 4;
      nArgs += ("".equals(callingae) ? 0 : 2); //$NON-NLS-1$
      nArgs += ("".equals(ourae) ? 0 : 2); //$NON-NLS-1$
      nArgs += (isSecure ? 5 : 0);
      int n = 0;
      String[] cmd = new String[nArgs];
      cmd[n++] = IMEnvBase.getEnv("DCMTK_HOME") + "/bin/echoscu"; //$NON-NLS-1$
      cmd[n++] = "-v"; //$NON-NLS-1$
      if (!"".equals(callingae)) { //$NON-NLS-1$
        cmd[n++] = "--call"; //$NON-NLS-1$
        cmd[n++] = callingae;
      }

      if (!"".equals(ourae)) { //$NON-NLS-1$
        cmd[n++] = "-aet"; //$NON-NLS-1$
        cmd[n++] = ourae;
      }
      if (isSecure) {
        // special use of echoscu which is with TLS:
        // echoscu +tls keyfile.pem certfile.pem -ic +ps localhost 10672
        cmd[n++] = "+tls"; //$NON-NLS-1$
        // Key and certificate paths come from SSL_SITE_KEY and SSL_SITE_CERT.
        cmd[n++] = IMEnvBase.getEnv("SSL_SITE_KEY");
        cmd[n++] = IMEnvBase.getEnv("SSL_SITE_CERT");
        cmd[n++] = "-ic"; //$NON-NLS-1$
        cmd[n++] = "+ps"; //$NON-NLS-1$
        pw = getPw();
      }
      cmd[n++] = host;
      cmd[n++] = "" + port; //$NON-NLS-1$

      // Checked after the arguments are built but before the process starts, so TLS without a
      // password returns null and runs nothing.
      if (isSecure && "".equals(pw)) { //$NON-NLS-1$
        return null; // there was no password, echoscu is not started
      }
      // got all the params - create the process
      final Process p = Runtime.getRuntime().exec(cmd);
      if (isSecure) {
        // send just password
        final OutputStream os = p.getOutputStream();
        // The password goes to the process's standard input, and closing the stream ends that
        // input.
        os.write(pw.getBytes()); //$NON-NLS-1$
        os.close();
      }

      InputStream isOut = p.getInputStream();
      InputStream isErr = p.getErrorStream();

      // Output is read only after the process exits; both streams are then read to the end and
      // decoded with the platform charset.
      p.waitFor();

      // out and err pipes
      String stdOut = ""; //$NON-NLS-1$
      // Read failures are swallowed per stream, so whatever was read before the failure is still
      // returned.
      String stdErr = ""; //$NON-NLS-1$
      byte[] buff = new byte[1024];

      try {
        int r = 0;
        while (-1 != (r = isOut.read(buff))) {
          String str = new String(buff, 0, r);
          stdOut += str;
        }
        isOut.close();
      } catch (final Throwable ignore) {
      }


      try {
        int r = 0;
        while (-1 != (r = isErr.read(buff))) {
          String str = new String(buff, 0, r);
          stdErr += str;
        }
        isErr.close();
      } catch (final Throwable ignore) {
      }

      resultPrp = new Properties();
      resultPrp.setProperty("stdout", stdOut); //$NON-NLS-1$
      resultPrp.setProperty("stderr", stdErr); //$NON-NLS-1$

      // The process is destroyed after its output has been collected.
      p.destroy();

    } catch (final Throwable th) {
      // Any Throwable anywhere in the sequence gives null rather than partial output.
      resultPrp = null;
    }

    return (resultPrp);
  }


  /**
   * DICOM, PARENT and CHILD devices get a DICOM echo; all other types, including the backup roles,
   * web services and viewers, get a ping with 5 packets and a 30-second deadline. Output and error
   * text are returned, and a missing result becomes a localized EPException.
   */
  public CommandResult pingDevice(BaseDevice device) throws EPException {
    String result = null;
    String error = null;
    boolean isDicom = Helper.IsAnyOf(device.getType(), new DeviceType[]{DeviceType.DICOM, DeviceType.PARENT, DeviceType.CHILD});

    if (!isDicom) {
      // do ping
      Properties prpResult = ping(device.getHostname(), 5, 30);
      result = prpResult.getProperty("stdout", ""); //$NON-NLS-1$
      error = prpResult.getProperty("stderr", ""); //$NON-NLS-1$
      if (result == null) {
        throw new EPException(LocalizedMessage.getSimpleMessage("EXCEPTION_MELVILOR_ECHO_COULD_NOT_PING_HL7_MSG"));
      }
    } else {
      // do dicom echo scu
      String aetitle = ((DicomDevice) device).getAeTitle();
      // A missing or wildcard "*" AE is sent as empty, so no --call option is added.
      if (aetitle == null || "*".equals(aetitle)) {
        aetitle = ""; //$NON-NLS-1$
      }
      try {
        IMProperties prpPbScp = new IMProperties();
        // The calling AE title is read from DICOM_VAR/pb-scp.cfg; when absent it is empty and -aet
        // is left out.
        prpPbScp.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/pb-scp.cfg"); //$NON-NLS-1$ //$NON-NLS-2$
        String ouraetitle = prpPbScp.getProperty("AE_TITLE", ""); //$NON-NLS-1$ //$NON-NLS-2$

        // A TLS protocol on the device switches echoscu to its TLS form.
        Properties prpResult = echoSCU(device.getHostname(), device.getPort(),
                aetitle, ouraetitle, device.getProtocol() == DeviceProtocols.TLS);
        result = prpResult.getProperty("stdout", ""); //$NON-NLS-1$
        error = prpResult.getProperty("stderr", ""); //$NON-NLS-1$
      } catch (final Throwable ignore) {
      }
      // Any failure while reading the config or running the echo leaves result null, which becomes
      // the localized echo error.
      if (result == null) {
        throw new EPException(LocalizedMessage.getSimpleMessage("EXCEPTION_MELVILOR_ECHO_COULD_NOT_ECHO_DICOM_MSG"));
      }
    }
    // Null output or error text is returned as an empty string.
    CommandResult cmdResult = new CommandResult();
    cmdResult.setResult(result == null ? "" : result);
    cmdResult.setError(error == null ? "" : error);
    return cmdResult;
  }

  /**
   * Prefers DICOM_VAR/storageSOPClasses.lst and falls back to DICOM_HOME/cfg; if neither exists
   * the list is empty. Blank lines and lines starting with # are skipped, and the other lines are
   * trimmed.
   */
  public List<String> getSystemSopClasses() {
    List<String> sops = new ArrayList<>();
    String sopClassFileName = IMEnvBase.getEnv("DICOM_VAR") + "/storageSOPClasses.lst"; //$NON-NLS-1$ //$NON-NLS-2$
    if (!new File(sopClassFileName).exists()) {
      sopClassFileName = IMEnvBase.getEnv("DICOM_HOME") + "/cfg/storageSOPClasses.lst";
    }

    if (new File(sopClassFileName).exists()) {
      String[] allSOPClass = Helper.readTextFile(sopClassFileName).split("\n");
      for (int i = 0; i < allSOPClass.length; i++) {
        if ("".equals(allSOPClass[i]) || allSOPClass[i].startsWith("#")) {
          continue;
        }
        sops.add(allSOPClass[i].trim());
      }
    }
    return sops;
  }

  /**
   * Reads the device's own SOP list written by persistDicomDevice, skipping its # header lines.
   * Returns null, not an empty list, when the file is missing, which is the same null that makes
   * persistDicomDevice delete the file on save.
   */
  private List<String> getDeviceSopClasses(String deviceId) {
    String deviceSopFileName = IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + deviceId + ".lst";
    if (new File(deviceSopFileName).exists()) {
      List<String> sops = new ArrayList<>();
      String[] deviceSOPClass = Helper.readTextFile(deviceSopFileName).split("\n");
      for (int i = 0; i < deviceSOPClass.length; i++) {
        if ("".equals(deviceSOPClass[i]) || deviceSOPClass[i].startsWith("#")) {
          continue;
        }
        sops.add(deviceSOPClass[i].trim());
      }
      return sops;
    }
    return null;
  }


  /**
   * Gathers what the device editor shows: categories, time zones, system SOP classes, default
   * DICOM config, global preceding and trailing coercion rules, the fields usable in coercion, and
   * a sample IP pattern for the redirect help.
   */
  public DeviceEditorInfo getDeviceEditorInfo() throws DeviceSettingException {

    DeviceEditorInfo dei = new DeviceEditorInfo();

    dei.setCategories(getDeviceCategories());

    dei.setTimezones(Arrays.asList(new IMTypetz().enumValues()));

    dei.setSopClasses(getSystemSopClasses());

    // With a null ID, getDicomConfig builds its DeviceConfig with false as second argument, so no
    // per-device file is named.
    dei.setDicomConfig(getDicomConfig(null));

    dei.setDcrPrecGlobal(DicomToolbox.getMappingGlobal("pre", "Preceding"));

    Map<String, String> dcrTags = new LinkedHashMap<>();

    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    String[] tableNames = {"Dcstudy", "Dcobject", ""};
    // Field metadata comes from the table broker for the listed tables; each field gives a header
    // name, a DICOM tag and a custom-field name.
    IMFieldManager fm = tb.getIMFieldManager("Dcfields", "Dctypes", tableNames);
    String[] allFields = fm.getFields();
    // Keys of the form header|field make the TreeSet sort by header name, with the field ID
    // breaking ties; the field is split back off at the first '|'.
    TreeSet<String> sorterSet = new TreeSet<>();
    for (int i = 0; i < allFields.length; i++) {
      sorterSet.add(fm.getHeaderName(allFields[i])
              + '|'
              + allFields[i]);
    }
    Iterator<String> sortedPairs = sorterSet.iterator();
    while (sortedPairs.hasNext()) {
      String pairHeaderID = sortedPairs.next();
      int separator = pairHeaderID.indexOf('|');
      String field = pairHeaderID.substring(separator + 1);
      String name = fm.getHeaderName(field);
      String dctag = fm.getDicomTag(field);
      String userFld = fm.getCustomField(field);
      String value = null;
      // A DICOM tag of at least nine characters shows as its first nine in parentheses, e.g.
      // "0010,0010xyz" gives "(0010,0010)". Otherwise a custom field shows as USER(name) with "
      // [USER]" on its label, and fields with neither are left out. A repeated label overwrites
      // the earlier map entry.
      if (dctag != null && !"".equals(dctag) && dctag.length() >= 9) {
        value = '(' + dctag.substring(0, 9) + ')';
      } else if (userFld != null && !"".equals(userFld)) {
        value = "USER(" + userFld + ')';
        name += " [USER]";
      }
      if (value != null) {
        dcrTags.put(name, value);
      }
    }

    dei.setDcrTags(dcrTags);

    dei.setDcrTrailGlobal(DicomToolbox.getMappingGlobal("post", "Trailing"));

    // Replaced using SERVERIP: everything before its last dot plus ".*" and ".0/24", so "a.b.c.d"
    // gives "a.b.c.* or a.b.c.0/24". A value without a dot keeps this default text.
    String helpIP = "192.168.1.* or 192.168.1.0/24";
    String sIP = IMEnvBase.getEnv("SERVERIP");
    int i = sIP.lastIndexOf(".");
    if (i != -1) {
      helpIP = sIP.substring(0, i) + ".* or " + sIP.substring(0, i) + ".0/24";
    }


    dei.setRedirHelpIp(helpIP);

    return dei;
  }


  /**
   * When the system disables promiscuous mode, it is reported off and not configurable. Otherwise
   * the supported services are StrU, QR_U only when TabBean.hasLicense(2) is true, and MWLU,
   * reduced to those doesCWLSupportService allows when selfDevice reports isDbOnly. The MWL day
   * window is read from mwl.cfg in both cases.
   */
  public DicomSettings getDicomSettings() throws EPException {

    DicomSettings result = new DicomSettings();

    if (SystemConfig.isPromiscuousModeDisabled()) {
      result.setPromiscuousModeConfigurable(false);
      result.setPromiscuousMode(false);
    } else {
      result.setPromiscuousModeConfigurable(true);
      SystemConfig cfg = new SystemConfig();
      result.setPromiscuousMode(DeviceConfig.DcBool.TRUE.equals(cfg.getPromiscuousMode()));
      int pmServices = cfg.getPromiscuousServices();

      ArrayList<DicomService> supportedServices = new ArrayList<>();

      supportedServices.add(DicomService.StrU);
      if (TabBean.hasLicense(2)) {
        supportedServices.add(DicomService.QR_U);
      }
      supportedServices.add(DicomService.MWLU);

      try {
        if (DotcomConfig.selfDevice().isDbOnly()) {
          for (Iterator<DicomService> i = supportedServices.iterator(); i.hasNext(); ) {
            DicomService srv = (i.next());
            if (!srv.doesCWLSupportService()) {
              i.remove();
            }
          }
        }
      } catch (IMException e) {
        throw new EPException(e);
      }
      Set<DicomService> actualServices = new HashSet<>();
      for (DicomService srv : supportedServices) {
        // A service counts as active when all bits of its code are set in the stored mask; e.g.
        // mask 5 with codes 1, 2 and 4 activates 1 and 4.
        if ((pmServices & srv.getDcmCode()) == srv.getDcmCode()) {
          actualServices.add(srv);
        }
      }
      result.setSupportedServices(supportedServices);
      result.setActualServices(actualServices);
    }
    IMProperties mwlCf = new IMProperties();
    mwlCf.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");

    // Defaults apply when mwl.cfg lacks the key; a value that does not parse becomes null through
    // strToInt.
    result.setMwCheckFrom(strToInt(mwlCf.getProperty("FROM_DAYS", "-1")));
    result.setMwCheckTo(strToInt(mwlCf.getProperty("TO_DAYS", "1")));

    return result;

  }

  /**
   * Joins service codes with commas in the set's iteration order for the log; a null or empty set
   * gives an empty string.
   */
  private String getActualServiceLog(Set<DicomService> actualServices) {
    StringBuilder sb = new StringBuilder();
    if (actualServices != null) {
      for (DicomService srv : actualServices) {
        sb.append(srv.getServiceCode() + ",");
      }
      if (sb.length() > 0) {
        sb.setLength(sb.length() - 1);
      }
    }
    return sb.toString();
  }

  /**
   * Old settings are read first so the log can compare them. The services mask is the sum of the
   * selected services' codes, matching the bit test in getDicomSettings; e.g. codes 1 and 4 give
   * 5. When promiscuous mode is disabled system-wide or switched off, only the mode flag is set to
   * FALSE.
   */
  public void setDicomSettings(DicomSettings dicomSettings, String userId) throws EPException {
    DicomSettings oldSettings = getDicomSettings();

    SystemConfig cfg = new SystemConfig();
    if (!SystemConfig.isPromiscuousModeDisabled() && dicomSettings.getPromiscuousMode()) {
      cfg.setPromiscuousMode(DeviceConfig.DcBool.TRUE);
      int pmServices = 0;
      Set<DicomService> services = dicomSettings.getActualServices();
      if (services != null) {
        for (DicomService srv : services) {
          pmServices += srv.getDcmCode();
        }
      }

      cfg.setPromiscuousServices(pmServices);
    } else {
      cfg.setPromiscuousMode(DeviceConfig.DcBool.FALSE);
    }

    cfg.save();

    // Null day values become null strings before being stored and logged.
    String from = intToStr(dicomSettings.getMwCheckFrom());
    String to = intToStr(dicomSettings.getMwCheckTo());
    IMProperties mwlCf = new IMProperties();
    mwlCf.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");
    // PEER, PORT and AE_TITLE are removed from mwl.cfg on each save, and only the day window is
    // set.
    mwlCf.remove("PEER");
    mwlCf.remove("PORT");
    mwlCf.remove("AE_TITLE");
    mwlCf.setProperty("FROM_DAYS", from);
    mwlCf.setProperty("TO_DAYS", to);
    mwlCf.recWrite(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");
    ModifyDicomSettingsEvent event = ModifyDicomSettingsEvent.createServicesEvent(LOG_IDENTIFICATION, userId);

    // The window is logged as one "from to" string, so a change in either value logs both.
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICEDICOMSETTINGS_MWCHECK, oldSettings.getMwCheckFrom() + " " + oldSettings.getMwCheckTo(), from + " " + to);
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICEDICOMSETTINGS_PROMISCUOUSMODE, String.valueOf(oldSettings.getPromiscuousMode()), String.valueOf(dicomSettings.getPromiscuousMode()));

    String oldActualServices = getActualServiceLog(oldSettings.getActualServices());
    String actualServices = getActualServiceLog(dicomSettings.getActualServices());
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICEDICOMSETTINGS_PROMISCUOUSSERVICES, oldActualServices, actualServices);

    LogToolbox.sendEvent(event);

    // dicom is restarted at the end of each call, whether or not anything changed; an IOException
    // becomes an EPException.
    try {
      DicomSrvToolbox.restart("dicom");
    } catch (IOException e) {
      throw new EPException(e);
    }
  }

  /**
   * Reads DCMTK_VAR/printer.cfg, or the copy under CASES_HOME when that file is missing, and
   * returns it as raw text.
   */
  public DicomPrinterConfig getDicomPrinter() {
    File cfgFile = new File(IMEnvBase.getEnv("DCMTK_VAR") + "/printer.cfg");
    if (!cfgFile.exists()) {
      cfgFile = new File(IMEnvBase.getEnv("CASES_HOME") + "/printer.cfg");
    }
    String cfgString = Helper.readTextFile(cfgFile.getPath());
    DicomPrinterConfig cfg = new DicomPrinterConfig();
    cfg.setConfigFile(cfgString);
    return cfg;
  }

  /**
   * Logs only when the text differs, but writes the new config through DicomToolbox on every call.
   */
  public void setDicomPrinter(DicomPrinterConfig dicomPrinterConfig, String userId) {
    String oldCfgString = getDicomPrinter().getConfigFile();
    String newCfgString = dicomPrinterConfig.getConfigFile();
    if (LogToolbox.isValueChanged(oldCfgString, newCfgString)) {
      ModifyDicomSettingsEvent event = ModifyDicomSettingsEvent.createPrinterEvent(LOG_IDENTIFICATION, userId);
      LogToolbox.sendEvent(event);
    }
    DicomToolbox.setDicomPrinterCfg(newCfgString);
  }

  public Set<ToDo> setDataCoercionRules(DataCoercionRules rules, String userId) {
    Set<ToDo> todo = new HashSet<>();
    String oldRulesContent = getDataCoercionRules(rules.getMapping()).getRules();
    String parContent = rules.getRules();
    if (LogToolbox.isValueChanged(oldRulesContent, parContent)) {
      ModifyGlobalCoercionRulesEvent event;
      if (CoercionMapping.Preceding.equals(rules.getMapping())) {
        event = ModifyGlobalCoercionRulesEvent.createPrecedingEvent(LOG_IDENTIFICATION, userId);
      } else if (CoercionMapping.Trailing.equals(rules.getMapping())) {
        event = ModifyGlobalCoercionRulesEvent.createTrailEvent(LOG_IDENTIFICATION, userId);
      } else {
        event = ModifyGlobalCoercionRulesEvent.createViewerEvent(LOG_IDENTIFICATION, userId);
      }
      LogToolbox.sendEvent(event);
    }
    // The display label is Preceding only for Preceding mappings and Trailing for all others.
    String display = "Trailing";
    if (CoercionMapping.Preceding.equals(rules.getMapping())) {
      display = "Preceding";
    }
    todo = DicomToolbox.writeMappingGlobal(rules.getMapping().getMapID(), parContent, display, rules.isPropagate());
    return todo;
  }

  public DataCoercionRules getDataCoercionRules(CoercionMapping mapping) {
    return DicomToolbox.getDataCoercionRules(mapping);
  }

  /**
   * Deletes through DicomToolbox, which returns the follow-up flags; web services also lose their
   * XML settings. Automatic follow-ups run right away, and confirmed ones are returned for the
   * caller.
   */
  public Set<ToDo> removeDevice(String deviceID, DeviceType type, String userid) throws UserlandException {
    Set<ToDo> todo = new HashSet<>();
    try {
      todo = DicomToolbox.removeDevice(deviceID);
      if (DeviceType.WEB_SERVICE == type) {
        confIODevice.removeWebServiceDeviceSettings(deviceID);
      }

      if (!todo.isEmpty()) {
        handleAutomaticTodos(todo, userid);
      }
      return todo;
    } catch (SQLException e) {
      String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_REMOVE_DEVICE_SQL");
      throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userid, messageToUser + " " + e.getMessage(), messageToUser);
    } catch (OwnXMLParseException e) {
      String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_REMOVE_DEVICE_XML");
      throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userid, messageToUser + " " + e.getMessage(), messageToUser);
    }
  }

  /**
   * A timeout of 0 brings a peer back: a down peer is attached, and a failed attach throws. Any
   * other value first attaches a down peer and then detaches it, passing timeout * 60 to
   * detachPeer, so 15 becomes 900.
   */
  public void enableDisableDevice(String id, int timeout) throws EPException {
    if (timeout == 0) {
      if (IMNetScript.isPeerDown(id)) {
        if (!IMNetScript.attachPeer(id)) {
          throw new EPException(LocalizedMessage.getSimpleMessage("EXCEPTION_MELVILOR_DICOM_CANNOT_DELETE_LOCK_FILE"));
        }
      }
    } else {
      if (IMNetScript.isPeerDown(id)) {
        IMNetScript.attachPeer(id);
      }
      IMNetScript.detachPeer(id, timeout * 60);
    }
  }

  /**
   * Fills the fields shared by all device types. The whole category map is loaded on each call so
   * the category and its parent's name can be resolved.
   */
  private void setBaseDeviceData(BaseDevice device, final TargetEntity target) throws DeviceSettingException {
    Map<Integer, DeviceCategoryEntity> mappedCategories = getCategoriesInMap();

    device.setId(target.getId());
    device.setHostname(target.getHostname());
    device.setPort(target.getPort());
    device.setProtocol(target.getProtocol());
    device.setCategory(getDeviceCategory(mappedCategories, target.getCategoryId()));
    // The down flag comes from IMNetScript's current state, not from the row.
    device.setDown(IMNetScript.isPeerDown(target.getId()));
  }

  private DicomDevice targetToDicom(TargetEntity target) throws DeviceSettingException {
    DicomDevice device = new DicomDevice(target.getType());
    setBaseDeviceData(device, target);

    device.setAeTitle(target.getAe());
    device.setRecvTo(target.getRecvTo());
    device.setSendTo(target.getSendTo());
    // Resource values are stored as text in the row and become Integers here; null or text that
    // does not parse gives null.
    device.getResources().put(DicomResourceType.RESOURCE_NO, strToInt(target.getResourceNo()));
    device.getResources().put(DicomResourceType.RESOURCE_DICOM, strToInt(target.getResourceDicom()));
    device.getResources().put(DicomResourceType.RESOURCE_HTTP, strToInt(target.getResourceHttp()));
    device.getResources().put(DicomResourceType.RESOURCE_REG, strToInt(target.getResourceReg()));
    device.getResources().put(DicomResourceType.RESOURCE_DBREG, strToInt(target.getResourceDbAsReg()));

    return device;
  }

  private ViewerDevice targetToViewer(TargetEntity target) throws DeviceSettingException {
    ViewerDevice device = new ViewerDevice();
    setBaseDeviceData(device, target);

    device.setStationId(target.getWorkstationId());

    return device;
  }

  private WebserviceDevice targetToWebservice(TargetEntity target) throws DeviceSettingException {
    WebserviceDevice device = new WebserviceDevice();
    setBaseDeviceData(device, target);

    // The host column holds the IP that setBaseTargetData resolved when the row was saved.
    device.setHostIp(target.getHost());

    return device;
  }

  /**
   * Copies the shared fields into a row and resolves the hostname, storing the IP in the host
   * column next to the hostname. device.getCategory() must not be null, and an unresolvable
   * hostname throws a DeviceSettingException.
   */
  private void setBaseTargetData(TargetEntity target, final BaseDevice device) throws DeviceSettingException {
    target.setType(device.getType());
    target.setId(device.getId());
    target.setHostname(device.getHostname());
    target.setPort(device.getPort());
    target.setProtocol(device.getProtocol());
    target.setCategoryId(device.getCategory().getId());

    String ip = DicomToolbox.getIPFor(device.getHostname());
    if (ip == null) {
      String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_UNKNOWN_HOST") + " " + device.getHostname();
      String messageToLog = "setBaseTargetData:" + messageToUser;

      throw new DeviceSettingException(messageToUser, messageToLog);

    }
    target.setHost(ip);
  }

  private TargetEntity dicomToTarget(final DicomDevice device) throws DeviceSettingException {
    TargetEntity target = new TargetEntity();
    setBaseTargetData(target, device);

    // The AE title is SQL-encoded before storing; setDicomChangedValues encodes the new title the
    // same way, so its comparison with the stored value matches.
    target.setAe(Helper.sqlEncode(device.getAeTitle()));
    if (device.getRecvTo() == null) {
      target.setRecvTo(0); //SQL compatible empty value
    } else {
      target.setRecvTo(device.getRecvTo());
    }
    if (device.getSendTo() == null) {
      target.setSendTo(0); //SQL compatible empty value
    } else {
      target.setSendTo(device.getSendTo());
    }

    // Resources go back to text; a null Integer stays null rather than becoming "null".
    target.setResourceNo(intToStr(device.getResources().get(DicomResourceType.RESOURCE_NO)));
    target.setResourceDicom(intToStr(device.getResources().get(DicomResourceType.RESOURCE_DICOM)));
    target.setResourceHttp(intToStr(device.getResources().get(DicomResourceType.RESOURCE_HTTP)));
    target.setResourceReg(intToStr(device.getResources().get(DicomResourceType.RESOURCE_REG)));
    target.setResourceDbAsReg(intToStr(device.getResources().get(DicomResourceType.RESOURCE_DBREG)));

    return target;
  }

  private TargetEntity viewerToTarget(final ViewerDevice device) throws DeviceSettingException {
    TargetEntity target = new TargetEntity();
    setBaseTargetData(target, device);
    target.setWorkstationId(device.getStationId());

    return target;
  }

  /**
   * Web services keep only the base fields in the row; the rest lives in their XML record.
   */
  private TargetEntity webserviceToTarget(final WebserviceDevice device) throws DeviceSettingException {
    TargetEntity target = new TargetEntity();
    setBaseTargetData(target, device);

    return target;
  }

  /**
   * Rows hold DicomService constant names, converted with valueOf. The returned EnumSet is
   * mutable, and persistDicomDevice removes entries from it while diffing.
   */
  private EnumSet<DicomService> getServicesForDicom(String deviceId) {
    EnumSet<DicomService> services = EnumSet.noneOf(DicomService.class);

    for (String service : servicesManager.getServicesForDevice(deviceId)) {
      try {
        services.add(DicomService.valueOf(service));
      } catch (IllegalArgumentException | NullPointerException iae) {
        // unknown service codes are skipped
        iae.printStackTrace();
      }
    }
    return services;
  }

  /**
   * Resolves fileName inside folder and accepts it only if the normalized parent is exactly that
   * folder. "dev1.lst" passes, while "../dev1.lst" or "sub/dev1.lst" is rejected with a
   * DeviceSettingException; a name with invalid path syntax is rejected the same way.
   */
  private static File fileInFolder(String folder, String fileName) throws DeviceSettingException {
    File dir = new File(folder);
    File file = new File(dir, String.valueOf(fileName));
    try {
      java.nio.file.Path parent = file.toPath().toAbsolutePath().normalize().getParent();
      if (parent != null && parent.equals(dir.toPath().toAbsolutePath().normalize())) {
        return file;
      }
    } catch (java.nio.file.InvalidPathException e) {
      // reported below
    }
    String messageToUser = "Invalid file name: " + fileName;
    throw new DeviceSettingException(messageToUser, "fileInFolder:" + messageToUser);
  }

  /**
   * A null value becomes -256, the marker that getIntfromConfInt maps back to null.
   */
  private int convertIntToConfint(Integer value) {
    int val = -256;
    if (value != null) {
      val = value;
    }
    return val;
  }

  /**
   * Reads one device's DICOM settings and converts them to the client type: DcBool values through
   * toBoolean, integers through getIntfromConfInt, the transfer syntax and hard-edit text through
   * their lookups. getDeviceEditorInfo calls it with a null id.
   */
  private DicomConfig getDicomConfig(String id) {
    DeviceConfig cfg = new DeviceConfig(id, id != null);
    DicomConfig dicomConf = new DicomConfig();
    dicomConf.setPreferredTS(TransferSyntax.getBySetting(cfg.getPreferredTS()));
    dicomConf.setStorescuFlags(cfg.getStorescuFlags());
    dicomConf.setCaseInsensitive(cfg.getCaseInsensitive().toBoolean());
    dicomConf.setEmptyMatching(cfg.getEmptyMatching().toBoolean());
    dicomConf.setHardEdit(AutoYesNo.getByString(cfg.getHardEdit()));
    dicomConf.setTimeZone(cfg.getTimeZone());
    dicomConf.setRemovePrivateTags(cfg.getRemovePrivateTags().toBoolean());
    dicomConf.setQueryRetrieveLimit(getIntfromConfInt(cfg.getQueryRetrieveLimit()));
    dicomConf.setSendTimeout(getIntfromConfInt(cfg.getSendTimeout()));
    dicomConf.setReceiveTimeout(getIntfromConfInt(cfg.getReceiveTimeout()));
    dicomConf.setConnectionTimeout(getIntfromConfInt(cfg.getConnectionTimeout()));
    dicomConf.setWaitTimeout(getIntfromConfInt(cfg.getWaitTimeout()));
    dicomConf.setSendingUpdates(cfg.getSendingUpdates().toBoolean());
    dicomConf.setPropagateDelete(cfg.getPropagateDelete().toBoolean());
    dicomConf.setKeepAliveBetweenStudies(cfg.getKeepAliveBetweenStudies().toBoolean());
    dicomConf.setCdWriter(cfg.getCDWriterFlag().toBoolean());
    dicomConf.setPassJobInfo(cfg.getPassJobInfoFlag().toBoolean());
    return dicomConf;
  }

  /**
   * Inverse of convertIntToConfint: -256 reads as no value, and any other int, including 0 and
   * negative values, is kept.
   */
  private Integer getIntfromConfInt(int value) {
    if (value == -256) {
      return null;
    }
    return value;
  }

  private Integer strToInt(String s) {
    try {
      return Integer.valueOf(s);
    } catch (NumberFormatException nfe) {
      //Values that cannot be parsed are treated as empty
    }
    return null;
  }

  /**
   * null stays null, so a missing number is stored and compared as null rather than the text
   * "null".
   */
  private static String intToStr(Integer i) {
    if (i == null) {
      return null;
    }
    return i.toString();
  }

  /**
   * Walks up the parent chain from the requested parent using the stored parent links; reaching
   * the category itself or an ID already visited means a cycle. Example: saving 3 with parent 1
   * when 1's parent is 3 visits 1, then 3, and throws. A save returns TASKDRESTART for the caller,
   * since handleAutomaticTodos acts only on RECOLLECTDOTCOM.
   */
  public Set<ToDo> persistCategory(Category category, String userid)
          throws CategoryParentCircleException, UserlandException {
    try {
      Set<ToDo> todo = new HashSet<>();
      Integer parentId = category.getParentId();
      if (parentId != null) {
        //Check if parent to be set does not create the cycle inside the graph
        List<DeviceCategoryEntity> categories = categoryManager.getEntities();
        // Maps each stored category ID to its parent ID; a category missing from the map ends the
        // walk like a null parent.
        Map<Integer, Integer> mappedIds = new HashMap<>();
        for (DeviceCategoryEntity cat : categories) {
          mappedIds.put(cat.getId(), cat.getParentId());
        }

        Set<Integer> restrictedParentIds = new HashSet<>();
        restrictedParentIds.add(category.getId());
        while (parentId != null) {
          if (restrictedParentIds.contains(parentId)) {
            throw new CategoryParentCircleException();
          }
          restrictedParentIds.add(parentId);
          parentId = mappedIds.get(parentId);
        }
      }
      categoryManager.persist(categoryToEntity(category));
      todo.add(ToDo.TASKDRESTART);
      handleAutomaticTodos(todo, userid);
      return todo;
    } catch (SQLException e) {
      String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTCATEGORY");
      throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userid, messageToUser + " " + e.getMessage(), messageToUser);
    }
  }

  /**
   * Returns null for a null or unknown ID; the parent ID and name are filled in only when the
   * parent exists in the map.
   */
  private Category getDeviceCategory(Map<Integer, DeviceCategoryEntity> allCategs, Integer categId) {
    if (categId == null || !allCategs.containsKey(categId)) {
      return null;
    }
    DeviceCategoryEntity entity = allCategs.get(categId);
    Category categ = new Category();
    categ.setId(entity.getId());
    categ.setName(entity.getName());
    if (entity.getParentId() != null && allCategs.containsKey(entity.getParentId())) {
      DeviceCategoryEntity parent = allCategs.get(entity.getParentId());
      categ.setParentId(parent.getId());
      categ.setParentName(parent.getName());
    }
    // The resource number is stored as text and becomes null when it does not parse.
    categ.setResourceNo(strToInt(entity.getResourceNo()));
    return categ;
  }

  private DeviceCategoryEntity categoryToEntity(Category category) throws UserlandException {
    DeviceCategoryEntity entity = new DeviceCategoryEntity();
    entity.setId(category.getId());
    entity.setName(category.getName());
    entity.setParentId(category.getParentId());
    entity.setResourceNo(intToStr(category.getResourceNo()));
    return entity;
  }

  /**
   * Returns null instead of a set when the ID is null or any device still uses the category, so
   * callers must check for null. Otherwise removeDeletedParentId runs before deleteById, then the
   * taskd restart flag is returned.
   */
  public Set<ToDo> removeCategory(Integer id, String userid) throws UserlandException {
    try {
      Set<ToDo> todo = new HashSet<>();
      if (id == null) {
        return null;
      }
      List<TargetEntity> entity = targetManager.getEntitiesByField(TargetEntityEnum.categoryId, new Object[]{id});
      if (entity.size() != 0) {
        return null;
      }
      categoryManager.removeDeletedParentId(id);
      categoryManager.deleteById(id);
      todo.add(ToDo.TASKDRESTART);
      handleAutomaticTodos(todo, userid);
      return todo;
    } catch (SQLException e) {
      String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_REMOVECATEGORY");
      throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userid, messageToUser + " " + e.getMessage(), messageToUser);
    }
  }

  /**
   * One query for all categories, keyed by ID so lookups in getDeviceCategory and
   * setBaseDeviceData need no further queries.
   */
  private Map<Integer, DeviceCategoryEntity> getCategoriesInMap() throws DeviceSettingException {
    try {
      Map<Integer, DeviceCategoryEntity> mappedCategories = new HashMap<>();
      for (DeviceCategoryEntity cat : categoryManager.getEntities()) {
        mappedCategories.put(cat.getId(), cat);
      }

      return mappedCategories;
    } catch (SQLException e) {
      String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTCATEGORY");
      String messageToLog = messageToUser + " " + e.getMessage();
      throw new DeviceSettingException(messageToUser, messageToLog);
    }
  }

  /**
   * The log text names the field label, the device and the old and new values, while the user sees
   * the message from convert2AE.
   */
  private static UserlandException createAeFormatException(String userId, String deviceId, String oldAeTitle, String newAeTitle, String message, String fieldDisplay) {
    String logMessage = "Error in " + fieldDisplay + "! " + userId + " tried to change " + fieldDisplay + " of device " + deviceId + " from \"" + oldAeTitle + "\" to \"" + newAeTitle + "\"";
    return LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, logMessage, message);
  }

  /**
   * The user message names the device that already holds the title and the field label, filled in
   * through the compound message.
   */
  private static UserlandException createAeExistsException(String userId, String deviceId, String oldAeTitle, String newAeTitle, String existingDeviceId, String fieldDisplay) {
    String errorMessage = LocalizedMessage.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_DEVICE_EXISTS_IP_AETITLE", new Format[]{null, null},
            new Object[]{existingDeviceId, fieldDisplay}, true);
    String logMessage = errorMessage + "! " + userId + " tried to change the " + fieldDisplay + " of device " + deviceId + " from \"" + oldAeTitle + "\" to \"" + newAeTitle + "\"";
    return LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, logMessage, errorMessage);
  }

  /**
   * Logs changes in the fields shared by all device types. oldDeviceInstance must be non-null, and
   * its protocol and type as well as the device's category are dereferenced without checks.
   */
  private static void setBaseChangedValues(LogToFileEvent event, TargetEntity oldDeviceInstance, final BaseDevice device) {
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_ID, oldDeviceInstance.getId(), device.getId());
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_HOSTNAME, oldDeviceInstance.getHostname(), device.getHostname());
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_PORT, intToStr(oldDeviceInstance.getPort()), intToStr(device.getPort()));
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_PROTOCOL, oldDeviceInstance.getProtocol().toString(), device.getProtocol().toString());
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_TYPE, oldDeviceInstance.getType().getCodeStr(), device.getType().getCodeStr());
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_CATEGORYID, intToStr(oldDeviceInstance.getCategoryId()), intToStr(device.getCategory().getId()));
  }

  /**
   * Adds the DICOM-specific fields to the base changes; resource values are compared as stored
   * text against the device's values converted by intToStr.
   */
  private static void setDicomChangedValues(LogToFileEvent event, TargetEntity oldDeviceInstance, final DicomDevice device) {
    setBaseChangedValues(event, oldDeviceInstance, device);
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_AETITLE, oldDeviceInstance.getAe(), Helper.sqlEncode(device.getAeTitle()));
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RECEIVETIMEOUT, intToStr(oldDeviceInstance.getRecvTo()), intToStr(device.getRecvTo()));
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_SENDTIMEOUT, intToStr(oldDeviceInstance.getSendTo()), intToStr(device.getSendTo()));
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCENUMBER, oldDeviceInstance.getResourceNo(), intToStr(device.getResources().get(DicomResourceType.RESOURCE_NO)));
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCEDICOM, oldDeviceInstance.getResourceDicom(), intToStr(device.getResources().get(DicomResourceType.RESOURCE_DICOM)));
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCEHTTP, oldDeviceInstance.getResourceHttp(), intToStr(device.getResources().get(DicomResourceType.RESOURCE_HTTP)));
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCEREG, oldDeviceInstance.getResourceReg(), intToStr(device.getResources().get(DicomResourceType.RESOURCE_REG)));
    LogToolbox.appendIfChangedValue(event, ChangedValueKey.DICOMDEVICE_RESOURCEDBASREG, oldDeviceInstance.getResourceDbAsReg(), intToStr(device.getResources().get(DicomResourceType.RESOURCE_DBREG)));
  }

  /**
   * Flattens all parameter values of messages with a known type into one set, without recording
   * which message or trigger they came from, so equal values from different triggers count once.
   */
  private static void collectOBValues(List<OutboundMessageRecord> omrList, Set<String> set) {
    for (OutboundMessageRecord omr : omrList) {
      String messageType = omr.getMessageType();
      WSMessageType msgType = WSMessageType.valueOfConfig(messageType);
      if (msgType == null) {
        continue;
      }
      List<EventRecord> eventRecord = omr.getTriggerEventList();
      if (eventRecord == null || eventRecord.isEmpty()) {
        continue;
      }
      for (EventRecord er : eventRecord) {
        for (EventParamRecord epr : er.getEventParamList()) {
          for (String eprValue : epr.getEventParamValueListString()) {
            set.add(eprValue);
          }
        }
      }
    }

  }

  /**
   * Logs the set difference of parameter values: added is new minus old and removed is old minus
   * new. Example: old {A, B} and new {B, C} log C as added and A as removed. The text is appended
   * even when both sets are empty.
   */
  private static void setOutboundMessagesChanges(LogToFileEvent event, List<OutboundMessageRecord> oldList, List<OutboundMessageRecord> newList) {
    Set<String> oldSet = new HashSet<>();
    Set<String> addedSet = new HashSet<>();
    Set<String> newSet = new HashSet<>();
    Set<String> removedSet = new HashSet<>();

    collectOBValues(oldList, oldSet);
    collectOBValues(newList, newSet);

    addedSet.addAll(newSet);
    addedSet.removeAll(oldSet);

    removedSet.addAll(oldSet);
    removedSet.removeAll(newSet);

    StringBuilder changed = new StringBuilder();

    if (addedSet.size() > 0) {
      changed.append("Added order message triggers:");
      for (String item : addedSet) {
        changed.append(item + ",");
      }
      // setLength drops the trailing comma after the last added item.
      changed.setLength(changed.length() - 1);
    }

    if (removedSet.size() > 0) {
      changed.append("Removed order message triggers:");
      for (String item : removedSet) {
        changed.append(item + ",");
      }
      changed.setLength(changed.length() - 1);
    }
    event.appendChangedValueText(changed.toString());
  }

  /**
   * Delegates to moveViewerAEtoWSID on the target manager.
   */
  public void doDeviceInit() {
    targetManager.moveViewerAEtoWSID();
  }

  /**
   * Delegates the check for an existing workstation ID to the target manager.
   */
  public boolean isWsidExists(String viewerId) {
    return targetManager.isWsidExists(viewerId);
  }
}
