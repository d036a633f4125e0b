/*
 * Shows a list of keyed entries either as a single-select drop down or, in multi-select mode, as a
 * scrolling list of checkbox toggles. It tracks which values count as original so that changes can
 * be flagged and undone. setValue replaces the entries through clear and createCheckboxes. The
 * setSelected and initializeSelected methods then check entries by value and record their keys in
 * multiSelectedKeys, while the single original value and the original value list feed
 * resetToOriginal. Toggle and drop down changes fire value change and modified events on the
 * widget itself, and read-only mode swaps the live controls for label text.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.scroller.Scroller;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * T is the value type of each entry; the widget's value is the list of checked entries keyed by
 * their label.
 */
public class MultiChoiceWidget<T> extends ValueWidget<KeyValueList<String, T>> {

    /**
     * The entries shown, keyed by label; setValue replaces them and clear sets an empty list.
     */
    protected KeyValueList<String, T> elements;

    /**
     * One toggle per entry key in multi-select mode; it stays empty in single-select mode because
     * createCheckboxes returns before creating any.
     */
    protected Map<String, ImageButtonToggle> checkboxes;

    protected final DropDown<T> singleChoiceWidget;

    protected final FlowPanel multiChoiceBase;

    protected boolean multiSelect;

    protected HTML readOnlyMulti;
    protected Label readOnlySingle;

    /**
     * Original value in single-select mode; the drop down handler compares picks against it to
     * decide whether to fire a modified event.
     */
    protected T singleOriginalValue;

    /**
     * Original checked values in multi-select mode; when it is null, resetToOriginal checks
     * nothing, because setSelected returns early on null.
     */
    protected List<T> multiOriginalValue;

    /** Keys of the entries checked in multi-select mode. */
    protected Set<String> multiSelectedKeys = new LinkedHashSet<String>();

    /** Values chosen when the inherited default is used. */
    protected List<T> defaultValue;

    /**
     * Holds multiChoiceBase; it is the root widget only in multi-select mode, and it sizes itself
     * until setMultiselectHeight sets a height.
     */
    private Scroller scroller;

    public MultiChoiceWidget(boolean multiSelect) {
        this(multiSelect, false);
    }

    /**
     * hasInheritedDefaultValue is passed on to initValueWidget; the root panel is chosen once
     * here, by mode.
     */
    public MultiChoiceWidget(boolean multiSelect, boolean hasInheritedDefaultValue) {
        this.multiSelect = multiSelect;

        FlowPanel singleChoiceBase = new FlowPanel();

        singleChoiceWidget = new DropDown<T>();
        readOnlyMulti = new HTML();
        readOnlySingle = new Label();
        multiChoiceBase = new FlowPanel();

        multiChoiceBase.addStyleName("MultiChoice");

        singleChoiceBase.add(singleChoiceWidget);


        readOnlyMulti = new HTML();
        readOnlyMulti.setStyleName("ReadOnlyChoice");

        checkboxes = new HashMap<String, ImageButtonToggle>();

        // The read-only label sits next to the drop down and the read-only HTML sits inside the
        // checkbox panel; both stay hidden until setReadOnly(true).
        singleChoiceBase.add(readOnlySingle);
        multiChoiceBase.add(readOnlyMulti);

        readOnlyMulti.setVisible(false);
        readOnlySingle.setVisible(false);

        scroller = new Scroller();
        scroller.setAutosize(true);
        scroller.setWidget(multiChoiceBase);
        initValueWidget(multiSelect ? scroller : singleChoiceBase, hasInheritedDefaultValue);

        singleChoiceWidget.addValueChangeHandler(new ValueChangeHandler<T>()
        {
            @Override
            public void onValueChange(ValueChangeEvent<T> event)
            {
                // The null-valued change event tells listeners to read getValue or getSelected
                // again. The modified event fires only when the pick differs from
                // singleOriginalValue, so every pick fires it while no original is set.
                ValueChangeEvent.fire(MultiChoiceWidget.this, null);
                if (singleOriginalValue==null || !singleOriginalValue.equals(event.getValue())) 
                    ModifiedEvent.fire(MultiChoiceWidget.this);
            }
        });
    }


    @Override
    public KeyValueList<String, T> getValue() {
        // Builds the result from the toggles that are down, taking each value from elements by
        // key. The order follows the HashMap of checkboxes, not the entry order, and in
        // single-select mode there are no toggles, so the result is empty.
        KeyValueList<String, T> result = new KeyValueList<String, T>();
        for( Map.Entry<String, ImageButtonToggle> checkBox : checkboxes.entrySet() )
        {
            if( checkBox.getValue().isDown() )
            {
                result.add(checkBox.getKey(), elements.get(checkBox.getKey()));
            }
        }
        return result;
    }

    /**
     * Creates one toggle for the key, labels it with the HTML-escaped key and appends it to the
     * multi-select panel; createCheckboxes builds its toggles in bulk instead.
     */
    protected KeyValuePair addCheckbox(String key)
    {
        ImageButtonToggle chkBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
        KeyValuePair element = new KeyValuePair(SafeHtmlUtils.htmlEscape(key), chkBox);
        chkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>()
        {

            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event)
            {
                keepSelectedKey(key, event.getValue());
                ValueChangeEvent.fire(MultiChoiceWidget.this, null);
                ModifiedEvent.fire(MultiChoiceWidget.this);
            }
        });

        checkboxes.put(key, chkBox);
        multiChoiceBase.add(element);
        return element;
    }

    /**
     * A null or false state counts as unchecked, so the key is dropped.
     */
    private void keepSelectedKey(String key, Boolean down) {
        if (down != null && down) {
            multiSelectedKeys.add(key);
        } else {
            multiSelectedKeys.remove(key);
        }
    }

    /**
     * Markup of the multi-select entries, one KeyValuePair block per entry with its label and
     * checkbox; createCheckboxes turns the checkboxes into live toggles.
     */
    protected String createMultiElementsString() {
        // Keys are escaped because HTMLPanel parses this string as markup. For example, entries A
        // and B give two blocks, each with an empty Value div for a toggle to replace.
        StringBuilder sb = new StringBuilder();
        for (SimpleEntry<String, T> entry : elements) {
            sb.append("<div class=\"KeyValuePair\"><div class=\"Label\">")
                    .append(SafeHtmlUtils.htmlEscape(entry.getKey()))
                    .append("</div><div class=\"Value\"></div></div>");
        }
        return sb.toString();
    }

    /**
     * Shows the entries: a drop down item each in single-select mode; in multi-select mode the
     * markup of createMultiElementsString with a toggle in each block, checked for the keys in
     * multiSelectedKeys (keys no longer among the entries are dropped).
     */
    protected void createCheckboxes() {
        if (!multiSelect) {
            for (SimpleEntry<String, T> entry : elements) {
                singleChoiceWidget.add(entry.getKey(), entry.getValue());
            }
            return;
        }
        // Collects the current keys so that selections of removed entries are forgotten; for
        // example, selected {A, C} with entries A and B leaves {A}.
        Set<String> keys = new HashSet<String>();
        for (SimpleEntry<String, T> entry : elements) {
            keys.add(entry.getKey());
        }
        multiSelectedKeys.retainAll(keys);

        HTMLPanel html = new HTMLPanel(createMultiElementsString());
        // Walks the generated blocks in step with the entries; the second child of each block is
        // its Value div.
        Element block = html.getElement().getFirstChildElement();
        for (SimpleEntry<String, T> entry : elements) {
            // Stops if there are fewer blocks than entries.
            if (block == null) {
                break;
            }
            Element value = block.getFirstChildElement().getNextSiblingElement();
            final String key = entry.getKey();
            ImageButtonToggle chkBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
            chkBox.addStyleName("Value");
            // The markup built in this class gives no Value div the disabled class, so each toggle
            // starts enabled; an overriding createMultiElementsString can add the class to start a
            // toggle disabled.
            chkBox.setEnabled(!value.hasClassName("disabled"));
            // Restores the remembered state with doNotFireChangeEvent set to true, so rebuilding
            // the list raises no modified event.
            chkBox.setDown(multiSelectedKeys.contains(key), true);
            chkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>()
            {
                @Override
                public void onValueChange(ValueChangeEvent<Boolean> event)
                {
                    keepSelectedKey(key, event.getValue());
                    ValueChangeEvent.fire(MultiChoiceWidget.this, null);
                    ModifiedEvent.fire(MultiChoiceWidget.this);
                }
            });
            // Puts the toggle in place of the placeholder div, so it becomes a child widget of the
            // panel.
            html.addAndReplaceElement(chkBox, value);
            checkboxes.put(key, chkBox);
            block = block.getNextSiblingElement();
        }
        multiChoiceBase.add(html);
    }

    @Override
    public void setValue(KeyValueList<String, T> value)
    {
        // Clears the remembered selection before rebuilding, so every entry starts unchecked after
        // setValue.
        multiSelectedKeys.clear();
        clear();

        // A null value keeps the empty list set by clear, so no entries are shown.
        if (value!=null){
            elements = value;
        }

        createCheckboxes();
    }

    @Override
    public boolean isEmpty() {
        if (multiSelect){
            return getValue().isEmpty();
        } else {
            return singleChoiceWidget.getItemCount()==0 || singleChoiceWidget.getSelected().value == null;
        }
    }

    //Single choice selection
    public void setSelected(T value){
        // The value becomes the original at once, so picking it again later raises no modified
        // event.
        singleOriginalValue = value;
        singleChoiceWidget.setSelectedByValue(value);
        // When no entry holds the value, both the read-only text and the change event are skipped.
        if (singleChoiceWidget.getSelected()!=null){
            readOnlySingle.setText(singleChoiceWidget.getSelected().label);
            //doesn't fire by itself on some cases
            ValueChangeEvent.fire(this, null);
        }
    }

    //Multichoice selection
    public void setSelected(Collection<T> value){
        // A null value only clears the original list; the toggles keep their state.
        if (value==null) {
            multiOriginalValue = null;
            return;
        }
        multiOriginalValue = new ArrayList<T>();
        multiOriginalValue.addAll(value);

        // Checks each entry whose value is in the set, records its key and adds its escaped key to
        // the read-only text, one per line. Toggles outside the set are not unchecked. Example:
        // entries A=1 and B=2 with values [2] check B and show "B<br/>". Unlike
        // initializeSelected, this calls the one-argument setDown.
        HashSet<T> set = new HashSet<T>(value);
        readOnlyMulti.setHTML("");
        for (SimpleEntry<String, T> entry : elements) {
            for (T v : set)
                if (entry.getValue().equals(v)) {
                    checkboxes.get(entry.getKey()).setDown(true);
                    multiSelectedKeys.add(entry.getKey());
                    readOnlyMulti.setHTML(readOnlyMulti.getHTML()+SafeHtmlUtils.htmlEscape(entry.getKey()) + "<br/>");
                }
        }
    }

    /**
     * Initial single choice selection: the value becomes the original one.
     */
    public void initializeSelected(T value){
        setSelected(value);
        clearDirty();
    }

    //Initial multichoice selection, checkboxes are set with setDown(true, true)
    public void initializeSelected(Collection<T> value){
        // Works like setSelected(Collection), except that setDown gets true as its second
        // argument, so the toggles do not fire change events while values load.
        if (value==null) {
            multiOriginalValue = null;
            return;
        }
        multiOriginalValue = new ArrayList<T>();
        multiOriginalValue.addAll(value);

        HashSet<T> set = new HashSet<T>(value);
        readOnlyMulti.setHTML("");
        for (SimpleEntry<String, T> entry : elements) {
            for (T v : set)
                if (entry.getValue().equals(v)) {
                    checkboxes.get(entry.getKey()).setDown(true, true);
                    multiSelectedKeys.add(entry.getKey());
                    readOnlyMulti.setHTML(readOnlyMulti.getHTML()+SafeHtmlUtils.htmlEscape(entry.getKey()) + "<br/>");
                }
        }
    }

    /**
     * Checks every toggle without events and makes all entry values the original list, so
     * resetToOriginal restores this state.
     */
    public void selectAll(){
        for (ImageButtonToggle chk:checkboxes.values())
            chk.setDown(true, true);
        multiSelectedKeys.addAll(checkboxes.keySet());
        
        multiOriginalValue = new ArrayList<T>();
        multiOriginalValue.addAll(elements.getValues());
    }

    /**
     * Unchecks every toggle without events and drops the original list, so resetToOriginal no
     * longer checks anything again.
     */
    public void deselectAll(){
        for (ImageButtonToggle chk:checkboxes.values())
            chk.setDown(false, true);
        multiSelectedKeys.clear();

        multiOriginalValue = null;
    }

    public T getSelected(){
         if (singleChoiceWidget.getSelected()!=null)
             return singleChoiceWidget.getSelected().value;
         else
            return null;
    }

    /**
     * Single-select mode yields at most one value; multi-select mode lists the values of toggles
     * that are down, in checkbox map order.
     */
    public List<T> getAllSelected(){
         List<T> ret = new LinkedList<T>();
         if(!multiSelect){
             if (singleChoiceWidget.getSelected()!=null)
                ret.add(singleChoiceWidget.getSelected().value);
         } else {
             for(String key : checkboxes.keySet()){
                 if (checkboxes.get(key).isDown())
                    ret.add(elements.get(key));
             }
         }

         return ret;
    }

    @Override
    public void setReadOnly(boolean readOnly)
    {
        super.setReadOnly(readOnly);
        for (int i = 0 ; i < multiChoiceBase.getWidgetCount() ; i++)
           multiChoiceBase.getWidget(i).setVisible(!readOnly);

        singleChoiceWidget.setVisible(!readOnly);
        readOnlyMulti.setVisible(readOnly);
        readOnlySingle.setVisible(readOnly);
    }

    public void setEnabled(boolean enabled)
    {
        for (ImageButtonToggle chk:checkboxes.values())
            chk.setEnabled(enabled);

        singleChoiceWidget.setEnabled(enabled);
    }

    public void clear(){

        // readOnlyMulti is added back because multiChoiceBase.clear removes it along with the old
        // toggles.
        this.elements = new KeyValueList<String, T>();
        checkboxes.clear();
        multiChoiceBase.clear();
        multiChoiceBase.add(readOnlyMulti);
        singleChoiceWidget.clear();
    }

    @Override
    public void resetToOriginal() {
        // Checks the original multi values but leaves other toggles down. It then selects the
        // single original, which fires a value change event when an entry holds it.
        super.resetToOriginal();
        setSelected(multiOriginalValue);
        setSelected(singleOriginalValue);
    }

    @Override
    public void setAsOriginal() {
        clearDirty();
        // In multi-select mode, getSelected reads the hidden drop down; the checked values from
        // getValue become the original list.
        singleOriginalValue =getSelected();
        multiOriginalValue = getValue().getValues();
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler)
    {
        return singleChoiceWidget.addFocusHandler(handler);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler)
    {
        return singleChoiceWidget.addBlurHandler(handler);
    }


    /**
     * Single choice selection; with initialize the value becomes the original one, otherwise it
     * is a modification and change events fire.
     */
    public void setSelected(T value, boolean initialize) {
        if (initialize) {
            setSelected(value);
            clearDirty();
            return;
        }
        // singleOriginalValue is left as it was, so this pick is judged against the old original.
        singleChoiceWidget.setSelectedByValue(value, true);
        if (singleChoiceWidget.getSelected() != null) {
            readOnlySingle.setText(singleChoiceWidget.getSelected().label);
        }
    }

    /**
     * Multi choice selection; with initialize the values become the original ones.
     */
    public void setSelected(Collection<T> values, boolean initialize) {
        if (initialize) {
            initializeSelected(values);
            clearDirty();
        } else {
            // down is true and doNotFireChangeEvent is false, so the handler of each toggle that
            // changes fires change and modified events.
            setSelected(values, true, false);
        }
    }

    /**
     * Checks (down) or unchecks the entries holding the values.
     */
    public void setSelected(Collection<T> values, boolean down, boolean doNotFireChangeEvent) {
        if (values == null) {
            return;
        }
        for (SimpleEntry<String, T> entry : elements) {
            // Entries without a toggle are skipped, as are all entries in single-select mode.
            if (values.contains(entry.getValue()) && checkboxes.containsKey(entry.getKey())) {
                checkboxes.get(entry.getKey()).setDown(down, doNotFireChangeEvent);
                keepSelectedKey(entry.getKey(), down);
            }
        }
    }

    public void deselect(List<T> values, boolean doNotFireChangeEvent) {
        setSelected(values, false, doNotFireChangeEvent);
    }

    /**
     * Checks the entries with the keys, without change events.
     */
    public void setSelectedByKey(Collection<String> keys) {
        // Keys that have no toggle are ignored.
        for (String key : keys) {
            if (checkboxes.containsKey(key)) {
                checkboxes.get(key).setDown(true, true);
                multiSelectedKeys.add(key);
            }
        }
    }

    public boolean isSelectedMulti(String key) {
        return multiSelectedKeys.contains(key);
    }

    /**
     * The checked entries.
     */
    public KeyValueList<String, T> getSelectedCheckboxes() {
        // Returns the same list as getValue.
        return getValue();
    }

    /**
     * All entries, checked or not.
     */
    public KeyValueList<String, T> getValueList() {
        // Returns the list held by the widget, so changes to it change the widget's entries.
        return elements;
    }

    /**
     * Label of the entry chosen in single-select mode, or null.
     */
    public String getSelectedLabel() {
        return singleChoiceWidget.getSelected() != null ? singleChoiceWidget.getSelected().label : null;
    }

    /**
     * Removes the entry with the key; call setValue(getValueList()) to show the change.
     */
    public void removeItem(String key) {
        // Only the data changes; the toggle stays in checkboxes and on screen until setValue
        // rebuilds the list.
        elements.remove(key);
        multiSelectedKeys.remove(key);
    }

    /**
     * Enables or disables all checkboxes except the one with the key.
     */
    public void setEnabledExcept(boolean enabled, String key) {
        for (Map.Entry<String, ImageButtonToggle> chk : checkboxes.entrySet()) {
            // A null key matches no toggle, so every toggle changes.
            if (!chk.getKey().equals(key)) {
                chk.getValue().setEnabled(enabled);
            }
        }
    }

    /**
     * Enables or disables only the checkboxes of the entries holding the values.
     */
    public void setEnabledOnlyThese(boolean enabled, Set<T> values) {
        for (SimpleEntry<String, T> entry : elements) {
            if (values.contains(entry.getValue()) && checkboxes.containsKey(entry.getKey())) {
                checkboxes.get(entry.getKey()).setEnabled(enabled);
            }
        }
    }

    /**
     * Lays the checkboxes out side by side instead of one under the other.
     */
    public void setHorizontal(boolean horizontal) {
        if (horizontal) {
            multiChoiceBase.addStyleName("Horizontal");
        } else {
            multiChoiceBase.removeStyleName("Horizontal");
        }
    }

    /**
     * Height of the multi-select list, in pixels; it scrolls when longer.
     */
    public void setMultiselectHeight(int height) {
        // Turns autosize off so that the fixed height holds; for example, 120 gives "120px".
        scroller.setAutosize(false);
        scroller.setHeight(height + "px");
    }

    public List<T> getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(List<T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    protected void setValueToDefault(boolean initialize) {
        // With no default nothing changes. An empty default also changes nothing in single-select
        // mode, but in multi-select mode it unchecks every entry.
        if (defaultValue == null) {
            return;
        }
        if (multiSelect) {
            // Unchecks everything first so that only the default values end up checked.
            deselectAll();
            setSelected(defaultValue, initialize);
        } else if (!defaultValue.isEmpty()) {
            // Only the first default value is used in single-select mode.
            setSelected(defaultValue.get(0), initialize);
        }
    }
}
