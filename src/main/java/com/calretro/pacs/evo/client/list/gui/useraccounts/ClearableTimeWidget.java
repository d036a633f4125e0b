/*
 * Puts a TimeWidget and a clear button side by side in one styled FlowPanel and exposes them as a
 * single String-valued form field. Reading and writing the value, the dirty and empty checks, and
 * the original-value snapshot all pass straight to the inner TimeWidget, which holds the only
 * state. Value changes from the inner widget are fired again from this wrapper. Focus and blur
 * handlers are registered on the inner widget.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

public class ClearableTimeWidget extends ValueWidget<String> {

  private TimeWidget timeWidget;
  private ImageButton clearButton;

  public ClearableTimeWidget() {
    FlowPanel basePanel = new FlowPanel();
    basePanel.setStyleName("ClearableTimeWidget");

    timeWidget = new TimeWidget();
    basePanel.add(timeWidget);

    clearButton = new ImageButton(ImageButtonType.CLOSE, Messages.INSTANCE.BUTTON_CLEAR());
    basePanel.add(clearButton);

    clearButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {        
        // The clear button calls setTimeValue with null rather than setValue, so listeners on this
        // wrapper hear of the clear only if the inner widget fires a value change for that call.
        timeWidget.setTimeValue(null);
      }      
    });
    
    timeWidget.addValueChangeHandler(new ValueChangeHandler<String>() {
      @Override
      public void onValueChange(ValueChangeEvent<String> event) {
        // Fires again with this wrapper as the source, because callers add their handlers to the
        // wrapper and not to the inner widget; the value is passed on unchanged.
        ValueChangeEvent.fire(ClearableTimeWidget.this, event.getValue());        
      }      
    });    
    
    // The filled panel becomes the root of this composite, and initWidget has to run once before
    // the widget is attached.
    initWidget(basePanel);
  }

  @Override
  public void setAsOriginal() {
    timeWidget.setAsOriginal();
  }

  @Override
  public String getValue() {
    return timeWidget.getValue();
  }

  @Override
  public boolean isDirty() {
    return timeWidget.isDirty();
  }

  @Override
  public void setValue(String value) {
    timeWidget.setValue(value);    
  }

  @Override
  public boolean isEmpty() {
    return timeWidget.isEmpty();
  }

  @Override
  public HandlerRegistration addFocusHandler(FocusHandler handler) {
    // The handler is kept by the inner widget, so events it receives come from the TimeWidget, not
    // from this wrapper.
    return timeWidget.addHandler(handler, FocusEvent.getType());
  }

  @Override
  public HandlerRegistration addBlurHandler(BlurHandler handler) {
    return timeWidget.addHandler(handler, BlurEvent.getType());
  }
}
