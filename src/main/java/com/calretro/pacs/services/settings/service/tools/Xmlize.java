/*
 * Converts device descriptors to and from XML elements so that device settings can be written out
 * and read back. writeDeviceXmlData adds the shared device attributes to a builder element, then
 * adds the attributes and child elements that belong to the device's type. readDeviceXmlData does
 * the reverse: it reads the type attribute first to pick the device class, fills the shared fields
 * through setCommonData, and then reads the type-specific data. setCommonData resolves the
 * category name through getDeviceCategory against a caller-supplied category map. XML_FIELDS holds
 * every tag and attribute name, and both directions use it, which keeps the format consistent.
 */
package com.calretro.pacs.services.settings.service.tools;

import com.calretro.pacs.modules.gwt.descriptors.devices.AutoYesNo;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.devices.CloudDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceProtocols;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceSopClass;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomConfig;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.devices.TransferSyntax;
import com.calretro.pacs.modules.gwt.descriptors.devices.UnknownDevice;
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
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.TriggerEvent;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSEventType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSMessageType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.WSOutbound;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.toolbox.XmlField;
import com.calretro.pacs.toolbox.XmlToolbox;
import com.jamesmurty.utils.XMLBuilder2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * Stateless holder of static helpers, so callers can use it from any thread provided they don't
 * share the same builder, node or category map while it changes.
 */
public class Xmlize {

	
	/**
	 * Each constant maps to the exact tag or attribute name used in the XML, and XmlToolbox reads
	 * that name through getTagName. Lookups match the exact string, so renaming a tag value makes
	 * documents written earlier unreadable. Mixed-case names such as connectionTimeout have to
	 * stay as they are. The constant names, odd spellings included, are only Java identifiers and
	 * never appear in the XML.
	 */
	public static enum XML_FIELDS implements XmlField {
		DEVICE("device"),
		ID("id"),
		TYPE("type"),
		HOSTNAME("hostname"),
		PORT("port"),
		PROTOCOL("protocol"),
		CATEGORY_NAME("categoryname"),
		AE_TITLE("aetitle"),
		RECV_TO("recvto"),
		SEND_TO("sendto"),
		RESOURCE_NO("resourceno"),
		RESOURCE_DICOM("resourcedicom"),
		RESOURCE_HTTP("resourcehttp"),
		RESOURCE_REG("resourcereg"),
		RESOURCE_DBREG("resourcedbreg"),
		RELPRI_INBOUND("relpriinbound"),
		RELPRI_OUTBOUND("relprioutbound"),
		SERVICES("services"),
		SERVICE("service"),
		DICOM_CONFIG("dicomconfig"),
		TRANSFER_SYNTAX("transfersyntax"),
		STORESCU_FLAGE("storescuflags"),
		CASE_INSENEITIVE("caseinsensitive"),
		EMPTY_MATCHING("emptymatching"),
		HARD_EDIT("hardedit"),
		TIME_ZONE("timezone"),
		REMOVE_PRIVATE_TAGS("removeprivatetags"),
		QR_LIMIT("qrlimit"),
		SEND_TIMEOUT("sendtimeout"),
		RECEIVE_TIMEOUT("receivetimeout"),
		CONNECTION_TIMEOUT("connectionTimeout"),
		WAIT_TIMEOUT("waittimeout"),
		SENDING_UPDATES("sendingupdates"),
		PROPAGATE_DELETE("propagatedelete"),
		KEEP_ALIVE("keepalive"),
		CD_WRITER("cdwriter"),
		PASS_JOB_INFO("passjobinfo"),
		SOP_CLASSES("sopclasses"),
		SOP_CLASS("sopclass"),
		UID("uid"),
		NAME("name"),
		DRC_MAP("map"),
		DRC_MAPOUT("mapout"),
		QR_FILTER("qrfilter"),
		REDIR_URL("redirurl"),
		REST_CONF("restconf"),
		REDIR_PORT("redirport"),
		WORKSTATION_ID("workstationid"),
		URL("url"),
		USER("user"),
		IPRANGE("iprange"),
		PRIOR_RELEVANCY("priorrelevancy"),
		PRIOR_ID_TYPE("prioridtype"),
		RELEVANCY_TRESHOLD("relevancytreshold"),
		OUTBOUND_MESSAGES("outboundmessages"),
		OUTBOUND_MESSAGE("outboundmessage"),
		MESSAGE_TYPE("messagetype"),
		TRIGGER_EVENTS("triggerevents"),
		TRIGGER_EVENT("triggerevent"),
		EVENT_TYPE("eventtype"),
		ACQUISITION_TYPES("acquisitiontypes"),
		ACQUISITION_TYPE("acquisitiontype"),
		CORRECTION_TYPES("correctiontypes"),
		CORRECTION_TYPE("correctiontype"),
		DERIVATION_TYPES("derivationtypes"),
		DERIVATION_TYPE("derivationtype"),
		STATUSES("statuses"),
		STATUS("status");
		
		/**
		 * Set once by the constructor and never reassigned, so each constant keeps one fixed name.
		 */
		private String tagName;
		
		XML_FIELDS(String tagName) {
			this.tagName = tagName;
		}
		
		/**
		 * Implements XmlField. This name, not the constant's name(), is what ends up in the
		 * document.
		 */
		public String getTagName() {
			return tagName;
		}
	}
	

	/**
	 * Adds the six shared attributes to the element the caller passes in, then adds data for the
	 * device's type. The cast in each branch assumes that the runtime class matches getType(); a
	 * mismatch throws ClassCastException. The switch has no branch for ORIGIN, REPLICA or UNKNOWN,
	 * so those types only get the shared attributes.
	 */
	public static void writeDeviceXmlData(XMLBuilder2 xmlDevice, BaseDevice device) {
    	
		XmlToolbox.addAttr(xmlDevice, XML_FIELDS.ID, device.getId());
		// The type is written as its code string, which is the same form readDeviceXmlData turns
		// back into a DeviceType with getByCodeStr.
		XmlToolbox.addAttr(xmlDevice, XML_FIELDS.TYPE, device.getType().getCodeStr());
		XmlToolbox.addAttr(xmlDevice, XML_FIELDS.HOSTNAME, device.getHostname());
		XmlToolbox.addAttr(xmlDevice, XML_FIELDS.PORT, device.getPort());
		XmlToolbox.addAttr(xmlDevice, XML_FIELDS.PROTOCOL, device.getProtocol());
		// A device with no category passes null here rather than failing. On the read side,
		// getDeviceCategory throws when categoryname is absent, so such a device can't be read
		// back.
		XmlToolbox.addAttr(xmlDevice, XML_FIELDS.CATEGORY_NAME, device.getCategory() == null ? null : device.getCategory().getName());
		
		// The seven DICOM-like types all share the DicomDevice layout, and the read side uses the
		// same list of cases to build a DicomDevice, so the two lists must change together.
		switch (device.getType()) {
	        case BACKUP_SOURCE:
	        case BACKUP_TARGET:
	        case MEDIA_CREATOR:
	        case MEDIA_PACS:
	        case CHILD:
	        case PARENT:
	        case DICOM: {
	        	DicomDevice dicomDevice = (DicomDevice)device;
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.AE_TITLE, dicomDevice.getAeTitle());
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RECV_TO, dicomDevice.getRecvTo());
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.SEND_TO, dicomDevice.getSendTo());
	        	
	        	// Each of the five resource counters gets its own attribute, looked up by key in
	        	// the device's resource map. The read side puts all five keys back.
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RESOURCE_NO, dicomDevice.getResources().get(DicomResourceType.RESOURCE_NO));
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RESOURCE_DICOM, dicomDevice.getResources().get(DicomResourceType.RESOURCE_DICOM));
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RESOURCE_HTTP, dicomDevice.getResources().get(DicomResourceType.RESOURCE_HTTP));
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RESOURCE_REG, dicomDevice.getResources().get(DicomResourceType.RESOURCE_REG));
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RESOURCE_DBREG, dicomDevice.getResources().get(DicomResourceType.RESOURCE_DBREG));
	        	
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RELPRI_INBOUND, dicomDevice.getRelpriInbound());
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RELPRI_OUTBOUND, dicomDevice.getRelpriOutbound());
	        	
	        	// Services
	        	XMLBuilder2 services = XmlToolbox.addElement(xmlDevice, XML_FIELDS.SERVICES);
	        	// The services element is always written, even with no services, and there is one
	        	// service child per entry holding its service code as text.
	        	for (DicomService ds: dicomDevice.getServices()) {
	        		XmlToolbox.addElement(services, XML_FIELDS.SERVICE, ds.getServiceCode());
	        	}
	        	// DICOM config
	        	DicomConfig conf = dicomDevice.getDicomConf();
	        	// The transfer syntax is passed as the whole getPreferredTS() value, and the read
	        	// side turns it back with TransferSyntax.getBySetting. The two conversions have to
	        	// agree on the string form.
	        	XMLBuilder2 xmlDicomConfig = XmlToolbox.addElement(xmlDevice, XML_FIELDS.DICOM_CONFIG);
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.TRANSFER_SYNTAX, conf.getPreferredTS());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.STORESCU_FLAGE, conf.getStorescuFlags());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.CASE_INSENEITIVE, conf.getCaseInsensitive());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.EMPTY_MATCHING, conf.getEmptyMatching());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.HARD_EDIT, conf.getHardEdit());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.TIME_ZONE, conf.getTimeZone());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.REMOVE_PRIVATE_TAGS, conf.getRemovePrivateTags());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.QR_LIMIT, conf.getQueryRetrieveLimit());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.SEND_TIMEOUT, conf.getSendTimeout());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.RECEIVE_TIMEOUT, conf.getReceiveTimeout());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.CONNECTION_TIMEOUT, conf.getConnectionTimeout());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.WAIT_TIMEOUT, conf.getWaitTimeout());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.SENDING_UPDATES, conf.getSendingUpdates());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.PROPAGATE_DELETE, conf.getPropagateDelete());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.KEEP_ALIVE, conf.getKeepAliveBetweenStudies());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.CD_WRITER, conf.getCdWriter());
	        	XmlToolbox.addAttr(xmlDicomConfig, XML_FIELDS.PASS_JOB_INFO, conf.getPassJobInfo());

	        	//sop classes - might be null
	        	List<DeviceSopClass> sops = dicomDevice.getSopClasses();
	        	// The sopclasses element is left out when the list is null. Reading then sets the
	        	// list to null, while an empty element gives back an empty list, so null and empty
	        	// survive a round trip as different values.
	        	if (sops != null) {
	        		XMLBuilder2 xmlSopClasses = XmlToolbox.addElement(xmlDevice, XML_FIELDS.SOP_CLASSES);
	        		for (DeviceSopClass sop: sops) {
	                	XMLBuilder2 xmlSopClass = XmlToolbox.addElement(xmlSopClasses, XML_FIELDS.SOP_CLASS);
	                	XmlToolbox.addAttr(xmlSopClass, XML_FIELDS.UID, sop.getUid());
	                	XmlToolbox.addAttr(xmlSopClass, XML_FIELDS.NAME, sop.getName());
	        		}
	        	}
	        	
	        	//text fields
	        	XmlToolbox.addElement(xmlDevice, XML_FIELDS.DRC_MAP, dicomDevice.getDrcMapping());
	        	// These settings are stored as element text rather than attributes, presumably so
	        	// that longer or multi-line values fit. Each one is read back with getText on the
	        	// matching child.
	        	XmlToolbox.addElement(xmlDevice, XML_FIELDS.DRC_MAPOUT, dicomDevice.getDrcMappingOut());
	        	XmlToolbox.addElement(xmlDevice, XML_FIELDS.QR_FILTER, dicomDevice.getQRFilter());
	        	XmlToolbox.addElement(xmlDevice, XML_FIELDS.REDIR_URL, dicomDevice.getRedirUrl());
	        	XmlToolbox.addElement(xmlDevice, XML_FIELDS.REST_CONF, dicomDevice.getRestOfConfig());
	        	XmlToolbox.addElement(xmlDevice, XML_FIELDS.REDIR_PORT, dicomDevice.getRedirProt());
	        	
	        	
	            break;
	        }
	        case VIEWER: {
	        	ViewerDevice viewerDevice = (ViewerDevice)device;
	        	// Viewer devices add only the workstation id to the shared attributes.
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.WORKSTATION_ID, viewerDevice.getStationId());
	        	
	        	break;
	        }
	        case WEB_SERVICE: {
	        	WebserviceDevice webserviceDevice = (WebserviceDevice)device;
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.URL, webserviceDevice.getUrl());
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.USER, webserviceDevice.getServiceUser());
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.IPRANGE, webserviceDevice.getIpRange());
	        	// These three attributes are written one by one, but reading passes them together
	        	// to a single setPriorRelevancy call, which turns the id type back with
	        	// PriorIdentifierType.valueOfConfig.
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.PRIOR_RELEVANCY, webserviceDevice.getPriorRelevancy());
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.PRIOR_ID_TYPE, webserviceDevice.getPriorIdType());
        		XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RELEVANCY_TRESHOLD, webserviceDevice.getRelevancyThreshold());
	        	
        		List<WSOutbound> outboundMessages = webserviceDevice.getOutboundMessages();
        		// When the list is null there is no outboundmessages element at all. Reading then
        		// leaves the device's outbound messages as they are, because setOutboundMessages
        		// is only called for a non-empty list.
        		if (outboundMessages != null) {
        			XMLBuilder2 xmlOutboundMessages = XmlToolbox.addElement(xmlDevice, XML_FIELDS.OUTBOUND_MESSAGES);
        			for (WSOutbound outboundMessage: outboundMessages) {
        				XMLBuilder2 xmlOutboundMessage = XmlToolbox.addElement(xmlOutboundMessages, XML_FIELDS.OUTBOUND_MESSAGE);
        				XmlToolbox.addAttr(xmlOutboundMessage, XML_FIELDS.MESSAGE_TYPE, outboundMessage.getMessageType());
        				
    					List<TriggerEvent> triggerEvents = outboundMessage.getTriggerEvents();
    					if (triggerEvents != null) {
    					// Each trigger event gets an eventtype attribute. Only four event types
    					// get nested value lists below it, and STUDY_DELETED, like any other type,
    					// falls through to default with the attribute alone.
    					XMLBuilder2 xmlTriggerEvents = XmlToolbox.addElement(xmlOutboundMessage, XML_FIELDS.TRIGGER_EVENTS);
        					for (TriggerEvent triggerEvent: triggerEvents) {
        						XMLBuilder2 xmlTriggerEvent = XmlToolbox.addElement(xmlTriggerEvents, XML_FIELDS.TRIGGER_EVENT);
        						XmlToolbox.addAttr(xmlTriggerEvent, XML_FIELDS.EVENT_TYPE, triggerEvent.getEventType());
        						
        						Set<AcquisitionType> acqTypes;
        						Set<CorrectionType> corrTypes;
        						Set<DerivationType> deriTypes;
        						List<Status> statuses;
        						
	        					// The event is cast to its concrete class based on getEventType(),
	        					// so the event object's class must match its reported type.
	        					switch (triggerEvent.getEventType()) {
		        					case STUDY_ACQUISITION:
		        						acqTypes = ((StudyAcquisitionTriggerEvent)triggerEvent).getAcquisitionTypes();
		        						if (acqTypes != null) {
			        						XMLBuilder2 xmlAcqTypes = XmlToolbox.addElement(xmlTriggerEvent, XML_FIELDS.ACQUISITION_TYPES);
		        							for(AcquisitionType acqType: acqTypes) {
		        								XmlToolbox.addElement(xmlAcqTypes, XML_FIELDS.ACQUISITION_TYPE, acqType);
		        							}
		        						}
		        						break;
		        					case STUDY_CORRECTED:
		        						corrTypes = ((StudyCorrectedTriggerEvent)triggerEvent).getCorrectionTypes();
		        						if (corrTypes != null) {
		        							XMLBuilder2 xmlCorrTypes = XmlToolbox.addElement(xmlTriggerEvent, XML_FIELDS.CORRECTION_TYPES);
		        							for(CorrectionType corrType: corrTypes) {
		        								XmlToolbox.addElement(xmlCorrTypes, XML_FIELDS.CORRECTION_TYPE, corrType);
		        							}
		        						}
		        						break;
		        					case STUDY_DERIVED:
		        						deriTypes = ((DerivationTriggerEvent)triggerEvent).getDerivationTypes();
		        						if (deriTypes != null) {
			        						XMLBuilder2 xmlDeriTypes = XmlToolbox.addElement(xmlTriggerEvent, XML_FIELDS.DERIVATION_TYPES);
		        							for(DerivationType deriType: deriTypes) {
		        								XmlToolbox.addElement(xmlDeriTypes, XML_FIELDS.DERIVATION_TYPE, deriType);
		        							}
		        						}
		        						break;
		        					case REPORT_ACQUISITION:
		        						statuses = ((ReportAcquisitionTriggerEvent)triggerEvent).getStatusValues();
		        						if (statuses != null) {
			        						XMLBuilder2 xmlStatusTypes = XmlToolbox.addElement(xmlTriggerEvent, XML_FIELDS.STATUSES);
		        							for(Status status: statuses) {
		        								// Only the status id is written as text. Reading
		        								// builds each Status from that one text, so it ends
		        								// up as both of the Status constructor arguments.
		        								XmlToolbox.addElement(xmlStatusTypes, XML_FIELDS.STATUS, status.getId());
		        							}
		        						}
		        						break;
		        					default:
	        						break;
	        					}
        					}
        				}
        			}
        		}
        			
        		break;
	        }
	        // Cloud devices write their url and services list on top of the shared attributes that
	        // were already added above the switch.
	        case CLOUD: {
	        	CloudDevice cloudDevice = (CloudDevice)device;
	        	XmlToolbox.addAttr(xmlDevice, XML_FIELDS.URL, cloudDevice.getUrl());

	        	// Services
	        	XMLBuilder2 services = XmlToolbox.addElement(xmlDevice, XML_FIELDS.SERVICES);
	        	// Like the DICOM branch, this always writes the services element and one service
	        	// child per entry.
	        	for (DicomService ds: cloudDevice.getServices()) {
	        		XmlToolbox.addElement(services, XML_FIELDS.SERVICE, ds.getServiceCode());
	        	}
	        	break;        	
	        }
	
		}
	}
	
	
	/**
	 * Rebuilds a device from one device element. Type-specific reading begins only after the type
	 * attribute has chosen the class. The call throws ExcludeDeviceException when the id read by
	 * setCommonData is in excludeDeviceIds, and it passes on DeviceCategoryException from the
	 * category lookup. Because setCommonData runs before the exclusion test, an excluded device
	 * whose category can't be resolved fails with the category error first. allowDuplicateAe only
	 * affects DICOM-like devices.
	 */
	public static BaseDevice readDeviceXmlData(final Node xmlDevice, Map<Integer, DeviceCategoryEntity> mappedCategories, List<String> excludeDeviceIds, boolean allowDuplicateAe) throws Exception {

		// The type has to be read first because it decides which subclass gets built. Every other
		// field is read into that instance.
		DeviceType type = DeviceType.getByCodeStr(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.TYPE));	
    
		BaseDevice result;
		
    	switch (type) {
	        case BACKUP_SOURCE:
	        case BACKUP_TARGET:
	        case MEDIA_CREATOR:
	        case MEDIA_PACS:
	        case CHILD:
	        case PARENT:
	        case DICOM: {
				DicomDevice device = new DicomDevice(type);
	         	// The id comes from setCommonData, so the exclusion check can only run after it.
	         	setCommonData(xmlDevice, device, mappedCategories);
				if (excludeDeviceIds.contains(device.getId())) {
					throw new ExcludeDeviceException(device.getId());
				}

	        	
				device.setAeTitle(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.AE_TITLE));
				device.setRecvTo(XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RECV_TO));
				device.setSendTo(XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.SEND_TO));
				
				// All five resource keys are put, in the same order as they are written, with
				// whatever getIntAttr returns for each one.
				device.getResources().put(DicomResourceType.RESOURCE_NO, XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RESOURCE_NO));
				device.getResources().put(DicomResourceType.RESOURCE_DICOM, XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RESOURCE_DICOM));
				device.getResources().put(DicomResourceType.RESOURCE_HTTP, XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RESOURCE_HTTP));
				device.getResources().put(DicomResourceType.RESOURCE_REG, XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RESOURCE_REG));
				device.getResources().put(DicomResourceType.RESOURCE_DBREG, XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RESOURCE_DBREG));
				
				device.setRelpriInbound(XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RELPRI_INBOUND));
				device.setRelpriOutbound(XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RELPRI_OUTBOUND));
				
				// Services
			 	Set<DicomService> services = device.getServices();
	         	// Lambdas can't assign to locals, so each service code is added straight into the
	         	// set taken from the device instead of into a new set.
	         	XmlToolbox.forEachChild(XmlToolbox.child(xmlDevice,XML_FIELDS.SERVICES),
	         			      		    XML_FIELDS.SERVICE,
	         			      		    n -> services.add(DicomService.getByServiceCode(XmlToolbox.getText(n))));

	         	// DICOM config
	         	DicomConfig dicomConf = device.getDicomConf();
	         	Node xmlDicomConfig = XmlToolbox.child(xmlDevice, XML_FIELDS.DICOM_CONFIG);
	         	
	         	// The dicomconfig child is looked up once and reused for every config attribute
	         	// below. Its values go into the device's existing DicomConfig object in place.
	         	dicomConf.setPreferredTS(TransferSyntax.getBySetting(XmlToolbox.getAttr(xmlDicomConfig, XML_FIELDS.TRANSFER_SYNTAX)));
	         	dicomConf.setStorescuFlags(XmlToolbox.getAttr(xmlDicomConfig, XML_FIELDS.STORESCU_FLAGE));
	         	dicomConf.setCaseInsensitive(XmlToolbox.getBoolAttr(xmlDicomConfig, XML_FIELDS.CASE_INSENEITIVE));
	         	dicomConf.setEmptyMatching(XmlToolbox.getBoolAttr(xmlDicomConfig, XML_FIELDS.EMPTY_MATCHING));
	         	// Unlike the boolean flags around it, hardedit is a three-way AutoYesNo parsed
	         	// from its string.
	         	dicomConf.setHardEdit(AutoYesNo.getByString(XmlToolbox.getAttr(xmlDicomConfig, XML_FIELDS.HARD_EDIT)));
	         	dicomConf.setTimeZone(XmlToolbox.getAttr(xmlDicomConfig, XML_FIELDS.TIME_ZONE));
	         	dicomConf.setRemovePrivateTags(XmlToolbox.getBoolAttr(xmlDicomConfig, XML_FIELDS.REMOVE_PRIVATE_TAGS));
	         	dicomConf.setQueryRetrieveLimit(XmlToolbox.getIntAttr(xmlDicomConfig, XML_FIELDS.QR_LIMIT));
	         	dicomConf.setSendTimeout(XmlToolbox.getIntAttr(xmlDicomConfig, XML_FIELDS.SEND_TIMEOUT));
	         	dicomConf.setReceiveTimeout(XmlToolbox.getIntAttr(xmlDicomConfig, XML_FIELDS.RECEIVE_TIMEOUT));
	         	dicomConf.setConnectionTimeout(XmlToolbox.getIntAttr(xmlDicomConfig, XML_FIELDS.CONNECTION_TIMEOUT));
	         	dicomConf.setWaitTimeout(XmlToolbox.getIntAttr(xmlDicomConfig, XML_FIELDS.WAIT_TIMEOUT));
	         	dicomConf.setSendingUpdates(XmlToolbox.getBoolAttr(xmlDicomConfig, XML_FIELDS.SENDING_UPDATES));
	         	dicomConf.setPropagateDelete(XmlToolbox.getBoolAttr(xmlDicomConfig, XML_FIELDS.PROPAGATE_DELETE));
	         	dicomConf.setKeepAliveBetweenStudies(XmlToolbox.getBoolAttr(xmlDicomConfig, XML_FIELDS.KEEP_ALIVE));
	         	dicomConf.setCdWriter(XmlToolbox.getBoolAttr(xmlDicomConfig, XML_FIELDS.CD_WRITER));
	         	dicomConf.setPassJobInfo(XmlToolbox.getBoolAttr(xmlDicomConfig, XML_FIELDS.PASS_JOB_INFO));
	        	
	         	
	         	//Sop classes 
				Node node = XmlToolbox.child(xmlDevice, XML_FIELDS.SOP_CLASSES);
				// A missing sopclasses element means null, not an empty list, which matches the
				// writer leaving the element out for a null list.
				if (node == null) {
					//set as null
					device.setSopClasses(null);
				} else {
		         	// Entries are appended to the list the device already holds, each built from
		         	// the uid and name attributes of one sopclass child.
		         	List<DeviceSopClass> sops = device.getSopClasses();
		         	XmlToolbox.forEachChild(XmlToolbox.child(xmlDevice, XML_FIELDS.SOP_CLASSES),
		         			      		    XML_FIELDS.SOP_CLASS,
											n -> sops.add(new DeviceSopClass(XmlToolbox.getAttr(n, XML_FIELDS.UID),
		         			    					                        XmlToolbox.getAttr(n, XML_FIELDS.NAME))));
				}
         	
	        	
	        	// Text fields
	         	device.setDrcMapping(XmlToolbox.getText(XmlToolbox.child(xmlDevice, XML_FIELDS.DRC_MAP)));
	         	device.setDrcMappingOut( XmlToolbox.getText(XmlToolbox.child(xmlDevice, XML_FIELDS.DRC_MAPOUT)));
	         	device.setQRFilter(XmlToolbox.getText(XmlToolbox.child(xmlDevice, XML_FIELDS.QR_FILTER)));
	         	device.setRedirUrl(XmlToolbox.getText(XmlToolbox.child(xmlDevice, XML_FIELDS.REDIR_URL)));
	         	device.setRestOfConfig(XmlToolbox.getText(XmlToolbox.child(xmlDevice, XML_FIELDS.REST_CONF)));
	         	device.setRedirProt(XmlToolbox.getText(XmlToolbox.child(xmlDevice, XML_FIELDS.REDIR_PORT)));

				// The AE conflict flag is only ever set to ignore here and is never cleared, so a
				// false argument leaves the device's default in place.
				if (allowDuplicateAe == true) {
					device.setIgnoreAEConflict();
				}
	         	
	         	result = device;
	            break;
	        }
	        case VIEWER: {
	        	ViewerDevice device = new ViewerDevice();
	         	setCommonData(xmlDevice, device, mappedCategories);
				if (excludeDeviceIds.contains(device.getId())) {
					throw new ExcludeDeviceException(device.getId());
				}
	        	device.setStationId(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.WORKSTATION_ID));
	        	
	         	result = device;
	         	break;	
	        }
	        case WEB_SERVICE: {
	        	WebserviceDevice device = new WebserviceDevice();
	         	setCommonData(xmlDevice, device, mappedCategories);
				if (excludeDeviceIds.contains(device.getId())) {
					throw new ExcludeDeviceException(device.getId());
				}
				
	        	device.setUrl(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.URL));
	        	device.setServiceUser(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.USER));
	        	device.setIpRange(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.IPRANGE));
	        	// The three prior-relevancy attributes are read together because the device takes
	        	// them in one setter call.
	        	device.setPriorRelevancy(XmlToolbox.getBoolAttr(xmlDevice, XML_FIELDS.PRIOR_RELEVANCY),
	        							 PriorIdentifierType.valueOfConfig(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.PRIOR_ID_TYPE)),
				        				 XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RELEVANCY_TRESHOLD));

	        		
	         	// Messages are collected in a local list and only handed to the device at the end,
	         	// so a document whose messages all get dropped leaves the device's own value
	         	// untouched.
	         	List<WSOutbound> outboundMessages = new ArrayList<WSOutbound>();

	        	XmlToolbox.forEachChild(XmlToolbox.child(xmlDevice,XML_FIELDS.OUTBOUND_MESSAGES),
	        							XML_FIELDS.OUTBOUND_MESSAGE,
										xmlOutboundMessage -> {
	          
					             			String messageType = XmlToolbox.getAttr(xmlOutboundMessage, XML_FIELDS.MESSAGE_TYPE);
					             			
					             			WSMessageType msgType = WSMessageType.valueOfConfig(messageType);
					             			// The return leaves only this lambda call, which skips
					             			// this one message like a continue would. An
					             			// unrecognised message type therefore drops its
					             			// message and none of its trigger events are read.
					             			if (msgType == null)     return;
					        	
					             			WSOutbound wsOutbound = new WSOutbound(msgType);

	        	
	        	
					             			XmlToolbox.forEachChild(XmlToolbox.child(xmlOutboundMessage,XML_FIELDS.TRIGGER_EVENTS),
					        							XML_FIELDS.TRIGGER_EVENT,
					        							xmlTriggerEvent -> {
		        	
					        		
					        	
					                             			// Each trigger event is rebuilt as a new object of
					                             			// the class for its event type, and its value list
					                             			// is filled in place from the matching child
					                             			// element.
					                             			WSEventType eventType = WSEventType.valueOfConfig(XmlToolbox.getAttr(xmlTriggerEvent, XML_FIELDS.EVENT_TYPE));
					        	
					                             			switch (eventType) {
						        							case STUDY_ACQUISITION:
					                             				StudyAcquisitionTriggerEvent triggerEvent = new StudyAcquisitionTriggerEvent();
					                             				Set<AcquisitionType> acqTypes = triggerEvent.getAcquisitionTypes();
	        	
					                             				XmlToolbox.forEachChild(XmlToolbox.child(xmlTriggerEvent,XML_FIELDS.ACQUISITION_TYPES),
					    					        							XML_FIELDS.ACQUISITION_TYPE,
					                             						  n -> acqTypes.add(AcquisitionType.valueOfConfig(XmlToolbox.getText(n))));
						        								wsOutbound.addTriggerEvent(triggerEvent);
						        								break;
						        	
						        							case STUDY_CORRECTED:
						        								StudyCorrectedTriggerEvent triggerEventCorrected = new StudyCorrectedTriggerEvent();
						        								Set<CorrectionType> corrTypes = triggerEventCorrected.getCorrectionTypes();
	        	
						        								XmlToolbox.forEachChild(XmlToolbox.child(xmlTriggerEvent,XML_FIELDS.CORRECTION_TYPES),
						   					        					              XML_FIELDS.CORRECTION_TYPE,
						                             						  n -> corrTypes.add(CorrectionType.valueOfConfig(XmlToolbox.getText(n))));
						        								wsOutbound.addTriggerEvent(triggerEventCorrected);
					                             				break;
	        	
					                             			case STUDY_DERIVED:
					                             				DerivationTriggerEvent triggerEventDerivated = new DerivationTriggerEvent();
					                             				Set<DerivationType> deriTypes = triggerEventDerivated.getDerivationTypes();
	        	
					                             				XmlToolbox.forEachChild(XmlToolbox.child(xmlTriggerEvent,XML_FIELDS.DERIVATION_TYPES),
					                             						              XML_FIELDS.DERIVATION_TYPE,
					                             						  n -> deriTypes.add(DerivationType.valueOfConfig(XmlToolbox.getText(n))));
					                             				wsOutbound.addTriggerEvent(triggerEventDerivated);
					                             				break;
	        	
					                             			case STUDY_DELETED:
					                             				// Deleted-study events have no value list, matching
					                             				// the writer, which writes only their eventtype
					                             				// attribute.
					                             				wsOutbound.addTriggerEvent(new StudyDeletedTriggerEvent());
					                             				break;
	        	
					                             			case REPORT_ACQUISITION:
					                             				ReportAcquisitionTriggerEvent triggerEventReportAcquisition = new ReportAcquisitionTriggerEvent();
					                             				List<Status> statuses = triggerEventReportAcquisition.getStatusValues();
	        	
					                             				XmlToolbox.forEachChild(XmlToolbox.child(xmlTriggerEvent,XML_FIELDS.STATUSES),
					                             						              XML_FIELDS.STATUS,
					                             						  n -> {
					                             						        // Only the id text was written, so the same string
					                             						        // fills both Status fields. For example, a status
					                             						        // child with text "final" becomes new
					                             						        // Status("final", "final").
					                             						        String status = XmlToolbox.getText(n);
					                             								statuses.add(new Status(status, status));
					                             						      });
					                             				wsOutbound.addTriggerEvent(triggerEventReportAcquisition);
					                             				break;
	        	
					                             			default:
					                             				//NOP
					                             			}
					                             			  });
	        	
					                             			// Messages without any trigger event are dropped
					                             			if (! wsOutbound.getTriggerEvents().isEmpty()) {
					                             				// Only messages that gained at least one trigger
					                             				// event are kept, so a message whose events were all
					                             				// of unhandled types is lost on reading.
					                             				outboundMessages.add(wsOutbound);
					                             			}
	        	
					                             		 });
	        	
	        	// The setter is skipped for an empty result, which leaves whatever
	        	// outbound-message value the new device started with.
	        	if (! outboundMessages.isEmpty()) {
	        		device.setOutboundMessages(outboundMessages);
	        	}
	        	
	         	result = device;
	         	break;	
	        	 
	        }
	        case CLOUD: {
	        	// The cloud branch reads only the url and services. It doesn't call setCommonData
	        	// or check excludeDeviceIds, so id, hostname, port, protocol and category are not
	        	// filled from the element here.
	        	CloudDevice device = new CloudDevice();
	            device.setUrl(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.URL));
	        	
	            // Services
			 	Set<DicomService> services = device.getServices();
	         	XmlToolbox.forEachChild(XmlToolbox.child(xmlDevice,XML_FIELDS.SERVICES),
	         			      		    XML_FIELDS.SERVICE,
	         			      		    n -> services.add(DicomService.getByServiceCode(XmlToolbox.getText(n))));
	        		
	            result = device;
	            break;	
	        }
			// Unlike the writer, these three types are read as an UnknownDevice that carries only
			// the shared data, and they still go through the exclusion check.
			case ORIGIN:
			case REPLICA:
			case UNKNOWN: {
	        	UnknownDevice device = new UnknownDevice();
				setCommonData(xmlDevice, device, mappedCategories);
				if (excludeDeviceIds.contains(device.getId())) {
					throw new ExcludeDeviceException(device.getId());
				}
	        	
	            result = device;
	            break;	
			}
	        
	        // Any other type also becomes an UnknownDevice with shared data, but this branch
	        // doesn't check excludeDeviceIds.
	        default: {
	        	UnknownDevice device = new UnknownDevice();
	            setCommonData(xmlDevice, device, mappedCategories);
	            result = device;
	        }
	            
    	}
    	
		return result;    
	}
	
	
	/**
	 * Fills the fields every device type has, from attributes on the device element. Category
	 * resolution runs last, so its exception comes after id, hostname, port and protocol are
	 * already set on the device.
	 */
	public static void setCommonData(final Node node, BaseDevice device, Map<Integer, DeviceCategoryEntity> mappedCategories) throws Exception {
		device.setId(XmlToolbox.getAttr(node,XML_FIELDS.ID));
		device.setHostname(XmlToolbox.getAttr(node,XML_FIELDS.HOSTNAME));
		device.setPort(XmlToolbox.getIntAttr(node,XML_FIELDS.PORT));
		device.setProtocol(DeviceProtocols.getByCode(XmlToolbox.getAttr(node,XML_FIELDS.PROTOCOL)));
		String catName = XmlToolbox.getAttr(node,XML_FIELDS.CATEGORY_NAME);
		// The category is matched by name, not id, against the caller's map, so the name written
		// by writeDeviceXmlData must exist in that map when the data is read.
		device.setCategory(getDeviceCategory(mappedCategories,catName));
	}

	/**
	 * Turns a category name into a new Category built from the matching entity. It throws
	 * DeviceCategoryException when the name is null or no entity has that name. The map's keys are
	 * treated as category ids, because the parent is looked up with containsKey on getParentId().
	 */
	public static Category getDeviceCategory(Map<Integer, DeviceCategoryEntity> allCategs,String catName) throws DeviceCategoryException {
		if (catName == null) {
			throw new DeviceCategoryException(catName);
		}
		
		DeviceCategoryEntity catEntity =  null;
		// Linear scan over all entities comparing names exactly and case-sensitively. If two
		// entities share a name, the first one in the map's iteration order wins.
		for (DeviceCategoryEntity entity : allCategs.values()) {
			if (catName.equals(entity.getName())) {
				catEntity = entity;
				break;
			}
		}
		if (catEntity == null) {
			throw new DeviceCategoryException(catName);
		}
		
		Category categ = new Category();
		categ.setId(catEntity.getId());
		categ.setName(catEntity.getName());
		// The parent fields are filled only when the parent id is set and present in the same map.
		// For example, an entity with parentId 2 gets the id and name of the entity stored under
		// key 2, while a parentId missing from the map leaves both parent fields unset without any
		// error.
		if (catEntity.getParentId() != null && allCategs.containsKey(catEntity.getParentId())) {
			DeviceCategoryEntity parent = allCategs.get(catEntity.getParentId());
			categ.setParentId(parent.getId());
			categ.setParentName(parent.getName());
		}
		// The entity keeps its resource count as a string, and strToInt turns it into an Integer
		// that is null when it can't be parsed.
		categ.setResourceNo(strToInt(catEntity.getResourceNo()));
		return categ;
	}
	
	/**
	 * Parses a decimal integer and returns null instead of throwing when parsing fails.
	 */
	private static Integer strToInt(String s) {
		try {
			// Integer.valueOf throws NumberFormatException for null, empty, non-numeric or
			// out-of-range text and doesn't trim spaces. So "12" gives 12, while null, "", " 12",
			// "abc" and "3000000000" all give null.
			return Integer.valueOf(s);
		} catch(NumberFormatException e) {
			return null;
		}
	}
}
