/*
 * Builds and drives the editor form for a GCP DICOM store device. The constructor lays out a
 * services group, mandatory connection and credential fields, the transfer syntax choices and two
 * data coercion rule groups. setStatics fills the read-only global coercion rules and tag
 * dropdowns from a DeviceEditorInfo, setByDevice copies a GcpDicomStoreDevice into the widgets,
 * and populateDevice writes the widgets back into a device. The as-is transfer syntaxes travel as
 * one comma-separated string, which setSelectedTransferSyntax splits and populateDevice rebuilds.
 * The inbound and outbound coercion holders are shared by layout, loading and saving.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.LabeledControl;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.list.gui.RegExpTextWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextAreaWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceTransferSyntax;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.devices.GcpDicomStoreDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DeviceTransferSyntaxTriggerEvent;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextArea;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Label;

import java.util.List;
import java.util.Map;

public class DeviceGcpDicomStoreEditorView extends BaseServiceDeviceEditorView {

	/**
	 * Shared length limit, reused as the maximum for the client id and email fields.
	 */
	protected static final int FIELD_MAXLENGTH = 100;
	private static final int CLIENTID_MAXLENGTH = FIELD_MAXLENGTH;
	private static final int EMAIL_MAXLENGTH = FIELD_MAXLENGTH;
	private static final int PROJECTID_MAXLENGTH = 40;
	private static final int CLOUDREGION_MAXLENGTH = 40;
	private static final int DATASETID_MAXLENGTH = 1024;
	private static final int STOREID_MAXLENGTH = 1024;
	private static final int PRIVATEKEYID_MAXLENGTH = 40;

	private RegExpTextWidget clientIdEditor;
	private TextWidget clientEmailEditor;

	private TextWidget projectIdEditor;
	private RegExpTextWidget cloudRegionEditor;
	private RegExpTextWidget datasetIdEditor;
	private RegExpTextWidget dicomStoreIdEditor;

	/**
	 * Created at field initialisation, so the constructor can fill it from DeviceTransferSyntax
	 * before the form is assembled; its item values are the syntax values stored on the device.
	 */
	private DropDown<String> preferredFallbackTransferSyntaxEditor = new DropDown<String>();

	/**
	 * Assigned only inside createTransferSyntaxServiceSettings, which the constructor calls, so
	 * setByDevice and populateDevice depend on the constructor having built the form.
	 */
	private MultiChoiceWidget<DeviceTransferSyntax> asIsTransferSyntaxTriggers;

	protected Label asisTransferSyntaxesLabel;

	private TextAreaWidget privateKeyEditor;
	private RegExpTextWidget privateKeyIdEditor;

	/**
	 * Holds the widgets of one data coercion section; the view keeps one instance for inbound
	 * rules and one for outbound rules.
	 */
	protected class CoercionStuff {
		protected TextArea dcrPrecGlobal;
		protected Label dcrFor;
		protected TextArea dcrMapping;
		protected DropDown<String> dcrTags;
		protected TextArea dcrTrailGlobal;
	}

	protected CoercionStuff coercionIn = new CoercionStuff();
	protected CoercionStuff coercionOut = new CoercionStuff();

	/**
	 * Must run before createDataCoercion reads the holder's mapping and tags widgets. The
	 * preceding and trailing global rule areas are read-only because their text comes from
	 * setStatics, not from the user.
	 */
	private void initCoercionStuff(CoercionStuff coer) {
		coer.dcrPrecGlobal = new TextArea("#");
		coer.dcrPrecGlobal.setVisibleLines(10);
		coer.dcrPrecGlobal.setReadOnly(true);

		// Placeholder label; createDataCoercion later replaces it with the label of the control it
		// builds.
		coer.dcrFor = Builder.Label(Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR("")).addStyleName("Label").build();

		coer.dcrMapping = new TextArea("");
		coer.dcrMapping.setVisibleLines(20);

		coer.dcrTags = Builder.DropDown(String.class).build();

		coer.dcrTrailGlobal = new TextArea("#");
		coer.dcrTrailGlobal.setVisibleLines(10);
		coer.dcrTrailGlobal.setReadOnly(true);
	}

	/**
	 * Layout order matters: both coercion holders are initialised before createDataCoercion is
	 * called for them, and the services group is built first from the base class toggles.
	 */
	public DeviceGcpDicomStoreEditorView() {
		FormBuilder fb = FormsBuilder.Form();
		fb.styleName("Form");
		fb.setCaption(DeviceType.GCP_DICOM_STORE.getLabel());
		fb.add(createServicesSettings());

		clientIdEditor = new RegExpTextWidget(".-");
		clientIdEditor.setMandatory(true);
		clientIdEditor.setMaxLength(CLIENTID_MAXLENGTH);
		clientIdEditor.setVisibleLength(CLIENTID_MAXLENGTH, 100);

		clientEmailEditor = new TextWidget();
		clientEmailEditor.setMandatory(true);
		clientEmailEditor.setMaxLength(EMAIL_MAXLENGTH);
		clientEmailEditor.setVisibleLength(EMAIL_MAXLENGTH, 100);

		projectIdEditor = new TextWidget();
		projectIdEditor.setMandatory(true);
		projectIdEditor.setMaxLength(PROJECTID_MAXLENGTH);
		projectIdEditor.setVisibleLength(PROJECTID_MAXLENGTH, 100);

		cloudRegionEditor = new RegExpTextWidget("-");
		cloudRegionEditor.setMandatory(true);
		cloudRegionEditor.setMaxLength(CLOUDREGION_MAXLENGTH);
		cloudRegionEditor.setVisibleLength(CLOUDREGION_MAXLENGTH, 100);

		datasetIdEditor = new RegExpTextWidget("_-");
		datasetIdEditor.setMandatory(true);
		datasetIdEditor.setMaxLength(DATASETID_MAXLENGTH);
		datasetIdEditor.setVisibleLength(DATASETID_MAXLENGTH, 100);

		dicomStoreIdEditor = new RegExpTextWidget("._-");
		dicomStoreIdEditor.setMandatory(true);
		dicomStoreIdEditor.setMaxLength(STOREID_MAXLENGTH);
		dicomStoreIdEditor.setVisibleLength(STOREID_MAXLENGTH, 100);

		privateKeyEditor = new TextAreaWidget();
		privateKeyEditor.setMandatory(true);

		privateKeyIdEditor = new RegExpTextWidget("_-");
		privateKeyIdEditor.setMandatory(true);
		privateKeyIdEditor.setMaxLength(PRIVATEKEYID_MAXLENGTH);
		privateKeyIdEditor.setVisibleLength(PRIVATEKEYID_MAXLENGTH, 100);

		// One entry per DeviceTransferSyntax, displayed by name and keyed by the value that
		// setByDevice and populateDevice compare and store.
		for (DeviceTransferSyntax dtf : DeviceTransferSyntax.values()) {
			preferredFallbackTransferSyntaxEditor.add(dtf.getDisplayName(), dtf.getValue());
		}

		preferredFallbackTransferSyntaxEditor.addStyleName("Transfer-Syntax");

		// Preselects the first syntax so a new device gets a preferred syntax even if the user
		// never opens the dropdown; the guard keeps an empty enum from raising an index error.
		if (preferredFallbackTransferSyntaxEditor.getItemCount() > 0) {
			preferredFallbackTransferSyntaxEditor.setSelectedIndex(0);
		}

		initCoercionStuff(coercionIn);
		initCoercionStuff(coercionOut);

		fb.add(FormsBuilder.FormGroup().addStyleName("Form-Group")
				.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_CLIENT_ID()).setControl(clientIdEditor).build())
				.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_CLIENT_EMAIL()).setControl(clientEmailEditor).build())
				.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_PROJECT_ID()).setControl(projectIdEditor).build())
				.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_CLOUD_REGION()).setControl(cloudRegionEditor).build())
				.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_DATASET_ID()).setControl(datasetIdEditor).build())
				.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_DICOM_STORE_ID()).setControl(dicomStoreIdEditor).build())
				.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_PRIVATE_KEY()).setControl(privateKeyEditor).build())
				.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_PRIVATE_KEY_ID()).setControl(privateKeyIdEditor).build())
				.add(createTransferSyntaxServiceSettings())
				.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_PREFERRED_TRANSFER_SYNTAX()).setControl(preferredFallbackTransferSyntaxEditor).build())
				.add(createDataCoercion(false)).add(createDataCoercion(true)).build());

		add(fb.build());
	}

	/**
	 * Offers every DeviceTransferSyntax as a choice and marks the starting state as the original,
	 * with nothing selected until setByDevice applies a device's list.
	 */
	protected KeyValuePair createTransferSyntaxServiceSettings() {
		KeyValueList<String, DeviceTransferSyntax> vlTransferSyntax = new KeyValueList<String, DeviceTransferSyntax>();

		for (DeviceTransferSyntax e : DeviceTransferSyntax.values()) {
			vlTransferSyntax.add(e.getDisplayName(), e);
		}

		asIsTransferSyntaxTriggers = new MultiChoiceWidget<DeviceTransferSyntax>(true);
		asIsTransferSyntaxTriggers.setValue(vlTransferSyntax);
		asIsTransferSyntaxTriggers.setAsOriginal();

		return new KeyValuePair(Messages.INSTANCE.GCP_ASIS_TRANSFER_SYNTAXES(), asIsTransferSyntaxTriggers, true);
	}

	/**
	 * Inserts the tag chosen in a coercion section's dropdown into that section's mapping text.
	 */
	private class DCRAddTagClickHandler implements ClickHandler {
		DropDown<String> tags;
		TextArea mapping;

		public DCRAddTagClickHandler(DropDown<String> tags, TextArea mapping) {
			this.tags = tags;
			this.mapping = mapping;
		}

		@Override
		public void onClick(ClickEvent event) {
			// The value is appended at the end of the text with no separator or cursor handling:
			// mapping "A" plus tag value "B" gives "AB".
			String value = tags.getValue();
			mapping.setText(mapping.getText() + value);
		}
	}

	/**
	 * Builds one coercion section from the holder chosen by isOutBound (false for inbound, true
	 * for outbound). The section shows the read-only preceding global rules, the editable mapping
	 * with the tag picker, add and help buttons, and then the read-only trailing global rules.
	 */
	protected Group createDataCoercion(boolean isOutBound) {
		CoercionStuff coer = isOutBound ? coercionOut : coercionIn;

		ImageButton addButton = Builder.ImageButton(ImageButtonType.ADD, Messages.INSTANCE.BUTTON_ADD_TAG_TITLE())
				.clickHandler(new DCRAddTagClickHandler(coer.dcrTags, coer.dcrMapping)).build();
		ImageButton helpButton = Builder.ImageButton(ImageButtonType.HELP, Messages.INSTANCE.BUTTON_HELP_SHOW_SYNTAX())
				.clickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						// Opens the coercion rule syntax help page in a separate sized popup
						// window.
						Window.open("/help/index.jsp?cPageID=ERAD_COERCION_RULES.htm", "CoercionRules",
								"menubar=no,location=no,resizable=yes,scrollbars=yes,status=yes,"
										+ "width=800,height=820");
					}

				}).build();

		LabeledControl lcFor = FormsBuilder
				.LabeledControl(isOutBound ? Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES_FOR("")
						: Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR(""))
				.setHorizontal(true).setControl(FormsBuilder.FormGroup().add(coer.dcrMapping)
						.add(FormsBuilder.FormGroup().setHorizontal(true).add(coer.dcrTags).add(addButton).add(helpButton).build()).build())
				.build();
		// Keeps the label actually placed in the form, replacing the one created in
		// initCoercionStuff.
		coer.dcrFor = lcFor.getLabel();

		return FormsBuilder.FormGroup()
				.setCaption(
						isOutBound ? Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES() : Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_DATA_COERCION_IN_RULES())
				.addStyleName("DataCoercion")
				.add(FormsBuilder.LabeledControl(isOutBound ? Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_PRECEDING_OUT_GLOBAL_DATA_COERCION_RULES()
						: Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DATA_COERCION_RULES()).setHorizontal(true).setControl(coer.dcrPrecGlobal)
						.build())
				.add(lcFor)
				.add(FormsBuilder
						.LabeledControl(isOutBound ? Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_TRAILING_OUT_GLOBAL_DATA_COERCION_RULES()
								: Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_TRAILING_GLOBAL_DATA_COERCION_RULES())
						.setHorizontal(true).setControl(coer.dcrTrailGlobal).build())
				.build();
	}

	/**
	 * Loads a device into the editor. Every as-is trigger is cleared first, so a device with no
	 * as-is syntaxes shows none rather than keeping the previous device's selection.
	 */
	public void setByDevice(GcpDicomStoreDevice device) {
		asIsTransferSyntaxTriggers.deselectAll();

		setServiceButtons(device);

		clientIdEditor.setValue(device.getClientId());
		clientEmailEditor.setValue(device.getClientEmail());

		projectIdEditor.setValue(device.getProjectId());
		cloudRegionEditor.setValue(device.getCloudRegion());
		datasetIdEditor.setValue(device.getDatasetId());
		dicomStoreIdEditor.setValue(device.getDiocmStoreId());

		privateKeyEditor.setValue(device.getPrivateKey());
		privateKeyIdEditor.setValue(device.getPrivateKeyId());

		// Selects the first dropdown entry whose value equals the device's preferred syntax; if
		// none matches, including a null preference, the current selection stays as it was.
		String preferredTransferSyntax = device.getPreferredTransferSyntax();
		int itemCount = preferredFallbackTransferSyntaxEditor.getItemCount();
		for (int i = 0; i < itemCount; i++) {
			if (preferredFallbackTransferSyntaxEditor.getValueAt(i).equals(preferredTransferSyntax)) {
				preferredFallbackTransferSyntaxEditor.setSelectedIndex(i);
				break;
			}
		}

		setSelectedTransferSyntax(device.getAsIsTransferSyntax());

		// Only the per-device mappings are set here; the global rule areas and tag lists come from
		// setStatics.
		coercionIn.dcrMapping.setText(device.getDrcMapping());
		coercionOut.dcrMapping.setText(device.getDrcMappingOut());
	}

	/**
	 * Splits the stored comma-separated list, maps each token to a DeviceTransferSyntax, gathers
	 * them in a trigger event and selects that list in the multi-choice widget. A null string
	 * leaves the selection unchanged, and tokens are not trimmed, so "A, B" passes " B" with its
	 * space.
	 */
	private void setSelectedTransferSyntax(String trasferSyntax) {
		DeviceTransferSyntaxTriggerEvent deviceTransferSyntaxTriggerEvent = new DeviceTransferSyntaxTriggerEvent();
		if (trasferSyntax != null) {
			String[] asIsTransferSyntaxes = trasferSyntax.split(",");
			for (String dts : asIsTransferSyntaxes) {
				DeviceTransferSyntax enumValue = DeviceTransferSyntax.getDeviceTransferSyntax(dts);
				deviceTransferSyntaxTriggerEvent.addTransferSyntax(enumValue);
			}
			asIsTransferSyntaxTriggers.setSelected(deviceTransferSyntaxTriggerEvent.getAsIsTransferSyntax());
		}
	}

	/**
	 * Exposes only the auto-forward toggle, taken from the base class servicesToggle map under
	 * DicomService.AFwd.
	 */
	protected Group createServicesSettings() {
		// Service settings
		return FormsBuilder.FormGroup().setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_DICOM_SERVICES_SETTINGS()).addStyleName("DicomGroup")
				.addStyleName("Warp").setHorizontal(true)
				.add(FormsBuilder.FormGroup().setCaption("")
						.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_AUTOFWD()).setControl(servicesToggle.get(DicomService.AFwd)).build())
						.build())
				.build();
	}

	/**
	 * Copies the editor-wide static data into both coercion sections. Each tag dropdown is cleared
	 * before refilling, so repeated calls do not duplicate entries, and both sections get the same
	 * tag map, while the global rule texts differ between inbound and outbound.
	 */
	public void setStatics(DeviceEditorInfo dei) {
		coercionIn.dcrPrecGlobal.setText(dei.getDcrPrecGlobal());

		coercionIn.dcrTags.clear();
		for (Map.Entry<String, String> entry : dei.getDcrTags().entrySet()) {
			coercionIn.dcrTags.add(entry.getKey(), entry.getValue());
		}

		coercionIn.dcrTrailGlobal.setText(dei.getDcrTrailGlobal());

		coercionOut.dcrPrecGlobal.setText(dei.getDcrPrecGlobalOut());

		coercionOut.dcrTags.clear();
		for (Map.Entry<String, String> entry : dei.getDcrTags().entrySet()) {
			coercionOut.dcrTags.add(entry.getKey(), entry.getValue());
		}

		coercionOut.dcrTrailGlobal.setText(dei.getDcrTrailGlobalOut());
	}

	/**
	 * Writes the widget values into the given device, the reverse of setByDevice. It does not call
	 * validate, so callers are expected to check the form first.
	 */
	public void populateDevice(GcpDicomStoreDevice device) {
		updateServices(device);

		device.setClientId(clientIdEditor.getValue());
		device.setClientEmail(clientEmailEditor.getValue());

		device.setProjectId(projectIdEditor.getValue());
		device.setCloudRegion(cloudRegionEditor.getValue());
		device.setDatasetId(datasetIdEditor.getValue());
		device.setDicomStoreId(dicomStoreIdEditor.getValue());

		device.setPrivateKey(privateKeyEditor.getValue());
		device.setPrivateKeyId(privateKeyIdEditor.getValue());

		int selectedIndex = preferredFallbackTransferSyntaxEditor.getSelectedIndex();
		// An index of -1 means nothing is selected; the device then keeps whatever preferred
		// syntax it already had.
		if (selectedIndex != -1) {
			final String selectedValue = preferredFallbackTransferSyntaxEditor.getValueAt(selectedIndex);
			device.setPreferredTransferSyntax(selectedValue);
		}

		List<DeviceTransferSyntax> asIsTransferSyntax = asIsTransferSyntaxTriggers.getAllSelected();
		// Joins the selected syntax values with commas and drops the final comma: with values X
		// and Y the builder holds "X,Y," and the device receives "X,Y", the format
		// setSelectedTransferSyntax splits.
		StringBuilder asIsTransferSyntaxes = new StringBuilder();
		if (!asIsTransferSyntax.isEmpty()) {
			for (DeviceTransferSyntax dfs : asIsTransferSyntax) {
				asIsTransferSyntaxes.append(dfs.getValue() + ",");
			}
			String selectedTransferSyntax = asIsTransferSyntaxes.toString();
			device.setAsIsTransferSyntax(selectedTransferSyntax.substring(0, (selectedTransferSyntax.length() - 1)));
		} else {
			// With no syntax selected, the device gets the explicit little endian value instead of
			// an empty list.
			device.setAsIsTransferSyntax(DeviceTransferSyntax.LITTLE_ENDIAN_EXPLICIT.getValue());
		}

		// Mappings are stored trimmed, so leading and trailing blank lines typed in the text areas
		// are not saved.
		device.setDrcMapping(coercionIn.dcrMapping.getText().trim());
		device.setDrcMappingOut(coercionOut.dcrMapping.getText().trim());
	}

	/**
	 * Non-short-circuit &= runs every validation even after one fails. Only the eight connection
	 * and credential editors are checked; the transfer syntax and coercion widgets are not.
	 */
	public boolean validate() {
		boolean valid = true;

		valid &= DeviceUtils.validateWidget(clientIdEditor);
		valid &= DeviceUtils.validateWidget(clientEmailEditor);
		valid &= DeviceUtils.validateWidget(projectIdEditor);
		valid &= DeviceUtils.validateWidget(cloudRegionEditor);
		valid &= DeviceUtils.validateWidget(datasetIdEditor);
		valid &= DeviceUtils.validateWidget(dicomStoreIdEditor);
		valid &= DeviceUtils.validateWidget(privateKeyEditor);
		valid &= DeviceUtils.validateWidget(privateKeyIdEditor);

		return valid;
	}

	private String validateUrl(String url) {
		// Appends a trailing slash unless one is present: "a/b" becomes "a/b/" and "a/b/" stays
		// unchanged.
		return url.endsWith("/") ? url : url + "/";
	}
}
