/*
 * Imports users, and optionally groups and locations, from a backup into the user manager. The
 * whole run happens in the constructor: the superclass parses the arguments through the overridden
 * hooks, which fill the requested ID sets and the option flags. `backupFileProcessor` then reports
 * which backup layout it found, and exactly one of four import routines runs. Each routine applies
 * the same ID filter, reports requested IDs that were never imported, broadcasts once to admins if
 * any password was dropped as weak, and ends with `cleanup`. `importFromMixedMode` fetches a
 * backup file from another device and runs the same import in update mode.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserActionEnabled;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserImportResult;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.GroupEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.InvalidCharacterException;
import com.calretro.pacs.modules.gwt.exception.StopProliferationException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.toolbox.XmlToolbox;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.param.FileResource;
import com.jamesmurty.utils.XMLBuilder2;

import mellevex.types.enumeration.IMTypeyn;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.PasswordManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Command-line importer; its exit status comes from the superclass and is read by `main` and
 * `importFromMixedMode` after the constructor returns.
 */
public class ImportUsers extends AbstractImportExport {
	
	/**
	 * Option switches. They are accepted only before the first user or group ID (see
	 * `processDistinctArgument`).
	 */
	protected static final String IMPORT_GROUPS = "-g";
	protected static final String IMPORT_LOCATIONS = "-l";
	protected static final String DO_UPDATE = "-u";
	protected static final String LIST_IMPORTED_ACTION = "-a";
	protected static final String IGNORE_MFA_VALIDATION = "-imfa";
	
	/**
	 * IDs named on the command line, with any leading '#' already stripped from group IDs. They
	 * are used only when `bEmptyUserSet` is false, that is when at least one ID was given.
	 */
	protected Set<String> groupIdSet;
	protected Set<String> userIdSet;
	
	/**
	 * Set from the command-line options and read by every import routine; `doUpdate` lets existing
	 * entries be overwritten instead of reported as already existing.
	 */
	protected boolean importGroups;
	protected boolean importLocations;
	protected boolean doUpdate;
	protected boolean listImportedActions;
	protected boolean ignoreMfaValidation;
	
	public static void main(String[] args) throws Exception {
		
       	// At least one argument is required; the full import has finished by the time the
       	// constructor returns.
       	ImportUsers importUsers = new ImportUsers(args, 1);
    	
        System.exit(importUsers.getExitStatus());
	}	
	
	/**
	 * Does all the work: argument parsing in the superclass, then one import routine chosen by the
	 * backup layout.
	 */
	public ImportUsers(String[] args, int minNumOfArgs) {
		super(args, minNumOfArgs, false);
		
		// Help output or an argument error ends the run here, before any backup file is opened.
		if (isHelpModeOrErrorOccurs()) {
			verboseOut("exitstatus: " + getExitStatus());
			return;
		}
		if (ignoreMfaValidation) {
			verboseOut("Ignore MFA validation was set to true: users will be added/edited even if MFA validation would prevent it.");
		}
		// get process type
		BackupFileProcessor.ProcessType type = backupFileProcessor.processBackupFile();
		
		//process by type
		switch (type) {
		// Each layout has its own routine because each stores user data in a different format: SQL
		// dumps for the older layouts, XML for the v8 layouts.
		case V72:
			doV72();
			break;
		case V73:
			doV73();
			break;
		case V8old:
			doV8old();
			break;
		case V8:
			doV8();
			break;
		// Only an error is printed here; no import runs and `cleanup` is not called on this path.
		case ERROR:
			printError("error during processing backup file");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initDistinctFields() {
		importGroups = false;
		importLocations = false;
		doUpdate = false;
		listImportedActions = false;
		userIdSet = new HashSet<String>();
		groupIdSet = new HashSet<String>();
	}
	
	@Override
	protected String getUsageMessage() {
		StringBuilder sbUsageMessage = new StringBuilder();
		sbUsageMessage.append("Usage:\nimportusers ")
		.append(getCommonUsageMessagePart(true))
		.append(" [").append(IMPORT_GROUPS).append("]")
		.append(" [").append(IMPORT_LOCATIONS).append("]")
		.append(" [").append(DO_UPDATE).append("]")
		.append(" [").append(LIST_IMPORTED_ACTION).append("]")
		.append(" [<user>]...")
		.append(getCommonUsageMessagePart(false))
		.append(IMPORT_GROUPS).append("\t\t\t: also import the groups\n")
		.append(IMPORT_LOCATIONS).append("\t\t\t: also import the locations\n")
		.append(DO_UPDATE).append("\t\t\t: update existing users, groups or locations\n")
		.append(LIST_IMPORTED_ACTION).append("\t\t\t: list imported users with actions\n")
		.append(IGNORE_MFA_VALIDATION).append("\t\t\t: ignore MFA validation\n")
		.append("<userid/groupid>\t: list of users and groups to be imported.\n")
		.append("\t\t\tIDs starting with '#' will be treated as groups and will be imported even without -g argument.\n")
		.append("\t\t\t(IDs starting with '#' must be quoted otherwise shell will treat it as a comment)\n\n");
		return sbUsageMessage.toString();
	}
	
	@Override
	protected boolean processUserOrGroupArgument(String userOrGroupId, boolean bGetUsersFromGroup) throws ExportImportException {
		boolean bGroupId = false;
		if (userOrGroupId != null && (!userOrGroupId.isEmpty())) {
			// remove surrounding whitespace
			userOrGroupId = userOrGroupId.trim();
			
			if (userOrGroupId.startsWith("#")) {
				userOrGroupId = userOrGroupId.substring("#".length());						
				bGroupId = true;
			} 

			if (bGroupId) {
				groupIdSet.add(userOrGroupId);
			} else {
				userIdSet.add(userOrGroupId);
			}
			
			bEmptyUserSet = false;
		} else {
			verboseErr("User or group id is blank.");
			return false;
		}
		return true;
	}

	@Override
	protected Boolean processDistinctArgument(String arg, String optionValue) {
		if (arg != null && (!arg.isEmpty())) {
			// Error suffix made of the offending argument followed by the full usage text.
			String errorMessageFixPart = arg + "\n" + getUsageMessage();
			if (arg.equals(IMPORT_GROUPS) ||
				arg.equals(IMPORT_LOCATIONS) ||
				arg.equals(DO_UPDATE) ||
				arg.equals(LIST_IMPORTED_ACTION) ||
				arg.equals(IGNORE_MFA_VALIDATION)) {
				// Options must come before IDs: `bEmptyUserSet` stays true until the first ID, so
				// "-g jdoe" is accepted but "jdoe -g" fails with an invalid option order error.
				if (!bEmptyUserSet) {
					printError("Invalid option order: " + errorMessageFixPart);
					return false;
				}
				switch (arg) {
				case IMPORT_GROUPS:
					importGroups = true;
					break;
				case IMPORT_LOCATIONS:
					importLocations = true;
					break;
				case DO_UPDATE:
					doUpdate = true;	
					break;
				case LIST_IMPORTED_ACTION:
					listImportedActions = true;	
					break;
				case IGNORE_MFA_VALIDATION:
					ignoreMfaValidation = true;	
					break;
				}
			} else { 
				// Reached only for strings that are not one of the five switches, so any other
				// dash-prefixed string is rejected instead of being taken as a user ID.
				if (arg.startsWith("-")) {
					printError("Invalid option: " + errorMessageFixPart);
					return Boolean.FALSE;
				}
				
				try {
					boolean bSuccess = processUserOrGroupArgument(arg, false);
					if (!bSuccess) {
						printError("Failed to process user/group id: " + (optionValue == null ? "null" : optionValue));
						return Boolean.FALSE;
					}
				} catch (ExportImportException e) {
					printError("Failed to process user/group id: " + (optionValue == null ? "null" : optionValue));
					printException(e);
					return Boolean.FALSE;
				}
			}
		} else {
			printError("An arg parameter is blank.");
			return Boolean.FALSE;
		}
		
		return Boolean.TRUE;
	}
	
	/**
	 * Imports a v8 backup made of a locations XML file, one XML file per group and one per user.
	 * Locations are imported first (only with -l), then groups, then users. User-action rows
	 * returned by each save are collected for the optional -a listing.
	 */
	protected void doV8() {
		// do within v8tables
		verboseOut("Doing v8...");
		List<UserActionEnabled> luae = new ArrayList<UserActionEnabled>();
		if (importLocations) {
			File locationXml = backupFileProcessor.getLocationsFile();
			XMLBuilder2 xmlBuilder = XMLBuilder2.parse(locationXml);
			// The root element is named by the LOCATIONS tag. Each LOCATION child is parsed and
			// saved on its own, so a failure is reported and the loop goes on.
			Element xmlLocations = xmlBuilder.xpathFind("/" + Xmlize.XML_FIELDS.LOCATIONS.getTagName()).getElement();
			XmlToolbox.forEachChild(xmlLocations, Xmlize.XML_FIELDS.LOCATION, n -> {
				Location location = null;
				try {
					location = Xmlize.readLocation(n);
					userManager.saveLocation(systemEnvelope, location, doUpdate);
					verboseOut("Location imported: " + location.getId());
				} catch (AlreadyExistsException e) {
					printError("Location already exists! Not imported: " + location.getId());
				} catch (ExportImportException e) {
					printError("Location not imported: " + location.getId());
					printException(e);
				} catch (Exception e) {
					printError("Location not imported ");
					printException(e);
				}
			});
		}
		
		// Working copy of the requested group IDs. Each successful save removes its ID, and
		// whatever is left is reported as not imported.
		Set<String> groupsToImport = new HashSet<>(groupIdSet);
		// Groups are processed when -g is set or when at least one '#' ID was given, even without
		// -g.
		if (importGroups || groupIdSet.size()>0) {
			for (File xml : backupFileProcessor.getGroupFiles()) {
				final XMLBuilder2 xmlBuilder = XMLBuilder2.parse(xml);							
				Element xmlGroup = xmlBuilder.xpathFind("/" + Xmlize.XML_FIELDS.GROUP.getTagName()).getElement();

				GroupXmlData groupXmlData = Xmlize.readGroupXmlData(xmlGroup);
				
				// With no IDs on the command line every group file is saved; otherwise only groups
				// whose ID is in `groupIdSet`.
				if (!bEmptyUserSet && !groupIdSet.contains(groupXmlData.getId())) {
					continue;
				}
				
				try {
					// With `doUpdate` false an existing group raises `AlreadyExistsException`,
					// which is reported below and skipped.
					UserImportResult result = userManager.saveGroupXmlData(systemEnvelope, groupXmlData, doUpdate);
					if (!result.getWarnings().isEmpty()) {
						printOut("Warnings during group(" + groupXmlData.getId() + ") import:");
						for (String warning : result.getWarnings()) {
							printOut("  "+warning);
						}
					}
					if (groupsToImport.size()>0) groupsToImport.remove(groupXmlData.getId());
					verboseOut("Group imported: " + groupXmlData.getId());
					// User actions enabled by this group save are kept for the table printed when
					// -a is set.
					luae.addAll(result.getUserActionEnabled());
				} catch (AlreadyExistsException e) {
					printError("Group already exists! Not imported: " + groupXmlData.getId());
				} catch (ExportImportException e) {
					printError("Group not imported: " + groupXmlData.getId());
					printException(e);
				} 
			}
		}
		if (groupsToImport.size()>0) printError("Groups could not be imported: " + groupsToImport);
		
		// Users are always processed, unlike groups and locations, which need their options or
		// IDs.
		Set<String> usersToImport = new HashSet<String>(userIdSet);
		boolean hadWeakPw = false;
		for (File xml: backupFileProcessor.getUserFiles()) {
			UserXmlData userXmlData = null;
			try {
				final XMLBuilder2 xmlBuilder = XMLBuilder2.parse(xml);				
				Element xmlGroup = xmlBuilder.xpathFind("/" + Xmlize.XML_FIELDS.USER.getTagName()).getElement();
				
				userXmlData = Xmlize.readUserXmlData(xmlGroup);
				
			} catch (Throwable e) {
				printError("Parsing file is unsuccessful: " + xml.getName());
				printException(e);
				continue;
			}

			// Same filter as for groups: with no IDs every user is saved, otherwise only users
			// listed in `userIdSet`.
			if (!bEmptyUserSet && !userIdSet.contains(userXmlData.getUserId())) {
				continue;
			}

			try {
				// `ignoreMfaValidation` is passed through so that users can be saved even when MFA
				// validation would refuse them.
				UserImportResult result = userManager.saveUserXmlData(systemEnvelope, userXmlData, doUpdate, ignoreMfaValidation);
				if (!result.getWarnings().isEmpty()) {
					printOut("Warnings during user(" + userXmlData.getUserId() + ") import:");
					for (String warning : result.getWarnings()) {
						printOut("  "+warning);
						// The weak-password case is detected from the warning text, so this suffix
						// must match the message exactly; a match sets `hadWeakPw`, which triggers
						// a single admin broadcast after the loop.
						if (warning.endsWith(" had weak password. It is set to null.")) {
							hadWeakPw = true;
						}
					}
				}
				if (usersToImport.size()>0) usersToImport.remove(userXmlData.getUserId());
				verboseOut("User imported: " + userXmlData.getUserId());
				luae.addAll(result.getUserActionEnabled());
			} catch (AlreadyExistsException e) {
				printError("User already exists! Not imported: " + userXmlData.getUserId());
			} catch (ExportImportException e) {
				printError("User not imported: " + userXmlData.getUserId());
				printException(e);
			} 
			
		}
		if (usersToImport.size()>0) printError("Users could not be imported: " + usersToImport);
		if (hadWeakPw) sendWeakPwMessage();
		
		if (listImportedActions) {
			System.out.println("\n\nimported users with actions:\n");
			// Fixed-width table: "%1$-24s" left-justifies to 24 characters, so "user id" is padded
			// with 17 spaces.
			System.out.println(String.format("%1$-24s", "user id") + "\t" + String.format("%1$-24s", "list name") + "\t" + String.format("%1$-12s", "action type") + "\t" + "enabled");
			// Separator row: an empty string padded to 24 or 12 spaces, with each space turned
			// into '-', gives dash runs as wide as the columns above.
			System.out.println(String.format("%1$-24s", "").replace(' ', '-') + "\t" + String.format("%1$-24s", "").replace(' ', '-') + "\t" + String.format("%1$-12s", "").replace(' ', '-') + "\t" + "--------------");
			for (UserActionEnabled uae : luae) {
				System.out.println(String.format("%1$-24s", uae.getUserId()) + "\t" + String.format("%1$-24s", uae.getListName()) + "\t" + String.format("%1$-12s", uae.getActionType()) + "\t" + uae.isEnabled());
			}
		}
		
		
		// Runs after every v8 import path that completes without an exception.
		backupFileProcessor.cleanup(null);
		
	}

	/**
	 * Imports from a v7.2 `eu.dmp` SQL dump. Only `INSERT INTO` lines for the Access table are
	 * parsed, by a hand-written scanner. State 0 reads the quoted column names inside the first
	 * parentheses; after the closing ')' it skips to the next '(' and state 1 reads the values.
	 * Example: INSERT INTO `Access` (`ID`,`PASSWD`) VALUES ('jdoe',NULL) yields keys [ID, PASSWD]
	 * and values [jdoe, null].
	 */
	protected void doV72() {
		// do within v7.2 tables
		verboseOut("eu.dmp found in "+backupFileProcessor.getFullDirWorkPath()+". Doing v72...");
		printOut("V7.2 structure found. Only importing users with essencial data");
		BufferedReader reader = null;
		try {
			boolean hadWeakPw = false;
			Set<String> usersToImport = new HashSet<>(userIdSet);
			reader = new BufferedReader(new FileReader(backupFileProcessor.getFullDirWorkPath()+"/eu.dmp"));
			String line = reader.readLine();
			while (line != null) {
				if (line.startsWith("INSERT INTO ")) {
					try {
						List<String> keys = new ArrayList<>();
						List<String> values = new ArrayList<>();
						StringBuilder value = new StringBuilder();
						int state = 0;
						// "INSERT INTO " is 12 characters, so index 12 is the opening quote of the
						// table name and scanning starts one past it; the name ends at the next
						// backtick or single quote.
						int pos = 13;
						char c = line.charAt(pos);
						while (c != '`' && c !='\'') {value.append(c); pos++; c = line.charAt(pos);}
						pos++;
						// only inserts into the Access table hold user data
						if ("Access".equalsIgnoreCase(value.toString())) {
							c = line.charAt(pos);
							while (c != '(') {pos++; c = line.charAt(pos);}
							pos++;
							int i = pos;
							while (i<line.length()) {
								c = line.charAt(i);
								// Spaces before a column name or value are skipped.
								while (c == ' ') {
									i++;
									c=line.charAt(i);
								}
								if (c == '`' || c == '\'') {
									i++;
									c = line.charAt(i);
									value = new StringBuilder();
									// A backtick or single quote ends the value unless the
									// character before it is a backslash, in which case it is
									// kept; the backslash itself stays in the value.
									while (c != '`' && c !='\'' || line.charAt(i-1)=='\\') {value.append(c); i++; c = line.charAt(i);}
									if (state == 0) {keys.add(value.toString());}
									else {values.add(value.toString());}
									i++;
									c = line.charAt(i);
									if (c == ',') {i++;continue;}
									// A ')' after a name in state 0 closes the column list; the
									// scan then jumps past the next '(' to the values.
									if (state == 0 && c == ')') {
										state=1;
										i++;
										c=line.charAt(i);
										while (c != '(') {i++; c = line.charAt(i);}
										i++;
										continue;
									}
									break;
								}
								else {
									value = new StringBuilder();
									value.append(c);
									i++;
									c = line.charAt(i);
									// Unquoted values run up to the next ',' or ')'; the literal
									// NULL becomes a Java null, and any other text is kept as a
									// string.
									while (c != ',' && c != ')') {value.append(c);i++;c=line.charAt(i);}
									String v = value.toString();
									if (v.equals("NULL")) {values.add(null);
									}else {values.add(v);}
									if (c == ',') {i++; continue;}
									break;
								}
							}
	
							// Values are paired with columns by position, so `keys.get(i1)` goes
							// with `values.get(i1)`. A row with fewer values than columns throws
							// an index exception, which the outer catch logs with the whole line.
							UserInfo userInfo = new UserInfo();
							String encodedPw = null;
							String primaryGroupId = null;
							try {
								for (int i1=0; i1 < keys.size(); i1++) {
									String key = keys.get(i1);
									switch(key) {
									case "ID":
										userInfo.setUserId(values.get(i1));
										break;
									case "PASSWD":
										encodedPw = values.get(i1);
										// An encoded password shorter than 113 characters is
										// dropped: the user is still imported with a null
										// password, and a message is printed after the save.
										if (encodedPw != null && encodedPw.length()<113) {
											encodedPw = null;
											hadWeakPw = true;
										}
										break;
									case "USERNAME":
										userInfo.setFullName(values.get(i1));
										break;
									case "EMAIL":
										userInfo.setEmail1(values.get(i1));
										break;
									case "ADDRESS":
										userInfo.setAddress(values.get(i1));
										break;
									case "PHONE1":
										userInfo.setPhone1(values.get(i1));
										break;
									case "PHONE2":
										userInfo.setPhone2(values.get(i1));
										break;
									case "AGROUP":
										primaryGroupId = values.get(i1);
										break;
									default:break;
									}
								}
								if (userInfo.getUserId() == null || userInfo.getUserId().length() == 0) {
									printError("Error during importing user: cannot find userid (ID field in sql insert statement)");
								} else if (bEmptyUserSet || userIdSet.contains(userInfo.getUserId())){
									IMProperties prop = new IMProperties();
									// Password policy for v7.2 users lives in
									// users/<id>/pwsettings.rec. A failed read is only logged in
									// verbose mode, and `writeDataToAccess` still runs on whatever
									// properties were loaded, so the policy falls back to
									// defaults.
									boolean b = prop.recRead(backupFileProcessor.getFullDirWorkPath()+"/users/"+userInfo.getUserId()+"/pwsettings.rec");
									if (!b) verboseOut("PROBLEM: pwsettings.rec recread returned:" + b);
									writeDataToAccess(prop, userInfo);
									// Any messages returned by the save are printed as they come.
									List<String> messages = userManager.save7UserData(systemEnvelope, userInfo, encodedPw, primaryGroupId, doUpdate, ignoreMfaValidation);
									if (messages!=null) {
										for (String message : messages) {
											printOut(message);
										}
									}
									if (usersToImport.size()>0) usersToImport.remove(userInfo.getUserId());
									verboseOut("User imported: " + userInfo.getUserId());
									if (encodedPw==null) {
										printOut("User " + userInfo.getUserId() + " had weak password. It is set to null.");
									}
								}
							} catch (ExportImportException e) {
								printError("Error during importing user: " + userInfo.getUserId());
								printException(e);
							}
						}
					}catch (Exception e) {
						printError("Error during import in line: " + line);
						printException(e);
					}
				}
				line = reader.readLine();
			}
			if (usersToImport.size()>0) printError("Users could not be imported: " + usersToImport);
			if (hadWeakPw) sendWeakPwMessage();
		} catch (IOException e) {
			printError("Error during reading the dmp file: "+backupFileProcessor.getFullDirWorkPath()+"/eu.dmp");
			printException(e);
		} finally {
			// The dump reader is closed whether the loop ends normally or by an `IOException`.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					printError("Error during closing the dmp file: "+backupFileProcessor.getFullDirWorkPath()+"/eu.dmp");
					printException(e);
				}
			}
		}
		// Cleanup runs even after a read error, because the `IOException` is caught above.
		backupFileProcessor.cleanup(null);
	}

	/**
	 * Imports from v7.3 dumps in two passes. `create.Access.sql` gives the column order from its
	 * CREATE TABLE statement, and `data.Access.sql` gives one row per `INSERT INTO` line. Unlike
	 * `doV72`, password-policy fields come straight from columns, so no pwsettings.rec file is
	 * read.
	 */
	protected void doV73() {
		// do within v7.3 tables
		verboseOut("DBDUMPS found in "+backupFileProcessor.getFullDirWorkPath()+". Doing v73...");
		printOut("V7.3 structure found. Only importing users with essencial data");
		BufferedReader reader = null;
		List<String> keys = new ArrayList<>();
		
		try {
		    reader = new BufferedReader(new FileReader(backupFileProcessor.getFullDirWorkPath()+"/users/DBDUMPS/create.Access.sql"));
		    String line = reader.readLine();
		    // Skips everything up to the CREATE TABLE line, then reads one column definition per
		    // line until a line starting with '('.
		    while (line != null && !line.startsWith("CREATE TABLE ")) {
		    	line = reader.readLine();
		    }
		    line = reader.readLine();
		    while (line != null && !line.startsWith("(")) {
		    	line = line.trim();
				if (line.startsWith("`") || line.startsWith("'")) {
					// Splitting on a backtick or single quote puts the name at index 1: "`USERID`
					// varchar(32)," gives ["", "USERID", " varchar(32),"].
					keys.add(line.split("`|'")[1]);
				}
				line = reader.readLine();
		    }
		} catch (IOException e) {
			// If this file cannot be read, `keys` may stay empty; every row then lacks a user ID
			// and is reported as an error instead of being saved.
			printError("Error during reading the dmp file: "+backupFileProcessor.getFullDirWorkPath()+"/users/DBDUMPS/create.Access.sql");
			printException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					printError("Error during closing the dmp file: "+backupFileProcessor.getFullDirWorkPath()+"/users/DBDUMPS/create.Access.sql");
					printException(e);
				}
			}
		}
		
		try {
			boolean hadWeakPw = false;
			reader = new BufferedReader(new FileReader(backupFileProcessor.getFullDirWorkPath()+"/users/DBDUMPS/data.Access.sql"));
			Set<String> usersToImport = new HashSet<>(userIdSet);
			String line = reader.readLine();
			while (line != null) {
				if (line.startsWith("INSERT INTO ")) {
					List<String> values = new ArrayList<>();
					// The first 27 characters are dropped before the scan looks for the opening
					// '(' of the value list.
					line = line.substring(27);
					int pos = 0;
					char c = line.charAt(pos);
					while (c != '(') {pos++; c = line.charAt(pos);}
					pos++;
					int i = pos;
					while (i<line.length()) {
						c = line.charAt(i);
						// Value scanner as in `doV72`, but here a quote always ends a value and
						// leading spaces are not skipped.
						if (c == '`' || c == '\'') {
							i++;
							c = line.charAt(i);
							StringBuilder value = new StringBuilder();
							while (c != '`' && c !='\'') {value.append(c); i++; c = line.charAt(i);}
							values.add(value.toString());
							i++;
							c = line.charAt(i);
							if (c == ',') {i++;continue;}
							break;
						}
						else {
							StringBuilder value = new StringBuilder();
							value.append(c);
							i++;
							c = line.charAt(i);
							while (c != ',' && c != ')') {value.append(c);i++;c=line.charAt(i);}
							String v = value.toString();
							if (v.equals("NULL")) {values.add(null);
							}else {values.add(v);}
							if (c == ',') {i++; continue;}
							break;
						}
					}
	
					UserInfo userInfo = new UserInfo();
					String encodedPw = null;
					String primaryGroupId = null;
					try {
						for (int i1=0; i1 < keys.size(); i1++) {
							String key = keys.get(i1);
							switch(key) {
							case "USERID":
								userInfo.setUserId(values.get(i1));
								break;
							case "PASSWD":
								encodedPw = values.get(i1);
								if (encodedPw != null && encodedPw.length()<113) {
									encodedPw = null;
									hadWeakPw = true;
								}
								break;
							case "USERNAME":
								userInfo.setFullName(values.get(i1));
								break;
							case "EMAIL":
								userInfo.setEmail1(values.get(i1));
								break;
							case "ADDRESS":
								userInfo.setAddress(values.get(i1));
								break;
							case "PHONE1":
								userInfo.setPhone1(values.get(i1));
								break;
							case "PHONE2":
								userInfo.setPhone2(values.get(i1));
								break;
							case "AGROUP":
								primaryGroupId = values.get(i1);
								break;
							case "USERPWEXP":
								userInfo.setUserPwExpire(values.get(i1));
								break;
							case "USERPWDAY":
								// A NULL or non-numeric value makes `parseInt` throw; the
								// exception is swallowed, so the setter is not called and the
								// `UserInfo` default is kept.
								try {
									userInfo.setUserPwDay(Integer.parseInt(values.get(i1)));
								} catch (Throwable e) {}
								break;
							case "USERPWREV":
								userInfo.setUserPwRev(values.get(i1));
								break;
							case "USERPWCHA":
								userInfo.setUserPwCha(IMTypeyn.stringToValue(values.get(i1)));
								break;
							case "USERPWEXPDATE":
								userInfo.setUserPwExpDate(values.get(i1));
								break;
							case "USERPWLOGINCOU":
								try {
									userInfo.setUserPwLoginCount(Integer.parseInt(values.get(i1)));
								} catch (Throwable e) {}
								break;
							case "RADIOLOGISTID":
								userInfo.setRadiologistId(values.get(i1));
								break;
							case "USERTIMEZONE":
								userInfo.setTimezone(values.get(i1));
								break;
							case "USERFAILEDLOGINS":
								try {
									userInfo.setFailedLogins(Integer.parseInt(values.get(i1)));
								} catch (Throwable e) {}
								break;
							case "USERAUTOUNLOCK":
								try {
									userInfo.setAutoUnlock(Integer.parseInt(values.get(i1)));
								} catch (Throwable e) {}
								break;
							default:break;
							}
						}
						if (userInfo.getUserId() == null || userInfo.getUserId().length() == 0) {
							printError("Error during importing user: cannot find userid (USERID field in sql insert statement)");
						} else if (bEmptyUserSet || userIdSet.contains(userInfo.getUserId())){
							// Saved through the same call as in `doV72`, with the same
							// weak-password rule applied to `PASSWD` above.
							List<String> messages = userManager.save7UserData(systemEnvelope, userInfo, encodedPw, primaryGroupId, doUpdate, ignoreMfaValidation);
							if (messages!=null) {
								for (String message : messages) {
									printOut(message);
								}
							}
							if (usersToImport.size()>0) usersToImport.remove(userInfo.getUserId());
							verboseOut("User imported: " + userInfo.getUserId());
							if (encodedPw==null) {
								printOut("User " + userInfo.getUserId() + " had weak password. It is set to null.");
							}
						}
					} catch (ExportImportException e) {
						printError("Error during importing user: " + userInfo.getUserId());
						printException(e);
					}
				}
				line = reader.readLine();
			}
			if (usersToImport.size()>0) printError("Users could not be imported: " + usersToImport);
			if (hadWeakPw) sendWeakPwMessage();
		} catch (IOException e) {
			printError("Error during reading the dmp file: "+backupFileProcessor.getFullDirWorkPath()+"/users/DBDUMPS/data.Access.sql");
			printException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					printError("Error during closing the dmp file: "+backupFileProcessor.getFullDirWorkPath()+"/users/DBDUMPS/data.Access.sql");
					printException(e);
				}
			}
		}
		// Reached after both passes, even when either file failed to read.
		backupFileProcessor.cleanup(null);
	}

	/**
	 * Imports an older v8 backup held in a single `usermanager.xml` with groups and users
	 * sections. Each entry is added first; if it already exists it is edited when -u is set, and
	 * skipped otherwise. The IDs of every added or updated entry (groups prefixed with '#') are
	 * collected so that their data directories can be copied from the backup at the end.
	 */
	protected void doV8old() {
		verboseOut("usermanager.xml found in "+backupFileProcessor.getFullDirWorkPath()+". Doing v8old...");
		final File f = new File(backupFileProcessor.getFullDirWorkPath()+"/usermanager.xml");
		final XMLBuilder2 xmlBuilder = XMLBuilder2.parse(f);

		Set<String> usersDataIdsSet = new HashSet<String>();
		// With no ID filter the two '@' IDs are copied too, even though they are not read from the
		// XML here.
		if (bEmptyUserSet) {
			usersDataIdsSet.add("@support");
			usersDataIdsSet.add("@system");
		}
		
		printOut("Starting import ...");

		Set<String> groupsToImport = new HashSet<>(groupIdSet);
		if (importGroups || groupIdSet.size()>0) {
			// groups
			verboseOut("Importing groups:");
			Element xmlGroups = xmlBuilder.xpathFind("/usermanager/groups").getElement();

			XmlToolbox.forEachChild(xmlGroups, Xmlize.XML_FIELDS.GROUP, n -> {
				final Group group = Xmlize.ReadGroup(n, systemEnvelope, userManager);
				final GroupEditData groupEditData = new GroupEditData();
				groupEditData.setGroup(group);
			
				if (bEmptyUserSet || groupIdSet.contains(group.getId())) {

					try {
						try {
							this.userManager.addGroup(systemEnvelope, groupEditData);
							if (groupsToImport.size()>0) groupsToImport.remove(group.getId());
	
							verboseOut(group.getId() + " added");
							// The '#' prefix separates group IDs from user IDs in the set passed
							// to `copyUsersDataFromBackup`.
							usersDataIdsSet.add("#"+group.getId());
	
						} catch (AlreadyExistsException ex) {
							if (doUpdate) {
								this.userManager.editGroup(systemEnvelope, groupEditData);
	
								verboseOut(group.getId() + " updated");
								usersDataIdsSet.add("#"+group.getId());
							} else {
								printOut(group.getId() + " already exists, skipping");
							}
						}
					} catch (SessionException | UserlandException | InvalidCharacterException e) {
						// Records the error in the shared error state on top of printing it,
						// unlike the v8 and v7 routines.
						setErrorOccurs(true);
						printError("Error occured while importing group: " + group.getId());
						printException(e);
					} 
				}
			});

		}
		
		if (groupsToImport.size()>0) printError("Groups could not be imported: " + groupsToImport);

		// users
		verboseOut("Importing users:");
		Set<String> usersToImport = new HashSet<String>(userIdSet);
		// A lambda cannot assign a local boolean, since captured locals must be effectively final,
		// so a set acts as the mutable weak-password flag.
		Set<Boolean> hadWeakPw = new HashSet<Boolean>();
		Element xmlUsers = xmlBuilder.xpathFind("/usermanager/users").getElement();

		XmlToolbox.forEachChild(xmlUsers, Xmlize.XML_FIELDS.USER, n -> {
			UserInfo userInfo = null;
			try {
				userInfo = Xmlize.ReadUserInfo(n, systemEnvelope, userManager);
				if (bEmptyUserSet || userIdSet.contains(userInfo.getUserId())) {
					String encodedPw = Xmlize.ReadPassword(n);
					// Same weak-password rule as the other layouts: shorter than 113 characters
					// means the password is stored as null.
					if (encodedPw != null && encodedPw.length()<113) {
						encodedPw = null;
						hadWeakPw.add(Boolean.TRUE);
					}
			
					final UserEditData userEditData = new UserEditData();
					userEditData.setUserInfo(userInfo);
					userEditData.setUserPreferences(null);
					userEditData.setConfirmTargetList(null);
				
					try {
						// A new user gets the encoded password directly, with preferences and
						// confirm-target list left null.
						this.userManager.addUserWithEncodedPw(systemEnvelope, userEditData, encodedPw, ignoreMfaValidation);
						if (usersToImport.size()>0) usersToImport.remove(userInfo.getUserId());
	
						verboseOut(userInfo.getUserId() + " added");
						if (encodedPw==null) {
							printOut("User " + userInfo.getUserId() + " had weak password. It is set to null.");
						}
						usersDataIdsSet.add(userInfo.getUserId());
	
					} catch (AlreadyExistsException ex) {
						if (doUpdate) {
							// An update needs two calls: the profile is edited first, then the
							// encoded password, which may be null, is written separately.
							this.userManager.editUser(systemEnvelope, userEditData, "not empty", ignoreMfaValidation);
							this.userManager.changeUserEncodedPw(systemEnvelope, userInfo.getUserId(), encodedPw);
	
							if (usersToImport.size()>0) usersToImport.remove(userInfo.getUserId());
							verboseOut(userInfo.getUserId() + " updated");
							if (encodedPw==null) {
								printOut("User " + userInfo.getUserId() + " had weak password. It is set to null.");
							}
							usersDataIdsSet.add(userInfo.getUserId());
	
						} else {
							printOut(userInfo.getUserId() + " already exists, skipping");
						}
					}
				}
			} catch (Exception e) {
				setErrorOccurs(true);
				printError("Error occured while importing user: " + (userInfo != null ? userInfo.getUserId() : "unknown"));
				printException(e);
			} 
		});
		
		if (usersToImport.size()>0) printError("Users could not be imported: " + usersToImport);
		if (hadWeakPw.contains(Boolean.TRUE)) sendWeakPwMessage();

		// Copies the backup data for every ID collected above: imported users, '#'-prefixed groups
		// and, when no filter was given, the '@' IDs.
		backupFileProcessor.copyUsersDataFromBackup(usersDataIdsSet);

		backupFileProcessor.cleanup(null);
}
	/**
	 * Turns pwsettings.rec properties into the password-policy fields of `UserInfo`. Missing or
	 * non-numeric Limit or LoginCounter keep -1. Example: a flag of 0x81 gives expire "days",
	 * revalidation "change" and change-at-next-login true; a flag of 3 gives "days", because bit 1
	 * is tested before bit 2.
	 */
	private static void writeDataToAccess(IMProperties prp, UserInfo userInfo) {
		String flag = prp.getProperty("Flag", "");
		String date = prp.getProperty("Date", "");
		String limit = prp.getProperty("Limit");
		String loginCounter = prp.getProperty("LoginCounter");

		int dbFlag = 0;
		String dbDate = null;
		int dbLimit = -1;
		int dbLoginCounter = -1;
		dbFlag = PasswordManager.stringToFlag(flag);
		dbDate = "".equals(date) ? null : date;
		try {
			dbLimit = Integer.parseInt(limit);
		} catch (Throwable t){}
		try {
			dbLoginCounter = Integer.parseInt(loginCounter);
		} catch (Throwable t){}
		
		// flag bits: 1 = expire by days, 2 = expire by logins, 0x40 = admin revalidation, 0x80 = change at next login
		String pwExp = "never";
		if ((dbFlag & 1) != 0) {
			pwExp = "days";
		} else if ((dbFlag & 2) != 0) {
			pwExp = "logins";
		}
		
		String pwReval = (dbFlag & 0x40) != 0 ? "admin" : "change";
		boolean pwChange = (dbFlag & 0x80) != 0;
		// An empty or missing Date ends up as "" on the user.
		String pwDate = dbDate == null ? "" : dbDate;

		userInfo.setUserPwExpire(pwExp);
		userInfo.setUserPwDay(dbLimit);
		userInfo.setUserPwRev(pwReval);
		userInfo.setUserPwCha(pwChange);
		userInfo.setUserPwExpDate(pwDate);
		userInfo.setUserPwLoginCount(dbLoginCounter);
	}	
	
	/**
	 * Fetches `filename` from `device` into the same path, then runs a full import with -f and -u,
	 * so existing entries are updated. It returns -1 when the import exits non-zero or anything
	 * throws. On success it never returns normally: it throws `StopProliferationException`
	 * instead.
	 */
	public static int importFromMixedMode(String filename, String device) throws StopProliferationException {
		
		try {
			final FileResource.DeviceIdResolver resolver;
			FileResource fileRes;
					
			Helper.DEBUG("Fetch "+filename+" from "+device);
			
			resolver = new FileResource.DeviceIdResolver( device );
			fileRes = new FileResource.AbsoluteFileResource( filename,  resolver );
			RmiFileTransfer.fetchResource( fileRes, false );
			
			Helper.DEBUG("File fetched to "+filename);
					
			// launch import
			String[] args = new String[3];
			args[0] = "-f";
			args[1] = filename;
			args[2] = "-u";
							
			ImportUsers importUsers = new ImportUsers(args, 1);

			// if return status is 0 go on, else do not continue start	
			int status = importUsers.getExitStatus();
			if (status != 0) {
				Helper.ERRORLOG("Import exit status:"+status);
				return -1;
			}
		} catch (Exception e) {
			Helper.defaultCatch(e);
			return -1;		
		} 
		
		throw new StopProliferationException();
	}	
	
	/**
	 * Sends one admin broadcast pointing to `logFileName` for the details; a `SessionException` is
	 * only printed and does not change the import result.
	 */
	public void sendWeakPwMessage() {
		try {
			userManager.sendBroadcastToAdmins(systemEnvelope, "UserImport.sh", "Some users were imported with null password as they had a weak password. Check " + logFileName + " for detailed information.", false);
		} catch (SessionException e) {
			printException(e);
		}
	}
}
