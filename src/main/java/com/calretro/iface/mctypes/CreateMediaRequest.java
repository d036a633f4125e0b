package com.calretro.iface.mctypes;

import com.calretro.iface.types.InstanceIdentifierType;
import com.calretro.iface.types.RequestBase;
import com.calretro.iface.types.TagValuePairType;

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
 * <p>Java class for anonymous complex type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "identifiers",
    "mediaType",
    "compression",
    "includeReport",
    "addViewer",
    "user",
    "coercion"
})
@XmlRootElement(name = "CreateMediaRequest")
public class CreateMediaRequest
    extends RequestBase
{

    // There is no setter, so the list is filled through getIdentifiers(). When the element is
    // absent it reads back as an empty list, never null.
    @XmlElement(name = "Identifiers", required = true)
    protected List<InstanceIdentifierType> identifiers;
    // CollapsedStringAdapter trims the value and collapses inner whitespace runs, so " DVD  x "
    // becomes "DVD x".
    @XmlElement(name = "MediaType", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String mediaType;
    @XmlElement(name = "Compression", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String compression;
    // The schema default "AUTO" applies only to an element that is present but empty. When
    // IncludeReport is omitted, this field stays null.
    @XmlElement(name = "IncludeReport", defaultValue = "AUTO")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String includeReport;
    // The same applies here: when AddViewer is absent, the field is null rather than false, so
    // callers must handle a null Boolean.
    @XmlElement(name = "AddViewer", defaultValue = "false")
    protected Boolean addViewer;
    // User is a plain string with no token adapter, so its whitespace is kept exactly as sent.
    @XmlElement(name = "User")
    protected String user;
    // Optional block. A null value means no tag overwrites and no coercion rules were sent.
    @XmlElement(name = "Coercion")
    protected Coercion coercion;

    /**
     * Gets the value of the identifiers property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the identifiers property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getIdentifiers().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InstanceIdentifierType }
     * 
     * 
     */
    public List<InstanceIdentifierType> getIdentifiers() {
        // Created lazily, so an absent element and an empty element both read back as an empty
        // list.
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
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAddViewer() {
        return addViewer;
    }

    /**
     * Sets the value of the addViewer property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAddViewer(Boolean value) {
        this.addViewer = value;
    }

    /**
     * Gets the value of the user property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUser(String value) {
        this.user = value;
    }

    /**
     * Gets the value of the coercion property.
     * 
     * @return
     *     possible object is
     *     {@link Coercion }
     *     
     */
    public Coercion getCoercion() {
        return coercion;
    }

    /**
     * Sets the value of the coercion property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coercion }
     *     
     */
    public void setCoercion(Coercion value) {
        this.coercion = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "overwriteTag",
        "coercionRules"
    })
    public static class Coercion {

        @XmlElement(name = "OverwriteTag")
        protected List<TagValuePairType> overwriteTag;
        @XmlElement(name = "CoercionRules")
        protected String coercionRules;

        /**
         * Gets the value of the overwriteTag property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the overwriteTag property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getOverwriteTag().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link TagValuePairType }
         * 
         * 
         */
        public List<TagValuePairType> getOverwriteTag() {
            // Created lazily, so a caller never gets null from this getter.
            if (overwriteTag == null) {
                overwriteTag = new ArrayList<TagValuePairType>();
            }
            return this.overwriteTag;
        }

        /**
         * Gets the value of the coercionRules property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCoercionRules() {
            return coercionRules;
        }

        /**
         * Sets the value of the coercionRules property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCoercionRules(String value) {
            this.coercionRules = value;
        }

    }

}
