/*
 * Runs one opening of the shared category popup, either to edit a given category or to create a
 * new one when none is given. Construction puts the view into its loading state. onStart then
 * hooks the close event, sets up the confirm button to validate, persist and report, and fetches
 * all categories to fill the parent dropdown before loading the edited category into the form.
 * Closing the popup calls onStop, which drops the close handler so a later opening does not
 * trigger this presenter.
 */
package com.calretro.pacs.evo.client.pages.devices.categories;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.AsyncButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.evo.client.pages.devices.ErrorHandledAsyncCallback;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CategoriesData;
import com.calretro.pacs.modules.gwt.exception.CategoryParentCircleException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.HasCloseHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.TextBox;

import java.util.List;
import java.util.Set;

public class CategoryEditPopupPresenter {

    private final Display view;
    private final App app;
    private final CategoriesPresenter.Display listView;
    private HandlerRegistration hrClosePopup;
    /**
     * Null until onStart replaces it with a new Category when no category was given.
     */
    private Category category;


    public interface Display extends NotificationActionWidget {
        HasCloseHandlers<Boolean> getCloseHandler();
        void resetToLoading();
        void loadCompleted();
        void setCategories(List<Category> categories);
        void setByCategory(Category category);
        Category getCategory();
        boolean validate();
        void close();
        Button getConfirmButton();
        void setConfirmButtonParams(Notification.ButtonParams params);
        TextBox getNameBox();
        DropDown<Category> getParentBox();
    }

    public CategoryEditPopupPresenter(Display view, App app, CategoriesPresenter.Display listView) {
        // Creating a category is handled as editing with no category.
        this(view, app, null, listView);
    }    
    
    public CategoryEditPopupPresenter(Display view, App app, Category category, CategoriesPresenter.Display listView) {
        this.view = view;
        this.app = app;
        this.category = category;
        this.listView = listView;
        view.resetToLoading();
    }

    public void onStart() {
        // Each presenter registers its own close handler on the shared view and removes it when
        // the popup closes.
        hrClosePopup = view.getCloseHandler().addCloseHandler(new CloseHandler<Boolean>() {
            public void onClose(CloseEvent<Boolean> event) {
                CategoryEditPopupPresenter.this.onStop();
            }
        });
        view.setConfirmButtonParams(new AsyncButtonParams<Set<ToDo>>(ImageButtonType.CONFIRM, Messages.INSTANCE.CONFIRM() ) {

            @Override
            protected boolean validate() {
                return view.validate();
                
            }
            @Override
            protected void asyncExecution(AsyncCallback<Set<ToDo>> callback) {     
                // The category sent is read from the form at the moment of confirming, not the one
                // passed to the constructor.
                RPC.GENERAL_SERVICE.persistCategory(view.getCategory(), callback);
            }
            @Override
            protected void doSuccess(Set<ToDo> result) {
                DeviceUtils.handleTodosGUI(result);
                listView.refreshList();
            }
            @Override
            protected void handleFailureClose(Throwable f) {
                // A parent cycle or a duplicate name keeps the popup open so the user can correct
                // the field; any other failure closes it.
                if (!(f instanceof CategoryParentCircleException) && !(f instanceof AlreadyExistsException)) {
                    closeNotification();
                }
            }
            
            @Override
            protected void doFailure(Throwable f) {
            	// Field errors appear as bubbles on the control at fault: the parent dropdown for
            	// a cycle, the name box for a duplicate. Other errors bubble inside the popup
            	// while it is open and otherwise go to the global exception notice.
            	if (f instanceof CategoryParentCircleException) {
                    bubblePopup(view.getParentBox().getElement(), f.getMessage());
                } else if (f instanceof AlreadyExistsException) {
                	bubblePopup(view.getNameBox().getElement(), f.getMessage());
                } else {
                	if (open) {
                	    bubblePopup(f.getMessage());
                	} else {
                	    NotificationManager.exception(f);
                	}
                }
            }
        });
        
        // A new category is created here, before the fetch, so setByCategory always receives a
        // non-null value.
        if (category == null) {
            category = new Category();
        }
        // The full category list fills the parent dropdown before the form is set. On failure the
        // error is reported and loadCompleted is never called.
        RPC.GENERAL_SERVICE.getDeviceCategories(new ErrorHandledAsyncCallback<CategoriesData>() {
            @Override
            public void onSuccess(CategoriesData result) {
                view.setCategories(result.getCategories());
                view.setByCategory(category);
                view.loadCompleted();
            }
        });
    }

    public void onStop() {
        hrClosePopup.removeHandler();
    }


}
