/*
 * Edits one external-application setting through a type dropdown, name and URL text fields, a
 * launch-in dropdown and a multiple-studies checkbox. The rows are built lazily on the first
 * setValue call, which fills both dropdowns from the setting's option lists and selects its stored
 * choices. getValue assembles a fresh setting from the children's current state. A value-change
 * handler on the type dropdown shows or hides the other rows for the URL and XML_DROP types, and
 * validate checks only the visible text fields.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingExternalApplicationData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.List;

public class ExternalApplicationWidget extends ValueWidget<SettingExternalApplicationData> {
	private FlowPanel base = new FlowPanel();
	private MultiChoiceWidget<String> applicationTypeDropDown = new MultiChoiceWidget<String>(false);
	private MultiChoiceWidget<String> applicationLaunchInDropDown = new MultiChoiceWidget<String>(false);
	private TextWidget applicationName = new TextWidget();
	private TextWidget applicationURL = new TextWidget();
	private BoolWidget multipleStudiesCheckBox = new BoolWidget();
	/**
	 * Baseline that resetToOriginal replays; assigned by setValue and by setAsOriginal.
	 */
	private SettingExternalApplicationData setting;
	/**
	 * Row wrappers stay null until initGui runs, so the type handler and validate rely on setValue
	 * having been called first.
	 */
	private KeyValuePair kvpApplicationType;
	private KeyValuePair kvpApplicationName;
	private KeyValuePair kvpApplicationURL;
	private KeyValuePair kvpApplicationLaunchIn;
	private KeyValuePair kvpMultipleStudies;

	@Override
	public void setAsOriginal() {
		// The baseline is rebuilt from the children's current state rather than taken from the
		// object last passed to setValue.
		setting = getValue();
	}

	@Override
	public SettingExternalApplicationData getValue() {
		// Only the selections, the text values and the checkbox state are copied onto the new
		// object; the option lists used to fill the dropdowns are not set here.
		SettingExternalApplicationData result = new SettingExternalApplicationData();
		result.setSelectedApplicationType(applicationTypeDropDown.getSelected());
		result.setApplicationName(applicationName.getValue());
		result.setApplicationURL(applicationURL.getValue());
		result.setSelectedApplicationLaunchIn(applicationLaunchInDropDown.getSelected());
		result.setMultipleStudiesEnabled(multipleStudiesCheckBox.getValue());
		return result;
	}

	public ExternalApplicationWidget() {
		// One shared handler re-fires every child's ModifiedEvent with this widget as the source,
		// so listeners see the form as a single field.
		ModifiedHandler mh = new ModifiedHandler() {
			public void onModified(ModifiedEvent event) {
				ModifiedEvent.fire(ExternalApplicationWidget.this, event );
			}
		};
		applicationTypeDropDown.addModifiedHandler(mh);
		applicationName.addModifiedHandler(mh);
		applicationURL.addModifiedHandler(mh);
		applicationLaunchInDropDown.addModifiedHandler(mh);
		multipleStudiesCheckBox.addModifiedHandler(mh);

		// Show only the fields that apply to the selected application type
		applicationTypeDropDown.addValueChangeHandler(new ValueChangeHandler<KeyValueList<String, String>>() {
			@Override
			public void onValueChange(ValueChangeEvent<KeyValueList<String, String>> event) {
				// The URL type shows all four rows and makes both name and URL mandatory.
				if (SettingExternalApplicationData.ExternalApplications.URL.getConfigValue().equals(applicationTypeDropDown.getSelected())) {
					kvpApplicationName.setVisible(true);
					kvpApplicationURL.setVisible(true);
					kvpApplicationLaunchIn.setVisible(true);
					kvpMultipleStudies.setVisible(true);
					applicationName.setMandatory(true);
					applicationURL.setMandatory(true);
				}else if(SettingExternalApplicationData.ExternalApplications.XML_DROP.getConfigValue().equals(applicationTypeDropDown.getSelected())){
					kvpApplicationName.setVisible(true);
					kvpApplicationURL.setVisible(false);
					kvpApplicationLaunchIn.setVisible(false);
					kvpMultipleStudies.setVisible(false);
					applicationName.setMandatory(true);
				}else{
					kvpApplicationName.setVisible(false);
					kvpApplicationURL.setVisible(false);
					kvpMultipleStudies.setVisible(false);
					kvpApplicationLaunchIn.setVisible(false);
				}
			}
		});

		// base has no children at this point; initGui fills it later.
		initWidget(base);
	}

	public void initGui() {
		FlowPanel applicationTypePanel = new FlowPanel();
		applicationTypePanel.add(applicationTypeDropDown);
		kvpApplicationType = new KeyValuePair(Messages.INSTANCE.MELVILOR_EXTERNAL_APPLICATION_TYPE(), applicationTypePanel);

		FlowPanel applicationNamePanel = new FlowPanel();
		applicationNamePanel.add(applicationName);
		kvpApplicationName = new KeyValuePair(Messages.INSTANCE.MELVILOR_EXTERNAL_APPLICATION_NAME(), applicationNamePanel);

		FlowPanel applicationURLPanel = new FlowPanel();
		applicationURLPanel.add(applicationURL);
		kvpApplicationURL = new KeyValuePair(Messages.INSTANCE.MELVILOR_EXTERNAL_APPLICATION_URL(), applicationURLPanel);

		FlowPanel applicationLaunchInPanel = new FlowPanel();
		applicationLaunchInPanel.add(applicationLaunchInDropDown);
		kvpApplicationLaunchIn = new KeyValuePair(Messages.INSTANCE.MELVILOR_EXTERNAL_APPLICATION_LAUNCH_IN(), applicationLaunchInPanel);

		FlowPanel multipleStudiesPanel = new FlowPanel();
		multipleStudiesPanel.add(multipleStudiesCheckBox);
		kvpMultipleStudies = new KeyValuePair(Messages.INSTANCE.MELVILOR_EXTERNAL_APPLICATION_MULTIPLE_STUDIES(), multipleStudiesPanel);

		// Rows are added in display order, with the type selector first.
		base.add(kvpApplicationType);
		base.add(kvpApplicationName);
		base.add(kvpApplicationURL);
		base.add(kvpApplicationLaunchIn);
		base.add(kvpMultipleStudies);

		addStyleName("SimpleKeyValueList");
	}

	@Override
	public void setValue(SettingExternalApplicationData setting) {
		this.setting = setting;
		// Only the first call builds the rows, so later calls reuse the existing children instead
		// of adding them twice.
		if (base.getWidgetCount() == 0)
			initGui();
		applicationName.setValue(setting.getApplicationName());
		applicationURL.setValue(setting.getApplicationURL());
		KeyValueList<String, String> items = new KeyValueList<String, String>();
		for (SimpleEntry<String, String> item : setting.getOpenWorkstationBy().getItems()) {
			// Each entry is added with its value first and its key second.
			items.add(item.getValue(), item.getKey());
		}
		// Clearing first keeps repeated setValue calls from stacking the old options under the new
		// ones.
		applicationTypeDropDown.clear();
		applicationTypeDropDown.setValue(items);
		applicationTypeDropDown.setSelected(setting.getSelectedApplicationType());
		KeyValueList<String, String> itemsLaunchIn = new KeyValueList<String, String>();
		for (SimpleEntry<String, String> item : setting.getApplicationLaunchIn().getItems()) {
			itemsLaunchIn.add(item.getValue(), item.getKey());
		}
		applicationLaunchInDropDown.clear();
		applicationLaunchInDropDown.setValue(itemsLaunchIn);
		// The launch-in list is rebuilt the same way as the type list: clear it, fill it, then
		// select the stored choice.
		applicationLaunchInDropDown.setSelected(setting.getSelectedApplicationLaunchIn());
		multipleStudiesCheckBox.setValue(setting.isMultipleStudiesEnabled());
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void resetToOriginal() {
		// Replaying setValue with the baseline restores every child, and the type dropdown's dirty
		// flag is then cleared.
		setValue(setting);
		applicationTypeDropDown.clearDirty();
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		// Focus and blur are reported only for the type dropdown, not for the other fields.
		return applicationTypeDropDown.addFocusHandler(handler);
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return applicationTypeDropDown.addBlurHandler(handler);
	}

	@Override
	public List<String> validate(){
		// Starts from the base checks; a text field is checked only when its row is visible, so
		// with XML_DROP selected the hidden URL field adds no errors.
		List<String> result = super.validate();
		if (kvpApplicationName.isVisible())
			result.addAll(applicationName.validate());
		if (kvpApplicationURL.isVisible())
			result.addAll(applicationURL.validate());
		return result;
	}
}
