/*
 * Enumerated type for a PPRE descriptor whose edit list has no empty placeholder choice.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedPPRE;

public class EPTypePPRE extends EPTypeEnum {

    public EPTypePPRE(EPTypeSharedPPRE sharedType) {
        super(sharedType);
        setEnableNull(false);
    }

}
