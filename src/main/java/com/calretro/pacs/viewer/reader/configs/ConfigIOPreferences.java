/*
 * Loads and saves viewer preferences at four levels (server defaults, server-level user, group and
 * user), all kept under the serverConfig/preferences tag path through ServerConfigReader. Server
 * defaults come from the XML tag, and values from older cfg files found through the CONF and
 * CASES_HOME environment directories are then added on top. Each load method has a composed mode
 * that builds on the level below. Whole Preferences objects are loaded bottom-up and merged level
 * by level, while single preferences are read at the requested level and fall back downward only
 * when the value is missing. Save methods write one level only.
 */
package com.calretro.pacs.viewer.reader.configs;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.viewer.generate.generatedFiles.Preferences;
import com.calretro.pacs.viewer.reader.ConfigFiles;
import com.calretro.pacs.viewer.reader.ServerConfigReader;

import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;

import java.util.Properties;

public class ConfigIOPreferences extends ConfigIOBase<Preferences> {

  /**
   * Shared instance; the constructor is private, so callers go through this field.
   */
  public static ConfigIOPreferences INSTANCE = new ConfigIOPreferences();

  /**
   * Names of the older cfg files that supply server default values; all but viewer.cfg are read as
   * properties through loadPropsFromCfg, while viewer.cfg is read whole as text.
   */
  public static final String LANG_PROP_FILENAME = "langsettings.conf";

  public static final String COLOR_PROP_FILENAME = "colorsettings.conf";

  public static final String VIEWER_CFG_FILENAME = "viewer.cfg";

  public static final String REPORT_PROP_FILENAME = "reportPanel.cfg";


  private ConfigIOPreferences() {
    super("serverConfig/preferences");
  }

  /**
   * Gives the reader two candidate locations for the same file name, one under the CONF directory
   * and one under CASES_HOME/cfg, and returns its properties; each call rereads the files.
   */
  private static Properties loadPropsFromCfg(String cfgFilename) {
    DualPropsConfigReader cfg = new DualPropsConfigReader(
    IMEnvBase.getEnv("CONF") + "/" + cfgFilename,
    IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + cfgFilename);
    return cfg.getProperties();
  }

  /**
   * A null value returns the input unchanged, so a null preferences stays null; for example, a
   * missing icon property leaves whatever ICON_SCHEME tag the XML already had. A non-null value is
   * stored as a TagString under xmlKey, and a new Preferences object is created first if none was
   * given.
   */
  private static Preferences overwritePreference(Preferences preferences, String xmlKey,
  String value) throws OwnXMLParseException {
    Preferences updatedPreferences = preferences;
    if (value != null) {
      if (updatedPreferences == null) {
        updatedPreferences = new Preferences();
      }
      updatedPreferences.add(xmlKey, new TagString(value));
    }
    return updatedPreferences;
  }

  /**
  * Overwrites the given preferences with the values found in the old server cfg files.
  */
  private static Preferences loadOldServerPropFiles(Preferences preferences) throws OwnXMLParseException {
    Properties props = null;
    // Each step reassigns this variable because overwritePreference returns a new object when the
    // input was null.
    Preferences updatedPreferences = preferences;
    // load all props and overwrite the xml with them in any case!!!
    // language
    props = loadPropsFromCfg(LANG_PROP_FILENAME);
    updatedPreferences = overwritePreference(updatedPreferences, PreferenceEnum.LANGUAGE.getXmlTag(),
    props.getProperty("default"));
    // color/theme/icon
    props = loadPropsFromCfg(COLOR_PROP_FILENAME);
    // colorsettings.conf is read once and supplies two values: the theme from "default" and the
    // icon scheme from "icon".
    updatedPreferences = overwritePreference(updatedPreferences, PreferenceEnum.THEME.getXmlTag(),
    props.getProperty("default"));
    updatedPreferences = overwritePreference(updatedPreferences, PreferenceEnum.ICON_SCHEME.getXmlTag(),
    props.getProperty("icon"));
    // viewer version
    String viewerVersion = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + VIEWER_CFG_FILENAME);
    // Unlike the other values, the viewer version is the entire text of viewer.cfg, read only from
    // the CONF directory and not parsed as properties.
    updatedPreferences = overwritePreference(updatedPreferences, PreferenceEnum.VIEWER_VERSION.getXmlTag(),
    viewerVersion);
    // report panel config
    props = loadPropsFromCfg(REPORT_PROP_FILENAME);
    // The report panel property keys come from each enum constant's getPropKey, not from fixed
    // strings.
    updatedPreferences = overwritePreference(updatedPreferences, PreferenceEnum.DOCLEARMARKERS.getXmlTag(),
    props.getProperty(PreferenceEnum.DOCLEARMARKERS.getPropKey()));
    updatedPreferences = overwritePreference(updatedPreferences, PreferenceEnum.MARKERBEGIN.getXmlTag(),
    props.getProperty(PreferenceEnum.MARKERBEGIN.getPropKey()));
    updatedPreferences = overwritePreference(updatedPreferences, PreferenceEnum.MARKEREND.getXmlTag(),
    props.getProperty(PreferenceEnum.MARKEREND.getPropKey()));
    return updatedPreferences;
  }

  public Preferences loadDefaultPreferences() throws OwnXMLParseException {
    // The SERVER-level XML tag is loaded first, and the cfg file values are added to it afterwards
    // by loadOldServerPropFiles.
    Preferences defaultPreferences = (Preferences) ServerConfigReader.loadTag(UserType.SERVER,
    null, null, CONFIG_TAG_PATH, true, false);
    Preferences preferences = loadOldServerPropFiles(defaultPreferences);
    return preferences;
  }

  public Preferences loadServerPreferences(boolean composed) throws OwnXMLParseException {
    // In composed mode, the defaults are passed first and the server-level user tag second to
    // merge. Otherwise only the server-level user tag is returned.
    if (composed) {
      Preferences preferences = loadDefaultPreferences();
      Preferences serverPreferences = (Preferences) ServerConfigReader.loadTag(UserType.SERVER_LEVEL_USER,
      null, null, CONFIG_TAG_PATH, false, false);
      preferences = (Preferences) ServerConfigReader.merge(preferences, serverPreferences);
      return preferences;
    }
    return (Preferences) ServerConfigReader.loadTag(UserType.SERVER_LEVEL_USER, null, null,
    CONFIG_TAG_PATH, false, false);
  }

  public Preferences loadGroupPreferences(String groupId, boolean composed, boolean doNotCache)
  throws OwnXMLParseException {

    if (composed) {
      // The composed group chain rebuilds the whole server chain, including the cfg file reads, on
      // every call. Only the group-level load receives doNotCache; the server levels are always
      // loaded with false.
      Preferences preferences = loadServerPreferences(true);
      Preferences groupPreferences = (Preferences) ServerConfigReader.loadTag(UserType.GROUP, groupId,
      null, CONFIG_TAG_PATH, false, doNotCache);
      preferences = (Preferences) ServerConfigReader.merge(preferences, groupPreferences);
      return preferences;
    }
    return (Preferences) ServerConfigReader.loadTag(UserType.GROUP, groupId, null, CONFIG_TAG_PATH, false,
    doNotCache);
  }

  public Preferences loadUserPreferences(String userId, String primaryGroupId,
  boolean composed, boolean doNotCache) throws OwnXMLParseException {

    if (composed) {
      // The user tag is looked up with both primaryGroupId and userId, on top of the composed
      // chain of that primary group.
      Preferences preferences = loadGroupPreferences(primaryGroupId, true, doNotCache);
      Preferences userPreferences = (Preferences) ServerConfigReader.loadTag(UserType.USER, primaryGroupId,
      userId, CONFIG_TAG_PATH, false, doNotCache);
      preferences = (Preferences) ServerConfigReader.merge(preferences, userPreferences);
      return preferences;
    }
    return (Preferences) ServerConfigReader.loadTag(UserType.USER, primaryGroupId, userId, CONFIG_TAG_PATH,
    false, doNotCache);
  }

  public void saveServerPreferences(Preferences preferences) throws OwnXMLParseException {
    ServerConfigReader.saveServerLevelUserTag(CONFIG_TAG_PATH, preferences);
  }

  public void saveGroupPreferences(String groupId, Preferences preferences)
  throws OwnXMLParseException {
    // Group saves go through saveUserTag with a directory id derived from groupId, while user
    // saves pass userId directly.
    String groupDirId = ConfigFiles.getGroupDirId(groupId);
    ServerConfigReader.saveUserTag(groupDirId, CONFIG_TAG_PATH, preferences, true);
  }

  public void saveUserPreferences(String userId, Preferences preferences)
  throws OwnXMLParseException {
    ServerConfigReader.saveUserTag(userId, CONFIG_TAG_PATH, preferences, true);
  }

  /**
  * Reads the default value of the given preference from the old server cfg files.
  * Returns null for preferences that are not kept there.
  */
  private String readServerPropertyDefault(PreferenceEnum pref) {
    // Covers the same keys that loadOldServerPropFiles uses, and each case rereads its file. Any
    // other preference yields null, which makes loadDefaultPreference fall back to the XML.
    switch (pref) {
      case LANGUAGE:
        return loadPropsFromCfg(LANG_PROP_FILENAME).getProperty("default");
      case THEME:
        return loadPropsFromCfg(COLOR_PROP_FILENAME).getProperty("default");
      case ICON_SCHEME:
        return loadPropsFromCfg(COLOR_PROP_FILENAME).getProperty("icon");
      case VIEWER_VERSION:
        return Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + VIEWER_CFG_FILENAME);
      case DOCLEARMARKERS:
        return loadPropsFromCfg(REPORT_PROP_FILENAME).getProperty(
        PreferenceEnum.DOCLEARMARKERS.getPropKey());
      case MARKERBEGIN:
        return loadPropsFromCfg(REPORT_PROP_FILENAME).getProperty(
        PreferenceEnum.MARKERBEGIN.getPropKey());
      case MARKEREND:
        return loadPropsFromCfg(REPORT_PROP_FILENAME).getProperty(
        PreferenceEnum.MARKEREND.getPropKey());
      default:
        return null;
    }
  }

  private String readPreference(TagBase tag) throws OwnXMLParseException {
    // A null tag means the preference is absent at this level and yields null. A tag of any type
    // other than TagString throws instead of being ignored.
    if (tag == null) {
      return null;
    }
    if (tag instanceof TagString) {
      TagString tagString = (TagString) tag;
      return tagString.getValue();
    } else {
      throw new OwnXMLParseException("Preference is not a TagString!");
    }
  }

  public String loadDefaultPreference(PreferenceEnum pref) throws OwnXMLParseException {
    // first try to read default value from server properties, 
    // if it does not exist then read from default Server XML
    final String serverPropertyDefault = readServerPropertyDefault(pref);
    // When a cfg value exists, the XML is not consulted; this matches the whole-object load, where
    // cfg values are added after the XML.
    if (serverPropertyDefault != null) {
      return serverPropertyDefault;
    }
    TagBase tag = ServerConfigReader.loadTag(UserType.SERVER,
    null, null, CONFIG_TAG_PATH + "/" + pref.getXmlTag(), true, false);
    return readPreference(tag);
  }

  public String loadServerPreference(PreferenceEnum pref, boolean composed) 
  throws OwnXMLParseException {
    TagBase tag = ServerConfigReader.loadTag(UserType.SERVER_LEVEL_USER, null,
    null, CONFIG_TAG_PATH + "/" + pref.getXmlTag(), false, false);
    String currentLevelValue = readPreference(tag);
    if ((currentLevelValue == null) && (composed)) {
      return loadDefaultPreference(pref);
    }
    return currentLevelValue;
  }

  public String loadGroupPreference(PreferenceEnum pref, String groupId,
  boolean composed, boolean doNotCache) throws OwnXMLParseException {
    TagBase tag = ServerConfigReader.loadTag(UserType.GROUP, groupId, null,
    CONFIG_TAG_PATH + "/" + pref.getXmlTag(), false, doNotCache);
    String currentLevelValue = readPreference(tag);
    if ((currentLevelValue == null) && (composed)) {
      // The fallback always calls the server level in composed mode, so a missing server value
      // continues down to the defaults; doNotCache is not passed on.
      return loadServerPreference(pref, true);
    }
    return currentLevelValue;
  }

  public String loadUserPreference(PreferenceEnum pref, String userId, String primaryGroupId,
  boolean composed, boolean doNotCache) throws OwnXMLParseException {
    TagBase tag = ServerConfigReader.loadTag(UserType.USER, primaryGroupId, userId,
    CONFIG_TAG_PATH + "/" + pref.getXmlTag(), false, doNotCache);
    String currentLevelValue = readPreference(tag);
    // Example: loadUserPreference(LANGUAGE, ..., composed=true) with no user value tries the
    // primary group, then the server-level user, then the "default" property in langsettings.conf,
    // and finally the SERVER XML tag.
    if ((currentLevelValue == null) && (composed)) {
      return loadGroupPreference(pref, primaryGroupId, true, doNotCache);
    }
    return currentLevelValue;
  }
  
  public String loadSimplePreference(UserType type, PreferenceEnum pref, 
      String userId, String primaryGroupId) throws OwnXMLParseException {
        // Reads one level of any UserType with no fallback and passes false as the doNotCache
        // argument.
        TagBase tag = ServerConfigReader.loadTag(type, primaryGroupId, userId,
        CONFIG_TAG_PATH + "/" + pref.getXmlTag(), false, false);
        return readPreference(tag);
      }
}
