/*
 * Extends a device with its links to other devices, all held as id strings: one parent, a backup
 * source and target, and sets of children, media creators and media PACS servers, plus a license
 * list. Setters replace a single link, and add methods grow a set while ignoring a repeated id.
 */
package com.calretro.rmisubstitute.param.dotcom;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RmiDotcomDevice extends RmiEradDevice {

	private static final long serialVersionUID = 1L;
	String backupSource, backupTarget, parent;
    HashSet<String> children, mediaCreators,  mediaPacsServers;
    List<String> licenses;
    
    public RmiDotcomDevice()
    {
    }
    
    /**
     * The no-arg constructor leaves these collections and the inherited ones null. This
     * constructor starts them empty.
     */
    public RmiDotcomDevice(String id) {
    	super(id);
        backupSource = null;
        backupTarget = null;
        parent = null;
        children = new HashSet<>();
        mediaCreators = new HashSet<>();
        mediaPacsServers = new HashSet<>();
        licenses = new LinkedList<>();
    }

    public String getParent() {
        return parent;
    }

    public String getBackupSource() {
        return backupSource;
    }

    public String getBackupTarget() {
        return backupTarget;
    }

    public Set<String> getChildren() {
        return children;
    }

    public Set<String> getMediaCreatorDevices() {
        return mediaCreators;
    }

    public Set<String> getMediaPacsDevices() {
        return mediaPacsServers;
    }
    
    public void setParent(String device) {
        parent = device;
    }

    public void addChild(String device) {
        children.add(device);
    }

    public void setBackupSource(String device) {
        backupSource = device;
    }

    public void setBackupTarget(String device) {
        backupTarget = device;
    }

    public void addMediaCreator(String device) {
        mediaCreators.add(device);
    }

    public void addMediaPacs(String device) {
        mediaPacsServers.add(device);
    }
    
    public List<String> getLicenses()
    {
        return licenses;
    }
    
    /**
     * Copies the argument into a new ArrayList, so later changes to the caller's list do not reach
     * here. getLicenses returns this field itself.
     */
    public void setLicenses(List<String> licenses)
    {
        this.licenses = new ArrayList<>(licenses);
    }
}
