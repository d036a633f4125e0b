/*
 * Extends EPTypeMODA, which itself adds nothing to EPTypeEnum, so all behaviour is inherited.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;

public class EPTypeMODI extends EPTypeMODA {

    public EPTypeMODI(EPTypeSharedEnum sharedType) {
        super(sharedType);
    }

}
