package com.calretro.pacs.services.usermanager.service.tools;

import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.common.descriptors.usermanager.User;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.KeyManagerException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.service.UserManager;

import mellevex.tools.mysqlDumpfileProcessor.BackupFileProcessor;
import mellevex.util.Helper;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Base for command-line import/export tools: collects the users and groups to process, resolves
 * the backup file path and reports errors through an exit status. Subclasses supply the
 * tool-specific options, defaults and usage text.
 */
public abstract class AbstractImportExport
{
	public static final String SYSTEM_USER = "@system";
	public static final String SUPPORT_USER = "@support";
	protected boolean bEmptyUserSet = true;
	protected static final String ERRMESSAGE_CONFLICTING_OPTION = "Conflicting option has been specified: ";
	private boolean bHelpMode = false;
	private boolean bVerboseMode = false;
	private String backupFile = null;
	/**
	 * TreeSet keeps one entry per group by compareTo and gives a stable order; Group must be
	 * Comparable or insertion throws ClassCastException.
	 */
	private Set<Group> groupsSet = new TreeSet<Group>();
	private Set<User> usersSet = new TreeSet<User>();
	private boolean bErrorOccurs = false;
	protected BackupFileProcessor backupFileProcessor = null;
	protected UserManagerFacade userManager;
	protected Envelope systemEnvelope;
	protected static final String OPTION_MARK = "-";
	public static final String GROUP_MARK = "#";
	private static final String DEF_BACKUP_FILE_NAME = "eu.tar";
	public static final String XML_FILE_NAME = "usermanager.xml";
	protected static final String XML_ROOT_ELEM = "usermanager";
	protected static final String XML_GROUPS_ELEM = "groups";
	protected static final String XML_GROUP_ELEM = "group";
	protected static final String XML_USERS_ELEM = "users";
	protected static final String XML_USER_ELEM = "user";
	private static final String HELP_ARG = "-h";
	private static final String VERBOSE_ARG = "-v";
	private static final String FILE_ARG = "-f";

	/**
	 * @return groups array
	 */
	protected Group[] getGroupsArray()
	{
		Group[] groups = null;
		if (groupsSet != null && !groupsSet.isEmpty())
		{
			groups = groupsSet.toArray(new Group[0]);
		}
		if (groups == null)
		{
			groups = new Group[0];
		}
		return groups;
	}

	/**
	 * @return users array
	 */
	protected User[] getUsersArray()
	{
		User[] users = null;
		if (usersSet != null && !usersSet.isEmpty())
		{
			users = usersSet.toArray(new User[0]);
		}
		if (users == null)
		{
			users = new User[0];
		}
		return users;
	}

	/**
	 * @param bGetAllLocation
	 *            - if true, returns all locations in system, otherwise returns only used locations.
	 * @return the locations array
	 */
	protected Location[] getLocationsArray(boolean bGetAllLocation)
	{
		List<Location> locationsList = null;
		if (bGetAllLocation)
		{
			verboseOut("Get all locations.");
			try
			{
				locationsList = userManager.getAllLocations(systemEnvelope);
			} catch (InsufficientRightsException | SessionException e)
			{
				verboseErr(Helper.throwable2String(e));
			}
		} else
		{
			verboseOut("Get locations for users.");
			if (usersSet == null || usersSet.isEmpty())
			{
				// Null, not an empty array, when no users are collected; callers must check for
				// null.
				return null;
			}
			locationsList = new LinkedList<Location>();
			for (User user : usersSet)
			{
				for (Location location : user.getLocations())
				{
					// Linear contains keeps the first occurrence order at O(n) per check; it is
					// fine for small location counts.
					if (locationsList.contains(location))
					{
						continue;
					}
					locationsList.add(location);
				}
			}
		}

		if (locationsList == null || locationsList.isEmpty())
		{
			// Also null when getAllLocations failed and the error was only logged.
			return null;
		} else
		{
			return locationsList.toArray(new Location[0]);
		}
	}

	/**
	 * Returns UserInfo for given user or null.
	 * 
	 * @param user
	 *            - the given user
	 * @return UserInfo or null
	 */
	protected UserInfo getUserInfo(User user)
	{
		UserInfo userInfo = null;
		try
		{
			userInfo = userManager.getUserInfo(systemEnvelope, user);
		} catch (InsufficientRightsException | SessionException e)
		{
			verboseErr(Helper.throwable2String(e));
		}
		return userInfo;
	}

	/**
	 * @param bIncludeSystemUser
	 *            - if true, system user is included to the returned set.
	 * @param bIncludeSupportUser
	 *            - if true support user is included to the returned set.
	 * 
	 * @return set of user and group ids
	 */
	protected Set<String> getGroupUserIdsSet(boolean bIncludeSystemUser, boolean bIncludeSupportUser)
	{
		Set<String> groupAndUserIdsSet = new TreeSet<String>();
		if (usersSet != null && !usersSet.isEmpty())
		{
			for (User user : usersSet)
			{
				if (user == null)
				{
					continue;
				}
				groupAndUserIdsSet.add(user.getUserId());
			}
		}
		if (groupsSet != null && !groupsSet.isEmpty())
		{
			for (Group group : groupsSet)
			{
				if (group == null)
				{
					continue;
				}
				// Group ids are stored with the GROUP_MARK prefix so they cannot collide with user
				// ids in the same set, e.g. group "admins" becomes "#admins".
				groupAndUserIdsSet.add(GROUP_MARK + group.getId());
			}
		}
		if (bIncludeSupportUser)
		{
			groupAndUserIdsSet.add(SUPPORT_USER);
		}
		if (bIncludeSystemUser)
		{
			groupAndUserIdsSet.add(SYSTEM_USER);
		}
		return groupAndUserIdsSet;
	}

	/**
	 * @return true when help or error mode is switched to on
	 */
	protected boolean isHelpModeOrErrorOccurs()
	{
		if (bHelpMode || bErrorOccurs)
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * sets bErrorOccurs field when the given value is true
	 * 
	 * @param bErrorOccurs
	 */
	protected void setErrorOccurs(boolean bErrorOccurs)
	{
		// The flag is sticky: once an error is recorded, passing false never clears it.
		if (bErrorOccurs == false)
		{
			return;
		}
		this.bErrorOccurs = bErrorOccurs;
	}

	/**
	 * @return exit status
	 */
	protected int getExitStatus()
	{
		if (bErrorOccurs)
		{
			// error occurred
			return 1;
		} else
		{
			return 0;
		}
	}

	/**
	 * init fields and system envelope, process user arguments
	 * 
	 * @param args
	 *            - user arguments
	 * @param minNumOfArgs
	 *            - minimum number of arguments
	 */
	public AbstractImportExport(String[] args, int minNumOfArgs)
	{
		// Runs before the user manager login and before argument parsing, so subclass defaults are
		// in place when processDistinctArgument is called; it runs from the superclass
		// constructor, so subclass field initializers have not run yet.
		initDistinctFields();
		try
		{
			initUManagerAndSEnvelope();
		} catch (SessionException | KeyManagerException ex)
		{
			verboseErr(Helper.throwable2String(ex));
			bErrorOccurs = true;
		}
		// Arguments are parsed only after a successful login, because user and group arguments are
		// looked up through userManager and systemEnvelope.
		if (bErrorOccurs == false)
		{
			boolean bSuccess = processArguments(args, minNumOfArgs);
			if (!bSuccess)
			{
				bErrorOccurs = true;
			}
		}
	}

	/**
	 * sets backup file
	 * 
	 * @param bUsedForExport
	 *            - if true backup file is used to export
	 */
	protected void setBackupFile(boolean bUsedForExport)
	{
		// Uses whatever path parsing or defaults produced; call it only after the constructor
		// succeeded, since backupFile is otherwise null.
		backupFileProcessor = new BackupFileProcessor(backupFile, bUsedForExport, bVerboseMode);
	}

	private void initUManagerAndSEnvelope() throws KeyManagerException, SessionException
	{
		userManager = (UserManagerFacade) Connector.getInstance().get(UserManager.Caller);
		// Every later query runs under this system envelope rather than the invoking user's
		// session.
		systemEnvelope = userManager.loginService("system");
	}

	/**
	 * @return true when at least one group or user is specified
	 */
	protected boolean isGroupOrUserSpecified()
	{
		if ((groupsSet != null && !groupsSet.isEmpty()) || (usersSet != null && !usersSet.isEmpty()))
		{
			return true;
		}
		return false;
	}

	/**
	 * @param args
	 *            - user arguments
	 * @param minNumOfArgs
	 *            - minimum number of arguments
	 * @return true if operation successfully completes or help mode requested
	 */
	protected final boolean processArguments(String[] args, int minNumOfArgs)
	{
		// With no arguments and no minimum, only the defaults are applied; with no arguments and a
		// non-zero minimum, the check below reports the usage error.
		if (args == null || args.length == 0)
		{
			if (minNumOfArgs == 0)
			{
				boolean bSuccess = setDefaultValues();
				if (bSuccess == false)
				{
					System.err.println("Failed to set default values.");
				}
				return bSuccess;
			}
		}
		if (args == null || args.length < minNumOfArgs)
		{
			System.err.println("Number of command line arguments is less than the possible minimum." + "\n"
					+ getUsageMessage());
			return false;
		}
		// process arguments
		for (int i = 0; i < args.length; i++)
		{
			if (args[i] == null)
			{
				continue;
			}
			String strCurrArg = args[i].trim();
			if (strCurrArg.isEmpty())
			{
				continue;
			}
			verboseOut("process argument: " + strCurrArg);
			// The common options are recognised only while bEmptyUserSet is true; once a user or
			// group argument has been taken, "-h", "-v" and "-f" fall through to
			// processDistinctArgument instead.
			if (strCurrArg.equals("-h") && bEmptyUserSet)
			{
				bHelpMode = true;
				System.out.println(getUsageMessage());
				// Help stops parsing at once and skips setDefaultValues, so later arguments are
				// neither checked nor applied.
				return true;
			} else if (strCurrArg.equals("-v") && bEmptyUserSet)
			{
				bVerboseMode = true;
				// Only arguments after "-v" are echoed as they are processed; earlier ones show up
				// only in this full list.
				verboseOut("Added command line arguments:" + "\n" + getCommandLineArgumentsString(args));
			} else if (strCurrArg.equals("-f") && bEmptyUserSet)
			{
				boolean bValid = true;
				// A second "-f" is rejected rather than overriding the first.
				if (backupFile != null)
				{
					System.err.println("Conflicting options has been specified: file name" + "\n" + getUsageMessage());
					return false;
				}
				// must be at least one command-line argument after the "-f"
				if (i + 1 >= args.length)
				{
					System.err.println("After the '" + strCurrArg
							+ "' command-line argument file name must be specified." + "\n" + getUsageMessage());
					return false;
				}
				try
				{
					setBackupFilePath(args[i + 1]);
				} catch (Exception ex)
				{
					verboseErr(Helper.throwable2String(ex));
					bValid = false;
				}
				if (bValid == false || backupFile == null)
				{
					System.err.println("The " + args[i + 1] + " string is not a valid path.");
					return false;
				}
				// Skips the file name that was consumed as the value of "-f".
				i++;
			} else
			{
				// distinct argument
				String strPossibleOption = null;
				if (i + 1 < args.length)
				{
					strPossibleOption = args[i + 1];
				}
				// Tri-state result: null means the next argument was consumed as this option's
				// value and is skipped, FALSE aborts parsing, TRUE continues.
				Boolean bValid = processDistinctArgument(strCurrArg, strPossibleOption);
				if (bValid == null)
				{
					i++;
				} else if (bValid.equals(Boolean.FALSE))
				{
					return false;
				}
			}
		}
		// Defaults are applied after every argument has been seen, so any explicit "-f" value
		// takes precedence over DEF_BACKUP_FILE_NAME.
		boolean bSuccess = setDefaultValues();
		if (bSuccess == false)
		{
			System.err.println("Failed to set default values.");
		}
		return bSuccess;
	}

	/**
	 * inits default values for class-specific arguments
	 */
	protected abstract void initDistinctFields();

	/**
	 * @return true if default values successfully set
	 */
	private boolean setDefaultValues()
	{
		if (backupFile == null || backupFile.isEmpty())
		{
			try
			{
				setBackupFilePath(DEF_BACKUP_FILE_NAME);
			} catch (Exception ex)
			{
				verboseErr(Helper.throwable2String(ex));
			}
			if (backupFile == null)
			{
				System.err.println("Failed to set default value for backup file.");
				return false;
			}
		}
		boolean bSuccess = setDistinctDefaultValues();
		return bSuccess;
	}

	/**
	 * @param fileName
	 * @return full file path
	 * @throws Exception
	 */
	protected String getFilePath(String fileName) throws Exception
	{
		String strFilePath = null;
		if (fileName == null || fileName.isEmpty())
		{
			// A null or empty name yields null, which callers treat as "no backup file set".
			return null;
		}
		fileName = fileName.trim();
		Path userDir = Paths.get(System.getProperty("user.dir"));
		// Relative names resolve against the working directory and absolute names replace it; for
		// example "out/../eu.tar" run from "/home/x" becomes "/home/x/eu.tar" after normalize.
		Path filePath = userDir.resolve(fileName);
		strFilePath = filePath.normalize().toString();
		return strFilePath;
	}

	/**
	 * sets backup file path from the given file name
	 * 
	 * @throws Exception
	 */
	private void setBackupFilePath(String fileName) throws Exception
	{
		backupFile = getFilePath(fileName);
	}

	/**
	 * @return command line arguments
	 */
	private String getCommandLineArgumentsString(String[] args)
	{
		StringBuilder sbCommandlineArgs = new StringBuilder();
		if (args == null || args.length == 0)
		{
			return "";
		}
		for (String strCurrArg : args)
		{
			if (strCurrArg == null || strCurrArg.isEmpty())
			{
				continue;
			}
			if (sbCommandlineArgs.length() != 0)
			{
				sbCommandlineArgs.append(" ");
			}
			sbCommandlineArgs.append(strCurrArg);
		}
		sbCommandlineArgs.append("\n");
		return sbCommandlineArgs.toString();
	}

	/**
	 * @param userOrGroupId
	 *            - received argument
	 * @param bGetUsersFromGroup
	 *            - when true all the users from group should be added to other lists
	 * @return true if succeeded otherwise false
	 */
	protected boolean processUserOrGroupArgument(String userOrGroupId, boolean bGetUsersFromGroup)
	{
		boolean bGroupId = false;
		if (userOrGroupId == null || userOrGroupId.isEmpty())
		{
			verboseErr("User or group id is blank.");
			return false;
		}
		// load user or group
		userOrGroupId = userOrGroupId.trim();
		if (userOrGroupId.startsWith(GROUP_MARK))
		{
			userOrGroupId = userOrGroupId.substring(GROUP_MARK.length());
			bGroupId = true;
		}
		// A user or group given directly on the command line, rather than pulled in as a group
		// member, ends the phase in which the common options are recognised.
		if (bGetUsersFromGroup == false && bEmptyUserSet)
		{
			bEmptyUserSet = false;
		}
		try
		{
			if (bGroupId)
			{
				// Returns false rather than throwing when the group is unknown
				// (NotFoundException); one unresolved id fails the whole argument.
				Group group = userManager.getGroupByGroupId(systemEnvelope, userOrGroupId);
				if (bGetUsersFromGroup)
				{
					List<User> userList = userManager.getUsersInGroup(systemEnvelope, group);
					// With bGetUsersFromGroup, all members are added as well, but their own groups
					// are not followed.
					usersSet.addAll(userList);
				}
				// The group is added before its visible groups are walked, so the contains check
				// below stops cycles between groups that list each other.
				groupsSet.add(group);
				// export visible group ids
				List<String> visibleGroupIds = group.getVisibleGroupIdsForMessaging();
				if (visibleGroupIds == null)
				{
					visibleGroupIds = new ArrayList<String>();
				}
				for (String visibleGroupId : visibleGroupIds)
				{
					if (visibleGroupId == null || visibleGroupId.isEmpty())
					{
						continue;
					}
					Group visibleGroup = userManager.getGroupByGroupId(systemEnvelope, visibleGroupId);
					// Relies on Group equality and ordering in the TreeSet; a group already
					// collected is not visited again.
					if (groupsSet.contains(visibleGroup))
					{
						continue;
					} else
					{
						// Recursion passes false so visible groups add only themselves and their
						// visible groups, not their members.
						boolean bOk = processUserOrGroupArgument(GROUP_MARK + visibleGroupId, false);
						if (bOk == false)
						{
							return false;
						}
					}
				}
			} else
			{
				User user = userManager.getUserByUserId(systemEnvelope, userOrGroupId);
				// Adding the user does not stop the recursion below, so each of the user's groups
				// is still resolved and its visible groups followed.
				usersSet.add(user);
				// export groups for user
				List<Group> userGroupsList = user.getGroups();
				if (userGroupsList == null)
				{
					userGroupsList = new ArrayList<Group>();
				}
				for (Group userGroup : userGroupsList)
				{
					if (userGroup == null)
					{
						continue;
					}
					// Every group of a named user is collected, so the export includes group
					// definitions the user depends on.
					boolean bOk = processUserOrGroupArgument(GROUP_MARK + userGroup.getId(), false);
					if (bOk == false)
					{
						return false;
					}
				}
			}
		} catch (SessionException | NotFoundException | InsufficientRightsException e)
		{
			verboseErr(Helper.throwable2String(e));
			return false;
		}
		return true;
	}

	/**
	 * adds all groups and all users to relative sets
	 */
	protected boolean setAllGroupsAndAllUsers()
	{
		try
		{
			// Both lists are fetched before either set is changed, so a failure on the first call
			// leaves the sets untouched; a failure on the second still adds nothing.
			List<Group> groupsList = userManager.getAllGroups(systemEnvelope);
			List<User> usersList = userManager.getAllUsers(systemEnvelope);
			if (groupsList != null && !groupsList.isEmpty())
			{
				groupsSet.addAll(groupsList);
			}
			if (usersList != null && !usersList.isEmpty())
			{
				usersSet.addAll(usersList);
			}
		} catch (SessionException | InsufficientRightsException e)
		{
			verboseErr("Falied to export all users and groups." + "\n" + Helper.throwable2String(e));
			return false;
		}
		return true;
	}

	/**
	 * prints the given message, works only if verbose mode is switched to on.
	 * 
	 * @param message
	 */
	void verboseOut(Object message)
	{
		verboseOutOrErr(message, false);
	}

	/**
	 * prints the given error message, works only if verbose mode is switched to on.
	 * 
	 * @param message
	 */
	void verboseErr(Object message)
	{
		verboseOutOrErr(message, true);
	}

	/**
	 * @param message
	 * @param errorMessage
	 */
	private void verboseOutOrErr(Object message, boolean errorMessage)
	{
		// Both normal and error messages are suppressed without "-v", so failures logged only
		// through verboseErr are silent by default.
		if (bVerboseMode == false)
		{
			return;
		} else if (message == null)
		{
			return;
		}
		if (errorMessage)
		{
			System.err.println(message);
		} else
		{
			System.out.println(message);
		}
	}

	/**
	 * @param bMainRow
	 * @return a part of the usage message
	 */
	protected final String getCommonUsageMessagePart(boolean bMainRow)
	{
		StringBuilder sbUsageMessage = new StringBuilder();
		if (bMainRow)
		{
			sbUsageMessage.append("[").append(HELP_ARG).append("] [").
			append(VERBOSE_ARG).append("] [").append(FILE_ARG).append(" < file>]");
		} else
		{
			sbUsageMessage.append("\n\n").append(HELP_ARG).append("\t\t\t: prints help message\n").
			append(VERBOSE_ARG).append("\t\t\t: verbose mode - explain what is being done (debug messages)\n").
			append(FILE_ARG).append(" < file>\t\t: the export file name (default: ").append(DEF_BACKUP_FILE_NAME).
			append(")\n");
		}
		return sbUsageMessage.toString();
	}

	/**
	 * @return class-specific usage message
	 */
	protected abstract String getUsageMessage();

	/**
	 * sets class-specific default values
	 * 
	 * @return false if failed to set default values of arguments; otherwise true
	 */
	protected abstract boolean setDistinctDefaultValues();

	/**
	 * processes class-specific arguments
	 * 
	 * @param currArg
	 * @param argName
	 * @return false if argument processing failed; null if the second argument must be skipped; otherwise true
	 */
	protected abstract Boolean processDistinctArgument(String currArg, String argName);
}
