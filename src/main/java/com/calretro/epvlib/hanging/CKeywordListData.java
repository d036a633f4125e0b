/*
 * Mutable set of string fields for a keyword list; toString joins all eight with "|" in
 * declaration order.
 */
package com.calretro.epvlib.hanging;

public class CKeywordListData {
    /**
     * Resets fields to empty strings except synonymes, which keeps its value; wordWeight becomes
     * "" rather than its initial "0".
     */
    public void clear() {
        categoryWeight = "";
        wordConflict = "";
        wordExclusiveConflict = "";
        wordUnpaired = "";
        wordList = "";
        wordWeightList = "";
        wordWeight = "";
    }

    public String categoryWeight = "";
    public String wordConflict = "";
    public String wordExclusiveConflict = "";
    public String wordUnpaired = "";
    public String synonymes = "";
    public String wordList = "";
    public String wordWeightList = "";
    public String wordWeight = "0";

    @Override
    public String toString() {
        return categoryWeight
                + "|"
                + wordConflict
                + "|"
                + wordExclusiveConflict
                + "|"
                + wordUnpaired
                + "|"
                + synonymes
                + "|"
                + wordList
                + "|"
                + wordWeightList
                + "|" + wordWeight;
    }
}
