package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder fixes the element sequence; reordering these names changes the marshalled XML and can
 * break readers that expect a sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"identifiers", "mediaType", "compression", "includeReport", "addViewer", "user",
	"overwriteTag", "context"
})
@XmlRootElement(name = "CreateDicomMediaRequest")
public class CreateDicomMediaRequest {
	
	/**
	 * List of DICOM entities referenced
	 */
    @XmlElement(name = "Identifiers", required = true)
    protected List<InstanceIdentifierType> identifiers;
    /**
     * Media type
     */
    @XmlElement(name = "MediaType", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String mediaType;
    /**
     * Compression type
     */
    @XmlElement(name = "Compression", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String compression;
    /**
     * Specifies whether related reports should be included in the DICOM media.
     */
    @XmlElement(name = "IncludeReport", defaultValue = "AUTO")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String includeReport;
    /**
     * Add DICOM media viewer software to DICOM media
     */
    @XmlElement(name = "AddViewer", defaultValue = "false")
    protected Boolean addViewer;
    // Optional; stays null when not supplied.
    @XmlElement(name = "User")
    protected String user;
    
    /**
     * List of DICOM tags to overwrite.
     */
    @XmlElement(name = "OverwriteTag")
    protected List<TagValuePairType> overwriteTag;
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * Gets the value of the identifiers property.
     * 
     */
    public List<InstanceIdentifierType> getIdentifiers() {
        // Lazily created so callers never see null; there is no setter, so entries are added to
        // the returned live list.
        if (identifiers == null) {
            identifiers = new ArrayList<InstanceIdentifierType>();
        }
        return this.identifiers;
    }

    /**
     * Gets the value of the mediaType property.
     * 
     */
    public String getMediaType() {
        return mediaType;
    }

    /**
     * Sets the value of the mediaType property.
     * 
     */
    public void setMediaType(String value) {
        this.mediaType = value;
    }

    /**
     * Gets the value of the compression property.
     * 
     */
    public String getCompression() {
        return compression;
    }

    /**
     * Sets the value of the compression property.
     * 
     */
    public void setCompression(String value) {
        this.compression = value;
    }

    /**
     * Gets the value of the includeReport property.
     * 
     */
    public String getIncludeReport() {
        return includeReport;
    }

    /**
     * Sets the value of the includeReport property.
     * 
     */
    public void setIncludeReport(String value) {
        this.includeReport = value;
    }

    /**
     * Gets the value of the addViewer property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isAddViewer() {
        // Can return null; treat null as the schema default of false explicitly.
        return addViewer;
    }

    /**
     * Sets the value of the addViewer property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setAddViewer(Boolean value) {
        this.addViewer = value;
    }

    /**
     * Gets the value of the user property.
     * 
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     * 
     */
    public void setUser(String value) {
        this.user = value;
    }

    /**
     * Gets the value of the overwriteTag property.
     * 
     */
    public List<TagValuePairType> getOverwriteTag() {
        // Same lazy creation as the identifiers list; an absent element yields an empty list.
        if (overwriteTag == null) {
            overwriteTag = new ArrayList<TagValuePairType>();
        }
        return this.overwriteTag;
    }

    /**
     * Gets the value of the context property.
     * 
     */
    public MessageContextType getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     * 
     */
    public void setContext(MessageContextType value) {
        this.context = value;
    }

}
