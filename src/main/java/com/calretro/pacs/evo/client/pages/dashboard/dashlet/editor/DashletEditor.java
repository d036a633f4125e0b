/*
 * Static helpers for the dashlet editor: they turn dashlet types, stat types and display labels
 * into localized text, list the display choices each stat type offers, and pick the editor panel
 * class that matches a dashlet descriptor. Localization goes through Messages.INSTANCE, and the
 * choice lists pair the value sent to the server with the text shown to the user. The two
 * getEditor overloads map descriptors to panels the same way; one builds the panel from a bare
 * descriptor, the other from live dashlet content.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStatTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTypeEnum;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletGenericTable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletLogViewer;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMessages;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMonitorData;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletStat;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTwitter;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletVersion;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWebpage;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklist;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DashletEditor
{
    /**
     * Where an editor is shown; EditorPanel uses it to decide which lines to build. DASHBOARD gets
     * the modify header and a tab drop-down, the other places get caption, visibility and size,
     * and PREFERENCES also gets a read-only type line. Only CREATION writes caption, visibility
     * and size back into the descriptor on save.
     */
    public static enum EditorPlace
    {
        DASHBOARD,
        CREATION,
        PREFERENCES
    }

    /**
     * Options for the dotcom drop-down, in the fixed order off, exp, sel, where each key is the
     * value stored on the server. A new list is built on each call, so a caller may change it
     * freely.
     */
    public static List<Map.Entry<String, String>> getDotcomDropdownTypes()
    {
        List<Map.Entry<String, String>> ret = new ArrayList<Map.Entry<String, String>>();

        //returns server value, localized value
        ret.add(new AbstractMap.SimpleEntry("off", Messages.INSTANCE.DASH_SETTINGS_DOTCOM_OFF()));
        ret.add(new AbstractMap.SimpleEntry("exp", Messages.INSTANCE.DASH_SETTINGS_DOTCOM_EXP()));
        ret.add(new AbstractMap.SimpleEntry("sel", Messages.INSTANCE.DASH_SETTINGS_DOTCOM_SEL()));

        return ret;
    }


    /**
     * Maps a dashlet type to its caption in the type chooser. EMPTY yields an empty string, and
     * any enum constant without a case falls through to the fixed fallback text after the switch.
     * A null type throws NullPointerException at the switch.
     */
    public static String localizeDashletType(DashletTypeEnum t)
    {
        switch (t)
        {
            case EMPTY:
                return "";
            case GENERIC_TABLE:
                return Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_GENTABLE();
            case WORKLIST:
                return Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_WORKLIST();
            case TWITTER:
                return Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_TWITTER();
            case WEBPAGE:
                return Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_WEBPAGE();
            case STAT:
                return Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_STAT();
            case MESSAGES:
                return Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_MESSAGES();
            case LOGVIEWER:
                return Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_LOGVIEWER();
            case MONITOR:
                return Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_MONITOR();
        }

        return "Error: localization failed";
    }


    /**
     * Same pattern for stat types: NONE gives an empty string, constants without a case get the
     * fallback text, and a null argument throws at the switch.
     */
    public static String localizeStatType(DashletStatTypeEnum st)
    {
        switch (st)
        {
            case NONE:
                return "";
            case CPU_USAGE:
                return Messages.INSTANCE.DASHBOARD_SELECT_STAT_CPU();
            case DISC_SPACE:
                return Messages.INSTANCE.DASHBOARD_SELECT_STAT_DISK();
            case MEMORY_USAGE:
                return Messages.INSTANCE.DASHBOARD_SELECT_STAT_MEMORY();
            case SERVER_STATUS:
                return Messages.INSTANCE.DASHBOARD_SELECT_STAT_SERVERSTATUS();
            case TASKS_INFO:
                return Messages.INSTANCE.DASHBOARD_SELECT_STAT_TASKS();
            case USERS:
                return Messages.INSTANCE.DASHBOARD_SELECT_STAT_USERS();
        }

        return "Error: localization failed";
    }

    /**
     * Localizes a display-type key used by getDisplayTypesForStatType. A key other than roll, pie,
     * table or column is logged to the debug console and returned unchanged, so "bar" comes back
     * as "bar". A null key throws NullPointerException, because a string switch calls hashCode.
     */
    public static String localizeLabel(String l)
    {
        switch(l)
        {
            case "roll":
                return Messages.INSTANCE.DASHLET_DISPLAY_PROGRESS();
            case "pie":
                return Messages.INSTANCE.DASHLET_DISPLAY_PIE();
            case "table":
                return Messages.INSTANCE.DASHLET_DISPLAY_TABLE();
            case "column":
                return Messages.INSTANCE.DASHLET_DISPLAY_COLUMN();
        }

        Debug.console("Warning: not recognized label");
        return l;
    }

    /**
     * Lists the display types a stat type can be shown with, as (key, localized label) pairs in
     * the order they are offered. For DISC_SPACE the result is column, pie, table. NONE and any
     * type without a case return an empty list, so callers must cope with having no choices.
     */
    public static List<Map.Entry<String, String>> getDisplayTypesForStatType(DashletStatTypeEnum st)
    {
        List<Map.Entry<String, String>> ret = new ArrayList<Map.Entry<String, String>>();

        switch (st)
        {
            case CPU_USAGE:
                ret.add(new AbstractMap.SimpleEntry("roll", localizeLabel("roll")));
                ret.add(new AbstractMap.SimpleEntry("pie", localizeLabel("pie")));
                break;

            case DISC_SPACE:
                ret.add(new AbstractMap.SimpleEntry("column", localizeLabel("column")));
                ret.add(new AbstractMap.SimpleEntry("pie", localizeLabel("pie")));
                ret.add(new AbstractMap.SimpleEntry("table", localizeLabel("table")));
                break;

            case MEMORY_USAGE:
                ret.add(new AbstractMap.SimpleEntry("roll", localizeLabel("roll")));
                ret.add(new AbstractMap.SimpleEntry("pie", localizeLabel("pie")));
                break;

            case SERVER_STATUS:
                ret.add(new AbstractMap.SimpleEntry("table", localizeLabel("table")));
                break;

            case TASKS_INFO:
                ret.add(new AbstractMap.SimpleEntry("pie", localizeLabel("pie")));
                ret.add(new AbstractMap.SimpleEntry("table", localizeLabel("table")));
                break;

            case USERS:
                ret.add(new AbstractMap.SimpleEntry("table", localizeLabel("table")));
                break;

            case OBJECTS_PER_HOUR:
                ret.add(new AbstractMap.SimpleEntry("roll", localizeLabel("roll")));
                break;
        }

        return ret;
    }


    /**
     * Picks the editor panel for a descriptor by testing its class in a fixed order and returning
     * the first match; if one descriptor class extends another, the earlier test wins. Returns
     * null when no tested class matches. A panel built here gets a null baseContent.
     */
    public  static EditorPanel getEditor(App app, DashletBase base,EditorPlace place)
    {
        if(base instanceof DashletTwitter)
            return new EditorPanelTwitter(app,base,place);
        if(base instanceof DashletWebpage)
            return new EditorPanelWebpage(app,base,place);
        if(base instanceof DashletMessages)
            return new EditorPanelMessages(app,base,place);
        if(base instanceof DashletGenericTable)
            return new EditorPanelGenericTable(app,base,place);
        if(base instanceof DashletStat)
        {
            DashletStat stat = (DashletStat)base;
            // A stat that reports both dotcom flags gets the drop-down target editor, because
            // isDotcomDropdownType is tested first. Only stats with neither flag get the generic
            // stat editor.
            if(stat.isDotcomDropdownType())
                return new EditorPanelDotcomTarget(app, base, place);
            else if(stat.isDotcomType())
                return new EditorPanelDotcomBool(app, base, place);
            else
                return new EditorPanelStat(app,base,place);
        }
        if(base instanceof DashletWorklist)
            return new EditorPanelWorklist(app,base,place);
        // The log viewer, monitor and version panels are built without the App reference.
        if(base instanceof DashletLogViewer)
            return new EditorPanelLogViewer(base,place);
        if(base instanceof DashletMonitorData)
            return new EditorPanelMonitor(base,place);
        if(base instanceof DashletVersion)
            return new EditorPanelVersion(base,place);
        return null;
    }

    /**
     * Same class-to-panel mapping as the overload above, but each panel receives the
     * DashletContent, and the descriptor is read from it. A DASHBOARD-place editor needs this
     * overload, because its save moves the content's window and its save button refreshes the
     * content.
     */
    public static EditorPanel getEditor(App app, DashletContent baseContent,EditorPlace place)
    {
        DashletBase base = baseContent.getDashletBase();

        if(base instanceof DashletTwitter)
            return new EditorPanelTwitter(app,baseContent,place);
        if(base instanceof DashletWebpage)
            return new EditorPanelWebpage(app,baseContent,place);
        if(base instanceof DashletMessages)
            return new EditorPanelMessages(app,baseContent,place);
        if(base instanceof DashletGenericTable)
            return new EditorPanelGenericTable(app,baseContent,place);
        if(base instanceof DashletStat)
        {
            DashletStat stat = (DashletStat)base;
            if(stat.isDotcomDropdownType())
                return new EditorPanelDotcomTarget(app, baseContent, place);
            else if(stat.isDotcomType())
                return new EditorPanelDotcomBool(app, baseContent, place);
            else
                return new EditorPanelStat(app,baseContent,place);
        }
        if(base instanceof DashletWorklist)
            return new EditorPanelWorklist(app,baseContent,place);
        if(base instanceof DashletLogViewer)
            return new EditorPanelLogViewer(baseContent,place);
        if(base instanceof DashletMonitorData)
            return new EditorPanelMonitor(baseContent,place);
        if(base instanceof DashletVersion)
            return new EditorPanelVersion(baseContent,place);
        return null;
    }
}
