/*
 * Editor view for a cloud device. The constructor lays out one form with an auto-forward service
 * toggle group and an access-control group holding a mandatory URL field. setByDevice loads a
 * CloudDevice's service states and URL into the widgets, populateDevice copies them back onto a
 * device, and validate reports whether the URL widget passes the DeviceUtils check.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.modules.gwt.descriptors.devices.CloudDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

public class DeviceCloudEditorView extends BaseServiceDeviceEditorView {

    /**
     * The one device-specific field, shared by setByDevice, populateDevice and validate.
     */
    private TextWidget urlEditor;

    public DeviceCloudEditorView() {
        FormBuilder fb = FormsBuilder.Form();
        fb.styleName("Form");
        fb.setCaption(DeviceType.CLOUD.getLabel());
        // This group is built before urlEditor exists; it reads only the inherited servicesToggle,
        // which must already hold an entry for DicomService.AFwd at this point.
        fb.add(createServicesSettings());

        urlEditor = new TextWidget();
        urlEditor.setMandatory(true);

        fb.add(FormsBuilder.FormGroup()
                .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_ACCESS_CONTROL()).add(
                        FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_URL())
                                .setControl(urlEditor).build()).build());

        add(fb.build());
    }

    /**
     * Builds a horizontal group whose single untitled inner group pairs the auto-forward label
     * with the AFwd toggle.
     */
    protected Group createServicesSettings() {
        return FormsBuilder.FormGroup()
                .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_DICOM_SERVICES_SETTINGS()).addStyleName("DicomGroup")
                .addStyleName("Warp").setHorizontal(true).add(FormsBuilder.FormGroup().setCaption("").add(
                        FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_AUTOFWD())
                                .setControl(servicesToggle.get(DicomService.AFwd)).build()).build()).build();
    }

    public void setByDevice(CloudDevice device) {

        setServiceButtons(device);
        urlEditor.setValue(device.getUrl());

    }

    public void setStatics(DeviceEditorInfo dei) {

    }

    public void populateDevice(CloudDevice device) {

        updateServices(device);
        // No check happens here; whatever the field holds is copied, so validation is a separate
        // step.
        device.setUrl(urlEditor.getValue());

    }

    public boolean validate() {
        boolean valid = true;
        // Only the URL widget is checked; with &= each added check can only turn the result false,
        // never back to true.
        valid &= DeviceUtils.validateWidget(urlEditor);
        return valid;
    }

}
