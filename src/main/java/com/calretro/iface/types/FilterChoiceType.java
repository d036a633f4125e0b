package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         choice of one of several filter elements
 *         
 *       
 * 
 * <p>Java class for FilterChoiceType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FilterChoiceType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice>
 *         &lt;element ref="RawFilter"/>
 *         &lt;element ref="SearchFilter"/>
 *         &lt;element ref="RangeFilter"/>
 *         &lt;element ref="DateTimeRangeFilter"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FilterChoiceType", propOrder = {
    "rawFilter",
    "searchFilter",
    "rangeFilter",
    "dateTimeRangeFilter"
})
public class FilterChoiceType {

    // Exactly one of these four fields should be non-null under the schema choice. Unmarshalling
    // of valid input sets one and leaves the other three null.
    @XmlElement(name = "RawFilter")
    protected RawFilterType rawFilter;
    // Part of the same choice as rawFilter. Setting more than one of the four would marshal
    // elements the schema forbids.
    @XmlElement(name = "SearchFilter")
    protected SearchFilterType searchFilter;
    // Part of the same choice. The setters here do not clear the other filter fields.
    @XmlElement(name = "RangeFilter")
    protected RangeFilterType rangeFilter;
    // Part of the same choice. propOrder fixes the output order if several fields are ever set.
    @XmlElement(name = "DateTimeRangeFilter")
    protected DateTimeRangeFilterType dateTimeRangeFilter;

    /**
     * Gets the value of the rawFilter property.
     * 
     * @return
     *     possible object is
     *     {@link RawFilterType }
     *     
     */
    public RawFilterType getRawFilter() {
        // Null unless this filter is the chosen one.
        return rawFilter;
    }

    /**
     * Sets the value of the rawFilter property.
     * 
     * @param value
     *     allowed object is
     *     {@link RawFilterType }
     *     
     */
    public void setRawFilter(RawFilterType value) {
        // Does not clear the other three filter fields. Clear them yourself to keep exactly one
        // filter set.
        this.rawFilter = value;
    }

    /**
     * Gets the value of the searchFilter property.
     * 
     * @return
     *     possible object is
     *     {@link SearchFilterType }
     *     
     */
    public SearchFilterType getSearchFilter() {
        return searchFilter;
    }

    /**
     * Sets the value of the searchFilter property.
     * 
     * @param value
     *     allowed object is
     *     {@link SearchFilterType }
     *     
     */
    public void setSearchFilter(SearchFilterType value) {
        this.searchFilter = value;
    }

    /**
     * Gets the value of the rangeFilter property.
     * 
     * @return
     *     possible object is
     *     {@link RangeFilterType }
     *     
     */
    public RangeFilterType getRangeFilter() {
        return rangeFilter;
    }

    /**
     * Sets the value of the rangeFilter property.
     * 
     * @param value
     *     allowed object is
     *     {@link RangeFilterType }
     *     
     */
    public void setRangeFilter(RangeFilterType value) {
        this.rangeFilter = value;
    }

    /**
     * Gets the value of the dateTimeRangeFilter property.
     * 
     * @return
     *     possible object is
     *     {@link DateTimeRangeFilterType }
     *     
     */
    public DateTimeRangeFilterType getDateTimeRangeFilter() {
        return dateTimeRangeFilter;
    }

    /**
     * Sets the value of the dateTimeRangeFilter property.
     * 
     * @param value
     *     allowed object is
     *     {@link DateTimeRangeFilterType }
     *     
     */
    public void setDateTimeRangeFilter(DateTimeRangeFilterType value) {
        this.dateTimeRangeFilter = value;
    }

}
