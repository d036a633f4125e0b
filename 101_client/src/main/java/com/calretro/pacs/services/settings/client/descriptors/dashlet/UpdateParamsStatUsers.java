/*
 * Carries the parameters for updating a user statistic, adding an activity timeout to what the
 * inherited statistic parameters hold.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

/**
 * input parameters for update of a user statistic
 */
public class UpdateParamsStatUsers extends UpdateParamsStat {

    /**
     * Stays 0 unless the three-argument constructor or the setter supplies a value.
     */
    private int activityTimeout = 0;

    public UpdateParamsStatUsers()
    {
        // Only this constructor sets the dashlet type explicitly; the others leave it to the
        // superclass constructor.
        setType(DashletBase.Type.STAT);
    }

    public UpdateParamsStatUsers(DashletStat.StatType statType)
    {
        super(statType);
    }

    public UpdateParamsStatUsers(DashletStat.StatType statType, int activity)
    {
        super(statType);
        activityTimeout = activity;
    }

    public int getActivityTimeout() {
        return activityTimeout;
    }

    public void setActivityTimeout(int activityTimeout) {
        this.activityTimeout = activityTimeout;
    }

}
