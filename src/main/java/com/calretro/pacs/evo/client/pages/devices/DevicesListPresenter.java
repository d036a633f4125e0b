/*
 * Drives the devices list page: onStart wires the view's per-device actions and its add-device
 * button to server calls and popups, then loads the device list, and onStop detaches the
 * add-device click handler. Ping and delete go through RPC.GENERAL_SERVICE and report failures via
 * NotificationManager.exception, while a failed list load is reported to the callback given to
 * onStart. Edit, enable and add each reset a popup content, show it as a notification and then
 * load it with the app, the device or its id, and the view. onStart must run before onStop, since
 * only onStart sets the handler registration.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.DevicesPlace;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.devices.edit.DeviceEditPopupContent;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.CommandResult;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.BubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.TextArea;

import java.util.List;
import java.util.Set;

public class DevicesListPresenter implements SubPresenter {
    /**
     * Besides showing the list, it is handed to the edit and enable popup contents through
     * loadCompleted.
     */
    private final Display view;

    public final App app;
  /**
   * Null until onStart runs; removed in onStop.
   */
  private HandlerRegistration hrAddDevice;

    public DevicesListPresenter(DevicesPlace place, Display view, App app) {
        this.app = app;
        this.view = view;
    }

    @Override
    public void onStart(final AsyncCallback<Void> cb) {
        // One handler receives ping, edit, delete and enable requests, each with the device the
        // action targets.
        view.setDeviceOperationHandler(new DeviceOperationHandler() {
            @Override
            public void onDevicePing(BaseDevice device, final ImageButton btn) {
                // The button's ajax state shows the outcome: FAILURE plus an exception notice, or
                // SUCCESS plus a bubble popup anchored at the button.
                RPC.GENERAL_SERVICE.pingDevice(device, new AsyncCallback<CommandResult>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        btn.setAjaxState(Button.AjaxState.FAILURE);
                        NotificationManager.exception(caught);
                    }

                    @Override
                    public void onSuccess(CommandResult result) {
                        btn.setAjaxState(Button.AjaxState.SUCCESS);
                      BubblePopup popup = new BubblePopup();
                        TextArea ta = new TextArea();
                        // Error text comes first, directly followed by the result text, in one
                        // read-only box of 10 lines by 55 characters.
                        ta.setText(result.getError() + result.getResult());
                        ta.setReadOnly(true);
                        ta.setVisibleLines(10);
                        ta.setCharacterWidth(55);

                        popup.setWidget(FormsBuilder.FormGroup()
                            .add(Builder.Label("Ping result").build()).add(ta).build());
                        popup.showRelativeToElement(btn.getElement());
                    }
                });
            }

            @Override
            public void onDeviceEdit(BaseDevice device) {
                // The flag is false here with a real device, and true for the add button, which
                // passes a null device instead.
                DeviceEditPopupContent content = DeviceUtils.getEditPopupContent(false);
                // The content is reset before it is shown, and filled only after it has been
                // handed to the notification.
                content.resetToLoading();
                NotificationManager.notify(new Notification(content));
                content.loadCompleted(app, device, view);
            }

            @Override
            public void onDeviceDelete(BaseDevice device) {
                RPC.GENERAL_SERVICE.removeDevice(device.getId(), new AsyncCallback<Set<ToDo>>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        NotificationManager.exception(caught);
                    }

                    @Override
                    public void onSuccess(Set<ToDo> result) {
                        DeviceUtils.handleTodosGUI(result);
                        view.refreshList();
                    }
                });
            }

            @Override
            public void onDeviceEnable(BaseDevice device) {
                DeviceEnablePopupContent content = DeviceUtils.getEnablePopupContent();
                content.resetToLoading();
                NotificationManager.notify(new Notification(content));
                content.loadCompleted(app, device.getId(), view);
            }
        });

        hrAddDevice = view.getAddDeviceHandler().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                DeviceEditPopupContent content = DeviceUtils.getEditPopupContent(true);
                content.resetToLoading();
                NotificationManager.notify(new Notification(content));
                content.loadCompleted(app, null, view);
            }
        });

        // Completion of onStart is tied to this load: cb is wrapped, and on success the view
        // receives the list before the chained success handling runs.
        RPC.GENERAL_SERVICE.getDevices(new ChainedAsyncCallback<List<BaseDevice>>(cb) {
            @Override
            public void onSuccess(List<BaseDevice> result) {
                view.setDevices(result);
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable caught) {
                // Failure clears the view's list and passes the error on only when a chained
                // callback exists.
                view.setDevices(null);
                if (null != otherCallback) {
                    otherCallback.onFailure(caught);
                }
            }
        });
    }

    @Override
    public void onStop() {
      // Requires onStart to have run first, because hrAddDevice is assigned only there.
      hrAddDevice.removeHandler();
    }

    /**
     * Contract the page's view fulfils: it reports device actions through the handler, exposes the
     * add-device click source, shows the list, and is asked to refresh after a delete.
     */
    public interface Display{
      void setDeviceOperationHandler(DeviceOperationHandler h);
      HasClickHandlers getAddDeviceHandler();

      void setDevices(List<BaseDevice> devices);

        void refreshList();
    }
}
