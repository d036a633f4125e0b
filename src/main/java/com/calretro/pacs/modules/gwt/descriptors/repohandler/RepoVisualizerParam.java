package com.calretro.pacs.modules.gwt.descriptors.repohandler;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the data necessary for the repository parameters visualizer.
 * This is a POJO that is serializable so that it can be passed from the server side to the client side.
 * These parameters are organized for the best performance of using them on the client side.
 * If the editor requires some of these parameters, they can be distributed in an editor-friendly
 * form on the client. To allow for the nested data, we assume that the data that comes here has
 * the following constraints:
 *  - if there are metaproperties defined (eg. REPOSITORY_DICOM_DATA_1) then these are defined as
 *  	parameters of their parent
 *  - mount properties must be defined along with their repository type property (no mount property can
 *  exist alone)
 */
public class RepoVisualizerParam implements Serializable {

	private static final long serialVersionUID = 1L;

	// maps repository properties 
	protected Map<RepoType, RepoData> repoMap;

	public RepoVisualizerParam() {
		// LinkedHashMap keeps repositories in insertion order for display; the map passed to the
		// other constructor keeps whatever order it has.
		repoMap = new LinkedHashMap<RepoType, RepoData>();
	}

	public RepoVisualizerParam(Map<RepoType, RepoData> repoMap) {
		// Stored by reference, not copied; a null map makes setProperty and getProperty throw.
		this.repoMap = repoMap;
	}

	/**
	 * Creates the repository entry and the mount entry when they are missing, so a call never
	 * fails for an unknown type or mountID.
	 */
	public void setProperty(RepoType type, String mountID, RepoMountProperties property, String value) {
		// check and add the repository if not there
		RepoData repoData = repoMap.get(type);
		if (repoData == null) {
			repoMap.put(type, new RepoData());
			// Re-reading from the map gives the instance that was just stored, which the mount
			// lookup below relies on.
			repoData = repoMap.get(type);
		}

		// check and add the repository's mount object if not there
		Map<String, MountData> mountList = repoData.getMountData();
		// A null mountID looks up and stores under a null key, since HashMap allows it.
		MountData mountData = repoData.getMountData().get(mountID);
		if (mountData != null) {
			// set the value for the definitely existing mount
			mountData.setProperty(property, value);
		} else {
			// create the mount and set the value for it
			mountData = new MountData(mountID);
			mountData.setProperty(property, value);
			mountList.put(mountID, mountData);
		}
	}

	/**
	 * Returns null alike for a missing repository, a missing mount or an unset property, and never
	 * falls back to a repository level or default value.
	 */
	public String getProperty(RepoType type, String mountID, RepoMountProperties property) {
		String result = null;

		// get the repository's data
		RepoData repoData = repoMap.get(type);
		if (repoData == null)
			return null;

		// get the mount's data within the repository
		MountData mountData = repoData.getMountData().get(mountID);
		if (mountData != null) {
			result = mountData.getProperty(property);
		}
		return result;
	}

	/**
	 * gives back a MAP that the caller can use to create a textual representation of the properties
	 */
	public Map<RepoType, RepoData> getRepoMap() {
		// The live map is returned, so changes by the caller change this object.
		return repoMap;
	}

	/**
	 * creates a test description that can be shown on the UI as an example of how the data looks
	 */
	public static RepoVisualizerParam test() {
		// for every repository, every mount, every property (in the order of RepoMountProperties)
		String[][][] propValues = {
		{ // data repository
		{ // 1. mount
		"D1\\D2\\D3", // MOUNT
		"leg/dir", // LEGACY
		"60", // REMIND
		"70", // WARN1
		"74", // WARN2
		"76", // WARN3
		"78", // SWITCH
		"80", // FULL
		"90", // CLEAN
		"84", // MOVE
		null, // NOMOVE
		null, // NOMOVESEC
		"false", // ISCLEARABLE
		null, // COUNTSIZE
		null, // LEGACYCOUNTSIZE
		null, // MOVEHERE
		null, // MOVEPARAMS
		null, // TYPE
		null, // NIGHTMANAGE
		null, // NIGHTMUL
		null, // WARNMOVE
		null, // WARNMOVESEC
		null, // RESOLVER
		"98", // HARDFULL
		null, // DELETEOLD
		null, // FOLLOWLEGACYLINKS
		null, // MAINTAINLEGACYLINKS
		"4000000", // DISKSIZE
		"1000000", // RESERVEDSIZE
		"/home/medsrv/temp/D1", // ID
		"montedOn", // MOUNTEDON
		}, { // 2. mount
		"D1\\D2\\D3", // MOUNT
		"leg/dir", // LEGACY
		"50", // REMIND
		"60", // WARN1
		"65", // WARN2
		"70", // WARN3
		"80", // SWITCH
		"95", // FULL
		"90", // CLEAN
		"85", // MOVE
		null, // NOMOVE
		null, // NOMOVESEC
		"false", // ISCLEARABLE
		null, // COUNTSIZE
		null, // LEGACYCOUNTSIZE
		null, // MOVEHERE
		null, // MOVEPARAMS
		null, // TYPE
		null, // NIGHTMANAGE
		null, // NIGHTMUL
		null, // WARNMOVE
		null, // WARNMOVESEC
		null, // RESOLVER
		"99", // HARDFULL
		null, // DELETEOLD
		null, // FOLLOWLEGACYLINKS
		null, // MAINTAINLEGACYLINKS
		"1000000", // DISKSIZE
		"0", // RESERVEDSIZE
		"/home/medsrv/temp/D2", // ID
		"montedOn", // MOUNTEDON
		}, { // 3. mount
		"D1\\D2\\D3", // MOUNT
		"leg/dir", // LEGACY
		"50", // REMIND
		"60", // WARN1
		"65", // WARN2
		"70", // WARN3
		"80", // SWITCH
		"95", // FULL
		"90", // CLEAN
		"85", // MOVE
		null, // NOMOVE
		null, // NOMOVESEC
		"false", // ISCLEARABLE
		null, // COUNTSIZE
		null, // LEGACYCOUNTSIZE
		null, // MOVEHERE
		null, // MOVEPARAMS
		null, // TYPE
		null, // NIGHTMANAGE
		null, // NIGHTMUL
		null, // WARNMOVE
		null, // WARNMOVESEC
		null, // RESOLVER
		"99", // HARDFULL
		null, // DELETEOLD
		null, // FOLLOWLEGACYLINKS
		null, // MAINTAINLEGACYLINKS
		"2000000", // DISKSIZE
		"0", // RESERVEDSIZE
		"/home/medsrv/temp/D3", // ID
		"montedOn", // MOUNTEDON
		}
		},
		{ // processed repository
		{ // 1. mount
		"", // MOUNT
		"leg/dir", // LEGACY
		"80", // REMIND
		"90", // WARN1
		"91", // WARN2
		"92", // WARN3
		"93", // SWITCH
		"94", // FULL
		"98", // CLEAN
		"99", // MOVE
		null, // NOMOVE
		null, // NOMOVESEC
		"false", // ISCLEARABLE
		null, // COUNTSIZE
		null, // LEGACYCOUNTSIZE
		null, // MOVEHERE
		null, // MOVEPARAMS
		null, // TYPE
		null, // NIGHTMANAGE
		null, // NIGHTMUL
		null, // WARNMOVE
		null, // WARNMOVESEC
		null, // RESOLVER
		"99.9", // HARDFULL
		null, // DELETEOLD
		null, // FOLLOWLEGACYLINKS
		null, // MAINTAINLEGACYLINKS
		"1000000", // DISKSIZE
		"0", // RESERVEDSIZE
		"/home/medsrv/temp/P1", // ID
		"montedOn", // MOUNTEDON
		}
		},
		{ // cache repository
		{ // 1. mount
		"C1\\C2", // MOUNT
		"leg/dir", // LEGACY
		"50", // REMIND
		"60", // WARN1
		"65", // WARN2
		"70", // WARN3
		"80", // SWITCH
		"95", // FULL
		"90", // CLEAN
		"85", // MOVE
		null, // NOMOVE
		null, // NOMOVESEC
		"true", // ISCLEARABLE
		null, // COUNTSIZE
		null, // LEGACYCOUNTSIZE
		null, // MOVEHERE
		null, // MOVEPARAMS
		null, // TYPE
		null, // NIGHTMANAGE
		null, // NIGHTMUL
		null, // WARNMOVE
		null, // WARNMOVESEC
		null, // RESOLVER
		"99", // HARDFULL
		null, // DELETEOLD
		null, // FOLLOWLEGACYLINKS
		null, // MAINTAINLEGACYLINKS
		"100000", // DISKSIZE
		"0", // RESERVEDSIZE
		"/home/medsrv/temp/C1", // ID
		"montedOn", // MOUNTEDON
		}, { // 2. mount
		"C1\\C2", // MOUNT
		"leg/dir", // LEGACY
		"50", // REMIND
		"60", // WARN1
		"65", // WARN2
		"70", // WARN3
		"80", // SWITCH
		"95", // FULL
		"90", // CLEAN
		"85", // MOVE
		null, // NOMOVE
		null, // NOMOVESEC
		"true", // ISCLEARABLE
		null, // COUNTSIZE
		null, // LEGACYCOUNTSIZE
		null, // MOVEHERE
		null, // MOVEPARAMS
		null, // TYPE
		null, // NIGHTMANAGE
		null, // NIGHTMUL
		null, // WARNMOVE
		null, // WARNMOVESEC
		null, // RESOLVER
		"99", // HARDFULL
		null, // DELETEOLD
		null, // FOLLOWLEGACYLINKS
		null, // MAINTAINLEGACYLINKS
		"200000", // DISKSIZE
		"0", // RESERVEDSIZE
		"/home/medsrv/temp/C2", // ID
		"montedOn", // MOUNTEDON
		}
		},
		};

		RepoVisualizerParam param = new RepoVisualizerParam();
		// The outer array must have one row per RepoType in id order; data has 3 mounts, processed
		// 1, cache 2.
		for (RepoType rt : RepoType.values()) {
			for (int j = 0; j < propValues[rt.id].length; j++) {
				// The mount key is read from the ID column, so each mount in the example is keyed
				// by its path, e.g. "/home/medsrv/temp/D1".
				String mountID = propValues[rt.id][j][RepoMountProperties.ID.ordinal()];
				// Column k must match the k-th constant of RepoMountProperties; each row has 31
				// values for the 31 constants, and a shorter row throws
				// ArrayIndexOutOfBoundsException.
				for (int k = 0; k < RepoMountProperties.values().length; k++) {
					RepoMountProperties prop = RepoMountProperties.values()[k];
					String propValue = propValues[rt.id][j][k];
					// null entries are skipped and stay absent from the map, while empty strings
					// such as MOUNT "" for processed are stored.
					if (propValue != null) {
						param.setProperty(rt, mountID, prop, propValue);
					}
				}
			}
		}
		return param;
	}
}
