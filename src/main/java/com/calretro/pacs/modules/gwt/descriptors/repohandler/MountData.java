package com.calretro.pacs.modules.gwt.descriptors.repohandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves data for a mount in a serializable way going over the client server boundary.
 * Designed for the repository parameters visualizer, not the editor where there is one editor
 * for the locally maintained whole repository data.
 */
public class MountData implements Serializable {

	private static final long serialVersionUID = 1L;

	// maps repo/mount properties to string data
	protected Map<RepoMountProperties, String> properties = new HashMap<RepoMountProperties, String>();

	/**
	 * Serialization constructor
	 */
	public MountData() {
		// The no-arg constructor still stores ID as an empty string, so every MountData carries an
		// ID key even before deserialization fills the map.
		this("");
	}

	public MountData(String id) {
		// RepoData.addMount keys mounts by this ID, so a later change to ID does not re-key an
		// already added mount.
		properties.put(RepoMountProperties.ID, id);
	}

	public Map<RepoMountProperties, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<RepoMountProperties, String> properties) {
		// The map is stored by reference; later changes by the caller show up here and the other
		// way round.
		this.properties = properties;
	}

	public String getProperty(RepoMountProperties property) {
		return properties.get(property);
	}

	public void setProperty(RepoMountProperties property, String value) {
		properties.put(property, value);
	}
}
