/*
 * JAXB type that carries a list of error texts; callers fill it by adding to the list the getter
 * returns, and that same list is what gets marshalled.
 */
package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Each error is one ErrorMessage string element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorList", propOrder = {
    "errorMessage"
})
public class ErrorList {

    @XmlElement(name = "ErrorMessage", required = true)
    protected List<String> errorMessage;

    public List<String> getErrorMessage() {
        // The list is created on the first call, so the getter never returns null and whatever is
        // added to it stays in the field.
        if (errorMessage == null) {
            errorMessage = new ArrayList<String>();
        }
        return this.errorMessage;
    }

}
