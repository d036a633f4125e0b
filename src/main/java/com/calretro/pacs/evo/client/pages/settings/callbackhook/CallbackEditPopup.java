/*
 * Backs a popup for adding or editing one callback hook. It wraps a CallbackEditPopupView and
 * gives the confirm button an asynchronous flow: the server validates the form's record, field
 * errors are shown, then the record is saved. A null record means a new hook, and that choice sets
 * the title. Callers construct it, call resetToLoading, show it, then call loadCompleted with the
 * list to refresh; only loadCompleted installs the save logic and enables the confirm button.
 */
package com.calretro.pacs.evo.client.pages.settings.callbackhook;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.notificationcenter.AsyncValidatedButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.Refreshable;
import com.calretro.pacs.modules.gwt.descriptors.callbackhook.CallbackHookFieldValidator;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookRecord;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Set;

public class CallbackEditPopup extends BasePopup {
    
    private boolean newConfig;
    private CallbackEditPopupView editPopupView;

    public CallbackEditPopup(CallbackHookPageData pageData, CallbackHookRecord record) {
        getConfirmButtonParams().autoClose = false;  
        // True only when no record was passed, that is, when adding rather than editing.
        newConfig = null == record;
        editPopupView = new CallbackEditPopupView(pageData, record);
        add(editPopupView);
    }
    
    @Override
    public void init() {
    }

    @Override
    public String getTitleText() {
        if(newConfig) {
            return Messages.INSTANCE.CALLBACKHOOKS_TITLE_ADD();
        } else {
            return Messages.INSTANCE.CALLBACKHOOKS_TITLE_EDIT();
        }
    }
    
    public void resetToLoading() {
        // Clears the inherited loading flag; loadCompleted later calls callbackSuccess(true) and
        // enables the confirm button again.
        loadCompleted = false;
    }

    public void loadCompleted(final Refreshable listView) {
        // Each call builds a new parameter object that replaces the one read in the constructor.
        // The list view is captured so that each outcome of a save can reload the table.
        confirmButtonParams = new AsyncValidatedButtonParams<Set<CallbackHookFieldValidator>,Set<CallbackHookFieldValidator>>(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_SAVE()) {
            @Override
            protected void asyncValidation(AsyncCallback<Set<CallbackHookFieldValidator>> callback) {
                RPC.GENERAL_SERVICE.validateCallbackHook(editPopupView.toCallbackHookRecord(), callback);
            }

            @Override
            protected boolean validate(Set<CallbackHookFieldValidator> validationResult) {
                // Passes only when the returned validators map to no messages. For example,
                // {URL_EMPTY} yields one message and fails, while an empty set, or a value the
                // view's switch ignores, passes.
                return editPopupView.showValidationError(validationResult).size() == 0;
            }

            @Override
            protected void asyncExecution(AsyncCallback<Set<CallbackHookFieldValidator>> callback) {
                CallbackHookRecord record = editPopupView.toCallbackHookRecord();
                RPC.GENERAL_SERVICE.saveCallbackHook(record, callback);
            }

            @Override
            protected void doSuccess(Set<CallbackHookFieldValidator> result) {
                // The save call also answers with validators. These are shown on the widgets, and
                // the list is refreshed whether or not any came back.
                List<String> errorMessageList = editPopupView.showValidationError(result);
                listView.refresh();
                if(errorMessageList.size() > 0) {
                    NotificationManager.error("Validation error");
                }
            }

            
            @Override
            protected void handleFailureClose(Throwable caught) {
                // A duplicate keeps the notification open so the name can be changed; any other
                // failure closes it.
                if(!(caught instanceof AlreadyExistsException)) {
                    closeNotification();
                }
            }
            
            @Override
            protected void doFailure(Throwable caught) {
                listView.refresh();
                // Duplicates are reported through the notification center. Other errors appear as
                // a bubble while the popup is still open, and as a notification otherwise.
                if(caught instanceof AlreadyExistsException) {
                    NotificationManager.exception(caught);                
                }
                else {
                    if(open) {
                        bubblePopup(caught.getMessage());
                    }
                    else {
                        NotificationManager.exception(caught);
                    }
                }
            }
        };
        callbackSuccess(true);
        confirmButton.setEnabled(true);
    }

    public boolean isNewConfig() {
        return newConfig;
    }

}
