/*
 * Drives the categories list: on start it wires the row edit and delete actions, loads the
 * categories into the view, and hooks the add button. Edit and add both open the shared popup view
 * inside a notification under a new CategoryEditPopupPresenter, which refreshes the list after a
 * save. Delete calls the service directly and refreshes the list on success. Stopping removes only
 * the add-button click registration.
 */
package com.calretro.pacs.evo.client.pages.devices.categories;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.DevicesPlace;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.devices.ChainedAsyncCallback;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.evo.client.pages.devices.SubPresenter;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CategoriesData;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Set;

public class CategoriesPresenter implements SubPresenter {

    private final Display view;
    private final App app;
    /**
     * Registration of the add-button click handler; it is set in onStart and removed in onStop.
     */
    private HandlerRegistration hrAddDevice;

    public interface Display {
        void setCategoryOperationHandler(CategoryOperationHandler handler);
        HasClickHandlers getAddCatHandler();
        void setCategories(CategoriesData categoriesData);
        CategoryEditPopupPresenter.Display getCategoryEditPopupView();
        void refreshList();
    }
    
    public CategoriesPresenter(DevicesPlace place, Display view, App app) {
        this.app = app;
        this.view = view;
    }
    
    
    @Override
    public void onStart(final AsyncCallback<Void> cb) {

        // The operation handler is installed before the list data arrives, so rows built later
        // already send their clicks here.
        view.setCategoryOperationHandler(new CategoryOperationHandler() {

            @Override
            public void onCategoryEdit(final Category category) {
            	// The presenter is created before the notification is shown because its
            	// constructor puts the popup into its loading state.
            	CategoryEditPopupPresenter editPresenter = new CategoryEditPopupPresenter(view.getCategoryEditPopupView(), app, category, view);
                Notification notif = new Notification(view.getCategoryEditPopupView());
                NotificationManager.notify(notif);
                editPresenter.onStart();
            }

            @Override
            public void onCategoryDelete(Category category, final ImageButton button) {
                RPC.GENERAL_SERVICE.removeCategory(category, (new AsyncCallback<Set < ToDo>>() {

                    @Override
                    public void onFailure(Throwable caught) {
                        // silent failure
                    }

                    @Override
                    public void onSuccess(Set <ToDo> result) {
                        button.setAjaxState(Button.AjaxState.SUCCESS);
                        DeviceUtils.handleTodosGUI(result);
                        view.refreshList();
                    }
                }));
            }
        });
        
        
        // The chained callback built around cb receives the result only after the view holds the
        // categories, so the caller learns of completion once the list is filled.
        RPC.GENERAL_SERVICE.getDeviceCategories(new ChainedAsyncCallback<CategoriesData>(cb) {

            @Override
            public void onSuccess(CategoriesData result) {
                view.setCategories(result);
                super.onSuccess(result);
            }
        });
        hrAddDevice = view.getAddCatHandler().addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
            	// Same flow as editing, but with no category, so the popup presenter creates a new
            	// one.
            	CategoryEditPopupPresenter editPresenter = new CategoryEditPopupPresenter(view.getCategoryEditPopupView(), app, view);
                Notification notif = new Notification(view.getCategoryEditPopupView());
                NotificationManager.notify(notif);
                editPresenter.onStart();
            }
        });
    }

    @Override
    public void onStop() {
        hrAddDevice.removeHandler();
    }
}
