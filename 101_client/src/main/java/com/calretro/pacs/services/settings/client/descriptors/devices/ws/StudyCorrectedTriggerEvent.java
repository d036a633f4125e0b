/*
 * A trigger event of type StudyCorrected that carries the chosen set of CorrectionType values.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices.ws;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class StudyCorrectedTriggerEvent extends TriggerEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    Set<CorrectionType> typeValues = new TreeSet<CorrectionType>();

    public StudyCorrectedTriggerEvent() {
        super(WSEventType.StudyCorrected);
    }

    /**
     * Returns false when the type is already present. The set stays ordered Auto, Late, Manual
     * whatever order they were added in.
     */
    public boolean addCorrectionType(CorrectionType type) {
        return typeValues.add(type);
    }

    public Set<CorrectionType> getCorrectionTypes() {
        return typeValues;
    }
}
