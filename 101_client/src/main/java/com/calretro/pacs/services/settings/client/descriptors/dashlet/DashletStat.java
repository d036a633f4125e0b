/*
 * Describes a statistics dashlet: which statistic it shows (StatType), how it is drawn (Display),
 * how much history it keeps and how often it refreshes. A static map lists, for each statistic,
 * the display names it allows, spelled like Display.toString values. The statistic type also feeds
 * DashletBase.getRecFileName, and getParameters emits the common layout entries plus refresh time,
 * history length and display type.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import com.calretro.pacs.services.settings.client.descriptors.dashlet.editor.DashletParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// this dashlet has refresh capabilities
public class DashletStat extends DashletBaseRefresh implements Serializable {

    // display types available for each statistic type
    public static Map<StatType, List<String>> StatType_Displays = createMap();
    
    /**
     * Builds a new list for each key, so entries never share a list; NONE and TEST map to empty
     * lists, so no display is offered for them, and DISC_SPACE is the only entry allowing column.
     */
    private static Map<StatType, List<String>> createMap() {
        Map<StatType, List<String>> ret = new HashMap();

        List<String> list = new ArrayList<String>();
        ret.put(StatType.NONE, list);

        list  = new ArrayList<String>();
        list.add("roll");
        list.add("pie");
        ret.put(StatType.CPU_USAGE, list);

        list  = new ArrayList<String>();
        list.add("pie");
        list.add("table");
        ret.put(StatType.TASKS_INFO, list);

        list = new ArrayList<String>();
        list.add("roll");
        list.add("pie");
        ret.put(StatType.MEMORY_USAGE, list);

        list  = new ArrayList<String>();
        list.add("roll");
        ret.put(StatType.OBJECTS_PER_HOUR, list);

        list = new ArrayList<String>();
        list.add("column");
        list.add("pie");
        list.add("table");
        ret.put(StatType.DISC_SPACE, list);

        list = new ArrayList<String>();
        list.add("table");
        ret.put(StatType.SERVER_STATUS, list);

        list = new ArrayList<String>();
        list.add("table");
        ret.put(StatType.USERS, list);

        list = new ArrayList<String>();
        ret.put(StatType.TEST, list);

        return ret;
    }
    private Type contentType = Type.STAT;
    private Display display;
    private StatType stattype;
    /**
     * Defaults to 0 until setHistoryLength is called; this is separate from the 25 default in
     * DashletMessages.
     */
    private int historyLength;

    public enum Properties {

        CAPTION,
        HISTORY_LENGTH,
        REFRESH_TIME,
        DASHLET_TYPE,
        VISIBLE,
        POS_X,
        POS_Y,
        SIZE_X,
        SIZE_Y,
        Z,
        STAT_TYPE,
        DISPLAY_TYPE;

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }

    /**
     * The lowercase toString values are how these names appear in file names and keys, for example
     * CPU_USAGE becomes cpu_usage.
     */
    public enum StatType {

        TEST,
        NONE,
        TASKS_INFO,
        CPU_USAGE,
        MEMORY_USAGE,
        OBJECTS_PER_HOUR,
        DISC_SPACE,
        SERVER_STATUS,
        USERS;

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }

    public enum Display {

        NONE,
        ROLL,
        COLUMN,
        PIE,
        TABLE;

        /**
         * Returns the lowercase constant name, for example ROLL gives roll, which is the same
         * result toString gives.
         */
        public String display() {
            String ret = super.toString().toLowerCase();
            ret.replaceAll("_", " ");
            return ret;
        }

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }

        /**
         * Maps to fixed codes that do not follow declaration order: COLUMN is declared before PIE,
         * but PIE gives 1 and COLUMN 2, so ordinal() cannot stand in for this method; NONE gives
         * -1.
         */
        public int toInt() {
            switch (this) {
                case NONE:
                    return -1;
                case ROLL:
                    return 0;
                case PIE:
                    return 1;
                case COLUMN:
                    return 2;
                case TABLE:
                    return 3;

                // Not reached for the five current constants; it lets the switch compile as a
                // complete return path and yields -1, like NONE.
                default:
                    return -1;
            }
        }
    }

    /**
     * Read by DashletBase.getRecFileName, which appends its lowercase name; after
     * setContentType(Type.STAT) with caption My Panel and CPU_USAGE, the name becomes
     * STAT_cpu_usage_My_Panel.rec, and a null stat type there throws NullPointerException.
     */
    public StatType getStatType() {
        return stattype;
    }

    public void setStatType(StatType stattype) {
        this.stattype = stattype;
    }

    /**
     *
     * @return the contentType
     */
    @Override
    public Type getContentType() {
        return contentType;
    }

    public static Type getType() {
        return Type.STAT;
    }

    /**
     * @return the historyLength
     */
    public int getHistoryLength() {
        return historyLength;
    }

    /**
     * @param historyLength the historyLength to set
     */
    public void setHistoryLength(int historyLength) {
        this.historyLength = historyLength;
    }

    public Display getDisplay() {
        return display;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    @Override
    public void getParameters(List<DashletParameter> list) {
        list.add(new DashletParameter(DashletBase.Properties.TAB.toString(), null, getTab() + "", null));
        list.add(new DashletParameter(Properties.CAPTION.toString(), null, getCaption(), null));
        list.add(new DashletParameter(DashletBase.Properties.GROUP_POS.toString(), null, getGroupPos() + "", null));
        list.add(new DashletParameter(DashletBase.Properties.GROUP.toString(), null, getGroup() == null ? "" : getGroup(), null));
        list.add(new DashletParameter(Properties.VISIBLE.toString(), null, isVisible() + "", null));
        list.add(new DashletParameter(Properties.POS_X.toString(), null, getPosition().getX() + "", null));
        list.add(new DashletParameter(Properties.POS_Y.toString(), null, getPosition().getY() + "", null));
        list.add(new DashletParameter(Properties.SIZE_X.toString(), null, getSize().getX() + "", null));
        list.add(new DashletParameter(Properties.SIZE_Y.toString(), null, getSize().getY() + "", null));

        list.add(new DashletParameter(Properties.REFRESH_TIME.toString(), null, getRefreshTime() + "", null));
        list.add(new DashletParameter(Properties.HISTORY_LENGTH.toString(), null, historyLength + "", null));



        // A display must be set before this call, since a null display throws NullPointerException
        // here; the value is lowercase, for example pie.
        list.add(new DashletParameter(Properties.DISPLAY_TYPE.toString(), null, display.toString(), null));

    }
}
