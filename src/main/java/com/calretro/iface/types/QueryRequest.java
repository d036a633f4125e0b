package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty propOrder makes the children an unordered set, so they may arrive in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "QueryRequest")
public class QueryRequest {

    // Optional; when absent this stays null, and the schema default for AllowRestrictedQueries is
    // not applied.
    @XmlElement(name = "Options")
    protected QueryRequest.Options options;
    // Required in the schema but not checked by JAXB, so a handler must expect null.
    @XmlElement(name = "TableName", required = true)
    protected String tableName;
    @XmlElement(name = "Fields", required = true)
    protected FieldListType fields;
    // Filters and Sorts are optional and remain null when omitted, not empty lists.
    @XmlElement(name = "Filters")
    protected FilterListType filters;
    @XmlElement(name = "Sorts")
    protected FieldSortModeListType sorts;
    // Boxed so that an absent limit (null) differs from an explicit 0.
    @XmlElement(name = "LimitResults")
    protected Integer limitResults;
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * Gets the value of the options property.
     * 
     * @return
     *     possible object is
     *     {@link QueryRequest.Options }
     *     
     */
    public QueryRequest.Options getOptions() {
        return options;
    }

    /**
     * Sets the value of the options property.
     * 
     * @param value
     *     allowed object is
     *     {@link QueryRequest.Options }
     *     
     */
    public void setOptions(QueryRequest.Options value) {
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

    })
    public static class Options {

        // The schema default of false applies only to an empty element; if the element is omitted
        // the getter returns null, so callers must treat null as false themselves.
        @XmlElement(name = "AllowRestrictedQueries", defaultValue = "false")
        protected Boolean allowRestrictedQueries;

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

    }

}
