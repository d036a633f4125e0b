/*
 * Handles the GetDeviceDetails SOAP operation. After the client check, it loads the stored device
 * entity by the requested id, turns it into a device descriptor, and copies that into a
 * GetDeviceDetailsResponse with ModelMapper. Further sections are filled by device type: SOP
 * classes and resources for DICOM devices, services for service devices, mount mapping for origin
 * devices, and outbound messages with their trigger events for webservice devices. Lookup and
 * device-setting failures become error responses, and a response that reaches the end is marked
 * OK.
 */
package com.calretro.iface.edgesync;

import com.calretro.iface.edgesynctypes.DeviceSopClass;
import com.calretro.iface.edgesynctypes.DicomResourceType;
import com.calretro.iface.edgesynctypes.DicomService;
import com.calretro.iface.edgesynctypes.GetDeviceDetailsRequest;
import com.calretro.iface.edgesynctypes.GetDeviceDetailsResponse;
import com.calretro.iface.edgesynctypes.KeyValuePair;
import com.calretro.iface.edgesynctypes.StringKeyValuePair;
import com.calretro.iface.edgesynctypes.WSEventType;
import com.calretro.iface.edgesynctypes.WSMessageType;
import com.calretro.iface.edgesynctypes.WSOutbound;
import com.calretro.iface.impl.WSOperation;
import com.calretro.iface.impl.WSResponse;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseServiceDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.AcquisitionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.CorrectionType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DeleteMode;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DerivationTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DerivationType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.ReportAcquisitionTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.Status;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyAcquisitionTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyCorrectedTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyDeletedTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyStatusTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyUpdateTriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.StudyUpdateType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.TriggerEvent;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.settings.service.devices.Device;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntityEnum;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.modelmapper.ModelMapper;

/**
 * The result type GetDeviceDetailsResponse is passed to the base class together with the request
 * context; m_session and m_wsResponse used below come from that base.
 */
public class GetDeviceDetails extends WSOperation<GetDeviceDetailsResponse> {
	
	private final static Logger logger = LogManager.getLogger("com.calretro.epws.edgesync.getdevicedetails");
	
	
	/**
	 * Request as received: its id selects the device, and its context is handed to the base class.
	 */
	GetDeviceDetailsRequest request;
	
	/**
	 * request.getContext() is evaluated before super runs, so a null request throws
	 * NullPointerException here.
	 */
	protected GetDeviceDetails(WebServiceContext wsContext, GetDeviceDetailsRequest request) {
		super(wsContext, request.getContext(), GetDeviceDetailsResponse.class);
		this.request=request;
	}
	
	/**
	 * Only sessions holding the Admin right may read device details.
	 */
	@Override
	protected boolean isPermitted() {
		return m_session.getRights().hasRight(PacsRight.Admin);
	}
	
	public GetDeviceDetailsResponse process() {
		// When the client check fails, the base's generic error is returned before any database
		// access.
		if (!checkClient()) {
			return m_wsResponse.error();
		}
		
		GetDeviceDetailsResponse response=null;
		try {
			// Matches the id field against the single requested id; the result may hold zero, one
			// or more rows.
			List<TargetEntity> entities = DevicesToolbox.targetManager.getEntitiesByField(TargetEntityEnum.id, new Object[]{request.getId()});
			// An unknown id yields an error response rather than an empty OK response.
			if(entities.isEmpty()) {
				return m_wsResponse.error("Device do not exist", logger);
			}
			ModelMapper mapper=configureMapper();
			// If several rows share the id, only the first is used.
			TargetEntity entity= entities.get(0);
			
			// The concrete class of the descriptor built here decides which of the sections below
			// get filled.
			BaseDevice device=Device.getDeviceByTarget(entity);
			// The response object is created by this map call, so every helper below must run
			// after this line.
			response=mapper.map(device, GetDeviceDetailsResponse.class);
			
			// These are separate ifs, not else-ifs: a device that is an instance of several of
			// these types gets every matching section filled.
			if(device instanceof DicomDevice dicomDevice) {
				mapSopClasses(dicomDevice,mapper,response);
				mapResources(dicomDevice,mapper,response);
			}
			if(device instanceof BaseServiceDevice serviceDevice) {
				mapServices(serviceDevice,mapper,response);
			}
			
			if(device instanceof OriginDevice originDevice) {
				mapMountMapping(originDevice,response);
			}
			
			if(device instanceof WebserviceDevice webserviceDevice) {
				mapOutboundMessages(webserviceDevice,mapper,response);
			}
		} catch (SQLException | DeviceSettingException e) {
			return m_wsResponse.error(e.getMessage(), logger);
		}
		
		// Reached only when the lookup and all mapping steps have finished, so OK is never set on
		// a response whose mapping failed.
		response.setResult(WSResponse.ResultCode.OK.name());
		
		return response;
	}
	

	/**
	 * Turns each resource entry into a KeyValuePair: ModelMapper converts the key into the
	 * service's DicomResourceType, and the count is copied unchanged. For an entry with count 3,
	 * the pair holds the mapped key and value 3; a null count leaves the value unset.
	 */
	private void mapResources(DicomDevice device, ModelMapper mapper,
			GetDeviceDetailsResponse deviceDetails) {
		Map<com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType, Integer> resources=device.getResources();
		if(resources!=null && resources.entrySet()!=null) {
			
			List<KeyValuePair> tmp=resources.entrySet().stream().map(x->{
				KeyValuePair keyValuePair=new KeyValuePair();
				keyValuePair.setKey(mapper.map(x.getKey(), DicomResourceType.class));
				if(x.getValue()!=null) {
					keyValuePair.setValue(x.getValue());
				}
				return keyValuePair;
			}).collect(Collectors.toList());
			// Adds to whatever the response's list already holds rather than replacing it.
			deviceDetails.getResources().addAll(tmp);
		}
		
	}

	/**
	 * Maps each SOP class of the device to the service's DeviceSopClass in list order; a null list
	 * leaves the section untouched.
	 */
	private void mapSopClasses(final DicomDevice device, final ModelMapper mapper, final GetDeviceDetailsResponse deviceDetails) {
		if(device.getSopClasses()!=null) {
			List<DeviceSopClass> targetSopClasses=device.getSopClasses().stream().map(x->mapper.map(x, DeviceSopClass.class)).collect(Collectors.toList());
			deviceDetails.getSopClasses().addAll(targetSopClasses);
		}
		
	}
	/**
	 * Same pattern for services, each mapped to DicomService; a null list leaves the section
	 * empty.
	 */
	private void mapServices(final BaseServiceDevice device, final ModelMapper mapper, final GetDeviceDetailsResponse deviceDetails) {
		if(device.getServices()!=null) {
			List<DicomService> dicomServices=device.getServices().stream().map(x->mapper.map(x,DicomService.class)).collect(Collectors.toList());
			deviceDetails.getServices().addAll(dicomServices);
		}
	}
	/**
	 * Copies each mount map entry into a StringKeyValuePair unchanged; the output order follows
	 * the map's iteration order.
	 */
	private void mapMountMapping(final OriginDevice device, final GetDeviceDetailsResponse deviceDetails) {
		if(device.getMountMap()!=null && device.getMountMap().entrySet()!=null) {
			List<StringKeyValuePair> mapMountMapping=device.getMountMap().entrySet().stream().map(x->{
				StringKeyValuePair pair=new StringKeyValuePair();
				pair.setKey(x.getKey());
				pair.setValue(x.getValue());
				return pair;
			}).collect(Collectors.toList());
			deviceDetails.getMountMapping().addAll(mapMountMapping);
		}
	}
	
	/**
	 * Builds one WSOutbound per outbound message, holding its message type and its converted
	 * trigger events.
	 */
	private void mapOutboundMessages(final WebserviceDevice device, final  ModelMapper mapper, GetDeviceDetailsResponse deviceDetails)  {
		
		if(device.getOutboundMessages()!=null) {
			List<WSOutbound> wsOutbound=device.getOutboundMessages().stream().map(x->{
				WSOutbound tmp=new WSOutbound();
				// Types are matched by enum constant name. A name missing from WSMessageType makes
				// valueOf throw IllegalArgumentException, which process does not catch.
				tmp.setMessageType(WSMessageType.valueOf(x.getMessageType().name()));
				List<TriggerEvent> triggerEvents=x.getTriggerEvents();
				// A trigger of a subtype that mapEventTrigger does not handle comes back as null
				// and is added as a null entry.
				List<com.calretro.iface.edgesynctypes.TriggerEvent> targetEvents=triggerEvents.stream().map(t-> mapEventTrigger(t,mapper)).collect(Collectors.toList());
				tmp.getTriggerEvent().addAll(targetEvents);
				return tmp;
			}).collect(Collectors.toList());
			deviceDetails.getOutboundMessages().addAll(wsOutbound);
		}
	}

	/**
	 * Tests the descriptor's subtype in a fixed order and returns the first match. Each branch
	 * copies the event type by enum name and converts that branch's value collection element by
	 * element with ModelMapper, keeping the collection's order.
	 */
	private com.calretro.iface.edgesynctypes.TriggerEvent mapEventTrigger(TriggerEvent eventTrigger, final ModelMapper mapper)  {
		if(eventTrigger instanceof DerivationTriggerEvent) {
			com.calretro.iface.edgesynctypes.DerivationTriggerEvent derivationTriggerEvent= new com.calretro.iface.edgesynctypes.DerivationTriggerEvent();
			// As with the message type, an event type name absent from WSEventType makes valueOf
			// throw IllegalArgumentException.
			derivationTriggerEvent.setEventType(WSEventType.valueOf(eventTrigger.getEventType().name()));
			Collection<DerivationType> derivationTypes= ((DerivationTriggerEvent)eventTrigger).getDerivationTypes();
			List<com.calretro.iface.edgesynctypes.DerivationType> targetDerivationTypes= derivationTypes.stream().map(x->(com.calretro.iface.edgesynctypes.DerivationType)mapper.map(x,com.calretro.iface.edgesynctypes.DerivationType.class)).collect(Collectors.toList());
			derivationTriggerEvent.getTypeValues().addAll(targetDerivationTypes);
			
			return derivationTriggerEvent;
		}
		if(eventTrigger instanceof ReportAcquisitionTriggerEvent) {
			com.calretro.iface.edgesynctypes.ReportAcquisitionTriggerEvent reportAcquisitionTriggerEvent=new com.calretro.iface.edgesynctypes.ReportAcquisitionTriggerEvent();
			reportAcquisitionTriggerEvent.setEventType(WSEventType.valueOf(eventTrigger.getEventType().name()));
			List<Status> statusValues=((ReportAcquisitionTriggerEvent)eventTrigger).getStatusValues();
			List<com.calretro.iface.edgesynctypes.Status> targetStatus=statusValues.stream().map(x->(com.calretro.iface.edgesynctypes.Status)mapper.map(x, com.calretro.iface.edgesynctypes.Status.class)).collect(Collectors.toList());
			reportAcquisitionTriggerEvent.getStatusList().addAll(targetStatus);
			return reportAcquisitionTriggerEvent;				
		}
		if(eventTrigger instanceof StudyAcquisitionTriggerEvent) {
			com.calretro.iface.edgesynctypes.StudyAcquisitionTriggerEvent studyAcquisitionTriggerEvent=new com.calretro.iface.edgesynctypes.StudyAcquisitionTriggerEvent();
			studyAcquisitionTriggerEvent.setEventType(WSEventType.valueOf(eventTrigger.getEventType().name()));
			Collection<AcquisitionType> acquisitionTypes=((StudyAcquisitionTriggerEvent)eventTrigger).getAcquisitionTypes();
			List<com.calretro.iface.edgesynctypes.AcquisitionType> acquisitionTargetTypes=acquisitionTypes.stream().map(x-> {
				return (com.calretro.iface.edgesynctypes.AcquisitionType)mapper.map(x,com.calretro.iface.edgesynctypes.AcquisitionType.class);
			}).collect(Collectors.toList());
			studyAcquisitionTriggerEvent.getAcqTypeValues().addAll(acquisitionTargetTypes);
			return studyAcquisitionTriggerEvent;				
		}
		if(eventTrigger instanceof StudyCorrectedTriggerEvent) {					
			com.calretro.iface.edgesynctypes.StudyCorrectedTriggerEvent studyCorrectedTriggerEvent=new com.calretro.iface.edgesynctypes.StudyCorrectedTriggerEvent();
			studyCorrectedTriggerEvent.setEventType(WSEventType.valueOf(eventTrigger.getEventType().name()));
			Collection<CorrectionType> correctionTypes=((StudyCorrectedTriggerEvent)eventTrigger).getCorrectionTypes();
			List<com.calretro.iface.edgesynctypes.CorrectionType> correctionTargetTypes=correctionTypes.stream().map(x-> {
				return (com.calretro.iface.edgesynctypes.CorrectionType)mapper.map(x,com.calretro.iface.edgesynctypes.CorrectionType.class);
			}).collect(Collectors.toList());
			studyCorrectedTriggerEvent.getTypeValues().addAll(correctionTargetTypes);
			
			return studyCorrectedTriggerEvent;				
		}
		if(eventTrigger instanceof StudyDeletedTriggerEvent) {					
			com.calretro.iface.edgesynctypes.StudyDeletedTriggerEvent studyDeletedTriggerEvent=new com.calretro.iface.edgesynctypes.StudyDeletedTriggerEvent();
			studyDeletedTriggerEvent.setEventType(WSEventType.valueOf(eventTrigger.getEventType().name()));
			Collection<DeleteMode> deleteModes=((StudyDeletedTriggerEvent)eventTrigger).getDeleteModes();
			List<com.calretro.iface.edgesynctypes.DeleteMode> deleteTargetModes=deleteModes.stream().map(x-> {
				return (com.calretro.iface.edgesynctypes.DeleteMode)mapper.map(x,com.calretro.iface.edgesynctypes.DeleteMode.class);
			}).collect(Collectors.toList());
			studyDeletedTriggerEvent.getDeleteModes().addAll(deleteTargetModes);
			
			return studyDeletedTriggerEvent;				
		}
		if(eventTrigger instanceof StudyStatusTriggerEvent) {					
			com.calretro.iface.edgesynctypes.StudyStatusTriggerEvent studyStatusTriggerEvent=new com.calretro.iface.edgesynctypes.StudyStatusTriggerEvent();
			studyStatusTriggerEvent.setEventType(WSEventType.valueOf(eventTrigger.getEventType().name()));
			// Unlike the other branches, the values here are integers rather than enum constants.
			Collection<Integer> StatusValues=((StudyStatusTriggerEvent)eventTrigger).getStatusValues();
						List<Integer> mappedStatusValues=StatusValues.stream().map(x-> {
				return (Integer)mapper.map(x, Integer.class);
			}).collect(Collectors.toList());
			studyStatusTriggerEvent.getStatusValues().addAll(mappedStatusValues);
			
			return studyStatusTriggerEvent;				
		}
		if(eventTrigger instanceof StudyUpdateTriggerEvent) {							
			com.calretro.iface.edgesynctypes.StudyUpdateTriggerEvent studyUpdateTriggerEvent=new com.calretro.iface.edgesynctypes.StudyUpdateTriggerEvent();
			studyUpdateTriggerEvent.setEventType(WSEventType.valueOf(eventTrigger.getEventType().name()));
			Collection<StudyUpdateType> updateTypes=((StudyUpdateTriggerEvent)eventTrigger).getUpdateTypes();
			List<com.calretro.iface.edgesynctypes.StudyUpdateType> updateTargetTypes=updateTypes.stream().map(x-> {
				return (com.calretro.iface.edgesynctypes.StudyUpdateType)mapper.map(x,com.calretro.iface.edgesynctypes.StudyUpdateType.class);
			}).collect(Collectors.toList());
			studyUpdateTriggerEvent.getUpdateTypes().addAll(updateTargetTypes);
			
			return studyUpdateTriggerEvent;	
		}
		// Returned for any trigger matching none of the seven subtypes tested above.
		return null;		
	}
	/**
	 * Creates a new default ModelMapper for each request with no custom mappings, so every
	 * conversion above relies on its default matching.
	 */
	private ModelMapper configureMapper() {
		ModelMapper mapper = new ModelMapper();
        
        return mapper;
	}

}
