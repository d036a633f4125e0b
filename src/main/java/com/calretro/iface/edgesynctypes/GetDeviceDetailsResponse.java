package com.calretro.iface.edgesynctypes;

import com.calretro.iface.types.GenericResponse;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "id", "hostname", "hostIp", "port",
        "protocol", "type", "category", "down", "services", "user",
        "mountMapping", "deviceType", "stationId", "url", "ipRange",
        "priorRelevancy", "allReport", "priorIdType", "relevancyThreshold",
        "outboundMessages", "recvTo", "sendTo", "resources", "aeTitle",
        "dicomConf", "sopClasses", "drcMapping", "redirUrl", "redirProt",
        "restOfConfig", "mqrFilter", "drcMappingOut", "relpriInbound",
        "relpriOutbound", "optionIgnoreAEConflict" })
@XmlRootElement(name = "GetDeviceDetailsResponse")
public class GetDeviceDetailsResponse extends GenericResponse {

    // Required elements may still be null in Java; the setters do no checks.
    @XmlElement(required = true)
    protected String id;
    @XmlElement(required = true)
    protected String hostname;
    @XmlElement(required = true)
    protected String hostIp;
    // Primitive int, so an absent element reads as 0 and cannot be told from an explicit zero.
    protected int port;
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected DeviceProtocols protocol;
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected DeviceType type;
    // Category is a complex type defined elsewhere in this package and is marshalled as a nested
    // element.
    @XmlElement(required = true)
    protected Category category;
    // Primitive boolean: absent reads as false.
    protected boolean down;
    // Each service is its own repeated element holding the enum name.
    @XmlSchemaType(name = "string")
    protected List<DicomService> services;
    protected String user;
    protected List<StringKeyValuePair> mountMapping;
    @XmlElement(required = true)
    protected String deviceType;
    @XmlElement(required = true)
    protected String stationId;
    @XmlElement(required = true)
    protected String url;
    @XmlElement(required = true)
    protected String ipRange;
    protected boolean priorRelevancy;
    protected boolean allReport;
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected PriorIdentifierType priorIdType;
    // The schema default of 50 is not set by this Java field; a freshly built object holds 0 until
    // set.
    @XmlElement(defaultValue = "50")
    protected int relevancyThreshold;
    protected List<WSOutbound> outboundMessages;
    // Wrapper type, so absent stays null, unlike the primitive port and threshold.
    protected Integer recvTo;
    protected Integer sendTo;
    protected List<KeyValuePair> resources;
    @XmlElement(required = true)
    protected String aeTitle;
    @XmlElement(required = true)
    protected DicomConfig dicomConf;
    protected List<DeviceSopClass> sopClasses;
    @XmlElement(required = true)
    protected String drcMapping;
    @XmlElement(required = true)
    protected String redirUrl;
    @XmlElement(required = true)
    protected String redirProt;
    @XmlElement(required = true)
    protected String restOfConfig;
    // The XML element name differs from the field name; renaming the field leaves the wire name
    // unchanged, but changing this name breaks peers.
    @XmlElement(name = "m_QRFilter", required = true)
    protected String mqrFilter;
    @XmlElement(required = true)
    protected String drcMappingOut;
    protected Integer relpriInbound;
    protected Integer relpriOutbound;
    // Primitive boolean, so absent reads as false.
    protected boolean optionIgnoreAEConflict;

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the hostname property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Sets the value of the hostname property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setHostname(String value) {
        this.hostname = value;
    }

    /**
     * Gets the value of the hostIp property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getHostIp() {
        return hostIp;
    }

    /**
     * Sets the value of the hostIp property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setHostIp(String value) {
        this.hostIp = value;
    }

    /**
     * Gets the value of the port property.
     * 
     */
    public int getPort() {
        // Returns 0 when the port element was absent.
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     */
    public void setPort(int value) {
        this.port = value;
    }

    /**
     * Gets the value of the protocol property.
     * 
     * @return possible object is {@link DeviceProtocols }
     * 
     */
    public DeviceProtocols getProtocol() {
        return protocol;
    }

    /**
     * Sets the value of the protocol property.
     * 
     * @param value
     *            allowed object is {@link DeviceProtocols }
     * 
     */
    public void setProtocol(DeviceProtocols value) {
        this.protocol = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is {@link DeviceType }
     * 
     */
    public DeviceType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *            allowed object is {@link DeviceType }
     * 
     */
    public void setType(DeviceType value) {
        this.type = value;
    }

    /**
     * Gets the value of the category property.
     * 
     * @return possible object is {@link Category }
     * 
     */
    public Category getCategory() {
        return category;
    }

    /**
     * Sets the value of the category property.
     * 
     * @param value
     *            allowed object is {@link Category }
     * 
     */
    public void setCategory(Category value) {
        this.category = value;
    }

    /**
     * Gets the value of the down property.
     * 
     */
    public boolean isDown() {
        // False both when the element was absent and when it was explicitly false.
        return down;
    }

    /**
     * Sets the value of the down property.
     * 
     */
    public void setDown(boolean value) {
        this.down = value;
    }

    /**
     * Gets the value of the services property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the services property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getServices().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DicomService }
     * 
     * 
     */
    public List<DicomService> getServices() {
        // Created lazily so the getter never returns null; an empty list is written as no
        // elements.
        if (services == null) {
            services = new ArrayList<DicomService>();
        }
        return this.services;
    }

    /**
     * Gets the value of the user property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setUser(String value) {
        this.user = value;
    }

    /**
     * Gets the value of the mountMapping property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the mountMapping property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getMountMapping().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link StringKeyValuePair }
     * 
     * 
     */
    public List<StringKeyValuePair> getMountMapping() {
        // Never null; adding to the returned list changes this object.
        if (mountMapping == null) {
            mountMapping = new ArrayList<StringKeyValuePair>();
        }
        return this.mountMapping;
    }

    /**
     * Gets the value of the deviceType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Sets the value of the deviceType property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDeviceType(String value) {
        this.deviceType = value;
    }

    /**
     * Gets the value of the stationId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStationId() {
        return stationId;
    }

    /**
     * Sets the value of the stationId property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setStationId(String value) {
        this.stationId = value;
    }

    /**
     * Gets the value of the url property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setUrl(String value) {
        this.url = value;
    }

    /**
     * Gets the value of the ipRange property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getIpRange() {
        return ipRange;
    }

    /**
     * Sets the value of the ipRange property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setIpRange(String value) {
        this.ipRange = value;
    }

    /**
     * Gets the value of the priorRelevancy property.
     * 
     */
    public boolean isPriorRelevancy() {
        return priorRelevancy;
    }

    /**
     * Sets the value of the priorRelevancy property.
     * 
     */
    public void setPriorRelevancy(boolean value) {
        this.priorRelevancy = value;
    }

    /**
     * Gets the value of the allReport property.
     * 
     */
    public boolean isAllReport() {
        return allReport;
    }

    /**
     * Sets the value of the allReport property.
     * 
     */
    public void setAllReport(boolean value) {
        this.allReport = value;
    }

    /**
     * Gets the value of the priorIdType property.
     * 
     * @return possible object is {@link PriorIdentifierType }
     * 
     */
    public PriorIdentifierType getPriorIdType() {
        return priorIdType;
    }

    /**
     * Sets the value of the priorIdType property.
     * 
     * @param value
     *            allowed object is {@link PriorIdentifierType }
     * 
     */
    public void setPriorIdType(PriorIdentifierType value) {
        this.priorIdType = value;
    }

    /**
     * Gets the value of the relevancyThreshold property.
     * 
     */
    public int getRelevancyThreshold() {
        // Holds 0, not 50, unless set or read from XML carrying a value.
        return relevancyThreshold;
    }

    /**
     * Sets the value of the relevancyThreshold property.
     * 
     */
    public void setRelevancyThreshold(int value) {
        this.relevancyThreshold = value;
    }

    /**
     * Gets the value of the outboundMessages property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the outboundMessages property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getOutboundMessages().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link WSOutbound }
     * 
     * 
     */
    public List<WSOutbound> getOutboundMessages() {
        // Lazily created; the returned list is the stored one, not a copy.
        if (outboundMessages == null) {
            outboundMessages = new ArrayList<WSOutbound>();
        }
        return this.outboundMessages;
    }

    /**
     * Gets the value of the recvTo property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getRecvTo() {
        return recvTo;
    }

    /**
     * Sets the value of the recvTo property.
     * 
     * @param value
     *            allowed object is {@link Integer }
     * 
     */
    public void setRecvTo(Integer value) {
        this.recvTo = value;
    }

    /**
     * Gets the value of the sendTo property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getSendTo() {
        return sendTo;
    }

    /**
     * Sets the value of the sendTo property.
     * 
     * @param value
     *            allowed object is {@link Integer }
     * 
     */
    public void setSendTo(Integer value) {
        this.sendTo = value;
    }

    /**
     * Gets the value of the resources property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the resources property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getResources().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link KeyValuePair }
     * 
     * 
     */
    public List<KeyValuePair> getResources() {
        // Never returns null; an empty list and a missing element look the same.
        if (resources == null) {
            resources = new ArrayList<KeyValuePair>();
        }
        return this.resources;
    }

    /**
     * Gets the value of the aeTitle property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAeTitle() {
        return aeTitle;
    }

    /**
     * Sets the value of the aeTitle property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setAeTitle(String value) {
        this.aeTitle = value;
    }

    /**
     * Gets the value of the dicomConf property.
     * 
     * @return possible object is {@link DicomConfig }
     * 
     */
    public DicomConfig getDicomConf() {
        return dicomConf;
    }

    /**
     * Sets the value of the dicomConf property.
     * 
     * @param value
     *            allowed object is {@link DicomConfig }
     * 
     */
    public void setDicomConf(DicomConfig value) {
        this.dicomConf = value;
    }

    /**
     * Gets the value of the sopClasses property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the sopClasses property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getSopClasses().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DeviceSopClass }
     * 
     * 
     */
    public List<DeviceSopClass> getSopClasses() {
        // Lazily created; callers fill it in place since there is no setter.
        if (sopClasses == null) {
            sopClasses = new ArrayList<DeviceSopClass>();
        }
        return this.sopClasses;
    }

    /**
     * Gets the value of the drcMapping property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDrcMapping() {
        return drcMapping;
    }

    /**
     * Sets the value of the drcMapping property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDrcMapping(String value) {
        this.drcMapping = value;
    }

    /**
     * Gets the value of the redirUrl property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRedirUrl() {
        return redirUrl;
    }

    /**
     * Sets the value of the redirUrl property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRedirUrl(String value) {
        this.redirUrl = value;
    }

    /**
     * Gets the value of the redirProt property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRedirProt() {
        return redirProt;
    }

    /**
     * Sets the value of the redirProt property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRedirProt(String value) {
        this.redirProt = value;
    }

    /**
     * Gets the value of the restOfConfig property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRestOfConfig() {
        return restOfConfig;
    }

    /**
     * Sets the value of the restOfConfig property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setRestOfConfig(String value) {
        this.restOfConfig = value;
    }

    /**
     * Gets the value of the mqrFilter property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMQRFilter() {
        // Accessor names use MQR in upper case while the XML element is m_QRFilter.
        return mqrFilter;
    }

    /**
     * Sets the value of the mqrFilter property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMQRFilter(String value) {
        this.mqrFilter = value;
    }

    /**
     * Gets the value of the drcMappingOut property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDrcMappingOut() {
        return drcMappingOut;
    }

    /**
     * Sets the value of the drcMappingOut property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDrcMappingOut(String value) {
        this.drcMappingOut = value;
    }

    /**
     * Gets the value of the relpriInbound property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getRelpriInbound() {
        // Null when absent, so unbox only after a null check.
        return relpriInbound;
    }

    /**
     * Sets the value of the relpriInbound property.
     * 
     * @param value
     *            allowed object is {@link Integer }
     * 
     */
    public void setRelpriInbound(Integer value) {
        this.relpriInbound = value;
    }

    /**
     * Gets the value of the relpriOutbound property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getRelpriOutbound() {
        return relpriOutbound;
    }

    /**
     * Sets the value of the relpriOutbound property.
     * 
     * @param value
     *            allowed object is {@link Integer }
     * 
     */
    public void setRelpriOutbound(Integer value) {
        this.relpriOutbound = value;
    }

    /**
     * Gets the value of the optionIgnoreAEConflict property.
     * 
     */
    public boolean isOptionIgnoreAEConflict() {
        return optionIgnoreAEConflict;
    }

    /**
     * Sets the value of the optionIgnoreAEConflict property.
     * 
     */
    public void setOptionIgnoreAEConflict(boolean value) {
        this.optionIgnoreAEConflict = value;
    }

}
