/*
 * A popup for editing one filter box. It picks a filter editor from the column's type and shows it
 * with a live text summary of the value. It closes with apply, cancel or delete. The popup passes
 * itself to the editor as its ChangeHandler, so edits call onChange to refresh the summary, and
 * editors can reach the filter box through it. Closing writes the result into the FilterBox or
 * removes the box, and hiding also discards a box still marked as new and empty.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.eptypes.string.EPTypePN;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterBox;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlFiltertype;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedStringOrName;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.PopupPanelSmart;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

public class PopupWindow extends PopupPanelSmart
        implements ChangeHandler {

    private final static DebugLogEnum debugLogger = DebugLogEnum.PopupWindow;

    /**
     * Says how the popup was closed; close uses it to decide what happens to the filter box.
     */
    public enum ExitOper {
        APPLY, CANCEL, DELETE
    }

    private FilterBox filterBox;
    private EPFilter<FilterData> popupContent;
    private Label filterValue;
    /**
     * Must be set before init runs, because init reads it when building the button bar. When
     * false, no cancel button exists, but Escape still closes with CANCEL.
     */
    private boolean hasCancel = true;

    public PopupWindow(FilterBox filterBox, String colId, String condition, boolean hasCancel) {
        this.filterBox = filterBox;
        this.hasCancel = hasCancel;
        init(colId, condition);
    }

    /**
     * Person-name columns are the exception. If the condition has no pnfilter type and the
     * column's person-name filter setting is effectively FALSE, a plain string filter is used. If
     * there is no pnfilter type otherwise, a person-name type on a string-or-name base gives a
     * combined search and select filter. If pnfilter is present, the column's own type is kept.
     */
    private EPFilter<FilterData> choosePopupContent(String colId, String condition) {
        EPType colidType = EPType.getTypeFor(colId);
        debugLogger.console("Filter: planning to create EPType " + colidType.getClass().getSimpleName()
                + " for colid=" + colId + " and condition=" + condition);
        if (colidType instanceof EPTypePN) { //vyjimka - personame EPType pro filtraci
            ColIdElem elem = DomainColId.getDomainElem(colId);
            boolean isPNFilter = FilterXmlData.hasFilterType(FilterXmlFiltertype.pnfilter, condition);
            boolean isUsePNFilterFalse = UsePersonNameFilterEnum.FALSE.equals(elem.getUsePersonNameFilter().getEffectiveValue());
            if (!isPNFilter && isUsePNFilterFalse) {
                colidType = new EPType(new EPTypeSharedString());
                debugLogger.console("Filter: EPTypePN but pnfilter==false AND UsePNFilterIsFalse==true: create general type for search filter");
            } else if (!isPNFilter) {
                colidType = new EPTypePN(new EPTypeSharedStringOrName(), elem.getUsePersonNameFilter());
                debugLogger.console("Filter: EPTypePN but pnfilter==false: create custom search+select filter");
            }
        }
        // The popup is passed as the editor's change handler, which sends the editor's edits to
        // onChange.
        return (EPFilter<FilterData>) colidType.getFilter(this);
    }

    private void init(String colId, String condition) {
        Label filterValueLabel;
        FlowPanel holder = new FlowPanel();
        FlowPanel filterValueWrapper = new FlowPanel();
        filterValueLabel = new Label(Messages.INSTANCE.FILTER_POPUP_FILTER_VALUE());

        filterValue = new Label();

        FlowPanel buttons = new FlowPanel();
        ImageButton applyButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_APPLY(), new ClickHandler() {
            public void onClick(ClickEvent clickEvent) {
                close(ExitOper.APPLY);
            }
        });
        applyButton.addStyleName("filter");
        ImageButton cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), new ClickHandler() {
            public void onClick(ClickEvent clickEvent) {
                close(ExitOper.CANCEL);
            }
        });
        cancelButton.addStyleName("filter");
        ImageButton deleteButton = new ImageButton(ImageButtonType.DELETE, Messages.INSTANCE.BUTTON_DELETE(), new ClickHandler() {
            public void onClick(ClickEvent clickEvent) {
                close(ExitOper.DELETE);
            }
        });
        // Built after the buttons, but placed between the value summary and the button bar further
        // down.
        popupContent = choosePopupContent(colId, condition);

        holder.setStyleName("Holder");
        setStyleName("epserv-worklist-popup PopupShadow");
        addStyleName("filter");
        buttons.addStyleName("ButtonBar");
        deleteButton.addStyleName("filter");
        filterValue.setStyleName("Value");
        filterValueWrapper.setStyleName("FilterValueWrapper");

        buttons.add(deleteButton);
        if (hasCancel) {
            buttons.add(cancelButton);
        }
        buttons.add(applyButton);

        filterValueWrapper.add(filterValueLabel);
        filterValueWrapper.add(filterValue);

        holder.add(filterValueWrapper);
        holder.add(popupContent);
        holder.add(buttons);

        setWidget(holder);
    }

    /**
     * The popup is shown next to the filter box first. onChange(null) then fills the summary from
     * the current content, and only after that does focus move into the editor.
     */
    public void showPanel() {
        showRelative(filterBox);
        onChange(null);
        popupContent.setFocus();
    }

    /**
     * Forwards straight to the editor; the summary label is updated only when onChange runs.
     */
    public void setFilter(FilterData filterData) {
        popupContent.setFilter(filterData);
    }

    public void setInitFilter(String value) {
        popupContent.setInitFilter(value);
    }

    /**
     * The answer comes from the editor that choosePopupContent picked.
     */
    public boolean isInitAsync() {
        return popupContent.isInitAsync();
    }

    /**
     * Metoda vraci data z filtru v popup okne.
     *
     * @return FilterData
     * @see FilterData
     */
    public FilterData getFilter() {
        return popupContent.getFilterData();
    }

    /**
     * Metoda pro ziskani hodnoty aktivniho filteru.
     *
     * @return String
     */
    public String getFilterValue() {
        return popupContent.getFilterValue();
    }

    /**
     * Previews native events while the popup is open. Only key-down Enter and Escape are acted on;
     * other keys pass through after the superclass has handled them.
     */
    @Override
    protected void onPreviewNativeEvent(Event.NativePreviewEvent event) {
        super.onPreviewNativeEvent(event);
        // Enter potvrdi, Escape zrusi filtr
        if (event.getTypeInt() == Event.ONKEYDOWN) {
            switch (event.getNativeEvent().getKeyCode()) {
                case KeyCodes.KEY_ENTER:
                    close(ExitOper.APPLY);
                    break;
                case KeyCodes.KEY_ESCAPE:
                    close(ExitOper.CANCEL);
                    break;
            }
        }
    }

    /**
     * APPLY and DELETE clear the box's new-empty flag before hiding, so hide(boolean) does not
     * discard the box a second time. CANCEL only hides, so a newly created box that is still
     * flagged empty is discarded there.
     */
    public void close(ExitOper oper) {
        switch (oper) {
            case APPLY:
                filterBox.setNewEmptyBox(false);
                filterBox.changeValuesFromPopup(getFilter());
                break;
            case DELETE:
                filterBox.setNewEmptyBox(false);
                filterBox.getParentPanel().deleteBox(filterBox);
                break;
        }
        hide();
    }

    /**
     * A box still flagged as new and empty was never applied, so it is removed here whatever the
     * value of autoClosed.
     */
    public void hide(boolean autoClosed) {
        super.hide(autoClosed);
        if (filterBox.isNewEmptyBox()) {
            filterBox.getParentPanel().deleteBox(filterBox, false); //zahozeni nove vytvoreneho, nepotvrzeneho filteru
        }
    }

    /**
     * Called with null from showPanel and with real events from the editor. The guard covers calls
     * made while popupContent is still unassigned.
     */
    public void onChange(ChangeEvent event) { //update filter value info popup okna
        if (popupContent == null) return; //obsah jeste neni vytvoren
        String text = popupContent.getFilterDisp();
        // A missing or operator-only summary is completed for display: null gives "empty", "NOT "
        // gives "NOT empty", "^" gives "^ empty" and "NOT ~" gives "NOT ~ empty".
        if (text == null) {
            text = "empty";
        } else if ("NOT ".equals(text)) {
            text = text + "empty";
        } else if ("^".equals(text) || "~".equals(text) || "NOT ^".equals(text) || "NOT ~".equals(text)) {
            text = text + " empty";
        }
        // The same text is set as the label's title, so it also appears as a tooltip.
        filterValue.setText(text);
        filterValue.setTitle(text);
    }

    public FilterBox getFilterBox() {
        return filterBox;
    }
}
