/*
 * Enumerated field type that adds nothing to EPTypeEnum, so it keeps the base filter and edit
 * widget.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;

public class EPTypeRSRC extends EPTypeEnum {

    public EPTypeRSRC(EPTypeSharedEnum sharedType) {
        super(sharedType);
    }

}
