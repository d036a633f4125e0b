/*
 * Reads and writes config.xml files for the DEFAULT, SERVER, SERVER_LEVEL_USER, GROUP and USER
 * levels as typed RootServerConfig trees, converting values after parsing and before writing.
 * Static helpers wrap the inherited loadSettings and saveSettings calls. They add tag lookup by
 * path, merging across levels, fallback string lookup and edit-then-save updates of single tags.
 * Reads go through load or getTag, which give null when a level has no config. Writes load the
 * level uncomposed, start an empty RootServerConfig if needed, change one node and save the whole
 * tree back.
 */
package com.calretro.pacs.viewer.reader;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.OwnXMLParser;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagPath;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;

import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;

import java.util.List;

/**
 * Класс для работы с файлами config.xml
 *
 */
public class ServerConfigReader extends ConfigFiles<RootServerConfig>
{
	@Override
	protected boolean isCached()
	{
		// The opposite of ProfileReader's answer for the same hook.
		return true;
	}
	
	@Override
	protected RootServerConfig loadFile(ConfigFile filePath) throws OwnXMLParseException
	{
		String content = readFile(filePath);
		if (content == null)
			return null;
		OwnXMLParser parser = new OwnXMLParser(content);
		// Parses into a fresh RootServerConfig and not a plain TagRoot, so callers get the typed
		// root back.
		RootServerConfig config = (RootServerConfig) parser.parse(new RootServerConfig(), true);
		// Values are converted after parsing and saveFile applies the reverse conversion, so the
		// two must stay in step.
		config.convertValueToLoad();
		return config;
	}
	
	@Override
	protected void saveFile(ConfigFile filePath, RootServerConfig config) throws OwnXMLParseException
	{
		if (config != null)
		{
			// Runs on the caller's own object before it is serialised; it is the counterpart of
			// convertValueToLoad in loadFile.
			config.convertValueToSave();
			String content = config.getXMLValue(true, false);
			writeFile(filePath, content);
		}
	}
	
	public static RootServerConfig load(UserType type, String group, String user, boolean compose, boolean forceRefresh) throws OwnXMLParseException
	{
		// forceRefresh is passed through, and no multi-list map is used for this file type.
		return new ServerConfigReader().loadSettings(type, group, user, compose, null, forceRefresh);
	}

	public static RootServerConfig loadServerSettings(boolean compose) throws OwnXMLParseException
	{
		return new ServerConfigReader().loadSettings(UserType.SERVER, null, null, compose, null, false);
	}

	public static ConfigFile save(UserType type, String user, RootServerConfig config) throws OwnXMLParseException
	{
		return new ServerConfigReader().saveSettings(type, user, config);
	}

	public static String read(UserType type, String group, String user, boolean html, boolean forceRefresh) throws OwnXMLParseException
	{
		return new ServerConfigReader().readSettings(type, group, user, html, null, true, forceRefresh);
	}
	
	public static void write(UserType type, String user, String value) throws OwnXMLParseException
	{
		new ServerConfigReader().writeSettings(type, user, value);
	}
	
	@Override
	protected String getPureFileName()
	{
		return "config.xml";
	}

	public static void copyUserSettings(String src, String dst) throws OwnXMLParseException
	{
		new ServerConfigReader().copySettings(UserType.USER, src, dst, null, true);
	}

	public static TagBase loadTag(Session session, String nodePath, boolean cloneOnParse) throws OwnXMLParseException
	{
		TagBase loadedTag = null;
		TagBase tag;
		
		if(session == null)
			return null;
		
		User user = session.getUser();
		String userId = user.getUserId();
		String group  = user.getPrimaryGroup().getId();

		// Levels are applied from most general to most specific: DEFAULT first, then SERVER,
		// SERVER_LEVEL_USER, GROUP and USER. Each is merged onto the result so far, so a later
		// level's values update the earlier ones. cloneOnParse is forwarded as load's compose
		// flag.
		tag = getTag(UserType.DEFAULT, group, userId, nodePath, cloneOnParse, null, false);
		// The first non-null tag found becomes the accumulator, and each later merge updates it in
		// place.
		loadedTag = tag;
		
		tag = getTag(UserType.SERVER, group, userId, nodePath, cloneOnParse, null, false);
		loadedTag = merge(loadedTag, tag);
		
		tag = getTag(UserType.SERVER_LEVEL_USER, group, userId, nodePath, cloneOnParse, null, false);
		loadedTag = merge(loadedTag, tag);
	
		tag = getTag(UserType.GROUP, group, userId, nodePath, cloneOnParse, null, false);
		loadedTag = merge(loadedTag, tag);

		tag = getTag(UserType.USER, group, userId, nodePath, cloneOnParse, null, false);
		loadedTag = merge(loadedTag, tag);

		return loadedTag;
	}
	public static TagBase loadTag(UserType type, String group, String user, String nodePath, boolean cloneOnParse, boolean forceRefresh) throws OwnXMLParseException
	{
		return getTag(type, group, user, nodePath, cloneOnParse, null, forceRefresh);
	}
	
	public static TagBase loadServerTag (String nodePath, boolean cloneOnParse) throws OwnXMLParseException
	{
		return getTag(UserType.SERVER, null, null, nodePath, cloneOnParse, null, false);
	}
	
	public static TagBase loadServerLevelUserTag (String nodePath, boolean cloneOnParse) throws OwnXMLParseException
	{
		return getTag(UserType.SERVER_LEVEL_USER, null, null, nodePath, cloneOnParse, null, false);
	}
	
	public static TagBase loadUserTag(Session session, String nodePath, boolean cloneOnParse) throws OwnXMLParseException
	{
		// With no session, or no user in it, the server-level tag is returned in place of a user
		// one.
		if (session == null)
		{
			return loadServerTag(nodePath, cloneOnParse);
		}
		User user = session.getUser();
		if (user == null)
		{
			return loadServerTag(nodePath, cloneOnParse);
		}
		
		String userId = user.getUserId();
		String group  = user.getPrimaryGroup().getId();
		
		return getTag(UserType.USER, group, userId, nodePath, cloneOnParse, null, false);
	}

	public static TagBase loadUserTag (String userId, String nodePath, boolean forceRefresh) throws OwnXMLParseException
	{
		return loadUserTagById(userId, nodePath, null, forceRefresh);
	}

	public static TagBase loadUserTagById (String userId, String nodePath, String idValue, boolean forceRefresh) throws OwnXMLParseException
	{
		// Looks up the user level with no group and compose false, while the session variant of
		// loadUserTag passes the primary group.
		return getTag(UserType.USER, null, userId, nodePath, false, idValue, forceRefresh);
	}

	public static List<TagBase> loadUserTagList(String userId, String tagPath, boolean forceRefresh)  throws OwnXMLParseException
	{
		// A missing user config gives null, not an empty list.
		RootServerConfig root = load(UserType.USER, null, userId, false, forceRefresh);
		if (root == null)
			return null;
		return root.getTagList(new TagPath(tagPath));
	}

	/**
	 * При отсутсвии хотя бы 1 тэга возвращается другой
	 *
	 */
	public static TagBase merge (TagBase tag1, TagBase tag2) throws OwnXMLParseException
	{
		// When both tags are non-null, tag2's content is applied onto tag1, which is changed in
		// place and returned.
		if (tag1 == null)
			return tag2;		
		else if (tag2 == null)
			return tag1;
		
		tag1.update(tag2, null, null);
		return tag1;
	}


	private static TagBase getTag(UserType type, String group, String user, String tagPath, boolean cloneOnParse, String idValue, boolean forceRefresh)  throws OwnXMLParseException
	{
		// Gives null when the level has no config; otherwise the lookup by path and optional id is
		// left to TagRoot.getTag.
		final RootServerConfig config = load(type, group, user, cloneOnParse, forceRefresh);
		if (config == null)
			return null;
		return TagRoot.getTag(config, tagPath, idValue);
	}
	
	/**
	 * Возвращает TagString
	 * сначала проверяет на уровне для пользователя, если нет проверяет на уровне для группы и т.п. выше по уровням
	 * если нигде нет возвращает дефолтное
	 * если и в дефолтном нет, то null
	 * @param session
	 * @return String содержимое тэга
	 */
	public static String loadTagString(Session session, String tagName)
	{
		// The search runs the opposite way from loadTag: USER, GROUP, SERVER_LEVEL_USER, SERVER,
		// then DEFAULT, returning the first non-null string without merging. A parse error at one
		// level goes to Helper.defaultCatch and the search moves on to the next level, so one
		// broken file does not hide the others.
		if(session == null)
			return null;
		
		User user = session.getUser();
		String userId = user.getUserId();
		String group  = user.getPrimaryGroup().getId();
		
		String values= null;
		
		//на уровне для пользователя
		try
		{
			values = getTagString(UserType.USER, group, userId, tagName, false);
			if(values!=null)
				return values;
		}
		catch(OwnXMLParseException oxe)
		{
			Helper.defaultCatch(oxe);
		}
		//на уровне для группы
		try
		{
			values = getTagString(UserType.GROUP, group, userId, tagName, false);
			if(values!=null)
				return values;
		}
		catch(OwnXMLParseException oxe)
		{
			Helper.defaultCatch(oxe);
		}
		
		//на уровне для пользователя серверного уровня
		try
		{
			values = getTagString(UserType.SERVER_LEVEL_USER, group, userId, tagName, false);
			if(values!=null)
				return values;
		}
		catch(OwnXMLParseException oxe)
		{
			Helper.defaultCatch(oxe);
		}
		//на уровне для сервера
		try
		{
			values = getTagString(UserType.SERVER, group, userId, tagName, false);
			if(values!=null)
				return values;
		}
		catch(OwnXMLParseException oxe)
		{
			Helper.defaultCatch(oxe);
		}
		//в дефолтном
		try
		{
			values = getTagString(UserType.DEFAULT, group, userId, tagName, false);
			if(values!=null)
				return values;
		}
		catch(OwnXMLParseException oxe)
		{
			Helper.defaultCatch(oxe);
		}
		// Reached only after all five levels gave null or failed.
		return null;
	}

	private static String getTagString(UserType type, String group, String user, String tagPath, boolean useCache) throws OwnXMLParseException
	{
		// This overload fixes doCompose to true.
		return getTagString(type, group, user, tagPath, true, useCache);
	}
	public static String getTagString(UserType type, String group, String user, String tagPath, boolean doCompose, boolean useCache) throws OwnXMLParseException
	{
		RootServerConfig config = load(type, group, user, doCompose, useCache);
		if (config == null)
			return null;
		return TagRoot.getTagString(config, tagPath);
	}
	
	public static String saveServerTagString(String nodePath, String value, boolean doNotCache)
	{
		try
		{
			RootServerConfig config = load(UserType.SERVER, null, null, false, doNotCache);
			if (config == null)
				config = new RootServerConfig();
			
			// The node is looked up with true as the second argument. Only a TagString result gets
			// the value and is saved, so any other tag type leaves the file untouched.
			TagBase tag = config.getTag(nodePath, true, null, false);
			if (tag instanceof TagString)
			{
				((TagString)tag).setValue(value);
				save(UserType.SERVER, null, config);
			}
		}
		catch (OwnXMLParseException ex)
		{ // Not expected
		}
		// The result is null on every path, whether or not the save happened.
		return null;
	}
	
	public static String saveUserTagString(String user, String nodePath, String value, boolean doNotCache)
	{
		try
		{
			// Same flow as saveServerTagString, but on the named user's file.
			RootServerConfig config = load(UserType.USER, null, user, false, doNotCache);
			if (config == null)
				config = new RootServerConfig();
			
			TagBase tag = config.getTag(nodePath, true, null, false);
			if (tag instanceof TagString)
			{
				((TagString)tag).setValue(value);
				save(UserType.USER, user, config);
			}
		}
		catch (OwnXMLParseException ex)
		{ // Not expected
		}
		return null;
	}

	public static void saveServerTag(String nodeName, TagBase value) throws OwnXMLParseException
	{
		// Loads uncomposed with forceRefresh false; a level with no config starts from an empty
		// RootServerConfig before the node is set and saved.
		RootServerConfig config = load(UserType.SERVER, null, null, false, false);
		if (config == null)
			config = new RootServerConfig();

		updateTag(config, nodeName, value);
		save(UserType.SERVER, null, config);
	}

	public static void saveServerLevelUserTag(String nodeName, TagBase value) throws OwnXMLParseException
	{
		// Same flow for the server-level user file, with no group or user.
		RootServerConfig config = load(UserType.SERVER_LEVEL_USER, null, null, false, false);
		if (config == null)
			config = new RootServerConfig();

		updateTag(config, nodeName, value);
		save(UserType.SERVER_LEVEL_USER, null, config);
	}


	public static ConfigFile saveUserTag(String user, String nodeName, TagBase value, boolean forceRefresh) throws OwnXMLParseException
	{
		RootServerConfig config = load(UserType.USER, null, user, false, forceRefresh);
		if (config == null)
			config = new RootServerConfig();

		updateTag(config, nodeName, value);
		// Passes back the ConfigFile returned by save, while the server variants return nothing.
		return save(UserType.USER, user, config);
	}

	public static void updateTag(RootServerConfig config, String nodeName, TagBase value) throws OwnXMLParseException
	{
		if (config != null)
		{
			// Only a TagComplex supplies an id for choosing the target node; for other tags the id
			// is null. The node found then receives value through setTagValue.
			String idValue = (value instanceof TagComplex) ? ((TagComplex)value).getIdValue() : null;
			config.getTag(nodeName, true, idValue, false).setTagValue(value);
		}
	}
	
	public static boolean deleteTag(String user, String nodeName, String idValue, boolean useCache)
	{
		try
		{
			// Returns false when the user has no config or a parse error occurs, and true once the
			// deletion is saved.
			RootServerConfig config = load(UserType.USER, null, user, false, useCache);
			if (config == null)
				return false;
			config.deleteTagById(nodeName, idValue);
			save(UserType.USER, user, config);
			return true;
		}
		catch (OwnXMLParseException ex)
		{ // Not expected
		}
		return false;
	}

	public static UserFile getUserConfigFile(UserDir userFile)
	{
		return new ServerConfigReader().getConfigFile(userFile);
	}

	public static UserFile getUserConfigFile(String user)
	{
		return new ServerConfigReader().getConfigFile(new UserDir(user));
	}

	public static SimpleConfigFile getServerLevelUserConfigFile()
	{
		return new ServerConfigReader().getServerLevelUserConfig();
	}
}
