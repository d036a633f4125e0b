package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for anonymous complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="Options" minOccurs="0"/>
 *         &lt;element ref="Metrics" minOccurs="0"/>
 *         &lt;element name="Context" type="MessageContextType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "options",
        "metrics",
        "context"
})
@XmlRootElement(name = "MonitorRequest")
public class MonitorRequest {

    // Each of the three elements is optional in the schema, so any of these fields may be null
    // after unmarshalling when the element was absent.
    @XmlElement(name = "Options")
    protected Options options;
    @XmlElement(name = "Metrics")
    protected MonitorMetrics metrics;
    @XmlElement(name = "Context")
    protected MessageContextType context;

    /**
     * Gets the value of the options property.
     *
     * @return possible object is
     * {@link Options }
     */
    public Options getOptions() {
        return options;
    }

    /**
     * Sets the value of the options property.
     *
     * @param value allowed object is
     *              {@link Options }
     */
    public void setOptions(Options value) {
        this.options = value;
    }

    /**
     * Gets the value of the metrics property.
     *
     * @return possible object is
     * {@link MonitorMetrics }
     */
    public MonitorMetrics getMetrics() {
        return metrics;
    }

    /**
     * Sets the value of the metrics property.
     *
     * @param value allowed object is
     *              {@link MonitorMetrics }
     */
    public void setMetrics(MonitorMetrics value) {
        this.metrics = value;
    }

    /**
     * Gets the value of the context property.
     *
     * @return possible object is
     * {@link MessageContextType }
     */
    public MessageContextType getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     *
     * @param value allowed object is
     *              {@link MessageContextType }
     */
    public void setContext(MessageContextType value) {
        this.context = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="Forced" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
     *         &lt;element name="ServerMode" type="{http://www.w3.org/2001/XMLSchema}token" default="local"/>
     *         &lt;element name="Server" type="{http://www.w3.org/2001/XMLSchema}token" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "forced",
            "serverMode",
            "server"
    })
    public static class Options {

        // A primitive boolean cannot be null, so an absent Forced element and an explicit false
        // read the same; callers cannot tell them apart.
        @XmlElement(name = "Forced", defaultValue = "false")
        protected boolean forced;
        // The schema default of "local" only applies when the element is present but empty; if
        // Options arrives without ServerMode this field stays null, so readers must handle null
        // themselves.
        @XmlElement(name = "ServerMode", required = true, defaultValue = "local")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String serverMode;
        // Server entries are kept in document order and duplicates are not removed; an absent
        // element leaves this null until getServer is called.
        @XmlElement(name = "Server")
        protected List<String> server;

        /**
         * Gets the value of the forced property.
         *
         */
        public boolean isForced() {
            return forced;
        }

        /**
         * Sets the value of the forced property.
         *
         */
        public void setForced(boolean value) {
            this.forced = value;
        }

        /**
         * Gets the value of the serverMode property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getServerMode() {
            return serverMode;
        }

        /**
         * Sets the value of the serverMode property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setServerMode(String value) {
            // The adapter trims and collapses whitespace only during unmarshalling; a value set
            // here is stored exactly as given.
            this.serverMode = value;
        }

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
         * {@link String }
         */
        public List<String> getServer() {
            // Creating the list lazily means a request built in code or parsed without Server
            // elements still returns an empty list here instead of null, and callers can add to it
            // directly.
            if (server == null) {
                server = new ArrayList<String>();
            }
            return this.server;
        }

    }

}
