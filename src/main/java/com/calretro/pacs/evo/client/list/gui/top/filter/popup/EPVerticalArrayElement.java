/*
 * One row of a vertical filter list. It is a dock panel with an add button on the left, a delete
 * button on the right and the wrapped sub-filter in the centre. The buttons report this row back
 * to the owning EPFilterVerticalArray, which inserts a row after it or removes it. Focus, data and
 * enabling are forwarded to the sub-filter.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.DockPanel;

public class EPVerticalArrayElement<T extends FilterData> extends DockPanel {

    private EPFilter<T> item;

    public EPVerticalArrayElement(EPFilter<T> item, final EPFilterVerticalArray<T, ?> array) {
        this.item = item;
        final ImageButton delete = new ImageButton(ImageButtonType.DELETE, Messages.INSTANCE.BUTTON_DELETE());
        final ImageButton increment = new ImageButton(ImageButtonType.INCREMENT, Messages.INSTANCE.BUTTON_ADD());
        add(increment, DockPanel.WEST);
        add(delete, DockPanel.EAST);

        // If adding the sub-filter fails, the error is printed and swallowed, and the row is left
        // with only its two buttons.
        try {
            add(this.item, DockPanel.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        increment.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                array.onClickIncrement(EPVerticalArrayElement.this);
            }
        });
        delete.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                array.onClickDelete(EPVerticalArrayElement.this);
            }
        });
        setCellWidth(increment, "16px");
        setCellWidth(delete, "16px");
    }

    public void setFocus() {
        item.setFocus();
    }

    public EPFilter<?> getItem() {
        return item;
    }

    public T getFilterData() {
        return item.getFilterData();
    }

    public void setEnabled(boolean enabled) {
        item.setEnabled(enabled);
    }

    /**
     * Overrides the panel's clear so the row keeps its widgets and only its filter is reset to
     * null. EPFilterVerticalArray.onClickDelete relies on this to empty the last remaining row.
     */
    @Override
    public void clear() {
        item.setFilter(null);
    }
}
