/*
 * Helpers for preference editors that load a stored preference into a dropdown, a check box or an
 * integer field, and read it back. In each case a null stored value means the preference inherits
 * its default. The widget is switched to inherited mode and that state is also recorded as the
 * original one, so the form starts unchanged. getPreferenceValue applies the same rule in reverse
 * and turns inherited mode back into null.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.datastructure.settings.PreferenceValues;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.google.gwt.user.client.ui.Composite;

import java.util.ArrayList;
import java.util.List;

public class EditWithPrefsView extends Composite
{
    protected void fillPreference(MultiChoiceWidget<String> dropdown, PreferenceValues values)
    {
        String defaultValue = values.getDefaultValue();
        String actualValue = values.getValue();
        // The default is wrapped in a one-element list because the dropdown takes its default as a
        // list.
        List<String> defaultList = new ArrayList<String>();
        defaultList.add(defaultValue);
        dropdown.setDefaultValue(defaultList);
        dropdown.setUseInheritedDefaultValue(actualValue == null, true);
        dropdown.setOriginalUseInheritedDefaultValue(actualValue == null);
        // Called even when the stored value is null, after the dropdown has already been put into
        // inherited mode.
        dropdown.setSelected(actualValue);
    }

    protected void fillPreference(BoolWidget checkBox, PreferenceValues values)
    {
        // Boolean.valueOf gives true only for a case-insensitive match of true and false for
        // anything else, including null, so a missing default reads as false.
        checkBox.setDefaultValue(Boolean.valueOf(values.getDefaultValue()));
        boolean useDefault = values.getValue() == null;
        // An explicit value is written only when one is stored; otherwise the check box keeps the
        // value it already held.
        if (!useDefault)
            checkBox.setValue(Boolean.valueOf(values.getValue()));
        checkBox.setUseInheritedDefaultValue(useDefault, true);
        checkBox.setOriginalUseInheritedDefaultValue(useDefault);
    }

    protected void fillPreference(IntegerWidget numberWidget, PreferenceValues values, int defaultValue)
    {
        try
        {
            // A default that does not parse, such as abc, falls back to the caller's defaultValue
            // and is logged, so the form still loads.
            numberWidget.setDefaultValue(Integer.parseInt(values.getDefaultValue()));
        }
        catch (NumberFormatException ex)
        {
            numberWidget.setDefaultValue(defaultValue);
            Debug.console("Default value of number setting " + numberWidget.getFieldName() + " is not a number (" + values.getDefaultValue() + ")!");
        }

        boolean useDefault = values.getValue() == null;
        if (!useDefault)
        {
            try
            {
                numberWidget.setValue(Integer.valueOf(values.getValue()));
            }
            catch (NumberFormatException ex)
            {
                // A stored value that does not parse is replaced by the caller's defaultValue, not
                // by the parsed stored default, and the field still leaves inherited mode with
                // that number.
                numberWidget.setValue(Integer.valueOf(defaultValue));
                Debug.console("Value of number setting " + numberWidget.getFieldName() + " is not a number (" + values.getValue() + ")!");
            }
        }
        numberWidget.setUseInheritedDefaultValue(useDefault, true);
        numberWidget.setOriginalUseInheritedDefaultValue(useDefault);
    }

    protected static String getPreferenceValue(ValueWidget widget, String value)
    {
        // Returns the widget's value only when it overrides the default; null tells the caller to
        // store nothing, so the default is inherited again.
        if (!widget.isUseInheritedDefaultValue())
        {
            return value;
        }
        return null;
    }
}
