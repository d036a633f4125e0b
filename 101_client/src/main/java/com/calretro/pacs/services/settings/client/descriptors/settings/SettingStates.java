/*
 * Keeps up to two RangeProperty lists, one for EP state ranges and one for HL7, in a map created
 * on first add, plus a minimum and a maximum count of states. Each RangeProperty resolves its
 * display name from a per-locale name map using a locale held in a static field shared by every
 * instance. Building a range with a new locale, or calling setLocale on one range, changes that
 * shared locale for all ranges, but names already resolved stay as they are until their own range
 * calls setLocale again.
 */
package com.calretro.pacs.services.settings.client.descriptors.settings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is Settings Type "States".
 * This class holds the maximum and minimum number of States.
 * Also, it holds the list of state range properties.
 * Map<Integer, List<RangeProperty>> : key is the State type and Value is the List of RangeProperty
 * In other words, it holds multiple sets of state range properties.
 */
public class SettingStates extends SettingType implements Serializable {
    // We use integer constant as a type of states
    private static final Integer EP_STATE_RANGE = 0;
    /**
     * Map keys for the two lists; addState picks one from its boolean, and getStateRanges accepts
     * only these two.
     */
    private static final Integer HL7_STATE_RANGE = 1;
    
    public static final String LOCALE_MISSING = "missing";

    /**
     * This class holds the property of State
     */
    public static class RangeProperty implements Serializable{
        private String displayRangeName;
        private Map<String, String> localeStateRangeNameMap;
        /**
         * Static, so one locale is shared by every RangeProperty; setDisplayRangeName may also set
         * it to the empty string when it is unset and a map has exactly one entry.
         */
        private static String locale;
        private int rangeMin;
        private int rangeMax;
        private boolean bStatFirstHighBoundary = false;
        private boolean bDisabledFontForDate = false;

        public RangeProperty() {
        }

        public RangeProperty(Map<String, String> localeStateRangeNameMap, String locale, int rangeMin, int rangeMax, boolean bStatFirstHighBoundary, boolean bDisabledFontForDate) {
            this.localeStateRangeNameMap = localeStateRangeNameMap;
            // A null or empty argument leaves the shared locale unchanged, so this range resolves
            // its name with whatever locale earlier code set.
            if (locale != null && !locale.isEmpty() && (SettingStates.RangeProperty.locale == null || !SettingStates.RangeProperty.locale.equals(locale))) {
                SettingStates.RangeProperty.locale = locale;
            }
            // Must come after the map is assigned, because name resolution reads it; rangeMin and
            // rangeMax are not used by it.
            setDisplayRangeName();
            this.rangeMin = rangeMin;
            this.rangeMax = rangeMax;
            this.bStatFirstHighBoundary = bStatFirstHighBoundary;
            this.bDisabledFontForDate = bDisabledFontForDate;
        }

        public boolean isStatFirstHighBoundary() {
            return bStatFirstHighBoundary;
        }

        public boolean isDisabledFontForDate() {
            return bDisabledFontForDate;
        }

        public Map<String, String> getLocaleStateRangeNameMap() {
            return localeStateRangeNameMap;
        }

        /**
         * Resolves displayRangeName and never leaves it null. No map gives empty; no locale with a
         * map of other than one entry gives empty; otherwise the locale's entry is used, with a
         * fallback to other keys. Example: map {"":"Low"} and no locale: size is 1, so the locale
         * becomes "" and get("") yields "Low".
         */
        private void setDisplayRangeName() {
            if (localeStateRangeNameMap == null) {
                displayRangeName = "";
                return;
            }

            if (locale == null || locale.isEmpty()) {
                if (localeStateRangeNameMap.size() != 1) {
                    displayRangeName = "";
                    return;
                } else {
                    // Writes the empty string into the shared static field, so later ranges see an
                    // empty locale instead of null; the check above treats both the same.
                    locale = "";
                }
            }

            displayRangeName = localeStateRangeNameMap.get(locale);

            // Fall back to the first non-empty locale that has a name
            if (displayRangeName == null || displayRangeName.isEmpty()) {
                Set<String> localeSet = localeStateRangeNameMap.keySet();
                for (String tmpLocale : localeSet) {
                    if (tmpLocale == null || tmpLocale.isEmpty()) {
                        continue;
                    }
                    // Stops at the first non-empty key whose value is non-null, even if that value
                    // is empty; which key comes first depends on the map's iteration order.
                    if ((displayRangeName = localeStateRangeNameMap.get(tmpLocale)) != null) {
                        break;
                    }
                }
                // Reached when every non-empty key maps to null or there is no such key.
                if (displayRangeName == null) {
                    displayRangeName = "";
                }
            }
        }

        /**
         * Changes the locale for every RangeProperty but re-resolves the name of this one only.
         */
        public void setLocale(String locale) {
            SettingStates.RangeProperty.locale = locale;
            setDisplayRangeName();
        }

        public String getDisplayRangeName() {
            return displayRangeName;
        }

        public int getRangeMin() {
            return rangeMin;
        }

        public int getRangeMax() {
            return rangeMax;
        }
    }

    private Map<Integer, List<RangeProperty>> rangesMap;
    private int minimumOfStates;
    private int maximumOfStates;

    public SettingStates() {
    }

    public SettingStates(String id) {
        // Delegates with both bounds set to zero.
        this(id, 0, 0);
    }

    public SettingStates(String id, int minimumOfStates, int maximumOfStates) {
        super(id);
        this.minimumOfStates = minimumOfStates;
        this.maximumOfStates = maximumOfStates;
    }

    /**
     * A null list is ignored; any other list, even an empty one, replaces the list already stored
     * under the same key rather than merging with it. Until the first call the map is null, and
     * both getters return null.
     */
    public void addState(List<RangeProperty> rangeList, boolean bEpStateRange) {
        if (rangeList == null) {
            return;
        }
        Integer key;
        if (bEpStateRange) {
            key = EP_STATE_RANGE;
        } else {
            key = HL7_STATE_RANGE;
        }

        if (rangesMap == null) {
            rangesMap = new HashMap<Integer, List<SettingStates.RangeProperty>>();
        }
        rangesMap.put(key, rangeList);
    }

    public List<RangeProperty> getEpStateRanges() {
        return getStateRanges(SettingStates.EP_STATE_RANGE);
    }

    public List<RangeProperty> getHl7StateRanges() {
        return getStateRanges(SettingStates.HL7_STATE_RANGE);
    }

    private List<RangeProperty> getStateRanges(Integer stateRangeConstant) {
        List<RangeProperty> resultRangeList = null;
        // Returns null for a null or unknown key or before any list was added; otherwise the list
        // stored under the key, which is null if only the other kind was added.
        if (stateRangeConstant == null || rangesMap == null
                || !(stateRangeConstant.equals(SettingStates.EP_STATE_RANGE) || stateRangeConstant.equals(HL7_STATE_RANGE))) {
            return null;
        }

        resultRangeList = rangesMap.get(stateRangeConstant);

        return resultRangeList;
    }

    public int getMinimumOfStates() {
        return minimumOfStates;
    }

    public int getMaximumOfStates() {
        return maximumOfStates;
    }

    /**
     * Null or empty lists are skipped here, unlike addState, which stores an empty list. The
     * bounds change only when exactly two ints are given: setValue(list, true, 1, 5) sets minimum
     * 1 and maximum 5, while setValue(list, true, 3) leaves both unchanged.
     */
    public void setValue(List<RangeProperty> rangeList, boolean bEpStateRange, int... minimumAndMaximumOfStates) {
        if (rangeList != null && !rangeList.isEmpty()) {
            addState(rangeList, bEpStateRange);
        }
        if (minimumAndMaximumOfStates != null && minimumAndMaximumOfStates.length == 2) {
            minimumOfStates = minimumAndMaximumOfStates[0];
            maximumOfStates = minimumAndMaximumOfStates[1];
        }
    }
}
