/*
 * Command-line tool that restores users, and optionally groups, from a backup. It unpacks the
 * backup, parses "usermanager.xml" from the work directory and adds each entry through the user
 * manager; with -u, an entry that already exists is updated instead of skipped. It collects the
 * ids of every group and user that was added or updated, plus "@support" and "@system", and passes
 * them to copyUsersDataFromBackup before cleanup. A failure on one entry sets the error flag but
 * does not stop the import.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.services.licensing.client.exceptions.LicenseException;
import com.calretro.pacs.services.settings.service.toolbox.SettingsToolbox;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.jamesmurty.utils.XMLBuilder2;

import mellevex.util.Helper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

public class ImportUsers extends AbstractImportExport {

    // Options
    protected static final String IMPORT_GROUPS = "-g";
    /**
     * Without -u, groups and users that already exist are reported and skipped.
     */
    protected static final String DO_UPDATE = "-u";

    /**
     * False unless -g is given; users are imported either way.
     */
    protected boolean importGroups;
    protected boolean doUpdate;

    public ImportUsers(String[] args, int minNumOfArgs) {

        super(args, minNumOfArgs);
        if (this.isHelpModeOrErrorOccurs()) {
            this.verboseOut("exitstatus: " + this.getExitStatus());
            return;
        }
        this.setBackupFile(false);

        // Must run before the file is opened, because the XML is read from the processor's work
        // directory.
        this.backupFileProcessor.processBackupFile();

        File f = new File(this.backupFileProcessor.getFullDirWorkPath() + "/" + "usermanager.xml");
        XMLBuilder2 xmlBuilder = XMLBuilder2.parse(f);

        // Ids of the users and groups whose data is copied from the backup
        Set<String> usersDataIdsSet = new HashSet<>();
        // Seeded so that system and support data is always copied back, whatever the XML contains.
        usersDataIdsSet.add("@support");
        usersDataIdsSet.add("@system");

        System.out.println("Starting import ...");

        if (this.importGroups) {
            verboseOut("Importing groups:");
            Element xmlGroups = xmlBuilder.xpathFind("/usermanager/groups").getElement();
            XmlUtils.forEachChild(xmlGroups, "group", n -> {
                Group group = Xmlize.ReadGroup(n, this.systemEnvelope, this.userManager);
                GroupEditData groupEditData = new GroupEditData();
                groupEditData.setGroupInfo(group);
                try {
                    // The inner try turns AlreadyExistsException into an edit when -u is set; the
                    // outer try catches failures from either the add or the edit.
                    try {
                        // Add group
                        userManager.addGroup(this.systemEnvelope, groupEditData);
                        this.verboseOut(group.getId() + " added");
                        // Only groups that were actually written go into the id set, so skipped
                        // groups are left out of copyUsersDataFromBackup.
                        usersDataIdsSet.add("#" + group.getId());
                    } catch (AlreadyExistsException ex) {
                        if (this.doUpdate) {
                            // Edit group
                            userManager.editGroup(this.systemEnvelope, groupEditData);
                            this.verboseOut(group.getId() + " updated");
                            usersDataIdsSet.add("#" + group.getId());
                        } else {
                            System.out.println(group.getId() + " already exists, skipping");
                        }
                    }
                } catch (SessionException | InsufficientRightsException | NotFoundException | UserRightException e) {
                    // The error is recorded and forEachChild goes on with the next group.
                    this.setErrorOccurs(true);
                    this.verboseErr(Helper.throwable2String(e));
                    System.out.println("Error occured while importing group: " + group.getId());
                }
            });
        }

        this.verboseOut("Importing users:");
        Element xmlUsers = xmlBuilder.xpathFind("/usermanager/users").getElement();
        XmlUtils.forEachChild(xmlUsers, "user", n -> {
            UserInfo userInfo = Xmlize.ReadUserInfo(n, this.systemEnvelope, this.userManager);
            String encodedPw = Xmlize.ReadPassword(n);
            UserEditData userEditData = new UserEditData();
            userEditData.setUserInfo(userInfo);
            // The edit data, preferences included, is used only by editUser; the add path passes
            // userInfo alone.
            userEditData.setUserPreferences(SettingsToolbox.createUserEditPreferences(null, userInfo.getUserId()));
            try {
                try {
                    // Add user
                    userManager.addUserWithEncodedPw(this.systemEnvelope, userInfo, encodedPw);
                    this.verboseOut(userInfo.getUserId() + " added");
                    usersDataIdsSet.add(userInfo.getUserId());
                } catch (AlreadyExistsException e) {
                    if (this.doUpdate) {
                        // Edit user
                        User user = userManager.getUserByUserId(this.systemEnvelope, userInfo.getUserId());
                        userManager.editUser(this.systemEnvelope, userEditData);
                        userManager.changeUserEncodedPw(this.systemEnvelope, user, encodedPw);
                        this.verboseOut(userInfo.getUserId() + " updated");
                        usersDataIdsSet.add(userInfo.getUserId());
                    } else {
                        System.out.println(userInfo.getUserId() + " already exists, skipping");
                    }
                }
            } catch (SessionException | InsufficientRightsException | NotFoundException | LicenseException | UserRightException ex) {
                // Unlike the group import, this also catches LicenseException.
                this.setErrorOccurs(true);
                this.verboseErr(Helper.throwable2String(ex));
                System.out.println("Error occured while importing user: " + userInfo.getUserId());
            }

        });

        // Runs after both loops, once every id has been collected.
        this.backupFileProcessor.copyUsersDataFromBackup(usersDataIdsSet);
        backupFileProcessor.cleanup(null);
    }

    public static void main(String[] args) throws Exception {
        // Start import
        ImportUsers importUsers = new ImportUsers(args, 0);
        System.exit(importUsers.getExitStatus());
    }

    @Override
    protected void initDistinctFields() {
        // Both options are off until processDistinctArgument sees -g or -u.
        this.importGroups = false;
        this.doUpdate = false;
    }

    @Override
    protected boolean setDistinctDefaultValues() {
        // Nothing here depends on other arguments, so no defaults need resolving.
        return true;
    }

    @Override
    protected String getUsageMessage() {
        StringBuilder sbUsageMessage = new StringBuilder();
        sbUsageMessage
                .append("Usage:\nimportusers ").append(this.getCommonUsageMessagePart(true))
                .append(" [").append(ImportUsers.IMPORT_GROUPS).append("]")
                .append(" [").append(ImportUsers.DO_UPDATE).append("]")
                .append(this.getCommonUsageMessagePart(false))
                .append(ImportUsers.IMPORT_GROUPS).append("\t\t\t: also import the groups\n")
                .append(ImportUsers.DO_UPDATE).append("\t\t\t: update existing users or groups");
        return sbUsageMessage.toString();
    }

    /**
     * Argument processor for the general-, distinct- and command-line
     * arguments.
     *
     * @param arg argument to process
     * @return true if argument is known and valid, false if it is invalid in
     * any sense
     */
    @Override
    protected Boolean processDistinctArgument(String arg, String optionValue) {
        if (arg == null || arg.isEmpty()) {
            System.err.println("An arg parameter is blank.");
            return Boolean.FALSE;
        }

        // Options take no value and repeating one is harmless. Unlike the export tool, user or
        // group names are not accepted, so anything other than -g or -u is rejected.
        switch (arg) {
            case ImportUsers.IMPORT_GROUPS:
                this.importGroups = true;
                break;
            case ImportUsers.DO_UPDATE:
                this.doUpdate = true;
                break;
            default:
                System.err.println("Invalid argument: " + arg);
                return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }
}
