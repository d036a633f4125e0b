/*
 * Lets the user choose which actions apply to a calculated label field's lists, then saves that
 * choice. `load` fetches the field for the column, then the core device ids, then fills the
 * embedded action view and tells the popup the view has loaded. Confirm reads the choices, asks
 * for confirmation when the action view reports a process queue, and saves. Returned errors are
 * shown as warnings, while a clean save or cancel returns the popup to the list. `changeViewParam`
 * is set in `load` and read by both buttons and every callback, so `load` must run first.
 */
package com.calretro.pacs.evo.client.pages.settings.customizelabels;

import static com.calretro.pacs.evo.client.pages.settings.customizelabels.CustLabelsCssStyles.ACTIONPANEL;
import static com.calretro.pacs.evo.client.pages.settings.customizelabels.CustLabelsCssStyles.INFOBOTTOMBAR;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.popup.ActionAfterChangeView;
import com.calretro.pacs.evo.client.list.popup.CustLabelsPopup;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.ChangeViewParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsViewStateEnum;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class CustLabelsActionView extends CustLabelsBaseView {

    /**
     * Embedded view holding the per-list action choices: `init` fills it and `applies` reads the
     * choices back.
     */
    private ActionAfterChangeView baseView;
    //table, column and the field with its lists-with-actions this step works on
    private ChangeViewParam changeViewParam;
    private ImageButton confirmButton;
    private ImageButton cancelButton;

    public CustLabelsActionView(final CustLabelsPopup parentPopup) {
        super(parentPopup);

        setStyleName(ACTIONPANEL);

        baseView = new ActionAfterChangeView();
        add(baseView);

        confirmButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.CUST_LABELS_SAVE());
        confirmButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {

                // The choices are read once at the first click, so a confirmed save sends this
                // same map.
                final Map<String, Map<String, Map<ActionType, List<Boolean>>>> applies = baseView.applies();

                // With a queue present, saving waits for the bubble's confirm click; without one
                // it starts at once.
                if (baseView.hasProcessQueue()) {
                    ConfirmationBubblePopup cbp = new ConfirmationBubblePopup(Messages.INSTANCE.CASES_LISTOP_ACTIONS_QUEUE_WARNING(), confirmButton);
                    cbp.start(event, new ClickHandler() {
                        @Override
                        public void onClick(ClickEvent event) {
                            saveCalcField(applies);
                        }
                    });
                } else {
                    saveCalcField(applies);
                }
            }
        });
        cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL_TITLE());
        cancelButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Leaves without saving and shows the list for the same table and column;
                // `changeViewParam` is still null here if `load` has not run.
                parentPopup.changeView(CustLabelsPopup.ViewStateEnum.LIST, changeViewParam.selectedTableSqlName, changeViewParam.colId);
            }
        });

        // Cancel is added before confirm, so it comes first in the bottom bar.
        FlowPanel bottomBar = new FlowPanel();
        bottomBar.setStyleName(INFOBOTTOMBAR);
        bottomBar.add(cancelButton);
        bottomBar.add(confirmButton);
        add(bottomBar);
    }

    private void saveCalcField(Map<String, Map<String, Map<ActionType, List<Boolean>>>> applies) {

        // The choices are stored on the field before the call, so the server receives them as part
        // of the field.
        changeViewParam.calcField.setActionsTodo(applies);
        RPC.CUSTLABELS_SERVICE.saveCalcField(changeViewParam.selectedTableSqlName, changeViewParam.calcField, false, new AsyncCallback<Map<String, String>>() {

            @Override
            public void onSuccess(Map<String, String> result) {
                // The save answers with its error map only: when any errors exist they are listed
                // and the view stays open; a clean save returns to the list.
                if (result != null && result.size() != 0) {
                    // Each error becomes its own warning in the form key, colon, message, for
                    // example "name: required".
                    for (Entry<String, String> entry : result.entrySet()) {
                        warn(entry.getKey() + ": " + entry.getValue());
                    }
                } else {
                    parentPopup.changeView(CustLabelsPopup.ViewStateEnum.LIST, changeViewParam.selectedTableSqlName, changeViewParam.colId);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Failures go to the view's own handler, the same one the load callbacks use.
                CustLabelsActionView.this.handleFailure(t);
            }
        });
    }

    /**
     * The popup hands on table, column and label only, so the field with its lists-with-actions is
     * loaded for the column first.
     */
    @Override
    public void load(String selectedTable, String colId, String label) {
        // Must be set before the async calls, because the callbacks and the buttons read
        // changeViewParam.
        this.changeViewParam = new ChangeViewParam(CustLabelsViewStateEnum.ACTION, selectedTable, colId, label);

        // The field is fetched first; device ids are requested only after it arrives.
        RPC.CUSTLABELS_SERVICE.loadAddEditCalcPage(selectedTable, colId, new AsyncCallback<CustLabelsPageData>() {
            @Override
            public void onSuccess(CustLabelsPageData result) {
                // Only the first field in the returned list is used; an empty list throws here and
                // `loadActions` is never reached.
                changeViewParam.calcField = result.calcFieldList.get(0);
                // Called from here so that `calcField` is already set when `loadActions` reads its
                // lists-with-actions.
                loadActions();
            }

            @Override
            public void onFailure(Throwable t) {
                handleFailure(t);
            }
        });
    }

    private void loadActions() {
        RPC.GENERAL_SERVICE.getCoreDeviceIds(new AsyncCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> deviceIds) {
                // The view is built from the device ids together with the field's server list
                // action map.
                baseView.init(deviceIds, changeViewParam.calcField.getListsWithActions().getServerListActionMap());
                // Signals the popup only after the action view has been initialised.
                parentPopup.onActualViewLoadSuccess(false);
            }

            @Override
            public void onFailure(Throwable caught) {
                handleFailure(caught);
            }
        });
    }

    @Override
    public String getTitleText() {
        return Messages.INSTANCE.CUST_LABELS_RELATED_ACTIONS_TITLE();
    }

}
