package com.calretro.pacs.services.usermanager.service.tools;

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

/*
Command-line tool exporting group, user and location data into a backup file.
For instructions see the usage message of this class.
Without any group or user specified all groups and users are exported.
Arguments starting with '#' are treated as groups; with the -g option the users of the group are exported along with the group data.
 */
public final class ExportUsers extends AbstractImportExport
{

	// Command line argument which denotes that users from a group will be exported
	private static final String 	USERS_FROM_GROUP	=	"-g";
	// Command line argument which denotes that system user settings will not be exported
	private static final String    	EXCLUDE_SYSTEM_USER	=	"-s";
	// Command line argument which denotes that system user settings will be exported
	private static final String    	INCLUDE_SYSTEM_USER	=	"-S";
	// Command line argument which denotes that support user settings will not be exported
	private static final String    	EXCLUDE_SUPPORT_USER=	"-x";
	// Command line argument which denotes that support user settings will be exported
	private static final String    	INCLUDE_SUPPORT_USER=	"-X";
	// Command line argument which denotes that all locations will be exported
	private static final String    	ALL_LOCATIONS		=	"-L";

	// Flag indicating whether system user will be read or not.
	private Boolean bIncludeSystemUser;
	// Flag indicating whether support user will be read or not.
	private Boolean bIncludeSupportUser;
	// Flag indicating whether all locations will be exported or only the locations belonging to the exported users.
	private boolean bExportAllLocation;

	// ****************** Constructors ******************

	// Constructor
	private ExportUsers(String[] args, int minNumOfArgs)
	{
		// The constructor runs the whole export; main only reads the resulting exit status.
		super(args, minNumOfArgs, true);

		// In help mode or after an argument error, no backup file is created.
		if (isHelpModeOrErrorOccurs() == true) {
			verboseOut("exitstatus: " + getExitStatus());
			return;
		}
		// Create backup file.
		try {
			// The user/group id set is computed with the final flag values, which are set once
			// defaults have been applied.
			backupFileProcessor.createBackupFile(getDatabaseXmlBuilder(), getGroupUserIdsSet(bIncludeSystemUser, bIncludeSupportUser) );
			// cleanup runs only when creation succeeds; on an exception it is skipped.
			backupFileProcessor.cleanup();
		} catch (Exception ex) {
			verboseErr(Helper.throwable2String(ex));
			System.err.println("Creating backup file was unsuccessful.");
			// A failure is recorded in the error state rather than rethrown, so main still exits
			// normally with the error status.
			setErrorOccurs(true);
		}

		// Output all settings if verbose mode is on.
		verboseOut("Verbose mode on.");
		// The settings dump is written whether or not the backup step failed.
		StringBuilder sbAllSettings = new StringBuilder();
		sbAllSettings.append("All settings:\n");
		sbAllSettings.append("bIncludeSystemUser: " + bIncludeSystemUser);
		sbAllSettings.append("\n" + "bIncludeSupportUser: " + bIncludeSupportUser);
		sbAllSettings.append("\n" + "bExportAllLocation: " + bExportAllLocation);
		sbAllSettings.append("\n" + "bEmptyUserSet: " + bEmptyUserSet);
		sbAllSettings.append("\n" + "isHelpModeOrErrorOccurs(): " + isHelpModeOrErrorOccurs());
		sbAllSettings.append("\n" + "getExitStatus(): " + getExitStatus());
		verboseOut(sbAllSettings.toString());
	}

    // ****************** Abstract methods implementations ******************

	@Override
	protected final void initDistinctFields() {
    	// Flag indicating whether system user will be read or not.
    	bIncludeSystemUser = null;
    	// Flag indicating whether support user will be read or not.
    	bIncludeSupportUser = null;
    	// Flag indicating whether all locations will be exported or only the locations belonging to the exported users.
    	bExportAllLocation = false;
	}

	@Override
	protected void setDistinctDefaultValues() {
		boolean bGroupOrUserSpecified = isGroupOrUserSpecified();
		// Defaults only fill flags no option set. Example: "exportusers #admins" gives FALSE for
		// both, so neither special user is exported; a bare "exportusers" gives TRUE for both.
		if (bIncludeSystemUser == null) bIncludeSystemUser = (bGroupOrUserSpecified == true ? Boolean.FALSE : Boolean.TRUE);
		if (bIncludeSupportUser == null) bIncludeSupportUser = (bGroupOrUserSpecified == true ? Boolean.FALSE : Boolean.TRUE);
		// No group or user named means a full export of every group and user, honouring the two
		// special-user flags.
		if (bGroupOrUserSpecified == false) {
			setAllGroupsAndAllUsers();
		} else {
			// With an explicit list, setAllGroupsAndAllUsers is skipped, so an included system or
			// support user must be fetched and added individually here.
			if(bIncludeSystemUser) {
				try {
					usersSet.add(userManager.getUserXmlData(systemEnvelope, "@system"));
				} catch (ExportImportException e) {
					System.err.println("Error reading system user.");
					printException(e);
				}
			}
			if(bIncludeSupportUser) {
				try {
					usersSet.add(userManager.getUserXmlData(systemEnvelope, "@support"));
				} catch (ExportImportException e) {
					System.err.println("Error reading support user.");
					printException(e);
				}
			}
		}
	}

	// Sets all groups and users.
	protected void setAllGroupsAndAllUsers() {
		try {
			Set<GroupXmlData> groups = userManager.getAllGroupsXmlData(systemEnvelope);
			Set<UserXmlData> users = userManager.getAllUsersXmlData(systemEnvelope, bIncludeSystemUser, bIncludeSupportUser);
			// A null or empty result from the user manager leaves the collected sets unchanged.
			if ( groups != null && groups.isEmpty() == false) {
				groupsSet.addAll(groups);
			}
			if ( users != null && users.isEmpty() == false ) {
				usersSet.addAll(users);
			}
		} catch (ExportImportException e) {
			// A read failure is reported but not flagged as an error here, so the export continues
			// with whatever was already collected.
			System.err.println("Error reading users and groups.");
			printException(e);
		}
	}

	@Override
	protected Boolean processDistinctArgument(final String arg, String strNextArg) {

		// A null or empty argument is rejected before any option matching.
		if (arg == null || arg.isEmpty() == true) {
			System.err.println("An arg parameter is blank.");
			return Boolean.FALSE;
		}

		// Built once so every error branch reports the offending argument followed by the usage
		// text.
		final String errorMessageFixPart = arg + "\n" + getUsageMessage();

		// Processing arguments which starts with '-'.
		if (arg.equals(USERS_FROM_GROUP) == true ||
			arg.equals(EXCLUDE_SYSTEM_USER) == true ||
			arg.equals(INCLUDE_SYSTEM_USER) == true ||
			arg.equals(EXCLUDE_SUPPORT_USER) == true ||
			arg.equals(INCLUDE_SUPPORT_USER) == true ||
			arg.equals(ALL_LOCATIONS) == true) {

			// Options must precede the user list, so if users were already added return false.
			if ( bEmptyUserSet == false ) {
				System.err.println("Invalid option order: " + errorMessageFixPart);
				return Boolean.FALSE;
			}

			boolean bSuccess;
			switch (arg) {
			case USERS_FROM_GROUP:
				// A following argument starting with '-' is taken as a missing group id, so group
				// ids beginning with '-' cannot be given to -g.
				if( strNextArg == null || strNextArg.isEmpty() || strNextArg.startsWith("-") ) {
					System.err.println("After the '" + arg + "' command-line argument group-id must be specified.\n" + getUsageMessage());
					return Boolean.FALSE;
				}
				// Ensure it starts with #
				if( strNextArg.startsWith("#") == false ) {
					// Group ids are told apart from user ids by a leading '#'. Example: "-g
					// admins" is processed as "#admins", and the true flag also exports the
					// group's users.
					strNextArg = "#" + strNextArg;
				}
				try {
					bSuccess = processUserOrGroupArgument(strNextArg, true);
				} catch (ExportImportException e) {
					System.err.println("Failed to process group id: " + (strNextArg == null ? "null" : strNextArg));
					printException(e);
					return Boolean.FALSE;
				}
				if (bSuccess == false) {
					System.err.println("Failed to process group id: " + (strNextArg == null ? "null" : strNextArg));
					return Boolean.FALSE;
				}
				// Unlike the other options, -g returns null rather than TRUE, after strNextArg has
				// been used as the group id.
				return null;
			case EXCLUDE_SYSTEM_USER:
			case INCLUDE_SYSTEM_USER:
				// Any earlier -s or -S leaves the flag non-null, so repeating the same option is
				// rejected just like giving its opposite.
				if( bIncludeSystemUser != null ) {
					System.err.println("Conflicting option has been specified: " + errorMessageFixPart);
					return Boolean.FALSE;
				}
				bIncludeSystemUser = (arg.equals(INCLUDE_SYSTEM_USER) ? Boolean.TRUE : Boolean.FALSE);
				break;
			case EXCLUDE_SUPPORT_USER:
			case INCLUDE_SUPPORT_USER:
				if( bIncludeSupportUser != null ) {
					System.err.println("Conflicting option has been specified: " + errorMessageFixPart);
					return Boolean.FALSE;
				}
				bIncludeSupportUser = (arg.equals(INCLUDE_SUPPORT_USER) ? Boolean.TRUE : Boolean.FALSE);
				break;
			case ALL_LOCATIONS:
				if( bExportAllLocation != false ) {
					System.err.println("Conflicting option has been specified: " + errorMessageFixPart);
					return Boolean.FALSE;
				}
				bExportAllLocation = true;
				break;
			} // Switch.

		} else if ( arg.startsWith("-") ) {

			System.err.println("Invalid option: " + errorMessageFixPart);
			return Boolean.FALSE;

		} else if ( arg != null && arg.equals("@system") ) {

			// Treat the system user as an option.
			bIncludeSystemUser = Boolean.TRUE;
			return Boolean.TRUE;

		} else if ( arg != null && arg.equals("@support") ) {

			// Treat the support user as an option.
			bIncludeSupportUser = Boolean.TRUE;
			return Boolean.TRUE;

		} else {  // Argument is not an option.
			try {
				// Arguments starting with '#' are groups, and false here exports the group data
				// only, without its users.
				boolean bSuccess = processUserOrGroupArgument(arg, false);
				if (bSuccess == false) {
					System.err.println("Failed to process user/group id: " + arg);
					return Boolean.FALSE;
				}
			} catch (ExportImportException e) {
				System.err.println("Failed to process user/group id: " + arg);
				printException(e);
				return Boolean.FALSE;
			}
		}

		return Boolean.TRUE;
	} // processDistinctArgument


	public static void main(String[] args)
	{
		// Start export.
		final int minNumOfArgs = 1;
		ExportUsers exportUsers = new ExportUsers(args, minNumOfArgs);
		// The status reflects both argument processing and backup creation.
		System.exit(exportUsers.getExitStatus());
	}

	// Returns usage guide with the explanation of command line parameters.
	@Override
	protected final String getUsageMessage()	{
		StringBuilder sbUsageMessage = new StringBuilder();
		sbUsageMessage.append("Usage:" + "\n");
		sbUsageMessage.append("exportusers").append(" ");
		sbUsageMessage.append(getCommonUsageMessagePart(true)).append(" ");

		sbUsageMessage.append("[").append(USERS_FROM_GROUP).append(" <group>]...").append(" ");
		sbUsageMessage.append("[").append(EXCLUDE_SYSTEM_USER).append("|").append(INCLUDE_SYSTEM_USER).append("] ");
		sbUsageMessage.append("[").append(EXCLUDE_SUPPORT_USER).append("|").append(INCLUDE_SUPPORT_USER).append("] ");
		sbUsageMessage.append("[").append(ALL_LOCATIONS).append("] ");
		sbUsageMessage.append("[<user>]...");
		sbUsageMessage.append(getCommonUsageMessagePart(false));

		sbUsageMessage.append(USERS_FROM_GROUP).append(" <group>\t\t: export all users from group including group data (can be repeated)\n");
		sbUsageMessage.append(EXCLUDE_SYSTEM_USER).append("\t\t\t: exclude system user settings (default if group or user list was specified)\n");
		sbUsageMessage.append(INCLUDE_SYSTEM_USER).append("\t\t\t: include system user settings (default if no group or user list was specified)\n");
		sbUsageMessage.append(EXCLUDE_SUPPORT_USER).append("\t\t\t: exclude support user settings (default if group or user list was specified)\n");
		sbUsageMessage.append(INCLUDE_SUPPORT_USER).append("\t\t\t: include support user settings (default if no group or user list was specified)\n");
		sbUsageMessage.append(ALL_LOCATIONS).append("\t\t\t: export all locations\n");
		sbUsageMessage.append("<user>\t\t\t: list of users or groups to be exported.\n");
		sbUsageMessage.append("\t\t\tUser names starting with '#' will be treated as groups.\n");
		sbUsageMessage.append("\t\t\tIn case of groups only the group data will be exported; to export users in the groups along with group data use the " + USERS_FROM_GROUP + " option\n");
		// An unquoted '#' would start a shell comment and drop the rest of the command line.
		sbUsageMessage.append("\t\t\t(user names starting with '#' must be quoted otherwise shell will treat it as a comment)\n" + "\n");
		sbUsageMessage.append("Starting exportusers without any option/argument will export all users and groups");
		return sbUsageMessage.toString();
	} // getUsageMessage

	// ****************** Private/protected auxiliary methods  ******************

	// Gets the map of file names (key) and their xml builders (value).
	private Map<String, XMLBuilder2> getDatabaseXmlBuilder()
	{
		Map<String, XMLBuilder2> xmls = new HashMap<String, XMLBuilder2>();

		// Write group xml files.
		verboseOut("Exporting groups:");
		for (GroupXmlData group : groupsSet) {
			verboseOut("  " + group.getId() +  " ... ");
			XMLBuilder2 xmlGroup = XMLBuilder2.create(Xmlize.XML_FIELDS.GROUP.getTagName());
			Xmlize.writeGroupXmlData(xmlGroup, group);
			// Group file names are prefixed with "#".
			xmls.put("#" + group.getId() + ".xml", xmlGroup);
		}

		// Write user xml files.
		verboseOut("Exporting users:");
		for( UserXmlData userXmlData : usersSet ) {
			verboseOut("  " + userXmlData.getUserId() +  " ... ");
			XMLBuilder2 xmlUser = XMLBuilder2.create(Xmlize.XML_FIELDS.USER.getTagName());
			Xmlize.writeUserXmlData(xmlUser, userXmlData);
			// Keys are file names, so two entries with the same user id end up as a single file,
			// and the later one wins.
			xmls.put(userXmlData.getUserId() + ".xml", xmlUser);
		}

		// Write location xml file.
		verboseOut("Exporting locations:");
		XMLBuilder2 xmlLocations = XMLBuilder2.create(Xmlize.XML_FIELDS.LOCATIONS.getTagName());
		GetLocationsResult result = getLocations(bExportAllLocation);
		// Missing location ids are reported but do not fail the export.
		if( result.getNotFoundLocations().isEmpty() == false ) {
			System.err.println("Location ids not found:");
			for( Integer locId : result.getNotFoundLocations() ) {
				System.err.println("   " + locId);
			}
		}
		if( result.getLocations().isEmpty() ) {
			verboseOut("There are no locations.");
		} else {
			for( Location location : result.getLocations() ) {
				verboseOut("  " + location.getId() + " ... ");
				XMLBuilder2 xmlLocation = XmlToolbox.addElement(xmlLocations, Xmlize.XML_FIELDS.LOCATION);
				Xmlize.writeLocation(xmlLocation, location);
			}
		}
		// locations.xml is always written, even with no locations, so the backup always contains
		// it.
		xmls.put("locations.xml", xmlLocations);

		return xmls;
	}

	// Returns all locations in case of bGetAllLocation parameter is true, if false returns only the locations of the exported users.
	protected GetLocationsResult getLocations( boolean bGetAllLocation ) {
		Set<Integer> locationIds = new HashSet<Integer>();
		// If reading all locations throws, the error is only logged and control falls through to
		// getLocationByIds with an empty id set.
		if ( bGetAllLocation == true ) {  // Get all locations.
			verboseOut("Get all locations.");
			try {
				GetLocationsResult result = new GetLocationsResult();
				result.setLocations(new HashSet<Location>((userManager.getAllLocations(systemEnvelope))));
				return result;
			} catch (InsufficientRightsException | SessionException e) {
				verboseErr(Helper.throwable2String(e));
			}
		} else {  // Get locations for users.
			verboseOut("Get locations for users.");
			// With no exported users there are no location ids to look up, so an empty result is
			// returned without querying.
			if( usersSet == null || usersSet.isEmpty() ) {
				return new GetLocationsResult();
			}
			for (UserXmlData user : usersSet) {
				// Ids are gathered in a set, so a location shared by several users is requested
				// only once.
				locationIds.addAll(user.getLocationIds());
			}
		}
		return userManager.getLocationByIds(locationIds);
	}
}
