/*
 * A yes/no filter built from two checkbox-style toggle buttons, each shown beside its label, of
 * which at most one stays down. A click that would leave both down releases the other one, then
 * reports the change. Releasing the only pressed button leaves neither down, which means no
 * filter. getFilterData turns the button states into a FilterBoolean or null, and setFilter turns
 * one back into button states.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.evo.shared.types.filter.FilterBoolean;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HasAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.VerticalPanel;

public class EPFilterBoolean extends EPFilter<FilterBoolean> {

    protected ImageButtonToggle bRadioTrue = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
    protected ImageButtonToggle bRadioFalse = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
    /** Whether an empty value may be searched for besides true and false. */
    private boolean filterEmpty = true;

    public EPFilterBoolean(final ChangeHandler changeFilter, String textTrue, String textFalse) {
        super(changeFilter);
        final VerticalPanel panel = new VerticalPanel();

        panel.add(getCheckLine(bRadioTrue, textTrue));
        panel.add(getCheckLine(bRadioFalse, textFalse));

        // If both buttons end up down, the false button is released, so at most one stays set, and
        // the change is reported in either case.
        bRadioTrue.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if (bRadioTrue.isDown() && bRadioFalse.isDown()) {
                    bRadioFalse.setDown(false);
                }
                changeValue();
            }
        });

        // Mirror of the true-button handler: the true button is released if both are down.
        bRadioFalse.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if (bRadioFalse.isDown() && bRadioTrue.isDown()) {
                    bRadioTrue.setDown(false);
                }
                changeValue();
            }
        });

        panel.setStyleName("epserv-worklist-popup-filter-RelRadioText");
        initWidget(panel);
    }

    /**
     * Builds one row with the button and then its label, both docked west, and the label centred
     * vertically beside the button.
     */
    private Panel getCheckLine(ImageButtonToggle button, String text) {
        DockPanel panel = new DockPanel();


        panel.add(button, DockPanel.WEST);
        Label label = new Label(text);
        panel.add(label, DockPanel.WEST);
        panel.setCellVerticalAlignment(label, HasAlignment.ALIGN_MIDDLE);
        panel.addStyleName("FlexRow");
        label.addStyleName("middle");
        return panel;
    }

    /**
     * Whether the filter may also search for an empty value; the two check lines offer true and
     * false only.
     */
    public void setFilterEmpty(boolean filterEmpty) {
        this.filterEmpty = filterEmpty;
    }

    public void setFilter(FilterBoolean filterData) {
        // Null data, or data whose isNull is true, clears both buttons. Otherwise exactly one goes
        // down, for example getBoolean true presses only the true button.
        boolean notNull = (filterData != null && !filterData.isNull());
        bRadioTrue.setDown(notNull && filterData.getBoolean());
        bRadioFalse.setDown(notNull && !filterData.getBoolean());
    }

    public void setInitFilter(String value) {
        // The string is turned into a FilterBoolean by its constructor, so an init string and
        // setFilter take the same path.
        setFilter(new FilterBoolean(value));
    }

    public FilterBoolean getFilterData() {
        // Neither button down gives null, and so a null filter value. Otherwise only the true
        // button's state is read, so with only the false button down this yields
        // FilterBoolean(false).
        return (!bRadioTrue.isDown() && !bRadioFalse.isDown()) ? null
                : new FilterBoolean(bRadioTrue.isDown());
    }

    public void setFocus() {
        // Focus always goes to the true button.
        bRadioTrue.setFocus(true);
    }

    public void setEnabled(boolean enabled) {
        bRadioTrue.setEnabled(enabled);
        bRadioFalse.setEnabled(enabled);
    }

    public void deselect() {
        // Clears both buttons without calling changeValue, so the change handler is not told.
        bRadioTrue.setDown(false);
        bRadioFalse.setDown(false);
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        // The handler goes on both buttons, but only the false button's registration is returned,
        // so removing it detaches the handler from that button alone.
        bRadioTrue.addFocusHandler(handler);
        return bRadioFalse.addFocusHandler(handler);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        // Same as addFocusHandler: only the false button's registration is returned.
        bRadioTrue.addBlurHandler(handler);
        return bRadioFalse.addBlurHandler(handler);
    }
}
