/*
 * Gathers devices keyed by id, together with warnings and errors. A warning only adds a Problem.
 * Either fail overload also sets the device map to null; after that putDevice does nothing,
 * putDeviceIfAbsent returns false, getMap returns null and isGood stays false. Problems keep the
 * order in which they were added.
 */
package com.calretro.rmisubstitute.param.dotcom;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DotcomResult implements Serializable {

	private static final long serialVersionUID = 1L;
	
	HashMap<String,RmiDevice> deviceMap;
    List<Problem> problems;
    
    public DotcomResult() {
        deviceMap = new HashMap<>();
        problems = new LinkedList<>();
    }
    
    /**
     * A device whose id is already in the map replaces the earlier one.
     */
    public void putDevice(RmiDevice device) {
    	if (deviceMap != null) {
    		deviceMap.put(device.getId(), device);
    	}
    }

    /**
     * True only when the device was stored. False for a repeated id or after a failure.
     */
    public boolean putDeviceIfAbsent(RmiDevice device) {
    	if (deviceMap != null && !deviceMap.containsKey(device.getId())) {
    		deviceMap.put(device.getId(), device);
    		return true;
    	} else {
            return false;
    	}
    }

    public HashMap<String,RmiDevice> getMap() {
        return deviceMap;
    }

    public void addProblems(Collection<Problem> problems) {
        this.problems.addAll(problems);
    }
    
    public void warn(String reportingDevice, String affectedDevice, String message) {
        problems.add(new Problem(reportingDevice, affectedDevice, Problem.Severity.WARNING, message));
    }

    public void warn(String reportingDevice, String affectedDevice, String message, List<Problem> cause) {
        problems.add(new Problem(reportingDevice, affectedDevice, Problem.Severity.WARNING, message, cause));
    }

    public void fail(String reportingDevice, String affectedDevice, String message) {
        problems.add(new Problem(reportingDevice, affectedDevice, Problem.Severity.ERROR, message));
        deviceMap = null;
    }

    public void fail(String reportingDevice, String affectedDevice, String message, List<Problem> cause) {
        problems.add(new Problem(reportingDevice, affectedDevice, Problem.Severity.ERROR, message, cause));
        deviceMap = null;
    }

    /**
     * Also false when no device was ever added, so a result with no devices and no errors is still
     * not good.
     */
    public boolean isGood() {
        return deviceMap!=null && !deviceMap.isEmpty() ;
    }
    
    public List<Problem> getMessages() {
        return problems;
    }
    
}
