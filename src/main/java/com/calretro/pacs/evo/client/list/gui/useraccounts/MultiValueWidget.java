/*
 * Edits a collection of distinct strings as a growable list of text boxes, each wrapped in a
 * MultiValueItem that calls back onBoxDeleted and asks isDeletable. setValue rebuilds all boxes
 * from the collection and pads with blank boxes up to mandatoryCount; the add button appends one
 * empty box. values is the baseline: edits and deletions compare getValue against it to fire
 * ModifiedEvent or clear the dirty state, and setAsOriginal replaces it with the current contents.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.MultiValueContainer;
import com.calretro.pacs.evo.client.forms.MultiValueItem;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Widget that generates a series of texbox
 */
public class MultiValueWidget extends ValueWidget<Collection<String>> implements MultiValueContainer {
    
    /**
     * Insertion-ordered copy of the last loaded or accepted values; compared with getValue by set
     * equality, so order does not matter.
     */
    private Set<String> values;
    private String fieldsCssName;
    protected List<TextBox> boxes;
    /**
     * Minimum number of non-empty values; setValue pads to this many boxes, and deletion is
     * refused once the box count is down to it.
     */
    int mandatoryCount;
    private ImageButton addButton;

    private FlowPanel base = new FlowPanel();
    private FlowPanel boxContainer = new FlowPanel();    
    protected Label readOnlybox;

    public MultiValueWidget() {
        addButton = new ImageButton(ImageButtonType.PLUS, Messages.INSTANCE.GENERIC_ADDNEW());
        mandatoryCount = 0;
        boxes = new LinkedList<>();
        
        base.setStyleName("MultiValue");
        boxContainer.setStyleName("Boxes");
        
        readOnlybox = new Label();
        readOnlybox.setVisible(false);        
        
        base.add(readOnlybox);
        base.add(boxContainer);        
        base.add(addButton);
        initWidget(base);
        
        addButton.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                createNewBox(null);
            }
        });
    }

    public String getFieldsCssName() {
        return fieldsCssName;
    }

    public void setFieldsCssName(String fieldsCssName) {
        this.fieldsCssName = fieldsCssName;
        for (TextBox box: boxes) {
            box.addStyleName(fieldsCssName);
        }
    }

    /**
     * Takes effect at the next setValue or validate; existing boxes are not padded here.
     */
    public void setMandatoryCount(int mandatoryCount) {
        this.mandatoryCount = mandatoryCount;
    }
    
    void createNewBox(String value) {
        
        final TextBox box = new com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox();
        if (value!=null) {
            box.setText(value);
        }
        box.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                // If the edit brings the set back to its baseline, the dirty state is cleared
                // before ModifiedEvent fires; otherwise a value change fires as well.
                if (!getValue().equals(values)) {
                    ModifiedEvent.fire(MultiValueWidget.this);
                    ValueChangeEvent.fire(MultiValueWidget.this, null);
                } else {
                    clearDirty();
                    ModifiedEvent.fire(MultiValueWidget.this);
                }
            }
            
        });
        if (fieldsCssName != null) {
            box.addStyleName(fieldsCssName);
        }
        boxes.add(box);
        MultiValueItem delBox = new MultiValueItem(this, box);
        // New items start hidden while the widget is read-only.
        delBox.setVisible(!isReadOnly());
        boxContainer.add(delBox);
    }
    
    
    @Override
    public void setValue(Collection<String> values) {
        
        // Copied into a LinkedHashSet, so duplicates collapse in the baseline while each input
        // element still gets its own box.
        this.values = new LinkedHashSet<>(values);
        boxes.clear();
        boxContainer.clear();
        for (String value: values) {
            createNewBox(value);
        }
        // Pads with blank boxes: with mandatoryCount 2 and one value, one empty box is added.
        while (boxes.size()<mandatoryCount) {
            createNewBox("");
        }
        // The label joins the input elements with a comma and a space, duplicates included.
        readOnlybox.setText(String.join(", ", values));
    }

    @Override
    public LinkedHashSet<String> getValue() {
        LinkedHashSet<String> currentValues = new LinkedHashSet<>();
        for (TextBox tb: boxes) {
            String boxValue = tb.getValue();
            // Duplicates across boxes are kept once, in box order; empty strings are kept, so two
            // blank boxes yield a set holding one empty string.
            if (boxValue != null && !currentValues.contains(boxValue)) {
                currentValues.add(boxValue);
            }
        }
        return currentValues;
    }

    @Override
    public boolean isEmpty() {
        // Empty when every collected value is the empty string, including when there are no boxes.
        for (String value: getValue()) {
            if (!value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public void setReadOnly(boolean readOnly){
      
        super.setReadOnly(readOnly);
        
        
        addButton.setVisible(!readOnly);
        boxContainer.setVisible(!readOnly);
        readOnlybox.setVisible(readOnly);
    }

    @Override
    public void resetToOriginal() {
        super.resetToOriginal();
        setValue(values);
    }
    
        
    @Override
    public void setAsOriginal() {
        // Takes the current contents as the new baseline.
        values = getValue();
        clearDirty();
    }
    
    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        for (TextBox box: boxes) {
            // Only boxes that exist now get the handler; boxes later made by setValue or the add
            // button do not.
            box.addFocusHandler(handler);
        }
        return null;
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        for (TextBox box: boxes) {
            box.addBlurHandler(handler);
        }
        return null;
    }

    @Override
    public void onBoxDeleted(MultiValueItem box) {
        // After the box is removed, the widget is marked clean if the rest match the baseline;
        // modification and value change then both fire.
        boxes.remove(box.getTextBox());
        boxContainer.remove(box);
        if (getValue().equals(values)) {
            clearDirty();
        }
        ModifiedEvent.fire(this);
        ValueChangeEvent.fire(this, null);
    }
    
    @Override
    public List<String> validate() {
        int cnt = 0;
        List<String> result = new LinkedList<>();
        // Iterates the de-duplicated set, so repeated values count once and the empty string never
        // counts: boxes "a", "a" and "" with mandatoryCount 2 give cnt 1 and the mandatory error.
        for (String v: getValue()) {
            if (!v.isEmpty()) {
                cnt++;
            }
            String err = validateSingle(v);
            if (err != null) {
                result.add(err);
            }
        }
        if (cnt < mandatoryCount) {
            // The field name and a space are added only when getFieldName is non-empty.
            result.add("Mandatory field "+(getFieldName().isEmpty()?"":getFieldName()+" ")+": at least "+mandatoryCount+" value should be specified!");
        }
        if (!result.isEmpty()) {
            // flash runs only when there is at least one error.
            flash();
        }
        return result;
    }
    
    @Override
    public boolean isDeletable(MultiValueItem box) {
        // An item may be deleted only while there are more boxes than mandatoryCount.
        return boxes.size() > mandatoryCount;
    }
    
    /**
     * Per-value hook that validate calls for each distinct value; null means no error, and here
     * every value is accepted, though subclasses can return a message.
     */
    public String validateSingle(String value) {
        return null;
    }
}
