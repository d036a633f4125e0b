/*
 * Plain holder of public float weights and thresholds for keyword matching, plus a debug level and
 * a version string; the first six floats start at zero, the rest at Java defaults.
 */
package com.calretro.epvlib.hanging;

public class CKeywordGlobals {
    public float matchThreshold = 0.0f;
    public float categoryWeight = 0.0f;
    public float wordWeight = 0.0f;
    public float wordConflict = 0.0f;
    public float wordExclusiveConflict = 0.0f;
    public float wordUnpaired = 0.0f;
    public float originalDescriptionMatch;
    public float augmentedDescriptionMatch;
    public float nonKeywordMatch;
    public float nonKeywordUnpaired;

    public int debuglevel;

    public String version;
}
