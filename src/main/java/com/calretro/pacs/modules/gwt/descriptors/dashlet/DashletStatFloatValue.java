/*
 * Stat dashlet that collects float samples locally: storeData adds one value per update, and
 * getData hands the whole list to the caller.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DashletStatFloatValue extends DashletStat implements Serializable {
    private static final long serialVersionUID = 1L;

    // keep a list of data locally
    @Override
    public boolean isCollectingData() {
        return true;
    }
    private List<Float> data = new ArrayList<Float>();
    @Override
    public List<Float> getData() {
        List<Float> ret = data;
        // Drops the local reference, so the returned list belongs to the caller alone.
        data = null; // garbage the given data
        return ret;
    }
    @Override
    public void storeData(UpdateResult result) {
        // Accepts only UpdateResultStatFloatValue; any other result type throws ClassCastException
        // here.
        UpdateResultStatFloatValue urs = (UpdateResultStatFloatValue) result;
        data.add(Float.valueOf(urs.getValue()));
    }

    //TODO: check data.trim(max) in Dashlet



}
