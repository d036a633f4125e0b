/*
 * Defines the contract between the devices page presenter and its view. The view supplies a
 * display for each devices sub-page and handles page switching, and the presenter is started with
 * a container and an event bus.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.evo.client.app.DevicesPages;
import com.calretro.pacs.evo.client.pages.devices.categories.CategoriesPresenter;
import com.calretro.pacs.evo.client.pages.devices.coercion.DataCoercionPresenter;
import com.calretro.pacs.evo.client.pages.devices.dicomprinter.DicomPrinterPresenter;
import com.calretro.pacs.evo.client.pages.devices.dicomservices.DicomServicesPresenter;
import com.calretro.pacs.evo.client.pages.devices.dotcom.FarmPresenter;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.HasPageChangedHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

public interface DevicesPresenter
{

    /**
     * The view reports page changes through getPageChangedHandler and switches pages on setPage.
     * Each getter gives one sub-presenter its display.
     */
    public interface DevicesDisplay extends IsWidget
    {
        public HasPageChangedHandler<DevicesPages> getPageChangedHandler();

        public void setPage(DevicesPages page);

        
        public DevicesListPresenter.Display getDevicesListDisplay();
        
        public CategoriesPresenter.Display getCategoriesDisplay();
        
        public DicomServicesPresenter.Display getDicomSettingsDisplay();
        
        public DicomPrinterPresenter.Display getDicomPrinterDisplay();
        
        /**
         * These five coercion getters return the same DataCoercionPresenter.Display type, one per
         * coercion page.
         */
        public DataCoercionPresenter.Display getPrecedingCoercionDisplay();
        
        public DataCoercionPresenter.Display getTrailingCoercionDisplay();
        
        public DataCoercionPresenter.Display getViewerCoercionDisplay();

        public DataCoercionPresenter.Display getOutPrecedingCoercionDisplay();
        
        public DataCoercionPresenter.Display getOutTrailingCoercionDisplay();
        
        public FarmPresenter.Display getFarmDisplay();
    }
    
    /**
     * Receives the GWT container to show the view in and the event bus to use.
     */
    public void start(AcceptsOneWidget container, EventBus eventBus);

}
