/*
 * Describes a test dashlet whose type is fixed to TEST, both through the static getType and
 * through getContentType.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import java.io.Serializable;

// test dashlet
public class DashletTest extends DashletBase implements Serializable {

    private Type contentType = DashletBase.Type.TEST;

    public static Type getType() {
        return DashletBase.Type.TEST;
    }

    /**
     *
     * @return the contentType
     */
    @Override
    public Type getContentType() {
        return contentType;
    }

   

}
