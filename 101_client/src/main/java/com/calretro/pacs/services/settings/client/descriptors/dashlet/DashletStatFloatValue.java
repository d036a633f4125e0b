/*
 * Collects float samples from update results until getData hands the list over.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import java.util.ArrayList;
import java.util.List;

public class DashletStatFloatValue extends DashletStat {
    @Override
    public boolean isCollectingData() { return true;}

    private List<Float> data = new ArrayList<Float>();
    
    // hands over the collected values and drops the reference
    @Override
    public List getData() { 
        // After this call the list is null, so storeData must not run again on this instance.
        List ret = data;
        data = null;
        return ret;
    }

    @Override
    public void storeData(UpdateResult result) { 
       UpdateResultStatFloatValue urs = (UpdateResultStatFloatValue)result;
       data.add(Float.valueOf(urs.getValue()));
    }

}
