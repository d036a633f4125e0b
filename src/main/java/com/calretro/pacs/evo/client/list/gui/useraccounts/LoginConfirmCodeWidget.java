/*
 * Wraps a single TextBox in a FlexRow panel as a string value widget: getValue and setValue read
 * and write the box text directly, and focus and blur handlers are registered on the box itself.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.TextBox;

public class LoginConfirmCodeWidget extends ValueWidget<String > {

    private FlowPanel base = new FlowPanel();
    private TextBox textInput;

    public LoginConfirmCodeWidget() {
        super();
        base.setStyleName("FlexRow");
        textInput = new TextBox();
        textInput.setStyleName("Input");
        base.add(textInput);
        initWidget(base);
    }
    
    @Override
    public void setAsOriginal() {
        // Only clears the dirty state; no original value is kept to compare later edits against.
        clearDirty();
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        return textInput.addFocusHandler(handler);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        return textInput.addBlurHandler(handler);
    }

    @Override
    public String getValue() {
       return textInput.getText();
    }

    @Override
    public void setValue(String value) {
        textInput.setText(value);
    }

    @Override
    public boolean isEmpty() {
        // Null or empty text counts as empty; whitespace-only text does not.
        return null == textInput.getText()||"".equals(textInput.getText());
    }

    public void setFocus(boolean bool) {
        textInput.setFocus(bool);
    }
    
}
