/*
 * Holds one machine's settings for XML binding through JAXB: id, hostname, role and RMI registry
 * port map to attributes of a machine element, and each HostConfig becomes a host child, written
 * in the propOrder sequence. Hosts can be added fluently and looked up by name, while module info
 * is kept in a per-type map filled at run time.
 */
package com.calretro.pacs.connector.config;

import com.calretro.pacs.connector.ModuleInfo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "machine")
@XmlType (propOrder={"id", "hostname", "role", "rmiRegistryPort", "hosts"})
public class MachineConfig {
    
    // Generic registry data
    private String id;
    private String hostname;
    private String role;
    // Defaults to 1099, the standard RMI registry port, when the no-argument constructor is used
    // or the rmi-port attribute is absent on unmarshalling.
    private int rmiRegistryPort = 1099;
    
    // Starts empty rather than null, so addHost and findHost work before any hosts are set;
    // setHosts replaces it with whatever list is passed.
    private List<HostConfig> hosts = new ArrayList<HostConfig>();
    
    // Transient data
    private Map<ModuleType, ModuleInfo> modules = new EnumMap<ModuleType, ModuleInfo>(ModuleType.class);
    
    // JAXB needs this no-argument constructor to create instances when unmarshalling.
    public MachineConfig(){
        
    }
    
    public MachineConfig(String id, String hostname, String role, int rmiRegistryPort){
        this.id = id;
        this.hostname = hostname;
        this.role = role;
        this.rmiRegistryPort = rmiRegistryPort;
    }
    
    @XmlAttribute(name = "id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @XmlAttribute(name = "hostname")
    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    @XmlAttribute(name = "role")
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @XmlAttribute(name = "rmi-port")
    public int getRmiRegistryPort() {
        return rmiRegistryPort;
    }

    public void setRmiRegistryPort(int rmiRegistryPort) {
        this.rmiRegistryPort = rmiRegistryPort;
    }
    
    @XmlElement(name = "host")
    public List<HostConfig> getHosts(){
        return hosts;
    }

    public void setHosts(List<HostConfig> hosts) {
        this.hosts = hosts;
    }
    
    public MachineConfig addHost(HostConfig hostConfig){
        hosts.add(hostConfig);
        return this;
    }
    
    // Linear scan that returns the first host whose name equals the argument, or null if none
    // match; a host with a null name throws here.
    public HostConfig findHost(String name){
        for (HostConfig hostConfig:hosts){
            if (hostConfig.getName().equals(name))
                return hostConfig;
        }
        return null;
    }
    
    // First registration wins: a later call for the same type is ignored, so an existing entry is
    // never replaced.
    public void addModule(ModuleType type, ModuleInfo info){
        if (!modules.containsKey(type))
           modules.put(type, info);
    }
    
    public ModuleInfo getModule(ModuleType type){
        return modules.get(type);
    }
}
