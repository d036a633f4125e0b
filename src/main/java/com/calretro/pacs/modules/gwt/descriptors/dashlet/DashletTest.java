/*
 * Describes a test dashlet whose only setup is passing the TEST type to DashletBase.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;

public class DashletTest extends DashletBase implements Serializable {
    private static final long serialVersionUID = 1L;

    public DashletTest() {
        super(DashletTypeEnum.TEST);
    }

}
