/*
 * Client view for editing how one DICOM column of a table limits and lists its values, shown
 * inside the custom labels popup. The constructor builds the widget tree once through staticInit.
 * load then fetches a CustLabelsEditDicomField by RPC, and init copies it into the widgets. On
 * confirm, the widgets are validated, copied back into that same field object by
 * fromWidgetToTraveller, and saved by RPC, with server errors shown next to the matching widget. A
 * successful save or a cancel sends the popup back to its LIST view, and the shared editDicomField
 * must be set by init before the handlers that read it run.
 */
package com.calretro.pacs.evo.client.pages.settings.customizelabels;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextAreaWidget;
import com.calretro.pacs.evo.client.list.popup.CustLabelsPopup;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsEditDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsValidationFields;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.Map;

public class CustLabelsEditDicomView extends CustLabelsBaseView {
    /**
     * Table and column context recorded by load; the fill-list, save and cancel handlers send them
     * back to the service or the popup.
     */
    private String tableSqlName;
    private String colId;
    private String dicomFieldLabel;
    /**
     * Object received from the server, edited in place by fromWidgetToTraveller and sent back
     * unchanged in identity on save.
     */
    private CustLabelsEditDicomField editDicomField;
    private BoolWidget limitSelectionWidget;
    private Label fieldLengthValueLabel;
    private Button fillListButton;
    private Label fillListLabel;
    private BoolWidget strictEnumWidget;
    private IntegerWidget limitOfOptionsWidget;
    private MultiChoiceWidget<String> defaultFilterModeWidget;
    private TextAreaWidget listValuesWidget;
    private ImageButton confirmButton;
    private ImageButton cancelButton;

    /**
     * Only builds the widgets; they hold no data until load's RPC succeeds and init runs.
     */
    public CustLabelsEditDicomView(CustLabelsPopup parentPopup) {
        super(parentPopup);
        staticInit();
    }

    @Override
    public void load(String selectedTableSqlName, String colId, String label) {
        // Context is stored before the RPC starts, so the title and the button handlers use the
        // requested column even while the reply is pending.
        this.tableSqlName = selectedTableSqlName;
        this.colId = colId;
        this.dicomFieldLabel = label;

        RPC.CUSTLABELS_SERVICE.loadEditDicomPage(selectedTableSqlName, colId, new AsyncCallback<CustLabelsEditDicomField>() {

            @Override
            public void onSuccess(final CustLabelsEditDicomField result) {
                // init must fill the widgets before the popup is told the view has loaded, so the
                // popup never shows an empty form.
                init(result);
                parentPopup.onActualViewLoadSuccess(false);
            }

            @Override
            public void onFailure(final Throwable t) {
                handleFailure(t);
            }
        });

    }

    @Override
    public String getTitleText() {
        return Messages.INSTANCE.MELVILOR_LABELS_EDIT_VALUE_RANGE(dicomFieldLabel);
    }

    /**
     * Maps each shown label to a search-mode code string. init selects an entry with
     * String.valueOf of the stored integer mode, and fromWidgetToTraveller turns the selected code
     * back with Integer.valueOf, so stored mode 2 selects the "contains" entry. The codes must
     * therefore stay integer strings in this order.
     */
    protected KeyValueList<String, String> getDefaultFilterModes() {
        final KeyValueList<String, String> kvl = new KeyValueList<String, String>();
        kvl.add(Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHIS(), "0");
        kvl.add(Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHSTARTSWITH(), "1");
        kvl.add(Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHCONTAINS(), "2");
        kvl.add(Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHISNOT(), "3");
        kvl.add(Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHNOTSTARTSWITH(), "4");
        kvl.add(Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHNOTCONTAINS(), "5");
        return kvl;
    }

    /**
     * Checks only the list text against the column's field length; on failure it shows a bubble on
     * the text area and returns false, which stops the confirm handler before anything is copied
     * or saved.
     */
    protected boolean validateWidgets() {
        final boolean contentValid = CustLabelsValidationFields.isContentValid(listValuesWidget.getValue(), this.editDicomField.getFieldLength());
        if (!contentValid) {
            errorBubble(listValuesWidget, Messages.INSTANCE.CUST_LABELS_DICOMLISTVALUE_TOOLONG());
            return false;
        }
        return true;
    }

    /**
     * The options limit travels as a string, where an empty string means no explicit value. An
     * inherited default or an empty widget both give "", and a typed value of 25 gives "25".
     * init's parsing of that string reverses this mapping.
     */
    protected void fromWidgetToTraveller() {
        this.editDicomField.setEnforceValueList(this.limitSelectionWidget.getValue());
        this.editDicomField.setStrictEnum(this.strictEnumWidget.getValue());
        if (this.limitOfOptionsWidget.isUseInheritedDefaultValue()){
            this.editDicomField.setOptionsLimit("");
        } else {
            final Integer limitOfOptionsValue = this.limitOfOptionsWidget.getValue();
            if (limitOfOptionsValue == null) {
                this.editDicomField.setOptionsLimit("");
            } else {
                this.editDicomField.setOptionsLimit(limitOfOptionsValue.toString());
            }
        }
        this.editDicomField.setDefaultSearchMode(Integer.valueOf(this.defaultFilterModeWidget.getSelected()));
        this.editDicomField.setContent(this.listValuesWidget.getValue());
    }

    /**
     * The limit is editable only while the strict-enum box is both enabled and unchecked. Enabled
     * and unchecked makes it editable; checked or disabled makes it read-only.
     */
    private void setLimitOfOptionsEnabled() {
        final boolean enabled = this.strictEnumWidget.isEnabled() && !this.strictEnumWidget.getValue();
        this.limitOfOptionsWidget.setReadOnly(!enabled);
    }

    /**
     * Left panel holds the settings and the buttons, and the right panel holds the value-list text
     * area; widget fields are assigned here, so the handlers below can refer to all of them.
     */
    protected void staticInit() {
        super.staticInit("CustLabelsEditDicom");
        final HorizontalPanel hp = new HorizontalPanel();
        final VerticalPanel leftPanel = new VerticalPanel();
        hp.add(leftPanel);
        final VerticalPanel rightPanel = new VerticalPanel();
        hp.add(rightPanel);

        final Label editPageHeader = new Label(Messages.INSTANCE.MELVILOR_LABELS_EPLS_TITLE());
        editPageHeader.setStyleName("Subheader");
        leftPanel.add(editPageHeader);
        this.limitSelectionWidget = new BoolWidget();
        this.limitSelectionWidget.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

            @Override
            public void onValueChange(final ValueChangeEvent<Boolean> event) {
                // The fill button follows the enforce checkbox. Strict enum is enabled only when
                // enum-from-database is permitted and either enforcement is on or the field is
                // already an enum, so enforce off on a non-enum field disables it.
                fillListButton.setEnabled(limitSelectionWidget.getValue());
                strictEnumWidget.setEnabled((limitSelectionWidget.getValue() || editDicomField.isEnum()) && editDicomField.isEnumFromDbPermitted());
                // Must run after the strict-enum enabled state changes, because the limit's
                // editability reads that state.
                setLimitOfOptionsEnabled();
            }
        });
        final KeyValuePair limitSelectionKVP = new KeyValuePair(Messages.INSTANCE.MELVILOR_LABELS_ENFORCE_VALUE_RANGE(), this.limitSelectionWidget);
        leftPanel.add(limitSelectionKVP);
        final FlowPanel fieldLengthPanel = new FlowPanel();
        fieldLengthPanel.setStyleName("KeyValuePair");
        final Label fieldLengthLeft = new Label(Messages.INSTANCE.CUST_LABELS_DICOM_FIELD_LENGTH());
        fieldLengthLeft.setStyleName("Label");
        fieldLengthPanel.add(fieldLengthLeft);
        this.fieldLengthValueLabel = new Label();
        this.fieldLengthValueLabel.setStyleName("Value");
        fieldLengthPanel.add(this.fieldLengthValueLabel);
        leftPanel.add(fieldLengthPanel);
        this.fillListButton = new Button(Messages.INSTANCE.CUST_LABELS_FILLLIST_BUTTON_LABEL());
        this.fillListButton.setStyleName("Button SettingButton");
        this.fillListButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                // Replaces the text area with the values read from the database for this column; a
                // null reply leaves the text as it was. Nothing is saved until confirm.
                RPC.CUSTLABELS_SERVICE.fillListFromDatabase(tableSqlName, colId, new AsyncCallback<String>() {

                    @Override
                    public void onSuccess(final String result) {
                        if (result != null) {
                            listValuesWidget.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        handleFailure(t);
                    }

                });
            }
        });
        leftPanel.add(this.fillListButton);
        this.fillListLabel = new Label(Messages.INSTANCE.CUST_LABELS_FILLLIST_NOBUTTON_LABEL());
        leftPanel.add(this.fillListLabel);
        final Label filterSourceHeader = new Label(Messages.INSTANCE.MELVILOR_LABELS_ISE_TITLE());
        filterSourceHeader.setStyleName("Subheader");
        leftPanel.add(filterSourceHeader);
        this.strictEnumWidget = new BoolWidget();
        this.strictEnumWidget.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

            @Override
            public void onValueChange(final ValueChangeEvent<Boolean> event) {
                setLimitOfOptionsEnabled();
            }
        });
        final KeyValuePair filterSourceKVP = new KeyValuePair(Messages.INSTANCE.MELVILOR_LABELS_IS_STRICT_ENUM(), this.strictEnumWidget);
        leftPanel.add(filterSourceKVP);

        final Label filteredListHeader = new Label(Messages.INSTANCE.MELVILOR_DICOMSRV_FILTERED_LIST_SETTINGS());
        filteredListHeader.setStyleName("Subheader");
        leftPanel.add(filteredListHeader);
        // The limit widget can show an inherited default instead of its own value; init sets which
        // mode it starts in.
        this.limitOfOptionsWidget = new IntegerWidget(true);
        this.limitOfOptionsWidget.addStyleName("limitOfOptionsWidget");
        final KeyValuePair limitOfOptionsKVP =
            new KeyValuePair(Messages.INSTANCE.CUST_LABELS_NUMBER_OF_OPTIONS_SELECT_BR(), this.limitOfOptionsWidget);
        leftPanel.add(limitOfOptionsKVP);

        final Label filterTypesHeader = new Label(Messages.INSTANCE.MELVILOR_DICOMSRV_FILTER_TYPE_SETTINGS());
        filterTypesHeader.setStyleName("Subheader");
        leftPanel.add(filterTypesHeader);
        this.defaultFilterModeWidget = new MultiChoiceWidget<String>(false);
        this.defaultFilterModeWidget.setValue(getDefaultFilterModes());
        final KeyValuePair defaultFilterModeKVP = new KeyValuePair(Messages.INSTANCE.MELVILOR_DICOMSRV_DEFAULT_FILTER_MODE(), this.defaultFilterModeWidget);
        leftPanel.add(defaultFilterModeKVP);

        final Label header2 = new Label(Messages.INSTANCE.MELVILOR_LABELS_LIST_VALUES_TITLE());
        header2.setStyleName("Subheader");
        rightPanel.add(header2);
        this.listValuesWidget = new TextAreaWidget();
        this.listValuesWidget.setCols(40);
        this.listValuesWidget.setRows(30);
        rightPanel.add(this.listValuesWidget);

        final FlowPanel buttonPanel = new FlowPanel();
        this.confirmButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.CUST_LABELS_SAVE());
        this.confirmButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                // Validation comes first, so editDicomField is only overwritten with widget values
                // that passed the length check.
                if (validateWidgets()) {
                    fromWidgetToTraveller();
                    RPC.CUSTLABELS_SERVICE.saveEditDicomField(colId, editDicomField, new AsyncCallback<Map<String, String>>() {

                        @Override
                        public void onSuccess(final Map<String, String> result) {
                            // A null or empty map means the save succeeded. Otherwise each key
                            // names a validation field, and the matching widget gets the message
                            // as a bubble.
                            if ((result == null) || (result.size() == 0)) {
                                parentPopup.changeView(CustLabelsPopup.ViewStateEnum.LIST, tableSqlName, colId);
                            } else {
                                for (final Map.Entry<String, String> entry : result.entrySet()) {
                                    final String errorField = entry.getKey();
                                    if (CustLabelsValidationFields.content.name().equals(errorField)) {
                                        errorBubble(listValuesWidget, entry.getValue());
                                    } else if (CustLabelsValidationFields.optionslimit.name().equals(errorField)) {
                                        errorBubble(limitOfOptionsWidget, entry.getValue());
                                    } else {
                                        // Errors for fields with no widget here are shown as a
                                        // general warning, prefixed with the field name.
                                        warn(errorField + ": " + entry.getValue());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(final Throwable t) {
                            handleFailure(t);
                        }
                    });
                }
            }
        });
        buttonPanel.add(this.confirmButton);
        this.cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL_TITLE());
        this.cancelButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                // Leaves without saving; editDicomField was not touched, because widget values are
                // copied into it only on confirm.
                parentPopup.changeView(CustLabelsPopup.ViewStateEnum.LIST, tableSqlName, colId);
            }
        });
        buttonPanel.add(this.cancelButton);
        leftPanel.add(buttonPanel);

        this.add(hp);
    }

    protected void init(final CustLabelsEditDicomField editDicomField) {
        // Removes messages left over from a previously loaded field before showing the new one.
        clearMessages();
        this.editDicomField = editDicomField;

        this.limitSelectionWidget.setValue(editDicomField.isEnforceValueList());
        // For a field that is already an enum, the enforce checkbox is shown but locked.
        this.limitSelectionWidget.setEnabled(!editDicomField.isEnum());
        this.fieldLengthValueLabel.setText(String.valueOf(editDicomField.getFieldLength()) + " " + Messages.INSTANCE.CUST_LABELS_DICOM_UNIT_CHARS());
        // When enum-from-database is permitted, a non-enum field gets the fill button and an enum
        // field gets the explanatory label instead. Otherwise only the label shows and strict enum
        // is forced on.
        if (editDicomField.isEnumFromDbPermitted()) {
            this.fillListButton.setVisible(!editDicomField.isEnum());
            this.fillListLabel.setVisible(editDicomField.isEnum());
            this.strictEnumWidget.setValue(editDicomField.isStrictEnum());
        } else {
            this.fillListButton.setVisible(false);
            this.fillListLabel.setVisible(true);
            this.strictEnumWidget.setValue(true);
        }
        try {
            // The default is set before parsing, so the inherited value can still be shown if
            // parsing fails.
            this.limitOfOptionsWidget.setDefaultValue(editDicomField.getOptionsLimitDefault());
            // A stored "12" becomes an explicit value of 12. The empty string that
            // fromWidgetToTraveller writes for "no explicit limit", or any non-numeric text,
            // throws here and falls into the catch block.
            final Integer loo = Integer.valueOf(editDicomField.getOptionsLimit());
            this.limitOfOptionsWidget.setValue(loo);
            this.limitOfOptionsWidget.setOriginalUseInheritedDefaultValue(loo == null);
            this.limitOfOptionsWidget.setUseInheritedDefaultValue(loo == null, true);
        } catch (final Throwable t) {
            // Any failure to read the stored limit falls back to the inherited default, with the
            // widget's original state also marked as inherited.
            Debug.console("Failed to convert Limit of options value: " + t.getMessage());
            this.limitOfOptionsWidget.setValue(null);
            this.limitOfOptionsWidget.setOriginalUseInheritedDefaultValue(true);
            this.limitOfOptionsWidget.setUseInheritedDefaultValue(true, true);
        }
        // Recomputed after the strict-enum value has been set, because the limit's read-only state
        // depends on it.
        setLimitOfOptionsEnabled();

        this.defaultFilterModeWidget.setSelected(String.valueOf(editDicomField.getDefaultSearchMode()));
        // Enum fields keep their filter mode and value list fixed: the selector is disabled and
        // the text area is read-only.
        this.defaultFilterModeWidget.setEnabled(!editDicomField.isEnum());
        this.listValuesWidget.setValue(editDicomField.getContent());
        this.listValuesWidget.setReadOnly(editDicomField.isEnum());

    }

    public String getDicomFieldLabel() {
        return dicomFieldLabel;
    }

    /**
     * Changes the label used by getTitleText; load also overwrites it with the label it is given.
     */
    public void setDicomFieldLabel(final String dicomFieldLabel) {
        this.dicomFieldLabel = dicomFieldLabel;
    }
}
