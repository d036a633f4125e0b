/*
 * Enumerated type whose edit list omits the empty placeholder choice; EPTypeSTAT builds on it.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;

public class EPTypest extends EPTypeEnum {

    public EPTypest(EPTypeSharedEnum sharedType) {
        super(sharedType);
        setEnableNull(false);
    }

}
