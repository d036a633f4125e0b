/*
 * Restores users, and optionally groups, from a backup into the user manager as a command-line
 * tool. The constructor does all the work after the superclass constructor has handled the
 * arguments. It prepares the backup, reads usermanager.xml from the work directory, and imports
 * groups first when -g is set, then users. Each entry is added; if its id already exists, it is
 * either edited (with -u) or skipped. Ids of newly added users are collected so that only their
 * stored data is copied back from the backup before the work directory is cleaned up.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.services.licensing.client.exceptions.LicenseException;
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

    protected static final String IMPORT_GROUPS = "-g";
    protected static final String DO_UPDATE = "-u";

    protected boolean importGroups;
    protected boolean doUpdate;

    public ImportUsers(String[] args, int minNumOfArgs) {
        super(args, minNumOfArgs);
        // Stops before the backup is touched when help was requested or argument handling failed;
        // main then exits with the status set so far.
        if (isHelpModeOrErrorOccurs()) {
            verboseOut("exitstatus: " + getExitStatus());
            return;
        }

        setBackupFile(false);
        // Must run before the path below is built, so the work directory holds the backup's
        // content, including usermanager.xml.
        backupFileProcessor.processBackupFile();
        File f = new File(backupFileProcessor.getFullDirWorkPath() + "/" + "usermanager.xml");
        XMLBuilder2 xmlBuilder = XMLBuilder2.parse(f);

        System.out.println("Starting import ...");

        if (importGroups) {
            verboseOut("Importing groups:");
            Element xmlGroups = xmlBuilder.xpathFind("/usermanager/groups").getElement();
            XmlUtils.forEachChild(xmlGroups, "group", n -> {
                Group group = Xmlize.ReadGroup(n, systemEnvelope, userManager);
                // The inner try turns an already existing group into an update or a skip. The
                // outer one catches failures from either add or edit, marks the run as failed and
                // moves on, so one bad group does not stop the rest.
                try {
                    try {
                        userManager.addGroup(systemEnvelope, group);
                        verboseOut(group.getId() + " added");
                    } catch (AlreadyExistsException ex) {
                        if (doUpdate) {
                            userManager.editGroup(systemEnvelope, group);
                            verboseOut(group.getId() + " updated");
                        } else {
                            System.out.println(group.getId() + " already exists, skipping");
                        }
                    }
                } catch (SessionException | InsufficientRightsException | NotFoundException | UserRightException e) {
                    setErrorOccurs(true);
                    verboseErr(Helper.throwable2String(e));
                    System.out.println("Error occured while importing group: " + group.getId());
                }
            });
        }

        verboseOut("Importing users:");
        // Holds only ids of users added in this run, so updated or skipped users never get their
        // data copied from the backup.
        Set<String> usersDataIdsSet = new HashSet<>();
        Element xmlUsers = xmlBuilder.xpathFind("/usermanager/users").getElement();
        XmlUtils.forEachChild(xmlUsers, "user", n -> {
            UserInfo userInfo = Xmlize.ReadUserInfo(n, systemEnvelope, userManager);
            String encodedPw = Xmlize.ReadPassword(n);
            try {
                try {
                    userManager.addUserWithEncodedPw(systemEnvelope, userInfo, encodedPw);
                    verboseOut(userInfo.getUserId() + " added");
                    usersDataIdsSet.add(userInfo.getUserId());
                } catch (AlreadyExistsException e) {
                    if (doUpdate) {
                        // Fetches the stored user because editUser and changeUserEncodedPw work on
                        // it. The password is then overwritten with the backup's encoded value
                        // rather than being re-encoded.
                        User user = userManager.getUserByUserId(systemEnvelope, userInfo.getUserId());
                        userManager.editUser(systemEnvelope, user, userInfo);
                        userManager.changeUserEncodedPw(systemEnvelope, user, encodedPw);
                        verboseOut(userInfo.getUserId() + " updated");
                    } else {
                        System.out.println(userInfo.getUserId() + " already exists, skipping");
                    }
                }
            } catch (SessionException | InsufficientRightsException | NotFoundException | LicenseException | UserRightException e) {
                setErrorOccurs(true);
                verboseErr(Helper.throwable2String(e));
                System.out.println("Error occured while importing user: " + userInfo.getUserId());
            }
        });

        backupFileProcessor.copyUsersDataFromBackup(usersDataIdsSet);

        backupFileProcessor.cleanup(null);
    }

    public static void main(String[] args) throws Exception {
        // A minimum of zero arguments means running with no options is accepted: only users are
        // imported, and existing ones are skipped.
        ImportUsers importUsers = new ImportUsers(args, 0);
        System.exit(importUsers.getExitStatus());
    }

    @Override
    protected void initDistinctFields() {
        // Both flags start false, so each option has an effect only when it is passed on the
        // command line.
        this.importGroups = false;
        this.doUpdate = false;
    }

    @Override
    protected boolean setDistinctDefaultValues() {
        return true;
    }

    @Override
    protected String getUsageMessage() {

        StringBuilder sbUsageMessage = new StringBuilder();

        sbUsageMessage.append("Usage:\n")
                .append("importusers ").append(getCommonUsageMessagePart(true)).append(" [")
                .append(IMPORT_GROUPS).append("] [").append(DO_UPDATE).append("]").append(getCommonUsageMessagePart(false)).append(IMPORT_GROUPS).append("\t\t\t: also import the groups\n")
                .append(DO_UPDATE).append("\t\t\t: update existing users or groups");

        return sbUsageMessage.toString();
    }

    @Override
    protected Boolean processDistinctArgument(String arg, String optionValue) {
        // Rejects a null or empty option before the switch, which would otherwise throw on a null
        // string.
        if (arg == null || arg.isEmpty()) {
            System.err.println("An arg parameter is blank.");
            return false;
        }

        // For example, "-g -u" arrives as two calls, setting importGroups and then doUpdate; any
        // other option such as "-x" is reported and refused.
        switch (arg) {
            case IMPORT_GROUPS:
                this.importGroups = true;
                return true;
            case DO_UPDATE:
                this.doUpdate = true;
                return true;
            default:
                System.err.println("Invalid argument: " + arg);
                return false;
        }
    }
}
