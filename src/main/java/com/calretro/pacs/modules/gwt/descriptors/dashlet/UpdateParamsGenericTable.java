/*
 * Request for a GENERIC_TABLE dashlet update that names a file.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public class UpdateParamsGenericTable extends UpdateParamsRefresh {

    private static final long serialVersionUID = 1L;
    /**
     * Hides the inherited UpdateParamsRefresh.fileName, which this constructor leaves null.
     */
    public String fileName;

    protected UpdateParamsGenericTable() {
    }

    public UpdateParamsGenericTable(String fileName) {
        super(DashletTypeEnum.GENERIC_TABLE);
        this.fileName = fileName;
    }

}
