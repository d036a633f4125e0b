/*
 * Builds the form inside the callback hook popup and converts between it and a CallbackHookRecord.
 * The constructor fills the choice widgets from the page data and lays out six labelled fields. It
 * then either loads an existing record into them or preselects the default notification fields for
 * a new one. toCallbackHookRecord reads the current values for validation and saving.
 * showValidationError maps server validators back onto the widgets as error bubbles and returns
 * the messages, so the popup can decide whether the form passes.
 */
package com.calretro.pacs.evo.client.pages.settings.callbackhook;

import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.StepForwardMultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.list.gui.IdWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntryComparator;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.callbackhook.CallbackHookFieldValidator;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookFormatEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.callbackhook.CallbackHookRecord;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallbackEditPopupView extends FlowPanel  {
    /**
     * Fixed at construction from whether a record was given, and copied into every record built
     * from the form.
     */
    private boolean createNew;

    private IdWidget nameWidget;
    private BoolWidget enabledWidget;
    private TextWidget urlWidget;
    private MultiChoiceWidget<CallbackHookFormatEnum> messageFormatDropdown;
    private StepForwardMultiChoiceWidget<String> triggerActionsWidget;
    private StepForwardMultiChoiceWidget<String> notificationFieldsWidget;
    
    public CallbackEditPopupView(CallbackHookPageData pageData, CallbackHookRecord record) {
        createNew = null == record;
        
        addStyleName("CallbackHooksEditPanel");
        
        // Name and URL are marked mandatory; the enabled flag and the three choice widgets are
        // not.
        nameWidget = new IdWidget();
        nameWidget.addStyleName("Value");
        nameWidget.setMandatory(true);
        nameWidget.setFieldName(Messages.INSTANCE.CALLBACKHOOKS_EDIT_NAME());
        
        enabledWidget = new BoolWidget();
        enabledWidget.setFieldName(Messages.INSTANCE.CALLBACKHOOKS_EDIT_ENABLED());
        
        urlWidget = new TextWidget();
        urlWidget.addStyleName("Value");
        urlWidget.setMandatory(true);
        urlWidget.setFieldName(Messages.INSTANCE.CALLBACKHOOKS_EDIT_URL());
        
        messageFormatDropdown = new MultiChoiceWidget<>(false);
        messageFormatDropdown.setFieldName(Messages.INSTANCE.CALLBACKHOOKS_EDIT_FORMAT());
        KeyValueList<String,CallbackHookFormatEnum> formatsKvl = new KeyValueList<>();
        // Formats are keyed by their enum constant name and kept in the order the page data lists
        // them, unlike actions and fields, which are sorted below.
        for(CallbackHookFormatEnum messageFormat :  pageData.getFormatList()) {
            formatsKvl.add(messageFormat.name(), messageFormat);
        }
        messageFormatDropdown.setValue(formatsKvl);
        
        triggerActionsWidget = new StepForwardMultiChoiceWidget<>();
        triggerActionsWidget.setFieldName(Messages.INSTANCE.CALLBACKHOOKS_EDIT_ACTION());
        KeyValueList<String,String> actionsKvl = new KeyValueList<>();
        for(String action : pageData.getActionList()) {
            // Each action is both the shown key and the selected value, so the record stores the
            // same strings the list displays.
            actionsKvl.add(action,action);
        }
        // Sorted with SimpleEntryComparator before being handed to the widget, rather than kept in
        // the order the server sent.
        actionsKvl.sort(new SimpleEntryComparator());
        triggerActionsWidget.setValue(actionsKvl);
        
        notificationFieldsWidget = new StepForwardMultiChoiceWidget<>();
        notificationFieldsWidget.setFieldName(Messages.INSTANCE.CALLBACKHOOKS_EDIT_NOTIFICATION());
        KeyValueList<String,String> fieldsKvl = new KeyValueList<>();
        // field labels are shown, field ids are the selectable values
        for(Map.Entry<String, String> entry : pageData.getFields().entrySet()) {
            fieldsKvl.add(entry.getValue(),entry.getKey());
        }
        fieldsKvl.sort(new SimpleEntryComparator());
        notificationFieldsWidget.setValue(fieldsKvl);
        
        // Each row's caption repeats the field name already set on its widget; the group caption
        // is empty.
        add(
                FormsBuilder.Form().add(
                        FormsBuilder.FormGroup().setCaption("")
                        .add(
                                FormsBuilder.KeyValuePair(Messages.INSTANCE.CALLBACKHOOKS_EDIT_NAME())
                                .setControl(nameWidget).build())
                        .add(
                                FormsBuilder.KeyValuePair(Messages.INSTANCE.CALLBACKHOOKS_EDIT_ENABLED())
                                .setControl(enabledWidget).build())
                        .add(
                                FormsBuilder.KeyValuePair(Messages.INSTANCE.CALLBACKHOOKS_EDIT_URL())
                                .setControl(urlWidget).build())
                        .add(
                                FormsBuilder.KeyValuePair(Messages.INSTANCE.CALLBACKHOOKS_EDIT_FORMAT())
                                .setControl(messageFormatDropdown).build())
                        .add(
                                FormsBuilder.KeyValuePair(Messages.INSTANCE.CALLBACKHOOKS_EDIT_ACTION())
                                .setControl(triggerActionsWidget).build())
                        .add(
                                FormsBuilder.KeyValuePair(Messages.INSTANCE.CALLBACKHOOKS_EDIT_NOTIFICATION())
                                .setControl(notificationFieldsWidget).build())
                        .build())  
                .build());
        
        // Editing: values come from the record, and the name widget is disabled so the hook's name
        // stays as loaded.
        if(null != record) {
            Debug.console("CallbackEditPopupView: open existing callback record with name " + record.getName());
            nameWidget.setValue(record.getName());
            nameWidget.setEnabled(false);
            enabledWidget.setValue(record.isEnabled());
            urlWidget.setValue(record.getUrl());
            messageFormatDropdown.initializeSelected(record.getMessageFormat());
            triggerActionsWidget.initializeSelected(record.getTriggerActions());
            notificationFieldsWidget.initializeSelected(record.getNotificationFields());
        } else {
            // New record: only the notification fields get a preset, and the other widgets keep
            // their initial values.
            Debug.console("CallbackEditPopupView: open new callback record");
            List<String> defaultNotificationColids = new ArrayList<>();
            // Copies each default column id into a list before preselecting them in the
            // notification field widget.
            for(String colid : CallbackHookRecord.DEFAULT_NOTIFICATION_COLIDS) {
                defaultNotificationColids.add(colid);
            }
            notificationFieldsWidget.initializeSelected(defaultNotificationColids);
        }
    }

    public CallbackHookRecord toCallbackHookRecord() {
        // Built fresh from the widgets on each call, so validation and saving both see the form as
        // it is when clicked. The last two constructor arguments are always null here.
        return new CallbackHookRecord(
                createNew,
                nameWidget.getValue(),
                enabledWidget.getValue(),
                urlWidget.getValue(),
                messageFormatDropdown.getSelected(),
                triggerActionsWidget.getAllSelected(),
                notificationFieldsWidget.getAllSelected(),
                null,
                null);
    }
    
    private void showValidationError(ValueWidget<?> widget, List<String> errorList) {
        // Opens an error bubble to the right of the widget and flashes the widget so the faulty
        // field stands out.
        ErrorBubblePopup tbp = new ErrorBubblePopup(errorList);
        tbp.showRelativeToElement(widget.getElement(), "Right", null);
        widget.flash();
    }
    
    public List<String> showValidationError(Set<CallbackHookFieldValidator> errorSet) {
        // Collects every message shown across all validators; an empty list means the form passes.
        List<String> result = new ArrayList<>();
        
        for (CallbackHookFieldValidator errorId : errorSet) {
            List<String> errorMessageList = new ArrayList<>();

            switch (errorId) {
            // Both id problems share one message and point at the name widget.
            case ID_EMPTY:
            case ID_INVALID:
                errorMessageList.add(Messages.INSTANCE.MELVILOR_CALLBACK_BAD_ID(Messages.INSTANCE.MELVILOR_CALLBACK_ID()));
                showValidationError(nameWidget, errorMessageList);
                break;
            case URL_EMPTY:
                errorMessageList.add(Messages.INSTANCE.MELVILOR_CALLBACK_EMPTY_URL(Messages.INSTANCE.MELVILOR_CALLBACK_URL()));
                showValidationError(urlWidget, errorMessageList);
                break;
            case URL_INVALID:
                errorMessageList.add(Messages.INSTANCE.MELVILOR_CALLBACK_MALFORMED_URL(Messages.INSTANCE.MELVILOR_CALLBACK_URL()));
                showValidationError(urlWidget, errorMessageList);
                break;
            case ACTION_EMPTY:
                errorMessageList.add(Messages.INSTANCE.MELVILOR_CALLBACK_NO_TRIGGER_ACTION());
                showValidationError(triggerActionsWidget, errorMessageList);
                break;
            case FIELD_EMPTY:
                errorMessageList.add(Messages.INSTANCE.MELVILOR_CALLBACK_NO_FIELD());
                showValidationError(notificationFieldsWidget, errorMessageList);
                break;
            // Any other validator shows nothing and adds no message, so on its own it does not
            // fail validation.
            default:
                break;
            }
            
            // Example: {URL_INVALID, FIELD_EMPTY} opens two bubbles and returns two messages, in
            // the set's iteration order.
            result.addAll(errorMessageList);
        }
        
        return result;
    }

    public void setContentHeight(int height) {
        // Sets an inline CSS height in pixels on the panel's element; for example, 300 gives
        // "height: 300px".
        getElement().getStyle().setPropertyPx("height", height);
    }

}
