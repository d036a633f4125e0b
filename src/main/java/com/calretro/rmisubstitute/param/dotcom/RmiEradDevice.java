/*
 * Abstract base for the device kinds that carry interfaces, a server version and six optional
 * groups of Properties settings. The id constructor starts the interface set and the version list
 * empty and leaves every settings group null. The no-arg constructor leaves all of them null. The
 * copy constructor lets a subclass be built from any other RmiEradDevice by taking over its
 * references.
 */
package com.calretro.rmisubstitute.param.dotcom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public abstract class RmiEradDevice extends RmiDevice {
	private static final long serialVersionUID = 1L;
    HashSet<RmiDeviceInterface> interfaces;
    ArrayList<Integer> serverVersion;
    Properties archiveSettings;
	Properties limitSettings;
    Properties processModeSettings;
    Properties hl7ServerSettings;
    Properties dicomSettings;
    Properties schedulerSettings;
    
    
    protected RmiEradDevice()
    {
    }
    
    public RmiEradDevice(String id)
    {
    	super(id);
        interfaces = new HashSet<>();
        serverVersion = new ArrayList<>();
        archiveSettings = null;
        limitSettings = null;
        processModeSettings = null;
        hl7ServerSettings = null;
        dicomSettings = null;
        schedulerSettings = null;
    }
    
    /**
     * Assigns references rather than copying, so the new device and orig share the interface set,
     * the version list and the Properties. An interface added through one shows in the other.
     */
    protected RmiEradDevice(RmiEradDevice orig) {
    	super(orig.id);
        interfaces = orig.interfaces;
        serverVersion = orig.serverVersion;
        archiveSettings = orig.archiveSettings;
        limitSettings = orig.limitSettings;
        processModeSettings = orig.processModeSettings;
        hl7ServerSettings = orig.hl7ServerSettings;
        dicomSettings = orig.dicomSettings;
        schedulerSettings = orig.schedulerSettings;
    }
    
    public Properties getArchiveSettings()
    {
        return archiveSettings;
    }
    
    /**
     * Stores the given object itself, and null clears the group. A getter returns null for any
     * group that was never set.
     */
    public void setArchiveSettings(Properties settings)
    {
        this.archiveSettings = settings;
    }
    
    public Properties getLimitSettings()
    {
        return limitSettings;
    }
    
    public void setLimitSettings(Properties settings)
    {
        this.limitSettings = settings;
    }
    
    public Properties getProcessModeSettings()
    {
        return processModeSettings;
    }
    
    public void setProcessModeSettings(Properties settings)
    {
        this.processModeSettings = settings;
    }
    
    public Properties getHL7ServerSettings()
    {
        return hl7ServerSettings;
    }
    
    public void setHL7ServerSettings(Properties settings)
    {
        this.hl7ServerSettings = settings;
    }
    
    public Properties getDICOMSettings()
    {
        return dicomSettings;
    }
    
    public void setDICOMSettings(Properties settings)
    {
        this.dicomSettings = settings;
    }
    
    public Properties getSchedulerSettings()
    {
        return schedulerSettings;
    }
    
    public void setSchedulerSettings(Properties settings)
    {
        this.schedulerSettings = settings;
    }
    
    public void addInterface(RmiDeviceInterface deviceInterface) {
        interfaces.add(deviceInterface);
    }

    /**
     * Returns a new array on each call, so changing it does not alter the stored version.
     */
    public Integer[] getVersionParts() {
        return serverVersion.toArray(new Integer[serverVersion.size()]);
    }
    
    /**
     * Clears the list first so the new parts replace the old ones. For example, {5, 2, 1} after
     * {4, 0} leaves the list as [5, 2, 1].
     */
    public void setVersionParts(Integer[] version) {    	
    	serverVersion.clear();
        serverVersion.addAll(Arrays.asList(version));
    }
    
    public Set<RmiDeviceInterface> getInterfaces() {
        return interfaces;
    }
}
