/*
 * Bundles the postprocessor properties and the mounted file system map for a monitor page. Both
 * are stored as passed in and returned by the same reference, so no copies are made.
 */
package com.calretro.pacs.services.settings.service.monitor;

import java.util.Map;
import java.util.Properties;

public class MonitorPageParams {
    
    private Properties postprocessors;
    private Map<String, String> mountedFileSystemMap;
    
    public MonitorPageParams(Properties postprocessors, Map<String, String> mountedFileSystemMap) {
        this.postprocessors = postprocessors;
        this.mountedFileSystemMap = mountedFileSystemMap;
    }

    public Properties getPostprocessors() {
        return postprocessors;
    }

    public Map<String, String> getMountedFileSystemMap() {
        return mountedFileSystemMap;
    }
    
}
