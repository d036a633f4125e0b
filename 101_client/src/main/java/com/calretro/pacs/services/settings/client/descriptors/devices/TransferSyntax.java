/*
 * Maps each transfer-syntax choice to the short setting string stored for it, and back again.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices;

public enum TransferSyntax {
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
        return this.setting;
    }

    /**
     * Scans the values in order with a case-sensitive equals, so "xB" gives OnlyBigEndianExplicit,
     * while "XB" or null gives null.
     */
    public static TransferSyntax getBySetting(String s) {
        TransferSyntax ret = null;
        for(TransferSyntax ts : TransferSyntax.values()) {
            if(ts.getSetting().equals(s)) {
                ret = ts;
                break;
            }
        }
        return ret;
    }
}
