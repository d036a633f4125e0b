/*
 * Connects the farm view to the server. On start it gives the view a handler that opens the
 * disable-period popup for a clicked server, and it requests the farm server list, which is passed
 * to the view when it arrives. The start callback is completed at once, without waiting for that
 * list.
 */
package com.calretro.pacs.evo.client.pages.devices.dotcom;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.DevicesPlace;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.devices.ChainedAsyncCallback;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.evo.client.pages.devices.SubPresenter;
import com.calretro.pacs.modules.gwt.descriptors.devices.FarmServer;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.FarmServersData;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class FarmPresenter implements SubPresenter {
    
    public interface Display {
        void setFarmServers(FarmServersData farmServersData);
        void setFarmOperationHandler(FarmOperationHandler handler);
        void refreshList();
    }
    
    private final Display view;
    private final App app;

    public FarmPresenter(DevicesPlace place, final Display view, final App app) {
        this.view = view;
        this.app = app;
    }
    
    @Override
    public void onStart(final AsyncCallback<Void> cb) {
        
        view.setFarmOperationHandler(new FarmOperationHandler() {
            @Override
            public void onDeviceEnable(FarmServer device) {
                // The popup content is obtained from DeviceUtils rather than created here. It is
                // reset before being shown and loaded after, which matches the order
                // FarmEnablePopupContent needs.
                FarmEnablePopupContent content = DeviceUtils.getFarmEnablePopupContent();
                content.resetToLoading();
                NotificationManager.notify(new Notification(content));
                // The view is handed over so that a successful enable/disable call can reload the
                // list.
                content.loadCompleted(app, device.getId(), view);
            }
        });
    
        // The server list is loaded asynchronously; the view is filled only in onSuccess, before
        // the chained callback carries on.
        RPC.GENERAL_SERVICE.getFarmServers(new ChainedAsyncCallback<FarmServersData>(cb) {
            @Override public void onSuccess(FarmServersData result) {
                view.setFarmServers(result);
                super.onSuccess(result);
            }
        });

        // Start is reported immediately, before the farm list returns, so the page can show up
        // with an empty table for a moment.
        cb.onSuccess(null);
    }

    @Override
    public void onStop() {
    }
}
