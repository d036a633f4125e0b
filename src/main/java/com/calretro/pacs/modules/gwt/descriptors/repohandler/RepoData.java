package com.calretro.pacs.modules.gwt.descriptors.repohandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * POJO to save data for a repository. Contains data for the repository
 * and its various mount (directories) in a serializable way.
 */
public class RepoData implements Serializable {

	private static final long serialVersionUID = 1L;

	// maps repository mount names to their properties
	protected Map<String, MountData> mountData = new HashMap<String, MountData>();

	// maps simple string properties to the various repository properties
	protected Map<RepoMountProperties, String> properties = new HashMap<RepoMountProperties, String>();

	public RepoData() {

	}

	public Map<String, MountData> getMountData() {
		return mountData;
	}

	public void setMountData(Map<String, MountData> mountData) {
		// The map is stored by reference, so callers and this object share later changes.
		this.mountData = mountData;
	}

	public Map<RepoMountProperties, String> getProperties() {
		return properties;
	}

	public String getProperty(RepoMountProperties property) {
		// Returns null for a property that was never set, not its default value.
		return properties.get(property);
	}

	public void setProperty(RepoMountProperties property, String value) {
		properties.put(property, value);
	}

	public void setProperties(Map<RepoMountProperties, String> properties) {
		this.properties = properties;
	}

	public void addMount(MountData mount) {
		// The mount is keyed by its ID property, so a second mount with the same ID replaces the
		// first, and a mount whose ID was removed is stored under a null key.
		mountData.put(mount.getProperty(RepoMountProperties.ID), mount);
	}

}
