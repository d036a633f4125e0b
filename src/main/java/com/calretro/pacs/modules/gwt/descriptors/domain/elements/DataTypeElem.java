/*
 * Wraps one string, the original type name, in a serializable holder; the no-argument constructor
 * leaves it null.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain.elements;

import java.io.Serializable;

public class DataTypeElem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String origType;

    public DataTypeElem() {
    }

    public DataTypeElem(String origType) {
        this.origType = origType;
    }

    public String getOrigType() {
        return origType;
    }

}
