package com.calretro.iface.wormhole;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One record of an imported study (the study itself, a report or an object): its column values,
 * one Field each.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Record", propOrder = {
    "field"
})
public class Record {

    @XmlElement(name = "Field")
    protected List<Field> field;

    // Returns the live list, created lazily, so it is never null.
    public List<Field> getField() {
        if (field == null) {
            field = new ArrayList<Field>();
        }
        return this.field;
    }

}
