package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MonitorMetricsList complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MonitorMetricsList", propOrder = {
        "serverID",
        "metrics"
})
public class MonitorMetricsList {

    // ServerID is required but not collapsed, so its whitespace is kept as sent.
    @XmlElement(name = "ServerID", required = true)
    protected String serverID;
    // Metrics is a repeating element, with each entry holding one name and value pair. It is
    // required by the schema, but an empty list is not rejected here.
    @XmlElement(name = "Metrics", required = true)
    protected List<MetricsType> metrics;

    /**
     * Gets the value of the serverID property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getServerID() {
        return serverID;
    }

    /**
     * Sets the value of the serverID property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setServerID(String value) {
        this.serverID = value;
    }

    /**
     * Gets the value of the metrics property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the metrics property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMetrics().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MetricsType }
     */
    public List<MetricsType> getMetrics() {
        // The list is created on first access, so getMetrics never returns null and entries added
        // to it are marshalled.
        if (metrics == null) {
            metrics = new ArrayList<>();
        }
        return this.metrics;
    }

}
