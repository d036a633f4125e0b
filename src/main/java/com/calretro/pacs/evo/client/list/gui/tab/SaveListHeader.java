/*
 * A sortable header cell that offers a drop-down of saved lists for one list type and applies the
 * one picked. Clicking the header toggles a popup built on first use around a SaveListBase, which
 * calls back into selectList. A picked worklist opens as a tab in WorklistPanel; any other type
 * reloads the list provider. A domain change drops the popup and invalidates the cached lists, so
 * the next click rebuilds them. With no provider given, a worklist header uses the selected
 * worklist tab's panel as its provider.
 */
package com.calretro.pacs.evo.client.list.gui.tab;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.SaveLoadList;
import com.calretro.pacs.evo.client.list.gui.tab.list.SaveListBase;
import com.calretro.pacs.evo.client.list.gui.tab.list.SaveListItem;
import com.calretro.pacs.evo.client.list.gui.top.sort.SortCell;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.PopupPanelSmart;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DomainChangedEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

public class SaveListHeader extends SortCell {

    /**
     * Null until the first showPopup and again after domainChanged; while null, a click opens
     * rather than closes.
     */
    private PopupPanelSmart popup;

    private SaveListBase lists;
    private ImageButton bDown;

    private final ListType listType;
    private final SaveLoadList listProvider;


    public SaveListHeader(SaveLoadList listProvider, ListType listType, String name) {
        super(name);

        this.listType = listType;
        this.listProvider = listProvider;

        addStyleName("epserv-ListTitle");

        addDomHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                if (popup != null && popup.isAttached()) {
                    close();
                } else {
                    showPopup();
                }
            }
        }, ClickEvent.getType());

        bDown = new ImageButton(ImageButtonType.FILTER_DOWN, Messages.INSTANCE.BUTTON_DETAILS());

        add(bDown);

        // Saved lists from the old domain must not be offered after a domain change, so the popup
        // is discarded and the lists invalidated.
        App.getInstance().getPirosBox().addEventHandler(EventType.DOMAIN_CHANGED, new EventHandler<DomainChangedEvent>() {
            @Override
            public void handleEvent(DomainChangedEvent event) throws UnableToReceiveException {
                domainChanged();
            }
        });
    }


    public void showPopup() {
        if (popup == null) {
            popup = new PopupPanelSmart(true);
            popup.setAutoHideEnabled(true);
            // Clicks on the header or its down button do not auto-hide the popup, so the click
            // handler still sees it attached and closes it instead of hiding and then reopening
            // it.
            popup.addAutoHidePartner(getElement());
            popup.addAutoHidePartner(bDown.getElement());


            popup.setStyleName("epserv-worklist-popup");

            popup.setWidget(lists = new SaveListBase(this));
        }
        // Runs on every show, not only when the popup is built, so a reused popup can pick up
        // newly saved lists.
        lists.reloadListIfNeeded();

        ListElem lastList = null;
        if (getListProvider() != null) {
            lastList = getListProvider().getLastList();
        }

        if (lastList != null) {
            lists.setListName(lastList.getName());
        }
        lists.removeAllHover();

        popup.showRelative(this);
    }

    public void close() {
        if (popup != null) {
            popup.hide();
        }
    }


    /**
     * Resolved again on each call: the provider from the constructor if there is one, else for
     * WORKLIST the base panel of the tab selected at that moment, else null.
     */
    public SaveLoadList getListProvider() {
        if (listProvider != null) {
            return listProvider;
        }
        if (ListType.WORKLIST.equals(getListType())) {
            return WorklistPanel.getActBasePanel();
        } else {
            return null;
        }
    }


    public ListType getListType() {
        return listType;
    }

    /**
     * Only the provider passed to the constructor is told; the worklist fallback of
     * getListProvider is not used here.
     */
    public void setLastLoadedListName(String fqName) {
        if (listProvider != null) {
            listProvider.setLastLoadedListName(fqName);
        }
    }

    /**
     * A worklist opens as a new tab, or reselects an open saved tab with the same full name, with
     * total -1, which the tab shows as ?. Other types fetch the domain element by full name and
     * reload the fixed provider; without a provider the pick has no effect.
     */
    public void selectList(SaveListItem listItem) {
        if (ListType.WORKLIST.equals(listType)) {
            WorklistPanel.getWorklistPanel().addWorklist(listItem, listItem.getFqName(), -1, true);
        } else {
            ListElem listElem = DomainWorklist.getDomainElem(listType, listItem.getFqName());
            if (listProvider != null) {
                listProvider.setLastLoadedListName(listItem.getFqName());
                listProvider.refreshList(listElem, true);
            }
        }
    }

    public void invalidate() {
        if (this.lists != null) {
            this.lists.invalidate();
        }
    }

    public SaveListBase getLists() {
        return lists;
    }

    /**
     * Hiding and then nulling the popup makes showPopup build a new one with a fresh SaveListBase.
     */
    public void domainChanged() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }

        invalidate();
    }

    public ListElem getListElem() {
        SaveLoadList lp = getListProvider();
        if (lp != null) {
            return lp.getListElem();
        } else {
            return null;
        }
    }
}
