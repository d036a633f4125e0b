/*
 * Handles a click on a settings action button by branching on the runtime type of its parameter
 * object, so one handler class serves several action buttons. The two delete-login actions ask for
 * confirmation in a bubble anchored to the handled widget and call the server only after it is
 * confirmed. Banner and logo uploads open an upload popup as a notification. Banner and logo
 * removal call the server directly and report either outcome as info. A statistics parameter does
 * nothing here, and any type not matched gets a warning.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.settings.ButtonParamInterface;
import com.calretro.pacs.modules.gwt.datastructure.settings.DeleteAllUserWorkstationParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.DeleteOneUserWorkstationParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.GetStatisticsParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.RemoveBannerParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.RemoveLogoParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.UploadBannerParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.UploadLogoParam;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

public class SettingButtonHandler implements ClickHandler {

    /**
     * Selects the action; in onClick the first matching instanceof branch wins.
     */
    private ButtonParamInterface param;
    /**
     * Anchor for the confirmation bubble, which only the two delete actions need.
     */
    private Widget handledWidget;

    public SettingButtonHandler(ButtonParamInterface param, Widget handledWidget) {
        this.param = param;
        this.handledWidget = handledWidget;
    }

    @Override
    public void onClick(ClickEvent event) {
        if (param instanceof DeleteAllUserWorkstationParam) {
            DeleteAllUserWorkstationParam allParam = (DeleteAllUserWorkstationParam) param;
            // Without a widget there is nothing to anchor the confirmation to, so the action stops
            // with a warning and makes no server call.
            if (handledWidget == null) {
                NotificationManager.warning("Handled widget is null!");
                return;
            }
            ConfirmationBubblePopup cbp = new ConfirmationBubblePopup(allParam.getConfirmMessage(), handledWidget);
            // The server call is made only inside the confirm handler, so dismissing the bubble
            // deletes nothing.
            cbp.start(handledWidget.getElement(), new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Passes null where the single-user branch below passes a user id.
                    RPC.GENERAL_SERVICE.removeUserWorkstation(null, new AsyncCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            NotificationManager.info("Login informations deleted!");
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                            NotificationManager.exception(caught);
                        }
                    });
                }
            });
        } else if (param instanceof DeleteOneUserWorkstationParam) {
            // Final because the confirm handler reads the user id later, when the bubble is
            // confirmed.
            final DeleteOneUserWorkstationParam oneParam = (DeleteOneUserWorkstationParam) param;
            if (handledWidget == null) {
                NotificationManager.warning("Handled widget is null!");
                return;
            }
            ConfirmationBubblePopup cbp = new ConfirmationBubblePopup(oneParam.getConfirmMessage(), handledWidget);
            cbp.start(handledWidget.getElement(), new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    RPC.GENERAL_SERVICE.removeUserWorkstation(oneParam.getUserId(), new AsyncCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            NotificationManager.info("Login informations deleted!");
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                            NotificationManager.exception(caught);
                        }
                    });
                }
            });
        } else if (param instanceof UploadBannerParam) {
            // The popup content is put in its loading state before it is shown and marked complete
            // right after; the banner and logo branches differ only in the string passed here.
            UploadBannerPopupContent content = new UploadBannerPopupContent("banner");
            content.resetToLoading();
            NotificationManager.notify(new Notification(content));
            content.loadCompleted();
        } else if (param instanceof UploadLogoParam) {
            UploadBannerPopupContent content = new UploadBannerPopupContent("logo");
            content.resetToLoading();
            NotificationManager.notify(new Notification(content));
            content.loadCompleted();
        } else if (param instanceof RemoveBannerParam) {
            // A true result leads to the deleted message and false to the does-not-exist message;
            // only a failed call is reported as an exception.
            RPC.GENERAL_SERVICE.deleteCustomImage("MessageCenter.banner", new AsyncCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        NotificationManager.info("Custom banner has been successfully deleted (refresh page).");
                    } else {
                        NotificationManager.info("Custom banner is not deleted, because it doesn't exist.");
                    }
                }

                @Override
                public void onFailure(Throwable caught) {
                    NotificationManager.exception(caught);
                }
            });
        } else if (param instanceof RemoveLogoParam) {
            RPC.GENERAL_SERVICE.deleteCustomImage("Logo.logo", new AsyncCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        NotificationManager.info("Custom logo has been successfully deleted.");
                    } else {
                        NotificationManager.info("Custom logo is not deleted, because it doesn't exist.");
                    }
                }

                @Override
                public void onFailure(Throwable caught) {
                    NotificationManager.exception(caught);
                }
            });
        } else if (!(param instanceof GetStatisticsParam)) {
            NotificationManager.warning("Action button type not implemented yet!");
        }
    }

}
