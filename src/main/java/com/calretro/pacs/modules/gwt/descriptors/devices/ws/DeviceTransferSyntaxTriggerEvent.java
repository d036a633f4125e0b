/*
 * A trigger event carrying a sorted set of device transfer syntaxes, filled one at a time through
 * addTransferSyntax.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices.ws;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceTransferSyntax;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class DeviceTransferSyntaxTriggerEvent extends TriggerEvent  implements Serializable {
    private static final long serialVersionUID = 1L;
     Set<DeviceTransferSyntax> asIsTransferSyntax;
     

    public DeviceTransferSyntaxTriggerEvent() {
        super();
        this.asIsTransferSyntax = new TreeSet<>();
    }


    /**
     * Returns false when the TreeSet already holds an entry that compares equal; the getter hands
     * out this same set.
     */
    public boolean addTransferSyntax(DeviceTransferSyntax tfrSyntax) {
        return asIsTransferSyntax.add(tfrSyntax);
    }


    public Set< DeviceTransferSyntax> getAsIsTransferSyntax() {
        return asIsTransferSyntax;
    }
}
