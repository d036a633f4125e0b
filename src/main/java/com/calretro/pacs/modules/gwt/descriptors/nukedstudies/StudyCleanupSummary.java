/*
 * Pairs a NukedStudiesRowDetails with a two-level HashMap from a String key to inner maps of
 * String to Boolean. Both are stored by reference from the public constructor and returned as is.
 * The protected no-argument constructor leaves them null.
 */
package com.calretro.pacs.modules.gwt.descriptors.nukedstudies;

import java.io.Serializable;
import java.util.HashMap;

public class StudyCleanupSummary implements Serializable {

    private static final long serialVersionUID = 1L;
    protected StudyCleanupSummary() {};


    public StudyCleanupSummary(NukedStudiesRowDetails details, HashMap<String, HashMap<String, Boolean>> result) {
        this.details = details;
        this.result = result;
    }

    private NukedStudiesRowDetails details;
    private HashMap<String, HashMap<String, Boolean>> result;


    public NukedStudiesRowDetails getDetails() {
        return details;
    }
    public HashMap<String, HashMap<String, Boolean>> getResult() {
        return result;
    }

}
