/*
 * Enumerated field type built from a shared DOCT descriptor, with EPTypeEnum behaviour unchanged.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedDOCT;

public class EPTypeDOCT extends EPTypeEnum {

    public EPTypeDOCT(EPTypeSharedDOCT sharedType) {
        super(sharedType);
    }

}
