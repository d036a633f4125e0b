/*
 * Returns a newly constructed DashletBase; the argument b is never read.
 */
package com.calretro.pacs.evo.client.pages.settings.dashboard;

import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;

public class DashletDefaultSettings {
    public static DashletBase getDefaultBase(DashletBase b){
        return new DashletBase();
    }
}
