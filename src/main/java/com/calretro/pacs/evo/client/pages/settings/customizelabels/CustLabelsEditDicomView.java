/*
 * Edits the value-range settings of one column inside a customize-labels popup. The constructor
 * builds the widgets once through staticInit. load then fetches a CustLabelsEditDicomField over
 * RPC, and init copies it into the widgets. On Save, the widgets are checked, their state is
 * written back into that same descriptor object, and the descriptor is sent to the server. A
 * non-empty error map keeps the view open with error bubbles; otherwise the popup returns to the
 * list view. The handlers read editDicomField, so they assume a successful load has already stored
 * it.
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
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustLabelsEditDicomView extends CustLabelsBaseView {

	/**
	 * Table and column of the field being edited. load sets them, and they are passed on unchanged
	 * to the fill-list and save RPCs and to changeView.
	 */
	private String tableSqlName;
	
	private String colId;
	
	private String dicomFieldLabel;
	
	/**
	 * The descriptor received from the server. init stores it, fromWidgetToTraveller writes user
	 * edits into it in place, and Save sends it back. It stays null until the first successful
	 * load.
	 */
	private CustLabelsEditDicomField editDicomField;
	
	private BoolWidget limitSelectionWidget;
	
	private Label fieldLengthValueLabel;
	
	private Button fillListButton;
	
	private Label fillListLabel;
	
	private BoolWidget strictEnumWidget;
	
	private IntegerWidget limitOfOptionsWidget;
	
	private MultiChoiceWidget<String> defaultFilterModeWidget;
	
	private MultiChoiceWidget<UsePersonNameFilterEnum> usePersonNameFilterWidget;
	
	private TextAreaWidget listValuesWidget;
	
	private ImageButton confirmButton;
	
	private ImageButton cancelButton;
	
	/**
	 * Widgets are built once here, and each later load only refills them through init.
	 */
	public CustLabelsEditDicomView(CustLabelsPopup parentPopup) {
		super(parentPopup);
		staticInit();
	}
	
	/**
	 * Loads page content.
	 */
	@Override
	public void load(
			final String selectedTableSqlName,
			final String colId,
			final String label) {
		
		this.tableSqlName = selectedTableSqlName;
		
		this.colId = colId;
		
		dicomFieldLabel = label;
		
		// On success, init fills the widgets before the parent popup is told the view is ready. On
		// failure the error goes to handleFailure, and the widgets keep whatever the previous load
		// put there.
		RPC.CUSTLABELS_SERVICE.loadEditDicomPage(
				selectedTableSqlName, colId, new AsyncCallback<CustLabelsEditDicomField>() {
					@Override
					public void onSuccess(CustLabelsEditDicomField result) {
						init(result);
						parentPopup.onActualViewLoadSuccess(false);
					}
					
					@Override
					public void onFailure(Throwable t) {
						handleFailure(t);
					}
				});
	}

	@Override
	public String getTitleText() {
		return Messages.INSTANCE.MELVILOR_LABELS_EDIT_VALUE_RANGE(dicomFieldLabel);
	}

	/**
	 * The keys "0" to "5" double as search-mode numbers. init selects the key
	 * String.valueOf(getDefaultSearchMode()), and fromWidgetToTraveller parses the selected key
	 * with Integer.valueOf. For example, choosing "contains" stores 2. Keys must therefore stay
	 * decimal integers matching the server's mode numbers.
	 */
	protected KeyValueList<String, String> getDefaultFilterModes() {
		KeyValueList<String, String> kvl = new KeyValueList<String, String>();
		kvl.add(Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHIS(), "0");
		kvl.add(Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHSTARTSWITH(), "1");
		kvl.add(Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHCONTAINS(), "2");
		kvl.add(Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHISNOT(), "3");
		kvl.add(Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHNOTSTARTSWITH(), "4");
		kvl.add(Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHNOTCONTAINS(), "5");
		return kvl;
	}

	/**
	 * Only the list content is checked on the client, against the field length the server
	 * reported. Any other problems come back later in the save result map.
	 */
	protected boolean validateWidgets() {
		boolean contentValid = CustLabelsValidationFields.isContentValid(listValuesWidget.getValue(), editDicomField.getFieldLength());
		if (!contentValid) {
			errorBubble(listValuesWidget, Messages.INSTANCE.CUST_LABELS_DICOMLISTVALUE_TOOLONG());
			return false;
		}
		return true;
	}

	/**
	 * Must run only after init, since it writes every setting into the stored descriptor rather
	 * than into a copy.
	 */
	protected void fromWidgetToTraveller() {
		editDicomField.setEnforceValueList(limitSelectionWidget.getValue());
		editDicomField.setStrictEnum(strictEnumWidget.getValue());
		// An options limit of null means "inherit the default". A widget value of 25 with
		// inheritance off becomes "25". With inheritance on, null is stored even if a number was
		// typed.
		if (!limitOfOptionsWidget.isUseInheritedDefaultValue() && limitOfOptionsWidget.getValue() != null) {
			editDicomField.setOptionsLimit(limitOfOptionsWidget.getValue().toString());
		} else {
			editDicomField.setOptionsLimit(null);
		}
		// Integer.valueOf throws if the selected key is not numeric, which is why the filter modes
		// use only numeric keys.
		editDicomField.setDefaultSearchMode(Integer.valueOf(defaultFilterModeWidget.getSelected()));
		// The person-name setting is written only when the descriptor carries that object.
		// Inheriting clears its value to null so the default applies.
		if (editDicomField.getUsePersonNameFilter() != null) {
			if (usePersonNameFilterWidget.isUseInheritedDefaultValue()) {
				editDicomField.getUsePersonNameFilter().setValue(null);
			} else {
				editDicomField.getUsePersonNameFilter().setValue((UsePersonNameFilterEnum) usePersonNameFilterWidget.getSelected());
			}
		}
		editDicomField.setContent(listValuesWidget.getValue());
	}

	/**
	 * The limit of options is editable only when strict-enum is enabled and unticked. For example,
	 * if strict-enum is enabled and ticked, the limit becomes read-only.
	 */
	private void setLimitOfOptionsEnabled() {
		boolean enabled = strictEnumWidget.isEnabled() && !strictEnumWidget.getValue();
		limitOfOptionsWidget.setReadOnly(!enabled);
	}

	/**
	 * Creates page components.
	 */
	protected void staticInit() {
		super.staticInit("CustLabelsEditDicom");
		
		HorizontalPanel hp = new HorizontalPanel();
		
		final VerticalPanel leftPanel = new VerticalPanel();
		hp.add(leftPanel);
		
		VerticalPanel rightPanel = new VerticalPanel();
		hp.add(rightPanel);
		
		Label editPageHeader = new Label(Messages.INSTANCE.MELVILOR_LABELS_EPLS_TITLE());
		editPageHeader.setStyleName("Subheader");
		leftPanel.add(editPageHeader);
		
		this.limitSelectionWidget = new BoolWidget();
		// When enforcing the value list changes, the fill button follows the checkbox. Strict-enum
		// stays enabled only while enforcement is on or the field is an enum, and only if
		// enum-from-database is permitted. The limit's read-only state is then recomputed because
		// it depends on strict-enum.
		this.limitSelectionWidget.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				fillListButton.setEnabled(limitSelectionWidget.getValue());
				strictEnumWidget.setEnabled((limitSelectionWidget.getValue() || editDicomField.isEnum()) && editDicomField.isEnumFromDbPermitted());
				setLimitOfOptionsEnabled();
			}
		});
		KeyValuePair limitSelectionKVP = new KeyValuePair(
				Messages.INSTANCE.MELVILOR_LABELS_ENFORCE_VALUE_RANGE(),
				this.limitSelectionWidget);
		leftPanel.add(limitSelectionKVP);
		
		FlowPanel fieldLengthPanel = new FlowPanel();
		fieldLengthPanel.setStyleName("KeyValuePair");
		Label fieldLengthLeft = new Label(Messages.INSTANCE.CUST_LABELS_DICOM_FIELD_LENGTH());
		fieldLengthLeft.setStyleName("Label");
		fieldLengthPanel.add(fieldLengthLeft);
		this.fieldLengthValueLabel = new Label();
		fieldLengthValueLabel.setStyleName("Value");
		fieldLengthPanel.add(fieldLengthValueLabel);
		leftPanel.add(fieldLengthPanel);
		
		this.fillListButton = new Button(Messages.INSTANCE.CUST_LABELS_FILLLIST_BUTTON_LABEL());
		this.fillListButton.setStyleName("Button SettingButton");
		this.fillListButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The server's result replaces the whole list text. A null result leaves the text
				// area as it was.
				RPC.CUSTLABELS_SERVICE.fillListFromDatabase(tableSqlName, colId, new AsyncCallback<String>() {
					@Override
					public void onSuccess(String result) {
						if (result != null) {
							listValuesWidget.setValue(result);
						}
					}
					
					@Override
					public void onFailure(Throwable t) {
						handleFailure(t);
					}
				});
			}
		});
		leftPanel.add(fillListButton);
		// Shown instead of fillListButton when init decides the list cannot be filled from the
		// database.
		fillListLabel = new Label(Messages.INSTANCE.CUST_LABELS_FILLLIST_NOBUTTON_LABEL());
		leftPanel.add(fillListLabel);
		
		Label filterSourceHeader = new Label(Messages.INSTANCE.MELVILOR_LABELS_ISE_TITLE());
		filterSourceHeader.setStyleName("Subheader");
		leftPanel.add(filterSourceHeader);
		
		this.strictEnumWidget = new BoolWidget();
		this.strictEnumWidget.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				setLimitOfOptionsEnabled();
			}
		});
		KeyValuePair filterSourceKVP = new KeyValuePair(
				Messages.INSTANCE.MELVILOR_LABELS_IS_STRICT_ENUM(),
				this.strictEnumWidget);
		leftPanel.add(filterSourceKVP);
		
		Label filteredListHeader = new Label(Messages.INSTANCE.MELVILOR_DICOMSRV_FILTERED_LIST_SETTINGS());
		filteredListHeader.setStyleName("Subheader");
		leftPanel.add(filteredListHeader);
		
		this.limitOfOptionsWidget = new IntegerWidget(true);
		this.limitOfOptionsWidget.addStyleName("limitOfOptionsWidget");
		KeyValuePair limitOfOptionsKVP = new KeyValuePair(
				Messages.INSTANCE.CUST_LABELS_NUMBER_OF_OPTIONS_SELECT_BR(),
				this.limitOfOptionsWidget);
		leftPanel.add(limitOfOptionsKVP);
		
		Label filterTypesHeader = new Label(Messages.INSTANCE.MELVILOR_DICOMSRV_FILTER_TYPE_SETTINGS());
		filterTypesHeader.setStyleName("Subheader");
		leftPanel.add(filterTypesHeader);
		
		this.defaultFilterModeWidget = new MultiChoiceWidget<String>(false);
		this.defaultFilterModeWidget.setValue(getDefaultFilterModes());
		KeyValuePair defaultFilterModeKVP = new KeyValuePair(
				Messages.INSTANCE.MELVILOR_DICOMSRV_DEFAULT_FILTER_MODE(),
				this.defaultFilterModeWidget);
		leftPanel.add(defaultFilterModeKVP);
		
		// The extra constructor flag goes with the inherited-default handling that init and
		// fromWidgetToTraveller use on this widget.
		this.usePersonNameFilterWidget = new MultiChoiceWidget<UsePersonNameFilterEnum>(false, true);
		KeyValuePair usePersonNameFilterKVP = new KeyValuePair(
				Messages.INSTANCE.USEPERSONNAMEFILTER_LABEL(),
				this.usePersonNameFilterWidget);
		leftPanel.add(usePersonNameFilterKVP);
		
		Label header2 = new Label(Messages.INSTANCE.MELVILOR_LABELS_LIST_VALUES_TITLE());
		header2.setStyleName("Subheader");
		rightPanel.add(header2);
		
		this.listValuesWidget = new TextAreaWidget();
		this.listValuesWidget.setCols(40);
		this.listValuesWidget.setRows(30);
		rightPanel.add(this.listValuesWidget);
		
		FlowPanel buttonPanel = new FlowPanel();
		
		this.confirmButton = new ImageButton(
				ImageButtonType.CONFIRM,
				Messages.INSTANCE.CUST_LABELS_SAVE());
		this.confirmButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The order is validate, then copy, then send. A failed check returns before the
				// descriptor is modified or any RPC is made.
				if (validateWidgets()) {
					fromWidgetToTraveller();
					RPC.CUSTLABELS_SERVICE.saveEditDicomField(colId, editDicomField, new AsyncCallback<Map<String, String>>() {
						@Override
						public void onSuccess(Map<String, String> result) {
							// Each map entry is a field name and a message. content and
							// optionslimit errors go to bubbles on their widgets, and any other
							// key becomes a warning. In all these cases the view stays open for
							// correction.
							if (result != null && result.size() != 0) {
								for (Map.Entry<String, String> entry : result.entrySet()) {
									String errorField = entry.getKey();
									if (CustLabelsValidationFields.content.name().equals(errorField)) {
										errorBubble(listValuesWidget, entry.getValue());
									} else if (CustLabelsValidationFields.optionslimit.name().equals(errorField)) {
										errorBubble(limitOfOptionsWidget, entry.getValue());
									} else {
										warn(errorField + ": " + entry.getValue());
									}
								}
							} else {
								// switch back to list
								parentPopup.changeView(CustLabelsPopup.ViewStateEnum.LIST, tableSqlName, colId);
							}
						}
						
						@Override
						public void onFailure(Throwable t) {
							handleFailure(t);
						}
					});
				}
			}
		});
		buttonPanel.add(this.confirmButton);
		
		this.cancelButton = new ImageButton(
				ImageButtonType.CANCEL,
				Messages.INSTANCE.BUTTON_CANCEL_TITLE());
		this.cancelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Cancel returns to the list without saving. Edits made here reach the server only
				// through the confirm handler.
				parentPopup.changeView(CustLabelsPopup.ViewStateEnum.LIST, tableSqlName, colId);
			}
		});
		buttonPanel.add(this.cancelButton);
		leftPanel.add(buttonPanel);
		
		add(hp);
	}
	
	/**
	 * Sets up widgets.
	 */
	protected void init(CustLabelsEditDicomField editDicomField) {
		
		// Messages from the previously shown field are cleared before the new descriptor is
		// applied.
		clearMessages();
		
		this.editDicomField = editDicomField;
		
		this.limitSelectionWidget.setValue(editDicomField.isEnforceValueList());
		
		// For enum fields the enforce checkbox is locked at its loaded value.
		this.limitSelectionWidget.setEnabled(!editDicomField.isEnum());
		
		fieldLengthValueLabel.setText(String.valueOf(editDicomField.getFieldLength()) + " " + Messages.INSTANCE.CUST_LABELS_DICOM_UNIT_CHARS());
		
		// If enum-from-database is permitted, non-enum fields get the fill button and enum fields
		// get the label instead. If it is not permitted, the label is always shown and strict-enum
		// is forced to true.
		if (editDicomField.isEnumFromDbPermitted()) {
			this.fillListButton.setVisible(!editDicomField.isEnum());
			this.fillListLabel.setVisible(editDicomField.isEnum());
			this.strictEnumWidget.setValue(editDicomField.isStrictEnum());
		} else {
			this.fillListButton.setVisible(false);
			this.fillListLabel.setVisible(true);
			this.strictEnumWidget.setValue(true);
		}
		
		// The limit arrives as a string. A non-numeric value such as "abc" makes Integer.valueOf
		// throw, and the catch below falls back to inheriting the default.
		try {
			this.limitOfOptionsWidget.setDefaultValue(editDicomField.getOptionsLimitDefault());
			Integer loo = null;
			if (editDicomField.getOptionsLimit() != null) {
				loo = Integer.valueOf(editDicomField.getOptionsLimit());
			}
			this.limitOfOptionsWidget.setValue(loo);
			// Setting both the original and the current inherited flag makes a missing limit start
			// in inherited mode.
			this.limitOfOptionsWidget.setOriginalUseInheritedDefaultValue(loo == null);
			this.limitOfOptionsWidget.setUseInheritedDefaultValue(loo == null, true);
		} catch (Throwable t) {
			Debug.console("Failed to convert Limit of options value: " + t.getMessage());
			this.limitOfOptionsWidget.setValue(null);
			this.limitOfOptionsWidget.setOriginalUseInheritedDefaultValue(true);
			this.limitOfOptionsWidget.setUseInheritedDefaultValue(true, true);
		}
		// Recomputed here because the strict-enum value was just set above.
		setLimitOfOptionsEnabled();
		
		this.defaultFilterModeWidget.setSelected(String.valueOf(editDicomField.getDefaultSearchMode()));
		defaultFilterModeWidget.setEnabled(!(editDicomField.isEnum()));
		
		// Without person-name options from the server, this widget is left unconfigured, and the
		// row holding it is hidden below.
		if (editDicomField.getUsePersonNameFilterOptions() != null) {
			this.usePersonNameFilterWidget.setValue(editDicomField.getUsePersonNameFilterOptions());
			List<UsePersonNameFilterEnum> defaultList = new ArrayList();
			if (editDicomField.getUsePersonNameFilter() != null) {
				// The inherited default shown by the widget comes from the descriptor's default
				// value, wrapped in a one-element list.
				defaultList.add(editDicomField.getUsePersonNameFilter().getDefaultValue());
			}
			this.usePersonNameFilterWidget.setDefaultValue(defaultList);
			UsePersonNameFilterEnum upnf = editDicomField.getUsePersonNameFilter() != null
					? editDicomField.getUsePersonNameFilter().getValue()
					: null;
			this.usePersonNameFilterWidget.setOriginalUseInheritedDefaultValue(upnf == null);
			this.usePersonNameFilterWidget.setUseInheritedDefaultValue(upnf == null, true);
			this.usePersonNameFilterWidget.setSelected(upnf);
		}
		this.usePersonNameFilterWidget.getParent().setVisible(editDicomField.getUsePersonNameFilterOptions() != null);
		
		this.listValuesWidget.setValue(editDicomField.getContent());
		// Enum lists are shown but cannot be edited.
		this.listValuesWidget.setReadOnly(editDicomField.isEnum());
	}

	/**
	 * This is the label passed to load, and getTitleText uses it for the title.
	 */
	public String getDicomFieldLabel() {
		return dicomFieldLabel;
	}

	public void setDicomFieldLabel(String dicomFieldLabel) {
		this.dicomFieldLabel = dicomFieldLabel;
	}

}
