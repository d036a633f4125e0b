/*
 * Describes a task list dashlet with a refresh interval and no settings of its own; its type is
 * fixed to TASKS.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import java.io.Serializable;

// this dashlet has refresh capabilities
public class DashletTasks extends DashletBaseRefresh implements Serializable {

    /**
     * Shadows the base field, so getContentType returns TASKS whatever setContentType stored.
     */
    private Type contentType = DashletBase.Type.TASKS;



    public enum Properties {

        CAPTION,
        REFRESH_TIME,
        DASHLET_TYPE,
        VISIBLE,
        POS_X,
        POS_Y,
        SIZE_X,
        SIZE_Y,
        Z;
        

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }


    public static Type getType() {
        return DashletBase.Type.TASKS;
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
