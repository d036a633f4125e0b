package com.calretro.pacs.modules.gwt.descriptors.repohandler;

import java.util.HashSet;
import java.util.Set;

/**
 * Duplicates the values of a RepoMountPropMap/StringMap from the datamanagerlib.
 * Contains all the individual properties of the repository parameters containers.
 * We might add / subtract properties in the datamanager in the future, then this
 * list must change accordingly.
 */
public enum RepoMountProperties {

	/**
	 * name of the mount point
	 * note: this property exists only in the back-end structures because
	 * re-implementing these structures in the .vsce file is a lot of work. The editor uses a
	 * much simpler format on the front end.
	 * But, for the time being, using the back-end structures on the front-end, we will need
	 * this and handle it as a mount property. (but it will only be edited for repo property
	 * since a repo is defined by its mount points anyway)
	 */
	 MOUNT("mountPoints", RepoPropertyType.REPO, "empty, means whole repository is 1 mount"),

	/**
	 * legacy directory name to use (unused)
	 */
	LEGACY("legacyDir", RepoPropertyType.REPO, "no legacy"),

	/*
	 * the different limits for diskmanagement
	 */
	REMIND("remindLimit", RepoPropertyType.REPO, "80"),

	WARN1("warnLimit", RepoPropertyType.REPO, "90"),
	WARN2("warn2Limit", RepoPropertyType.REPO, "91"),
	WARN3("warn3Limit", RepoPropertyType.REPO, "92"),
	/**
	 * REPOMOUNT limits are listed in both forRepo and forMount, so a mount value can override the
	 * repository one.
	 */
	SWITCH("switchLimit", RepoPropertyType.REPOMOUNT, "93"),
	FULL("fullLimit", RepoPropertyType.REPOMOUNT, "94"),
	CLEAN("cleanLimit", RepoPropertyType.REPOMOUNT, "98"),
	MOVE("moveLimit", RepoPropertyType.REPOMOUNT, "99"),

	/*
	 * the parameter that handles how long files must not be deleted
	 * (like 1 day means, files must not be deleted in the last 24 hours)
	 */
	NOMOVE("nomoveTime", RepoPropertyType.REPO, "1 (day)"),

	/**
	 * same as nomoveTime but in seconds. Means 86400 for 1 day default.
	 * since during automatic testing we may want a smaller value than 1 day
	 * but for real usage we want days.
	 */
	NOMOVESEC("nomoveTimeSeconds", RepoPropertyType.REPO, "empty, means nomoveTime applies"),

	ISCLEARABLE("isClearable", RepoPropertyType.REPO, "false"),

	/**
	 * states whether the repository keeps track of the total size of its files
	 * default value is set separately for each repository according to what is
	 * wrong with the performance of checking it for each repository type.
	 * However, setting this property can overwrite the default performance setting.
	 * Non-boolean value will be treated as false.
	 */
	COUNTSIZE("countSize", RepoPropertyType.REPOMOUNT, "true"),

	/**
	 * which type of data to keep track of in this repository
	 * TODO nee clarification, compare to property countsize
	 */
	LEGACYCOUNTSIZE("legacyCountSize", RepoPropertyType.REPO, "true"),

	// mount only properties
	MOVEHERE("moveHere", RepoPropertyType.MOUNT, "empty"),

	/**
	 * parameters for the parallel movement enabled archiver and the command line move application (for jboss7)
	 */
	MOVEPARAMS("moveParams", RepoPropertyType.MOUNT, "empty"),

	/**
	 * type of the mount. Defined as DataType by the DataManager interface. See "integer DataType { ... }"
	 */
	TYPE("type", RepoPropertyType.MOUNT, "empty"),

	/**
	 * Whether the mount participates in night mode cleanup, if it wouldn't
	 * participate in regular clenup
	 */
	NIGHTMANAGE("nightManagement", RepoPropertyType.MOUNT, "false"),

	/**
	 * nightVolumem parameter (float parameter that is used to modify the volume
	 * percent values, in order to more aggressively clean up old data during
	 * night)
	 */
	NIGHTMUL("nightVolumemul", RepoPropertyType.MOUNT, "1.2"),

	/**
	 * A new time limit parameter, which marks the oldest file ,
	 * which can be modified in the repository
	 */
	WARNMOVE("warnmoveTime", RepoPropertyType.REPO, "2 (days)"),
	WARNMOVESEC("warnmoveTimeSeconds", RepoPropertyType.REPO, "empty, means warnmoveTime applies"),

	/* a new, repository only property to handle the "resolvers" of the local server dicom client requests */
	// editable=false to save down effort to handle this value
	// (it is not supposed to be changed)
	RESOLVER("resolver", RepoPropertyType.REPO, "empty", false),

	/* a hard limit property that has hardLimit parameters like the existing soft limit parameters */
	HARDFULL("hardFullLimit", RepoPropertyType.REPOMOUNT, "99.9"),

	/**
	 * value marking between how many days old files should be deleted using
	 * SDP's delete old functionality.
	 * If there are older files, they never get deleted. If this value is
	 * smaller than this but > 0, and there are older files than this,
	 * they will be deleted, but the mentioned functionality of SDP
	 * always saves this number of newest files.
	 */
	DELETEOLD("deleteOld", RepoPropertyType.MOUNT, "5"),

	/**
	 * marks that the Reader Cleaner should delete files residing on the server
	 * through legacy dirs (through links)
	 */
	FOLLOWLEGACYLINKS("followLegacyLinks", RepoPropertyType.REPO, "false"),

	/**
	 * Whether to maintain the links between legacy dir and the DICOM store
	 * after deleting
	 */
	MAINTAINLEGACYLINKS("maintainLegacyLinks", RepoPropertyType.REPO, "false"),

	/**
	 * Disk management properties
	 */
	DISKSIZE("diskSize", RepoPropertyType.DISKMANAGEMENT, ""),
	/**
	 * DISKMANAGEMENT properties fall only into forDiskManagement and never into the repo or mount
	 * sets.
	 */
	RESERVEDSIZE("reservedSize", RepoPropertyType.DISKMANAGEMENT, ""),
	/**
	 * ID serves as the key of MountData maps and as the row key in RepoVisualizerParam.test, so
	 * its name and type must stay stable.
	 */
	ID("id", RepoPropertyType.DISKMANAGEMENT, ""),
	MOUNTEDON("mountedOn", RepoPropertyType.DISKMANAGEMENT, ""),
	/**
	 * RepoVisualizerParam.test indexes its value arrays by ordinal, so reordering, adding or
	 * removing constants here means changing those arrays in the same order.
	 */
	;

	/**
	 * to save the name to be shown on the GUI and used as an ID in the datamanager structures.
	 */
	String name;

	/**
	 * to mark repository only, mount only, repository and mount or disk management properties
	 * (the ones valid for both can be set on a mount that overwrites the repository's parameters)
	 */
	RepoPropertyType type;

	/**
	 * text to display as a default value instead of leaving the value empty
	 */
	String defValue;

	// whether this value can be edited
	boolean editable;

	// disk management is a separate value
	boolean diskManagement;

	// to have all the properties listed readily for the different areas in the code
	static Set<RepoMountProperties> forRepo = new HashSet<RepoMountProperties>();
	/**
	 * These sets are filled once in the static block below and returned by reference, so a caller
	 * that changes them changes them for all code.
	 */
	static Set<RepoMountProperties> forMount = new HashSet<RepoMountProperties>();
	static Set<RepoMountProperties> forDiskManagement = new HashSet<RepoMountProperties>();

	static {
		// The static block runs after all constants are built, so every constant's type is already
		// set when it is sorted.
		RepoMountProperties[] allmp = RepoMountProperties.values();
		for (RepoMountProperties rmp : allmp) {
			switch (rmp.getType()) {
			case DISKMANAGEMENT: {
				forDiskManagement .add(rmp);
				break;
			}
			case MOUNT: {
				forMount.add(rmp);
				break;
			}
			case REPO: {
				forRepo.add(rmp);
				break;
			}
			case REPOMOUNT: {
				// REPOMOUNT is the only type that goes into two sets.
				forRepo.add(rmp);
				forMount.add(rmp);
				break;
			}

			// Any new RepoPropertyType value would land in no set until a case is added here.
			default:
				break;
			}
		}
	}

	private RepoMountProperties(String name, RepoPropertyType type, String defValue) {
		this(name, type, defValue, true);
	}

	private RepoMountProperties(String name, RepoPropertyType type, String defValue, boolean editable) {
		this.name = name;
		this.type = type;
		this.defValue = defValue;
		this.editable = editable;
	}

	public String getName() {
		return name;
	}

	public RepoPropertyType getType() {
		return type;
	}

	public String getDefaultValueName() {
		return defValue;
	}

	public static Set<RepoMountProperties> getForRepo() {
		return forRepo;
	}

	public static Set<RepoMountProperties> getForMount() {
		return forMount;
	}

	public static Set<RepoMountProperties> getForDiskManagement() {
		return forDiskManagement ;
	}

	/**
	 * gets the instance of the enum constant selected by its name
	 * @throws IllegalArgumentException if no constant has the given name
	 */
	public static RepoMountProperties getPropByName(String name) throws IllegalArgumentException {
		for (RepoMountProperties ps : RepoMountProperties.values()) {
			// A linear scan by the datamanager name, not Enum.valueOf, which would match the
			// constant name such as NOMOVESEC instead of "nomoveTimeSeconds".
			if (ps.getName().equals(name)) {
				return ps;
			}
		}
		// An unknown or null name ends up here; the message is the bare name that was looked up.
		throw new IllegalArgumentException(name);
	}
}
