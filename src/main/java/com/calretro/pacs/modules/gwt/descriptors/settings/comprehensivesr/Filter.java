package com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr;

import java.io.Serializable;

/**
 * One filter of a comprehensive SR rule: the DICOM attribute and the value it must have.
 */
public class Filter implements Serializable {
    private static final long serialVersionUID = 1L;

    private Attribute attribute;
    private String value;

    public Filter() {
    }

    public Filter(Attribute attribute, String value) {
        this.attribute = attribute;
        this.value = value;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }
}
