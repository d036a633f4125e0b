/*
 * Dashlet of type LOGVIEWER that records which log type it shows, GENERAL unless another is given.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;

public class DashletLogViewer extends DashletBase implements Serializable {
    private static final long serialVersionUID = 1L;

    private DashletLogTypeEnum logType = DashletLogTypeEnum.getDefault();

    public DashletLogViewer() {
        this(DashletLogTypeEnum.getDefault());
    }

    /**
     * This assignment overwrites the field initializer, so passing null leaves logType null.
     */
    public DashletLogViewer(DashletLogTypeEnum logType) {
        super(DashletTypeEnum.LOGVIEWER);
        this.logType = logType;
    }

    public DashletLogTypeEnum getLogType() {
        return logType;
    }

    public void setLogType(DashletLogTypeEnum logType) {
        this.logType = logType;
    }
}
