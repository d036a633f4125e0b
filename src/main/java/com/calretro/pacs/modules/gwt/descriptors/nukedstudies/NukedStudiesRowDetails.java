/*
 * Serializable wrapper around a list of related study strings, used as the details part of
 * StudyCleanupSummary. The list is stored by reference, and the protected no-argument constructor
 * leaves it null.
 */
package com.calretro.pacs.modules.gwt.descriptors.nukedstudies;

import java.io.Serializable;
import java.util.List;

public class NukedStudiesRowDetails implements Serializable {


    private static final long serialVersionUID = 1L;

    protected NukedStudiesRowDetails() {};

    public NukedStudiesRowDetails(List<String> relatedStudyList) {
        this.relatedStudyList = relatedStudyList;
    }

    private List<String> relatedStudyList;

    public List<String> getRelatedStudyList() {
        return relatedStudyList;
    }
}
