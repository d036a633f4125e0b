package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import com.calretro.pacs.modules.gwt.descriptors.LogTypeEnum;

import java.io.Serializable;
import java.util.Set;

/**
 * Holds the parameters related to the Mwq log viewer.
 */
public class MwqParam extends LogViewerParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ip;
    private String aeTtitle;

    /**
     * Needed for RPC serialization; every field stays null.
     */
    protected MwqParam() {
        // do nothing, handles rpc serialization.
    }

    /**
     * @param logType The type of log that will be returned
     * @param timeFrom the String representation of the datetime that will be used as the lower bound for the returned logs
     * @param timeTo the String representation of the datetime that will be used as the higher bound for the returned logs
     * @param generalFilters List of filters on the fields of the returned logs.
     * @param ip the IP address associated the log to return
     * @param aeTtitle the AE title associated the log to return
     */
    public MwqParam(LogTypeEnum logType, String timeFrom, String timeTo, Set<String> generalFilters, String ip, String aeTtitle) {
        super(logType, timeFrom, timeTo, generalFilters);
        this.ip = ip;
        this.aeTtitle = aeTtitle;
    }

    @Override
    public String toString() {
        // Shows ip, AE title and the time range but not the filters or log type.
        return "MwqParam{" + "ip=" + ip + ",aeTtitle=" + aeTtitle + ",timeFrom=" + dateTimeFrom + ",timeTo=" + dateTimeTo + '}';
    }

    public String getIp() {
        return ip;
    }

    public String getAeTtitle() {
        return aeTtitle;
    }

}
