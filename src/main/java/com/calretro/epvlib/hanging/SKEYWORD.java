/*
 * One keyword: its word, the type string it belongs to and a float weight; the no-arg constructor
 * gives empty strings and zero weight.
 */
package com.calretro.epvlib.hanging;

public class SKEYWORD {
    public SKEYWORD() {
        word = "";
        type = "";
        weight = 0.0f;
    }

    @Override
    public String toString() {
        String ret = "word:" + word + " type:" + type + " w:" + weight;
        return ret;
    }

    public SKEYWORD(String _word, String _type, float _weight) {
        word = _word;
        type = _type;
        weight = _weight;
    }

    public String word;
    public String type;
    public float weight;
}
