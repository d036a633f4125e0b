/*
 * Config accessor bound to the serverConfig/profileSetting2 tag path and typed to ProfileSetting.
 */
package com.calretro.pacs.viewer.reader.configs;

import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSetting;

public class ConfigProfileSetting2 extends ConfigIOBase<ProfileSetting> {

  public ConfigProfileSetting2() {
    super("serverConfig/profileSetting2");
  }
}
