/*
 * Extends a study record with a list of prior studies, each a StudyRecordType, written as repeated
 * Prior elements after the inherited ones.
 */
package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyWithPriorsRecordType", propOrder = {
    "prior"
})
public class StudyWithPriorsRecordType
    extends StudyRecordType
{

    @XmlElement(name = "Prior")
    protected List<StudyRecordType> prior;

    // Creates the list on first call and returns the live list, so callers add priors to it
    // directly; there is no setter, and the result is never null.
    public List<StudyRecordType> getPrior() {
        if (prior == null) {
            prior = new ArrayList<StudyRecordType>();
        }
        return this.prior;
    }

}
