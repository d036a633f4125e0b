/*
 * Hosts the device configuration pages, each handled by its own sub-presenter chosen from the
 * place's page. The constructor wires the view's page tabs so that picking a page navigates to a
 * new DevicesPlace for that page. start loads and registers the domain types, then builds the
 * matching sub-presenter. It shows the view at once and switches it to the requested page only
 * after the sub-presenter has started. onStop passes the stop on to whichever sub-presenter was
 * created.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.DevicesPages;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.DevicesPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.devices.DevicesListPresenter;
import com.calretro.pacs.evo.client.pages.devices.DevicesPresenter;
import com.calretro.pacs.evo.client.pages.devices.SubPresenter;
import com.calretro.pacs.evo.client.pages.devices.categories.CategoriesPresenter;
import com.calretro.pacs.evo.client.pages.devices.coercion.DataCoercionPresenter;
import com.calretro.pacs.evo.client.pages.devices.dicomprinter.DicomPrinterPresenter;
import com.calretro.pacs.evo.client.pages.devices.dicomservices.DicomServicesPresenter;
import com.calretro.pacs.evo.client.pages.devices.dotcom.FarmPresenter;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.PageChangedHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import java.util.List;

public class DevicesActivity extends BaseActivity implements DevicesPresenter {
    private final DevicesPlace place;
    private final App app;
    private final DevicesDisplay devicesView;
    private SubPresenter subPresenter;

    public DevicesActivity(DevicesPlace place, DevicesDisplay view, final App app) {
        this.place = place;
        this.devicesView = view;
        this.app = app;

        // Page changes are not applied to the view here; they go through app.navigate, so this
        // class sets the view's page only from place.getPage().
        devicesView.getPageChangedHandler().setPageChangedHandler(new PageChangedHandler<DevicesPages>() {
            public void onPageChanged(DevicesPages page) {
                app.navigate(new DevicesPlace(page));
            }
        });
    }

    @Override
    public void start(final AcceptsOneWidget containerWidget, EventBus eventBus) {
        RPC.GENERAL_SERVICE.getDomains(app.getBrowserInfo().getDeviceType(), new AsyncCallback<List<DomainType<?>>>() {
            public void onSuccess(List<DomainType<?>> result) {
                for (DomainType<?> dom : result) {
                    dom.addToDomain();
                }
                // The preceding, trailing, viewer and outgoing preceding/trailing data pages all
                // use DataCoercionPresenter and differ only in the display passed in. A page with
                // no case here creates no sub-presenter.
                switch (place.getPage()) {
                    case Devices:
                        subPresenter = new DevicesListPresenter(place, devicesView.getDevicesListDisplay(), app);
                        break;
                    case Categories:
                        subPresenter = new CategoriesPresenter(place, devicesView.getCategoriesDisplay(), app);
                        break;
                    case DicomServices:
                        subPresenter = new DicomServicesPresenter(place, devicesView.getDicomSettingsDisplay(), app);
                        break;
                    case DicomPrinterConfig:
                        subPresenter = new DicomPrinterPresenter(place, devicesView.getDicomPrinterDisplay(), app);
                        break;
                    case PrecedingGlobalData:
                        subPresenter = new DataCoercionPresenter(place, devicesView.getPrecedingCoercionDisplay(), app);
                        break;
                    case TrailingGlobalData:
                        subPresenter = new DataCoercionPresenter(place, devicesView.getTrailingCoercionDisplay(), app);
                        break;
                    case ViewerGlobalData:
                        subPresenter = new DataCoercionPresenter(place, devicesView.getViewerCoercionDisplay(), app);
                        break;
                    case Farm:
                        subPresenter = new FarmPresenter(place, devicesView.getFarmDisplay(), app);
                        break;
                    case PrecedingOutGlobalData:
                        subPresenter = new DataCoercionPresenter(place, devicesView.getOutPrecedingCoercionDisplay(), app);
                        break;
                    case TrailingOutGlobalData:
                        subPresenter = new DataCoercionPresenter(place, devicesView.getOutTrailingCoercionDisplay(), app);
                        break;
                }
                // With no sub-presenter, onStart and setPage are skipped, but the view is still
                // placed in the container below.
                if (null != subPresenter) {
                    subPresenter.onStart(new AsyncCallback<Void>() {

                        // The page is switched only after the sub-presenter reports that its start
                        // finished; a failure is reported and setPage is not called.
                        public void onSuccess(Void result) {
                            devicesView.setPage(place.getPage());
                        }

                        public void onFailure(Throwable caught) {
                            NotificationManager.exception(caught);
                        }
                    });

                }
                // This does not wait for the sub-presenter's callback, so the view may appear
                // before setPage runs.
                containerWidget.setWidget(devicesView);
            }

            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }

    /**
     * Only the sub-presenter built by the last successful start is stopped; if the domain call
     * failed or the page had no case, there is nothing to stop.
     */
    @Override
    public void onStop() {
        if (subPresenter != null) {
            subPresenter.onStop();
        }
    }

    /**
     * Returning null means the activity can stop without a confirmation prompt.
     */
    @Override
    public String mayStop() {
        return null;
    }

    @Override
    public MenuState getMenuState() {
        return MenuState.VISIBLE;
    }

    @Override
    public boolean isActiveSessionRequired() {
        return true;
    }
}
