/*
 * Command-line tool that writes groups, users with their encoded passwords, and locations into one
 * XML tree rooted at "usermanager", then hands it to the backup file processor as
 * "usermanager.xml" together with the set of user and group ids whose stored data goes into the
 * backup. All the work runs in the constructor, and main only exits with the resulting status. The
 * constructor stops early when the base class reports help mode or an error. Otherwise it builds
 * the XML, writes the backup file and cleans up, then logs the final settings. The boxed system
 * and support flags start as null, the arguments may set them, and setDistinctDefaultValues
 * resolves whatever is still null.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.jamesmurty.utils.XMLBuilder2;

import mellevex.util.Helper;

import java.util.Set;

public final class ExportUsers extends AbstractImportExport {

    // Options
    private static final String USERS_FROM_GROUP = "-g";
    /**
     * The -s/-S pair and the -x/-X pair are each one switch: processDistinctArgument rejects a
     * second option from the same pair, even the same option repeated.
     */
    private static final String EXCLUDE_SYSTEM_USER = "-s";
    private static final String INCLUDE_SYSTEM_USER = "-S";
    private static final String EXCLUDE_SUPPORT_USER = "-x";
    private static final String INCLUDE_SUPPORT_USER = "-X";
    private static final String ALL_LOCATIONS = "-L";

    // Option flags
    private Boolean bIncludeSystemUser;
    /**
     * Boxed like bIncludeSystemUser, so null means neither option was given;
     * setDistinctDefaultValues later turns null into TRUE or FALSE.
     */
    private Boolean bIncludeSupportUser;
    /**
     * Set by -L, where a repeated -L is an error, and passed to getLocationsArray when the XML is
     * built.
     */
    private boolean bExportAllLocation;

    /**
     * The whole export runs here; there is no separate run step, so building an instance performs
     * the export.
     */
    private ExportUsers(String[] args, int minNumOfArgs) {

        super(args, minNumOfArgs);
        if (this.isHelpModeOrErrorOccurs()) {
            this.verboseOut("exitstatus: " + this.getExitStatus());
            return;
        }
        
        this.setBackupFile(true);
        XMLBuilder2 xmlBuilder = this.getDatabaseXmlBuilder();
        // A null builder means some user had no UserInfo, so the export stops before any backup
        // file is written.
        if (xmlBuilder == null) {
            this.setErrorOccurs(true);
            return;
        }

        try {
            // The id set is computed from the system and support flags, and createBackupFile
            // receives it together with the XML.
            Set<String> usersDataIdsSet = this.getGroupUserIdsSet(this.bIncludeSystemUser, this.bIncludeSupportUser);
            this.backupFileProcessor.createBackupFile("usermanager.xml", xmlBuilder, usersDataIdsSet);
            this.backupFileProcessor.cleanup();
        } catch (Exception ex) {
            this.verboseErr(Helper.throwable2String(ex));
            System.err.println("Creating backup file was unsuccessful.");
            this.setErrorOccurs(true);
        }

        // Reached after both success and failure, so the verbose log always shows the final flag
        // values and exit status.
        verboseOut("Verbose mode on.");
        StringBuilder sbAllSettings = new StringBuilder();
        sbAllSettings.append("All settings:\n");
        sbAllSettings.append("bIncludeSystemUser: ").append(this.bIncludeSystemUser);
        sbAllSettings.append("\nbIncludeSupportUser: ").append(this.bIncludeSupportUser);
        sbAllSettings.append("\nbExportAllLocation: ").append(this.bExportAllLocation);
        sbAllSettings.append("\nbEmptyUserSet: ").append(this.bEmptyUserSet);
        sbAllSettings.append("\nisHelpModeOrErrorOccurs(): ").append(this.isHelpModeOrErrorOccurs());
        sbAllSettings.append("\ngetExitStatus(): ").append(this.getExitStatus());
        verboseOut(sbAllSettings.toString());
    }

    @Override
    protected final void initDistinctFields() {
        // Reset to null rather than FALSE so that setDistinctDefaultValues can tell "not given"
        // apart from an explicit -s or -x.
        this.bIncludeSystemUser = null;
        this.bIncludeSupportUser = null;
        this.bExportAllLocation = false;
    }

    @Override
    protected boolean setDistinctDefaultValues() {
        boolean bSuccess = true;

        boolean bGroupOrUserSpecified = this.isGroupOrUserSpecified();

        // Naming users or groups turns these defaults off. For example, "exportusers alice" gives
        // FALSE for both, while a bare "exportusers" gives TRUE for both.
        if (this.bIncludeSystemUser == null) {
            this.bIncludeSystemUser = bGroupOrUserSpecified ? Boolean.FALSE : Boolean.TRUE;
        }

        if (this.bIncludeSupportUser == null) {
            this.bIncludeSupportUser = bGroupOrUserSpecified ? Boolean.FALSE : Boolean.TRUE;
        }

        // With nothing named, every group and user is selected; a failure there is returned as
        // false.
        if (!bGroupOrUserSpecified) {
            bSuccess = this.setAllGroupsAndAllUsers();
        }

        return bSuccess;
    }

    /**
     * Argument processor for the general-, distinct- and command-line
     * arguments.
     *
     * @param arg argument to process
     * @param optionValue optional option value in case arg parameter is an option like '-g', '-l', etc.
     * @return true if argument is known and valid, false if it is invalid in
     * any sense
     */
    @Override
    protected Boolean processDistinctArgument(String arg, String optionValue) {
        // Returns FALSE for an error and TRUE for an accepted argument, and returns null after a
        // -g group is accepted.
        if (arg == null || arg.isEmpty()) {
            System.err.println("An arg parameter is blank.");
            return Boolean.FALSE;
        }
        String errorMessageFixPart = arg + "\n" + this.getUsageMessage();

        // Option or user/group argument?
        if (arg.equals(ExportUsers.USERS_FROM_GROUP) || arg.equals(ExportUsers.EXCLUDE_SYSTEM_USER) || arg.equals(ExportUsers.INCLUDE_SYSTEM_USER)
                || arg.equals(ExportUsers.EXCLUDE_SUPPORT_USER) || arg.equals(ExportUsers.INCLUDE_SUPPORT_USER) || arg.equals(ExportUsers.ALL_LOCATIONS)) {
            // Options must come before any user or group argument. For example, "exportusers alice
            // -S" is rejected as an invalid option order.
            if (!this.bEmptyUserSet) {
                System.err.println("Invalid option order: " + errorMessageFixPart);
                return Boolean.FALSE;
            }
            switch (arg) {
                case ExportUsers.USERS_FROM_GROUP:
                    // A value that starts with '-' counts as missing, so "-g -s" reports that a
                    // group id is required instead of exporting a group named "-s".
                    if (optionValue == null || optionValue.isEmpty() || optionValue.startsWith("-")) {
                        System.err.println("After the '" + arg + "' command-line argument group-id must be specified.\n" + this.getUsageMessage());
                        return Boolean.FALSE;
                    }

                    // Add '#' to the begining of the group name if not present
                    if (!optionValue.startsWith("#")) {
                        // The '#' prefix marks the value as a group. The true argument differs
                        // from plain arguments, which pass false, and per the usage text it also
                        // exports the group's users.
                        optionValue = "#" + optionValue;
                    }
                    boolean bSuccess = this.processUserOrGroupArgument(optionValue, true);
                    if (!bSuccess) {
                        System.err.println("Failed to process group id: " + ((optionValue == null) ? "null" : optionValue));
                        return Boolean.FALSE;
                    }
                    // Unlike the other options, this path returns null rather than TRUE.
                    return null;

                case ExportUsers.EXCLUDE_SYSTEM_USER:
                case ExportUsers.INCLUDE_SYSTEM_USER:
                    // A non-null flag means one option of the pair was already given. For example,
                    // "-s -S" and "-s -s" are both conflicts.
                    if (this.bIncludeSystemUser != null) {
                        System.err.println("Conflicting option has been specified: " + errorMessageFixPart);
                        return Boolean.FALSE;
                    }
                    this.bIncludeSystemUser = arg.equals(ExportUsers.INCLUDE_SYSTEM_USER) ? Boolean.TRUE : Boolean.FALSE;
                    break;
                case ExportUsers.EXCLUDE_SUPPORT_USER:
                case ExportUsers.INCLUDE_SUPPORT_USER:
                    if (this.bIncludeSupportUser != null) {
                        System.err.println("Conflicting option has been specified: " + errorMessageFixPart);
                        return Boolean.FALSE;
                    }
                    this.bIncludeSupportUser = arg.equals(ExportUsers.INCLUDE_SUPPORT_USER) ? Boolean.TRUE : Boolean.FALSE;
                    break;
                case ExportUsers.ALL_LOCATIONS:
                    // A second -L is treated as a conflict.
                    if (this.bExportAllLocation) {
                        System.err.println("Conflicting option has been specified: " + errorMessageFixPart);
                        return Boolean.FALSE;
                    }
                    this.bExportAllLocation = true;
                    break;
            }
        } else if (arg.startsWith("-")) {
            // Any other dash-prefixed text is an unknown option.
            System.err.println("Invalid option: " + errorMessageFixPart);
            return Boolean.FALSE;
        } else if (arg != null && arg.equals("@system")) {
            // "@system" and "@support" set the flag directly, with no conflict check and without
            // calling processUserOrGroupArgument. Placed after -s or -x, they override it; placed
            // before, a later -s or -x is reported as a conflict.
            this.bIncludeSystemUser = Boolean.TRUE;
        } else if (arg != null && arg.equals("@support")) {
            this.bIncludeSupportUser = Boolean.TRUE;
        } else { // this is something else
            // assume this is a user or group
            boolean bSuccess = this.processUserOrGroupArgument(arg, false);
            if (!bSuccess) {
                System.err.println("Failed to process user/group id: " + arg);
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

    public static void main(String[] args) {
        // Start export
        ExportUsers exportUsers = new ExportUsers(args, 0);
        System.exit(exportUsers.getExitStatus());
    }

    private XMLBuilder2 getDatabaseXmlBuilder() {
        XMLBuilder2 xmlBuilder;
        XMLBuilder2 xmlGroups;
        XMLBuilder2 xmlGroup;
        XMLBuilder2 xmlUser;
        XMLBuilder2 xmlUsers;
        XMLBuilder2 xmlLocations;
        XMLBuilder2 xmlLocation;

        // All three sections are created up front, so each one appears in the XML even when it
        // stays empty.
        xmlBuilder = XMLBuilder2.create("usermanager");
        xmlGroups = xmlBuilder.element("groups");
        xmlUsers = xmlBuilder.element("users");
        xmlLocations = xmlBuilder.element("locations");

        //export groups
        this.verboseOut("Exporting groups:");
        Group[] groups = this.getGroupsArray();
        for (Group group : groups) {
            this.verboseOut("  " + group.getId() + " ... ");
            xmlGroup = xmlGroups.element("group");
            Xmlize.WriteGroup(xmlGroup, group);
        }

        //export users
        this.verboseOut("Exporting users:");
        User[] users = this.getUsersArray();
        for (User user : users) {
            String userId = user.getUserId();
            this.verboseOut("  " + userId + " ... ");
            UserInfo userInfo = this.getUserInfo(user);
            // A missing UserInfo aborts the export. The builder is nulled and the user loop stops;
            // locations are still added to the discarded tree, but null is returned.
            if (userInfo == null) {
                this.verboseErr("Can't get UserInfo object for " + userId + " user.");
                xmlBuilder = null;
                break;
            }
            String password = null;
            try {
                password = this.userManager.getUserEncodedPw(this.systemEnvelope, userId);
            } catch (InsufficientRightsException | SessionException ex) {
                this.verboseErr("Falied to get user password.\n" + Helper.throwable2String(ex));
            }
            // Failing to read a password is not fatal: the user is written with an empty password.
            if (password == null) {
                password = "";
            }
            xmlUser = xmlUsers.element("user");
            Xmlize.WriteUserInfo(xmlUser, userInfo, password);
        }

        //export locations
        this.verboseOut("Exporting locations:");
        Location[] locations = this.getLocationsArray(this.bExportAllLocation);
        // A null or empty location list leaves the locations element empty.
        if (locations == null || locations.length == 0) {
            this.verboseOut("There are no locations.");
        } else {
            for (Location location : locations) {
                this.verboseOut("  " + location.getId() + " ... ");
                xmlLocation = xmlLocations.element("location");
                Xmlize.writeLocation(xmlLocation, location);
            }
        }

        return xmlBuilder;
    }

    @Override
    protected final String getUsageMessage() {
        StringBuilder sbUsageMessage = new StringBuilder();
        sbUsageMessage
                 .append("Usage:\nexportusers ").append(this.getCommonUsageMessagePart(true))
                 .append(" [").append(ExportUsers.USERS_FROM_GROUP).append(" <group>]...")
                 .append(" [").append(ExportUsers.EXCLUDE_SYSTEM_USER).append("|").append(ExportUsers.INCLUDE_SYSTEM_USER).append("]")
                 .append(" [").append(ExportUsers.EXCLUDE_SUPPORT_USER).append("|").append(ExportUsers.INCLUDE_SUPPORT_USER).append("]")
                 .append(" [").append(ExportUsers.ALL_LOCATIONS).append("]")
                 .append(" [<user>]...")
                 .append(this.getCommonUsageMessagePart(false))
                 .append(ExportUsers.USERS_FROM_GROUP).append(" <group>\t\t: export all users from group including group data (can be repeated)\n")
                 .append(ExportUsers.EXCLUDE_SYSTEM_USER).append("\t\t\t: exclude system user settings (default if group or user list was specified)\n")
                 .append(ExportUsers.INCLUDE_SYSTEM_USER).append("\t\t\t: include system user settings (default if no group or user list was specified)\n")
                 .append(ExportUsers.EXCLUDE_SUPPORT_USER).append("\t\t\t: exclude support user settings (default if group or user list was specified)\n")
                 .append(ExportUsers.INCLUDE_SUPPORT_USER).append("\t\t\t: include support user settings (default if no group or user list was specified)\n")
                 .append(ExportUsers.ALL_LOCATIONS).append("\t\t\t: export all locations\n")
                 .append("<user>\t\t\t: list of users or groups to be exported.\n")
                 .append("\t\t\tUser names starting with '#' will be treated as groups.\n")
                 .append("\t\t\tIn case of groups only the group data will be exported; to export users in the groups along with group data use the -g option\n")
                 .append("\t\t\t(user names starting with '#' must be quoted otherwise shell will treat it as a comment)\n\n")
                 .append("Starting exportusers without any option/argument will export all users and groups");
        return sbUsageMessage.toString();
    }

}
