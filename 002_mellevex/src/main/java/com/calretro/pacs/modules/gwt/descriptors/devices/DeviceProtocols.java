/*
 * Lists the two device transport protocols, each with a one-letter code that also serves as its
 * XML value.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import com.calretro.pacs.modules.gwt.types.colidmapper.Xmlizable;

public enum DeviceProtocols implements Xmlizable {
    TCP("T"), TLS("S");

    private String code;

    private DeviceProtocols(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getXmlValue() {
        return code;
    }

    /**
     * Linear scan by code, so "S" gives TLS, while an unknown or null code gives null rather than
     * an exception.
     */
    public static DeviceProtocols getByCode(String s) {
        for (DeviceProtocols dp : DeviceProtocols.values()) {
            if (dp.getCode().equals(s)) {
                return dp;
            }
        }

        return null;
    }

    /**
     * Matches constant names exactly and case-sensitively: "TLS" gives TLS, but "tls" gives null.
     */
    public static DeviceProtocols getByName(String s) {
        for (DeviceProtocols dp : DeviceProtocols.values()) {
            if (dp.name().equals(s)) {
                return dp;
            }
        }

        return null;
    }
}
