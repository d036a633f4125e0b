/*
 * Loads the DICOM printer configuration from the general RPC service into a Display, and sends the
 * edited configuration back when save is clicked. onStart registers the save handler first, then
 * requests the current config. A successful load fills the view, resets the save button and passes
 * success on through the ChainedAsyncCallback base. Saving reads a new config from the view and
 * marks the button as waiting, then shows success or failure when the RPC answers; failures also
 * go to the notification manager.
 */
package com.calretro.pacs.evo.client.pages.devices.dicomprinter;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.DevicesPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.devices.ChainedAsyncCallback;
import com.calretro.pacs.evo.client.pages.devices.SubPresenter;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class DicomPrinterPresenter implements SubPresenter {
    private final Display view;
    private final App app;

    public DicomPrinterPresenter(DevicesPlace place, Display view, App app) {
        this.view = view;
        this.app = app;
    }

    @Override
    public void onStart(final AsyncCallback<Void> cb) {
        view.setSaveHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Waiting is shown before the call goes out, so the button reflects the pending
                // request until one of the two callbacks below replaces it.
                view.setSaveAjaxState(Button.AjaxState.WAITING);
                DicomPrinterConfig dicomPrinterConfig = view.getSettings();
                RPC.GENERAL_SERVICE.setDicomPrinter(dicomPrinterConfig, new AsyncCallback<Void>() {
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
        });

        // Only success is overridden, so a failed load is left to the ChainedAsyncCallback base
        // built around cb.
        RPC.GENERAL_SERVICE.getDicomPrinter(new ChainedAsyncCallback<DicomPrinterConfig>(cb) {
            @Override
            public void onSuccess(DicomPrinterConfig result) {
                view.setSettings(result);
                view.setSaveAjaxState(Button.AjaxState.NONE);
                // The base is called last, so its success handling of cb runs only after the view
                // holds the loaded values and a cleared button state.
                super.onSuccess(result);
            }
        });
    }

    @Override
    public void onStop() {

    }

    public interface Display {
        void setSaveAjaxState(Button.AjaxState ajaxState);

        DicomPrinterConfig getSettings();

        void setSettings(DicomPrinterConfig settings);

        void setSaveHandler(ClickHandler handler);
    }

}
