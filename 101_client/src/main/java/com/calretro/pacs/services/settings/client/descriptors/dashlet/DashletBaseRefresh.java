package com.calretro.pacs.services.settings.client.descriptors.dashlet;

// this dashlet has refresh capabilities
public class DashletBaseRefresh extends DashletBase {
    

    
    /**
     * Adds the refresh_time key for dashlets that refresh.
     */
    public enum Properties {
        REFRESH_TIME;
        
        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }
 
    /**
     * Refresh period in seconds, 60 until set.
     */
    private int refreshTimeSeconds = 60;
    /**
     * @return the refreshTime
     */
    public int getRefreshTime() {
        return refreshTimeSeconds;
    }

    /**
     * @param seconds the refreshTime to set
     */
    public void setRefreshTime(int seconds) {
        this.refreshTimeSeconds = seconds;
    }

}
