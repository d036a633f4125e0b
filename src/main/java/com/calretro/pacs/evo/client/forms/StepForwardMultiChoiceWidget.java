/*
 * Lets a user pick a subset of items by moving them between two checkbox lists: a selected list on
 * the left and a remaining list on the right. setValue loads every option into the remaining list.
 * setSelected or initializeSelected then checks the given values there and moves them across
 * through moveSelected, which is also what the arrow buttons call. Outside edit mode only the
 * read-only selected list and an edit button show, and switchMode toggles between the two modes.
 * Confirm stores the current selection in originalSelectedList as the new baseline, while cancel
 * rebuilds both lists from that baseline.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.forms.resources.Resources;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntryComparator;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StepForwardMultiChoiceWidget<T> extends ValueWidget<KeyValueList<String, T>>  {

    /**
     * Values of the selected list at the last initialize or confirm; resetToOriginal rebuilds both
     * lists from it.
     */
    protected List<T> originalSelectedList;
    protected MultiChoiceWidget<T> selectedItems;
    protected MultiChoiceWidget<T> remainingItems;
    protected HorizontalPanel base;

    protected TextWidget emptySelectedWidget;
    protected TextWidget emptyRemainingWidget;

    protected HorizontalPanel selectedHeader;
    protected BoolWidget checkAllSelectedCheckbox;

    protected HorizontalPanel remainingHeader;
    protected BoolWidget checkAllRemainingCheckbox;

    /**
     * Current mode, kept so moveSelected and setValue can refresh visibility through switchMode
     * without changing the mode.
     */
    protected boolean editMode;
    protected ImageButton editButton;

    protected VerticalPanel editButtonPanel;
    protected ImageButton leftToRightButton;
    protected ImageButton rightToLeftButton;
    protected ImageButton confirmButton;
    protected ImageButton cancelButton;

    public StepForwardMultiChoiceWidget(){
        Resources.INSTANCE.cssStepForwardMultiChoice().ensureInjected();

        originalSelectedList = new ArrayList<>();
        makeContents();
    }

    /**
     * Builds both list columns, the button column and the edit button, then wires the handlers.
     * switchMode(false) runs after initWidget, once every field it touches exists, so the widget
     * starts in view mode.
     */
    protected void makeContents(){
        VerticalPanel vpSelected = new VerticalPanel();
        selectedHeader = new HorizontalPanel();
        selectedHeader.addStyleName("ListHeader");
        selectedHeader.setWidth("100%");
        selectedHeader.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        Label selectedHeaderLabel = new Label(Messages.INSTANCE.STEPFORWARD_MULTICHOICE_SELECTED());
        selectedHeaderLabel.setStyleName("Caption");

        selectedHeader.add(selectedHeaderLabel);
        selectedHeader.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
        checkAllSelectedCheckbox = new BoolWidget();
        selectedHeader.add(checkAllSelectedCheckbox);
        vpSelected.add(selectedHeader);
        emptySelectedWidget = new TextWidget(Messages.INSTANCE.STEPFORWARD_MULTICHOICE_EMPTY());
        emptySelectedWidget.addStyleName("EmptyTextPlaceholder");
        emptySelectedWidget.setEnabled(false);
        vpSelected.add(emptySelectedWidget);
        selectedItems = new MultiChoiceWidget<>(true);
        vpSelected.add(selectedItems);

        VerticalPanel vpRemaining = new VerticalPanel();
        remainingHeader = new HorizontalPanel();
        remainingHeader.addStyleName("ListHeader");
        remainingHeader.setWidth("100%");
        remainingHeader.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        Label remaningHeaderLabel = new Label(Messages.INSTANCE.STEPFORWARD_MULTICHOICE_REMAINING());
        remaningHeaderLabel.setStyleName("Caption");
        remainingHeader.add(remaningHeaderLabel);
        remainingHeader.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
        checkAllRemainingCheckbox = new BoolWidget();
        remainingHeader.add(checkAllRemainingCheckbox);
        vpRemaining.add(remainingHeader);
        emptyRemainingWidget = new TextWidget(Messages.INSTANCE.STEPFORWARD_MULTICHOICE_EMPTY());
        emptyRemainingWidget.addStyleName("EmptyTextPlaceholder");
        emptyRemainingWidget.setEnabled(false);
        vpRemaining.add(emptyRemainingWidget);
        remainingItems = new MultiChoiceWidget<>(true);
        vpRemaining.add(remainingItems);

        editButton = new ImageButton(ImageButtonType.EDIT, Messages.INSTANCE.GENERIC_EDIT());
        editButtonPanel = new VerticalPanel();
        leftToRightButton = new ImageButton(ImageButtonType.ARROW_RIGHT, "Remove selected items");
        rightToLeftButton = new ImageButton(ImageButtonType.ARROW_LEFT, "Add selected items");
        confirmButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.CONFIRM());
        cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.ALT_TEXT_CANCEL());
        editButtonPanel.add(leftToRightButton);
        editButtonPanel.add(rightToLeftButton);
        editButtonPanel.add(confirmButton);
        editButtonPanel.add(cancelButton);

        base = new HorizontalPanel();
        base.setStyleName("StepForwardMultiChoiceWidget");
        // Each setVerticalAlignment call applies to the cell added next, so the two list columns
        // sit at the top while the button column and the edit button are centred.
        base.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        base.add(vpSelected);
        base.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        base.add(editButtonPanel);
        base.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        base.add(vpRemaining);
        base.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        base.add(editButton);
        initWidget(base);
        switchMode(false);

        editButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                switchMode(true);
            }
        });

        // Checking the header box checks every item in the selected list; unchecking it, or a null
        // value, unchecks them all.
        checkAllSelectedCheckbox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                if (checkAllSelectedCheckbox.getValue() != null && checkAllSelectedCheckbox.getValue()) {
                    selectedItems.selectAll();
                }else {
                    selectedItems.deselectAll();
                }
            }
        });
        checkAllRemainingCheckbox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                if (checkAllRemainingCheckbox.getValue() != null && checkAllRemainingCheckbox.getValue()) {
                    remainingItems.selectAll();
                }else {
                    remainingItems.deselectAll();
                }

            }
        });
        // Confirm takes the current lists as the new baseline before leaving edit mode; cancel
        // restores the baseline instead.
        confirmButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                setAsOriginal();
                switchMode(false);
            }
        });
        cancelButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                resetToOriginal();
                switchMode(false);
            }
        });
        // Moves the checked items of the left (selected) list to the right (remaining) list, then
        // clears the left header box, since no item left in that list is checked.
        leftToRightButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                moveSelected(selectedItems, remainingItems);
                checkAllSelectedCheckbox.setValue(Boolean.FALSE, false, true);
            }
        });
        rightToLeftButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                moveSelected(remainingItems, selectedItems);
                checkAllRemainingCheckbox.setValue(Boolean.FALSE, false, true);
            }
        });
    }

    /**
     * Sets the mode and refreshes visibility from the lists' current contents. The selected list's
     * empty placeholder shows in both modes whenever that list is null or has no items, and the
     * remaining placeholder shows only in edit mode. The selected list is read-only outside edit
     * mode. The headers, the remaining list and the arrow/confirm/cancel column show only in edit
     * mode, and the edit button only outside it.
     */
    public void switchMode(boolean editMode){
        this.editMode = editMode;
        boolean emptySelected = (selectedItems.getValueList() == null || selectedItems.getValueList().size() == 0);
        emptySelectedWidget.setVisible(emptySelected);
        boolean emptyRemaining = (remainingItems.getValueList() == null || remainingItems.getValueList().size() == 0);
        emptyRemainingWidget.setVisible(emptyRemaining && editMode);
        selectedItems.setReadOnly(!editMode);
        selectedHeader.setVisible(editMode);
        remainingHeader.setVisible(editMode);
        remainingItems.setVisible(editMode);
        editButton.setVisible(!editMode);
        editButtonPanel.setVisible(editMode);
    }

    /**
     * Returns the values of every item now in the selected list, not only the checked ones, or
     * null while that list has no value list.
     */
    public List<T> getAllSelected(){
        if (selectedItems.getValueList() == null) {
            return null;
        }
        return selectedItems.getValueList().getValues();

    }

    /**
     * Checks the given values in the remaining list and moves them into the selected list. With
     * initialize true the values also become the baseline for cancel. The dirty flag that
     * moveSelected sets is then cleared afterwards, so an initial load does not count as an edit.
     */
    public void setSelected(List<T> values, boolean initialize){
        if (initialize) {
            originalSelectedList.clear();
            originalSelectedList.addAll(values);
        }
        remainingItems.setSelected(values, initialize);
        moveSelected(remainingItems, selectedItems);
        if (initialize) {
            clearDirty();
        }
    }

    public void initializeSelected(List<T> values){
        setSelected(values, true);
    }

    /**
     * Rebuilds both lists: the target keeps its current items and gains every checked item of the
     * source, and the source keeps only its unchecked items. Example: source [A checked, B] and
     * target [C] give source [B] and target [A, C] after sorting. Nothing happens when the source
     * is empty or has no checked item, so no dirty flag is set then.
     */
    protected void moveSelected(MultiChoiceWidget<T> from, MultiChoiceWidget<T> to){
        //process items to move
        if (from.getValueList() == null || from.getValueList().size() == 0 || from.getAllSelected().size() == 0) {
            return;
        }
        KeyValueList<String, T> newFromList = new KeyValueList<>();
        KeyValueList<String, T> newToList = new KeyValueList<>();
        if (to.getValueList() != null) {
            newToList.addall(to.getValueList().getItems());
        }
        Iterator<SimpleEntry<String, T>> iterator = from.getValueList().iterator();
        while (iterator.hasNext()){
            SimpleEntry<String, T> item = iterator.next();
            if (from.isSelectedMulti(item.getKey())) {
                newToList.add(item.getKey(), item.getValue());
            }else {
                newFromList.add(item.getKey(), item.getValue());
            }
        }
        //sort items list
        newToList.sort(new SimpleEntryComparator());
        //set new data
        from.setValue(newFromList);
        to.setValue(newToList);
        //deselect moved values
        to.deselect(newToList.getValues(), true);
        // Refreshes the empty placeholders for the new contents without changing the mode.
        switchMode(editMode);
        setDirty();

    }

    public void setMultiselectHeight(int height){
        selectedItems.setMultiselectHeight(height);
        remainingItems.setMultiselectHeight(height);
    }

    /**
     * No focus or blur handler is registered here; both methods return null.
     */
    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        return null;
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        return null;
    }

    /**
     * The widget's value is the selected list, which may be null.
     */
    @Override
    public KeyValueList<String, T> getValue() {
        return selectedItems.getValueList();
    }

    /**
     * Loads the full set of options into the remaining list only and leaves the selected list as
     * it is. Callers then use setSelected or initializeSelected to move the chosen values across.
     */
    @Override
    public void setValue(KeyValueList<String, T> value) {
        remainingItems.setValue(value);
        switchMode(editMode);
    }

    @Override
    public boolean isEmpty() {
        return (selectedItems.getValueList() == null || selectedItems.getValueList().size() == 0);
    }

    /**
     * Moves everything back to the remaining list, checks the baseline values there and moves them
     * to the selected list, then unchecks both lists. The dirty flag set by these moves is cleared
     * last.
     */
    @Override
    public void resetToOriginal() {
        selectedItems.selectAll();
        moveSelected(selectedItems, remainingItems);
        remainingItems.deselectAll();
        remainingItems.setSelected(originalSelectedList);
        moveSelected(remainingItems, selectedItems);
        selectedItems.deselectAll();
        remainingItems.deselectAll();

        clearDirty();
    }

    /**
     * Copies the selected list's values into the baseline; a null selected list leaves the
     * baseline empty.
     */
    @Override
    public void setAsOriginal() {
        originalSelectedList.clear();
        if (selectedItems.getValueList() != null) {
            originalSelectedList.addAll(selectedItems.getValueList().getValues());
        }
        clearDirty();
    }
}
