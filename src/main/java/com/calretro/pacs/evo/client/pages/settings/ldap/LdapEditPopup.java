/*
 * Popup that adds or edits one LDAP configuration and wraps an LdapEditPopupView. A null
 * constructor argument selects add mode, which drives both the title and the RPC used. Callers
 * must call resetToLoading and then loadCompleted with the list to refresh. loadCompleted installs
 * an asynchronous save action that validates the form, builds an LdapConfiguration from the view's
 * values, sends it to the add or edit service, and refreshes the list and closes on success.
 */
package com.calretro.pacs.evo.client.pages.settings.ldap;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.notificationcenter.AsyncButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.Refreshable;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapConfiguration;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class LdapEditPopup extends BasePopup {

    /**
     * Fixed at construction; it chooses the title text and whether the add or edit RPC is used.
     */
    private boolean newConfig;

    private LdapEditPopupView editPopupView;

    public LdapEditPopup(LdapConfiguration ldap) {
        editPopupView = new LdapEditPopupView();
        getConfirmButtonParams().autoClose = false;
        newConfig = (ldap == null) ? true : false;
        editPopupView = new LdapEditPopupView(ldap);
        add(editPopupView);
    }

    @Override
    public void init() {
    }

    @Override
    public String getTitleText() {
        if (newConfig) {
            return Messages.INSTANCE.LDAP_CONFIG_TITLE_ADD();
        } else {
            return Messages.INSTANCE.LDAP_CONFIG_TITLE_EDIT();
        }
    }

    public void resetToLoading() {
        loadCompleted = false;
    }

    public void loadCompleted(final Refreshable ldapListView) {
        // Replaces the confirm parameters with the save action; the refreshable captured here is
        // refreshed on both success and failure.
        confirmButtonParams = new AsyncButtonParams<Void>(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_SAVE()) {
            @Override
            protected boolean validate() {
                return LdapEditPopup.this.validate();
            }

            @Override
            protected void asyncExecution(AsyncCallback<Void> callback) {
                // The argument order is id, URI, search base, bind, password, uid filter and used.
                // The used flag comes from the original configuration and is false in add mode.
                LdapConfiguration ldap = new LdapConfiguration(
                        editPopupView.getId(), editPopupView.getUri(), editPopupView.getSearchBase(),
                        editPopupView.getSearchBind(), editPopupView.getSearchPassword(), editPopupView.getUidFilter(),
                        editPopupView.isUsed()
                );
                if (newConfig) {
                    RPC.GENERAL_SERVICE.addLdapConfiguration(ldap, callback);
                } else {
                    RPC.GENERAL_SERVICE.editLdapConfiguration(ldap, callback);
                }
            }

            @Override
            protected void doSuccess(Void result) {
                ldapListView.refresh();
                LdapEditPopup.this.close();
            }

            @Override
            protected void handleFailureClose(Throwable caught) {
                // For a duplicate id the notification stays open so the user can correct the id;
                // any other failure closes it.
                if (!(caught instanceof AlreadyExistsException)) {
                    closeNotification();
                }
            }

            @Override
            protected void doFailure(Throwable caught) {
                // The list is refreshed even on failure, so it matches the server state.
                ldapListView.refresh();
                if (caught instanceof AlreadyExistsException) {
                    // A duplicate id gets a bubble anchored to the id field. Other errors get a
                    // general bubble while the popup is still open, and fall back to an exception
                    // notification otherwise.
                    bubblePopup(editPopupView.getIdWidget().getElement(), caught.getMessage());
                } else if (open) {
                    bubblePopup(caught.getMessage());
                } else {
                    NotificationManager.exception(caught);
                }
            }
        };
        callbackSuccess(true);
        // The confirm button is enabled only after the save action is in place.
        confirmButton.setEnabled(true);
    }


    public boolean isNewConfig() {
        return newConfig;
    }

    /**
     * Valid only when the view returns no messages; calling it also shows error bubbles on each
     * failing editor.
     */
    public boolean validate() {
        return editPopupView.validate().isEmpty();
    }
}
