/*
 * Enumerated field type built from a shared SPID descriptor, with EPTypeEnum behaviour unchanged.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedSPID;

public class EPTypeSPID extends EPTypeEnum {

    public EPTypeSPID(EPTypeSharedSPID sharedSPID) {
        super(sharedSPID);
    }

}
