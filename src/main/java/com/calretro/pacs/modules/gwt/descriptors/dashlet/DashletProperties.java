/*
 * Names each stored dashlet setting with its default as a string, or null where there is none, and
 * also builds dashlets by type. A type-aware default comes from building a fresh dashlet of the
 * requested type and asking it through DashletBase.getDefaultValue, so subclasses can replace
 * single defaults. Keys and toString both use the lowercase constant name.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public enum DashletProperties {
    TAB(
            String.valueOf(DashletConstants.DEFAULT_TAB)
    ),
    FORCE_FOREGROUND(
            String.valueOf(DashletConstants.DEFAULT_FORCE_FOREGROUND)
    ),
    GROUP(
            null
    ),
    GROUP_POS(
            String.valueOf(DashletConstants.DEFAULT_GROUP_POS)
    ),
    CAPTION(
            null
    ),
    DASHLET_TYPE(
            String.valueOf(DashletConstants.DEFAULT_TYPE)
    ),
    VISIBLE(
            String.valueOf(DashletConstants.DEFAULT_VISIBLE)
    ),
    POS_X(
            String.valueOf(DashletConstants.DEFAULT_POS_X)
    ),
    POS_Y(
            String.valueOf(DashletConstants.DEFAULT_POS_Y)
    ),
    SIZE_X(
            String.valueOf(DashletConstants.DEFAULT_SIZE_X)
    ),
    SIZE_Y(
            String.valueOf(DashletConstants.DEFAULT_SIZE_Y)
    ),
    Z(
            null
    ),
    FULLSCREEN(
            "false"
    ),
    REFRESH_TIME(
            String.valueOf(DashletConstants.DEFAULT_REFRESH_TIME)
    ),
    HISTORY_LENGTH(
            String.valueOf(DashletConstants.DEFAULT_HISTORY_LENGTH)
    ),
    EXPIRATION(
            String.valueOf(DashletConstants.DEFAULT_EXPIRATION)
    ),
    DOTCOM(
            String.valueOf(DashletConstants.DEFAULT_DOTCOM)
    ),
    DOTCOM_DD(
            DashletConstants.DEFAULT_DOTCOM_DD
    ),
    STAT_TYPE(
            String.valueOf(DashletStatTypeEnum.getDefault())
    ),
    /**
     * Becomes "none" because DashletStatDisplayEnum lowercases its names in toString.
     */
    DISPLAY_TYPE(
            String.valueOf(DashletStatDisplayEnum.getDefault())
    ),
    ACTIVITY_TIMEOUT(
            String.valueOf(DashletConstants.DEFAULT_ACTIVITY_TIMEOUT)
    ),
    QUERY(
            null
    ),
    SCRIPT(
            null
    ),
    URL(
            null
    ),
    BACKGROUNDCOLOR(
            null
    ),
    WORKLIST_NAME(
            null
    ),
    MONITOR_TYPE(
            null
    ),
    VERSIONLIST(
            null
    ),
    /**
     * Becomes "GENERAL". DashletLogTypeEnum does not override toString, so this is the upper-case
     * name, not the "general" that propertyValue gives.
     */
    LOG_TYPE(
            String.valueOf(DashletLogTypeEnum.getDefault())
    );

    private String defaultValue;

    DashletProperties(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public static DashletBase getDashlet(DashletTypeEnum dashletType) {
        return getDashlet(dashletType, null);
    }

    /**
     * Returns a new dashlet on each call. Types without a case get a plain DashletBase of type
     * EMPTY, and statType is read only for STAT.
     */
    public static DashletBase getDashlet(DashletTypeEnum dashletType, DashletStatTypeEnum statType) {
        switch (dashletType) {
            case WORKLIST:
                return new DashletWorklist();
            case TWITTER:
                return new DashletTwitter();
            case WEBPAGE:
                return new DashletWebpage();
            case LOGVIEWER:
                return new DashletLogViewer();
            case STAT:
                // statType must be non-null here, because a switch on a null enum throws
                // NullPointerException. CPU and memory usage get the float-collecting class; every
                // other stat type gets the plain DashletStat.
                switch (statType) {
                    case CPU_USAGE:
                        return new DashletStatFloatValue();
                    case MEMORY_USAGE:
                        return new DashletStatFloatValue();
                    case USERS:
                        return new DashletStat();
                    // TODO: implement all data collecting dashlet here with
                    // instance. Use "DashletBase#isCollectingData()" to check.
                    default:
                        return new DashletStat();
                }
            case MESSAGES:
                return new DashletMessages();
            case TASKS:
                return new DashletTasks();
            case GENERIC_TABLE:
                return new DashletGenericTable();
            case MONITOR:
                return new DashletMonitorData();
            // TODO: use "DashletMonitorData" in all Dashlets
            case VERSION:
                return new DashletVersion();
            case TEST:
                return new DashletTest();
            default:
                return new DashletBase(DashletTypeEnum.EMPTY);
        }
    }

    /**
     * Example: HISTORY_LENGTH.getDefaultValue(MESSAGES) builds a DashletMessages and yields "25",
     * while HISTORY_LENGTH.getDefaultValue() alone yields "-1".
     */
    public String getDefaultValue(DashletTypeEnum dashletType) {
        return getDashlet(dashletType, null).getDefaultValue(this);
    }

    public String getDefaultValue(DashletTypeEnum dashletType, DashletStatTypeEnum statType) {
        return getDashlet(dashletType, statType).getDefaultValue(this);
    }

    /**
     * Example: GROUP_POS gives "group_pos".
     */
    public String propertyKey() {
        return super.toString().toLowerCase();
    }

    /**
     * Gives the same lowercase text as propertyKey, so String.valueOf and string concatenation
     * also yield the key.
     */
    public String toString() {
        return super.toString().toLowerCase();
    }

}
