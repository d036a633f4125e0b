/*
 * Collects keywords for one series in a map keyed by each keyword's word, so adding the same word
 * twice keeps the last entry. Keywords are removed by type, and two digests are compared by their
 * word sets alone, ignoring types and weights.
 */
package com.calretro.epvlib.hanging;

import java.util.HashMap;
import java.util.Map;

public class SDigestData {
    int serieId;
    Map<String, SKEYWORD> wmap;

    public SDigestData() {
        wmap = new HashMap<String, SKEYWORD>();
    }

    @Override
    public String toString() {
        String ret;
        if (wmap.isEmpty())
            ret = "serieId:" + serieId + "\nwmap:empty";
        else
            ret = "serieId:" + serieId + "\nwmap:\n";
        for (Map.Entry<String, SKEYWORD> entry : wmap.entrySet()) {
            ret += ("key:" + entry.getKey() + " SKEYWORD:" + entry.getValue()
                    .toString()) + "\n";
        }
        return ret;
    }

    public void Clear() {
        wmap.clear();
    }

    /**
     * Removes at most one keyword, the first in map iteration order whose type matches. Copying
     * the values into an array first keeps the removal out of a live iteration over the map.
     */
    boolean RemoveKeyword(String rtype, SKEYWORD skw) {
        boolean removed = false;
        SKEYWORD[] array = wmap.values().toArray(new SKEYWORD[0]);
        for (int i = 0; i < array.length; i++) {
            if (array[i].type == rtype) {
                wmap.values().remove(array[i]);
                removed = true;
                break;
            }
        }
        return removed;
    }

    void AddKeyword(SKEYWORD skw) {
        wmap.put(skw.word, skw);
    }

    void exportWholeDescription() {
    }

    /**
     * Equal sizes plus every key of this map present in that one means identical key sets.
     */
    boolean SameDesc(SDigestData that) {

        boolean foundDiff = (wmap.size() != that.wmap.size());

        if (!foundDiff) {
            String[] array = wmap.keySet().toArray(new String[0]);
            for (int i = 0; i < array.length; i++) {
                if (that.wmap.get(array[i]) == null) {
                    foundDiff = true;
                    break;
                }
            }
        }
        return !foundDiff;
    }
}
