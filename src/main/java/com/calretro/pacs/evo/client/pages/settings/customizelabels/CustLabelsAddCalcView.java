/*
 * Drives the form for adding or editing one calculated field of a custom-labels table. The
 * constructor builds every widget once through staticInit. load then fetches page data over RPC,
 * and init fills the widgets from it. The pageData, colId and newCalcField values set during that
 * load are read later by the save, cancel and help handlers. Picking a field in the dropdown
 * appends it to the expression text. Saving sends the edited field back, then either returns the
 * popup to the list view or shows a message for each rejected field.
 */
package com.calretro.pacs.evo.client.pages.settings.customizelabels;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.list.popup.CustLabelsPopup;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsCalcField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsValidationFields;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.Map;

public class CustLabelsAddCalcView extends CustLabelsBaseView {
    //fields
    private CustLabelsPageData pageData;
    //determines if it is add new or edit existing calculated field
    private boolean newCalcField;
    //for the viewstate for list, as we navigate back
    private String colId;
    //gui fields
    private ImageButton confirmButton;
    private ImageButton cancelButton;
    private ImageButton helpButton;
    private Label colIdLabel;
    private TextWidget labelWidget;
    /**
     * Holds the expression text, which both typing and dropdown picks change; on save its value is
     * copied into the calculated field.
     */
    private TextWidget expressionWidget;
    private DropDown<String> availableFieldsDropdown;

    /**
     * Constructor
     */
    public CustLabelsAddCalcView(CustLabelsPopup parentPopup) {
        // The base constructor stores parentPopup and injects the stylesheet before staticInit
        // builds the widgets that use those styles.
        super(parentPopup);

        staticInit();
    }

    /**
     * special call for Add New / Edit Calc Fields
     *
     * @param selectedTable
     * @param colId
     * @param label
     */
    @Override
    public void load(String selectedTable, String colId, String label) {
        // Kept so that cancel and a successful save can hand the same column id back to the list
        // view.
        this.colId = colId;
        // A null colId selects add mode and any id selects edit mode. getTitleText and
        // saveCalcField both read this flag; before load runs it is false, so the edit title would
        // be shown.
        newCalcField = colId == null;

        RPC.CUSTLABELS_SERVICE.loadAddEditCalcPage(selectedTable, colId, new AsyncCallback<CustLabelsPageData>() {
            @Override
            public void onSuccess(CustLabelsPageData result) {
                // init runs before the popup is notified, so if init throws on an unexpected field
                // count, onActualViewLoadSuccess is never reached.
                CustLabelsAddCalcView.this.init(result);

                parentPopup.onActualViewLoadSuccess(false);
            }

            @Override
            public void onFailure(Throwable t) {
                handleFailure(t);
            }
        });
    }

    /**
     * just calls the Singleton class for the text
     *
     * @return depending on 'new' or 'edit' calculated field
     */
    @Override
    public String getTitleText() {
        if (newCalcField) {
            return Messages.INSTANCE.MELVILOR_LABELS_ADD_NEW_CALCULATED_FIELDS();
        } else {
            return Messages.INSTANCE.CUST_LABELS_EDIT_CALC();
        }
    }

    /**
     * Builds the form widgets
     */
    protected void staticInit() {
        // The common setup clears this panel, sets the form style and adds the messages panel, so
        // every row added below comes after the messages.
        super.staticInit(CustLabelsCssStyles.MAINPANEL);

        //colid row
        FlowPanel colidPanel = new FlowPanel();
        colidPanel.setStyleName("KeyValuePair");
        Label left = new Label(Messages.INSTANCE.CUST_LABELS_COLID_LABEL());
        left.setStyleName("Label");
        colidPanel.add(left);
        colIdLabel = new Label();
        colIdLabel.setStyleName("Label");
        colidPanel.add(colIdLabel);
        add(colidPanel);

        //label row
        labelWidget = new TextWidget();
        labelWidget.setMandatory(true);
        KeyValuePair kvpLabel = new KeyValuePair(Messages.INSTANCE.CUST_LABELS_LABEL_LABEL(), labelWidget);
        kvpLabel.addStyleName(CustLabelsCssStyles.CALCLABEL);
        add(kvpLabel);

        //expression row
        FlowPanel expressionPanel = new FlowPanel();
        expressionPanel.setStyleName("KeyValuePair" + " " + CustLabelsCssStyles.CALCEXPR);
        Label expressionLabel = new Label(Messages.INSTANCE.CUST_LABELS_EXPR_LABEL());
        expressionLabel.setStyleName("Label");
        expressionPanel.add(expressionLabel);
        expressionWidget = new TextWidget();
        expressionWidget.setMandatory(true);
        expressionPanel.add(expressionWidget);
        availableFieldsDropdown = new DropDown<String>(Messages.INSTANCE.CUST_LABELS_ADDTAG());
        // Example: with the expression "a+" and a picked value "b", the text becomes "a+b"; picks
        // always append at the end of the text, never at the cursor.
        availableFieldsDropdown.addValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                //append the chosen field to the expression, then reset the dropdown
                expressionWidget.setValue(expressionWidget.getValue() + availableFieldsDropdown.getSelected().value, false);
                availableFieldsDropdown.setSelected(null, false);
            }
        });
        expressionPanel.add(availableFieldsDropdown);
        add(expressionPanel);

        //save button
        confirmButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.CUST_LABELS_SAVE());
        confirmButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // init accepts only a list of exactly one field, so index 0 is that field. It is
                // edited in place, so the new values stay in pageData even when the server rejects
                // them.
                final CustLabelsCalcField calcField = pageData.calcFieldList.get(0);
                calcField.setLabel(labelWidget.getValue());
                calcField.setExpression(expressionWidget.getValue());

                RPC.CUSTLABELS_SERVICE.saveCalcField(pageData.selectedTable, calcField, newCalcField, new AsyncCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> result) {
                        // A null or empty map means there were no validation errors, and the view
                        // returns to the list with the remembered colId.
                        if (result == null || result.size() == 0) { //success
                            parentPopup.changeView(CustLabelsPopup.ViewStateEnum.LIST, pageData.selectedTable, colId);
                        } else {
                            // Each entry maps a field name to a message. The keys "label" and
                            // "expression", which match the enum constant names, put a bubble on
                            // their widget. Any other key becomes a warning such as "colId: text"
                            // in the messages panel.
                            for (Map.Entry<String, String> entry : result.entrySet()) {
                                final String errorField = entry.getKey();
                                if (CustLabelsValidationFields.label.name().equals(errorField)) {
                                    errorBubble(labelWidget, entry.getValue());
                                } else if (CustLabelsValidationFields.expression.name().equals(errorField)) {
                                    errorBubble(expressionWidget, entry.getValue());
                                } else {
                                    warn(errorField + ": " + entry.getValue());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        handleFailure(t);
                    }
                });
            }
        });
        add(confirmButton);

        //cancel button, returns to the list view
        cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL_TITLE());
        // Nothing is sent to the server, so the edits are discarded along with this view.
        cancelButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                //back to list view
                parentPopup.changeView(CustLabelsPopup.ViewStateEnum.LIST, pageData.selectedTable, colId);
            }
        });
        add(cancelButton);

        //help button
        helpButton = new ImageButton(ImageButtonType.HELP, Messages.INSTANCE.BUTTON_HELP_SHOW_SYNTAX());
        helpButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The fixed window name makes later clicks reuse the same browser window; the
                // feature string asks for an 800 by 820 resizable window without a menu or address
                // bar.
                String helpOpenUrl = pageData.helpUrl;
                String helpOpenName = "CalculatedRules";
                String helpOpenParam = "menubar=no,location=no,resizable=yes,scrollbars=yes,status=yes,width=800,height=820";
                Window.open(helpOpenUrl, helpOpenName, helpOpenParam);
            }
        });
        add(helpButton);
    }

    /**
     * Initialize the form with loaded page data
     *
     * @param pageData
     */
    protected void init(CustLabelsPageData pageData) {
        // Old warnings are removed first, so a reload shows only messages that belong to the new
        // data.
        clearMessages();
        this.pageData = pageData;
        // Without a table the widgets keep their previous values, and only a warning is shown.
        if (pageData.selectedTable == null) {
            warn(Messages.INSTANCE.CUST_LABELS_UNEXPECTED_ERROR_TOUSER());
            return;
        }

        // Exactly one field is required; its colId, label and expression fill the three rows.
        if (pageData.calcFieldList != null && pageData.calcFieldList.size() == 1) {
            CustLabelsCalcField calcField = pageData.calcFieldList.get(0);
            colIdLabel.setText(calcField.getColId());
            labelWidget.setValue(calcField.getLabel());
            expressionWidget.setValue(calcField.getExpression());

            // Clearing first keeps options from piling up when init runs again; one option is
            // added per map entry and the list is then sorted.
            availableFieldsDropdown.clearContent();
            for (Map.Entry<String, String> item : pageData.availableFieldsForLayout.entrySet()) {
                availableFieldsDropdown.add(item.getValue(), item.getKey());
            }
            availableFieldsDropdown.sort();
        } else {
            warn(Messages.INSTANCE.CUST_LABELS_UNEXPECTED_ERROR_TOUSER());
            // Example: add mode with a null list gives "Customize Labels / Add calculated field is
            // inited with NULL size list."; the user sees the warning above before the exception
            // leaves the RPC callback.
            throw new RuntimeException("Customize Labels / " + (newCalcField ? "Add" : "Edit") + " calculated field is inited with " + (pageData.calcFieldList == null ? "NULL" : pageData.calcFieldList.size()) + " size list.");
        }
    }
}
