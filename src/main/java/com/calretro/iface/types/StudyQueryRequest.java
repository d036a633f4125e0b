package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "options",
    "tableName",
    "fields",
    "filters",
    "sorts",
    "limitResults",
    "context"
})
@XmlRootElement(name = "StudyQueryRequest")
public class StudyQueryRequest {

    // Root element StudyQueryRequest with an anonymous type; children must appear in the order
    // Options, TableName, Fields, Filters, Sorts, LimitResults, Context.
    @XmlElement(name = "Options")
    protected Options options;
    @XmlElement(name = "TableName")
    protected String tableName;
    // Fields is the only element marked required, but a null value still marshals silently with
    // the element left out.
    @XmlElement(name = "Fields", required = true)
    protected FieldListType fields;
    // A repeatable Filters element, each entry a FilterListType; null until getFilters runs.
    @XmlElement(name = "Filters")
    protected List<FilterListType> filters;
    @XmlElement(name = "Sorts")
    protected FieldSortModeListType sorts;
    // A boxed Integer, so null means LimitResults is absent, which is distinct from an explicit 0.
    @XmlElement(name = "LimitResults")
    protected Integer limitResults;
    @XmlElement(name = "Context")
    protected MessageContextType context;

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
     * Gets the value of the tableName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Sets the value of the tableName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTableName(String value) {
        this.tableName = value;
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
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the filters property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getFilters().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link FilterListType }
     * 
     * 
     */
    public List<FilterListType> getFilters() {
        // Lazy creation so callers can add filters directly; an empty list writes no Filters
        // element.
        if (filters == null) {
            filters = new ArrayList<FilterListType>();
        }
        return this.filters;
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
     * Gets the value of the context property.
     * 
     * @return
     *     possible object is
     *     {@link MessageContextType }
     *     
     */
    public MessageContextType getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageContextType }
     *     
     */
    public void setContext(MessageContextType value) {
        this.context = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "allowRestrictedQueries",
        "includeKeys",
        "includeLocations",
        "clientSession",
        "includePriors"
    })
    public static class Options {

        // defaultValue only applies when the element is present but empty; a missing element
        // leaves the field null, so callers must treat null as unset rather than false.
        @XmlElement(name = "AllowRestrictedQueries", defaultValue = "false")
        protected Boolean allowRestrictedQueries;
        // Same rule: null when absent, and the getter does not substitute false.
        @XmlElement(name = "IncludeKeys", defaultValue = "false")
        protected Boolean includeKeys;
        // The false default is not applied by the getter; null must be handled by the caller.
        @XmlElement(name = "IncludeLocations", defaultValue = "false")
        protected Boolean includeLocations;
        // Optional free text; null when ClientSession is absent.
        @XmlElement(name = "ClientSession")
        protected String clientSession;
        // The "none" default is used only for an empty element; an absent element yields null, not
        // "none".
        @XmlElement(name = "IncludePriors", defaultValue = "none")
        protected String includePriors;

        /**
         * Gets the value of the allowRestrictedQueries property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isAllowRestrictedQueries() {
            // Returns the raw Boolean, so unboxing it in a condition throws NullPointerException
            // when the element was absent.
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
         * Gets the value of the includeKeys property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isIncludeKeys() {
            return includeKeys;
        }

        /**
         * Sets the value of the includeKeys property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setIncludeKeys(Boolean value) {
            this.includeKeys = value;
        }

        /**
         * Gets the value of the includeLocations property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isIncludeLocations() {
            return includeLocations;
        }

        /**
         * Sets the value of the includeLocations property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setIncludeLocations(Boolean value) {
            this.includeLocations = value;
        }

        /**
         * Gets the value of the clientSession property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getClientSession() {
            return clientSession;
        }

        /**
         * Sets the value of the clientSession property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setClientSession(String value) {
            this.clientSession = value;
        }

        /**
         * Gets the value of the includePriors property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getIncludePriors() {
            return includePriors;
        }

        /**
         * Sets the value of the includePriors property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setIncludePriors(String value) {
            this.includePriors = value;
        }

    }

}
