/*
 * Edits a ten-part name format as a String array: drop-downs at even indexes pick numbered name
 * parts, and text boxes at odd indexes hold the text between them. A label below the boxes shows
 * sampleName formatted by PNformatter.displayNameByFormat with the current value. Drop-down values
 * are stored as "$" plus the part number, so part 3 becomes "$3", and setValue and
 * setNamePartNames strip the first character to get the number back. setNamePartNames fills the
 * options so that a part chosen in one drop-down is missing from the others, and the change
 * handler moves parts between drop-downs to keep that true. The format field is the baseline that
 * changes are compared with before ModifiedEvent fires.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.helper.PNformatter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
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
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.Arrays;

public class NameFormatWidget extends ValueWidget<String[]> {

    /**
     * Last accepted value. When sampleName is set, it is also the array passed to the preview.
     */
    private String[] format;
    private final DropDown<Integer> first;
    private final TextBox second;
    private final DropDown<Integer> third;
    private final TextBox fourth;
    private final DropDown<Integer> fifth;
    private final TextBox sixth;
    private final DropDown<Integer> seventh;
    private final TextBox eighth;
    private final DropDown<Integer> nineth;
    private final TextBox tenth;
    /**
     * Maps a part number, written as decimal text, to its display label. setNamePartNames parses
     * every key as an int.
     */
    private KeyValueList<String, String> namePartNames;
    private final Label sampleLabel;
    /**
     * Name shown in the preview label. While it is null, setValue leaves the preview untouched.
     */
    private String sampleName;
    private Widget[] boxes;

    public NameFormatWidget() {
        FlowPanel base = new FlowPanel();
        FlowPanel boxContainer = new FlowPanel();
        boxContainer.setStyleName("Container");
        first = new DropDown();
        third = new DropDown();
        fifth = new DropDown();
        seventh = new DropDown();
        nineth = new DropDown();

        second = new TextBox();
        fourth = new TextBox();
        sixth = new TextBox();
        eighth = new TextBox();
        tenth = new TextBox();

        // On any drop-down change, refreshes the preview first. Then, for each drop-down whose
        // value differs from format, it gives that drop-down's old part back to the others and
        // removes its new part from them.
        ValueChangeHandler<Integer> valueChangeHandler = new ValueChangeHandler<Integer>() {
            @Override
            public void onValueChange(ValueChangeEvent<Integer> event) {
                if ((sampleName != null) && (sampleLabel != null)) {
                    sampleLabel.setText(PNformatter.displayNameByFormat(sampleName, getValue()));
                }

                Debug.console("balage: valuechange");
                String[] selectedValues = getValue();
                if (!Arrays.asList(selectedValues).equals(Arrays.asList(format))) {
                    Debug.console("balage: not equals");
                    for (int i = 0; i < boxes.length; i += 2) {
                        if (!selectedValues[i].equals(format[i])) {
                            Debug.console("balage: valuechange old selected:" + format[i] + ", new selected:" + selectedValues[i]);
                            String newVal = selectedValues[i];
                            String oldVal = format[i];

                            // Strips the leading "$", so "$7" gives 7. A non-numeric remainder
                            // leaves -1, which means no part and skips the lookup below.
                            int oldValInt = -1;
                            try {
                                oldValInt = Integer.parseInt(oldVal.substring(1));
                            } catch (NumberFormatException e) {
                            }

                            int newValInt = -1;
                            try {
                                newValInt = Integer.parseInt(newVal.substring(1));
                            } catch (NumberFormatException e) {
                            }

                            String addKey = null;
                            int addValue = -1;
                            // Only the first namePartNames entry with a matching key is used, both
                            // for re-adding and for removing.
                            if (oldValInt != -1) {
                                String keyInNamePart = "" + oldValInt;
                                for (SimpleEntry<String, String> item : namePartNames) {
                                    if (keyInNamePart.equals(item.getKey())) {
                                        addKey = item.getValue();
                                        addValue = oldValInt;
                                        break;
                                    }
                                }
                            }

                            String removeKey = null;
                            if (newValInt != -1) {
                                String keyInNamePart = "" + newValInt;
                                for (SimpleEntry<String, String> item : namePartNames) {
                                    if (keyInNamePart.equals(item.getKey())) {
                                        removeKey = item.getValue();
                                        break;
                                    }
                                }
                            }

                            // Every drop-down except i gets the old part added with its label and
                            // number, and the new part removed by label.
                            if ((addKey != null) || (removeKey != null)) {
                                for (int j = 0; j < boxes.length; j += 2) {
                                    if (j != i) {
                                        if (boxes[j] instanceof DropDown) {
                                            DropDown<Integer> drop = (DropDown<Integer>) boxes[j];
                                            if (addKey != null) {
                                                drop.add(addKey, addValue);
                                                Debug.console("balage: added option for box " + j + " :" + addKey + ", " + addValue);
                                            }

                                            if (removeKey != null) {
                                                drop.remove(removeKey);
                                                Debug.console("balage: removed option for box " + j + " :" + removeKey);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // format is replaced only after the event, so the next change compares against
                    // this selection.
                    clearDirty();
                    ModifiedEvent.fire(NameFormatWidget.this);
                    Debug.console("balage: modified sent");
                    format = selectedValues;
                }
            }
        };
        // A text edit refreshes the preview and fires ModifiedEvent while the value differs from
        // format, without updating format.
        KeyUpHandler keyUpHandler = new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                sampleLabel.setText(PNformatter.displayNameByFormat(sampleName, getValue()));
                if (!Arrays.asList(getValue()).equals(Arrays.asList(format))) {
                    ModifiedEvent.fire(NameFormatWidget.this);
                }
            }
        };

        // Order sets the indexes: getValue relies on drop-downs at even positions and text boxes
        // at odd ones.
        boxes = new Widget[]{first, second, third, fourth, fifth, sixth, seventh, eighth, nineth, tenth};
        for (int i = 0; i < boxes.length; i++) {
            boxContainer.add(boxes[i]);
            if (boxes[i] instanceof DropDown) {
                ((DropDown) boxes[i]).addValueChangeHandler(valueChangeHandler);
            } else if (boxes[i] instanceof TextBox) {
                ((TextBox) boxes[i]).addKeyUpHandler(keyUpHandler);
            }
        }
        base.add(boxContainer);

        sampleLabel = new Label();
        KeyValuePair sampleNamePair = new KeyValuePair(Messages.INSTANCE.CONTEXT_SAMPLE_TEXT() + ":", sampleLabel);
        base.add(sampleNamePair);

        initWidget(base);
        addStyleName("NameFormatEditor");
    }

    @Override
    public void setValue(String... values) {
        // A drop-down entry must be "$" plus a part number; for example, "$4" selects part 4,
        // while an empty or non-numeric entry selects by -1. values needs at least ten entries.
        format = values;
        for (int i = 0; (i < boxes.length) && (boxes[i] != null); i++) {
            if (boxes[i] instanceof DropDown) {
                int selected = -1;
                try {
                    selected = Integer.parseInt(format[i].substring(1));
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                }
                ((DropDown) boxes[i]).setSelectedByValue(selected, false);
            } else if (boxes[i] instanceof TextBox) {
                ((TextBox) boxes[i]).setText(format[i]);
            }
        }

        // The preview uses the given values directly rather than rereading the boxes.
        if (sampleName != null) {
            sampleLabel.setText(PNformatter.displayNameByFormat(sampleName, format));
        }
    }

    @Override
    public String[] getValue() {
        // Ten slots match the ten boxes. Drop-down values get a leading "$" so they read back
        // correctly through setValue.
        String[] result = new String[10];
        for (int i = 0; i < boxes.length; i++) {
            result[i] = ((i % 2) == 0) ? "$" + ((DropDown<Integer>) boxes[i]).getSelected().value : ((TextBox) boxes[i]).getText();
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public KeyValueList<String, String> getNamePartNames() {
        return namePartNames;
    }

    public void setNamePartNames(KeyValueList<String, String> namePartNames) {
        this.namePartNames = namePartNames;
        // First pass records the part number each drop-down holds in format, or -1 when format is
        // null or an entry does not parse. Odd slots stay 0 and are never read.
        int[] selectedOnes = new int[boxes.length];
        for (int i = 0; i < boxes.length; i += 2) {
            selectedOnes[i] = -1;
            if (boxes[i] instanceof DropDown) {
                if (format != null) {
                    int selected = -1;
                    try {
                        String s = format[i].substring(1);
                        selected = Integer.parseInt(s);
                        Debug.console("balage: selected for " + i + " is:" + selected);
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        Debug.console("balage: selected for " + i + " is exception");
                    }
                    selectedOnes[i] = selected;
                }
            }
        }
        // Second pass clears each drop-down, adds every part not chosen by another drop-down, then
        // reselects its own part. Example: with format[0]="$2", format[2]="$5" and the other
        // drop-down entries unparsable, index 0 gets every part but 5, index 2 every part but 2,
        // and indexes 4, 6 and 8 every part but 2 and 5.
        for (int i = 0; i < boxes.length; i += 2) {
            if (boxes[i] instanceof DropDown) {
                DropDown<Integer> drop = (DropDown<Integer>) boxes[i];
                drop.clear();
                for (SimpleEntry<String, String> item : namePartNames) {
                    // A key that is not decimal text throws NumberFormatException here.
                    int value = Integer.parseInt(item.getKey());
                    boolean add = true;
                    for (int j = 0; j < boxes.length; j += 2) {
                        if ((i != j) && (selectedOnes[j] != -1) && (selectedOnes[j] == value)) {
                            add = false;
                        }
                    }
                    if (add) {
                        drop.add(item.getValue(), value);
                    }
                }
                drop.setSelectedByValue(selectedOnes[i]);
            }
        }
    }

    public String getSampleName() {
        return sampleName;
    }

    /**
     * The preview updates at once only when a format is already present; otherwise it waits for
     * setValue.
     */
    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
        if (format != null) {
            sampleLabel.setText(PNformatter.displayNameByFormat(sampleName, format));
        }
    }

    @Override
    public void resetToOriginal() {
        // After the base reset, the boxes and preview are restored from the stored baseline.
        super.resetToOriginal();
        setValue(format);
    }

    @Override
    public void setAsOriginal() {
        // The current boxes become the baseline; format is a fresh array built by getValue.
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
}
