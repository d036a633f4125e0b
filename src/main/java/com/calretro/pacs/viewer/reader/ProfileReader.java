/*
 * Reads and writes per-level profile XML files named profile.xml, parsing them into generic
 * TagRoot trees through the inherited ConfigFiles load and save hooks. Each static entry point
 * builds a fresh reader and delegates to the base class. The read, load and copy paths first build
 * a multi-list map from paths to ids out of the profile setting. That map comes from
 * loadProfileSetting, which also records in a shared static field which of two setting formats was
 * found.
 */
package com.calretro.pacs.viewer.reader;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.OwnXMLParser;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.generate.generatedFiles.MultiListElem;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSetting;
import com.calretro.pacs.viewer.reader.configs.ConfigProfileSetting;
import com.calretro.pacs.viewer.reader.configs.ConfigProfileSetting2;

import mellevex.users.UserDir;
import mellevex.users.UserFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Класс для чтения и сохранения настроечных файлов профилей
 */
public class ProfileReader extends ConfigFiles<TagRoot>
{
	@Override
	protected boolean isCached()
	{
		// Answers false, while ServerConfigReader answers true for the same hook.
		return false;
	}
	
	@Override
	protected TagRoot loadFile(ConfigFile filePath) throws OwnXMLParseException
	{
		String content = readFile(filePath);
		// A null from readFile is passed on as a null tree and is not parsed.
		if (content == null)
			return null;
		OwnXMLParser parser = new OwnXMLParser(content);
		return parser.parse(false);
	}
	
	@Override
	protected void saveFile(ConfigFile filePath, TagRoot config) throws OwnXMLParseException
	{
		// A null config writes nothing.
		if (config != null)
		{
			String content = config.getXMLValue(false, true);
			writeFile(filePath, content);
		}
	}
	
	// версия загруженной конфигурации
	private static int configVersion = 0;
	
	public static ProfileSetting loadProfileSetting() throws OwnXMLParseException
	{
		// The field is static and shared by every caller: 2 for ConfigProfileSetting2, 1 for
		// ConfigProfileSetting, 0 when neither loads; it is reset here so a failed load never
		// keeps an older value.
		configVersion = 0;
		ProfileSetting setting;
		// The second format is tried first, and the first format is consulted only when this one
		// yields null.
		setting = new ConfigProfileSetting2().loadServerTag(true);
		
		if(setting != null)
			configVersion = 2;
		else
		{
			setting = new ConfigProfileSetting().loadServerTag(true);
			if(setting != null)
				configVersion = 1;
		}
		
		return setting;
	}
	
	/**
	 * Reflects only the most recent loadProfileSetting call, including the ones made inside
	 * getMultiListMap by read, load and copyUserSettings.
	 */
	public static int getConfigVersion()
	{
		return configVersion;
	}
	
	/**
	 * 
	 * @return конфигурация для создания множественных списков
	 * @throws OwnXMLParseException
	 */
	public static Map<String, String> getMultiListMap() throws OwnXMLParseException
	{
		Map<String, String> multiList = new HashMap<String, String>();
		
		ProfileSetting profileSetting = loadProfileSetting();
		if(profileSetting != null)
		{
			List<MultiListElem> list = profileSetting.getMultilistelemList();
			if(list != null)
			{
				// Keys are paths and values are ids; on a duplicate path the later element wins,
				// e.g. (p, a) then (p, b) gives {p=b}.
				for(MultiListElem elem : list)
					multiList.put(elem.getPath(), elem.getId());
			}
		}
		
		// An empty map, whether from a missing setting, a null list or an empty list, is returned
		// as null.
		return (multiList.size() == 0 ? null : multiList);
	}
	
	public static String read(UserType type, String group, String user, boolean html) throws OwnXMLParseException
	{
		return new ProfileReader().readSettings(type, group, user, html, getMultiListMap(), false, true);
	}
	
	public static void write(UserType type, String user, String value) throws OwnXMLParseException
	{
		new ProfileReader().writeSettings(type, user, value);
	}
	
	@Override
	protected String getPureFileName()
	{
		return "profile.xml";
	}
	
	public static TagRoot load(UserType type, String group, String user, boolean compose) throws OwnXMLParseException
	{
		return new ProfileReader().loadSettings(type, group, user, compose, getMultiListMap(), true);
	}
	
	public static void save(UserType type, String user, TagRoot config) throws OwnXMLParseException
	{
		new ProfileReader().saveSettings(type, user, config);
	}
	
	public static void copyUserSettings(String src, String dst) throws OwnXMLParseException
	{
		new ProfileReader().copySettings(UserType.USER, src, dst, getMultiListMap(), false);
	}

	public static UserFile getUserConfigFile(UserDir userFile)
	{
		return new ProfileReader().getConfigFile(userFile);
	}
	
	public static UserFile getUserConfigFile(String user)
	{
		return new ProfileReader().getConfigFile(new UserDir(user));
	}
	
	public static SimpleConfigFile getServerLevelUserConfigFile()
	{
		return new ProfileReader().getServerLevelUserConfig();
	}
}
