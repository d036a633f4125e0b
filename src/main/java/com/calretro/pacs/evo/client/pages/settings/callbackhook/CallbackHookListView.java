/*
 * Shows the configured callback hooks as a table on a settings tab, with an add button in the
 * header and edit and delete buttons on each row. The constructor builds the header and calls
 * refresh, which loads the page data from the server and rebuilds the table when it arrives. That
 * data is kept and passed to the popups. The add and edit popups receive this view as their
 * Refreshable, so a save, a failed save or a delete reloads the whole table.
 */
package com.calretro.pacs.evo.client.pages.settings.callbackhook;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.Refreshable;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookRecord;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Column;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class CallbackHookListView extends VerticalTabPageContent implements Refreshable {
    /**
     * Placed between trigger actions in the table's action column.
     */
    private static final String FIELD_LIST_SEPARATOR = ", ";
    
    protected ImageButton addButton;
    /**
     * Null until the first successful load; kept so a rebuild can remove the old table first.
     */
    protected Grid grid = null;
    /**
     * Set only by buildTable, so it holds the data of the last successful load and is null before
     * one.
     */
    protected CallbackHookPageData pageData;
    
    public CallbackHookListView() {
        buildHeader();
        refresh();
    }

    protected void buildHeader() {
        setCaption(Messages.INSTANCE.MELVILOR_DICOMSRV_CALLBACKS());
        // Cleared first so a repeated call does not add a second add button.
        getButtonContainer().clear();
        
        addButton = new ImageButton(ImageButtonType.PLUS,  Messages.INSTANCE.CALLBACKHOOKS_ADD_NEW());
        addButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // A null record makes the popup add a new hook. The calls run in the order the
                // popup needs: reset loading, show, then install the save flow with this view as
                // the one to refresh.
                CallbackEditPopup content = new CallbackEditPopup(pageData, null);
                content.resetToLoading();
                NotificationManager.notify(new Notification(content)); 
                content.loadCompleted(CallbackHookListView.this);
            }
        });
        getButtonContainer().add(addButton);
    }
    
    /**
     * Joins the actions in list order with ", "; for example, ["a", "b", "c"] gives "a, b, c". A
     * null or empty list gives an empty string.
     */
    protected static String createActionLabel(List<String> actionList) {
        StringBuilder sb = new StringBuilder();
        
        boolean first = true;
        if(null != actionList) {
            for(String action : actionList) {
                // The first action gets no separator in front; each later one is preceded by it.
                if(first) {
                    first = false;
                } else {
                    sb.append(FIELD_LIST_SEPARATOR);
                }
                sb.append(action);
            }
        }
        
        return sb.toString();
    }

    protected void buildTable(final CallbackHookPageData pageData) {
        this.pageData = pageData;
        
        // Removes the previous table so each refresh replaces it rather than stacking a new one
        // below it.
        if(null != grid) { 
            remove(grid); 
        }
        
        // Columns 0 and 1 hold the edit and delete buttons, and the column styles below mark
        // exactly those two as icon columns.
        grid = Builder.ObjectListTable(pageData.getRecordList())
            .addColumn(
                    new Column<CallbackHookRecord>("") { 
                        @Override
                        public Widget getWidget(final CallbackHookRecord record) {
                            ImageButton button =  Builder.ImageButton(ImageButtonType.EDIT, Messages.INSTANCE.BUTTON_EDIT())
                                .clickHandler(new ClickHandler() {
                                    @Override
                                    public void onClick(ClickEvent event) {
                                        // The row's own record is passed, so the popup opens in
                                        // edit mode with the name locked.
                                        CallbackEditPopup content = new CallbackEditPopup(pageData, record);
                                        content.resetToLoading();
                                        NotificationManager.notify(new Notification(content)); 
                                        content.loadCompleted(CallbackHookListView.this);
                                    }
                                }).build();
                            return button;
                        }
                    })
            .addColumn(
                    new Column<CallbackHookRecord>("") {
                        @Override
                        public Widget getWidget(final CallbackHookRecord record) {
                            ImageButton deleteButton = Builder.ImageButtonConfirmation(ImageButtonType.DELETE,  Messages.INSTANCE.BUTTON_DELETE())
                                .actionDescription(Messages.INSTANCE.DEVICES_DELETE_TOOLTIP())
                                .clickHandler(new ClickHandler() {
                                    @Override
                                    public void onClick(ClickEvent event) {                         
                                        // Deletes the row's record on the server. On success the
                                        // whole table is reloaded; on failure the error goes to
                                        // the notification center and the table is left as it is.
                                        RPC.GENERAL_SERVICE.deleteCallbackHook(record, new AsyncCallback<Void>() {
                                            @Override
                                            public void onSuccess(Void result) {
                                                refresh();
                                            }
                                            @Override
                                            public void onFailure(Throwable caught) {
                                                NotificationManager.exception(caught);
                                            }
                                        });                                             
                                    }
                                }).build();
                                
                            return deleteButton;                         
                        }
                    })
            .addColumn(
                    new Column<CallbackHookRecord>(Messages.INSTANCE.CALLBACKHOOKS_LIST_NAME()) { 
                        @Override
                        public Widget getWidget(CallbackHookRecord obj) {
                            return new Label(obj.getName());
                        }
                    })
            .addColumn(
                    new Column<CallbackHookRecord>(Messages.INSTANCE.CALLBACKHOOKS_LIST_ENABLED()) { 
                        @Override
                        public Widget getWidget(CallbackHookRecord obj) {
                            // Shows the flag as the text "true" or "false".
                            return new Label(String.valueOf(obj.isEnabled()));
                        }
                    })
            .addColumn(
                    new Column<CallbackHookRecord>(Messages.INSTANCE.CALLBACKHOOKS_LIST_URL()) { 
                        @Override
                        public Widget getWidget(CallbackHookRecord obj) {
                            return new Label(obj.getUrl());
                        }
                    })
            .addColumn(
                    new Column<CallbackHookRecord>(Messages.INSTANCE.CALLBACKHOOKS_LIST_FORMAT()) { 
                        @Override
                        public Widget getWidget(CallbackHookRecord obj) {
                            // Shows the format's enum constant name, the same key the edit form
                            // uses for its format choices.
                            return new Label(obj.getMessageFormat().name());
                        }
                    })
            .addColumn(
                    new Column<CallbackHookRecord>(Messages.INSTANCE.CALLBACKHOOKS_LIST_ACTION()) { 
                        @Override
                        public Widget getWidget(CallbackHookRecord obj) {
                            // Actions are shown joined by createActionLabel; notification fields
                            // do not appear in the table.
                            return new Label(createActionLabel(obj.getTriggerActions()));
                        }
                    })
            .styleName("CallbackHooksSettingTable")
            .columnStyle(0,"IconColumn")
            .columnStyle(1,"IconColumn")    
            .build();
        add(grid);
    }
    
    @Override
    public void refresh() {
        // Fetches the page data asynchronously, and the table is rebuilt only on success, so after
        // a failure the previous table stays.
        RPC.GENERAL_SERVICE.loadCallbackHookPage(new AsyncCallback<CallbackHookPageData>() {
            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
            @Override
            public void onSuccess(CallbackHookPageData pageData) {
                buildTable(pageData);
            }
        });
    }
}
