/*
 * Edits a display format for person names as ten alternating slots: five drop-downs that pick a
 * name part by numeric id, and five text boxes that hold the separators between them. Values
 * travel as a ten-element String array whose even entries are "$" plus the chosen id and whose odd
 * entries are the separator text. setValue pushes such an array into the boxes, and getValue reads
 * it back. setNamePartNames fills the drop-downs so that a part chosen in one is missing from the
 * others, and the value-change handler keeps that exclusion as selections move. A sample name is
 * run through PNformatter with the current format as a preview, and ModifiedEvent is fired when
 * the boxes differ from the last accepted format.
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
import java.util.Iterator;

public class NameFormatWidget extends ValueWidget<String[]> {

    /**
     * Last accepted format, which the handlers compare against the live value to detect changes
     * and to find which drop-downs moved; the code here only reassigns it, so the array kept in
     * m_origFormat is left untouched.
     */
    private String[] m_format;
    /**
     * Format passed to the most recent setValue; resetToOriginal restores it, and setAsOriginal
     * does not replace it.
     */
    private String[] m_origFormat = null;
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
     * Name part labels keyed by the id as a decimal string; every key has to parse as an int when
     * the drop-downs are filled, or parseInt throws there.
     */
    private KeyValueList<String, String> namePartNames;
    private String sampleName;
    /**
     * All ten slots in value order: even indexes hold a DropDown and odd indexes a TextBox, and
     * both the casts in getValue and the step-by-two loops depend on that.
     */
    private Widget[] boxes;
    private final Label sampleLabel;

    public NameFormatWidget() {
        FlowPanel base = new FlowPanel();
        FlowPanel boxContainer = new FlowPanel();
        boxContainer.setStyleName("Container");
        first = new DropDown<Integer>();
        third = new DropDown<Integer>();
        fifth = new DropDown<Integer>();
        seventh = new DropDown<Integer>();
        nineth = new DropDown<Integer>();
        second = new TextBox();
        fourth = new TextBox();
        sixth = new TextBox();
        eighth = new TextBox();
        tenth = new TextBox();
        // Runs on any drop-down change: refreshes the preview, then for each drop-down whose id
        // differs from m_format hands the old part back to the other drop-downs and takes the new
        // part away from them.
        ValueChangeHandler<Integer> valueHandler = new ValueChangeHandler<Integer>() {
            @Override
            public void onValueChange(ValueChangeEvent<Integer> event) {
                if (sampleName != null && sampleLabel != null) {
                    sampleLabel.setText(PNformatter.displayNameByFormat(sampleName, getValue()));
                }
                Debug.console("jdoe: valuechange");
                String[] selectedValues = getValue();
                if (!Arrays.asList(selectedValues).equals(Arrays.asList(m_format))) {
                    Debug.console("jdoe: not equals");
                    int i = 0;
                    // Steps through the even indexes only, which are the drop-down slots.
                    for (; i < boxes.length; i = i + 2) {
                        if (!selectedValues[i].equals(m_format[i])) {
                            Debug.console("jdoe: valuechange old selected:" + 
                                m_format[i] + ", new selected:" + selectedValues[i]);
                            String newVal = selectedValues[i];
                            String oldVal = m_format[i];
                            int oldValInt = -1;
                            try {
                                // substring(1) drops the leading marker character; an id that does
                                // not parse leaves -1, meaning there is no part to hand back.
                                oldValInt = Integer.parseInt(oldVal.substring(1));
                            } catch (NumberFormatException e) {
                            }
                            int newValInt = -1;
                            try {
                                newValInt = Integer.parseInt(newVal.substring(1));
                            } catch (NumberFormatException e) {
                            }
                            // The previously selected name part becomes available again in the other
                            // drop-downs, the newly selected one is taken out of them.
                            String addKey = null;
                            int addValue = -1;
                            // Options are matched by id to get their label, e.g. moving slot 0
                            // from "$1" to "$3" re-adds the label keyed "1" to slots 2, 4, 6 and 8
                            // and removes the label keyed "3" from them.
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
                            if (addKey != null || removeKey != null) {
                                int i2 = 0;
                                for (; i2 < boxes.length; i2 = i2 + 2) {
                                    // The drop-down that changed keeps its own list; only the
                                    // other drop-downs gain or lose the option.
                                    if (i2 == i || !(boxes[i2] instanceof DropDown)) {
                                        continue;
                                    }
                                    @SuppressWarnings("unchecked")
                                    DropDown<Integer> drop = (DropDown<Integer>) boxes[i2];
                                    if (addKey != null) {
                                        drop.add(addKey, addValue);
                                        Debug.console("jdoe: added option for box " + i2 + " :" + addKey + ", " + 
                                            addValue);
                                    }
                                    if (removeKey != null) {
                                        drop.remove(removeKey);
                                        Debug.console("jdoe: removed option for box " + i2 + " :" + removeKey);
                                    }                                    
                                }
                            }
                        }
                    }
                    // m_format is replaced only after the lists are adjusted and the event is
                    // sent, so the comparisons above still see the previous selection.
                    clearDirty();
                    ModifiedEvent.fire(NameFormatWidget.this);
                    Debug.console("jdoe: modified sent");
                    m_format = selectedValues;
                }
            }
        };
        
        // Separator edits only refresh the preview and announce a change; m_format is not updated
        // here, so every key release while the value differs fires ModifiedEvent again.
        KeyUpHandler keyHandler = new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                sampleLabel.setText(PNformatter.displayNameByFormat(sampleName, getValue()));
                if (!Arrays.asList(getValue()).equals(Arrays.asList(m_format))) {
                    ModifiedEvent.fire(NameFormatWidget.this);
                }
            }
        };
        
        boxes = new Widget[]{first, second, third, fourth, fifth, sixth, seventh, eighth, nineth, tenth};
        for (int i = 0; i < boxes.length; i++) {
            boxContainer.add(boxes[i]);
            // Drop-downs report selection changes and text boxes report key releases, each to its
            // own handler.
            if (boxes[i] instanceof DropDown) {
                ((DropDown)boxes[i]).addValueChangeHandler(valueHandler);
            } else if (boxes[i] instanceof TextBox) {
                ((TextBox)boxes[i]).addKeyUpHandler(keyHandler);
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
        // m_format and m_origFormat refer to the same array here; values needs at least ten
        // entries, because the text box positions index it without a bounds check.
        m_format = values;
        m_origFormat = m_format;
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] == null) {
                break;
            }
            if (boxes[i] instanceof DropDown) {
                @SuppressWarnings("unchecked")
                DropDown<Integer> drop = (DropDown<Integer>)boxes[i];
                int selected = -1;
                try {
                    // A missing or unparsable id selects -1 rather than failing.
                    selected = Integer.parseInt(m_format[i].substring(1));
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                }
                drop.setSelectedByValue(selected, false);
            } else if (boxes[i] instanceof TextBox) {
                ((TextBox)boxes[i]).setText(m_format[i]);
            }
        }
        if (sampleName != null) {
            sampleLabel.setText(PNformatter.displayNameByFormat(sampleName, m_format));            
        }
    }

    @Override
    public String[] getValue() {
        // Even positions hold the name part drop-downs, odd positions the separator text boxes
        String result[] = new String[10];
        for (int i = 0; i < boxes.length; i++) {
            // A drop-down slot becomes "$" plus its selected id, so id 3 gives "$3", the form that
            // setValue and the handler strip with substring(1).
            result[i] = (i % 2 == 0) ? ("$" + ((DropDown<Integer>)boxes[i]).getSelected().value) :
                ((TextBox)boxes[i]).getText();
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty in every case.
        return false;
    }

    public KeyValueList<String, String> getNamePartNames() {
        return namePartNames;
    }

    public void setNamePartNames(KeyValueList<String, String> namePartNames) {
        this.namePartNames = namePartNames;
        // The first pass records the id that each drop-down holds according to m_format, or -1
        // where none parses; odd entries stay -1 and are skipped.
        int[] selectedOnes = new int[boxes.length];
        for (int i = 0; i < boxes.length; i = i + 2) {
            selectedOnes[i] = -1;
            if (!(boxes[i] instanceof DropDown)) {
                continue;
            }
            int selected = -1;
            if (m_format != null) {
                try {
                    String selStr = m_format[i].substring(1);
                    selected = Integer.parseInt(selStr);
                    Debug.console("jdoe: selected for " + i + " is:" + selected);
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    Debug.console("jdoe: selected for " + i + " is exception");
                }
            }
            selectedOnes[i] = selected;
        }
        // The second pass rebuilds every drop-down from scratch and adds each name part unless
        // another drop-down holds it: with parts 1, 2 and 3 and slots 0 and 2 holding 1 and 2,
        // slot 0 lists 1 and 3 while slot 2 lists 2 and 3.
        for (int i = 0; i < boxes.length; i = i + 2) {
            if (!(boxes[i] instanceof DropDown)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            DropDown<Integer> drop = (DropDown<Integer>)boxes[i];
            drop.clear();
            for (SimpleEntry<String, String> item : namePartNames) {
                int value = Integer.parseInt(item.getKey());
                boolean add = true;
                for (int j = 0; j < boxes.length; j = j + 2) {
                    if (i != j && selectedOnes[j] != -1) {
                        if (selectedOnes[j] == value) {
                            add = false;
                        }
                    }
                }
                if (add) {                    
                    drop.add(item.getValue(), value);                    
                }
            }
            // Re-selects this drop-down's own part after clear() emptied it.
            drop.setSelectedByValue(selectedOnes[i]);
        }
    }

    public String getSampleName() {
        return sampleName;
    }

    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
        // The preview waits for a format; setValue refreshes it once the format arrives.
        if (m_format != null) {
            sampleLabel.setText(PNformatter.displayNameByFormat(sampleName, m_format));            
        }
    }

    @Override
    public void resetToOriginal() {
        super.resetToOriginal();
        if (m_origFormat == null) {
            Debug.console("jdoe: resettooriginal, m_origFormat is null");
        } else {
            Debug.console("jdoe: resettooriginal, m_origFormat is: " + m_origFormat);
            // setValue runs first so that m_format holds the original when setNamePartNames
            // rebuilds the option lists from it.
            setValue(m_origFormat);
            setSampleName(sampleName);
            setNamePartNames(namePartNames);
            clearDirty();
        }
    }

    @Override
    public void setAsOriginal() {
        clearDirty();
        // The current boxes become the baseline for change detection, while m_origFormat still
        // points at the format given to setValue.
        m_format = getValue();
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        // Attaches the handler to each child box that supports focus events, so it runs as focus
        // enters any single box; no registration is handed back.
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] instanceof HasFocusHandlers) {
                ((HasFocusHandlers)boxes[i]).addFocusHandler(handler);
            }
        }
        return null;
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] instanceof HasBlurHandlers) {
                ((HasBlurHandlers)boxes[i]).addBlurHandler(handler);
            }
        }
        return null;
    }  
}
