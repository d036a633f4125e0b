/*
 * Describes a worklist dashlet that refreshes on a timer and holds the worklists it shows as owner
 * and name pairs. The list is kept by reference from setListNames and read whole or by index.
 * getParameters emits only the nine common layout entries.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

import com.calretro.pacs.services.settings.client.descriptors.dashlet.editor.DashletParameter;

import java.io.Serializable;
import java.util.List;

// this dashlet has refresh capabilities
public class DashletWorklist extends DashletBaseRefresh implements Serializable {

    /**
     * Shadows the base field, so getContentType returns WORKLIST whatever setContentType stored.
     */
    private Type contentType = DashletBase.Type.WORKLIST;



    public enum Properties {

        CAPTION,
        REFRESH_TIME,
        DASHLET_TYPE,
        VISIBLE,
        POS_X,
        POS_Y,
        SIZE_X,
        SIZE_Y,

        WORKLIST_NAME;
        

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }

    /**
     * Null until setListNames runs, so before then getListName throws NullPointerException and
     * getListNames returns null.
     */
    private List<DashletWorklistElement> listNames;

    /**
     * @param index the index of the list
     */
    public DashletWorklistElement getListName(int index) {
        // The index is zero-based; an index outside 0 to size minus 1 throws
        // IndexOutOfBoundsException from the list.
        return listNames.get(index);
    }

    /**
     * @param names the listnames to set
     */
    public void setListNames(List<DashletWorklistElement> names) {
        // Stores the caller's list itself, so later changes the caller makes to it show up here.
        listNames = names;
    }

    public List<DashletWorklistElement> getListNames() {
        return listNames;
    }



    public static Type getType() {
        return DashletBase.Type.WORKLIST;
    }

    /**
     *
     * @return the contentType
     */
    @Override
    public Type getContentType() {
        return contentType;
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

    }
}
