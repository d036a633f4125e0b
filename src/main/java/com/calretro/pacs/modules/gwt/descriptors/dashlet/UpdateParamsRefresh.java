/*
 * Request type for dashlets with refresh support, adding a public fileName that starts as null.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public class UpdateParamsRefresh extends UpdateParams {
    private static final long serialVersionUID = 1L;

    public String fileName;

    protected UpdateParamsRefresh() {
    }

    protected UpdateParamsRefresh(DashletTypeEnum type) {
        super(type);
    }

}
