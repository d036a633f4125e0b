/*
 * Loads and saves one XML settings file at five levels: DEFAULT, SERVER, SERVER_LEVEL_USER, GROUP
 * and USER. A composed load lays each level's own file over the composed level below it with
 * TagRoot.getComposed. Subclasses that report isCached keep results in the SettingsFacade cache,
 * dropped when the static timestamp map shows a file was added, deleted or changed. Subclasses
 * supply the file name and the parse and serialize steps, and writes back up old content before
 * replacing the file through a temp file.
 */
package com.calretro.pacs.viewer.reader;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.toolbox.BackupManagerToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.imsession.IMEnvBase;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class ConfigFiles<T extends TagRoot> {

	/**
	 * Maps a canonical path to the lastModified value seen at the last check. It is static, so one
	 * map is shared by every subclass and instance.
	 */
	protected static Map<String, Long> configFilesModified = new HashMap<String, Long>();

	protected abstract String getPureFileName();
	protected abstract boolean isCached();

	protected String getConfDirectoryEnv() {
		return "CONF";
	}

	private String getDefaultsDirectoryEnv() {
		return "VIEWERDEFAULTS_HOME";
	}

	/**
	 * With a pure name of "config.xml" this gives "default_config.xml", and the user variant below
	 * gives "user_config.xml".
	 */
	private String getDefaultFileName() {
		return "default_" + getPureFileName();
	}

	private String getUserDefaultServerFileName() {
		return "user_" + getPureFileName();
	}

	/**
	 * Group directories carry a "#" prefix, and the check makes this idempotent: "staff" and
	 * "#staff" both give "#staff", and null stays null.
	 */
	public static String getGroupDirId(String groupId) {
		if(groupId != null && !groupId.startsWith("#")) {
			return "#" + groupId;
		}
		return groupId;
	}

	/**
	 * Failures are only logged at syslog level 4, so an unreachable settings service never aborts
	 * a load or save.
	 */
	protected void removeCache(UserType type, String name) {
		try {
			SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
			settings.removeConfig(type, name);
		} catch (Throwable t) {
			Syslog slog = new Syslog("ConfigFiles", 0, IMEnvBase.getEnv("LOG_FACILITY"));
			slog.syslog(4, "Failed to remove configuration cache. ErrorMessage: " + t.getMessage());
		}
	}

	/**
	 * Returns true when a file is first seen, disappears after being tracked, or shows a new
	 * timestamp. It records that state at once, so a second call on an unchanged file returns
	 * false. The canonical path keeps different spellings of one file on one entry, and an
	 * IOException yields false.
	 */
	protected boolean isConfFileChanged(File file) {
		if(file == null) {
			return false;
		}
		try {
			String path = file.getCanonicalPath();
			boolean isLoaded = configFilesModified.containsKey(path);
			if(!file.exists()) {
				if(isLoaded) {
					configFilesModified.remove(path);
					return true;
				}
				return false;
			}
			if(!isLoaded) {
				configFilesModified.put(path, new Long(file.lastModified()));
				return true;
			}
			Long lastModified = configFilesModified.get(path);
			if(lastModified == null || file.lastModified() != lastModified) {
				configFilesModified.put(path, new Long(file.lastModified()));
				return true;
			}
			return false;
		} catch (IOException e) {
			Helper.defaultCatch(e);
		}
		return false;
	}

	/**
	 * The server and server-level user files are checked on every call, whatever the type. A group
	 * or user file is checked only for that type, and a group name is first turned into its "#"
	 * directory.
	 */
	protected void removeOldCache(UserType type, String name) {
		File serverConfig = new SimpleConfigFile(getConfDirectoryEnv(), getPureFileName()).toFile();
		if(isConfFileChanged(serverConfig)) { // serverConf has changed
			removeCache(UserType.SERVER, null);
		}

		File serverLevelUserConfig = getServerLevelUserConfig().toFile();
		if(isConfFileChanged(serverLevelUserConfig)) {
			removeCache(UserType.SERVER_LEVEL_USER, null);
		}

		if(UserType.GROUP.equals(type)) {
		    File groupConfig = getConfigFile(getGroupDirId(name)).toFile();
			if(isConfFileChanged(groupConfig)) {
				removeCache(type, name);
			}
		} else if(UserType.USER.equals(type)) {
			File userConfig = getConfigFile(name).toFile();
			if(isConfFileChanged(userConfig)) {
				removeCache(type, name);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected T loadSettings(UserType type, String groupName, String userName, boolean composed, Map<String, String> multipleList, boolean doNotCache) throws OwnXMLParseException {
		// Static users get null before any cache or file access.
		if(UserType.USER.equals(type)) {
			if (ServiceContainer.getUserManager().isStaticUser(userName)) {
				return null;
			}
		}

		T config = null;
		// DEFAULT, SERVER and SERVER_LEVEL_USER are not per name, so they share the cache key
		// "none".
		String cachedName = "none";

		if (isCached()) {
			if (UserType.USER.equals(type)) {
				cachedName = userName;
			} else if(UserType.GROUP.equals(type)) {
				cachedName = groupName;
			}

			removeOldCache(type, cachedName);

			SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
			// A cache hit returns at once, skipping both file loading and the addConfig step
			// below.
			if (settings.isConfigLoaded(type, cachedName, composed)) {
				config = (T) settings.getConfig(type, cachedName, composed);
				return config;
			}
		}

		// Each composed level merges the composed level below with its own uncomposed file. A
		// composed USER load therefore recurses through GROUP, SERVER_LEVEL_USER and SERVER, where
		// SERVER composes the plain DEFAULT and SERVER files. Each nested call is looked up in and
		// stored to the cache on its own.
		if (composed) {
			switch (type) {
				case DEFAULT:
					config = loadSettings(type, groupName, userName, false, multipleList, doNotCache);
					break;
				case SERVER:
					config = (T) TagRoot.getComposed(loadSettings(UserType.DEFAULT, null, null, false, multipleList, doNotCache),
													 loadSettings(type, null, null, false, multipleList, doNotCache), multipleList);
					break;
				case SERVER_LEVEL_USER:
					config = (T) TagRoot.getComposed(loadSettings(UserType.SERVER, null, null, composed, multipleList, doNotCache),
													 loadSettings(type, null, null, false, multipleList, doNotCache), multipleList);
					break;
				case GROUP:
					config = (T) TagRoot.getComposed(loadSettings(UserType.SERVER_LEVEL_USER, null, null, composed, multipleList, doNotCache),
													 loadSettings(type, groupName, null, false, multipleList, doNotCache), multipleList);
					break;
				case USER:
					config = (T) TagRoot.getComposed(loadSettings(UserType.GROUP, groupName, null, composed, multipleList, doNotCache),
													 loadSettings(type, null, userName, false, multipleList, doNotCache), multipleList);
					break;
			}
		} else {
			switch (type) {
				// The VIEWERDEFAULTS_HOME defaults file and the cfg/ copy under CASES_HOME are
				// composed in that order.
				case DEFAULT: {
					config = (T) TagRoot.getComposed(
						loadFile(new SimpleConfigFile(getDefaultsDirectoryEnv(), getDefaultFileName()))
						, loadFile(new SimpleConfigFile("CASES_HOME", "cfg/" + getDefaultFileName()))
						, multipleList);
					} break;
				case SERVER:
					config = loadFile(new SimpleConfigFile(getConfDirectoryEnv(), getPureFileName()));
					break;
				case SERVER_LEVEL_USER:
					config = loadFile(getServerLevelUserConfig());
					break;
				case GROUP:
					config = loadFile(getConfigFile(getGroupDirId(groupName)));
					break;
				case USER:
					config = loadFile(getConfigFile(userName));
					break;
			}
		}

		// doNotCache still allows the cache read above but skips storing. A null result from a
		// missing file is passed to addConfig like any other result.
		if (isCached() && ! doNotCache) {
			SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
			settings.addConfig(type, cachedName, composed, config);
		}

		return config;
	}

	/**
	 * DEFAULT has no case here, so nothing is written for it and null is returned, although the
	 * cache entry is still removed first.
	 */
	protected ConfigFile saveSettings(UserType type, String name, T config) throws OwnXMLParseException {
		if (isCached()) {
			removeCache(type, name);
		}

		ConfigFile configFile = null;
		switch (type) {
			case SERVER:
				configFile = new SimpleConfigFile(getConfDirectoryEnv(), getPureFileName());
				break;
			case SERVER_LEVEL_USER:
				configFile = getServerLevelUserConfig();
				break;
			case GROUP:
				configFile = getConfigFile(getGroupDirId(name));
				break;
			case USER:
				configFile = getConfigFile(name);
				break;
		}
		if (configFile != null) {
			saveFile(configFile, config);
		}

		return configFile;
	}

	/**
	 * Composed reads go through loadSettings and serialize the merged tree. Uncomposed reads
	 * return the raw text without parsing. For DEFAULT that is only the VIEWERDEFAULTS_HOME file,
	 * not the CASES_HOME file that loadSettings also merges.
	 */
	protected String readSettings(UserType type, String groupName, String user, boolean composed, Map<String, String> multipleList, boolean format, boolean doNotCache) throws OwnXMLParseException {
		if (composed) {
			T ret = loadSettings(type, groupName, user, composed, multipleList, doNotCache);
			return ret == null ? null : ret.getXMLValue(format, true);
		}
		switch(type) {
			case DEFAULT:
				return readFile(new SimpleConfigFile(getDefaultsDirectoryEnv(), getDefaultFileName()));
			case SERVER:
				return readFile(new SimpleConfigFile(getConfDirectoryEnv(), getPureFileName()));
			case SERVER_LEVEL_USER:
				return readFile(getServerLevelUserConfig());
			case GROUP:
				return readFile(new UserDir(getGroupDirId(groupName)).getUserFile(getPureFileName()));
			case USER:
				return readFile(new UserDir(user).getUserFile(getPureFileName()));
		}
		return null;
	}

	/**
	 * Writes raw text, bypassing parsing and the cache, and silently ignores DEFAULT.
	 */
	protected void writeSettings(UserType type, String name, String text) throws OwnXMLParseException {
		switch(type) {
			case SERVER:
				writeFile(new SimpleConfigFile(getConfDirectoryEnv(), getPureFileName()), text);
				break;
			case SERVER_LEVEL_USER:
				writeFile(getServerLevelUserConfig(), text);
				break;
			case GROUP:
				writeFile(new UserDir(getGroupDirId(name)).getUserFile(getPureFileName()), text);
				break;
			case USER:
				writeFile(new UserDir(name).getUserFile(getPureFileName()), text);
				break;
		}
	}

	private UserFile getConfigFile(String user) {
		return getConfigFile(new UserDir(user));
	}

	public UserFile getConfigFile(UserDir userDir) {
		return userDir.getUserFile(getPureFileName());
	}

	public SimpleConfigFile getServerLevelUserConfig() {
		return new SimpleConfigFile(getConfDirectoryEnv(), getUserDefaultServerFileName());
	}

	protected abstract T loadFile(ConfigFile configFile) throws OwnXMLParseException;
	protected abstract void saveFile(ConfigFile configFile, T config) throws OwnXMLParseException;

	/**
	 * Any exception, including a missing file, is swallowed. The result is null when nothing was
	 * read, and every line, including the last, ends in "\n" whatever separator the file used.
	 */
	protected static String readFile(ConfigFile configFile) {
		StringBuilder sb = new StringBuilder();

		try {
			BufferedReader in = new BufferedReader(new FileReader(configFile.toFile()));
			try {
				String line = null;
				while((line = in.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {}

		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * Only non-empty existing content is backed up, using the same temp-file write.
	 * BackupManagerToolbox then prunes older backups before the new text is written.
	 */
	protected static void writeFile(ConfigFile configFile, String text) throws OwnXMLParseException {
		String oldText = readFile(configFile);
		if(oldText != null) {
			ConfigFile backupFile = BackupManagerToolbox.createConfigFileBackup(configFile);
			writeSimpleFile(backupFile, oldText);
			BackupManagerToolbox.deleteOldSaveFiles(configFile);
		}

		writeSimpleFile(configFile, text);
	}

	private static void writeSimpleFile(ConfigFile configFile, String text) throws OwnXMLParseException {
		File tempFile = null;
		try {
			configFile.prepareForWrite();

			// The temp name adds the current time and Helper.getCounter() to the target path. The
			// text is fully written beside the target before the rename below replaces it.
			tempFile = new File(configFile.toFile().getAbsolutePath() + ".tmp." + System.currentTimeMillis() + "." + Helper.getCounter());
			FileWriter w = new FileWriter(tempFile);
			w.write(text);
			w.flush();
			w.close();
			if(!Helper.renameToNotThrowsException(tempFile, configFile.toFile())) { // a temp file left behind by a failed rename is deleted in the finally block
				throw new IOException("Failed to rename '" + tempFile.getAbsolutePath()
						+ "' temp file to '" + configFile.toFile() + "' config file.");
			}
		} catch(IOException e) {
			// I/O errors are rethrown as OwnXMLParseException carrying only the message.
			throw new OwnXMLParseException(e.getMessage());
		} finally {
			if(tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void copySettings(UserType userType, String fromUser, String toUser, Map<String, String> multiList, boolean format) throws OwnXMLParseException {
		String text = readSettings(userType, null, fromUser, false, multiList, format, true);
		if(text != null) {
			writeSettings(userType, toUser, text);
		}
	}
}
