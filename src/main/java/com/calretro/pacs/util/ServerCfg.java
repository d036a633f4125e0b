/*
 * Lists server configuration files. Each entry names an environment variable for its custom
 * directory and a file name there, and a few also name a built-in location. pathString joins the
 * directory value and file name. builtinPathString returns null when the entry has no built-in
 * location.
 */
package com.calretro.pacs.util;

import mellevex.imsession.IMEnvBase;

public enum ServerCfg {

    INITIALSMATCHING("SHARED_CONF", "initialsMatching.cfg"),
    MATCHING("SHARED_CONF", "matching.cfg"),
    MATCHING2("SHARED_CONF", "matching2.cfg"),
    /**
     * This entry and MERGEMISC are the only ones with a built-in location, found in the "cfg"
     * subdirectory under CASES_HOME.
     */
    MATCHINGFIELDRULES("SHARED_CONF", "matchingFieldRules.cfg",
                       "CASES_HOME", "cfg", "matchingFieldRules.cfg"),
    MERGE("SHARED_CONF", "merge.cfg"),
    MERGEMISC("SHARED_CONF", "mergemisc.conf", "CASES_HOME", "cfg",
              "mergemisc.conf"),
    ORDER("SHARED_CONF", "order.cfg"),
    PRIOR("SHARED_CONF", "prior.cfg"),
    PRIORRETRIEVE("SHARED_CONF", "priorretrieve.cfg"),
    WSPRIORRETRIEVE("SHARED_CONF", "wsPriorRetrieve.cfg");

    private String      customDirEnv;
    private String      customFilename;

    private String      builtinDirEnv;
    private String      builtinSubDir;
    private String      builtinFilename;

    ServerCfg(String customDirEnv, String customFilename) {
        this(customDirEnv, customFilename, null, null, null);
    }

    ServerCfg(String customDirEnv, String customFilename, String builtinDirEnv,
              String builtinSubDir, String builtinFilename) {
        this.customDirEnv = customDirEnv;
        this.customFilename = customFilename;
        this.builtinDirEnv = builtinDirEnv;
        this.builtinSubDir = builtinSubDir;
        this.builtinFilename = builtinFilename;
    }

    public String pathString() {
        return IMEnvBase.getEnv(customDirEnv) + "/" + customFilename;
    }

    public String builtinPathString() {
        // A null builtinDirEnv marks an entry that has no built-in file.
        if (builtinDirEnv == null) {
            return null;
        }
        else {
            // For MERGEMISC this is the CASES_HOME value followed by "/cfg/mergemisc.conf". A null
            // subdirectory is left out along with its slash.
            return IMEnvBase.getEnv(builtinDirEnv)
                   + "/"
                   + (builtinSubDir == null ? "" : (builtinSubDir + "/"))
                   + builtinFilename;
        }
    }
}
