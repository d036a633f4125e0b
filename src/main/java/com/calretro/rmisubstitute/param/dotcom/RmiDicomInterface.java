/*
 * Adds an AE title, a protocol and a set of service names to a device interface.
 */
package com.calretro.rmisubstitute.param.dotcom;

import java.util.HashSet;

public class RmiDicomInterface extends RmiDeviceInterface {

	private static final long serialVersionUID = 1L;
	String aeTitle;
    String protocol;
    HashSet<String> services;
    
    public RmiDicomInterface()
    {
    }

    /**
     * Only this constructor creates the services set; after the no-arg constructor it is null and
     * addService would throw. Adding the same service twice keeps one copy.
     */
    public RmiDicomInterface(String id, String device, String deviceType, String host, String ip, int port,
            String aeTitle, String protocol) {
        super(id, device, deviceType, host, ip, port);
        this.aeTitle = aeTitle;
        this.protocol = protocol;
        services = new HashSet<>();
    }

    public String getAETitle() {
        return aeTitle;
    }

    public String getProtocol() {
        return protocol;
    }
    
    public HashSet<String> getServices() {
        return services;
    }
    
    public void addService(String service) {
        services.add(service);
    }
}
