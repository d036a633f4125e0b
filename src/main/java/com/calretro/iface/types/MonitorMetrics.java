package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MonitorMetrics complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MonitorMetrics", propOrder = {
        "metric"
})
public class MonitorMetrics {

    // Metric is required, meaning at least one entry in the schema. The getter still returns an
    // empty list when none are present, and an empty list marshals to nothing.
    @XmlElement(name = "Metric", required = true)
    protected List<String> metric;

    /**
     * Gets the value of the metric property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the metric property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMetric().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getMetric() {
        // The list is created on first access, so getMetric never returns null and changes made to
        // it are marshalled.
        if (metric == null) {
            metric = new ArrayList<>();
        }
        return this.metric;
    }

}
