/*
 * Command-line tool that restores exported users into the user manager, and optionally also its
 * groups and locations. The import runs entirely inside the constructor: the superclass parses the
 * arguments, the backup file processor identifies the backup format, and one of three routines
 * runs. The -g, -l and -u flags set by processDistinctArgument decide which sections are imported
 * and whether existing entries are updated or skipped. The V8 path reads one XML file per group
 * and per user, while the older path reads a single usermanager.xml and then copies the usersdata
 * of every ID it handled.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InvalidCharacterException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserRightException;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.jamesmurty.utils.XMLBuilder2;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * <p>Title : ImportUsers</p>
 * <p>The utility to import the exported users to an environment</p>
 * <p>using SecureUserManager via AbstractImportExport and Xmlize</p>
 */
public class ImportUsers extends AbstractImportExport {

	/**
	 * The flags are compared exactly in the switch of processDistinctArgument, so they must stay
	 * compile-time constants.
	 */
	protected static final String IMPORT_GROUPS = "-g";
	protected static final String IMPORT_LOCATIONS = "-l";
	protected static final String DO_UPDATE = "-u";
	
	/**
	 * These are reset by initDistinctFields and become true only when their flag appears on the
	 * command line.
	 */
	protected boolean importGroups;
	protected boolean importLocations;
	protected boolean doUpdate;
	
	/**
	 * The main method
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		// The whole import has already run when the constructor returns, so the process exit code
		// reflects its outcome.
		ImportUsers importUsers = new ImportUsers(args, 0);
		System.exit(importUsers.getExitStatus());
	}
	
	/**
	 * Constructor
	 * @param args
	 * @param minNumOfArgs
	 */
	public ImportUsers(String[] args, int minNumOfArgs) {
		super(args, minNumOfArgs);
		// If help was requested or the arguments were bad, nothing in the backup is touched.
		if (isHelpModeOrErrorOccurs()) {
			verboseOut("exitstatus: " + getExitStatus());
			return;
		}
		setBackupFile(false);
		// Any other process type reaches the default branch and imports nothing.
		BackupFileProcessor.ProcessType type = backupFileProcessor.processBackupFile();
		switch (type) {
		case V7:
			doV7();
			break;
		case V8old:
			doV8old();
			break;
		case V8:
			doV8();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initDistinctFields() {
		// With everything off by default, an import with no flags brings in users only.
		importGroups = false;
		importLocations = false;
		doUpdate = false;		
	}
	
	@Override
	protected String getUsageMessage() {
		StringBuilder sbUsageMessage = new StringBuilder();
		sbUsageMessage.append("Usage:\nimportusers ")
			.append(getCommonUsageMessagePart(true))
			.append(" [") .append(IMPORT_GROUPS).append("]")
			.append(" [").append(IMPORT_LOCATIONS).append("]")
			.append(" [").append(DO_UPDATE).append("]")
			.append(getCommonUsageMessagePart(false))
			.append(IMPORT_GROUPS).append("\t\t\t: "
					+ "also import the groups\n")
			.append(IMPORT_LOCATIONS).append("\t\t\t: " 
					+ "also import the locations\n")
			.append(DO_UPDATE).append("\t\t\t: " 
					+ "update existing users, groups" 
					+ " or locations");
		return sbUsageMessage.toString();
	}

	@Override
	protected Boolean processDistinctArgument(String arg, String optionValue) {
		// optionValue is never read, because all three options are bare flags that take no value.
		if (arg == null || arg.isEmpty()) {
			System.err.println("An arg parameter is blank.");
			return Boolean.FALSE;
		}
		// Repeating a flag just sets the same field again, so duplicates do no harm.
		switch (arg) {
		case IMPORT_GROUPS:
			importGroups = true;
			return Boolean.TRUE;
		case IMPORT_LOCATIONS:
			importLocations = true;
			return Boolean.TRUE;
		case DO_UPDATE:
			doUpdate = true;
			return Boolean.TRUE;
		default:
			System.err.println("Invalid argument: " 
					+ arg);
			return Boolean.FALSE;
		}
	}
	
	/**
	 * Doing V8
	 */
	protected void doV8() {
		verboseOut("Doing v8...");
		// The V8 order is locations, then groups, then users, and each section is gated only by
		// its own flag.
		if (importLocations) {
			File xmlLocations = backupFileProcessor.getLocationsFile();
			XMLBuilder2 xmlBuilder = XMLBuilder2.parse(xmlLocations);
			Element eleLocations = xmlBuilder.xpathFind("/" 
					+ Xmlize.XML_FIELDS.LOCATIONS.getTagName())
					.getElement();
			// A location that fails is reported and the loop goes on with the next one; these
			// catch blocks do not call setErrorOccurs.
			Xmlize.forEachChild(eleLocations, Xmlize.XML_FIELDS.LOCATION, n -> {
				// reading location
				Location loc = Xmlize.readLocation(n);
				try {
					// doUpdate goes to saveLocation, so the manager decides whether an existing
					// location is overwritten; AlreadyExistsException is treated as a skip.
					userManager.saveLocation(systemEnvelope, loc, doUpdate);
					verboseOut("Location imported: " + loc.getId());
				} catch (AlreadyExistsException e) {
					System.err.println("Location already exists! " 
							+ "Not imported: " + loc.getId());
				} catch (ExportImportException e) {
					System.err.println("Location not imported: " 
							+ loc.getId());
					printException(e);
				}
			});
		}
		if (importGroups) {
			// Each group file is expected to have a single GROUP element as its root.
			for (File xml : backupFileProcessor.getGroupFiles()) {
				XMLBuilder2 xmlBuilder = XMLBuilder2.parse(xml);
				Element eleGroup = xmlBuilder.xpathFind("/" 
						+ Xmlize.XML_FIELDS.GROUP.getTagName())
						.getElement();
				GroupXmlData groupXmlData = Xmlize
						.readGroupXmlData(eleGroup);
				try {
					userManager.saveGroupXmlData(systemEnvelope, groupXmlData, doUpdate);
					verboseOut("Group imported: " + groupXmlData.getId());
				} catch (AlreadyExistsException e) {
					System.err.println("Group already exists! " 
							+ "Not imported: " + groupXmlData.getId());
				} catch (ExportImportException e) {
					System.err.println("Group not imported: " 
							+ groupXmlData.getId());
					printException(e);
				}
			}
		}
		// Users are always imported, whatever flags were given.
		for (File xml : backupFileProcessor.getUserFiles()) {
			XMLBuilder2 xmlBuilder = XMLBuilder2.parse(xml);
			// Despite its name, eleGroup holds the USER root element of the user file.
			Element eleGroup = xmlBuilder.xpathFind("/" 
					+ Xmlize.XML_FIELDS.USER.getTagName())
					.getElement();
			UserXmlData userXmlData = Xmlize
					.readUserXmlData(eleGroup);
			try {
				userManager.saveUserXmlData(systemEnvelope, userXmlData, doUpdate);
				verboseOut("User imported: " + userXmlData.getUserId());
			} catch (AlreadyExistsException e) {
				System.err.println("User already exists! " 
						+ "Not imported: " + userXmlData.getUserId());
			} catch (ExportImportException e) {
				System.err.println("User not imported: " 
						+ userXmlData.getUserId());
				printException(e);
			}
		}
		// Cleanup runs only after every file has been processed, because all of them are read from
		// the processor's work files.
		backupFileProcessor.cleanup(null);
	}

	/**
	 * Doing V7
	 */
	protected void doV7() {
		// The V7 format is only reported; no data is imported.
		verboseOut("eu.dmp found in " + backupFileProcessor
				.getFullDirWorkPath() 
				+ ". Doing v7...");
	}

	/**
	 * Doing V8old
	 * based on the usermanager.xml found in the work directory
	 */
	protected void doV8old() {
		verboseOut("usermanager.xml found in " + backupFileProcessor
				.getFullDirWorkPath() 
				+ ". Doing v8old...");
		// getting the usermanager.xml file
		File f = new File(backupFileProcessor.getFullDirWorkPath() 
				+ "/" + "usermanager.xml");
		XMLBuilder2 xmlBuilder = XMLBuilder2.parse(f);
		/**
		 * The set of the IDs of the users/groups
		 * whose data is copied from the backup,
		 * the group IDs start with a "#" sign
		 */
		Set<String> usersDataIdsSet = new HashSet<>();
		/**
		 * The initialization of the set
		 */
		usersDataIdsSet.add("@support");
		// The two seed entries make sure their usersdata is copied even when no user or group is
		// imported.
		usersDataIdsSet.add("@system");
		System.out.println("Starting import ...");
		if (importGroups) {
			verboseOut("Importing groups:");
			/**
			 * The /usermanager/groups element of the xml
			 */
			Element eleGroups = 
					xmlBuilder.xpathFind("/usermanager/groups")
					.getElement();
			Xmlize.forEachChild(eleGroups, Xmlize.XML_FIELDS.GROUP, n -> {
				final Group group =
						Xmlize.ReadGroup(n, systemEnvelope, userManager);
				try {
					// The inner try attempts an add first and falls back to an edit only with -u.
					// The outer catch therefore covers failures from either call.
					try {
						/**
						 * the add method can only work on a group
						 * which doesn't exist
						 */
						userManager.addGroup(systemEnvelope, group);
						verboseOut(group.getId() + " added");
						// A group with ID "radiology" is recorded as "#radiology".
						usersDataIdsSet.add("#" + group.getId());
					} 
					catch (AlreadyExistsException ex) {
						if (doUpdate) {
							/**
							 * the edit method can only work on a group
							 * which already exists
							 */
							userManager.editGroup(systemEnvelope, group);
							verboseOut(group.getId() + " updated");
							usersDataIdsSet.add("#" + group.getId());
						}
						else {						
							System.out.println(group.getId() 
								+ " already exists, skipping");
						}
					}
				} catch (SessionException
						| InsufficientRightsException
						| NotFoundException | UserRightException
						| InvalidCharacterException e) {
					// After an error the flag is set and the loop goes on, so one bad group does
					// not stop the rest.
					setErrorOccurs(true);
					System.out.println("Error occured while importing group: " 
							+ group.getId());
					printException(e);
				}
			});
		}
		
		verboseOut("Importing users:");
		/**
		 * The /usermanager/users element of the xml
		 */
		Element eleUsers = xmlBuilder
				.xpathFind("/usermanager/users")
				.getElement();
		Xmlize.forEachChild(eleUsers, Xmlize.XML_FIELDS.USER, n -> {
			// userInfo is created before the try, so the catch block can still report which user
			// failed.
			final UserInfo userInfo = Xmlize.ReadUserInfo(n,
					systemEnvelope, userManager);
			// The password is read in encoded form and passed on as is, so it is never decoded
			// here.
			final String encodedPw = Xmlize.ReadPassword(n);
			final UserEditData userEditData = new UserEditData();
			userEditData.setUserInfo(userInfo);
			// Preferences and the confirm target list are left null, so only the user info and
			// password are imported.
			userEditData.setUserPreferences(null);
			userEditData.setConfirmTargetList(null);
			try {
				try {
					userManager.addUserWithEncodedPw(systemEnvelope, 
							userEditData, encodedPw);
					verboseOut(userInfo.getUserId() + " added");
					usersDataIdsSet.add(userInfo.getUserId());
				}
				catch (AlreadyExistsException e) {
					if (doUpdate) {
						// An update takes two calls. If editUser succeeds but changeUserEncodedPw
						// throws, the user is left edited and is not added to the set.
						userManager.editUser(systemEnvelope, userEditData);
						userManager.changeUserEncodedPw(systemEnvelope, 
								userInfo.getUserId(), encodedPw);
						verboseOut(userInfo.getUserId() + " updated");
						usersDataIdsSet.add(userInfo.getUserId());
					}
					else {
						System.out.println(userInfo.getUserId() 
								+ " already exists, skipping");						
					}
				}
			} catch (SessionException
					| InsufficientRightsException
					| NotFoundException | LicenseException
					| UserRightException
					| InvalidCharacterException e) {
				// Licence errors are caught here as well, because adding a user can fail on the
				// licence.
				setErrorOccurs(true);
				System.out.println("Error occured while importing user: " 
						+ userInfo.getUserId());
				printException(e);
			}
		});
		
		/**
		 * Copying the necessary usersdata files
		 * of the imported users and groups and of the
		 * entries the set was initialized with
		 */
		backupFileProcessor.copyUsersDataFromBackup(usersDataIdsSet);
		// Cleanup comes last because the copy reads from the work directory.
		backupFileProcessor.cleanup(null);
	}
	
}
