package com.calretro.pacs.services.usermanager.client;

import com.calretro.pacs.modules.gwt.session.user.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The locations found for a set of location ids, and the ids that no location has.
 */
public class GetLocationsResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Set<Location> locations = new HashSet<Location>();

	private final List<Integer> notFoundLocations = new ArrayList<Integer>();

	public Set<Location> getLocations() {
		return locations;
	}

	public void setLocations(Set<Location> locations) {
		this.locations = locations;
	}

	public List<Integer> getNotFoundLocations() {
		return notFoundLocations;
	}

}
