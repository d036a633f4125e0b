/*
 * Popup that asks for a disable period for one device and sends it to the server. loadCompleted
 * wires the confirm handler for a given device, resets the inputs through setDeviceId, and enables
 * the confirm button. On confirm the typed amount and unit are converted to hours, clamped, and
 * sent, and the device list is refreshed after the call succeeds.
 */
package com.calretro.pacs.evo.client.pages.devices;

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

public class DeviceEnablePopupContent extends BasePopup {        
	
    @Override
    public String getTitleText() {
        return "Set device disable period";
    }

    private TextBox timeout = Builder.TextBox ().build ();
    private Label footer = Builder.Label(Messages.INSTANCE.MELVILOR_DICOM_MAXIMUM_TIMEOUT_MSG ()).build ();
    /**
     * Unit choice; getTimeoutInHours compares against the item keys Day and Hour, while the labels
     * shown are localized.
     */
    private DropDown <String> time = Builder.DropDown( String.class )
            .fixedSize(100)
            .item ( "Day", Messages.INSTANCE.termDAY() )
            .item ( "Hour", Messages.INSTANCE.termHOUR() )
            .build ();
    private Group groupTimeout = FormsBuilder.FormGroup()
            .setCaption("")
            .setHorizontal(true)
            .add( timeout )
            .add( time )
            .build ();
    
    public DeviceEnablePopupContent() {

        add ( FormsBuilder.Form()
                .add (groupTimeout)
                .add(FormsBuilder.FormGroup()
                        .setCaption("")
                        .setHorizontal(true)
                        .add( footer )
                        .build() )
                .build () );

        
    }
    
    @Override
    public void init() {
       
    }
    
    /**
     * Clears the inherited loading flag so the popup counts as loading until loadCompleted runs
     * again.
     */
    public void resetToLoading() {
        loadCompleted = false;
    }
    
    public void loadCompleted(App app,final String deviceId, final DevicesListPresenter.Display listView) {
        // Each call replaces the confirm handler, capturing this call's deviceId and listView,
        // because the same popup instance is handed out for every device.
        this.getConfirmButtonParams().handler = new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                RPC.GENERAL_SERVICE.enableDisableDevice(deviceId, getTimeoutInHours(), new AsyncCallback<Void>(){
                    @Override
                    public void onSuccess(Void result) {
                        listView.refreshList();
                    }
                    @Override
                    public void onFailure(Throwable caught) {
                        Window.alert("Exception: " + caught.getMessage());
                    }
                });
            }
        };
        setDeviceId(deviceId);
        
        callbackSuccess(true);
        this.confirmButton.setEnabled(true);
    }
    /**
     * Text that does not parse counts as 0, and the Day unit multiplies by 24 before clamping. For
     * example, 3 Day gives 72, 6 Day gives 144 clamped to 120, 30 Hour stays 30, and -5 Hour
     * becomes 0.
     */
    public int getTimeoutInHours()
    {
        int amount = 0;
        try
        {
            amount = Integer.parseInt(this.timeout.getText());
        }
        catch(NumberFormatException e){ }
        if("Day".equals(this.time.getValue()))
            amount *= 24;
        // clamp to the range 0..120 hours
        if(amount > 120)
            amount = 120;
        else if(amount < 0)
            amount = 0;
        return amount;
    }
    
    public void setDeviceId(String id)
    {
        groupTimeout.changeCaption(Messages.INSTANCE.MELVILOR_DICOM_SET_TIMEOUT_DEVICE(id));
        // Every device starts from 2 and the first dropdown item, whatever was entered for the
        // previous device.
        timeout.setText("2");
        time.selectFirst();
    }
}
