/*
 * Asks the user to confirm a medsrv restart after an SSL upload; the constructor adds the restart
 * message and init does nothing. loadCompleted arms the confirm button to call the restartAfterSSL
 * RPC, reporting failures through NotificationManager. It then signals success to the base popup
 * and switches the buttons. resetToLoading clears the inherited loadCompleted flag.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;

/**
 * This popup content is showed after successful ssl uploading and serves for asking confirmation for medsrv restarting.
 */
public class AfterSSLUploadPopupContent extends BasePopup {
    @Override
    public String getTitleText() {
        return Messages.INSTANCE.MELVILOR_DICOMSRV_SSL_UPLOADED();
    }

    @Override
    public void init() {
    }

    public void resetToLoading() {
        // Only clears the inherited flag; no code in this class sets it back to true.
        this.loadCompleted = false;
    }

    public void loadCompleted() {
        // The handler field is assigned, not appended, so calling loadCompleted again replaces the
        // previous handler.
        this.getConfirmButtonParams().handler = new ClickHandler() {
            public void onClick(ClickEvent event) {
                RPC.GENERAL_SERVICE.restartAfterSSL(new AsyncCallback<Void>() {
                    // A successful restart request needs no client-side follow-up here.
                    public void onSuccess(Void result) {
                    }

                    public void onFailure(Throwable caught) {
                        NotificationManager.exception(caught);
                    }
                });
            }
        };
        this.callbackSuccess(true);
        // Cancel is turned off and confirm on, leaving the restart as the active choice once
        // loading is done.
        this.cancelButton.setEnabled(false);
        this.confirmButton.setEnabled(true);
    }

    public AfterSSLUploadPopupContent() {
        Label res = new Label(Messages.INSTANCE.MELVILOR_DICOMSRV_MEDSRV_RESTART());
        res.setStyleName("RestartMedsrv");
        this.add(res);
    }
}
