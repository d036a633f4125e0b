package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.modules.gwt.exception.CategoryParentCircleException;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.common.descriptors.settings.devices.AutoYesNo;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.common.descriptors.settings.devices.Category;
import com.calretro.pacs.common.descriptors.settings.devices.CommandResult;
import com.calretro.pacs.common.descriptors.settings.devices.DeviceEditorInfo;
import com.calretro.pacs.common.descriptors.settings.devices.DeviceProtocols;
import com.calretro.pacs.common.descriptors.settings.devices.DeviceType;
import com.calretro.pacs.common.descriptors.settings.devices.DicomConfig;
import com.calretro.pacs.common.descriptors.settings.devices.DicomDevice;
import com.calretro.pacs.common.descriptors.settings.devices.DicomResourceType;
import com.calretro.pacs.common.descriptors.settings.devices.DicomService;
import com.calretro.pacs.common.descriptors.settings.devices.TransferSyntax;
import com.calretro.pacs.common.descriptors.settings.devices.ViewerDevice;
import com.calretro.pacs.common.descriptors.settings.devices.WebserviceDevice;
import com.calretro.pacs.common.descriptors.settings.devices.ws.AcquisitionType;
import com.calretro.pacs.common.descriptors.settings.devices.ws.CorrectionType;
import com.calretro.pacs.common.descriptors.settings.devices.ws.DerivationTriggerEvent;
import com.calretro.pacs.common.descriptors.settings.devices.ws.DerivationType;
import com.calretro.pacs.common.descriptors.settings.devices.ws.StudyAcquisitionTriggerEvent;
import com.calretro.pacs.common.descriptors.settings.devices.ws.StudyCorrectedTriggerEvent;
import com.calretro.pacs.common.descriptors.settings.devices.ws.StudyStatusTriggerEvent;
import com.calretro.pacs.common.descriptors.settings.devices.ws.TriggerEvent;
import com.calretro.pacs.common.descriptors.settings.devices.ws.WSEventType;
import com.calretro.pacs.common.descriptors.settings.devices.ws.WSMessageType;
import com.calretro.pacs.common.descriptors.settings.devices.ws.WSOutbound;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.common.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyDicomSettingsEvent;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;
import com.calretro.pacs.services.eventdispatcher.service.EventDispatcher;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntityEnum;
import com.calretro.pacs.services.settings.service.entitymanagers.DeviceCategoryEntityManager;
import com.calretro.pacs.services.settings.service.entitymanagers.ServicesEntityManager;
import com.calretro.pacs.services.settings.service.entitymanagers.TargetEntityManager;
import com.calretro.pacs.viewer.generate.generatedFiles.DeviceRecord;
import com.calretro.pacs.viewer.generate.generatedFiles.EventParamRecord;
import com.calretro.pacs.viewer.generate.generatedFiles.EventRecord;
import com.calretro.pacs.viewer.generate.generatedFiles.OutboundMessageRecord;
import com.calretro.pacs.viewer.reader.configs.ConfigIODevice;
import com.calretro.pacs.viewer.xml.parse.OwnXMLParseException;
import com.calretro.pacs.viewer.xml.parse.TagString;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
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
import mellevex.util.OperLogEntry;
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
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class DevicesToolbox {

	/**
	 * Entity managers for device rows, category rows and the per-device service rows that
	 * getServicesForDicom and persistDicomDevice compare against.
	 */
	private TargetEntityManager targetManager = new TargetEntityManager();
	private DeviceCategoryEntityManager categoryManager = new DeviceCategoryEntityManager();
	private ServicesEntityManager servicesManager = new ServicesEntityManager();
	private EventDispatcherFacade eventDispatcher;
	/**
	 * Reads and writes the XML device records that hold a web service device's URL, IP range, user
	 * and outbound message settings.
	 */
	private ConfigIODevice confIODevice = new ConfigIODevice();

	public DevicesToolbox() {
		// Looked up once per instance through the connector; all audit and settings events in this
		// class are sent through it.
		eventDispatcher = (EventDispatcherFacade) Connector.getInstance().get(EventDispatcher.Caller);
	}

	/**
	 * Builds a descriptor for every stored target; targets whose type getDeviceByTarget does not
	 * handle come back null and are left out.
	 */
	public List<BaseDevice> getDevices() {
		List<BaseDevice> devices = new ArrayList<BaseDevice>();
		for (TargetEntity target : targetManager.getEntities()) {
			BaseDevice device = getDeviceByTarget(target);
			if (device != null) {
				devices.add(device);
			}
		}
		return devices;
	}
	/**
	 * Converts only the web service targets; each result is cast to WebserviceDevice because
	 * getDeviceByTarget builds that class for the Webservice type.
	 */
	public List<WebserviceDevice> getWebserviceDevices() {
		List<WebserviceDevice> devices = new ArrayList<WebserviceDevice>();
		for (TargetEntity target : targetManager.getWebservices()) {
			devices.add((WebserviceDevice) getDeviceByTarget(target));
		}
		return devices;
	}
	/**
	 * An unknown id gives a null entity, which getDeviceByTarget turns into a null result.
	 */
	public BaseDevice getDevice(String deviceId) {
		return getDeviceByTarget(targetManager.getEntityById(deviceId));
	}
	/**
	 * Collects acquisition types from every parameter named mode; values with no matching config
	 * label are skipped. Returns null when the list is null or nothing was recognised, so
	 * configRecord2wsDevice adds no empty trigger. Example: mode values holding one known label
	 * and one unknown label give an event with one type.
	 */
	StudyAcquisitionTriggerEvent config2AcquisitionTrigger(List<EventParamRecord> eventParameters) {
		if(eventParameters == null) return null;
		StudyAcquisitionTriggerEvent event = new StudyAcquisitionTriggerEvent();
		for(EventParamRecord epr : eventParameters) {
			List<TagString> values = epr.getEventParamValueList();
			if(values == null) continue;
			if(!"mode".equals(epr.getEventParamName()))continue;
			for(TagString ts : values) {
				if(ts == null || ts.getValue() == null) continue;
				AcquisitionType acqType = AcquisitionType.valueOfConfig(ts.getValue());
				if(acqType == null) continue;
				event.addAcquisitionType(acqType);
			}
		}
		if(event.getAcquisitionTypes().isEmpty()) return null;
		return event;
	}
	/**
	 * Same scheme as config2AcquisitionTrigger, but maps mode values to correction types; the
	 * result is null when none match.
	 */
	StudyCorrectedTriggerEvent config2CorrectedTrigger(List<EventParamRecord> eventParameters) {
		if(eventParameters == null) return null;
		StudyCorrectedTriggerEvent event = new StudyCorrectedTriggerEvent();
		for(EventParamRecord epr : eventParameters) {
			List<TagString> values = epr.getEventParamValueList();
			if(values == null) continue;
			if(!"mode".equals(epr.getEventParamName()))continue;
			for(TagString ts : values) {
				if(ts == null || ts.getValue() == null) continue;
				CorrectionType acqType = CorrectionType.valueOfConfig(ts.getValue());
				if(acqType == null) continue;
				event.addCorrectionType(acqType);
			}
		}
		if(event.getCorrectionTypes().isEmpty()) return null;
		return event;
	}
	/**
	 * Same scheme for derivation types: only mode parameters count, unknown labels are dropped,
	 * and an empty result becomes null.
	 */
	DerivationTriggerEvent config2DerivationTrigger(List<EventParamRecord> eventParameters) {
		if(eventParameters == null) return null;
		DerivationTriggerEvent event = new DerivationTriggerEvent();
		for(EventParamRecord epr : eventParameters) {
			List<TagString> values = epr.getEventParamValueList();
			if(values == null) continue;
			if(!"mode".equals(epr.getEventParamName()))continue;
			for(TagString ts : values) {
				if(ts == null || ts.getValue() == null) continue;
				DerivationType acqType = DerivationType.valueOfConfig(ts.getValue());
				if(acqType == null) continue;
				event.addDerivationType(acqType);
			}
		}
		if(event.getDerivationTypes().isEmpty()) return null;
		return event;
	}
	/**
	 * Inverse of config2AcquisitionTrigger: writes one mode parameter whose values are the config
	 * labels of the event's types, so a later read gives back the same set.
	 */
	EventParamRecord acquisitionTrigger2config(StudyAcquisitionTriggerEvent event) throws OwnXMLParseException {
		if(event == null) return null;
		EventParamRecord modeParam = new EventParamRecord();
		modeParam.setEventParamName("mode");
		Set<AcquisitionType> params = event.getAcquisitionTypes();
		List<TagString> paramRecord = new ArrayList<TagString>(params.size());
		for(AcquisitionType eventParam : params) {
			paramRecord.add(new TagString(eventParam.getConfigLabel()));
		}
		modeParam.setEventParamValueList(paramRecord);
		return modeParam;
	}
	/**
	 * Writes the correction types as the config labels of one mode parameter, the form
	 * config2CorrectedTrigger reads back.
	 */
	EventParamRecord correctedTrigger2config(StudyCorrectedTriggerEvent event) throws OwnXMLParseException {
		if(event == null) return null;
		EventParamRecord modeParam = new EventParamRecord();
		modeParam.setEventParamName("mode");
		Set<CorrectionType> params = event.getCorrectionTypes();
		List<TagString> paramRecord = new ArrayList<TagString>(params.size());
		for(CorrectionType eventParam : params) {
			paramRecord.add(new TagString(eventParam.getConfigLabel()));
		}
		modeParam.setEventParamValueList(paramRecord);
		return modeParam;
	}
	/**
	 * Writes the derivation types as one mode parameter, for config2DerivationTrigger to read
	 * back.
	 */
	EventParamRecord derivationTrigger2config(DerivationTriggerEvent event) throws OwnXMLParseException {
		if(event == null) return null;
		EventParamRecord modeParam = new EventParamRecord();
		modeParam.setEventParamName("mode");
		Set<DerivationType> params = event.getDerivationTypes();
		List<TagString> paramRecord = new ArrayList<TagString>(params.size());
		for(DerivationType eventParam : params) {
			paramRecord.add(new TagString(eventParam.getConfigLabel()));
		}
		modeParam.setEventParamValueList(paramRecord);
		return modeParam;
	}
	/**
	 * Reads integer status values from parameters named status; values that do not parse are
	 * skipped. Example: values "3", "x" and "5" give statuses 3 and 5. If none parse, the result
	 * is null.
	 */
	StudyStatusTriggerEvent config2StatusTrigger(List<EventParamRecord> eventParameters) {
		if(eventParameters == null) return null;
		StudyStatusTriggerEvent event = new StudyStatusTriggerEvent();
		for(EventParamRecord epr : eventParameters) {
			List<TagString> values = epr.getEventParamValueList();
			if(values == null) continue;
			if(!"status".equals(epr.getEventParamName()))continue;
			for(TagString ts : values) {
				if(ts == null || ts.getValue() == null) continue;
				try {
					int status = Integer.parseInt(ts.getValue());
					event.addStatusValue(status);
				} catch(Throwable e) {
					// skip values that are not numbers
				}
			}
		}
		if(event.getStatusValues().isEmpty()) return null;
		return event;
	}
	/**
	 * Copies URL, IP range and default user onto the device, then rebuilds the outbound messages.
	 * Unknown message types and event types are skipped, and triggers that convert to null are
	 * dropped. A message with no trigger left is not added. The device's outbound list is replaced
	 * only when at least one message remains.
	 */
	void configRecord2wsDevice(DeviceRecord dRecord, WebserviceDevice wsDevice) {
		if(dRecord == null || wsDevice == null) return;
		wsDevice.setUrl(dRecord.getUrl());
		wsDevice.setIpRange(dRecord.getIpRange());
		wsDevice.setUser(dRecord.getDefaultUser());
		List<OutboundMessageRecord> omRecords = dRecord.getOutboundList();
		// Without outbound records, the device gets only the three fields copied above.
		if(omRecords == null) return;
		List<WSOutbound> outboundMessages = new Vector<WSOutbound>();
		for(OutboundMessageRecord omr : omRecords) {
			String messageType = omr.getMessageType();
			WSMessageType msgType = WSMessageType.valueOfConfig(messageType);
			if(msgType == null) continue;
			List<EventRecord> eventRecord = omr.getTriggerEventList();
			// A message with no trigger events is skipped before a WSOutbound is built for it.
			if(eventRecord == null || eventRecord.isEmpty()) continue;
			WSOutbound wsOutbound = new WSOutbound(msgType);
			for(EventRecord er : eventRecord) {
				WSEventType eventType = WSEventType.valueOfConfig(er.getEventType());
				TriggerEvent triggerEvent = null;
				// Only the four study event types are converted; any other or unknown type skips
				// this event record.
				if(eventType == WSEventType.STUDY_ACQUISITION) {
					triggerEvent = config2AcquisitionTrigger(er.getEventParamList());
				} else if(eventType == WSEventType.STUDY_STATUS) {
					triggerEvent = config2StatusTrigger(er.getEventParamList());
				} else if(eventType == WSEventType.STUDY_CORRECTED) {
					triggerEvent = config2CorrectedTrigger(er.getEventParamList());
				} else if(eventType == WSEventType.STUDY_DERIVED) {
					triggerEvent = config2DerivationTrigger(er.getEventParamList());
				} else continue;
				
				if(triggerEvent != null)  wsOutbound.addTriggerEvent(triggerEvent);
			}
			if(!wsOutbound.getTriggerEvents().isEmpty()) outboundMessages.add(wsOutbound);
		}
		if(!outboundMessages.isEmpty()) wsDevice.setOutboundMessages(outboundMessages);
	}
	/**
	 * Turns outbound messages into XML records. Each message becomes one record with its type
	 * label, and each trigger becomes one event record with its event type label. Acquisition,
	 * correction and derivation triggers also get their mode parameter. Parameter and event lists
	 * are set only when non-empty, and a null input list gives null.
	 */
	List<OutboundMessageRecord> outboundMessages2xmlRecord(List<WSOutbound> outboundMessages) throws OwnXMLParseException {
		if(outboundMessages == null) return null;
		List<OutboundMessageRecord> omRecords = new ArrayList<OutboundMessageRecord>(outboundMessages.size());
		for(WSOutbound message : outboundMessages) {
			OutboundMessageRecord omr = new OutboundMessageRecord();
			omr.setMessageType(message.getMessageType().getConfigLabel());
			List<EventRecord> eventRecords = new ArrayList<EventRecord>(message.getTriggerEvents().size());
			for(TriggerEvent event : message.getTriggerEvents()) {
				EventRecord evr = new EventRecord();
				evr.setEventType(event.getEventType().getConfigLabel());
				List<EventParamRecord> paramRecords = new ArrayList<EventParamRecord>();
				switch(event.getEventType()) {
				case STUDY_ACQUISITION:
					EventParamRecord eprSA = acquisitionTrigger2config((StudyAcquisitionTriggerEvent) event);
					if(eprSA != null) paramRecords.add(eprSA);
					break;
				case STUDY_CORRECTED:
					EventParamRecord eprSC = correctedTrigger2config((StudyCorrectedTriggerEvent) event);
					if(eprSC != null) paramRecords.add(eprSC);
					break;
				case STUDY_DERIVED:
					EventParamRecord eprD = derivationTrigger2config((DerivationTriggerEvent) event);
					if(eprD != null) paramRecords.add(eprD);
					break;
				}
				if(!paramRecords.isEmpty()) evr.setEventParamList(paramRecords);
				eventRecords.add(evr);
			}
			if(!eventRecords.isEmpty()) omr.setTriggerEventList(eventRecords);
			omRecords.add(omr);
		}
		return omRecords;
	}
	/**
	 * Builds the descriptor for one target row by type. Dicom, backup and parent devices get
	 * services, per-device DICOM options, SOP classes, coercion mapping and QR filter. Child
	 * devices get the same without the QR filter, plus redirect data from <id>_localIPs.cfg. Web
	 * service devices add their XML settings, viewers carry only base data, and any other type
	 * gives null.
	 */
	private BaseDevice getDeviceByTarget(TargetEntity target) {
		if (target == null) {
			return null;
		}
		switch (target.getType()) {
		case Dicom:
		case BackupSource:
		case BackupTarget:
		case Parent:
			DicomDevice device = targetToDicom(target);
			device.setServices(new HashSet<DicomService>(getServicesForDicom(device.getId())));
			device.setDicomConf(getDicomConfig(device.getId()));
			device.setSopClasses(getDeviceSopClasses(device.getId()));
			// The mapping is looked up by AE title, not by id, matching the <AE>.map file name
			// that persistDicomDevice writes.
			device.setDrcMapping(DicomToolbox.getMapping(device.getAeTitle()));
			device.setQRFilter(DicomSrvToolbox.getQRFilter(device.getId()));
			return device;
		case Child:
			device = targetToDicom(target);
			device.setServices(new HashSet<DicomService>(getServicesForDicom(device.getId())));
			device.setDicomConf(getDicomConfig(device.getId()));
			device.setSopClasses(getDeviceSopClasses(device.getId()));
			device.setDrcMapping(DicomToolbox.getMapping(device.getAeTitle()));

			// read additional config settings for chained devices
			String config = Helper.readTextFile(IMEnvBase.getEnv("DICOM_VAR") + "/devices/"+ device.getId() + "_localIPs.cfg");
			// The file uses the layout persistDicomDevice writes for children. The "# Host:" line
			// gives the redirect host; substring(8) skips the prefix and the following space, so
			// "# Host: h1" yields "h1". The "# ServerLocal:" line is dropped, and
			// persistDicomDevice writes it again on save. Every other line is kept, trimmed, in
			// restOfConfig. A missing file leaves both values empty.
			String host = "";
			StringBuffer restOfConfig = new StringBuffer("");
			if (config != null) {
				StringTokenizer ips = new StringTokenizer(config, "\n");
        		while(ips.hasMoreTokens()) {
        			String ipline = ips.nextToken().trim();
        			if (ipline.startsWith("# Host:")) {
        				host = ipline.substring(8).trim();
        			} else if (ipline.startsWith("# ServerLocal:")) {
        				// ignore
        			} else {
        				//store anything else
        				restOfConfig.append(ipline + "\n");
        			}
        		}
			}
			device.setRedirUrl(host);
			device.setRestOfConfig(restOfConfig.toString());
			// The default redirect protocol comes from the device's own config, where
			// persistDicomDevice stores it when it changes.
			device.setRedirProt(DicomToolbox.getDefaultRedirProtocol(device.getId()));
			
			return device;
			
		case Webservice:
			WebserviceDevice wsDevice = targetToWebservice(target);
			try {
			// A parse failure is printed, and the device is still returned carrying only its base
			// data.
			DeviceRecord dr = confIODevice.getServerDevice(wsDevice.getId());
			configRecord2wsDevice(dr, wsDevice);
			} catch(OwnXMLParseException e) {
				e.printStackTrace();
			}
			return wsDevice;
		case Viewer:
			ViewerDevice parDevice = targetToViewer(target);
			return parDevice;
		}
		return null;
	}
	/**
	 * Dispatches to the type-specific persist method, which returns the follow-up actions it
	 * found. Only TASKDRESTART is acted on here, by regenerating the device resources file. A type
	 * outside the switch is not stored and leaves the set empty.
	 */
	public void persistDevice(BaseDevice device,String userId) {
		EnumSet<ToDo> todo = EnumSet.noneOf(ToDo.class);
		switch (device.getType()) {
		case Dicom:
		case BackupSource:
		case BackupTarget:
		case Parent:
		case Child:
			todo = persistDicomDevice((DicomDevice) device,userId);
			break;
		case Webservice:
			todo = persistWebserviceDevice((WebserviceDevice) device,userId);
			break;
		case Viewer:
			todo = persistViewerDevice((ViewerDevice) device,userId);
			break;
		}
		if (todo.contains(ToDo.TASKDRESTART)) {
			TaskToolbox.generateDeviceResourcesFile();
		}
	}

	/**
	 * @param oldval stored resource value
	 * @param device
	 * @param restype resource type
	 * @return true if resource of the device restype has been changed
	 */
	private boolean needTaskdRestart(String oldval, DicomDevice device, Enum<DicomResourceType> restype) {
		// An empty stored string counts as unset, so "" and a missing resource compare equal.
		// Examples: stored "2" with new 2 gives false; stored null with new 3 gives true; stored
		// "3" with a new null gives true, because "3" does not equal null.
		if (oldval != null && oldval.length() == 0) {
			oldval = null;
		}
		String newval = intToStr(device.getResources().get(restype));
		if (oldval == null && newval == null) {
			return false;
		}
		return (oldval == null) || !oldval.equals(newval);
	}

	private EnumSet<ToDo> persistDicomDevice(DicomDevice device,String userId) {
		EnumSet<ToDo> toDo = EnumSet.noneOf(ToDo.class);
		

		// check if license allows for adding this device
		if (!targetManager.exists(device.getId())) { // check if is an existing device
			// Only a new id is counted against the license. The license read may fail; its count
			// then stays 0, which skips the limit.
			try {
				// Rows with type "D" are counted as the devices already in use.
				int dbDeviceCounter = targetManager.getEntitiesCountByField(TargetEntityEnum.type, "D");
				int licDeviceCounter = 0;
				try {
					licDeviceCounter = TabBean.checkLicense(false).getDeviceCount();
				} catch (Throwable e) {
					// ignore
				}
				// Example: a license for 10 devices with 10 stored rows gives 10 <= 10, so the new
				// device is refused. The built exception is only printed, and the empty set is
				// returned without storing anything.
				if ((licDeviceCounter != 0) && (licDeviceCounter <= dbDeviceCounter)) {
					Format licenseFormat[] = new Format[2];
					licenseFormat[0] = null;
					licenseFormat[1] = null;

					Object licenseObject[] = new Object[2];
					licenseObject[0] = new Integer(licDeviceCounter);
					licenseObject[1] = IMEnvBase.getEnv("COMP_NAME");

					IMGeneralException ex = new IMGeneralException(LocalizedMessage.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_NO_LICENSE_EXCEEDED", licenseFormat, licenseObject, true), "melvilor/dicom.jsp", LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_ADD_DEVICE"), null);
					ex.printStackTrace();
					return toDo;
				}
			} catch (SQLException e) {
				// A count failure also returns before any write.
				e.printStackTrace();
				return toDo;
			}
		}

		// get old AE title
		String oldAETitle = "";
		// check that the AE title is different of the same title on other
		// devices
		try {
			// A new device has no row, so oldAETitle stays empty. That forces the AE validation
			// and duplicate check below, and makes the mapping step further down work with an
			// empty old title.
			TargetEntity dbTarget = targetManager.getEntityById(device.getId());
			if (dbTarget != null) {
				oldAETitle = dbTarget.getAe();
			}
			String parAET = device.getAeTitle();
			// Validation runs only for new devices or changed titles, so an unchanged title is not
			// checked against other devices again. Both IMGeneralExceptions thrown below are
			// caught at the end of this try, which prints them and returns before any write.
			if ("".equals(oldAETitle) || !parAET.equals(oldAETitle)) {
				try {
					parAET = DeviceConfig.convert2AE(parAET, "AETitle", false);
				} catch (IMException imEx) {
					LogToFileEvent logToFile = new LogToFileEvent("DevicesToolbox", LogPriorities.ERROR);
					logToFile.addMessage(OperLogEntry.LEVEL.ADMIN.getName() + " persistDicomDevice");
					logToFile.addMessage(userId);
					addDicomDeviceLog(logToFile, device);
					logToFile.addMessage("error in AETitle");
					eventDispatcher.sendEvent(logToFile);
					throw new IMGeneralException(imEx.getMessage() + "\n", "melvilor/dicom.jsp", LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_AETITLE"), null);
				}
				// A device already registered with the same IP and AE title blocks the save; the
				// hostname is resolved to an IP first.
				String devIdTmp = DicomToolbox.getId4IpAe(DicomToolbox.getIPFor(device.getHostname()), parAET);
				if (devIdTmp != null) {
					LogToFileEvent logToFile = new LogToFileEvent("DevicesToolbox", LogPriorities.ERROR);
					logToFile.addMessage(OperLogEntry.LEVEL.ADMIN.getName() + " persistDicomDevice");
					logToFile.addMessage(userId);
					addDicomDeviceLog(logToFile, device);
					logToFile.addMessage(LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_AETITLE_EXISTS"));
					eventDispatcher.sendEvent(logToFile);
					throw new IMGeneralException(LocalizedMessage.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_DEVICE_EXISTS_IP_AETITLE", new Format[] { null }, new Object[] { devIdTmp }, true), "melvilor/dicom.jsp", LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_AETITLE"), null);
				}
				// AE changed, dotcom must be recollected
				toDo.add(ToDo.RECOLLECTDOTCOM);
			}
		
			// check if resource values have changed
			// then taskd needs to be restarted
			if (needTaskdRestart(dbTarget == null?null:dbTarget.getResourceNo(), device, DicomResourceType.RESOURCE_NO)) {
				// The else-if chain stops at the first resource that differs from the stored row,
				// since one TASKDRESTART flag covers them all. A new device has null stored
				// values, so any resource it sets flags a restart.
				toDo.add(ToDo.TASKDRESTART);
			
			} else if (needTaskdRestart(dbTarget == null?null:dbTarget.getResourceDbAsReg(), device, DicomResourceType.RESOURCE_DBREG)) {
				toDo.add(ToDo.TASKDRESTART);
			
			} else if (needTaskdRestart(dbTarget == null?null:dbTarget.getResourceDicom(), device, DicomResourceType.RESOURCE_DICOM)) {
				toDo.add(ToDo.TASKDRESTART);
			
			} else if (needTaskdRestart(dbTarget == null?null:dbTarget.getResourceHttp(), device, DicomResourceType.RESOURCE_HTTP)) {
				toDo.add(ToDo.TASKDRESTART);
			
			} else if (needTaskdRestart(dbTarget == null?null:dbTarget.getResourceReg(), device, DicomResourceType.RESOURCE_REG)) {
				toDo.add(ToDo.TASKDRESTART);
			
			}

		} catch (IMGeneralException e) {
			e.printStackTrace();
			return toDo;
		}

		// device configuration settings
		targetManager.persist(dicomToTarget(device));

		// Compares selected with stored services. Each selected service found in the stored set is
		// removed from it, and a missing one is inserted; what remains afterwards is stored but
		// deselected. Example: stored {A, B} with selected {B, C} inserts C and leaves {A} to
		// delete. Each insert or delete flags a store SCP restart and a dotcom recollect.
		EnumSet<DicomService> dbServices = getServicesForDicom(device.getId());
		for (DicomService ds : device.getServices()) {
			if (dbServices.contains(ds)) { // this service is already stored
				dbServices.remove(ds);
			} else { // a new service to be stored
				servicesManager.insertEntity(device.getId(), ds.getServiceCode());
				toDo.add(ToDo.STORESCPRESTART);
				toDo.add(ToDo.RECOLLECTDOTCOM);
			}
		}
		// Backup sources keep StrU, and backup targets keep StrU and StrP, even when not selected,
		// so this loop skips deleting those rows for those types.
		for (DicomService ds : dbServices) { // not selected services must be removed
			if ((DeviceType.BackupSource.equals(device.getType()) && 
					DicomService.StrU.equals(ds)) ||
				(DeviceType.BackupTarget.equals(device.getType()) && 
						(DicomService.StrU.equals(ds) || DicomService.StrP.equals(ds)))) {
					continue;
				}
			servicesManager.deleteEntity(device.getId(), ds.getServiceCode());
			toDo.add(ToDo.STORESCPRESTART);
			toDo.add(ToDo.RECOLLECTDOTCOM);
		}
		// write config file
		// cfg record
		DeviceConfig cfgDev = new DeviceConfig(device.getId(), true);

		// Each DeviceConfig setter's boolean result is used as a change flag. Most changes flag a
		// store SCP restart; keep-alive between studies and the CD writer flag a taskd restart
		// instead. Nothing reaches disk until save() below.
		DicomConfig dicomConf = device.getDicomConf();

		// A null preferred transfer syntax is passed as null rather than dereferenced.
		if (cfgDev.setPreferredTS(dicomConf.getPreferredTS() == null ? null : dicomConf.getPreferredTS().getSetting())) {
			toDo.add(ToDo.STORESCPRESTART);
		}
		if (cfgDev.setStorescuFlags(dicomConf.getStorescuFlags())) {
			toDo.add(ToDo.STORESCPRESTART);
		}
		if (cfgDev.setCaseInsensitive(DeviceConfig.DcBool.toDcBool(dicomConf.getCaseInsensitive()))) {
			toDo.add(ToDo.STORESCPRESTART);
		}
		if (cfgDev.setEmptyMatching(DeviceConfig.DcBool.toDcBool(dicomConf.getEmptyMatching()))) {
			toDo.add(ToDo.STORESCPRESTART);
		}
		if (cfgDev.setRemovePrivateTags(DeviceConfig.DcBool.toDcBool(dicomConf.getRemovePrivateTags()))) {
			toDo.add(ToDo.STORESCPRESTART);
		}

		// Null numeric options become -256 through convertIntToConfint, and getIntfromConfInt
		// turns that back into null on read.
		if (cfgDev.setQueryRetrieveLimit(convertIntToConfint(dicomConf.getQueryRetrieveLimit()))) {
			toDo.add(ToDo.STORESCPRESTART);
		}

		if (cfgDev.setSendTimeout(convertIntToConfint(dicomConf.getSendTimeout()))) {
			toDo.add(ToDo.STORESCPRESTART);
		}

		if (cfgDev.setReceiveTimeout(convertIntToConfint(dicomConf.getReceiveTimeout()))) {
			toDo.add(ToDo.STORESCPRESTART);
		}

		if (cfgDev.setConnectionTimeout(convertIntToConfint(dicomConf.getConnectionTimeout()))) {
			toDo.add(ToDo.STORESCPRESTART);
		}

		if (cfgDev.setWaitTimeout(convertIntToConfint(dicomConf.getWaitTimeout()))) {
			toDo.add(ToDo.STORESCPRESTART);
		}

		if (cfgDev.setSendingUpdates(DeviceConfig.DcBool.toDcBool(dicomConf.getSendingUpdates()))) {
			toDo.add(ToDo.STORESCPRESTART);
		}
		
		if (cfgDev.setKeepAliveBetweenStudies(DeviceConfig.DcBool.toDcBool(dicomConf.getKeepAliveBetweenStudies()))) {
			toDo.add(ToDo.TASKDRESTART);
		}		
		// Propagate delete is converted through its own flag type rather than DcBool.
		if (cfgDev.setPropagateDelete(DeviceConfig.PropagateDeleteFlag.getValueForBoolean(dicomConf.getPropagateDelete()))) {
			toDo.add(ToDo.STORESCPRESTART);
		}
		// Hard edit is stored as the string form of its AutoYesNo value, or null when unset;
		// getDicomConfig reads it back with AutoYesNo.getByString.
		if (cfgDev.setHardEdit(dicomConf.getHardEdit() == null ? null : dicomConf.getHardEdit().toString())) {
			toDo.add(ToDo.STORESCPRESTART);
		}
		if (cfgDev.setTimeZone(dicomConf.getTimeZone())) {
			toDo.add(ToDo.STORESCPRESTART);
		}
		if (cfgDev.setCDWriterFlag(DeviceConfig.DcBool.toDcBool(dicomConf.getCdWriter()))) {
			toDo.add(ToDo.TASKDRESTART);
		}

		// Written once, after all setters, so the file holds every option together.
		cfgDev.save();

		// fileInDir throws IllegalArgumentException if the device id would resolve the path
		// outside the devices directory.
		String sopClassListFile = fileInDir(IMEnvBase.getEnv("DICOM_VAR") + "/devices",
				IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + device.getId() + ".lst");
		// A null list means no per-device list: an existing file is removed, and
		// getDeviceSopClasses reads a missing file back as null. Otherwise the list is written,
		// with a localized header, to a .tmp file that is then compared with the current file.
		if (device.getSopClasses() != null) {
			File scFile = new File(sopClassListFile);
			File tmpFile = new File(sopClassListFile + ".tmp");
			try(FileWriter fw = new FileWriter(tmpFile);){
					fw.write("#\n# " + LocalizedMessage.getCompoundMessage("JSPUTIL_DICOMTOOLBOX_LIST_SOP_SUPPORTED", new Format[] { null }, new Object[] { device.getId() }, true) + "\n");
					fw.write("#\n# " + LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_GENERATE_FILE") + "\n");
					fw.write("# " + LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_USE_WEB_GUI") + "\n#\n");
					StringBuilder sop = new StringBuilder();
					for(String s : device.getSopClasses())
						sop.append(s +"\n");
					fw.write(sop.toString());
			} catch (IOException e) {
				Helper.ERRORLOG("DevicesTolbox:Save SOP Classes",Helper.throwable2String(e));
			}
				
			try {
				// An identical file stays in place and the temp file is discarded, so saving the
				// same list again triggers no restart. A different list replaces the old file and
				// flags a store SCP restart.
				if (Helper.filesAreIdentical(scFile, tmpFile)) {
					tmpFile.delete();
				} else {
					Helper.renameToNotThrowsException(tmpFile, scFile);
					toDo.add(ToDo.STORESCPRESTART);
				}
			} catch (IOException e) {
				Helper.ERRORLOG("DevicesTolbox:filesAreIdentical",Helper.throwable2String(e));
			}
		} else {
			File f = new File(sopClassListFile);
			if (f.exists()) {
				f.delete();
				toDo.add(ToDo.STORESCPRESTART);
			}
		}

		// mappings
		String oldName = fileInDir(IMEnvBase.getEnv("DICOM_VAR") + "/mappings",
				IMEnvBase.getEnv("DICOM_VAR") + "/mappings/" + oldAETitle + ".map");
		// The old mapping is read under the previous AE title, before any rename, so the
		// comparison below is against what was stored under that title.
		File oldFile = new File(oldName);
		String oldValue = DicomToolbox.getMapping(oldAETitle);

		String newName = fileInDir(IMEnvBase.getEnv("DICOM_VAR") + "/mappings",
				IMEnvBase.getEnv("DICOM_VAR") + "/mappings/" + device.getAeTitle() + ".map");
		// AE title could have been changed
		String mapping = device.getDrcMapping();
		// On an AE change, the existing mapping file is moved to the new title's name, keeping its
		// contents for the steps below.
		if (!oldAETitle.equals(device.getAeTitle()) && oldFile.exists()) {
			Helper.renameToNotThrowsException(oldFile, new File(newName));
		}
		File newFile = new File(newName);
		// mapping could have been changed or is a new mapping
		if (oldValue.trim().equals(mapping)) {
			// An unchanged mapping is written only when no file exists under the new name; an
			// existing file with bad syntax flags CHANGECOERCION.
			if (!newFile.exists()) {
				Helper.writeTextFile(newName, mapping);
			}
			if (newFile.exists() && !DicomToolbox.isSyntaxOK(newName)) {
				// mapping file already exists, but its syntax is incorrect
				toDo.add(ToDo.CHANGECOERCION);
			}
		} else {
			// A changed mapping is rewritten, with empty text passed as null. Valid syntax is
			// logged as a coercion change and flags a store SCP restart; invalid syntax flags
			// CHANGECOERCION instead.
			if ("".equals(mapping)) {
				mapping = null;
			}
			Helper.writeTextFile(newName, mapping);
			if (newFile.exists() && !DicomToolbox.isSyntaxOK(newName)) {
				// file syntax is incorrect
				toDo.add(ToDo.CHANGECOERCION);
			} else {
				LogToFileEvent logToFile = new LogToFileEvent("DevicesToolbox", LogPriorities.INFO);
				logToFile.addMessage(OperLogEntry.LEVEL.ADMIN.getName() + " devicecoercion");
				logToFile.addMessage(userId);
				logToFile.addMessage(userId + " changed the coercion of the device with AETitle '" + device.getAeTitle() + "'");
				eventDispatcher.sendEvent(logToFile);
				toDo.add(ToDo.STORESCPRESTART);
			}
		}

		// specific for chained devices
		// write the Host and Rest of configuration file 
        if (DeviceType.Child.equals(device.getType())) {
        	// Writes <id>_localIPs.cfg in the layout getDeviceByTarget parses: a ServerLocal false
        	// line, then a Host line only when a host is set, then the stored rest of the config.
        	// An empty host counts as none, so no Host line is written.
        	String host = device.getRedirUrl();
        	if ("".equals(host)) {
        		host = null;
        	}
        	String restOfConfig = device.getRestOfConfig();
        	StringBuffer config = new StringBuffer();
        	config.append("# ServerLocal: false" + "\n");

        	if (host != null) {
        		config.append("# Host: " + host + "\n");
        	} 
        	config.append(restOfConfig);

			// The devices directory is created if it is missing, before the file is written.
			File dir = new File(IMEnvBase.getEnv("DICOM_VAR") + "/devices");
			if (!dir.exists()) {
				dir.mkdirs();
			}  
        	Helper.writeTextFile(fileInDir(IMEnvBase.getEnv("DICOM_VAR") + "/devices",
        			IMEnvBase.getEnv("DICOM_VAR") + "/devices/"+ device.getId() + "_localIPs.cfg"), config.toString());
        	// The redirect configuration is reloaded so the new file takes effect.
        	RedirectToolbox.readConfig();
        	
        	String defRedirProt = device.getRedirProt();
        	// The redirect protocol is written into <id>.cfg only when it differs from the current
        	// default, followed by a second reload.
        	if (!DicomToolbox.getDefaultRedirProtocol(device.getId()).equals(defRedirProt)) {
        		IMProperties.setValueInFile(
        				fileInDir(IMEnvBase.getEnv("DICOM_VAR") + "/devices",
        						IMEnvBase.getEnv("DICOM_VAR") + "/devices/"+ device.getId() + ".cfg"),
        				"defaultRedirectProtocol", defRedirProt);
            	RedirectToolbox.readConfig();        		
        	}
        }
		// The success audit line is sent last, after all writes, with the device type built into
		// the action name.
		LogToFileEvent logToFile = new LogToFileEvent("DevicesToolbox", LogPriorities.INFO);
		logToFile.addMessage(OperLogEntry.LEVEL.ADMIN.getName() + " persist" + device.getType() + "Device");
		logToFile.addMessage(userId);
		addDicomDeviceLog(logToFile, device);
		eventDispatcher.sendEvent(logToFile);

		return toDo;
	}

	/**
	 * Writes only when the viewer is new or its station id differs from the stored AE title. The
	 * station id is validated as an AE title and checked for duplicates among devices with the
	 * viewer's type letter. Both failures are logged and thrown, then caught at the end, which
	 * prints them. Returns an empty set in every case, so a viewer save never regenerates the
	 * resources file.
	 */
	private EnumSet<ToDo> persistViewerDevice(ViewerDevice device,String userId) {
		try {
			String oldAETitle = "";
			String parAET = device.getStationId();

			TargetEntity dbTarget = targetManager.getEntityById(device.getId());
			if (dbTarget != null) {
				oldAETitle = dbTarget.getAe();
			}
			if ("".equals(oldAETitle) || !parAET.equals(oldAETitle)) {
				// update in DB required
				try {
					parAET = DeviceConfig.convert2AE(parAET, "AETitle", false);
				} catch (IMException imEx) {
					LogToFileEvent logToFile = new LogToFileEvent("DevicesToolbox", LogPriorities.ERROR);
					logToFile.addMessage(OperLogEntry.LEVEL.ADMIN.getName() + " persistViewerDevice");
					logToFile.addMessage(userId);
					addBaseDeviceLog(logToFile, device);
					logToFile.addMessage(parAET);
					logToFile.addMessage("error in AETitle");
					eventDispatcher.sendEvent(logToFile);
					throw new IMGeneralException(imEx.getMessage() + "\n", "melvilor/dicom.jsp", LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_AETITLE"), null);
				}
				// check that this title doesn't exist
				String devIdTmp = DicomToolbox.getId4Ae(parAET, device.getType().getLetter());
				if (devIdTmp != null) {
					LogToFileEvent logToFile = new LogToFileEvent("DevicesToolbox", LogPriorities.ERROR);
					logToFile.addMessage(OperLogEntry.LEVEL.ADMIN.getName() + " persistViewerDevice");
					logToFile.addMessage(userId);
					addBaseDeviceLog(logToFile, device);
					logToFile.addMessage(parAET);
					logToFile.addMessage("this title exists");
					eventDispatcher.sendEvent(logToFile);
					Format msgFormat[] = new Format[2];
					msgFormat[0] = null;
					msgFormat[1] = null;
					Object msgObject[] = new Object[2];
					msgObject[0] = LocalizedMessage.getSimpleMessage("GENERIC_VIEWER");
					msgObject[1] = devIdTmp;
					throw new IMGeneralException(LocalizedMessage.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_VW_EXISTS_AETITLE", msgFormat, msgObject, true), "melvilor/dicom.jsp", LocalizedMessage.getSimpleMessage("EXCEPTION_DICOMTOOLBOX_AETITLE"), null);
				}
				targetManager.persist(viewerToTarget(device));
				LogToFileEvent logToFile = new LogToFileEvent("DevicesToolbox", LogPriorities.INFO);
				logToFile.addMessage(OperLogEntry.LEVEL.ADMIN.getName() + " persistViewerDevice");
				logToFile.addMessage(userId);
				addBaseDeviceLog(logToFile, device);
				logToFile.addMessage(parAET);
				eventDispatcher.sendEvent(logToFile);
			}
		} catch (IMGeneralException e) {
			e.printStackTrace();
		}
		return EnumSet.noneOf(ToDo.class);
	}

	/**
	 * The target row is written first. The XML settings are written only when a URL or an outbound
	 * list is set, and an XML error is printed without undoing the row. Returns an empty set, so
	 * persistDevice runs no follow-up action.
	 */
	private EnumSet<ToDo> persistWebserviceDevice(WebserviceDevice device,String userId) {
		EnumSet<ToDo> toDo = EnumSet.noneOf(ToDo.class);
		targetManager.persist(webserviceToTarget(device));
		String wsUrl = device.getUrl();
		List<WSOutbound> wsOutboundMessages = device.getOutboundMessages();
		if(wsUrl != null || wsOutboundMessages != null) {
			try {
				List<OutboundMessageRecord> omRecord = outboundMessages2xmlRecord(wsOutboundMessages);
				confIODevice.addWebServiceDeviceSettings(device.getId(), wsUrl, device.getIpRange(), device.getUser(),omRecord);
			} catch(OwnXMLParseException e) {
				e.printStackTrace();
			}
		}
		LogToFileEvent logToFile = new LogToFileEvent("DevicesToolbox", LogPriorities.INFO);
		logToFile.addMessage(OperLogEntry.LEVEL.ADMIN.getName() + " persistWebserviceDevice");
		logToFile.addMessage(userId);
		addBaseDeviceLog(logToFile, device);
		logToFile.addMessage(device.getUrl());
		eventDispatcher.sendEvent(logToFile);
		return toDo;
	}

	/**
	 * Builds one Category per stored row, each resolving its parent name from the same map; the
	 * order follows the HashMap's key iteration.
	 */
	public List<Category> getDeviceCategories() throws EPException {
		Map<Integer, DeviceCategoryEntity> mappedCategories = getCategoriesInMap();
		List<Category> result = new ArrayList<Category>();
		for (Integer id : mappedCategories.keySet()) {
			result.add(getDeviceCategory(mappedCategories, id));
		}
		return result;
	}

	
	/**
	 * Runs the command named by OPENSSL_PASS and uses its trimmed output as the key password. A
	 * null output becomes empty, which echoSCU treats as no password.
	 */
	private String getPw() {
		String pw = null;

		String[] cmd = new String[1];
		cmd[0] = IMEnvBase.getEnv("OPENSSL_PASS");
		pw = Helper.runCommand(cmd, null);
		return (pw == null ? "" : pw.trim());
	}
	/**
	 * Runs ping with -c for the number of echo requests and -w for the overall deadline in
	 * seconds. Stdout and stderr are returned as properties, with null mapped to empty; any
	 * exception gives null instead.
	 */
	private Properties ping(String host, int nAttempt, int nTimeoutSec) {
		Properties resultPrp = null;

		try {
			String stdout = "";
			String stderr = "";

			String[] cmd = new String[6];
			cmd[0] = "/bin/ping";
			cmd[1] = "-c";
			cmd[2] = "" + nAttempt;
			cmd[3] = "-w";
			cmd[4] = "" + nTimeoutSec;
			cmd[5] = host;

			RunCommandResult res = Helper.runCommandEx(cmd, null);

			stdout = res.getOutput();
			stderr = res.getError();

			resultPrp = new Properties();
			resultPrp.setProperty("stdout", stdout == null ? "" : stdout);
			resultPrp.setProperty("stderr", stderr == null ? "" : stderr);
		} catch (Throwable th) {
			resultPrp = null;
		}

		return resultPrp;
	}
	/**
	 * Runs DCMTK echoscu against the host and port and returns its stdout and stderr. Returns null
	 * on any error, or when TLS is requested without a password.
	 */
	private Properties echoSCU(String host, int port, String callingae, String ourae, boolean isSecure) {
		String pw = null;
		Properties resultPrp = null;

		try {
			// Argument count: program, -v, host and port make 4, each non-empty AE adds 2, and TLS
			// adds 5. Example: both AEs with TLS give 4+2+2+5=13 slots, all filled by the n++
			// writes below. An AE of "" leaves its pair out.
			int nArgs = 4 + ("".equals(callingae) ? 0 : 2) + ("".equals(ourae) ? 0 : 2) + (isSecure ? 5 : 0);
			// create command to be run
			String[] cmd = new String[nArgs];
			int n = 0;
			cmd[n++] = IMEnvBase.getEnv("DCMTK_HOME") + "/bin/echoscu";
			cmd[n++] = "-v";

			if (!"".equals(callingae)) {
				cmd[n++] = "--call";
				cmd[n++] = callingae;
			}
			if (!"".equals(ourae)) {
				cmd[n++] = "-aet";
				cmd[n++] = ourae;
			}

			// With TLS, the site key and certificate from the environment are passed, and the
			// password is fetched now; host and port must still come last.
			if (isSecure) {
				cmd[n++] = "+tls";
				cmd[n++] = IMEnvBase.getEnv("SSL_SITE_KEY");
				cmd[n++] = IMEnvBase.getEnv("SSL_SITE_CERT");
				cmd[n++] = "-ic";
				cmd[n++] = "+ps";
				pw = getPw();
			}

			cmd[n++] = host;
			cmd[n++] = "" + port;

			// An empty password stops here, before the process is started.
			if (isSecure) {
				if ("".equals(pw)) {
					return null;
				}
			}

			// run command result
			Process p = Runtime.getRuntime().exec(cmd);

			// The password is written to the process's standard input, which is then closed so the
			// tool sees end of input.
			if (isSecure) {
				OutputStream os = p.getOutputStream();
				os.write(pw.getBytes());
				os.close();
			}

			InputStream isOut = p.getInputStream();
			InputStream isErr = p.getErrorStream();

			// The exit is awaited first, and both streams are read afterwards in 1024-byte chunks.
			// A read error is swallowed and keeps whatever was read so far.
			p.waitFor();

			String stdOut = "";
			String stdErr = "";

			byte[] buff = new byte[1024];

			try {
				int r = 0;
				while (-1 != (r = isOut.read(buff))) {
					String str = new String(buff, 0, r);
					stdOut = stdOut + str;
				}
				isOut.close();
			} catch (Throwable th) {
				;
			}
			try {
				int r = 0;
				while (-1 != (r = isErr.read(buff))) {
					String str = new String(buff, 0, r);
					stdErr = stdErr + str;
				}
				isErr.close();
			} catch (Throwable th) {
				;
			}

			resultPrp = new Properties();
			resultPrp.setProperty("stdout", stdOut);
			resultPrp.setProperty("stderr", stdErr);

			p.destroy();

		} catch (Throwable th) {
			resultPrp = null;
		}

		return resultPrp;
	}
	/**
	 * Checks reachability: Dicom, Parent and Child devices get a DICOM echo, and any other type
	 * gets a plain ping with 5 attempts and a 30 second deadline. Our AE title comes from AE_TITLE
	 * in pb-scp.cfg, and an AE title of null or "*" sends no --call title. Any failure in the echo
	 * path, including a null result from echoSCU, leaves result null and ends in an EPException.
	 * Output and error text are returned with null mapped to empty.
	 */
	public CommandResult pingDevice(BaseDevice device) throws EPException {
		
			String result = null;
			String error = null;
		boolean isDicom = Helper.IsAnyOf(device.getType(),new DeviceType[]{
				DeviceType.Dicom,DeviceType.Parent,
				DeviceType.Child
		});
			if (!isDicom) { // ping command
				Properties prpResult = ping(device.getHostname(), 5, 30);
				result = prpResult.getProperty("stdout", "");
				error = prpResult.getProperty("stderr", "");
				if (result == null) {
					throw new EPException(LocalizedMessage.getSimpleMessage("EXCEPTION_MELVILOR_ECHO_COULD_NOT_PING_HL7_MSG"));
				}
			} else { // echo command

				// check if there is a defined AE title
				String aetitle = ((DicomDevice) device).getAeTitle();
				if (aetitle == null || "*".equals(aetitle)) {
					aetitle = "";
				}

				try {
					IMProperties prpPbScp = new IMProperties();
					prpPbScp.recRead(IMEnvBase.getEnv("DICOM_VAR")+ "/pb-scp.cfg");
					String ouraetitle = prpPbScp.getProperty("AE_TITLE", "");

					Properties prpResult = echoSCU(device.getHostname(), device.getPort(), aetitle, ouraetitle, device.getProtocol() == DeviceProtocols.TLS);
					result = prpResult.getProperty("stdout", "");
					error = prpResult.getProperty("stderr", "");
				} catch (Throwable th) {
					; // ignore
				}

				if (result == null) {
					throw new EPException(LocalizedMessage.getSimpleMessage("EXCEPTION_MELVILOR_ECHO_COULD_NOT_ECHO_DICOM_MSG"));
				}
			}
			CommandResult cmdResult = new CommandResult();
			cmdResult.setResult(result == null ? "" : result);
			cmdResult.setError(error == null ? "" : error);
			return cmdResult;
	}

	/**
	 * Reads the system SOP class list from DICOM_VAR, falling back to DICOM_HOME/cfg. Empty lines
	 * and # comments are skipped and entries are trimmed; if neither file exists, the list is
	 * empty.
	 */
	public List<String> getSystemSopClasses() {
		List<String> sops = new ArrayList<String>();
		// check if SOP class file resides in the default place or in the alternate place
		String sopClassFileName = IMEnvBase.getEnv("DICOM_VAR") + "/storageSOPClasses.lst";
		if (!new File(sopClassFileName).exists()) {
			sopClassFileName = IMEnvBase.getEnv("DICOM_HOME") + "/cfg/storageSOPClasses.lst";
		}

		if (new File(sopClassFileName).exists()) {
			String[] allSOPClass = Helper.readTextFile(sopClassFileName).split("\n");
			for (int i = 0; i < allSOPClass.length; i++) {
				if (!"".equals(allSOPClass[i]) && !allSOPClass[i].startsWith("#")) {
					sops.add(allSOPClass[i].trim());
				}
			}
		}
		return sops;
	}

	/**
	 * Returns null, not an empty list, when the device has no <id>.lst; persistDicomDevice treats
	 * that as no per-device list.
	 */
	private List<String> getDeviceSopClasses(String deviceId) {
		String deviceSopFileName = IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + deviceId + ".lst";
		if (new File(deviceSopFileName).exists()) {
			List<String> sops = new ArrayList<String>();
			String[] deviceSOPClass = Helper.readTextFile(deviceSopFileName).split("\n");
			for (int i = 0; i < deviceSOPClass.length; i++) {
				if (!"".equals(deviceSOPClass[i]) && !deviceSOPClass[i].startsWith("#")) {
					sops.add(deviceSOPClass[i].trim());
				}
			}
			return sops;
		}
		return null;
	}
	/**
	 * Gathers what the device editor needs: categories, time zones, system SOP classes, default
	 * DICOM options from getDicomConfig(null), the global preceding and trailing mappings, the tag
	 * choices for coercion rules, and an IP pattern hint.
	 */
	public DeviceEditorInfo getDeviceEditorInfo() throws EPException {
		DeviceEditorInfo dei = new DeviceEditorInfo();
		dei.setCategories(getDeviceCategories());
		dei.setTimezones(Arrays.asList(new IMTypetz().enumValues()));
		dei.setSopClasses(getSystemSopClasses());
		dei.setDicomConfig(getDicomConfig(null));
		dei.setDcrPrecGlobal(DicomToolbox.getMappingGlobal("pre",
				"Preceding"));

		Map<String, String> dcrTags = new LinkedHashMap<String, String>();
		// all fields displayed for Dctypes are added
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		String[] tableNames = { "Dcstudy", "Dcobject", "" };
		IMFieldManager fm = tb.getIMFieldManager("Dcfields", "Dctypes", tableNames);
		String[] allFields = fm.getFields();
		// Keys of the form header|field sort the fields by header name, with the field id breaking
		// ties; the id is recovered after the first '|' below.
		TreeSet<String> sorterSet = new TreeSet<String>();
		for (int i = 0; i < allFields.length; i++) {
			sorterSet.add(fm.getHeaderName(allFields[i]) + "|" + allFields[i]);
		}

		Iterator<String> sortedPairs = sorterSet.iterator();
		while (sortedPairs.hasNext()) {
			String pairHeaderID = (String) sortedPairs.next();
			int separator = pairHeaderID.indexOf('|');
			String field = pairHeaderID.substring(separator + 1);
			String name = fm.getHeaderName(field);
			String dctag = fm.getDicomTag(field);
			String userFld = fm.getCustomField(field);
			String value = null;
			// A DICOM tag of at least nine characters yields its first nine wrapped in
			// parentheses, so "gggg,eeee" gives "(gggg,eeee)". Otherwise a custom field gives
			// USER(name) and adds [USER] to the display name. Fields with neither are left out,
			// and a later field with the same display name replaces the earlier one in the map.
			if ((dctag != null) && !"".equals(dctag) && (dctag.length() >= 9)) {
				value = "(" + dctag.substring(0, 9) + ")";
			} else if ((userFld != null) && !"".equals(userFld)) {
				value = "USER(" + userFld + ")";
				name = name + " [USER]";
			}
			if (value != null) {
				dcrTags.put(name, value);
			}
		}
        
		dei.setDcrTags(dcrTags);
	    
		dei.setDcrTrailGlobal(DicomToolbox.getMappingGlobal("post", "Trailing"));
		// The hint replaces the last part of the server IP, so a.b.c.d gives "a.b.c.* or
		// a.b.c.0/24". Without a dot, the fixed default is kept.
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
	 * When promiscuous mode is disabled system-wide, it is reported off and not configurable.
	 * Otherwise the offered services are StrU, MWLU, and QR_U when TabBean.hasLicense(2) holds. On
	 * a DB-only self device, these are filtered to those that doesCWLSupportService allows. The
	 * worklist window defaults to -1 and 1 days when mwl.cfg lacks the keys.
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
				ArrayList<DicomService> supportedServices = new ArrayList<DicomService>();
				supportedServices.add(DicomService.StrU);
				if(TabBean.hasLicense(2)){
					supportedServices.add(DicomService.QR_U);
				}
				supportedServices.add(DicomService.MWLU);
				try {
					if (DotcomConfig.selfDevice().isDbOnly()) {
						for (Iterator<DicomService> i = supportedServices.iterator(); i.hasNext();) {
							DicomService srv = i.next();
							if (!srv.doesCWLSupportService()) {
								i.remove();
							}
						}
					}
				} catch (IMException e) {
					throw new EPException(e);
				}
				Set<DicomService> actualServices = new HashSet<DicomService>();
				for (DicomService srv : supportedServices) {
					// A service is active when all bits of its code are set in the stored mask.
					// Example: mask 5 includes code 1 (5&1=1) and excludes code 2 (5&2=0).
					if ((pmServices & srv.getDcmCode()) == srv.getDcmCode()) {
						actualServices.add(srv);
					}
				}
				result.setSupportedServices(supportedServices);
				result.setActualServices(actualServices);
			}
			IMProperties mwlCf = new IMProperties();
			mwlCf.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");
			result.setMwCheckFrom(strToInt(mwlCf.getProperty("FROM_DAYS", "-1")));
			result.setMwCheckTo(strToInt(mwlCf.getProperty("TO_DAYS", "1")));
		return result;
	}
	/**
	 * Saves promiscuous mode and its service mask, rewrites the worklist window in mwl.cfg, sends
	 * a settings event and an audit line, then restarts the dicom service. A restart IOException
	 * is wrapped in EPException.
	 */
	public void setDicomSettings(DicomSettings dicomSettings,String userId) throws EPException {


			SystemConfig cfg = new SystemConfig();
			StringBuilder pscLogMsg = new StringBuilder();
				// The log text starts with the mode flag, then ":code" for each service; with the
				// mode on and no services, a lone ":" is added. Example: mode on with services X
				// and Y gives "true:X:Y", shown later as "on:X:Y". Mode off stays "false" and is
				// shown as "off".
				pscLogMsg.append(dicomSettings.getPromiscuousMode());
			if (!SystemConfig.isPromiscuousModeDisabled()) {
				if (dicomSettings.getPromiscuousMode()) {
					cfg.setPromiscuousMode(DeviceConfig.DcBool.TRUE);
					int pmServices = 0;
					Set<DicomService> services = dicomSettings.getActualServices();
					if (services != null) {
						for (DicomService srv : services) {
							// The mask is the sum of the selected codes, which getDicomSettings
							// reads back with a bitwise AND.
							pmServices += srv.getDcmCode();
							pscLogMsg.append(":").append(srv.getServiceCode());
						}
					}
					cfg.setPromiscuousServices(pmServices);
					if(pmServices == 0) pscLogMsg.append(":");
				} else {
					cfg.setPromiscuousMode(DeviceConfig.DcBool.FALSE);
				}
			} else { // promiscuous mode has been disabled
				cfg.setPromiscuousMode(DeviceConfig.DcBool.FALSE);
			}
			cfg.save();

			String from = intToStr(dicomSettings.getMwCheckFrom());
			String to = intToStr(dicomSettings.getMwCheckTo());

			IMProperties mwlCf = new IMProperties();
			mwlCf.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");
			// PEER, PORT and AE_TITLE are dropped from mwl.cfg on every save, before the day range
			// is set; other keys are kept as read.
			mwlCf.remove("PEER");
			mwlCf.remove("PORT");
			mwlCf.remove("AE_TITLE");
			mwlCf.setProperty("FROM_DAYS", from);
			mwlCf.setProperty("TO_DAYS", to);
			mwlCf.recWrite(IMEnvBase.getEnv("DICOM_VAR") + "/mwl.cfg");
			String pmsc="off";
			String pmscVal = pscLogMsg.toString();
			if(pmscVal.startsWith("true")){
				pmsc = pmscVal.replaceFirst("true", "on");
			}
			eventDispatcher.sendEvent(new ModifyDicomSettingsEvent(userId,
					"modality worklist check= from " + from + " days to " + to
							+ " days, promiscuous mode="
							+ pmsc));
			LogToFileEvent logToFile = new LogToFileEvent("DevicesToolbox",
					LogPriorities.INFO);
			logToFile.addMessage(OperLogEntry.LEVEL.ADMIN.getName()
					+ " deviceservices");
			logToFile.addMessage(userId);
			logToFile.addMessage(from);
			logToFile.addMessage(to);
			logToFile.addMessage(pscLogMsg.toString());
			eventDispatcher.sendEvent(logToFile);
			// take action after info is logged
			try {
				DicomSrvToolbox.restart("dicom");
			} catch (IOException e) {
				throw new EPException(e);
			}
	}
	/**
	 * Reads printer.cfg from DCMTK_VAR, falling back to CASES_HOME, and returns its raw text
	 * unparsed.
	 */
	public DicomPrinterConfig getDicomPrinter() {
		File cfgFile;
		cfgFile = new File(IMEnvBase.getEnv("DCMTK_VAR") + "/printer.cfg");
		if (!cfgFile.exists()) {
			cfgFile = new File(IMEnvBase.getEnv("CASES_HOME") + "/printer.cfg");
		}
		String cfgString = Helper.readTextFile(cfgFile.getPath());
		DicomPrinterConfig cfg = new DicomPrinterConfig();
		cfg.setConfigFile(cfgString);
		return cfg;
	}
	public void setDicomPrinter(DicomPrinterConfig dicomPrinterConfig) {
		DicomToolbox.setDicomPrinterCfg(dicomPrinterConfig.getConfigFile());
	}
	/**
	 * Writes the global preceding or trailing coercion rules and returns a message listing the
	 * actions DicomToolbox reports as needed. NOTHING or CHANGECOERCION gives an empty string. The
	 * display label is Preceding only for that mapping and Trailing for any other.
	 */
	public String setDataCoercionRules(DataCoercionRules rules) {
		
		String parContent = rules.getRules();
		String display = "Trailing";
		if(CoercionMapping.Preceding.equals(rules.getMapping())){
			display = "Preceding";
		}		
		int todo = DicomToolbox.writeMappingGlobal(rules.getMapping().getMapID(), parContent, display,rules.isPropagate());
        if (todo != DicomToolbox.NOTHING && todo != DicomToolbox.CHANGECOERCION) {
            String msg = "The following actions must be carried out for the changes to take place: ";
            for(String todoStr : DicomToolbox.getTodoMessages(todo)){
            	msg += todoStr+ ", ";
            }
            // strip the trailing ", " separator
            if (msg.lastIndexOf(',') == msg.length() - 2) {
                msg = msg.substring(0, msg.length() - 2);
            }
            return msg;
        }
        return "";
	}
	public DataCoercionRules getDataCoercionRules(CoercionMapping mapping) {
		return DicomToolbox.getDataCoercionRules(mapping);

	}
	/**
	 * Removal is delegated to DicomToolbox; an SQL error is printed and not reported to the
	 * caller.
	 */
	public void removeDevice(String deviceID) {
				try {
					DicomToolbox.removeDevice(deviceID);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			
	}
	/**
	 * A timeout of 0 re-attaches a down peer and throws if that fails. Any other value re-attaches
	 * the peer if needed, then detaches it with timeout times 60; for example, 5 gives 300.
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
	 * Copies the shared fields onto a descriptor. The category is resolved from a fresh read of
	 * all categories so its parent name is filled, and the down state comes from the peer status,
	 * not from the row.
	 */
	private void setBaseDeviceData(BaseDevice device, TargetEntity target) {
		Map<Integer, DeviceCategoryEntity> mappedCategories = getCategoriesInMap();
		device.setId(target.getId());
		device.setHostname(target.getHostname());
		device.setPort(target.getPort());
		device.setProtocol(target.getProtocol());
		device.setCategory(getDeviceCategory(mappedCategories, target.getCategoryId()));
		device.setDown(IMNetScript.isPeerDown(target.getId()));
	}
	/**
	 * Resources are stored as strings in the row and become Integers here; anything that does not
	 * parse becomes null.
	 */
	private DicomDevice targetToDicom(TargetEntity target) {
		DicomDevice device = new DicomDevice(target.getType());
		setBaseDeviceData(device, target);

		device.setAeTitle(target.getAe());
		device.setRecvTo(target.getRecvTo());
		device.setSendTo(target.getSendTo());
		device.getResources().put(DicomResourceType.RESOURCE_NO,
				strToInt(target.getResourceNo()));
		device.getResources().put(DicomResourceType.RESOURCE_DICOM,
				strToInt(target.getResourceDicom()));
		device.getResources().put(DicomResourceType.RESOURCE_HTTP,
				strToInt(target.getResourceHttp()));
		device.getResources().put(DicomResourceType.RESOURCE_REG,
				strToInt(target.getResourceReg()));
		device.getResources().put(DicomResourceType.RESOURCE_DBREG,
				strToInt(target.getResourceDbAsReg()));
		return device;
	}

	private ViewerDevice targetToViewer(TargetEntity target) {
		ViewerDevice device = new ViewerDevice();
		setBaseDeviceData(device, target);
		device.setStationId(target.getAe());
		return device;
	}

	/**
	 * Web service devices also keep the resolved host IP, in addition to the hostname.
	 */
	private WebserviceDevice targetToWebservice(TargetEntity target) {
		WebserviceDevice device = new WebserviceDevice();
		setBaseDeviceData(device, target);
		device.setHostIp(target.getHost());
		return device;
	}

	/**
	 * Copies shared fields back onto a row and resolves the hostname to an IP; if that fails, the
	 * host stays unset. The device must have a category, since its id is read directly.
	 */
	private void setBaseTargetData(TargetEntity target, BaseDevice device) {
		target.setType(device.getType());
		target.setId(device.getId());
		target.setHostname(device.getHostname());
		target.setPort(device.getPort());
		target.setProtocol(device.getProtocol());
		target.setCategoryId(device.getCategory().getId());
		try {
			target.setHost(DicomToolbox.getIPFor(device.getHostname()));
		} catch (IMGeneralException e) {
			// host stays unset when the name cannot be resolved
		}
	}

	/**
	 * AE titles are SQL-encoded before storing, null timeouts are stored as 0, and resources are
	 * stored as strings: the inverse of targetToDicom.
	 */
	private TargetEntity dicomToTarget(DicomDevice device) {
		TargetEntity target = new TargetEntity();
		setBaseTargetData(target, device);
		target.setAe(Helper.sqlEncode(device.getAeTitle()));
		if (device.getRecvTo() == null)
			target.setRecvTo(0);
		else
			target.setRecvTo(device.getRecvTo());
		if (device.getSendTo() == null)
			target.setSendTo(0);
		else
			target.setSendTo(device.getSendTo());
		target.setResourceNo(intToStr(device.getResources().get(
				DicomResourceType.RESOURCE_NO)));
		target.setResourceDicom(intToStr(device.getResources().get(
				DicomResourceType.RESOURCE_DICOM)));
		target.setResourceHttp(intToStr(device.getResources().get(
				DicomResourceType.RESOURCE_HTTP)));
		target.setResourceReg(intToStr(device.getResources().get(
				DicomResourceType.RESOURCE_REG)));
		target.setResourceDbAsReg(intToStr(device.getResources().get(
				DicomResourceType.RESOURCE_DBREG)));
		return target;
	}

	private TargetEntity viewerToTarget(ViewerDevice device) {
		TargetEntity target = new TargetEntity();
		setBaseTargetData(target, device);
		// The viewer's station id goes into the AE column, which targetToViewer reads back.
		target.setAe(Helper.sqlEncode(device.getStationId()));
		return target;
	}
	private TargetEntity webserviceToTarget(WebserviceDevice device) {
		TargetEntity target = new TargetEntity();
		setBaseTargetData(target, device);
		return target;
	}
	/**
	 * Stored service codes are mapped by enum name. An unknown or null code is printed and
	 * skipped, so one bad row does not block the rest.
	 */
	private EnumSet<DicomService> getServicesForDicom(String deviceId) {
		EnumSet<DicomService> services = EnumSet.noneOf(DicomService.class);
		for (String service : servicesManager.getServicesForDevice(deviceId)) {
			try {
				services.add(DicomService.valueOf(service));
			} catch (IllegalArgumentException | NullPointerException e) {
				e.printStackTrace();
			}
		}
		return services;
	}
	/**
	 * Returns path unchanged when its canonical form lies inside dir; otherwise throws
	 * IllegalArgumentException. Canonical paths resolve "..", so "/v/devices/../x.lst" checked
	 * against "/v/devices" fails. The trailing separator stops a sibling such as "/v/devices2"
	 * from matching.
	 */
	private static String fileInDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath() + File.separator;
			if (new File(path).getCanonicalPath().startsWith(base)) {
				return path;
			}
		} catch (IOException e) {
			// reported below
		}
		throw new IllegalArgumentException("File is outside of " + dir + ": " + path);
	}
	private int convertIntToConfint(Integer value){
		// -256 marks an undefined value in the device config
		int val = -256;
		if (value != null){
			val = (int)value;
		}
		return val;
	}
	/**
	 * Converts a device's config file into a descriptor. With a null id, as getDeviceEditorInfo
	 * passes, the second constructor argument is false, and the result is sent to the editor.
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
		dicomConf.setQueryRetrieveLimit(getIntfromConfInt(cfg
				.getQueryRetrieveLimit()));
		dicomConf.setSendTimeout(getIntfromConfInt(cfg.getSendTimeout()));
		dicomConf.setReceiveTimeout(getIntfromConfInt(cfg.getReceiveTimeout()));
		dicomConf.setConnectionTimeout(getIntfromConfInt(cfg
				.getConnectionTimeout()));
		dicomConf.setWaitTimeout(getIntfromConfInt(cfg.getWaitTimeout()));
		dicomConf.setSendingUpdates(cfg.getSendingUpdates().toBoolean());
		dicomConf.setPropagateDelete(cfg.getPropagateDelete().toBoolean());
		dicomConf.setKeepAliveBetweenStudies(cfg.getKeepAliveBetweenStudies().toBoolean());
		dicomConf.setCdWriter(cfg.getCDWriterFlag().toBoolean());
		return dicomConf;
	}

	/**
	 * Maps -256 back to null, matching convertIntToConfint, so an unset option stays unset across
	 * a save and reload.
	 */
	private Integer getIntfromConfInt(int value) {
		if (value == -256) {
			return null;
		}
		return new Integer(value);
	}

	/**
	 * Null, empty or non-numeric strings all give null, since Integer.valueOf throws
	 * NumberFormatException for each.
	 */
	private Integer strToInt(String s) {
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
		}
		return null;
	}

	private String intToStr(Integer i) {
		if (i == null) {
			return null;
		}
		return i.toString();
	}
	/**
	 * Adds the base fields in a fixed order: id, hostname, port, protocol, type letter, category
	 * name. The category must not be null.
	 */
	private void addBaseDeviceLog(LogToFileEvent logToFile, BaseDevice device){
		logToFile.addMessage(device.getId());
		logToFile.addMessage(device.getHostname());
		logToFile.addMessage(device.getPort());
		logToFile.addMessage(device.getProtocol().toString());
		logToFile.addMessage(device.getType().getLetter());
		logToFile.addMessage(device.getCategory().getName());
	}
	/**
	 * Adds one entry per resource type and one per service, with an empty string for services not
	 * selected, so every device produces the same number of entries. The AE title and rest of
	 * config follow.
	 */
	private void addDicomDeviceLog(LogToFileEvent logToFile, DicomDevice device){
		addBaseDeviceLog(logToFile, device);
		for (DicomResourceType type : DicomResourceType.values()) {
			logToFile.addMessage(device.getResources().get(type));
		}
		for (DicomService service : DicomService.values()) {
			if (device.getServices().contains(service)) {
				logToFile.addMessage(service.getServiceCode());
			}
			else
				logToFile.addMessage("");
		}
		logToFile.addMessage(device.getAeTitle());		
		logToFile.addMessage(device.getRestOfConfig());
	}
	/**
	 * Rejects a parent that would make the category its own ancestor. The walk starts at the new
	 * parent and follows stored parent ids, remembering the visited ids plus the category's own
	 * id. Example: 1 has no parent, 2 has parent 1, 3 has parent 2; giving 1 parent 3 visits 3,
	 * then 2, then reaches 1 and throws. After storing, the resources file is regenerated.
	 */
	public void persistCategory(Category category) throws CategoryParentCircleException {
		/*
		 * check if we have not created parent circle
		 */
		Integer parentId = category.getParentId();
		if (parentId != null) {
			List<DeviceCategoryEntity> categories = categoryManager.getEntities();
			Map<Integer, Integer> mappedIds = new HashMap<Integer, Integer>();
			for (DeviceCategoryEntity cat : categories) {
				mappedIds.put(cat.getId(), cat.getParentId());
			}
			Set<Integer> restrictedParentIds = new HashSet<Integer>();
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
		TaskToolbox.generateDeviceResourcesFile();
	}

	/**
	 * Returns null for a null or unknown id. The parent id and name are filled only when the
	 * parent row is in the map, and the resource count is parsed with strToInt.
	 */
	private Category getDeviceCategory(
			Map<Integer, DeviceCategoryEntity> allCategs, Integer categId) {
		if (categId == null || !allCategs.containsKey(categId)) {
			return null;
		}
		DeviceCategoryEntity entity = allCategs.get(categId);
		Category categ = new Category();
		categ.setId(entity.getId());
		categ.setName(entity.getName());
		if (entity.getParentId() != null
				&& allCategs.containsKey(entity.getParentId())) {
			DeviceCategoryEntity parent = allCategs.get(entity.getParentId());
			categ.setParentId(parent.getId());
			categ.setParentName(parent.getName());
		}
		categ.setResourceNo(strToInt(entity.getResourceNo()));
		return categ;
	}

	private DeviceCategoryEntity categoryToEntity(Category category) {
		DeviceCategoryEntity entity = new DeviceCategoryEntity();
		entity.setId(category.getId());
		entity.setName(category.getName());
		entity.setParentId(category.getParentId());
		entity.setResourceNo(intToStr(category.getResourceNo()));
		return entity;
	}

	/**
	 * Refuses a null id or a category still used by any device. Otherwise removeDeletedParentId is
	 * called with the id before the row is deleted, then the resources file is regenerated.
	 */
	public boolean removeCategory(Integer id) {
		if (id == null) {
			return false;
		}
		List<TargetEntity> entity = targetManager.getEntitiesByField(
				TargetEntityEnum.categoryId, id);
		if (entity.size() != 0) {
			return false;
		}
		categoryManager.removeDeletedParentId(id);
		categoryManager.deleteById(id);
		TaskToolbox.generateDeviceResourcesFile();
		return true;
	}

	/**
	 * Keyed by category id and built from a fresh read on every call.
	 */
	private Map<Integer, DeviceCategoryEntity> getCategoriesInMap() {
		Map<Integer, DeviceCategoryEntity> mappedCategories = new HashMap<Integer, DeviceCategoryEntity>();
		for (DeviceCategoryEntity cat : categoryManager.getEntities()) {
			mappedCategories.put(cat.getId(), cat);
		}
		return mappedCategories;
	}
}
