/*
 * Reply for a server status statistic that maps ids to UpdateResultStatServerStatusSM entries in a
 * HashMap.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.util.HashMap;
import java.util.Map;

public class UpdateResultStatServerStatus extends UpdateResultStat {
    private Map<String, UpdateResultStatServerStatusSM> data =
            new HashMap<String, UpdateResultStatServerStatusSM>();

    public UpdateResultStatServerStatus() {
    }

    public Map<String, UpdateResultStatServerStatusSM> Data() {
        return data;
    }

    public void setData(Map<String, UpdateResultStatServerStatusSM> data) {
        this.data = data;
    }

    /**
     * A repeated id replaces the earlier entry, and Data returns the stored map itself.
     */
    public void addData(String id, UpdateResultStatServerStatusSM smData) {
        data.put(id, smData);
    }
}
