/*
 * Plain record of a category name and its float weights and conflict penalties, all starting at
 * zero.
 */
package com.calretro.epvlib.hanging;

public class SCategory {
    public String name = "";
    public float wordConflict = 0.0f;
    public float wordExclusiveConflict = 0.0f;
    public float wordUnpaired = 0.0f;
    public float categoryWeight = 0.0f;
    public float wordWeight = 0.0f;
}
