/*
 * Enumerated type whose edit list omits the empty placeholder choice; the rest comes from
 * EPTypeEnum.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;

public class EPTypepr extends EPTypeEnum {

    public EPTypepr(EPTypeSharedEnum sharedType) {
        super(sharedType);
        setEnableNull(false);
    }

}
