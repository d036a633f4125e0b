package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MetricsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MetricsType", propOrder = {
        "metricName",
        "metricValue"
})
public class MetricsType {

    // Both fields are optional. MetricValue is a boxed Double, so a missing value reads as null
    // rather than 0.0.
    @XmlElement(name = "MetricName")
    protected String metricName;
    @XmlElement(name = "MetricValue")
    protected Double metricValue;

    /**
     * Gets the value of the metricName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMetricName() {
        return metricName;
    }

    /**
     * Sets the value of the metricName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMetricName(String value) {
        this.metricName = value;
    }

    /**
     * Gets the value of the metricValue property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getMetricValue() {
        return metricValue;
    }

    /**
     * Sets the value of the metricValue property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setMetricValue(Double value) {
        this.metricValue = value;
    }

}
