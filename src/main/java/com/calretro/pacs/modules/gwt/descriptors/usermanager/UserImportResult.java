package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of importing one user or group: the warnings about what could not be imported as
 * given, and the actions that were imported with it.
 */
public class UserImportResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> warnings = new ArrayList<String>();
    private List<UserActionEnabled> userActionEnabled = new ArrayList<UserActionEnabled>();

    public UserImportResult() {
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void addWarning(String warning) {
        warnings.add(warning);
    }

    public List<UserActionEnabled> getUserActionEnabled() {
        return userActionEnabled;
    }

    public void addUserActionEnabled(UserActionEnabled actionEnabled) {
        userActionEnabled.add(actionEnabled);
    }
}
