/*
 * Ties each transfer syntax choice to a two-letter setting that doubles as its XML value;
 * getBySetting maps a setting back to its constant.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import com.calretro.pacs.modules.gwt.types.colidmapper.Xmlizable;

public enum TransferSyntax implements Xmlizable {
  SCUDefined("xd"),
  PreferBigEndianExplicit("xb"),
  PreferLittleEndianExplicit("xe"),
  PreferLittleEndianImplicit("xi"),
  OnlyBigEndianExplicit("xB"),
  OnlyLittleEndianExplicit("xE"),
  OnlyLittleEndianImplicit("xI");

  private String setting;

  TransferSyntax(String setting) {
    this.setting = setting;
  }

  public String getSetting() {
    return setting;
  }

  @Override
  public String getXmlValue() {
    return setting;
  }

  /**
   * Case-sensitive exact match, so "xb" and "xB" pick different constants; null or an unknown
   * setting gives null.
   */
  public static TransferSyntax getBySetting(String model) {
    for (TransferSyntax t : TransferSyntax.values()) {
      if (t.getSetting().equals(model)) {
        return t;
      }
    }
    return null;
  }
}
