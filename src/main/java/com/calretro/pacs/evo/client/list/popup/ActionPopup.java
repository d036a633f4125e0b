/*
 * Loads one action's configuration from the list service and shows it as the body of a
 * notification popup. The constructor shows only a wait panel. init starts the RPC; on success it
 * swaps the wait panel for a hidden warning label and the content widget chosen by
 * ActionWidget.getWidget, then fills in the title and button parameters. The notification
 * framework reads these through the getters, so they stay empty or null until loading finishes,
 * which is signalled by isLoadCompleted and by the stored callback.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionMainData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.BaseActionData;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class ActionPopup extends FlowPanel
implements NotificationActionWidget
{
  /**
   * Set only when init succeeds; the confirm handler reads it at click time, so it refers to the
   * widget actually added to the popup.
   */
  private          ActionWidget< ? >                          contentActionWidget;
  private          String                                     titleText           = "";
  /**
   * Turns true only at the end of a successful load; a failed RPC leaves it false and both button
   * parameters null.
   */
  private          boolean                                    loadCompleted       = false;
  /**
   * Stored by setNotificationCallback and called with notf once loading succeeds; a callback
   * registered after that point is not called, so callers must also check isLoadCompleted.
   */
  private          Callback< Notification, Throwable >        callback;
  private          Notification                               notf;
  private          Notification.ButtonParams                  confirmButtonParams;
  private          Notification.ButtonParams                  cancelButtonParams;
  private          WaitPanel                                  waitPanel           = new WaitPanel();
  /**
   * Built once in the constructor; both list-service calls pass it together with the action's
   * colid.
   */
  private          String                                     listFqn;
  private final    App                                        app;
  /**
   * optional additional buttons
   */
  protected        List< Button >                             additionalButtons;
  private          BasePanel                                  basePanel;
  private          ListAction                                 action;
  private          String                                     userName;
  private          String                                     listName;



  @Override
  public void setAdditionalButtons(
      final List<Button> additionalButtons )
  {
    this.additionalButtons = additionalButtons;
  }



  public ActionPopup(
      App app,
      BasePanel basePanel,
      final ListAction action,
      final String userName,
      final String listName )
  {
    Resources.INSTANCE.cssNotificationWidgets().ensureInjected();

    this.app = app;
    this.basePanel = basePanel;
    this.action = action;
    this.userName = userName;
    this.listName = listName;
    // The user name is passed twice, once to get its type and once with its prefix trimmed,
    // together with the list name.
    listFqn = ListElem.composeFQN( ListElem.getUserNameType( userName ), ListElem.trimUserPrefix( userName ), listName );

    add( waitPanel );
  }



  @Override
  public void init()
  {
    RPC.LIST_SERVICE.getActionTableData( this.action.getColid(), listFqn, new AsyncCallback< BaseActionData >()
    {
      @Override
      public void onSuccess(
          final BaseActionData result )
      {
        remove( waitPanel );
        final Label warningLine;

        // The warning label is created hidden and handed to the content widget, which may show it;
        // it sits above the content because it is added first.
        add( warningLine = new Label("") );
        warningLine.setStyleName( "Warning" );
        warningLine.setVisible( false );

        // With hover text "X", user "u1" and list "L" the title reads "X action for worklist
        // u1:L"; the raw user name is used, prefix included.
        titleText = action.getType().getHoverText() + " action for worklist " + userName + ":" + listName;
        setStyleName( "epserv-Action-Popup" );
        add( contentActionWidget = getContent( result, warningLine ) );
        // Only users with the admin right get a confirm button; for everyone else this parameter
        // stays null.
        confirmButtonParams =
            app.getSession().getRights().hasAdminRight()
            ? new Notification.ButtonParams( ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_CONFIGURE(),
                new ClickHandler()
            {
              @Override
              public void onClick(
                  final ClickEvent event )
              {
                // Only an ActionWidgetMain whose value is ActionMainData is sent back; for any
                // other content the click does nothing.
                if ( contentActionWidget instanceof ActionWidgetMain )
                {
                  final Object o = ( ( ActionWidgetMain )contentActionWidget ).getValue();

                  if ( o instanceof ActionMainData )
                  {
                    RPC.LIST_SERVICE.processActionTableData( action.getColid(), listFqn, ( ActionMainData )o, new AsyncCallback< Void >()
                    {
                      @Override
                      public void onSuccess(
                          final Void result )
                      {
                        basePanel.refreshList( null, true );
                      }



                      @Override
                      public void onFailure(
                          final Throwable caught )
                      {
                        NotificationManager.exception( caught );
                      }
                    } );
                  }
                }
              }
            } ) : null;

        cancelButtonParams = new Notification.ButtonParams( ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), null );
        // Completion is flagged only after both button parameters are assigned, so a caller that
        // sees isLoadCompleted return true also sees them.
        loadCompleted = true;
        if ( callback != null )
        {
          callback.onSuccess( notf );
        }
      }



      @Override
      public void onFailure(
          final Throwable caught )
      {
        // On failure the popup stays empty: loadCompleted remains false and the callback is not
        // called.
        remove( waitPanel );
        NotificationManager.exception( caught );
      }
    } );
  }



  private static ActionWidget< ? > getContent(
      final BaseActionData actionData,
      final Label warningLine )
  {
    // Style names set below go on the content widget's root element; setStyleName first replaces
    // any class the widget gave it, such as ActionWidgetButton's "Button", and then "Form" is
    // added.
    final ActionWidget< ? > actionWidget = ActionWidget.getWidget( actionData, warningLine );

    actionWidget.setStyleName( "Content" );
    actionWidget.addStyleName( "Form" );
    return actionWidget;
  }



  /**
   * The panel that holds the action's content; a purge preview is added beside it.
   */
  public FlowPanel getSideByside()
  {
    return this;
  }



  @Override
  public boolean isLoadCompleted()
  {
    return loadCompleted;
  }



  @Override
  public void setNotificationCallback(
      final Callback< Notification, Throwable > callback,
      final Notification notf )
  {
    this.callback = callback;
    this.notf = notf;
  }



  @Override
  public String getTitleText()
  {
    return titleText;
  }



  @Override
  public Notification.ButtonParams getConfirmButtonParams()
  {
    return confirmButtonParams;
  }



  @Override
  public Notification.ButtonParams getCancelButtonParams()
  {
    return cancelButtonParams;
  }



  @Override
  public void onShow()
  {
    //nothing to do
  }



  @Override
  public HandlerRegistration addCloseHandler(
      final CloseHandler< Boolean > handler )
  {
    // Handlers are registered on this panel's own handler manager, so they run only when a
    // CloseEvent is fired on this panel.
    return addHandler( handler, CloseEvent.getType() );
  }



  @Override
  public void setStatusBar(
      final StatusBar statusBar )
  {
    //nothing to do
  }



  @Override
  public List< Notification.ButtonParams > getAdditionalButtons()
  {
    return null;
  }



  @Override
  public void setConfirmButton(
      final Button confirm )
  {
    // The confirm button is enabled as soon as the framework hands it over; no check on the
    // content gates it.
    confirm.setEnabled( true );
  }

  /**
   * The cancel button needs no setup.
   */
  @Override
  public void setCancelButton(
      final Button cancel )
  {
  }
}
