/*
 * Holds the warning messages of a response as a JAXB-mapped list of strings, kept in document
 * order.
 */
package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WarningList", propOrder = {
    "warningMessage"
})
public class WarningList {

    // The element is marked required, yet getWarningMessage returns an empty live list rather than
    // null when none arrived, and callers append to that list.
    @XmlElement(name = "WarningMessage", required = true)
    protected List<String> warningMessage;

    public List<String> getWarningMessage() {
        if (warningMessage == null) {
            warningMessage = new ArrayList<String>();
        }
        return this.warningMessage;
    }

}
