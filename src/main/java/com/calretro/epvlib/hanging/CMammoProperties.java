/*
 * Keeps a map from tag number to string value for one series and compares such maps with another
 * instance by content. When exactly two tags are set, HasExpectedValues asks the CSeriesDescriptor
 * given at construction whether their combined string is expected for the view position and image
 * laterality list types.
 */
package com.calretro.epvlib.hanging;

import com.calretro.epvlib.erbase.ERArray;

import java.util.HashMap;
import java.util.Map;

public class CMammoProperties {
    Map<Integer, String> strTags;
    private CSeriesDescriptor seriesDesc;

    public CMammoProperties(CSeriesDescriptor sd) {
        seriesDesc = sd;
        strTags = new HashMap<Integer, String>();
    }

    /**
     * Overloads rather than overrides Object.equals, so hash-based collections and equals(Object)
     * calls do not use it. Equal sizes plus every key found with an equal value in that map means
     * both maps hold the same entries.
     */
    public boolean equals(CMammoProperties that) {
        if (strTags.size() != that.strTags.size())
            return false;
        for (Map.Entry<Integer, String> tagPair : strTags.entrySet()) {
            String it = that.strTags.get(tagPair.getKey());
            if (it == null || !it.equals(tagPair.getValue()))
                return false;
        }
        return true;
    }

    public boolean HasExpectedValues() {
        if (strTags.size() == 2) {
            String asString = MakeUnconditionalString();
            ERArray<Integer> vtypes = new ERArray<Integer>();
            vtypes.add(HGlobals.LIST_TYPES.VIEW_POSITION.value);
            vtypes.add(HGlobals.LIST_TYPES.IMAGE_LATERALITY.value);
            return seriesDesc.IsExpectedValue(asString, vtypes);
        }
        return false;
    }

    public String GetValue(Integer srt) {
        String strEmpty = "";
        if (strTags.get(srt) != null)
            return strTags.get(srt);
        else
            return strEmpty;
    }

    public void SetValue(Integer srt, String sVal) {
        strTags.put(srt, sVal);
    }

    public String MakeUnconditionalString() {
        String sMammoDesc = "";
        sMammoDesc = sMammoDesc.toLowerCase();
        return sMammoDesc;
    }
}
