/*
 * Maps list positions to series description strings; the list constructor stores entry i under key
 * i, and toString prints one "<key, value>" line per entry after a leading newline.
 */
package com.calretro.epvlib.hanging;

import com.calretro.epvlib.erbase.ERArray;

import java.util.HashMap;
import java.util.Map;

public class SSeriesDescriptorsForStudy {
    // series descriptions keyed by their index in the list.
    public SSeriesDescriptorsForStudy() {
        allDesc = new HashMap<Integer, String>();
    }

    public SSeriesDescriptorsForStudy(ERArray<String> list) {
        allDesc = new HashMap<Integer, String>();
        for (int i = 0; i < list.size(); i++) {
            allDesc.put(i, list.get(i));
        }
    }

    public Map<Integer, String> allDesc;

    @Override
    public String toString() {
        String ret = "\n";
        for (Map.Entry<Integer, String> entry : allDesc.entrySet()) {
            ret += "<" + entry.getKey() + ", " + entry.getValue() + ">\n";
        }
        return ret;
    }

}
