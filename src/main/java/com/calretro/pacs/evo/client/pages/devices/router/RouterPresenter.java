/*
 * Drives the router list view as a subpage of the devices page. onStart installs a delete handler
 * and then loads the first router list into the view. A delete removes the router by its ID
 * through the general RPC service. If that succeeds, the view fetches the whole list again; if it
 * fails, the error goes to NotificationManager. The callback given to onStart is chained behind
 * the first load, so it hears of success or failure only after the view has been updated. onStop
 * releases the add-device registration if one is held.
 */
package com.calretro.pacs.evo.client.pages.devices.router;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.DevicesPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.devices.ChainedAsyncCallback;
import com.calretro.pacs.evo.client.pages.devices.SubPresenter;
import com.calretro.pacs.modules.gwt.descriptors.devices.Router;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public class RouterPresenter implements SubPresenter {

    /**
     * The contract this presenter needs from its view; RouterListView implements it.
     */
    public interface Display {
    	public void setRouterOperationHandler(RouterOperationHandler handler);
        public HasClickHandlers getAddRouterHandler();
        public void setRouters(List<Router> router);
        public void refreshList();
    }

    private final Display view;
    private final App     app;
    private HandlerRegistration hrAddDevice;

    public RouterPresenter(DevicesPlace place, Display view, App app) {
        super();
        this.app = app;
        this.view = view;
    }

    @Override
    public void onStart(final AsyncCallback<Void> cb) {

        // The handler is installed before the first load, so row buttons built from that list
        // already have a handler to call.
        view.setRouterOperationHandler(new RouterOperationHandler() {
			@Override
			public void onRouterDelete(Router router) {
				// Success triggers a full refetch rather than removing the row locally. Failure
				// leaves the list as it is.
				RPC.GENERAL_SERVICE.removeRouter(router.getRouterId(), new AsyncCallback<Void>() {
					@Override
					public void onFailure(Throwable caught) {
						NotificationManager.exception(caught);
					}
					@Override
					public void onSuccess(Void result) {
						view.refreshList();
					}
				});
			}
			@Override
			public void onRouterEdit(Router router) {
			}
        });

        //initialize
        RPC.GENERAL_SERVICE.getRouters(new ChainedAsyncCallback<List<Router>>(cb) {
            @Override
            public void onSuccess(List<Router> result) {
                // The view receives the list before super.onSuccess runs the chained handling.
                view.setRouters(result);
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable caught) {
                // The view is cleared first, and the error is then passed to the chained callback
                // when there is one.
                view.setRouters(null);
                if(null != otherCallback) {
                    otherCallback.onFailure(caught);
                }
            }
        });
    }
    
    @Override
    public void onStop() {
        if (hrAddDevice != null) {
            hrAddDevice.removeHandler();
        }
    }
}
