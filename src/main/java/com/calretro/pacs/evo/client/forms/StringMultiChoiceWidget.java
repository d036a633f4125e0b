/*
 * Specialises the multi-choice list for string keys and values, rendering each entry as HTML with
 * its key as the label next to a toggle checkbox. Disabled, highlighted and title state is kept
 * per key in sets and a map that survive re-rendering. createMultiElementsString reads them
 * whenever setValue or apply rebuilds the checkboxes. setCheckboxEnabled also updates the live
 * checkbox, while highlight and title changes appear only after the next rebuild.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class StringMultiChoiceWidget extends MultiChoiceWidget<String> {

    protected Set<String> disabledCheckboxes = new LinkedHashSet<>();
    protected Set<String> highlightedCheckboxes = new LinkedHashSet<>();
    protected Map<String, String> widgetTitleMap = new LinkedHashMap<>();

    public StringMultiChoiceWidget(boolean multiSelect) {
        super(multiSelect);
        // Replaces the parent's set with an insertion-ordered one, so getAllSelectedKeys returns
        // the keys in the order they were added.
        multiSelectedKeys = new LinkedHashSet<>();
    }

    @Override
    protected String createMultiElementsString() {
        StringBuilder sb = new StringBuilder();
        for (SimpleEntry<String,String> entry: elements){
            String disabled = "";
            if (disabledCheckboxes.contains(entry.getKey())) {
                disabled = " disabled";
            }
            String highlighted = "";
            if (highlightedCheckboxes.contains(entry.getKey())) {
                highlighted = " Highlighted";
            }
            String titleAttr = "";
            String title = widgetTitleMap.get(entry.getKey());
            if (title != null) {
                titleAttr = " title=\"" + SafeHtmlUtils.htmlEscape(title) + "\"";
            }
            sb.append("<div class=\"KeyValuePair" + highlighted + "\"" + titleAttr + "><div class=\"Label\">"
                    + SafeHtmlUtils.htmlEscape(entry.getKey())
                    + "</div><div tabindex=\"0\" class=\"CssButton Svg TOGGLE_CHECKBOX toggle Value"+disabled+"\" " +
                    "style=\"outline-style: none;\"><input type=\"text\" tabindex=\"-1\" aria-hidden=\"true\" " +
                    "style=\"opacity: 0; height: 1px; width: 1px; z-index: -1; overflow: hidden; " +
                    "position: absolute;\"></div></div>");
        }
        return sb.toString();
    }
    /**
     * Replaces the entries only when value is non-null, then rebuilds the checkboxes using the
     * current disabled, highlight and title state.
     */
    @Override
    public void setValue(KeyValueList<String, String> value) {
        clear();
        if (value != null) {
            elements = value;
        }
        createCheckboxes();
    }

    /**
     * Re-renders the current entries, for example after addItem, setHightlightedByKey or
     * setWidgetTitle.
     */
    public void apply(){
        setValue(elements);
    }

    public void addItem(String key, String value) {
        addItem(key, value, false);
    }

    /**
     * Adds to the entries and, when selected is true, to the checked keys, without re-rendering;
     * call apply to show the change.
     */
    public void addItem(String key, String value, boolean selected) {
        elements.add(key, value);
        if (selected) {
            multiSelectedKeys.add(key);
        }
    }

    /**
     * Single-select returns the selected item's label as the key; multi-select returns a copy of
     * the checked keys. The result is empty when nothing is selected.
     */
    public Set<String> getAllSelectedKeys(){
        Set<String> ret = new LinkedHashSet<>();
        if (!multiSelect) {
            if (singleChoiceWidget.getSelected() != null) {
                ret.add(singleChoiceWidget.getSelected().label);
            }
        }else {
            ret.addAll(multiSelectedKeys);
        }
        return ret;
    }

    public boolean isCheckboxEnabled(String key){
        if (checkboxes.containsKey(key)){
            return checkboxes.get(key).isEnabled();
        }
        return false;
    }

    /**
     * Does nothing for a key without a rendered checkbox. Otherwise it updates both the live
     * checkbox and the set read by the next render.
     */
    public void setCheckboxEnabled(String key, boolean enabled){
        if (checkboxes.containsKey(key)){
           checkboxes.get(key).setEnabled(enabled);
            if (enabled) {
                disabledCheckboxes.remove(key);
            }else {
                disabledCheckboxes.add(key);
            }
        }
    }

    /**
     * Returns the internal set itself, so changes made through it affect later rendering.
     */
    public Set<String> getAllDisabledKeys(){
        return disabledCheckboxes;
    }

    public void setDisabledByKey(Collection<String> keyCollection, boolean disabled){
        if (keyCollection == null) {
            return;
        }
        for (String key: keyCollection){
            setCheckboxEnabled(key, !disabled);
        }
    }

    /**
     * Applies to every entry whose value equals one of the given values, so several keys that
     * share a value all change.
     */
    public void setDisabledByValue(Collection<String> valueCollection, boolean disabled){
        if (valueCollection == null) {
            return;
        }

        Set<String> set = new LinkedHashSet<>(valueCollection);

        for (SimpleEntry<String,String> entry: elements){
            for (String value: set){
                if (entry.getValue().equals(value)){
                   setCheckboxEnabled(entry.getKey(), !disabled);
                }
            }
        }
    }

    public Set<String> getAllHightlightedKeys(){
        return highlightedCheckboxes;
    }

    public Set<String> getAllHightlightedValues(){
        Set<String> values = new LinkedHashSet<>();
        for (SimpleEntry<String,String> entry: elements){
            if (highlightedCheckboxes.contains(entry.getKey())) {
                values.add(entry.getValue());
            }
        }
        return values;
    }

    /**
     * Only updates the set; the row's class changes on the next render.
     */
    public void setHightlightedByKey(Collection<String> keyCollection, boolean highlight){
        if (highlight) {
            highlightedCheckboxes.addAll(keyCollection);
        }else {
            highlightedCheckboxes.removeAll(keyCollection);
        }
    }


    public void setWidgetTitle(String key, String title) {
        widgetTitleMap.put(key, title);
    }

    public void setFocus(String key) {
        ImageButtonToggle cb = checkboxes.get(key);
        if (cb != null) {
            cb.setFocus(true);
        }
    }

}
