/*
 * Default values for dashlet settings. DashletBase and its subclasses take their starting field
 * values from here, and DashletProperties turns them into the string defaults of its properties;
 * DEFAULT_REFRESH_TIME, for example, becomes "60".
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public class DashletConstants {

    public static final int DEFAULT_TAB = 0;
    public static final boolean DEFAULT_FORCE_FOREGROUND = false;
    public static final DashletTypeEnum DEFAULT_TYPE = DashletTypeEnum.EMPTY;
    public static final boolean DEFAULT_VISIBLE = true;
    public static final int DEFAULT_POS_X = -1;
    public static final int DEFAULT_POS_Y = -1;
    public static final int DEFAULT_SIZE_X = 2;
    public static final int DEFAULT_SIZE_Y = 2;
    public static final int DEFAULT_GROUP_POS = -1;
    public static final int DEFAULT_REFRESH_TIME = 60;
    public static final int DEFAULT_HISTORY_LENGTH = -1;
    public static final int DEFAULT_EXPIRATION = 90;
    public static final boolean DEFAULT_DOTCOM = false;
    public static final String DEFAULT_DOTCOM_DD = "";
    public static final int DEFAULT_ACTIVITY_TIMEOUT = 0;

    public static final int DASHLET_ROW_NUMBER = 8;
    public static final int MIN_SIZE_X = 2;
    public static final int MIN_SIZE_Y = 1;

    /**
     * Message dashlets start with 25 history entries in place of the generic -1.
     */
    public static final int DEFAULT_MESSAGES_HISTORY_LENGTH = 25;
    public static final int DEFAULT_MONITOR_HISTORY_LENGTH = 60;
    /**
     * Monitor history is bounded from 30 to 180, which contains the monitor default of 60.
     */
    public static final int MIN_MONITOR_HISTORY_LENGTH = 30;
    public static final int MAX_MONITOR_HISTORY_LENGTH = 180;
}
