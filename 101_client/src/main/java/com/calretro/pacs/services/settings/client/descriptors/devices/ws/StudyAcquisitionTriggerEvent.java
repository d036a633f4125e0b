/*
 * A trigger event of type StudyAcquisition that carries the chosen set of AcquisitionType values.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices.ws;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class StudyAcquisitionTriggerEvent extends TriggerEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * TreeSet keeps the values in enum declaration order and drops duplicates, with add then
     * returning false. It throws NullPointerException on null.
     */
    Set<AcquisitionType> acqTypeValues = new TreeSet<AcquisitionType>();

    public StudyAcquisitionTriggerEvent() {
        super(WSEventType.StudyAcquisition);
    }

    public boolean addAcquisitionType(AcquisitionType acqType) {
        return acqTypeValues.add(acqType);
    }

    public Set<AcquisitionType> getAcquisitionTypes() {
        return acqTypeValues;
    }

}
