package com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsg;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsgThread;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDATE2;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageMsgPanel extends FlowPanel {
  private final boolean DEBUG=false;
  UserMsg msg;
  CssImage icon;
  MessageThreadPanel parent;
  private UserGroupName loggedInUser;
  private final App app;
  private boolean viewMode=false;
  private FlowPanel leftP;
  private FlowPanel rightP;
  private FlowPanel bottomP;
  private FlowPanel topP;
  private FlowPanel seenPanel;
  private Label seenLabel;
  private Label senderLabel;
  
  public int msgID(){
    return msg.getMessageID();
  }
  
  /**
   * Matches by equals against a name built from the id alone with an empty display name. The
   * sender label gets the deleted suffix. The seen list is rebuilt only for important messages
   * sent by the logged-in user, and whether its details were open is carried over.
   */
  void deletedUser(  String id){
    UserGroupName del=new UserGroupName( id,  "");
    if (msg.getSender().equals( del)) {
      msg.getSender().setDeleted( true);
      senderLabel.setText( "From: " + msg.getSender().display() + (msg.getSender().isDeleted() ? " (" + Messages.INSTANCE.MESSAGING_DELETED_USER() + ")" : ""));
    }
    if (msg.isImportant() && msg.getSender().equals( loggedInUser)) {
      for (      UserGroupName un : msg.getSeen()) {
        if (un.equals( del)) {
          un.setDeleted( true);
          boolean b=seenLabel.isVisible();
          seenPanel.clear();
          createSeenPanel( msg);
          seenLabel.setVisible( b);
        }
      }
    }
  }
  
  MessageMsgPanel(  UserMsg msg,  MessageThreadPanel parent,  UserGroupName loggedInUser,  App app,  boolean view){
    this.parent=parent;
    this.msg=msg;
    this.loggedInUser=loggedInUser;
    this.app=app;
    viewMode=view;
    setStyleName( "Message-MsgElement");
    // Own messages and others' messages get different styles.
    if (msg.getSender().equals( loggedInUser)) {
      addStyleName( "Message-MsgElement-me");
    }
 else {
      addStyleName( "Message-MsgElement-other");
    }
    makeContents( msg);
  }
  
  private void makeContents(  UserMsg msg){
    topP=new FlowPanel();
    topP.setStyleName( "messages-msgpanel-topbox");
    leftP=new FlowPanel();
    leftP.setStyleName( "messages-msgpanel-leftbox");
    Label l=new Label( "From: " + msg.getSender().display() + (msg.getSender().isDeleted() ? " (" + Messages.INSTANCE.MESSAGING_DELETED_USER() + ")" : ""));
    leftP.add( l);
    senderLabel=l;
    // The date is formatted through the shared DATE domain type, the same way as the seen times.
    EPTypeSharedDATE2 dateType=(EPTypeSharedDATE2)DomainColId.getDomainElem( "DATE").getSharedType();
    String text=dateType.displayText( dateType.getInputString( msg.getDate()));
    l=new Label( text);
    l.setStyleName( "messages-date-box");
    leftP.add( l);
    topP.add( leftP);
    rightP=new FlowPanel();
    rightP.setStyleName( "messages-msgpanel-rightbox");
    addButtons( rightP,  msg);
    topP.add( rightP);
    add( topP);
    bottomP=new FlowPanel();
    bottomP.setStyleName( "messages-msgpanel-bottombox");
    if (msg.getMessage().startsWith( "http://") || msg.getMessage().startsWith( "https://")) {
      Anchor a=new Anchor( msg.getMessage(),  msg.getMessage());
      a.setStyleName( "messages-msg-box");
      a.addStyleName( "messages-msg-box-link");
      a.getElement().setAttribute( "target",  "_blank");
      bottomP.add( a);
    }
 else {
      l=new Label( msg.getMessage());
      l.setStyleName( "messages-msg-box");
      l.addStyleName( "messages-msg-box-color");
      bottomP.add( l);
    }
    if (msg.isImportant()) {
      seenPanel=new FlowPanel();
      seenPanel.setStyleName( "messages-seen-box");
      seenPanel.getElement().getStyle().setCursor( Style.Cursor.POINTER);
      // Clicking anywhere on the seen box shows or hides the reader list, which starts hidden.
      seenPanel.addDomHandler( new ClickHandler(){
        public void onClick(        ClickEvent event){
          seenLabel.setVisible( !seenLabel.isVisible());
        }
      }
,  ClickEvent.getType());
      bottomP.add( seenPanel);
      createSeenPanel( msg);
    }
    add( bottomP);
  }
  
  /**
   * Lists each reader except the viewer and the sender, but always includes deleted accounts.
   * Example: with sender A, viewer B and seen A, B, C, only C is listed with its time, and the
   * header reports 1 out of the message's target count.
   */
  private void createSeenPanel(  UserMsg msg){
    EPTypeSharedDATE2 dateType=(EPTypeSharedDATE2)DomainColId.getDomainElem( "DATE").getSharedType();
    String uid=loggedInUser.getId();
    List<UserGroupName> seen=msg.getSeen();
    if (seen.size() > 0) {
      String list="";
      Label l;
      int cnt=0;
      List<String> lines=new ArrayList<String>();
      for (int i=0; i < seen.size(); i++) {
        if (seen.get( i).isDeleted() || (!seen.get( i).getId().equals( uid) && !seen.get( i).getId().equals( msg.getSender().getId()))) {
          String s=seen.get( i).display();
          if (seen.get( i).isDeleted()) {
            s+=" (" + Messages.INSTANCE.MESSAGING_DELETED_USER() + ")";
          }
          String text;
          // getSeenTime is read at the same index, so it must run parallel to getSeen.
          Date sdate=(Date)msg.getSeenTime().get( i);
          if (sdate == null) {
            // A missing time is logged and the entry is shown without a time.
            Debug.console( "Date at seen listing is null, it shouldn't be.",  false);
          }
 else {
            text=dateType.displayText( dateType.getInputString( sdate));
            s+="(" + text + ")";
          }
          s+=", ";
          cnt++;
          int index=0;
          // Insertion sort that finds the first line greater than s, ignoring case; "bob" lands
          // after "alice" and before "Carl", and equal keys go after earlier ones.
          while (index < lines.size() && lines.get( index).toLowerCase().compareTo( s.toLowerCase()) <= 0) {
            index++;
          }
          lines.add( index,  s);
        }
      }
      for (int i=0; i < lines.size(); i++) {
        list+=lines.get( i);
      }
      // With no listed reader nothing is added, so the box stays empty.
      if (cnt > 0) {
        l=new Label( Messages.INSTANCE.MESSAGING_SEENBY("" + cnt,"" + msg.getTargetCount()));
        // Drops the trailing ", " left by the last entry.
        list=list.substring( 0,  list.length() - 2);
        seenLabel=new Label( list);
        seenLabel.setVisible( false);
        seenPanel.add( l);
        seenPanel.add( seenLabel);
      }
    }
  }
  
  private void addButtons(  final FlowPanel p,  UserMsg msg){
    UserGroupName user=  new UserGroupName( loggedInUser.getId(), loggedInUser.getDisplayName());
    // An important, non-obsolete message from someone else that the viewer has not seen gets a 64
    // px area with a warning icon and, outside view mode, an acknowledge button. In view mode it
    // gets only the icon, in 32 px.
    if (!msg.getSender().equals( user) && msg.isImportant() && !msg.isObsolete() && !msg.getSeen().contains( user)) {
      p.setWidth( "64px");
      p.getElement().getStyle().setVerticalAlign( Style.VerticalAlign.MIDDLE);
      Debug.console( "msg is important and not seen",  false);
      icon=new CssImage( "Warning");
      icon.setTitle( Messages.INSTANCE.MESSAGING_IMPORTANT());
      icon.addStyleName( "Icon");
      icon.getElement().getStyle().setFloat( Style.Float.LEFT);
      p.add( icon);
      if (!viewMode) {
        ImageButton b=new ImageButton( ImageButtonType.CONFIRM,  Messages.INSTANCE.BUTTON_ACKNOWLEDGE());
        b.addClickHandler( new ClickHandler(){
          public void onClick(          ClickEvent event){
            // Swaps the icon and button for the grey icon at once, before the server answers.
            p.clear();
            icon=new CssImage( "WarningGrey");
            icon.setTitle( Messages.INSTANCE.MESSAGING_IMPORTANT());
            icon.addStyleName( "Icon");
            p.add( icon);
            p.setWidth( "32px");
            // setSeen returns the thread to store. It is sent only when it exists and has
            // messages, and failures are reported through NotificationManager.
            UserMsgThread umt=MessageMsgPanel.this.msg.setSeen( new UserGroupName( loggedInUser.getId(), loggedInUser.getDisplayName()));
            if (umt != null && umt.getMessages().size() > 0) {
              RPC.MESSAGING_SERVICE.updateThread( umt,  new AsyncCallback<Void>(){
                public void onFailure(                Throwable caught){
                  NotificationManager.exception( caught);
                }
                public void onSuccess(                Void result){
                }
              }
);
            }
            // The parent is told right away, whatever the RPC outcome.
            parent.importantClicked();
            parent.mark();
          }
        }
);
        p.add( b);
      }
 else {
        p.setWidth( "32px");
      }
    }
 else     if (msg.isImportant()) {
      p.getElement().getStyle().setVerticalAlign( Style.VerticalAlign.MIDDLE);
      p.setWidth( "32px");
      Debug.console( "msg is important and seen",  false);
      icon=new CssImage( "WarningGrey");
      icon.setTitle( Messages.INSTANCE.MESSAGING_IMPORTANT());
      icon.addStyleName( "Icon");
      p.add( icon);
    }
  }
}
