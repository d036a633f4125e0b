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
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;extension base="GenericResponse">
 *       &lt;sequence>
 *         &lt;element ref="Server" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "server"
})
@XmlRootElement(name = "MonitorResponse")
public class MonitorResponse
        extends GenericResponse {

    // The schema requires at least one Server element, but nothing here enforces it; an empty list
    // is still marshalled, just without any Server elements.
    @XmlElement(name = "Server", required = true)
    protected List<MonitorMetricsList> server;

    /**
     * Gets the value of the server property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the server property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getServer().add(newItem);
     * </pre>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MonitorMetricsList }
     */
    public List<MonitorMetricsList> getServer() {
        // The lazy creation gives callers a mutable list to fill before marshalling, which is why
        // there is no setter; replacing entries goes through this same list.
        if (server == null) {
            server = new ArrayList<MonitorMetricsList>();
        }
        return this.server;
    }

}
