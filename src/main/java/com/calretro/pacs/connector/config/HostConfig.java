/*
 * Holds one host's settings, bound by JAXB to a host XML element: the name, websocket port, secure
 * flag and two connection limits are attributes, and each ModuleConfig becomes a nested module
 * element. Modules are added in code through the chained addModule or replaced through setModules.
 */
package com.calretro.pacs.connector.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "host")
public class HostConfig {
    private String name;
    private List<ModuleConfig> modules = new ArrayList<>();
    /**
     * Null means the attribute was absent, and JAXB leaves null attributes out when marshalling,
     * so the three Integer settings stay optional, unlike the primitive secure flag.
     */
    private Integer webSocketPort = null;
    private Integer maxDBConnections = null;
    private Integer maxDBConnectionsNative = null;
    private boolean secure=false;

    /**
     * JAXB uses this no-argument constructor to create the host before filling it from XML.
     */
    public HostConfig() {

    }

    public HostConfig(String name){
        this(name, null);
    }

    public HostConfig(String name, Integer webSocketPort) {
        this.name = name;
        this.webSocketPort = webSocketPort;
    }

    @XmlAttribute()
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement(name = "module")
    public List<ModuleConfig> getModules() {
        return modules;
    }

    public void setModules(List<ModuleConfig> modules) {
        this.modules = modules;
    }

    @XmlAttribute(name = "websocket-port")
    public Integer getWebSocketPort() { return this.webSocketPort; }

    public void setWebSocketPort(Integer webSocketPort) {
        this.webSocketPort = webSocketPort;
    }

    @XmlAttribute(name = "secure-port")
    public boolean getSecure() { return secure; }

    public void setSecure(boolean secure) {this.secure = secure; }

    @XmlAttribute(name = "maxDBConnections")
    public Integer getMaxDBConnections() {return maxDBConnections; }

    public void setMaxDBConnections(Integer maxDBConnections) {this.maxDBConnections = maxDBConnections; }


    @XmlAttribute(name = "maxDBConnectionsNative")
    public Integer getMaxDBConnectionsNative() { return maxDBConnectionsNative; }

    public void setMaxDBConnectionsNative(Integer maxDBConnectionsNative) { this.maxDBConnectionsNative = maxDBConnectionsNative; }

    /**
     * Returns this host, so calls chain, as in new HostConfig("a").addModule(m1).addModule(m2).
     */
    public HostConfig addModule(ModuleConfig module){
        modules.add(module);
        return this;
    }
}
