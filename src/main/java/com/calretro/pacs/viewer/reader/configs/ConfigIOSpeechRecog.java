/*
 * Reads speech recognition engine settings from a user's viewer profile. Each action element under
 * the configured tag path carries a data string that is split on '|' into an engine name followed
 * by key/value pairs, which fill a SpeechRecognitionEngine. getEngines does the parsing. getEngine
 * and getEngineProps call it again on each use and pick one engine by name; getEngineProps turns
 * the login, password and output path into macro-keyed Properties.
 */
package com.calretro.pacs.viewer.reader.configs;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagPath;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.util.macroresolver.MiscMacroType;
import com.calretro.pacs.viewer.reader.ProfileReader;

import mellevex.util.Helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ConfigIOSpeechRecog extends ConfigIOBase<TagComplex> {

  public static final String LOGID = "ConfigIOSpeechRecog";

  public static ConfigIOSpeechRecog INSTANCE = new ConfigIOSpeechRecog();

  private ConfigIOSpeechRecog() {
    super("user/Settings/SpeechRecog/ExternalReporting/XML/external/action");
  }

  /**
  * The method returns a map of speech recognition engine objects (SpeechRecognitionEngine objects),
  * keyed by engine name, read from the user's viewer profile.
  */
  public Map<String, SpeechRecognitionEngine> getEngines(String userId)
  throws OwnXMLParseException {

    Map<String, SpeechRecognitionEngine> result = new HashMap<>();

    // The profile is loaded with a null group, and a null root yields an empty map rather than an
    // exception.
    TagRoot root = ProfileReader.load(UserType.USER, null, userId, false);
    if (root == null) {
      Helper.DEBUG(LOGID,
      "ProfileReader load returned null for user " + userId);
      return result;
    }

    List<TagBase> tagList = root.getTagList(CONFIG_TAG_PATH);

    if (tagList == null) {
      Helper.DEBUG(LOGID,
      "Viewer profile of user " + userId + " does not contain speech engine");
      return result;
    }

    for (TagBase item : tagList) {
      // get inner data
      if (!(item instanceof TagComplex)) {
        Helper.ERRORLOG(LOGID,
        "...XML/external/action list item is not TagComplex!");
        continue;
      }
      TagBase data = item.getTag(new TagPath("data"), false, null, false, false);
      if (data == null) {
        Helper.ERRORLOG(LOGID,
        "...XML/external/action does not contain data tag!");
        continue;
      }
      if (!(data instanceof TagString)) {
        Helper.ERRORLOG(LOGID,
        "...XML/external/action/data is not TagString!");
        continue;
      }
      final String dataValue = ((TagString) data).getValue();
      if (dataValue == null) {
        Helper.ERRORLOG(LOGID,
        "...XML/external/action/data value is null!");
        continue;
      }
      // split to components
      // format: "engineName|KEY1|value1|KEY2|value2|....|keyN"
      String[] dataArray = dataValue.split("\\|");
      // Example: "Eng|UN|bob|OF|/out" gives the engine name Eng, username bob and output path
      // /out. Element 0 always exists because split returns at least one element.
      String engineName = dataArray[0];
      SpeechRecognitionEngine engine = new SpeechRecognitionEngine(engineName);
      for (int i = 1; i < dataArray.length; i++) {
        String actKey = dataArray[i];
        // Each pass consumes a key and its value. A trailing key without a value gets null; for
        // example, "Eng|UN|bob|TR" sets trigger to null. An unknown key throws out of getEngines,
        // discarding the whole map.
        i++;
        String actValue = null;
        if (i < dataArray.length) {
          actValue = dataArray[i];
        }
        engine.setFromProfile(actKey, actValue);
      }
      // If two items have the same engine name, the later one replaces the earlier.
      result.put(engineName, engine);
    }
    return result;
  }

  public SpeechRecognitionEngine getEngine(String userId, String engineName)
  throws OwnXMLParseException {
    // Returns null when no engine has that name; the profile is reread on every call.
    return getEngines(userId).get(engineName);
  }

  public Properties getEngineProps(String userId, String engineName)
  throws OwnXMLParseException {
    Properties props = new Properties();
    SpeechRecognitionEngine engine = getEngines(userId).get(engineName);
    if (engine == null) {
      return props;
    }
    // Properties rejects null values because it is a Hashtable, hence these checks. The trigger is
    // not exported.
    if (engine.getUsername() != null) {
      props.put(MiscMacroType.LOGINID.getCodeStr(), engine.getUsername());
    }
    if (engine.getPassword() != null) {
      props.put(MiscMacroType.PASSWD.getCodeStr(), engine.getPassword());
    }
    if (engine.getOutputFilePathString() != null) {
      props.put(MiscMacroType.OUTPUT.getCodeStr(), engine.getOutputFilePathString());
    }
    return props;
  }

}
