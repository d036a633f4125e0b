package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for ReportRecordType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportRecordType", propOrder = {
    "keyImage"
})
public class ReportRecordType
    extends RecordType
{

    // Optional and repeatable, and marshalled after the inherited Field elements.
    @XmlElement(name = "KeyImage")
    protected List<KeyImage> keyImage;

    /**
     * Gets the value of the keyImage property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the keyImage property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getKeyImage().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ReportRecordType.KeyImage }
     * 
     * 
     */
    public List<ReportRecordType.KeyImage> getKeyImage() {
        // Same lazy pattern; additions made through the getter are what get marshalled.
        if (keyImage == null) {
            keyImage = new ArrayList<ReportRecordType.KeyImage>();
        }
        return this.keyImage;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "object",
        "file",
        "frame",
        "reference",
        "downloadUrlBase"
    })
    public static class KeyImage {

        // The token type with CollapsedStringAdapter trims the value and collapses inner
        // whitespace runs to single spaces on unmarshal, so "a  b " reads as "a b".
        @XmlElement(name = "Object", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String object;
        // Unlike Object, this is not collapsed, so its whitespace is kept as sent.
        @XmlElement(name = "File", required = true)
        protected String file;
        // Frame and Reference are primitive ints, so if either element is missing the value reads
        // as 0.
        @XmlElement(name = "Frame")
        protected int frame;
        @XmlElement(name = "Reference")
        protected int reference;
        // Declared as anyURI, but it is held as a String, and JAXB does not check that it is a
        // well-formed URI.
        @XmlElement(name = "DownloadUrlBase", required = true)
        @XmlSchemaType(name = "anyURI")
        protected String downloadUrlBase;

        /**
         * Gets the value of the object property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getObject() {
            return object;
        }

        /**
         * Sets the value of the object property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setObject(String value) {
            this.object = value;
        }

        /**
         * Gets the value of the file property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getFile() {
            return file;
        }

        /**
         * Sets the value of the file property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setFile(String value) {
            this.file = value;
        }

        /**
         * Gets the value of the frame property.
         * 
         */
        public int getFrame() {
            return frame;
        }

        /**
         * Sets the value of the frame property.
         * 
         */
        public void setFrame(int value) {
            this.frame = value;
        }

        /**
         * Gets the value of the reference property.
         * 
         */
        public int getReference() {
            return reference;
        }

        /**
         * Sets the value of the reference property.
         * 
         */
        public void setReference(int value) {
            this.reference = value;
        }

        /**
         * Gets the value of the downloadUrlBase property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDownloadUrlBase() {
            return downloadUrlBase;
        }

        /**
         * Sets the value of the downloadUrlBase property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDownloadUrlBase(String value) {
            this.downloadUrlBase = value;
        }

    }

}
