/*
 * Shows the saved lists of one list type as a FlowPanel of items, rebuilt from the domain cache by
 * fillFromDomain. Stored lists come first, in the order the comparator gives, and the built-in
 * defaults are added after them. An entry is skipped when its short name was already added, so the
 * first list with a given name wins. Worklists get SaveWorkListItem entries and all other types
 * get SaveListItem entries. The needReload flag is set from outside and cleared after each
 * rebuild.
 */
package com.calretro.pacs.evo.client.list.gui.tab.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.tab.SaveListHeader;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.EvoDefaults;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SaveListBox extends FlowPanel {

    /**
     * Passed to every Debug.console call in fillFromDomain.
     */
    private static final boolean debug = false;
    private ListType listType;
    private SaveListHeader header;
    private boolean needReload = false;

    public SaveListBox(SaveListHeader header) {
        listType = header.getListType();
        this.header = header;
        setStyleName("SavedListSelector");
    }

    public void fillFromDomain() {

        // Worklist items have their controls removed before clear() detaches all children.
        for (Widget widget : getChildren()) {
            if (widget instanceof SaveWorkListItem) {
                ((SaveWorkListItem) widget).removeControls();
            }
        }

        clear();

        // Tracks short names, not full keys: if owners u1 and u2 both have "Daily", only the first
        // one in comparator order is shown, and a stored list named like a default hides that
        // default.
        Set<String> addedItemName = new HashSet<String>();

        DomainWorklist domain = new DomainWorklist(listType).getFromDomain();
        if(domain != null){
            for (ListItem<ListElem> li : domain.getListTypeForWorkList(new WorkListFilterComparator(), App.getInstance().getSession().getUser())) {
                ListElem listElem = li.getValue();
                // Temporary lists never appear in the box.
                if (!listElem.isTemporary()) {
                    String key = li.getKey();
                    String name = ListElem.getListNameFromFQN(key);

                    if (!addedItemName.contains(name)) {
                        Debug.console("SaveListBox.fillFromDomain ADD  " + name + " ("+listElem.getOwner()+"/"+listElem.getName()+")", debug);
                        addedItemName.add(name);
                        addItem(li.getKey(), listElem.hasDashlet());
                    } else {
                        Debug.console("SaveListBox.fillFromDomain SKIP " + name + " ("+listElem.getOwner()+"/"+listElem.getName()+")", debug);

                    }
                }
            }
        }

        // HERE we add the default non modifyable worklists!
        if (ListType.WORKLIST.equals(listType)) {

            // The shared default elements are changed in place on every rebuild: their hidden
            // fields are reset to an empty list and their owner is set to "@system".
            for (ListElem listElem : EvoDefaults.DEF_WORKLIST_ELEMS) {
                listElem.setHiddenFields(new ArrayList<String>());
                listElem.setOwner("@system");
                String key = "@system/" + listElem.getName();
                String name = listElem.getName();

                if (!addedItemName.contains(name)) {
                    Debug.console("SaveListBox.fillFromDomain ADD  " + name + " ("+listElem.getOwner()+"/"+listElem.getName()+") factory default", debug);
                    addedItemName.add(name);
                    addItem(key, listElem.hasDashlet());
                }
            }
        } else {
            // Other list types get a single "@system" default entry without a dashlet.
            String key = "@system/" + EvoDefaults.DEFAULT_LISTNAME;
            String name = EvoDefaults.DEFAULT_LISTNAME;

            if (!addedItemName.contains(name)) {
                Debug.console("SaveListBox.fillFromDomain ADD  " + name + " ("+key+") factory default", debug);
                addedItemName.add(name);
                addItem(key, false);
            }
        }

        needReload = false;
    }

    public void removeAllHover(){
        for(int i = 1; i < getWidgetCount(); i++){
            ((SaveListItem)getWidget(i)).removeStyleName("epserv-FilterListHover");
        }
    }

    /**
     * Linear search by fully qualified name; returns null when no item matches.
     */
    private SaveListItem getItem(String item) {
        for (Widget widget : getChildren()) {
            if (widget instanceof SaveListItem) {
                if (item.equals(((SaveListItem) widget).getFqName())) {
                    return (SaveListItem) widget;
                }
            }
        }

        return null;
    }

    public void addItem(String item) {
        addItem(item, false);
    }

    /**
     * Ignores a key that is already present, so repeated adds never duplicate an item; this check
     * uses the full key, unlike the short-name check in fillFromDomain.
     */
    public void addItem(String item, boolean hasDashlet) {
        SaveListItem existingItem = getItem(item);
        if (existingItem == null) {
            SaveListItem box = null;
            if (ListType.WORKLIST.equals(listType)) {
                box = new SaveWorkListItem(header, item, hasDashlet);
            } else {
                box = new SaveListItem(header, item);
            }

            add(box);
        }

    }

    /**
     * Counts every child widget.
     */
    public int getItemCount() {
        return getWidgetCount();
    }

    public boolean isNeedReload() {
        return needReload;
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    public ListType getListType() {
        return listType;
    }

    /**
     * Affects only later fillFromDomain and addItem calls; items already shown keep their type.
     */
    public void setListType(ListType listType) {
        this.listType = listType;
    }
}
