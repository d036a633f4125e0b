package com.calretro.iface.mctypes;

import com.calretro.iface.types.FieldListType;
import com.calretro.iface.types.FieldSortModeListType;
import com.calretro.iface.types.FilterListType;
import com.calretro.iface.types.RequestBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "options",
    "fields",
    "filters",
    "sorts",
    "limitResults"
})
@XmlRootElement(name = "MediaQueryRequest")
public class MediaQueryRequest
    extends RequestBase
{

    // When Options is null, both flags are treated as false by MediaQuery.
    @XmlElement(name = "Options")
    protected Options options;
    // Required in the schema. A null value is passed to processFields unchanged.
    @XmlElement(name = "Fields", required = true)
    protected FieldListType fields;
    // Filters and sorts are optional, and a null value reaches QueryTable as null.
    @XmlElement(name = "Filters")
    protected FilterListType filters;
    @XmlElement(name = "Sorts")
    protected FieldSortModeListType sorts;
    // A null value is passed straight to processLimits. This class applies no bound of its own.
    @XmlElement(name = "LimitResults")
    protected Integer limitResults;

    /**
     * Gets the value of the options property.
     * 
     * @return
     *     possible object is
     *     {@link Options }
     *     
     */
    public Options getOptions() {
        return options;
    }

    /**
     * Sets the value of the options property.
     * 
     * @param value
     *     allowed object is
     *     {@link Options }
     *     
     */
    public void setOptions(Options value) {
        this.options = value;
    }

    /**
     * Gets the value of the fields property.
     * 
     * @return
     *     possible object is
     *     {@link FieldListType }
     *     
     */
    public FieldListType getFields() {
        return fields;
    }

    /**
     * Sets the value of the fields property.
     * 
     * @param value
     *     allowed object is
     *     {@link FieldListType }
     *     
     */
    public void setFields(FieldListType value) {
        this.fields = value;
    }

    /**
     * Gets the value of the filters property.
     * 
     * @return
     *     possible object is
     *     {@link FilterListType }
     *     
     */
    public FilterListType getFilters() {
        return filters;
    }

    /**
     * Sets the value of the filters property.
     * 
     * @param value
     *     allowed object is
     *     {@link FilterListType }
     *     
     */
    public void setFilters(FilterListType value) {
        this.filters = value;
    }

    /**
     * Gets the value of the sorts property.
     * 
     * @return
     *     possible object is
     *     {@link FieldSortModeListType }
     *     
     */
    public FieldSortModeListType getSorts() {
        return sorts;
    }

    /**
     * Sets the value of the sorts property.
     * 
     * @param value
     *     allowed object is
     *     {@link FieldSortModeListType }
     *     
     */
    public void setSorts(FieldSortModeListType value) {
        this.sorts = value;
    }

    /**
     * Gets the value of the limitResults property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getLimitResults() {
        return limitResults;
    }

    /**
     * Sets the value of the limitResults property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setLimitResults(Integer value) {
        this.limitResults = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;all>
     *         &lt;element name="AllowRestrictedQueries" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
     *         &lt;element name="IncludeDeleted" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
     *       &lt;/all>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Options {

        // The default only applies to an element that is present but empty. An absent element
        // leaves the field null, which MediaQuery treats as false.
        @XmlElement(name = "AllowRestrictedQueries", defaultValue = "false")
        protected Boolean allowRestrictedQueries;
        @XmlElement(name = "IncludeDeleted", defaultValue = "false")
        protected Boolean includeDeleted;

        /**
         * Gets the value of the allowRestrictedQueries property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isAllowRestrictedQueries() {
            return allowRestrictedQueries;
        }

        /**
         * Sets the value of the allowRestrictedQueries property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setAllowRestrictedQueries(Boolean value) {
            this.allowRestrictedQueries = value;
        }

        /**
         * Gets the value of the includeDeleted property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isIncludeDeleted() {
            return includeDeleted;
        }

        /**
         * Sets the value of the includeDeleted property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setIncludeDeleted(Boolean value) {
            this.includeDeleted = value;
        }

    }

}
