/*
 * Loads DICOM service settings into a Display and saves them back, with a validation gate before
 * each save. onStart registers the save handler before requesting the current settings. A
 * successful load fills the view, resets the save button and passes success on through the
 * ChainedAsyncCallback base. A click first asks the view to validate. Only when that passes does
 * it mark the button waiting, read a new settings object and send it, then show success, or
 * failure plus an exception notification, when the call returns.
 */
package com.calretro.pacs.evo.client.pages.devices.dicomservices;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.DevicesPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.devices.ChainedAsyncCallback;
import com.calretro.pacs.evo.client.pages.devices.SubPresenter;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class DicomServicesPresenter implements SubPresenter {
    private final Display view;
    private final App app;

    public DicomServicesPresenter(DevicesPlace place, Display view, App app) {
        this.view = view;
        this.app = app;
    }

    @Override
    public void onStart(final AsyncCallback<Void> cb) {
        view.setSaveHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // When validation fails, nothing is sent and the button keeps its previous state;
                // any error feedback is whatever validate itself displays.
                if (view.validate()) {
                    view.setSaveAjaxState(Button.AjaxState.WAITING);
                    DicomSettings dicomSettings = view.getSettings();
                    RPC.GENERAL_SERVICE.setDicomSettings(dicomSettings, new AsyncCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            view.setSaveAjaxState(Button.AjaxState.SUCCESS);
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                            view.setSaveAjaxState(Button.AjaxState.FAILURE);
                            NotificationManager.exception(caught);
                        }
                    });
                }
            }
        });

        // Only success is overridden, so a failed load is handled by the base built around cb.
        // super.onSuccess runs only after the view has been filled and the button reset.
        RPC.GENERAL_SERVICE.getDicomSettings(new ChainedAsyncCallback<DicomSettings>(cb) {
            @Override
            public void onSuccess(DicomSettings result) {
                view.setSettings(result);
                view.setSaveAjaxState(Button.AjaxState.NONE);
                super.onSuccess(result);
            }
        });
    }

    @Override
    public void onStop() {

    }


    public interface Display {
        void setSettings(DicomSettings settings);

        DicomSettings getSettings();

        void setSaveHandler(ClickHandler handler);

        void setSaveAjaxState(Button.AjaxState ajaxState);

        boolean validate();
    }

}
