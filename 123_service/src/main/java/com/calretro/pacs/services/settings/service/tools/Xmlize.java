/*
 * Converts device settings objects to XML and back. writeDeviceXmlData adds attributes and child
 * elements for a BaseDevice onto a device element the caller supplies. readDeviceXmlData builds a
 * new device from a DOM Node, picking the subtype from the type attribute. Both directions name
 * their tags through XML_FIELDS, so a tag string changed for one direction must match the other.
 * While reading, setCommonData fills the shared fields and resolves the category by name through
 * getDeviceCategory against a caller-supplied map; a device whose id is on the caller's exclusion
 * list is rejected by throwing ExcludeDeviceException.
 */
package com.calretro.pacs.services.settings.service.tools;

import com.calretro.pacs.modules.gwt.descriptors.devices.AutoYesNo;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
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
 * Has only static methods and no state, so each call works only on the builder, node or map passed
 * in.
 */
public class Xmlize {

    /**
     * Each constant holds the literal XML name that XmlToolbox uses as either an attribute name or
     * an element name, depending on which helper is called. The strings are the stored format, so
     * renaming one makes files written with the old name unreadable by this code.
     */
    public enum XML_FIELDS implements XmlField {
        DEVICE("device"),
        ID("id"),
        TYPE("type"),
        HOSTNAME("hostname"),
        PORT("port"),
        PROTOCOL("protocol"),
        /**
         * On read, this name is matched against DeviceCategoryEntity names by getDeviceCategory,
         * and the resulting category id is taken from the matching entity.
         */
        CATEGORY_NAME("categoryname"), // used instead of category id
        AE_TITLE("aetitle"),
        RECV_TO("recvto"),
        SEND_TO("sendto"),
        RESOURCE_NO("resourceno"),
        RESOURCE_DICOM("resourcedicom"),
        RESOURCE_HTTP("resourcehttp"),
        RESOURCE_REG("resourcereg"),
        RESOURCE_DBREG("resourcedbreg"),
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
        /**
         * Unlike its neighbours this name is camel case; XML names are case-sensitive, so the
         * reader only finds the attribute under exactly this spelling.
         */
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
        STATUS("status")
        ;
        
        /**
         * Returned by getTagName, which is how XmlToolbox gets the name for both attributes and
         * elements.
         */
        private String tagName;
        
        private XML_FIELDS(String tagName) {
            this.tagName = tagName;
        }
        
        @Override
        public String getTagName() {
            return tagName;
        }
    }
    
    /**
     * Writes common attributes first, then a branch chosen by device type adds the subtype data.
     * DICOM-family types write attributes plus the services, dicomconfig, sopclasses and text
     * elements. VIEWER writes the workstation id, and WEB_SERVICE writes its attributes and the
     * outbound message tree. Any other type, UNKNOWN included, gets only the common attributes.
     * The caller creates the device element and owns the surrounding document; this method only
     * appends to xmlDevice.
     */
    public static void writeDeviceXmlData(XMLBuilder2 xmlDevice, BaseDevice device) {
        XmlToolbox.addAttr(xmlDevice, XML_FIELDS.ID, device.getId());
        // getType must be non-null here and again in the switch below. Its code string is what
        // readDeviceXmlData later hands to DeviceType.getByCodeStr to choose the subtype.
        XmlToolbox.addAttr(xmlDevice, XML_FIELDS.TYPE, device.getType().getCodeStr());
        XmlToolbox.addAttr(xmlDevice, XML_FIELDS.HOSTNAME, device.getHostname());
        XmlToolbox.addAttr(xmlDevice, XML_FIELDS.PORT, device.getPort());
        XmlToolbox.addAttr(xmlDevice, XML_FIELDS.PROTOCOL, device.getProtocol());
        XmlToolbox.addAttr(xmlDevice, XML_FIELDS.CATEGORY_NAME, device.getCategory());
        
        // The seven types grouped here share the DicomDevice layout. The cast below requires that
        // a device of any of these types is a DicomDevice instance, otherwise ClassCastException
        // is thrown. The other casts in this switch work the same way.
        switch (device.getType()) {
            case BACKUP_SOURCE:
            case BACKUP_TARGET:
            case MEDIA_CREATOR:
            case MEDIA_PACS:
            case CHILD:
            case PARENT:
            case DICOM:{
                DicomDevice dicomDevice = (DicomDevice)device;
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.AE_TITLE, dicomDevice.getAeTitle());
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RECV_TO, dicomDevice.getRecvTo());
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.SEND_TO, dicomDevice.getSendTo());
                
                // Each resource count is looked up by its key in the resources map; a key absent
                // from the map yields null from Map.get, and that null is what is passed to
                // addAttr.
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RESOURCE_NO, dicomDevice.getResources().get(DicomResourceType.RESOURCE_NO));
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RESOURCE_DICOM, dicomDevice.getResources().get(DicomResourceType.RESOURCE_DICOM));
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RESOURCE_HTTP, dicomDevice.getResources().get(DicomResourceType.RESOURCE_HTTP));
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RESOURCE_REG, dicomDevice.getResources().get(DicomResourceType.RESOURCE_REG));
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RESOURCE_DBREG, dicomDevice.getResources().get(DicomResourceType.RESOURCE_DBREG));
                
                // The services element is added even when the set is empty. The reader turns each
                // service element's text back into a DicomService through getByServiceCode, so the
                // code written here must be one that lookup accepts.
                XMLBuilder2 services = XmlToolbox.addElement(xmlDevice, XML_FIELDS.SERVICES);
                for (DicomService ds : dicomDevice.getServices()) {
                    XmlToolbox.addElement(services, XML_FIELDS.SERVICE, ds.getServiceCode());
                }
                
                // conf is used without a null check, so every DICOM-family device reaching this
                // point needs a non-null DicomConfig. All its settings become attributes of one
                // dicomconfig child element.
                DicomConfig conf = dicomDevice.getDicomConf();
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
                
                // A null list writes no sopclasses element, while an empty list writes an empty
                // one. Each entry becomes a sopclass element carrying uid and name attributes.
                List<DeviceSopClass> sops = dicomDevice.getSopClasses();
                if (sops != null) {
                    XMLBuilder2 xmlSopClasses = XmlToolbox.addElement(xmlDevice, XML_FIELDS.SOP_CLASSES);
                    for (DeviceSopClass sop : sops) {
                        XMLBuilder2 xmlSopClass = XmlToolbox.addElement(xmlSopClasses, XML_FIELDS.SOP_CLASS);
                        XmlToolbox.addAttr(xmlSopClass, XML_FIELDS.UID, sop.getUid());
                        XmlToolbox.addAttr(xmlSopClass, XML_FIELDS.NAME, sop.getName());
                    }
                }
                
                // These six values are written as element text rather than attributes; the reader
                // gets them back with getText on the matching child element.
                XmlToolbox.addElement(xmlDevice, XML_FIELDS.DRC_MAP, dicomDevice.getDrcMapping());
                XmlToolbox.addElement(xmlDevice, XML_FIELDS.DRC_MAPOUT, dicomDevice.getDrcMappingOut());
                XmlToolbox.addElement(xmlDevice, XML_FIELDS.QR_FILTER, dicomDevice.getQRFilter());
                XmlToolbox.addElement(xmlDevice, XML_FIELDS.REDIR_URL, dicomDevice.getRedirUrl());
                XmlToolbox.addElement(xmlDevice, XML_FIELDS.REST_CONF, dicomDevice.getRestOfConfig());
                // The redirport element is filled from getRedirProt and read back into
                // setRedirProt.
                XmlToolbox.addElement(xmlDevice, XML_FIELDS.REDIR_PORT, dicomDevice.getRedirProt());
                break;
            }
            // A viewer contributes only the workstation id on top of the common attributes.
            case VIEWER: {
                ViewerDevice viewerDevice = (ViewerDevice)device;
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.WORKSTATION_ID, viewerDevice.getStationId());
                break;
            }
            // Prior relevancy, prior id type and relevancy threshold are written as three separate
            // attributes. The reader combines them again in one setPriorRelevancy call.
            case WEB_SERVICE: {
                WebserviceDevice webserviceDevice = (WebserviceDevice)device;
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.URL, webserviceDevice.getUrl());
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.USER, webserviceDevice.getUser());
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.IPRANGE, webserviceDevice.getIpRange());
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.PRIOR_RELEVANCY, webserviceDevice.getPriorRelevancy());
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.PRIOR_ID_TYPE, webserviceDevice.getPriorIdType());
                XmlToolbox.addAttr(xmlDevice, XML_FIELDS.RELEVANCY_TRESHOLD, webserviceDevice.getRelevancyThreshold());
                
                // Builds the nesting outboundmessages > outboundmessage(messagetype) >
                // triggerevents > triggerevent(eventtype) > per-type list. Each level is skipped
                // only when its list or set is null; an empty one still writes an empty element.
                List<WSOutbound> outboundMessages = webserviceDevice.getOutboundMessages();
                if (outboundMessages != null) {
                    XMLBuilder2 xmlOutboundMessages = XmlToolbox.addElement(xmlDevice, XML_FIELDS.OUTBOUND_MESSAGES);
                    for (WSOutbound outboundMessage : outboundMessages) {
                        XMLBuilder2 xmlOutboundMessage = XmlToolbox.addElement(xmlOutboundMessages, XML_FIELDS.OUTBOUND_MESSAGE);
                        XmlToolbox.addAttr(xmlOutboundMessage, XML_FIELDS.MESSAGE_TYPE, outboundMessage.getMessageType());
                        
                        List<TriggerEvent> triggerEvents = outboundMessage.getTriggerEvents();
                        if (triggerEvents != null) {
                            XMLBuilder2 xmlTriggerEvents = XmlToolbox.addElement(xmlOutboundMessage, XML_FIELDS.TRIGGER_EVENTS);
                            for (TriggerEvent triggerEvent : triggerEvents) {
                                XMLBuilder2 xmlTriggerEvent = XmlToolbox.addElement(xmlTriggerEvents, XML_FIELDS.TRIGGER_EVENT);
                                XmlToolbox.addAttr(xmlTriggerEvent, XML_FIELDS.EVENT_TYPE, triggerEvent.getEventType());
                                
                                // The event type selects which TriggerEvent subclass the object is
                                // cast to, so the object must be that subclass. STUDY_DELETED
                                // carries no extra data, and an event type without a case writes
                                // only its eventtype attribute.
                                switch (triggerEvent.getEventType()) {
                                    case STUDY_ACQUISITION: {
                                        // The acquisition types come from a Set, so their order in
                                        // the XML follows that set's iteration order.
                                        Set<AcquisitionType> acqTypes = ((StudyAcquisitionTriggerEvent)triggerEvent).getAcquisitionTypes();
                                        if (acqTypes != null) {
                                            XMLBuilder2 xmlAcqTypes = XmlToolbox.addElement(xmlTriggerEvent, XML_FIELDS.ACQUISITION_TYPES);
                                            for (AcquisitionType acqType : acqTypes) {
                                                XmlToolbox.addElement(xmlAcqTypes, XML_FIELDS.ACQUISITION_TYPE, acqType);
                                            }
                                        }
                                        break;
                                    }
                                    case STUDY_CORRECTED: {
                                        Set<CorrectionType> corrTypes = ((StudyCorrectedTriggerEvent)triggerEvent).getCorrectionTypes();
                                        if (corrTypes != null) {
                                            XMLBuilder2 xmlCorrTypes = XmlToolbox.addElement(xmlTriggerEvent, XML_FIELDS.CORRECTION_TYPES);
                                            for (CorrectionType corrType : corrTypes) {
                                                XmlToolbox.addElement(xmlCorrTypes, XML_FIELDS.CORRECTION_TYPE, corrType);
                                            }
                                        }
                                        break;
                                    }
                                    case STUDY_DERIVED: {
                                        Set<DerivationType> deriTypes = ((DerivationTriggerEvent)triggerEvent).getDerivationTypes();
                                        if (deriTypes != null) {
                                            XMLBuilder2 xmlDeriTypes = XmlToolbox.addElement(xmlTriggerEvent, XML_FIELDS.DERIVATION_TYPES);
                                            for (DerivationType deriType : deriTypes) {
                                                XmlToolbox.addElement(xmlDeriTypes, XML_FIELDS.DERIVATION_TYPE, deriType);
                                            }
                                        }
                                        break;
                                    }
                                    case STUDY_DELETED: {
                                        break;
                                    }
                                    case REPORT_ACQUISITION: {
                                        // Only each Status id is written. On read the same text is
                                        // passed as both constructor arguments of Status, so any
                                        // second value the original Status held is not preserved.
                                        List<Status> statuses = ((ReportAcquisitionTriggerEvent)triggerEvent).getStatusValues();
                                        if (statuses != null) {
                                            XMLBuilder2 xmlStatusTypes = XmlToolbox.addElement(xmlTriggerEvent, XML_FIELDS.STATUSES);
                                            for (Status status : statuses) {
                                                XmlToolbox.addElement(xmlStatusTypes, XML_FIELDS.STATUS, status.getId());
                                            }
                                        }
                                        break;
                                    }
                                } // switch(eventType)
                            } //for (TriggerEvent triggerEvent : triggerEvents)
                        }
                    } // for (WSOutbound outboundMessage : outboundMessages)
                }
                break;
            }
        }
        
    }
    
    /**
     * Returns a newly built device, choosing the subclass from the type attribute. For every
     * handled type, setCommonData runs before the exclusion check because the id is only known
     * after it. A bad or missing category therefore throws DeviceCategoryException before
     * ExcludeDeviceException can be thrown. The default branch does not consult excludeDeviceIds,
     * so a device of an unhandled type is returned even when its id is on the list.
     */
    public static BaseDevice readDeviceXmlData(Node xmlDevice, 
            Map<Integer, DeviceCategoryEntity> mappedCategories,
            List<String> excludeDeviceIds
    ) throws Exception {
        
        // If getByCodeStr returns null, the switch below throws NullPointerException, as Java does
        // for a switch on a null enum.
        DeviceType type = DeviceType.getByCodeStr(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.TYPE));
        
        switch (type) {
            case BACKUP_SOURCE:
            case BACKUP_TARGET:
            case MEDIA_CREATOR:
            case MEDIA_PACS:
            case CHILD:
            case PARENT:
            case DICOM: {
                // The DeviceType is passed in so one DicomDevice class can represent all seven
                // types grouped in this case.
                DicomDevice device = new DicomDevice(type);
                setCommonData(xmlDevice, device, mappedCategories);
                // excludeDeviceIds is used without a null check, so callers pass an empty list
                // rather than null when nothing is excluded.
                if (excludeDeviceIds.contains(device.getId())) {
                    throw new ExcludeDeviceException(device.getId());
                }
                device.setAeTitle(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.AE_TITLE));
                device.setRecvTo(XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RECV_TO));
                device.setSendTo(XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.SEND_TO));
                
                // Every resource key is put into the map, whatever getIntAttr returns for it,
                // including when the attribute is absent.
                device.getResources().put(DicomResourceType.RESOURCE_NO, XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RESOURCE_NO));
                device.getResources().put(DicomResourceType.RESOURCE_DICOM, XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RESOURCE_DICOM));
                device.getResources().put(DicomResourceType.RESOURCE_HTTP, XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RESOURCE_HTTP));
                device.getResources().put(DicomResourceType.RESOURCE_REG, XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RESOURCE_REG));
                device.getResources().put(DicomResourceType.RESOURCE_DBREG, XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RESOURCE_DBREG));
                
                // Services are added to the set returned by the getter. The device keeps the
                // parsed values only because that set is the device's own collection, as the code
                // assumes.
                Set<DicomService> services = device.getServices();
                XmlToolbox.forEachChild(XmlToolbox.child(xmlDevice, XML_FIELDS.SERVICES), XML_FIELDS.SERVICE, (n) -> {
                    services.add(DicomService.getByServiceCode(XmlToolbox.getText(n)));
                });
                
                DicomConfig dicomConf = device.getDicomConf();
                // All dicomconfig settings are read as attributes of this single child. hardedit
                // goes through AutoYesNo.getByString, and the transfer syntax goes through
                // TransferSyntax.getBySetting, matching what the writer stored.
                Node xmlDicomConfig = XmlToolbox.child(xmlDevice, XML_FIELDS.DICOM_CONFIG);
                dicomConf.setPreferredTS(TransferSyntax.getBySetting(XmlToolbox.getAttr(xmlDicomConfig, XML_FIELDS.TRANSFER_SYNTAX)));
                dicomConf.setStorescuFlags(XmlToolbox.getAttr(xmlDicomConfig, XML_FIELDS.STORESCU_FLAGE));
                dicomConf.setCaseInsensitive(XmlToolbox.getBoolAttr(xmlDicomConfig, XML_FIELDS.CASE_INSENEITIVE));
                dicomConf.setEmptyMatching(XmlToolbox.getBoolAttr(xmlDicomConfig, XML_FIELDS.EMPTY_MATCHING));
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
                
                // Same in-place pattern as services: each sopclass element becomes a
                // DeviceSopClass built from its uid and name attributes and appended to the
                // device's list.
                List<DeviceSopClass> sops = device.getSopClasses();
                XmlToolbox.forEachChild(XmlToolbox.child(xmlDevice, XML_FIELDS.SOP_CLASSES), XML_FIELDS.SOP_CLASS, (n) -> {
                    sops.add(new DeviceSopClass(XmlToolbox.getAttr(n, XML_FIELDS.UID), XmlToolbox.getAttr(n, XML_FIELDS.NAME)));
                });
                
                // Each of these fields is the text of a same-named child element, mirroring the
                // elements written at the end of the DICOM branch of writeDeviceXmlData.
                device.setDrcMapping(XmlToolbox.getText(XmlToolbox.child(xmlDevice, XML_FIELDS.DRC_MAP)));
                device.setDrcMappingOut(XmlToolbox.getText(XmlToolbox.child(xmlDevice, XML_FIELDS.DRC_MAPOUT)));
                device.setQRFilter(XmlToolbox.getText(XmlToolbox.child(xmlDevice, XML_FIELDS.QR_FILTER)));
                device.setRedirUrl(XmlToolbox.getText(XmlToolbox.child(xmlDevice, XML_FIELDS.REDIR_URL)));
                device.setRestOfConfig(XmlToolbox.getText(XmlToolbox.child(xmlDevice, XML_FIELDS.REST_CONF)));
                device.setRedirProt(XmlToolbox.getText(XmlToolbox.child(xmlDevice, XML_FIELDS.REDIR_PORT)));
                return device;
            } // case DICOM
            case VIEWER: {
                // A viewer needs nothing beyond the common data and the workstation id attribute.
                ViewerDevice device = new ViewerDevice();
                setCommonData(xmlDevice, device, mappedCategories);
                if (excludeDeviceIds.contains(device.getId())) {
                    throw new ExcludeDeviceException(device.getId());
                }
                device.setStationId(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.WORKSTATION_ID));
                return device;
            }
            case WEB_SERVICE: {
                // Web service devices read their scalar attributes first, then rebuild the
                // outbound message tree into a local list.
                WebserviceDevice device = new WebserviceDevice();
                setCommonData(xmlDevice, device, mappedCategories);
                if (excludeDeviceIds.contains(device.getId())) {
                    throw new ExcludeDeviceException(device.getId());
                }
                device.setUrl(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.URL));
                device.setUser(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.USER));
                device.setIpRange(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.IPRANGE));
                
                // The boolean, the identifier type parsed by PriorIdentifierType.valueOfConfig and
                // the integer threshold are set together through one call.
                device.setPriorRelevancy(XmlToolbox.getBoolAttr(xmlDevice, XML_FIELDS.PRIOR_RELEVANCY),
                        PriorIdentifierType.valueOfConfig(XmlToolbox.getAttr(xmlDevice, XML_FIELDS.PRIOR_ID_TYPE)),
                        XmlToolbox.getIntAttr(xmlDevice, XML_FIELDS.RELEVANCY_TRESHOLD));
                
                // Messages are collected here and handed to the device only at the end, and only
                // if at least one survived.
                List<WSOutbound> outboundMessages = new ArrayList<>();
                
                XmlToolbox.forEachChild(XmlToolbox.child(xmlDevice, XML_FIELDS.OUTBOUND_MESSAGES), XML_FIELDS.OUTBOUND_MESSAGE, (xmlOutboundMessage) -> {
                    // String -> WSMessageType
                    String messageType = XmlToolbox.getAttr(xmlOutboundMessage, XML_FIELDS.MESSAGE_TYPE);
                    // skip messages whose type is not recognized
                    WSMessageType msgType = WSMessageType.valueOfConfig(messageType);
                    // Returning from the lambda skips just this outboundmessage; forEachChild goes
                    // on with the next one.
                    if (msgType == null) {
                        return;
                    }
                    
                    WSOutbound wsOutbound = new WSOutbound(msgType);
                    // Each triggerevent element becomes the TriggerEvent subclass for its
                    // eventtype and is added to wsOutbound. An event type with no case adds
                    // nothing.
                    XmlToolbox.forEachChild(XmlToolbox.child(xmlOutboundMessage, XML_FIELDS.TRIGGER_EVENTS), XML_FIELDS.TRIGGER_EVENT, (xmlTriggerEvent) -> {
                        WSEventType eventType = WSEventType.valueOfConfig(XmlToolbox.getAttr(xmlTriggerEvent, XML_FIELDS.EVENT_TYPE));
                        switch (eventType) {
                            case STUDY_ACQUISITION: {
                                StudyAcquisitionTriggerEvent triggerEvent = new StudyAcquisitionTriggerEvent();
                                Set<AcquisitionType> acqTypes = triggerEvent.getAcquisitionTypes();
                                // Each acquisitiontype text is converted with valueOfConfig and
                                // added to the event's own set, so duplicate texts collapse to one
                                // entry.
                                XmlToolbox.forEachChild(XmlToolbox.child(xmlTriggerEvent, XML_FIELDS.ACQUISITION_TYPES), XML_FIELDS.ACQUISITION_TYPE, (n) -> {
                                    acqTypes.add(AcquisitionType.valueOfConfig(XmlToolbox.getText(n)));
                                });
                                wsOutbound.addTriggerEvent(triggerEvent);
                                break;
                            }
                            case STUDY_CORRECTED: {
                                StudyCorrectedTriggerEvent triggerEvent = new StudyCorrectedTriggerEvent();
                                Set<CorrectionType> corrTypes = triggerEvent.getCorrectionTypes();
                                XmlToolbox.forEachChild(XmlToolbox.child(xmlTriggerEvent, XML_FIELDS.CORRECTION_TYPES), XML_FIELDS.CORRECTION_TYPE, (n) -> {
                                    corrTypes.add(CorrectionType.valueOfConfig(XmlToolbox.getText(n)));
                                });
                                wsOutbound.addTriggerEvent(triggerEvent);
                                break;
                            }
                            case STUDY_DERIVED: {
                                DerivationTriggerEvent triggerEvent = new DerivationTriggerEvent();
                                Set<DerivationType> deriTypes = triggerEvent.getDerivationTypes();
                                XmlToolbox.forEachChild(XmlToolbox.child(xmlTriggerEvent, XML_FIELDS.DERIVATION_TYPES), XML_FIELDS.DERIVATION_TYPE, (n) -> {
                                    deriTypes.add(DerivationType.valueOfConfig(XmlToolbox.getText(n)));
                                });
                                wsOutbound.addTriggerEvent(triggerEvent);
                                break;
                            }
                            // A deleted-study event has no child data to read, but it still counts
                            // as a trigger event for the emptiness check below.
                            case STUDY_DELETED: {
                                StudyDeletedTriggerEvent triggerEvent = new StudyDeletedTriggerEvent();
                                wsOutbound.addTriggerEvent(triggerEvent);
                                break;
                            }
                            case REPORT_ACQUISITION: {
                                ReportAcquisitionTriggerEvent triggerEvent = new ReportAcquisitionTriggerEvent();
                                List<Status> statuses = triggerEvent.getStatusValues();
                                // The status text serves as both arguments of Status, since the
                                // writer stores only the id.
                                XmlToolbox.forEachChild(XmlToolbox.child(xmlTriggerEvent, XML_FIELDS.STATUSES), XML_FIELDS.STATUS, (n) -> {
                                    String status = XmlToolbox.getText(n);
                                    statuses.add(new Status(status, status));
                                });
                                wsOutbound.addTriggerEvent(triggerEvent);
                                break;
                            }
                        }
                    });
                    // A message whose triggerevents element is empty, or whose events all fall
                    // outside the switch, is dropped. For example, a message with messagetype set
                    // and no triggerevent children adds nothing to outboundMessages.
                    if (!wsOutbound.getTriggerEvents().isEmpty()) {
                        outboundMessages.add(wsOutbound);
                    }
                });
                
                // When no message survives, setOutboundMessages is never called, so the device
                // keeps whatever outbound list its constructor set up.
                if (!outboundMessages.isEmpty()) {
                    device.setOutboundMessages(outboundMessages);
                }
                return device;
            }
            case UNKNOWN: {
                // An UNKNOWN device holds only the common data, but unlike the default branch it
                // still honours the exclusion list.
                UnknownDevice device = new UnknownDevice();
                setCommonData(xmlDevice, device, mappedCategories);
                if (excludeDeviceIds.contains(device.getId())) {
                    throw new ExcludeDeviceException(device.getId());
                }
                return device;
            }
            // Any type not matched above is read as an UnknownDevice with common data only, and
            // its id is not checked against excludeDeviceIds.
            default: {
                UnknownDevice device = new UnknownDevice();
                setCommonData(xmlDevice, device, mappedCategories);
                return device;
            }
        } // switch(type){}
        
    }
    
    /**
     * Fills the fields every device subtype shares: id, hostname, port, protocol and category.
     * Callers rely on the id being set here before they run their exclusion check. An unknown or
     * missing category name makes this throw DeviceCategoryException from getDeviceCategory.
     */
    public static void setCommonData(Node node, BaseDevice device, 
            Map<Integer, DeviceCategoryEntity> mappedCategories) throws Exception {
        device.setId(XmlToolbox.getAttr(node, XML_FIELDS.ID));
        device.setHostname(XmlToolbox.getAttr(node, XML_FIELDS.HOSTNAME));
        device.setPort(XmlToolbox.getIntAttr(node, XML_FIELDS.PORT));
        // The protocol attribute is stored as a code and mapped through DeviceProtocols.getByCode.
        device.setProtocol(DeviceProtocols.getByCode(XmlToolbox.getAttr(node, XML_FIELDS.PROTOCOL)));
        
        String catName = XmlToolbox.getAttr(node, XML_FIELDS.CATEGORY_NAME);
        device.setCategory(Xmlize.getDeviceCategory(mappedCategories, catName));
    }
    
    /**
     * Finds the entity by linear search over the map values, comparing names with equals. If two
     * entities share a name, the first one in the map's iteration order wins. A null name, or a
     * name that matches no entity, throws DeviceCategoryException. The result is a new Category
     * filled from the entity rather than the entity itself.
     */
    public static Category getDeviceCategory(Map<Integer, DeviceCategoryEntity> allCategs, String catName) throws DeviceCategoryException {
        if (catName == null) {
            throw new DeviceCategoryException(catName);
        }
        DeviceCategoryEntity catEntity = null;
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
        // Parent fields are set only when the parent id is non-null and also present in allCategs.
        // With parentId 7 and no key 7 in the map, the category is returned without a parent name
        // or id.
        if (catEntity.getParentId() != null && allCategs.containsKey(catEntity.getParentId())) {
            DeviceCategoryEntity parent = allCategs.get(catEntity.getParentId());
            categ.setParentId(parent.getId());
            categ.setParentName(parent.getName());
        }
        // The entity stores resourceNo as a string: "12" becomes 12, while "abc" or null becomes
        // null.
        categ.setResourceNo(strToInt(catEntity.getResourceNo()));
        return categ;
    }
    
    /**
     * Integer.valueOf does not trim its input, so " 5" also yields null; any value that does not
     * parse is reported as null rather than as an exception.
     */
    private static Integer strToInt(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) { // includes null input
        }
        return null;
    }
}
