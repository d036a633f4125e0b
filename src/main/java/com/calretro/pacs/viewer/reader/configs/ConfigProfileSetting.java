/*
 * Config accessor bound to the serverConfig/profileSetting tag path and typed to ProfileSetting.
 */
package com.calretro.pacs.viewer.reader.configs;

import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSetting;

public class ConfigProfileSetting extends ConfigIOBase<ProfileSetting> {

  public ConfigProfileSetting() {
    super("serverConfig/profileSetting");
  }
}
