/*
 * Enumerated field type that adds nothing to EPTypeEnum, so it keeps the base filter and edit
 * widget.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;

public class EPTypell extends EPTypeEnum {

    public EPTypell(EPTypeSharedEnum sharedType) {
        super(sharedType);
    }

}
