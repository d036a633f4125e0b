/*
 * Builds the message entry row of the messaging dashlet: a one-line text area, a send button and,
 * for users with the admin right only, a toggle that marks a message important. Clicking send, or
 * pressing Enter without Shift, builds a UserMessage from the text and the toggle's state and
 * hands it to the parent content. Clearing the text afterwards is left to resetForm.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.pages.dashboard.MessagingClient;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletMessagesContent;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMessage;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.TextArea;

public class MessageInputPanel extends LayoutPanel {
  final TextArea inputBox;
  final ImageButton goButton;
  /**
   * Built for every user but laid out only for admins; setImportant and setEnabled still act on it
   * when it is not shown.
   */
  final ToggleCriticalPanel toggle;
  final MessagingClient messaging;
  private DashletMessagesContent parent;
  
  public MessageInputPanel(  App app,   DashletMessagesContent parent){
    this.parent=parent;
    messaging=new MessagingClient( RPC.MESSAGING_SERVICE);
    inputBox=new TextArea();
    inputBox.setVisibleLines( 1);
    goButton=new ImageButton( ImageButtonType.FORWARD,  Messages.INSTANCE.BUTTON_SEND());
    toggle=new ToggleCriticalPanel();
    setStyleName( "MessageInput");
    inputBox.setStyleName( "epserv-WebpageDashlet-UrlBox");
    inputBox.addStyleName( "MessageInputTextArea");
    boolean admin=app.getSession().getRights().hasAdminRight();
    if (admin) {
      add( toggle);
      // The toggle spans 38 to 138 px from the right edge, just left of the send button, which is
      // why the text box stops at 138 px here.
      setWidgetTopBottom( toggle,  5.0,  Style.Unit.PX,  5.0,  Style.Unit.PX);
      setWidgetRightWidth( toggle,  38.0,  Style.Unit.PX,  100.0,  Style.Unit.PX);
    }
    add( inputBox);
    setWidgetTopBottom( inputBox,  5.0,  Style.Unit.PX,  5.0,  Style.Unit.PX);
    if (admin) {
      setWidgetLeftRight( inputBox,  5.0,  Style.Unit.PX,  138.0,  Style.Unit.PX);
    }
 else {
      // Without the toggle the box stops at 38 px; the send button takes 5 to 33 px from the
      // right, leaving a 5 px gap.
      setWidgetLeftRight( inputBox,  5.0,  Style.Unit.PX,  38.0,  Style.Unit.PX);
    }
    add( goButton);
    setWidgetTopBottom( goButton,  5.0,  Style.Unit.PX,  5.0,  Style.Unit.PX);
    setWidgetRightWidth( goButton,  5.0,  Style.Unit.PX,  28.0,  Style.Unit.PX);
    goButton.addClickHandler( new ClickHandler(){
      public void onClick(      ClickEvent event){
        sendMessage();
      }
    }
);
    goButton.setEnabled( true);
    inputBox.addKeyUpHandler( new KeyUpHandler(){
      public void onKeyUp(      KeyUpEvent event){
        // Key code 13 is Enter; Shift+Enter does not send.
        if ((event.getNativeKeyCode() == 13) && (!event.isShiftKeyDown())) {
          sendMessage();
        }
      }
    }
);
  }
  
  public void resetForm(){
    inputBox.setText( "");
  }
  
  public void setImportant(  boolean b){
    toggle.setImportant( b);
  }
  
  public void setEnabled(  boolean b){
    // Disabling the row also discards any half-typed text.
    if (!b) {
      inputBox.setText( "");
    }
    inputBox.setEnabled( b);
    goButton.setEnabled( b);
    toggle.setEnabled( b);
  }
  
  private void sendMessage(){
    // Empty text is ignored, but whitespace-only text still passes.
    if (inputBox.getText().length() < 1) {
      return;
    }
    UserMessage message=new UserMessage( inputBox.getText());
    message.setImportant( toggle.isImportant());
    // The flag is reset once read, so the next message starts as not important.
    toggle.setImportant( false);
    parent.sendMessage( message);
  }
}
