package com.calretro.iface.wormhole;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for ImportStudiesResponse element declaration.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "loadStatus",
    "importResult"
})
@XmlRootElement(name = "ImportStudiesResponse")
public class ImportStudiesResponse
    extends ResponseBase
{

    // ImportStudies sets this only on the resource-check rejection, to HIGH; whitespace is
    // collapsed when the value is read from XML.
    @XmlElement(name = "LoadStatus")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String loadStatus;
    @XmlElement(name = "ImportResult")
    protected List<ImportResult> importResult;

    /**
     * Gets the value of the loadStatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLoadStatus() {
        return loadStatus;
    }

    /**
     * Sets the value of the loadStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLoadStatus(String value) {
        this.loadStatus = value;
    }

    /**
     * Gets the value of the importResult property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the importResult property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getImportResult().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ImportResult }
     * 
     * 
     */
    public List<ImportResult> getImportResult() {
        // Created on first access so results can be appended directly.
        if (importResult == null) {
            importResult = new ArrayList<ImportResult>();
        }
        return this.importResult;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "uid",
        "importStatus"
    })
    public static class ImportResult {

        @XmlElement(name = "Uid", required = true)
        protected String uid;
        // Primitive boolean, so a missing element reads as false.
        @XmlElement(name = "ImportStatus")
        protected boolean importStatus;

        /**
         * Gets the value of the uid property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getUid() {
            return uid;
        }

        /**
         * Sets the value of the uid property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setUid(String value) {
            this.uid = value;
        }

        /**
         * Gets the value of the importStatus property.
         * 
         */
        public boolean isImportStatus() {
            return importStatus;
        }

        /**
         * Sets the value of the importStatus property.
         * 
         */
        public void setImportStatus(boolean value) {
            this.importStatus = value;
        }

    }

}
