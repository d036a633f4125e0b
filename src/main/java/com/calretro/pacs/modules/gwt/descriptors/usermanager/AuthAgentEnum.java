/*
 * Names three authentication agent kinds, each paired with a fixed string from getValue; BUILTIN
 * maps to "EP" rather than its own name.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

public enum AuthAgentEnum {
    BUILTIN("EP"),
    SYSTEM("SYSTEM"),
    GROUP("GROUP");

    private String value;

    AuthAgentEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
