/*
 * Command-line tool that writes users, groups and locations to XML files and hands them to a
 * backup file processor. The whole run happens in the constructor. The superclass constructor
 * parses arguments through the overridden hooks, which fill the inherited usersSet and groupsSet.
 * getDatabaseXmlBuilder then turns those sets into one XML document per file name, and
 * createBackupFile receives them with the user ids from getGroupUserIdsSet. main only builds the
 * object and exits with its status.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserExportResult;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.services.usermanager.client.GetLocationsResult;
import com.calretro.pacs.toolbox.XmlToolbox;
import com.jamesmurty.utils.XMLBuilder2;

import mellevex.util.Helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ExportUsers extends AbstractImportExport {

	private static final String USERS_FROM_GROUP = "-g";
	private static final String EXCLUDE_SYSTEM_USER = "-s";
	private static final String INCLUDE_SYSTEM_USER = "-S";
	private static final String EXCLUDE_SUPPORT_USER = "-x";
	private static final String INCLUDE_SUPPORT_USER = "-X";
	private static final String ALL_LOCATIONS = "-L";

	/**
	 * Null means the matching include/exclude option was not given; setDistinctDefaultValues
	 * replaces null with a default based on whether any user or group was named.
	 */
	private Boolean bIncludeSystemUser;
	private Boolean bIncludeSupportUser;
	private boolean bExportAllLocation;

	/**
	 * In help mode, or after a parsing error, the method returns before any export, so no backup
	 * file is attempted.
	 */
	private ExportUsers(final String[] args, final int minNumOfArgs) {
		super(args, minNumOfArgs, true);

		if (isHelpModeOrErrorOccurs()) {
			verboseOut("exitstatus: " + getExitStatus());
			return;
		}

		try {
			// The returned map links each file name to the Throwable that stopped it. These
			// failures are printed but do not set the error flag; only an exception thrown from
			// this block does.
			Map<String, Throwable> errors = backupFileProcessor.createBackupFile(getDatabaseXmlBuilder(),
					getGroupUserIdsSet(bIncludeSystemUser, bIncludeSupportUser));

			for (String fileName : errors.keySet()) {
				printError("Failed to create XML file: " + fileName);
				verboseErr(Helper.throwable2String(errors.get(fileName)));
			}

			// cleanup is reached only when createBackupFile and the error loop finish without
			// throwing.
			backupFileProcessor.cleanup();
		} catch (Exception ex) {
			verboseErr(Helper.throwable2String(ex));
			printError("Creating backup file was unsuccessful.");

			setErrorOccurs(true);
		}

		// The settings dump runs after the export, whether or not it failed, so it shows the final
		// resolved flags.
		verboseOut("Verbose mode on.");

		StringBuilder sbAllSettings = new StringBuilder();
		sbAllSettings.append("All settings:\n");
		sbAllSettings.append("bIncludeSystemUser: " + bIncludeSystemUser);
		sbAllSettings.append("\nbIncludeSupportUser: " + bIncludeSupportUser);
		sbAllSettings.append("\nbExportAllLocation: " + bExportAllLocation);
		sbAllSettings.append("\nbEmptyUserSet: " + bEmptyUserSet);
		sbAllSettings.append("\nisHelpModeOrErrorOccurs(): " + isHelpModeOrErrorOccurs());
		sbAllSettings.append("\ngetExitStatus(): " + getExitStatus());
		verboseOut(sbAllSettings.toString());

	}

	@Override
	protected final void initDistinctFields() {
		// Resetting the two flags to null is what lets processDistinctArgument tell "given once"
		// from "not given" and reject a second include/exclude option.
		bIncludeSystemUser = null;
		bIncludeSupportUser = null;
		bExportAllLocation = false;
	}

	@Override
	protected void setDistinctDefaultValues() {
		// Example: with no user or group arguments, both flags default to TRUE and everything is
		// exported. With "jdoe" named, both default to FALSE unless an option or
		// "@system"/"@support" set them.
		final boolean bGroupOrUserSpecified = isGroupOrUserSpecified();

		if (bIncludeSystemUser == null) {
			bIncludeSystemUser = bGroupOrUserSpecified ? Boolean.FALSE : Boolean.TRUE;
		}
		if (bIncludeSupportUser == null) {
			bIncludeSupportUser = bGroupOrUserSpecified ? Boolean.FALSE : Boolean.TRUE;
		}

		if (!bGroupOrUserSpecified) {
			// When nothing is named, the include flags are passed to the manager, which filters
			// the special users while listing.
			setAllGroupsAndAllUsers();
		} else {
			// Named exports fetch the special users by their fixed ids. A read failure is printed
			// and the export continues without that user.
			if (bIncludeSystemUser) {
				try {
					usersSet.add(
							userManager.getUserXmlData(systemEnvelope, "@system"));
				} catch (ExportImportException e) {
					printError("Error reading system user.");
					printException(e);
				}
			}
			if (bIncludeSupportUser) {
				try {
					usersSet.add(
							userManager.getUserXmlData(systemEnvelope, "@support"));
				} catch (ExportImportException e) {
					printError("Error reading support user.");
					printException(e);
				}
			}
		}
	}

	protected void setAllGroupsAndAllUsers() {
		// Errors for single ids come back inside the result rather than as thrown exceptions, so
		// one bad record does not stop the rest.
		UserExportResult results = userManager.getAllUsersGroupsXmlData(systemEnvelope, bIncludeSystemUser,
				bIncludeSupportUser);

		for (ExportImportException ex : results.getExceptions()) {
			printError("Failed to process id: " + ex.getId());
			printException(ex);
		}
		if (results.getGroups() != null && !results.getGroups().isEmpty()) {
			groupsSet.addAll(results.getGroups());
		}
		if (results.getUsers() != null && !results.getUsers().isEmpty()) {
			usersSet.addAll(results.getUsers());
		}
	}

	@Override
	protected Boolean processDistinctArgument(String arg, String optionValue) {
		if (arg != null && !arg.isEmpty()) {
			String errorMessageFixPart = arg + "\n" + getUsageMessage();

			if (arg.equals(USERS_FROM_GROUP) || arg.equals(EXCLUDE_SYSTEM_USER) || arg.equals(INCLUDE_SYSTEM_USER)
					|| arg.equals(EXCLUDE_SUPPORT_USER) || arg.equals(INCLUDE_SUPPORT_USER)
					|| arg.equals(ALL_LOCATIONS)) {
				// Options are refused once bEmptyUserSet is false, so they must come before any
				// user or group argument.
				if (!bEmptyUserSet) {
					printError("Invalid option order: " + errorMessageFixPart);
					return Boolean.FALSE;
				}
				switch (arg) {
				case USERS_FROM_GROUP:
					// The group id must be present and must not look like another option. Example:
					// "-g admins" becomes "#admins" and is processed with the flag true, which
					// adds the group's users as well as the group data.
					if (optionValue != null && !optionValue.isEmpty() && !optionValue.startsWith("-")) {
						if (!optionValue.startsWith("#")) {
							optionValue = "#" + optionValue;
						}
						try {
							boolean bSuccess = processUserOrGroupArgument(optionValue, true);

							if (!bSuccess) {
								printError("Failed to process group id: " + (optionValue == null ? "null" : optionValue));
								return Boolean.FALSE;
							}
						} catch (ExportImportException e) {
							printError("Failed to process group id: " + (optionValue == null ? "null" : optionValue));
							printException(e);

							return Boolean.FALSE;
						}
					} else {
						printError("After the '" + arg + "' command-line argument group-id must be specified.\n"
								+ getUsageMessage());
						return Boolean.FALSE;
					}
					return null;

				case EXCLUDE_SYSTEM_USER:
				case INCLUDE_SYSTEM_USER:
					// Any second system option, even a repeat such as "-s -s" or a mix such as "-s
					// -S", is reported as a conflict because the field is no longer null.
					if (bIncludeSystemUser != null) {
						printError("Conflicting option has been specified: " + errorMessageFixPart);
						return Boolean.FALSE;
					}
					bIncludeSystemUser = arg.equals(INCLUDE_SYSTEM_USER) ? Boolean.TRUE : Boolean.FALSE;
					break;

				case EXCLUDE_SUPPORT_USER:
				case INCLUDE_SUPPORT_USER:
					if (bIncludeSupportUser != null) {
						printError("Conflicting option has been specified: " + errorMessageFixPart);
						return Boolean.FALSE;
					}
					bIncludeSupportUser = arg.equals(INCLUDE_SUPPORT_USER) ? Boolean.TRUE : Boolean.FALSE;
					break;

				case ALL_LOCATIONS:
					if (bExportAllLocation) {
						printError("Conflicting option has been specified: " + errorMessageFixPart);
						return Boolean.FALSE;
					}
					bExportAllLocation = true;
					break;
				}
			} else if (arg.startsWith("-")) {
				printError("Invalid option: " + errorMessageFixPart);
				return Boolean.FALSE;
			} else if (arg != null && arg.equals("@system")) {
				bIncludeSystemUser = Boolean.TRUE;
			} else if (arg != null && arg.equals("@support")) {
				bIncludeSupportUser = Boolean.TRUE;
			} else {
				try {
					// A plain user id, or a "#"-prefixed group that exports only the group data,
					// goes through the shared handler with the flag false.
					boolean bSuccess = processUserOrGroupArgument(arg, false);

					if (!bSuccess) {
						printError("Failed to process user/group id: " + arg);
						return Boolean.FALSE;
					}
				} catch (ExportImportException e) {
					printError("Failed to process user/group id: " + arg);
					printException(e);

					return Boolean.FALSE;
				}
			}
		} else {
			// Null and empty arguments both end here.
			printError("An arg parameter is blank.");
			return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}

	public static void main(final String[] args) {
		ExportUsers exportUsers = new ExportUsers(args, 1);
		// The exit status comes from the base class after the constructor has run the whole
		// export.
		System.exit(exportUsers.getExitStatus());
	}

	private Map<String, XMLBuilder2> getDatabaseXmlBuilder() {
		// Keys are output file names: group "admins" gives "#admins.xml", user "jdoe" gives
		// "jdoe.xml", and locations always go to one "locations.xml". Two entries with the same id
		// would overwrite each other.
		Map<String, XMLBuilder2> xmls = new HashMap<>();

		verboseOut("Exporting groups:");
		for (GroupXmlData group : groupsSet) {
			verboseOut("  " + group.getId() + " ... ");
			XMLBuilder2 xmlGroup = XMLBuilder2.create(Xmlize.XML_FIELDS.GROUP.getTagName());
			Xmlize.writeGroupXmlData(xmlGroup, group);

			xmls.put("#" + group.getId() + ".xml", xmlGroup);
		}

		verboseOut("Exporting users:");
		for (UserXmlData userXmlData : usersSet) {
			verboseOut("  " + userXmlData.getUserId() + " ... ");
			XMLBuilder2 xmlUser = XMLBuilder2.create(Xmlize.XML_FIELDS.USER.getTagName());
			Xmlize.writeUserXmlData(xmlUser, userXmlData);

			xmls.put(userXmlData.getUserId() + ".xml", xmlUser);
		}

		verboseOut("Exporting locations:");
		XMLBuilder2 xmlLocations = XMLBuilder2.create(Xmlize.XML_FIELDS.LOCATIONS.getTagName());

		GetLocationsResult result = getLocations(bExportAllLocation);
		// Unknown location ids are only reported; the found locations are still written.
		if (!result.getNotFoundLocations().isEmpty()) {
			printError("Location ids not found:");
			for (Integer locId : result.getNotFoundLocations()) {
				printError("   " + locId);
			}
		}

		if (result.getLocations().isEmpty()) {
			verboseOut("There are no locations.");
		} else {
			for (Location location : result.getLocations()) {
				verboseOut("  " + location.getId() + " ... ");

				XMLBuilder2 xmlLocation = XmlToolbox.addElement(xmlLocations, Xmlize.XML_FIELDS.LOCATION);
				Xmlize.writeLocation(xmlLocation, location);
			}
		}

		// locations.xml is added even when no locations were found, so it holds just the root
		// element.
		xmls.put("locations.xml", xmlLocations);

		return xmls;
	}

	/**
	 * In all-locations mode, a rights or session exception is logged and the code falls through to
	 * getLocationByIds with the still-empty id set. In user mode, the set is the union of the
	 * users' location ids, so users with locations {1,2} and {2,3} request {1,2,3}.
	 */
	protected GetLocationsResult getLocations(boolean bGetAllLocation) {
		Set<Integer> locationIds = new HashSet<Integer>();

		if (bGetAllLocation) {
			verboseOut("Get all locations.");
			try {
				GetLocationsResult result = new GetLocationsResult();
				result.setLocations(new HashSet<Location>(userManager.getAllLocations(systemEnvelope)));
				return result;
			} catch (InsufficientRightsException | SessionException e) {
				verboseErr(Helper.throwable2String(e));
			}
		} else {
			verboseOut("Get locations for users.");
			if (usersSet == null || usersSet.isEmpty()) {
				// With no users there are no ids to look up, so an empty result is returned
				// without calling the manager.
				return new GetLocationsResult();
			}

			for (UserXmlData user : usersSet) {
				locationIds.addAll(user.getLocationIds());
			}
		}

		return userManager.getLocationByIds(locationIds);
	}

	@Override
	protected final String getUsageMessage() {
		StringBuilder sbUsageMessage = new StringBuilder();

		sbUsageMessage.append("Usage:\nexportusers ").append(getCommonUsageMessagePart(true)).append(" [")
				.append(USERS_FROM_GROUP).append(" <group>]...").append(" [").append(EXCLUDE_SYSTEM_USER).append("|")
				.append(INCLUDE_SYSTEM_USER).append("] [").append(EXCLUDE_SUPPORT_USER).append("|")
				.append(INCLUDE_SUPPORT_USER).append("] [").append(ALL_LOCATIONS).append("] [<user>]...")
				.append(getCommonUsageMessagePart(false)).append(USERS_FROM_GROUP)
				.append(" <group>\t\t: export all users from group including group data (can be repeated)\n")
				.append(EXCLUDE_SYSTEM_USER)
				.append("\t\t\t: exclude system user settings (default if group or user list was specified)\n")
				.append(INCLUDE_SYSTEM_USER)
				.append("\t\t\t: include system user settings (default if no group or user list was specified)\n")
				.append(EXCLUDE_SUPPORT_USER)
				.append("\t\t\t: exclude support user settings (default if group or user list was specified)\n")
				.append(INCLUDE_SUPPORT_USER)
				.append("\t\t\t: include support user settings (default if no group or user list was specified)\n")
				.append(ALL_LOCATIONS).append("\t\t\t: export all locations\n")
				.append("<user>\t\t\t: list of users or groups to be exported.\n")
				.append("\t\t\tUser names starting with '#' will be treated as groups.\n")
				.append("\t\t\tIn case of groups only the group data will be exported; to export users in the groups along with group data use the ")
				.append(USERS_FROM_GROUP)
				.append(" option\n")
				.append("\t\t\t(user names starting with '#' must be quoted otherwise shell will treat it as a comment)\n\n")
				.append("Starting exportusers without any option/argument will export all users and groups");

		return sbUsageMessage.toString();
	}
}
