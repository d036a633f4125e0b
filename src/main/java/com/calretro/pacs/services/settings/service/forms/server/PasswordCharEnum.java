/*
 * Lists the three password character classes (numeric, lower case, upper case), each with a label
 * localization key and the change-log key for its setting; PasswordConf uses the constant names as
 * property keys holding "true" or "false".
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;

/**
 * Enum for Password characters
 */
public enum PasswordCharEnum {

    /**
     * PasswordConf looks constants up by name with valueOf, so renaming one makes its existing
     * stored key unreadable.
     */
    usenumeric("MELVILOR_DICOMSRV_NUMERIC",ChangedValueKey.SERVER_SECURITY_PASSWORD_NUMERIC),
    uselower("MELVILOR_DICOMSRV_LOWER_CASE",ChangedValueKey.SERVER_SECURITY_PASSWORD_LOWERCASE),
    useupper("MELVILOR_DICOMSRV_UPPER_CASE",ChangedValueKey.SERVER_SECURITY_PASSWORD_UPPERCASE);

    private String localizationKey;

    private ChangedValueKey changedValueKey;

    PasswordCharEnum(String localizationKey, ChangedValueKey changedValueKey) {
        this.localizationKey = localizationKey;
        this.changedValueKey = changedValueKey;
    }

    public String getLocalizationKey() {
        return localizationKey;
    }

    public ChangedValueKey getChangedValueKey() {
        return changedValueKey;
    }
}
