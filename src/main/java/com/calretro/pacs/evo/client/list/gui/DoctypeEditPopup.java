/*
 * Loads a document type's edit data into a DoctypeEditView inside a popup and saves it through a
 * confirm button that works in stages. First the view's data is gathered and sent for server
 * validation, then the server result is merged with client-side validation and error bubbles are
 * shown. After that the data is saved, and finally the owning list is refreshed and domain-changed
 * events are fired. A null doctypeId means a new document type: it picks the title and sets the
 * adding flag passed to save. The editData captured during validation is the same object that is
 * saved, so asyncExecution relies on asyncValidation having run first. An extra button toggles
 * every group in the view between expanded and collapsed.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.AsyncValidatedButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype.DoctypeEditData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.doctype.ValidateDoctypeParamKey;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DomainChangedEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoctypeEditPopup extends BasePopup {
    private String m_doctypeId;
    private DoctypeEditView m_doctypeEditView;
    /**
     * Set only in init's success callback, from whether m_doctypeId is null, and passed to
     * saveDoctype to tell create from update.
     */
    private boolean adding = false;

    private BasePanel basePanel;

    public DoctypeEditPopup(BasePanel basePanel, String doctypeId) {
        m_doctypeId = doctypeId;
        m_doctypeEditView = new DoctypeEditView();
        this.basePanel = basePanel;
        // The validation result is a map keyed by ValidateDoctypeParamKey names; the execution
        // result is the Boolean returned by saveDoctype.
        confirmButtonParams = new AsyncValidatedButtonParams<Map<String, String>, Boolean>(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_SAVE()) {
            // Shared between asyncValidation and asyncExecution so the validated data is exactly
            // what gets saved.
            private DoctypeEditData editData = null;

            @Override
            protected void asyncValidation(AsyncCallback<Map<String, String>> callback) {
                editData = m_doctypeEditView.updateDoctypeEditData();
                RPC.LIST_SERVICE.validateDoctype(m_doctypeId, editData, callback);
            }

            @Override
            protected boolean validate(Map<String, String> validationResult) {
                // Client validation runs on every confirm, so view errors are reported even when
                // the server finds no conflict.
                boolean clientProblem = !DoctypeEditPopup.this.validate();
                boolean valid = true;
                // Only the presence of an entry counts; its value is never inspected.
                String uniqueDoctypeIdResult = validationResult.get(ValidateDoctypeParamKey.UNIQUE_DOCTYPEID.toString());
                if (uniqueDoctypeIdResult != null) {
                    Widget widget = m_doctypeEditView.getDoctypeIdBox();
                    // The page scrolls to the ID box only when client validation passed, so it
                    // stays where it is after view errors.
                    if (!clientProblem)
                        widget.getElement().scrollIntoView();
                    ErrorBubblePopup tbp = new ErrorBubblePopup(Messages.INSTANCE.DOCTYPEEDIT_NOTUNIQUEID());
                    tbp.showRelativeToElement(widget.getElement(), "Right", null);
                    valid = false;
                }
                String uniqueNameResult = validationResult.get(ValidateDoctypeParamKey.UNIQUE_NAME.toString());
                if (uniqueNameResult != null) {
                    Widget widget = m_doctypeEditView.getNameBox();
                    // Scrolling happens at most once, to the first problem in ID-then-name order:
                    // with both a duplicate ID and a duplicate name, the view scrolls to the ID
                    // box while both bubbles are shown.
                    if (!clientProblem && valid)
                        widget.getElement().scrollIntoView();
                    ErrorBubblePopup tbp = new ErrorBubblePopup(Messages.INSTANCE.DOCTYPEEDIT_NOTUNIQUENAME());
                    tbp.showRelativeToElement(widget.getElement(), "Right", null);
                    valid = false;
                }
                // True only when the server reported neither conflict and the view returned no
                // errors.
                return valid && !clientProblem;
            }

            @Override
            protected void asyncExecution(AsyncCallback<Boolean> callback) {
                RPC.LIST_SERVICE.saveDoctype(m_doctypeId, editData, adding, callback);
            }

            @Override
            protected void doSuccess(Boolean result) {
                // Refreshes the list panel that opened this popup.
                basePanel.refreshList(null, true);
                RPC.GENERAL_SERVICE.getDomainColIds(new AsyncCallback<DomainColId>() {

                    @Override
                    public void onSuccess(DomainColId result) {
                        // Domain column IDs are added before this event fires, so its listeners
                        // see the updated domain.
                        result.addToDomain();
                        App.getInstance().getPirosBox().fireGlobalEvent(new DomainChangedEvent());

                    }

                    @Override
                    public void onFailure(Throwable caught) {

                    }
                });
                // This fires right away, before the fetch above returns, so listeners are notified
                // once now and again after the IDs are added.
                App.getInstance().getPirosBox().fireGlobalEvent(new DomainChangedEvent());

            }

        };
    }

    @Override
    public void init() {
        // A null m_doctypeId is passed through as is; the returned data fills the view for both
        // adding and editing.
        RPC.LIST_SERVICE.getDoctypeEditData(m_doctypeId, new AsyncCallback<DoctypeEditData>() {
            @Override
            public void onSuccess(DoctypeEditData result) {
                m_doctypeEditView.setDoctypeEditData(result, m_doctypeId);

                if (m_doctypeId == null)
                    adding = true;
                else
                    adding = false;

                // The view is attached only after its data has arrived; loadCompleted and the
                // inherited callback then report the popup as ready.
                DoctypeEditPopup.this.add(m_doctypeEditView);
                loadCompleted = true;
                if (callback != null)
                    callback.onSuccess(notf);
            }

            @Override
            public void onFailure(Throwable caught) {
                // On failure the view is never added and loadCompleted stays false.
                NotificationManager.exception(caught);
            }
        });
    }

    @Override
    public List<Notification.ButtonParams> getAdditionalButtons() {
        List<Notification.ButtonParams> result = new ArrayList<Notification.ButtonParams>();
        result.add(new Notification.ButtonParams(ImageButtonType.LIST_EXPAND_ALL, "Expand all", new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The toggle state lives in the style names. The button starts with neither style,
                // so the first click takes the else branch and expands all. Because contains is a
                // substring test, any style name holding "Collapse" also counts as expanded.
                if (((Button) event.getSource()).getStyleName().contains("Collapse")) {
                    ((Button) event.getSource()).setTitle("Expand all");
                    ((Button) event.getSource()).addStyleName("Expand");
                    ((Button) event.getSource()).removeStyleName("Collapse");

                    m_doctypeEditView.collapseAll();
                } else {
                    ((Button) event.getSource()).setTitle("Collapse all");
                    ((Button) event.getSource()).removeStyleName("Expand");
                    ((Button) event.getSource()).addStyleName("Collapse");

                    m_doctypeEditView.expandAll();
                }
            }
        }));
        return result;
    }

    private boolean validate() {
        // Valid only when the view's error collection is empty.
        return m_doctypeEditView.validate().isEmpty();
    }

    @Override
    public void setConfirmButton(Button confirm) {
        confirmButton = confirm;
        // Enabled at once, even before data loads; saving is gated by validation, not by this
        // flag.
        confirm.setEnabled(true);
    }

    @Override
    public String getTitleText() {
        return m_doctypeId == null ? "Add new Document Type" : "Editing Document Type";
    }

}
