/*
 * Edits a five-part format as a String array: drop-downs sit at positions 0, 2 and 4, text boxes
 * at 1 and 3, and getValue reads them back in that order. Drop-down options come from
 * setDropDowns. dValGroups maps option keys to group numbers, so a group already chosen in one
 * drop-down is hidden from the others. setdValGroups must run before setDropDowns or any selection
 * change, because both read the map without a null check. The format field holds the last accepted
 * value, and each drop-down change or key-up is compared against it to decide whether to fire
 * ModifiedEvent.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DateFormatWidget extends ValueWidget<String[]> {

    /**
     * Baseline value. setValue, setDropDowns, setAsOriginal and each accepted drop-down change
     * store it, and resetToOriginal refills the boxes from it.
     */
    private String[] format;
    private final DropDown<String> first;
    private final TextBox second;
    private final DropDown<String> third;
    private final TextBox fourth;
    private final DropDown<String> fifth;
    /**
     * Full option list given to setDropDowns. The change handler scans it for labels that share a
     * group.
     */
    private KeyValueList<String, String> dropDownItems;
    private Widget[] boxes;
    /**
     * Maps an option key to its group number. Keys of one group exclude each other across
     * drop-downs, and a key missing from the map is never excluded.
     */
    private HashMap<String, Integer> dValGroups;

    public DateFormatWidget() {
        FlowPanel base = new FlowPanel();
        FlowPanel boxContainer = new FlowPanel();
        boxContainer.setStyleName("Container");
        first = new DropDown();
        third = new DropDown();
        fifth = new DropDown();

        second = new TextBox();
        fourth = new TextBox();
        // Runs when any drop-down changes. For each drop-down whose value differs from format, it
        // gives the old value's group labels back to the other drop-downs and removes the new
        // value's group labels from them, so a group stays selectable in only one drop-down.
        ValueChangeHandler valueChangeHandler = new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                Debug.console("balage: DATE valuechange");
                String[] selectedValues = getValue();
                if (!Arrays.asList(selectedValues).equals(Arrays.asList(format))) {
                    Debug.console("balage: DATE not equals");
                    for (int i = 0; i < boxes.length; i += 2) {
                        if (!selectedValues[i].equals(format[i])) {
                            Debug.console("balage: valuechange old selected:" + format[i] + ", new selected:" + selectedValues[i]);
                            String newVal = selectedValues[i];
                            String oldVal = format[i];

                            List<String> addLabel = new ArrayList<>();
                            List<String> addValue = new ArrayList<>();
                            // A single-space value is skipped here and in the new-value check, so
                            // choosing or leaving it neither frees nor blocks any group.
                            if (!" ".equals(oldVal)) {
                                Integer myGroup = dValGroups.get(oldVal);
                                if (myGroup != null) {
                                    for (SimpleEntry<String, String> item : dropDownItems) {
                                        if (myGroup == dValGroups.get(item.getKey())) {
                                            addLabel.add(item.getValue());
                                            addValue.add(oldVal);
                                        }
                                    }
                                }
                            }

                            List<String> removeLabel = new ArrayList<>();
                            if (!" ".equals(newVal)) {
                                Integer myGroup = dValGroups.get(newVal);
                                if (myGroup != null) {
                                    for (SimpleEntry<String, String> item : dropDownItems) {
                                        if (myGroup == dValGroups.get(item.getKey())) {
                                            removeLabel.add(item.getValue());
                                        }
                                    }
                                }
                            }

                            // Only drop-downs other than the changed one, i, are edited, and
                            // options are removed by matching their label.
                            if ((addLabel.size() > 0) || (removeLabel.size() > 0)) {
                                for (int j = 0; j < boxes.length; j += 2) {
                                    if (j != i) {
                                        if (boxes[j] instanceof DropDown) {
                                            DropDown<String> drop = (DropDown<String>) boxes[j];
                                            for (int k = 0; k < addLabel.size(); k++) {
                                                drop.add(addLabel.get(k), addValue.get(k));
                                                Debug.console("balage: added option for box " + j + " :" + addLabel.get(k) + ", " + addValue.get(k));
                                            }

                                            for (int k = 0; k < removeLabel.size(); k++) {
                                                drop.remove(removeLabel.get(k));
                                                Debug.console("balage: removed option for box " + j + " :" + removeLabel.get(k));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // format is replaced last, after the event, so the next change is measured
                    // against this selection.
                    clearDirty();
                    ModifiedEvent.fire(DateFormatWidget.this);
                    format = selectedValues;
                }
            }
        };
        // A text edit fires ModifiedEvent whenever the value differs from format but leaves format
        // unchanged, so each further key-up fires again while the value still differs.
        KeyUpHandler keyUpHandler = new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                if (!Arrays.asList(getValue()).equals(Arrays.asList(format))) {
                    ModifiedEvent.fire(DateFormatWidget.this);
                }
            }
        };

        // Array order fixes the index used everywhere else. getValue casts by parity, so
        // drop-downs must stay at even indexes.
        boxes = new Widget[]{first, second, third, fourth, fifth};
        for (int i = 0; i < boxes.length; i++) {
            boxContainer.add(boxes[i]);
            if (boxes[i] instanceof DropDown) {
                ((DropDown) boxes[i]).addValueChangeHandler(valueChangeHandler);
            } else if (boxes[i] instanceof TextBox) {
                ((TextBox) boxes[i]).addKeyUpHandler(keyUpHandler);
            }
        }
        base.add(boxContainer);

        initWidget(base);
        addStyleName("NameFormatEditor");
    }

    @Override
    public void setValue(String... values) {
        // values needs at least five entries. For example, {"A", "/", "B", "/", "C"} selects A, B
        // and C by value in the three drop-downs and puts "/" in both text boxes.
        format = values;
        for (int i = 0; (i < boxes.length) && (boxes[i] != null); i++) {
            if (boxes[i] instanceof DropDown) {
                ((DropDown) boxes[i]).setSelectedByValue(format[i], false);
            } else if (boxes[i] instanceof TextBox) {
                ((TextBox) boxes[i]).setText(format[i]);
            }
        }
    }

    @Override
    public String[] getValue() {
        String[] result = new String[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            // An even index gives the selected option's value and an odd index gives the text, one
            // string per box.
            result[i] = ((i % 2) == 0) ? ((DropDown<String>) boxes[i]).getSelected().value : ((TextBox) boxes[i]).getText();
        }
        return result;
    }

    /**
     * Rebuilds every drop-down's options and stores values as the new format, but selects nothing
     * itself. Drop-down i leaves out an item whose group equals the group of a non-space value
     * that format holds at another even index. Example with groups A:1, B:1, C:2 and format {A, x,
     * " ", y, C}: index 0 gets A and B, index 2 gets nothing, and index 4 gets only C.
     */
    public void setDropDowns(KeyValueList<String, String> dropDowns, String... values) {
        format = values;
        dropDownItems = dropDowns;
        for (int i = 0; i < boxes.length; i += 2) {
            if (boxes[i] instanceof DropDown) {
                DropDown<String> drop = (DropDown<String>) boxes[i];
                drop.clear();
                for (SimpleEntry<String, String> item : dropDowns) {
                    String key = item.getKey();
                    boolean add = true;
                    Integer myGroup = dValGroups.get(key);
                    if (myGroup != null) {
                        for (int j = 0; j < boxes.length; j += 2) {
                            if ((i != j) && (!" ".equals(format[j]))) {
                                if (myGroup == dValGroups.get(format[j])) {
                                    add = false;
                                }
                            }
                        }
                    }
                    if (add) {
                        drop.add(item.getValue(), key);
                    }
                }
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void resetToOriginal() {
        // After the base reset, the boxes are refilled from format, the stored baseline.
        super.resetToOriginal();
        setValue(format);
    }

    @Override
    public void setAsOriginal() {
        // Whatever the boxes show now becomes the baseline for later comparisons.
        clearDirty();
        format = getValue();
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        // Adds the same handler to each child box that accepts focus handlers.
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] instanceof HasFocusHandlers) {
                ((HasFocusHandlers) boxes[i]).addFocusHandler(handler);
            }
        }
        return null;
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        // Adds the same handler to each child box that accepts blur handlers.
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] instanceof HasBlurHandlers) {
                ((HasBlurHandlers) boxes[i]).addBlurHandler(handler);
            }
        }
        return null;
    }

    public HashMap<String, Integer> getdValGroups() {
        return dValGroups;
    }

    public void setdValGroups(HashMap<String, Integer> dValGroups) {
        this.dValGroups = dValGroups;
    }

}
