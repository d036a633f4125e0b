/*
 * Shows the device categories as a table with edit and delete buttons on each row, an optional
 * max-connections label, and an add button in the header. Each call to setCategories discards the
 * label and the table and rebuilds both from the given data; refreshList does this after a fresh
 * fetch from the general RPC service. Row button clicks go to the CategoryOperationHandler set by
 * the presenter, and the add button and the single edit popup view reach the presenter through the
 * Display getters.
 */
package com.calretro.pacs.evo.client.pages.devices.categories;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.pages.devices.BaseContent;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CategoriesData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Column;
import com.calretro.pacs.modules.gwt.nyui.client.builder.ObjectListTableBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class CategoriesListView extends BaseContent implements CategoriesPresenter.Display {
    /**
     * The current table and max-connections label are kept so the next setCategories can remove
     * them before adding replacements.
     */
    private Grid grid = null;
    /**
     * Set by the presenter; while it is null, row button clicks do nothing.
     */
    private CategoryOperationHandler handler = null;
    private ImageButton addButton;
    private App app;
    private Label m_maxconn = null;
    /**
     * One popup view is shared by every edit and add action; each opening gets a new presenter
     * over it.
     */
    private CategoryEditPopupView categoryEditPopupView = new CategoryEditPopupView();

    public CategoriesListView(App app) {
        super("Categories");
        // The add button is placed in the base content's button container; its clicks are handled
        // only by whoever registers through getAddCatHandler.
        this.app = app;
        
        // setup button
        getButtonContainer().add(addButton = Builder
                .ImageButton(ImageButtonType.ADD, Messages.INSTANCE.ALT_TEXT_ADD_NEW_CAT())
                .build());
    }
    
    public void setCategoryOperationHandler(CategoryOperationHandler handler) {
        this.handler = handler;
    }
    
    public void setCategories(CategoriesData categoriesData) {
        // Removing the old widgets first stops repeated refreshes from stacking labels and tables;
        // both are appended again in label-then-table order, so the label stays ahead of the
        // table.
        if (m_maxconn != null)
            this.remove(m_maxconn);
        // The label appears only when the data and its max-connection text are both present, so
        // after a failed fetch (null data) no label is shown.
        if ((categoriesData != null) && (categoriesData.getMaxConn() != null)) {
            m_maxconn = new Label(categoriesData.getMaxConn());
            m_maxconn.setStyleName("CategoryMaxConn");
            this.add(m_maxconn);
        }
    	if (null != grid)
    		remove(grid);
    	// The table is built from the category list, or from null when no data was given; its
    	// columns are edit, delete, name, parent and resource number, in that order.
    	this.grid = ((ObjectListTableBuilder<Category>) Builder
                .ObjectListTable(categoriesData == null ? null : categoriesData
                        .getCategories())
                .addColumn(new Column<Category>("") {

                    @Override
                    public Widget getWidget(final Category category) {
                        return Builder
                                .ImageButton(ImageButtonType.EDIT,
                                        Messages.INSTANCE.BUTTON_EDIT())
                                .clickHandler(new ClickHandler() {

                                    @Override
                                    public void onClick(ClickEvent event) {
                                        // Each row's button captures its own category, so the
                                        // handler learns which row was clicked.
                                        if (null != handler)
                                            handler.onCategoryEdit(category);
                                    }
                                }).build();
                    }
                })
                .addColumn(new Column<Category>("") {

                    @Override
                    public Widget getWidget(final Category category) {
                        return Builder
                                .ImageButtonConfirmation(ImageButtonType.DELETE,
                                        Messages.INSTANCE.BUTTON_DELETE())
                                    .actionDescription("Deleting a category")
                                .clickHandler(new ClickHandler() {

                                    @Override
                                    public void onClick(ClickEvent event) {
                                        if (null != handler) {
                                            // The button is put into the WAITING state and handed
                                            // on, so the handler can set its final state once the
                                            // delete call returns.
                                            ImageButton button = (ImageButton) event.getSource();
                                            button.setAjaxState(Button.AjaxState.WAITING);
                                            handler.onCategoryDelete(
                                                    category, button);
                                        }
                                    }
                                }).build();
                    }
                })
                .addColumn(
                        new Column<Category>(Messages.INSTANCE
                                .MELVILOR_DICOM_DEVICE_CATEGORY_NAME()) {

                            @Override
                            public Widget getWidget(Category obj) {
                                return new Label(obj.getName());
                            }
                        })
                .addColumn(
                        new Column<Category>(Messages.INSTANCE
                                .MELVILOR_DICOM_DEVICE_CATEGORY_PARENT()) {

                            @Override
                            public Widget getWidget(Category obj) {
                                // The parent name is shown only when a parent id exists; a root
                                // category shows "none".
                                if (null != obj.getParentId())
                                    return new Label(obj.getParentName());
                                else
                                    return new Label("none");
                            }
                        })
                .addColumn(
                        new Column<Category>(Messages.INSTANCE
                                .MELVILOR_DICOM_DEVICE_CATEGORY_RESNO()) {
                            @Override
                            public Widget getWidget(Category obj) {
                                // A missing resource number produces a label with null text.
                                return new Label(obj.getResourceNo() == null ? null : Integer.toString(obj.getResourceNo()));
                            }
                        })
                .styleName("ObjectTable"))
                    .columnStyle(0, "IconColumn")
                     .columnStyle(1, "WiderIconColumn").build();

        // The column styles set above on columns 0 and 1 apply to the edit and delete icon
        // columns.
        this.add(grid);
    }
    
    @Override
    public HasClickHandlers getAddCatHandler() {
        return this.addButton;
    }

    @Override
    public CategoryEditPopupPresenter.Display getCategoryEditPopupView() {
        return categoryEditPopupView;
    }

    @Override
    public void refreshList() {
        // Refetches the categories. On success the table is rebuilt from the result; on failure
        // setCategories(null) drops the label and rebuilds the table from no data.
        RPC.GENERAL_SERVICE
        .getDeviceCategories(new AsyncCallback<CategoriesData>() {
            @Override
            public void onSuccess(CategoriesData result) {
                setCategories(result);
            }

            @Override
            public void onFailure(Throwable caught) {
		        setCategories(null);
            }
        });

    }

}
