/*
 * Builds the edit form for a cloud storage bucket device: a services group holding the
 * auto-forward toggle, followed by a group of six mandatory credential and location fields. The
 * constructor creates and lays out the widgets once. setByDevice copies a device's values into
 * them, validate checks each widget, and populateDevice copies the widget values back onto a
 * device. The service toggles come from the inherited servicesToggle map, which setServiceButtons
 * and updateServices read and write. populateDevice does not call validate, so a caller must check
 * validate's result itself before writing back.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.list.gui.RegExpTextWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextAreaWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.devices.GcpStorageBucketDevice;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

public class DeviceGcpStorageBucketEditorView extends BaseServiceDeviceEditorView
{
	
	/** Maximum length of the field. */
	protected static final int FIELD_MAXLENGTH = 100;

	private static final int CLIENTID_MAXLENGTH = 100;

	private static final int EMAIL_MAXLENGTH = 100;

	private static final int PROJECTID_MAXLENGTH = 40;

	/**
	 * Bucket names get the widest cap of the six fields; this constant serves as both the maximum
	 * and the visible length of bucketNameEditor.
	 */
	private static final int BUCKETNAME_MAXLENGTH = 222;

	private static final int PRIVATEKEYID_MAXLENGTH = 40;
	
	private RegExpTextWidget clientIdEditor;
	private TextWidget clientEmailEditor;
	private TextWidget projectIdEditor;
	private TextWidget bucketNameEditor;
	private TextAreaWidget privateKeyEditor;
	private RegExpTextWidget privateKeyIdEditor;

	
	public DeviceGcpStorageBucketEditorView()
	{
		FormBuilder fb = FormsBuilder.Form();
		fb.styleName("Form");
		fb.setCaption( DeviceType.GCP_STORAGE_BUCKET.getLabel() );
		// Added before the parameter group, so the services settings render above it. It can read
		// servicesToggle here because the superclass constructor has already finished.
		fb.add( createServicesSettings() );

		// Google Cloud Storage device parameter editors
		this.clientIdEditor = new RegExpTextWidget( "_-" );
		this.clientIdEditor.setMandatory( true );
		this.clientIdEditor.setMaxLength( CLIENTID_MAXLENGTH );
		// Visible length is tied to the same constant as the maximum length, so changing a cap
		// also changes how wide the field is drawn.
		this.clientIdEditor.setVisibleLength( CLIENTID_MAXLENGTH, 100 );
		
		this.clientEmailEditor = new TextWidget();
		this.clientEmailEditor.setMandatory( true );
		this.clientEmailEditor.setMaxLength( EMAIL_MAXLENGTH );
		this.clientEmailEditor.setVisibleLength( EMAIL_MAXLENGTH, 100 );
		
		this.projectIdEditor = new TextWidget();
		this.projectIdEditor.setMandatory( true );
		this.projectIdEditor.setMaxLength( PROJECTID_MAXLENGTH );
		this.projectIdEditor.setVisibleLength( PROJECTID_MAXLENGTH, 100 );

		this.bucketNameEditor = new TextWidget();
		this.bucketNameEditor.setMandatory( true );
		this.bucketNameEditor.setMaxLength( BUCKETNAME_MAXLENGTH );
		this.bucketNameEditor.setVisibleLength( BUCKETNAME_MAXLENGTH, 100 );

		// Unlike the other five fields, the private key gets no maximum or visible length, so it
		// is limited only by whatever TextAreaWidget enforces.
		this.privateKeyEditor = new TextAreaWidget();
		this.privateKeyEditor.setMandatory( true );

		this.privateKeyIdEditor = new RegExpTextWidget( "_-" );
		this.privateKeyIdEditor.setMandatory( true );
		this.privateKeyIdEditor.setMaxLength( PRIVATEKEYID_MAXLENGTH );
		this.privateKeyIdEditor.setVisibleLength( PRIVATEKEYID_MAXLENGTH, 100);

		// Add Google Cloud Storage device parameter editors to UI
		///////////////////////////////////////////
		// Google Cloud Storage Device Properties
		///////////////////////////////////////////
		fb.add(FormsBuilder.FormGroup()
					.addStyleName("Form-Group")
					.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_CLIENT_ID()).setControl(clientIdEditor).build())
					.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_CLIENT_EMAIL()).setControl(clientEmailEditor).build())
					.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_PROJECT_ID()).setControl(projectIdEditor).build())
					.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_BUCKET_NAME()).setControl(bucketNameEditor).build())
					.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_PRIVATE_KEY()).setControl(privateKeyEditor).build())
					.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.GCP_PRIVATE_KEY_ID()).setControl(privateKeyIdEditor).build())
					.build());
		add(fb.build() );
	}

	protected Group createServicesSettings()
	{
		// An outer horizontal group wraps an untitled inner group whose only row is the
		// auto-forward toggle, which is taken from the inherited servicesToggle map.
		return FormsBuilder.FormGroup()
			.setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_DICOM_SERVICES_SETTINGS())
			.addStyleName("DicomGroup")
			.addStyleName("Warp")
			.setHorizontal(true)
			.add	(
					FormsBuilder.FormGroup()
					.setCaption("")
					.add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_AUTOFWD())
							.setControl(servicesToggle.get(DicomService.AFwd)).build()).build()
					).build();
	}

	public void setByDevice(GcpStorageBucketDevice device)
	{
		// Service toggle state is loaded first, and then each field is filled from the matching
		// device getter.
		setServiceButtons(device);
		this.clientIdEditor.setValue(device.getClientId());
		this.clientEmailEditor.setValue(device.getClientEmail());
		this.projectIdEditor.setValue(device.getProjectId());
		this.bucketNameEditor.setValue(device.getBucketName());
		this.privateKeyEditor.setValue(device.getPrivateKey());
		this.privateKeyIdEditor.setValue(device.getPrivateKeyId());
	}

	/**
	 * The editor info is ignored because every field here is free text and needs no preloaded
	 * choices.
	 */
	public void setStatics(DeviceEditorInfo dei)
	{
		// nothing to do here
	}

	public void populateDevice(GcpStorageBucketDevice device)
	{
		// Copies the toggle state onto the device, and then overwrites all six fields with the
		// current widget values, whether or not they were edited.
		updateServices(device);
		device.setClientId(this.clientIdEditor.getValue());
		device.setClientEmail(this.clientEmailEditor.getValue());
		device.setProjectId(this.projectIdEditor.getValue());
		device.setBucketName(this.bucketNameEditor.getValue());
		device.setPrivateKey(this.privateKeyEditor.getValue());
		device.setPrivateKeyId(this.privateKeyIdEditor.getValue());
	}

	public boolean validate()
	{
		// The &= operator does not short-circuit, so validateWidget runs on all six widgets. For
		// example, if the client id fails, valid becomes false, but the other five widgets are
		// still checked.
		boolean valid = true;
		valid &= DeviceUtils.validateWidget(this.clientIdEditor);
		valid &= DeviceUtils.validateWidget(this.clientEmailEditor);
		valid &= DeviceUtils.validateWidget(this.projectIdEditor);
		valid &= DeviceUtils.validateWidget(this.bucketNameEditor);
		valid &= DeviceUtils.validateWidget(this.privateKeyEditor);
		valid &= DeviceUtils.validateWidget(this.privateKeyIdEditor);
		// Returns true only when every widget passed.
		return valid;
	}
}
