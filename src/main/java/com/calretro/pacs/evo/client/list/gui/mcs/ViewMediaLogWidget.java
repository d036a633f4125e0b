/*
 * Notification content that loads the log text of one media job from the MCS service and shows it
 * in a read-only text area. The notification framework registers a callback with
 * setNotificationCallback and calls init. When the log arrives, the widget builds the text area,
 * creates the cancel button parameters, marks itself loaded and passes its Notification to the
 * callback. Until then isLoadCompleted is false and getCancelButtonParams returns null. Confirm
 * button parameters are never returned.
 */
package com.calretro.pacs.evo.client.list.gui.mcs;

import com.calretro.pacs.evo.client.McsServiceAsync;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.TextArea;

import java.util.List;

public class ViewMediaLogWidget extends FlowPanel implements NotificationActionWidget {

    private String titleText = Messages.INSTANCE.MCS_VIEW_LOG();
    /**
     * Set only after the log arrives, and stays false if the request fails.
     */
    private boolean loadCompleted = false;
    /**
     * Null until setNotificationCallback runs; a load that finishes before then notifies no one,
     * and only isLoadCompleted shows that it finished.
     */
    Callback<Notification, Throwable> callback;
    private Notification notf;
    private Notification.ButtonParams cancelButtonParams;
    protected List<Button> additionalButtons;
    private McsServiceAsync mcsService;
    private String mediaId;

    @Override
    public void setAdditionalButtons( List<Button> additionalButtons ) {
        this.additionalButtons = additionalButtons;
    }

    public ViewMediaLogWidget( McsServiceAsync mcsService, String mediaId ) {
        Resources.INSTANCE.cssNotificationWidgets().ensureInjected(); 
        this.mcsService = mcsService;
        this.mediaId = mediaId;
        setStyleName( "McsLogPanel" );
    }

    @Override
    public void init() {
        
        // The request runs asynchronously, so init returns before any content is added to the
        // panel.
        mcsService.getLog( mediaId, new AsyncCallback<String>() {

            @Override
            public void onSuccess( String result ) {
                TextArea ta = new TextArea();
                ta.setText( result );
                ta.setReadOnly( true );
                // The area has a fixed size of 30 lines by 80 characters, and longer logs scroll
                // inside it.
                ta.setVisibleLines( 30 );
                ta.setCharacterWidth( 80 );
                add( ta );
                // Created only on success, so getCancelButtonParams still returns null while the
                // log is loading.
                cancelButtonParams = new Notification.ButtonParams( ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), null );
                loadCompleted = true;
                if( callback != null ) {
                  callback.onSuccess( notf );
                }
                
                
            }

            @Override
            public void onFailure( Throwable caught ) {
                // The error goes to the notification center; loadCompleted and the callback are
                // left untouched.
                NotificationManager.exception( caught );
            }

        } );
        
    }

    @Override
    public boolean isLoadCompleted() {
        return loadCompleted;
    }

    @Override
    public void setNotificationCallback( Callback<Notification, Throwable> callback, Notification notf ) {
        this.callback = callback;
        this.notf = notf;
    }

    @Override
    public String getTitleText() {
        return titleText;
    }

    @Override
    public Notification.ButtonParams getConfirmButtonParams() {
        return null;
    }

    @Override
    public Notification.ButtonParams getCancelButtonParams() {
        return cancelButtonParams ;
    }

    @Override
    public HandlerRegistration addCloseHandler( CloseHandler<Boolean> handler ) {
        // Handlers go to this panel's own handler manager, so only close events fired on this
        // widget reach them.
        return addHandler( handler, CloseEvent.getType() );
    }

    @Override
    public List<Notification.ButtonParams> getAdditionalButtons() {
      
        return null;
    }

    @Override
    public void setConfirmButton( Button confirm ) {
        // getConfirmButtonParams returns null, and any confirm button handed in is disabled.
        confirm.setEnabled( false );
        
    }

    @Override
    public void setCancelButton( Button cancel ) {
        
    }

    @Override
    public void setStatusBar( StatusBar statusBar ) {
        
    }

    @Override
    public void onShow() {
        
    }

}
