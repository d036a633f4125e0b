/*
 * Holds one network endpoint of a device: its id, owning device and device type as strings, plus
 * host, IP and port.
 */
package com.calretro.rmisubstitute.param.dotcom;

import java.io.Serializable;

/**
 * Defines no equals or hashCode, so two instances with equal fields are still separate entries in
 * RmiEradDevice's interface set.
 */
public class RmiDeviceInterface implements Serializable {

	private static final long serialVersionUID = 1L;
	String id;
    String device;
    String deviceType;
    String host;
    String ip;
    int port;
    
    public RmiDeviceInterface()
    {
    }

    public RmiDeviceInterface(String id, String device, String deviceType, String host, String ip, int port) {
        this.id = id;
        this.device = device;
        this.deviceType = deviceType;
        this.host = host;
        this.ip = ip;
        this.port = port;
    }
    
    public String getId() {
        return id;
    }

    public String getDevice() {
        return device;
    }

    public String getHost() {
        return host;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
    
    public String getDeviceType() {
        return deviceType;
    }
}
