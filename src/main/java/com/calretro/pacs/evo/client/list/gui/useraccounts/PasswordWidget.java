/*
 * Collects a new password twice and gives it as the widget's value only when both entries match.
 * Each PasswordBox starts hidden behind a TextBox that shows a prompt. Focusing the prompt swaps
 * in the password box, and leaving an empty password box brings the prompt back. Typing in either
 * box fires a ValueChangeEvent with a null value and then a ModifiedEvent from the widget, so
 * listeners read the password through getValue. validate and clear both style the widget
 * Mandatory, and setReadOnly also wipes both entries.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.PasswordBox;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.List;

public class PasswordWidget extends ValueWidget<String> {
  private FlowPanel base = new FlowPanel();
  private PasswordBox pwBox1;
  private PasswordBox pwBox2;
  private TextBox helpBox1;
  private TextBox helpBox2;

  public PasswordWidget() {
    super();
    base.addStyleName("FlexRow Password");

    helpBox1 = new TextBox(Messages.INSTANCE.EPSERV_LOGINWINDOW_PASSWORD());
    pwBox1 = new PasswordBox();
    pwBox1.setTitle(Messages.INSTANCE.EPSERV_LOGINWINDOW_PASSWORD());
    helpBox2 = new TextBox(Messages.INSTANCE.CONFIRM());
    pwBox2 = new PasswordBox();
    pwBox2.setTitle(Messages.INSTANCE.PREFERENCES_USERINFO_CHANGEPASSWORD_CONFIRM());

    base.add(helpBox1);
    base.add(pwBox1);
    base.add(helpBox2);
    base.add(pwBox2);
    
    helpBox2.addStyleName("Help2");
    pwBox2.addStyleName("Pw2");
    
    // The prompt boxes act as placeholders: focusing one hides it and moves focus to the real
    // field, so the user always types into the PasswordBox.
    helpBox1.addDomHandler(new FocusHandler() {
      @Override
      public void onFocus(FocusEvent event) {
        helpBox1.setVisible(false);
        pwBox1.setVisible(true);
        pwBox1.setFocus(true);
      }
    }, FocusEvent.getType());
    pwBox1.addBlurHandler(new BlurHandler() {
      @Override
      public void onBlur(BlurEvent event) {
        // Only an empty box goes back to the prompt, so typed text is never hidden behind it.
        if (pwBox1.getText().isEmpty()){
          helpBox1.setVisible(true);
          pwBox1.setVisible(false);
        }
      }
    });

    helpBox2.addFocusHandler(new FocusHandler() {
      @Override
      public void onFocus(FocusEvent event) {
        helpBox2.setVisible(false);
        pwBox2.setVisible(true);
        pwBox2.setFocus(true);
      }
    });
    pwBox2.addBlurHandler(new BlurHandler() {
      @Override
      public void onBlur(BlurEvent event) {
        if (pwBox2.getText().isEmpty()){
          helpBox2.setVisible(true);
          pwBox2.setVisible(false);
        }
      }
    });

    // Both password boxes start hidden, the same prompt-first state that clear restores.
    pwBox1.setVisible(false);
    pwBox2.setVisible(false);
    
    pwBox1.addValueChangeHandler(new ValueChangeHandler<String>() {
      @Override
      public void onValueChange(ValueChangeEvent<String> event) {
        // The event carries null rather than the text; listeners get the confirmed value from
        // getValue.
        ValueChangeEvent.fire(PasswordWidget.this, null);
        ModifiedEvent.fire(PasswordWidget.this);
      }
    });
    pwBox2.addValueChangeHandler(new ValueChangeHandler<String>() {
      @Override
      public void onValueChange(ValueChangeEvent<String> event) {
        ValueChangeEvent.fire(PasswordWidget.this, null);
        ModifiedEvent.fire(PasswordWidget.this);
      }
    });
    
    initWidget(base);
  }
  
  @Override
  public String getValue(){
    // A mismatch gives null, and two empty boxes count as matching. For example, "abc" and "abd"
    // give null, "abc" and "abc" give "abc", and two empty boxes give an empty string.
    return this.isIdentical()?pwBox1.getText():null;
  }

  @Override
  public void setValue(String value) {
    
  }

  @Override
  public boolean isEmpty() {
    return pwBox1.isEmpty() && pwBox2.isEmpty();
  }
  
  
  public boolean isIdentical(){
    return ( pwBox1.getText().equals(pwBox2.getText()));
  }
  
  @Override
  public List<String> validate() {
    List<String> result = super.validate();
    // On a mismatch the message is appended to the base results, and the widget is styled
    // Mandatory and flashed.
    if(!isIdentical()){
      result.add("Passwords provided are not identical");
      addStyleName("Mandatory");
      flash();
    }
    
    return result;
  }
  
  public void clear() {
    pwBox1.setText("");
    pwBox2.setText("");
    pwBox1.setVisible(false);
    pwBox2.setVisible(false);
    helpBox1.setVisible(true);
    helpBox2.setVisible(true);
    addStyleName("Mandatory");
  }

  @Override
  public void resetToOriginal() {
    super.resetToOriginal();
  }

  @Override
  public void setAsOriginal() {
    // Only the dirty flag is cleared; the typed passwords stay in the boxes.
    clearDirty();
  }
  
  @Override
  public void setReadOnly(boolean readOnly){
    super.setReadOnly(readOnly);
    // clear runs before the boxes change mode, so any change of read-only discards both entries
    // and shows the prompts again.
    clear();
    pwBox1.setReadOnly(readOnly);
    pwBox2.setReadOnly(readOnly);
    helpBox1.setReadOnly(readOnly);
    helpBox2.setReadOnly(readOnly);
  }
  
  @Override
  public HandlerRegistration addFocusHandler(FocusHandler handler) {
    // The handler is attached to both password boxes, but only the registration for pwBox2 is
    // returned.
    pwBox1.addFocusHandler(handler);
    return pwBox2.addFocusHandler(handler);
  }

  @Override
  public HandlerRegistration addBlurHandler(BlurHandler handler) {
    pwBox1.addBlurHandler(handler);
    return pwBox2.addBlurHandler(handler);
  }
  
  public void setFocus(boolean focused){
    // Only the first password box receives the focus request.
    pwBox1.setFocus(focused);
    
  }
}
