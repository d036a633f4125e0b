package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyInfoDicomType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyInfoDicomType", propOrder = {
        "series"
})
public class StudyInfoDicomType {

    // One entry per Series element, kept in document order; null until getSeries first creates it.
    @XmlElement(name = "Series")
    protected List<StudyInfoSeriesType> series;

    /**
     * Gets the value of the series property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the series property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSeries().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StudyInfoSeriesType }
     *
     *
     */
    public List<StudyInfoSeriesType> getSeries() {
        // Creates the list on demand so callers can add to it directly; there is no setter, so
        // replacement is done by clearing and refilling this list.
        if (series == null) {
            series = new ArrayList<StudyInfoSeriesType>();
        }
        return this.series;
    }

}
