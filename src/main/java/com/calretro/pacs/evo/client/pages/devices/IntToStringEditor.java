/*
 * Adapts a text box to a GWT Integer leaf editor, writing the number as its decimal text and
 * parsing that text back on read.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.editor.client.LeafValueEditor;

public class IntToStringEditor implements LeafValueEditor<Integer> {
    private TextBox textBox;
    public IntToStringEditor(TextBox textBox) {
        this.textBox = textBox;
    }

    @Override
    public void setValue(Integer value) {
        this.textBox.setValue(""+ value);
    }

    @Override
    public Integer getValue() {
        try {
            return Integer.valueOf(textBox.getValue());
        } catch (NumberFormatException npe) {
            // Text that is not a valid integer, such as "abc", reads back as -1.
            return -1;
        }
    }
}
