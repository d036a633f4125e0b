/*
 * Popup body that asks how long to disable one farm device, turns the entered amount into hours
 * and sends it with the device id through enableDisableFarmDevice; a successful call makes the
 * farm list reload. Callers use it in a fixed order: resetToLoading, show the popup, then
 * loadCompleted, which installs the confirm handler for that device and resets the inputs through
 * setDeviceId. The hour count is read when confirm is clicked, so it reflects whatever the user
 * typed in the meantime.
 */
package com.calretro.pacs.evo.client.pages.devices.dotcom;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;

public class FarmEnablePopupContent extends BasePopup {

    private TextBox timeout = Builder.TextBox().build();
    private Label footer = Builder.Label(Messages.INSTANCE.MELVILOR_FARM_MAXIMUM_TIMEOUT_MSG()).build();
    /**
     * The item keys "Day" and "Hour" are what getTimeoutInHours compares against; only the visible
     * labels are localized, so changing a key means changing that comparison too.
     */
    private DropDown<String> time = Builder.DropDown(String.class).fixedSize(100).
            item("Day", Messages.INSTANCE.termDAY()).
            item("Hour", Messages.INSTANCE.termHOUR()).build();
    
    /**
     * The empty caption is a placeholder; setDeviceId replaces it with a caption naming the
     * device.
     */
    private Group groupTimeout = FormsBuilder.FormGroup().
        setCaption("").
        setHorizontal(true).
        add(timeout).
        add(time).
        build();
    
    @Override
    public String getTitleText() {
        return Messages.INSTANCE.MELVILOR_FARM_SET_DISABLE_PERIOD();
    }

    public FarmEnablePopupContent() {
        add(FormsBuilder.Form().
            add(groupTimeout).
            add(FormsBuilder.FormGroup().
                setCaption("").
                setHorizontal(true).
                add(footer).
                build()
            ).
            build()
        );
    }

    @Override
    public void init() {
    }
    
    public void resetToLoading() {
        this.loadCompleted = false;
    }

    /**
     * Each call replaces the confirm handler, so only the device id passed most recently is sent;
     * listView is kept so a successful call can reload the list.
     */
    public void loadCompleted(App app, final String deviceId, final FarmPresenter.Display listView) {
        this.getConfirmButtonParams().handler = new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // getTimeoutInHours runs at click time, not when the handler is built, so edits
                // made after the popup opens are included.
                RPC.GENERAL_SERVICE.enableDisableFarmDevice(deviceId, getTimeoutInHours(), new AsyncCallback<Void>() {
                    @Override public void onSuccess(Void result) { 
                        listView.refreshList();
                    }
                    @Override public void onFailure(Throwable caught) {
                        // On failure the user only gets a browser alert with the exception
                        // message, and the list is not reloaded.
                        Window.alert("Exception: " + caught.getMessage());
                    }
                });
            }
        };
        this.setDeviceId(deviceId);
        this.callbackSuccess(true);
        // Confirm is enabled only after the handler and the default inputs are set up, so it
        // cannot fire with an old device id.
        this.confirmButton.setEnabled(true);
    }
    
    /**
     * Text that does not parse as an integer counts as 0, and the result is clamped to 0..120.
     * Examples: "3" with Day gives 72, "6" with Day gives 144, which becomes 120, "-5" with Hour
     * gives 0, and "abc" gives 0.
     */
    public int getTimeoutInHours() {
        int amount = 0;
        try {
            amount = Integer.parseInt(timeout.getText());
        } catch (NumberFormatException ignored) {
        }
        // With "Hour" selected the amount is left as typed.
        if ("Day".equals(time.getValue())) {
            amount = amount * 24;
        }
        // limited to 0..120 hours
        if (amount > 120) {
            amount = 120;
        } else if (amount < 0) {
            amount = 0;
        }
        return amount;
    }

    public void setDeviceId(String id) {
        groupTimeout.changeCaption(Messages.INSTANCE.MELVILOR_FARM_SET_TIMEOUT_DEVICE(id));
        // Each time it opens, the popup starts at 2 with the first unit selected, which is "Day",
        // so confirming straight away sends 48 hours.
        timeout.setText("2");
        time.selectFirst();
    }

}
