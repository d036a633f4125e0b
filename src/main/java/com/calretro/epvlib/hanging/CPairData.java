/*
 * Stores one score for each (from, to) index pair in a map keyed by Pair. GetPairMap copies the
 * pairs into a caller's from-to map, and GetTotalPoints averages all stored scores.
 */
package com.calretro.epvlib.hanging;

import java.util.HashMap;
import java.util.Map;

public class CPairData {

    private Map<Pair<Integer, Integer>, Float> mmPairs;

    public CPairData() {
        mmPairs = new HashMap<Pair<Integer, Integer>, Float>();
    }

    @Override
    public String toString() {
        String ret = "";
        for (Map.Entry<Pair<Integer, Integer>, Float> entry : mmPairs
                .entrySet()) {
            ret += ("<" + entry.getKey().first() + "," + entry.getKey().second() + ">"
                    + entry.getValue() + "\n");
        }
        return ret;
    }

    void Clear() {
        mmPairs.clear();
    }

    /**
     * Inserting the same from/to again replaces the earlier score.
     */
    void Insert(int from, int to, float points) {
        mmPairs.put(new Pair<Integer, Integer>(from, to), points);
    }

    /**
     * Entries are added to pmap without clearing it; if two pairs share a from index, the one
     * iterated last wins.
     */
    public void GetPairMap(Map<Integer, Integer> pmap) {
        for (Map.Entry<Pair<Integer, Integer>, Float> entry : mmPairs
                .entrySet()) {
            pmap.put(entry.getKey().first(), entry.getKey().second());
        }
    }

    float GetPoints(Pair<Integer, Integer> pos) {
        if (mmPairs.containsKey(pos))
            return mmPairs.get(pos);
        return 0;
    }

    float GetPoints(int from, int to) {
        return GetPoints(new Pair<Integer, Integer>(from, to));
    }

    /**
     * Returns the mean, not the sum: scores 2 and 4 give 3. With no pairs it divides 0 by 0,
     * giving NaN.
     */
    public float GetTotalPoints() {
        float ret = 0;
        Float[] array = mmPairs.values().toArray(new Float[0]);
        for (int i = 0; i < array.length; i++) {
            ret += array[i];
        }
        return ret / array.length;
    }

}
