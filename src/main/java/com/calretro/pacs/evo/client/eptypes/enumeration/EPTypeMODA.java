/*
 * Enumerated field type that keeps EPTypeEnum behaviour and serves as the parent of EPTypeMODI.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;

public class EPTypeMODA extends EPTypeEnum {

    public EPTypeMODA(EPTypeSharedEnum sharedType) {
        super(sharedType);
    }

}
