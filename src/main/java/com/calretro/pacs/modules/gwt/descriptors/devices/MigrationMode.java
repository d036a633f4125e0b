/*
 * Three migration modes, each with a config string, a message key and the processing and caching
 * flags that ProcessMode exposes; isDeleted is false for all of them. fromConfig turns a config
 * string back into a mode.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import com.calretro.pacs.modules.gwt.descriptors.localization.LocalizableEnum;

public enum MigrationMode implements LocalizableEnum, ProcessMode {
  FULL          ("full",           "MIGRATION_MODE_LABEL_FULL",           true, true),
  PROCESS_ONLY  ("processonly",    "MIGRATION_MODE_LABEL_PROCESS_ONLY",   true, false),
  NONE          ("none",           "MIGRATION_MODE_LABEL_NONE",          false, false)
  ;

  String configValue;
  String msgResource;
  boolean processed;
  boolean cache;


  MigrationMode(String configValue, String msgResource, boolean processed, boolean cache) {
    this.configValue = configValue;
    this.msgResource = msgResource;
    this.processed = processed;
    this.cache = cache;
  }

  public String getConfigValue() {
    return configValue;
  }

  @Override
  public String getMessageResource() {
    return msgResource;
  }

  @Override
  public boolean needProcessed() {
    return processed;
  }

  @Override
  public boolean needCache() {
    return cache;
  }

  @Override
  public boolean isDeleted() {
    return false;
  }

  /**
   * Case-insensitive match on configValue: "ProcessOnly" gives PROCESS_ONLY, while null, " full"
   * with a leading space, or any other string gives defaultValue.
   */
  public static MigrationMode fromConfig(String configValue, MigrationMode defaultValue) {
    if (configValue == null) {
      return defaultValue;
    }
    for (MigrationMode mm : MigrationMode.values()) {
      if (configValue.equalsIgnoreCase(mm.configValue)) {
        return mm;
      }
    }
    return defaultValue;
  }

  public static MigrationMode fromConfig(String configValue) {
    return fromConfig(configValue, defaultValue);
  }

  /**
   * Package-private and not final, so code in this package can reassign it and change what the
   * one-argument fromConfig returns; it starts as FULL.
   */
  static MigrationMode defaultValue = FULL;
}
