package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import com.calretro.pacs.modules.gwt.descriptors.LogTypeEnum;

import java.io.Serializable;
import java.util.Set;

/**
 * Holds the parameters related to a Log viewer
 */
public class LogViewerParam implements Serializable {
    private static final long serialVersionUID = 1L;
    /** The maximum result size for the call related to the log viewer */
    public static final int MAX_RESULT_SIZE = 100;
    protected LogTypeEnum logType;
    /**
     * The string representation of the date.
     */
    protected String dateTimeFrom;
    /**
     * The string representation of the date.
     */
    protected String dateTimeTo;
    /**
     * List of filters on the fields of the returned logs.
     */
    protected Set<String> filters;

    /**
     * Needed for RPC serialization; leaves every field null.
     */
    protected LogViewerParam() {
        // do nothing, handles rpc serialization.
    }

    /**
     * @param logType The type of log that will be returned
     * @param dateTimeFrom the String representation of the datetime that will be used as the lower bound for the returned logs
     * @param dateTimeTo the String representation of the datetime that will be used as the higher bound for the returned logs
     * @param filters List of filters on the fields of the returned logs.
     */
    public LogViewerParam(LogTypeEnum logType, String dateTimeFrom, String dateTimeTo, Set<String> filters) {
        // Stores the filter set as given, so later changes by the caller show here.
        this.logType = logType;
        this.dateTimeFrom = dateTimeFrom;
        this.dateTimeTo = dateTimeTo;
        this.filters = filters;
    }

    @Override
    public String toString() {
        // logType is left out of this text.
        return "LogViewerParam{" + "timeFrom=" + dateTimeFrom + ",timeTo=" + dateTimeTo + ", filters=" + filters + '}';
    }

    public LogTypeEnum getLogType() {
        return logType;
    }

    public String getDateTimeFrom() {
        return dateTimeFrom;
    }

    public String getDateTimeTo() {
        return dateTimeTo;
    }

    public Set<String> getFilters() {
        return filters;
    }
}
