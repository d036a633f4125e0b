/*
 * Sparse grid of float scores keyed by an (x, y) Pair, filled one row map at a time; absent cells
 * read as 0. The clear methods overwrite scores with a caller-given no-match value instead of
 * removing cells.
 */
package com.calretro.epvlib.hanging;

import java.util.HashMap;
import java.util.Map;

public class int2d {
    Map<Pair<Integer, Integer>, Float> allPositions;

    public int2d() {
        allPositions = new HashMap<Pair<Integer, Integer>, Float>();
    }

    @Override
    public String toString() {
        String ret = "";
        for (Map.Entry<Pair<Integer, Integer>, Float> entry : allPositions
                .entrySet()) {
            ret += ("<" + entry.getKey().first() + "," + entry.getKey().second() + ">:" + entry
                    .getValue()) + "\n";
        }
        return ret;
    }

    /**
     * Keys already present are overwritten by the row's values.
     */
    void addRow(Map<Pair<Integer, Integer>, Float> row) {
        allPositions.putAll(row);
    }

    float getval(int x, int y) {
        Pair<Integer, Integer> p
                = new Pair<Integer, Integer>(x, y);
        if (allPositions.containsKey(p))
            return allPositions.get(p);
        return 0;
    }

    /**
     * Only existing entries get new values, so the map's structure does not change during
     * iteration. A cell matching x or y is reset: clearing (1,2) resets both (1,5) and (3,2).
     */
    void clearRowCol(int x, int y, float nomatch) {
        for (Map.Entry<Pair<Integer, Integer>, Float> entry : allPositions
                .entrySet()) {
            if (entry.getKey().first() == x || entry.getKey().second() == y)
                allPositions.put(entry.getKey(), nomatch);
        }
    }

    void clearCol(int x, float nomatch) {
        for (Map.Entry<Pair<Integer, Integer>, Float> entry : allPositions
                .entrySet()) {
            if (entry.getKey().first() == x)
                allPositions.put(entry.getKey(), nomatch);
        }
    }
}
