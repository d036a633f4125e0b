/*
 * Request for a users statistic update that adds an activity timeout to the stat type and the
 * dotcom flag.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public class UpdateParamsStatUsers extends UpdateParamsStat {
    private static final long serialVersionUID = 1L;
    protected int activityTimeout = 0;

    /**
     * Leaves activityTimeout at 0 and stat_type null, while the type is still STAT through the
     * parent's no-argument constructor.
     */
    protected UpdateParamsStatUsers() {
    }

    public UpdateParamsStatUsers(
            DashletStatTypeEnum statType,
            boolean dotcom,
            int activity) {
        super(statType, dotcom);
        activityTimeout = activity;
    }

    public int getActivityTimeout() {
        return activityTimeout;
    }

    public void setActivityTimeout(int activityTimeout) {
        this.activityTimeout = activityTimeout;
    }

}
