/*
 * Command-line tool that restores users, and groups when asked, from the usermanager.xml file of a
 * backup into the user manager, under the system envelope. The superclass constructor parses the
 * arguments through initDistinctFields and processDistinctArgument, and then this constructor does
 * the whole import. Groups are imported before users. Each group or user that is added or updated
 * goes into an id set, together with "@support" and "@system", and only those ids are handed to
 * copyUsersDataFromBackup. A failing entry sets the error flag and the loop moves on to the next
 * one, so main's exit status reflects any failure.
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
  
  /**
   * Matched exactly by the switch in processDistinctArgument and printed in the usage text; they
   * are compile-time constants so they can serve as case labels.
   */
  protected static final String IMPORT_GROUPS = "-g";
  protected static final String DO_UPDATE     = "-u";
  
  // set by initDistinctFields/processDistinctArgument during the super constructor
  protected boolean importGroups;
  protected boolean doUpdate;
  
  public ImportUsers(String[] args, int minNumOfArgs ) {
    super(args,minNumOfArgs);   
    // In help mode, or after an argument error, nothing is imported and the status already set is
    // the one main exits with.
    if (isHelpModeOrErrorOccurs()) {
        verboseOut("exitstatus: " + getExitStatus());
        return;
    }
    setBackupFile(false);
    // Has to run before the XML is read, because the work directory path comes from the processed
    // backup.
    backupFileProcessor.processBackupFile();
    File f = new File(backupFileProcessor.getFullDirWorkPath() + "/" + "usermanager.xml");
    XMLBuilder2 xmlBuilder = XMLBuilder2.parse(f);
    // Group ids go in with a "#" prefix and user ids go in bare, e.g. group "radiology" becomes
    // "#radiology"; entries that were skipped because they already exist are left out.
    Set<String> usersDataIdsSet = new HashSet<>();
    usersDataIdsSet.add("@support");
    usersDataIdsSet.add("@system");
    
    System.out.println("Starting import ...");
    if (importGroups) {
        verboseOut("Importing groups:");
	Element xmlGroups = xmlBuilder.xpathFind("/usermanager/groups").getElement();
	XmlUtils.forEachChild(xmlGroups,"group", child -> {
            Group group = Xmlize.ReadGroup(child, systemEnvelope, userManager);
            try {
                // The inner try turns "already exists" into an update or a skip; the outer catch
                // covers both addGroup and editGroup, so one bad group only marks the error.
                try {
                    userManager.addGroup(systemEnvelope, group);
                    verboseOut(group.getId() + " added");
                    usersDataIdsSet.add("#" + group.getId());
                } catch (AlreadyExistsException ex) {
                    if (doUpdate) {
                        userManager.editGroup(systemEnvelope, group);
                        verboseOut(group.getId() + " updated");
                        usersDataIdsSet.add("#" + group.getId());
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
    Element xmlUsers = xmlBuilder.xpathFind("/usermanager/users").getElement();
            XmlUtils.forEachChild(xmlUsers,"user",child -> {
            // The password stays in its encoded form and is passed on as is, both when adding and
            // when updating.
            UserInfo userInfo = Xmlize.ReadUserInfo(child, systemEnvelope, userManager);
            String encodedPw = Xmlize.ReadPassword(child);
            try {
                try {
                    userManager.addUserWithEncodedPw(systemEnvelope, userInfo, encodedPw);
                    verboseOut(userInfo.getUserId() + " added");
                    usersDataIdsSet.add(userInfo.getUserId());
                } catch (AlreadyExistsException e) {
                    if (doUpdate){
                        // Editing the info and changing the password are two separate calls, so if
                        // editUser throws, the password is not changed.
                        User user = userManager.getUserByUserId(systemEnvelope, userInfo.getUserId());
                        userManager.editUser(systemEnvelope, user, userInfo);
                        userManager.changeUserEncodedPw(systemEnvelope, user, encodedPw);
                        verboseOut(userInfo.getUserId() + " updated");
                        usersDataIdsSet.add(userInfo.getUserId());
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
        // Runs after both loops, so the set holds every imported id before backup user data is
        // copied and the work area is cleaned up.
        backupFileProcessor.copyUsersDataFromBackup(usersDataIdsSet);
        backupFileProcessor.cleanup(null);
    }

    public static void main(String[] args) throws Exception {
        // Passing 0 means no minimum argument count is required; all the work happens inside the
        // constructor.
        ImportUsers importUsers = new ImportUsers(args, 0);
        System.exit(importUsers.getExitStatus());
    }

    @Override
    protected void initDistinctFields() {
            // Neither flag is on unless it appears among the arguments.
            importGroups = false;
            doUpdate = false;
    }
    @Override
    protected boolean setDistinctDefaultValues() {
        return true;

    }

    @Override
    protected String getUsageMessage() {
        StringBuilder sbUsageMessage = new StringBuilder();
        // The common part with true goes into the synopsis line, and the common part with false
        // comes between the synopsis and the option descriptions.
        sbUsageMessage.append("Usage:\nimportusers ")
                        .append(getCommonUsageMessagePart(true))
                        .append(" [").append(IMPORT_GROUPS).append("] ")
                        .append("["). append(DO_UPDATE).append("]")
                        .append(getCommonUsageMessagePart(false))
                        .append(IMPORT_GROUPS).append("\t\t\t: also import the groups\n")
                        .append(DO_UPDATE).append("\t\t\t: update existing users or groups");   
        return sbUsageMessage.toString(); 
    }

    @Override
    protected Boolean processDistinctArgument(String arg, String optionValue) {
        if (arg == null || arg.isEmpty()) {
                System.err.println("An arg parameter is blank.");
                return Boolean.FALSE;
        }
        switch (arg) {
                case IMPORT_GROUPS:    
                        importGroups = true;
                        return Boolean.TRUE;
                case DO_UPDATE:  
                        doUpdate = true;
                        return Boolean.TRUE;
                default:
                        System.err.println("Invalid argument: " + arg);
                        return Boolean.FALSE;
        }
    }     
}
