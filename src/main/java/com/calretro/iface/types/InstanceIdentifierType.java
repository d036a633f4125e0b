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
 * <p>Java class for InstanceIdentifierType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstanceIdentifierType", propOrder = {
        "study",
        "partOfStudy"
})
public class InstanceIdentifierType {

    // Study is required and collapsed. It is the only identifier this type requires, and
    // PartOfStudy narrows it further.
    @XmlElement(name = "Study", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String study;
    // There may be zero or more PartOfStudy entries. An empty list marshals to no elements at all,
    // which is the same as naming the study alone.
    @XmlElement(name = "PartOfStudy")
    protected List<InstanceIdentifierType.PartOfStudy> partOfStudy;

    /**
     * Gets the value of the study property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getStudy() {
        return study;
    }

    /**
     * Sets the value of the study property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setStudy(String value) {
        this.study = value;
    }

    /**
     * Gets the value of the partOfStudy property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the partOfStudy property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPartOfStudy().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InstanceIdentifierType.PartOfStudy }
     */
    public List<InstanceIdentifierType.PartOfStudy> getPartOfStudy() {
        // The list is created on first access, so callers never see null and can add entries to it
        // directly. There is no setter.
        if (partOfStudy == null) {
            partOfStudy = new ArrayList<>();
        }
        return this.partOfStudy;
    }

    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "series",
            "object",
            "file"
    })
    public static class PartOfStudy {

        // All three fields are optional and are written in the order Series, Object, File. Series
        // and Object are collapsed as tokens, while File keeps its whitespace as sent.
        @XmlElement(name = "Series")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String series;
        @XmlElement(name = "Object")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String object;
        @XmlElement(name = "File")
        protected String file;

        /**
         * Gets the value of the series property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getSeries() {
            return series;
        }

        /**
         * Sets the value of the series property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setSeries(String value) {
            this.series = value;
        }

        /**
         * Gets the value of the object property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getObject() {
            return object;
        }

        /**
         * Sets the value of the object property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setObject(String value) {
            this.object = value;
        }

        /**
         * Gets the value of the file property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getFile() {
            return file;
        }

        /**
         * Sets the value of the file property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setFile(String value) {
            this.file = value;
        }

    }

}
