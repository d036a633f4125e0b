package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "frameInfo"
})
@XmlRootElement(name = "GetFrameInfoResponse")
public class GetFrameInfoResponse
        extends GenericResponse {

    // FrameInfo is optional, so it may be null even when Result is set. It is written after all
    // the GenericResponse elements.
    @XmlElement(name = "FrameInfo")
    protected FrameInfoContentType frameInfo;

    /**
     * Gets the value of the frameInfo property.
     *
     * @return possible object is
     * {@link FrameInfoContentType }
     */
    public FrameInfoContentType getFrameInfo() {
        return frameInfo;
    }

    /**
     * Sets the value of the frameInfo property.
     *
     * @param value allowed object is
     *              {@link FrameInfoContentType }
     */
    public void setFrameInfo(FrameInfoContentType value) {
        this.frameInfo = value;
    }

}
