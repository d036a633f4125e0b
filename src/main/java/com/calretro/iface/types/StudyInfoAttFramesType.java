package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyInfoAttFramesType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyInfoAttFramesType", propOrder = {
        "frame"
})
public class StudyInfoAttFramesType {

    // Null until first read through getFrame; each Frame element in the XML becomes one entry, in
    // document order.
    @XmlElement(name = "Frame")
    protected List<StudyInfoAttFrameType> frame;

    /**
     * Gets the value of the frame property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the frame property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getFrame().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link StudyInfoAttFrameType }
     *
     *
     */
    public List<StudyInfoAttFrameType> getFrame() {
        // Lazy creation means callers never see null, but also that merely calling the getter
        // makes an empty list exist; an empty list marshals as no Frame elements.
        if (frame == null) {
            frame = new ArrayList<StudyInfoAttFrameType>();
        }
        return this.frame;
    }

}
