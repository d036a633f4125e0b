/*
 * Editor form for backup-target devices. It adds an overridable yes/no pass-job-info setting to
 * the base DICOM sections and locks StrU and StrP on. setStatics shows the default value,
 * setByDevice loads the device's own value and override flag, and populateDevice writes the value
 * back only when the override is ticked.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomConfig;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.YesNoDropDown;
import com.calretro.pacs.modules.gwt.nyui.client.overridable.OverridableLabel;

import java.util.EnumSet;

public class DeviceBTEditorView extends DeviceBaseDicomEditorView {

    /**
     * The drop-down is wrapped in an OverridableLabel under PASS_JOB_INFO; the methods below reach
     * that wrapper through configs.
     */
    protected YesNoDropDown confPassJobInfo = new YesNoDropDown();
    
    public DeviceBTEditorView() {
        
        // It is registered under PASS_JOB_INFO, the key that setStatics, setByDevice and
        // populateDevice look up.
        configs.put(DeviceConfig.PASS_JOB_INFO, new OverridableLabel(confPassJobInfo));

        add(FormsBuilder.Form().
            setCaption(DeviceType.BACKUP_TARGET.getLabel()).
            add(createAeTitle()).
            add(createResources(EnumSet.of(DicomResourceType.RESOURCE_NO))).
            add(createServicesSettings()).
            add(createAdditionalDicomSettings()).
            add(createDataCoercion(false)).
            add(createDataCoercion(true)).
            build());

        setUnchangeableService(EnumSet.of(DicomService.StrU, DicomService.StrP), true);

    }

    @Override
    public void setStatics(DeviceEditorInfo dei) {
        super.setStatics(dei);

        DicomConfig dicomConf = dei.getDicomConfig();
        
        // The label shows the default value, and the drop-down is preselected to it, so ticking
        // override starts from the default.
        configs.get(DeviceConfig.PASS_JOB_INFO).changeLabelText(YesNoDropDown.getLabel(dicomConf.getPassJobInfo()));
        confPassJobInfo.setSelectedByValue(dicomConf.getPassJobInfo(), false);
     
    }

    @Override
    public void setByDevice(DicomDevice device) {
        super.setByDevice(device);

        // A device with no resource number is shown with 2.
        if (resources.get(DicomResourceType.RESOURCE_NO).getValue() == null) {
            resources.get(DicomResourceType.RESOURCE_NO).setValue(2);       //default
        }
        
        // The override box is ticked only when the device has its own value; otherwise the
        // drop-down keeps the default set in setStatics.
        configs.get(DeviceConfig.PASS_JOB_INFO).setOverrideBox(device.getDicomConf().getPassJobInfo() != null);
        if (device.getDicomConf().getPassJobInfo() != null) {
            confPassJobInfo.setSelectedByValue(device.getDicomConf().getPassJobInfo(), false);
        }
    }

    @Override
    public void populateDevice(DicomDevice device) {
        super.populateDevice(device);

        DicomConfig dicomConf = device.getDicomConf();
        
        // Without the override the device's pass-job-info is not changed here, whatever the
        // drop-down shows.
        if (configs.get(DeviceConfig.PASS_JOB_INFO).isOverride()) {
            dicomConf.setPassJobInfo(confPassJobInfo.getValue());
        }

        device.setDicomConf(dicomConf);
    }

}
