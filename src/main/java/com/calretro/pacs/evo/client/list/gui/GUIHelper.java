/*
 * Static helpers that place a widget in a GWT FlowPanel relative to another child or at an index,
 * plus a lookup that turns a column id into a display label. Each insert helper appends instead of
 * inserting when the target position would be past the last child.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

public class GUIHelper {


    /**
     * When after is null or is not a child of the panel, getWidgetIndex gives -1 and the new
     * widget goes first, or becomes the only child of an empty panel. When after is the last
     * child, for example index 2 of 3 children, the widget is appended.
     */
    public static void addWidgetToPanelAfter(FlowPanel panel, Widget wigdetToAdd, Widget after) {
        int actpos = -1;
        if (after != null) {
            actpos = panel.getWidgetIndex(after);
        }
        int wcount = panel.getWidgetCount();
        if (actpos == -1) {
            if (wcount == 0)
                panel.add(wigdetToAdd);
            else
                panel.insert(wigdetToAdd, 0);
        } else {
            if (actpos >= wcount - 1)
                panel.add(wigdetToAdd);
            else
                panel.insert(wigdetToAdd, actpos + 1);
        }
    }

    /**
     * A null or absent reference widget makes this method append to the end. That is the opposite
     * fallback from addWidgetToPanelAfter, which puts the widget first.
     */
    public static void addWidgetToPanelBefore(FlowPanel panel, Widget wigdetToAdd, Widget after) {
        int actpos = -1;
        if (after != null) {
            actpos = panel.getWidgetIndex(after);
        }
        if (actpos == -1) {
            panel.add(wigdetToAdd);
        } else {
            panel.insert(wigdetToAdd, actpos);
        }
    }

    /**
     * A position at or past the widget count appends, so pos 5 on a 3-child panel lands at index
     * 3. Any smaller pos goes straight to insert.
     */
    public static void addWidgetToPanelPos(FlowPanel panel, Widget wigdetToAdd, int pos) {
        int wcount = panel.getWidgetCount();
        if (pos >= wcount)
            panel.add(wigdetToAdd);
        else
            panel.insert(wigdetToAdd, pos);
    }


    /**
     * Falls back to the raw column id when the domain has no element for it.
     */
    public static String getLabel(String colId) {
        ColIdElem elem = DomainColId.getDomainElem(colId);
        if (elem != null)
            return elem.getFieldName();
        else {
            return colId;
        }
    }
}
