package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyInfoAttFrameType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyInfoAttFrameType", propOrder = {
        "number"
})
public class StudyInfoAttFrameType {

    // A primitive int, so an absent Number element unmarshals as 0 and a 0 is always written on
    // marshalling; there is no way to express "not set".
    @XmlElement(name = "Number")
    protected int number;

    /**
     * Gets the value of the number property.
     *
     */
    public int getNumber() {
        return number;
    }

    /**
     * Sets the value of the number property.
     *
     */
    public void setNumber(int value) {
        this.number = value;
    }

}
