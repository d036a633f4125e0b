/*
 * Copies a source profile's settings to one or more target profiles chosen in an embedded
 * ProfileCopyView, and shows progress on the inherited confirm button. The constructor builds the
 * view, and init then loads the profile settings, fills the view and only then wires the confirm
 * click. Each click sends one copy request per target and tallies the replies in shared counters.
 * The button shows success once every reply is in and at least one succeeded, or failure if none
 * did.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.GeneralServiceAsync;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public class ProfileCopyPopup extends BasePopup {

    /**
     * The name is shown only when the six-argument constructor supplied a non-empty one; otherwise
     * the title uses the id alone.
     */
    @Override
    public String getTitleText() {
        if (name != null && !name.isEmpty()){
            return Messages.INSTANCE.PROFILE_CPY_COPY_LABEL(name, id);
        }else{
            return Messages.INSTANCE.PROFILE_CPY_COPY_LABEL_NONAME(id);
        }
    }

    private ProfileCopyView view;
    private String id;
    private String group = null;
    private String name = null;
    private UserType type;

    public ProfileCopyPopup(BasePanel basePanel, GeneralServiceAsync generalService, String id, UserType type) {
        Resources.INSTANCE.cssVerticalTabPage().ensureInjected();
        this.id = id;
        this.type = type;
        makeContents(id, type);
    }

    public ProfileCopyPopup(BasePanel basePanel, GeneralServiceAsync generalService, String id, String name, String group, UserType type) {
        Resources.INSTANCE.cssVerticalTabPage().ensureInjected();
        this.id = id;
        this.group = group;
        this.name = name;
        this.type = type;
        makeContents(id, type);
    }

    @Override
    public void init() {
        getProfileSettings();
    }

    /**
     * Per-click tallies: copyCount is the number of requests sent, and the other two count the
     * replies received so far.
     */
    private int copyCount = 0;
    private int successCount = 0;
    private int failedCount = 0;

    /**
     * Does nothing until every request has answered. Example: with 3 targets, 2 successes change
     * nothing; when the third reply fails, 2+1 reaches 3, and since successCount is 2 the button
     * shows SUCCESS. It shows FAILURE only if all 3 fail.
     */
    private void updateConfirmButton() {
        if ((successCount+failedCount)<copyCount) return;

        if (successCount>0){
            confirmButton.setAjaxState(Button.AjaxState.SUCCESS);
        }else{
            confirmButton.setAjaxState(Button.AjaxState.FAILURE);
        }
    }

    private void copySuccess(){
        synchronized ("profile-copy") {
            successCount++;
            updateConfirmButton();
        }
    }

    private void copyFailure(Throwable caught) {
        synchronized ("profile-copy") {
            failedCount ++;
            // Angle brackets in the message are replaced by apostrophes before it is shown, so
            // "<x>" becomes "'x'".
            NotificationManager.exception(new UserlandException(caught.getMessage().replaceAll("[<>]", "'")));
            updateConfirmButton();
        }
    }

    private void confirmClick() {
        // Clears any result left from an earlier copy before switching to the waiting state.
        confirmButton.setAjaxState(Button.AjaxState.NONE);
        confirmButton.setAjaxState(Button.AjaxState.WAITING);
        List<ProfileType> targets = view.getTargets();
        // The counters are reset before any request is sent, so every reply is counted against the
        // new total.
        copyCount = targets.size();
        successCount = 0;
        failedCount = 0;
        for (ProfileType pt: targets) {
            // Builds one parameter object per target from the source type, group and id plus the
            // target's type and name; the view then adds the selected setting tags to it.
            SettingProfileParam selList = new SettingProfileParam(type, group, id, true, pt.getType(), pt.getName());
            view.getSelectedTags(selList);
            RPC.GENERAL_SERVICE.copyProfileSetting(selList, new AsyncCallback<Void>(){
                @Override
                public void onSuccess(Void result) {
                    copySuccess();
                }

                @Override
                public void onFailure(Throwable caught) {
                    copyFailure(caught);
                }});
        }
    }

    private void makeContents(String id, UserType type) {
        // The view reports whether a copy is possible, and that boolean enables or disables the
        // confirm button.
        view = new ProfileCopyView(id, type, new Callback<Boolean, Throwable>() {
            @Override
            public void onFailure(Throwable reason) {
                // ignored
            }

            @Override
            public void onSuccess(Boolean result) {
                confirmButton.setEnabled(result);
            }});
        add(view);
    }

    private void getProfileSettings() {
        RPC.GENERAL_SERVICE.getProfileSetting(new AsyncCallback<SettingProfileType>(){
            @Override
            public void onSuccess(SettingProfileType result) {
                view.setData(result);

                loadCompleted = true;
                if (callback != null) {
                    callback.onSuccess(notf);
                }
                // The handler is attached only after the data arrives, so before that a click
                // sends no copy requests.
                confirmButton.addClickHandler(new ClickHandler(){
                    @Override
                    public void onClick(ClickEvent event) {
                        confirmClick();
                    }});
            }

            @Override
            public void onFailure(Throwable caught) {
                // On failure the view stays empty and no click handler is attached.
                NotificationManager.exception(caught);
            }});
    }

}
