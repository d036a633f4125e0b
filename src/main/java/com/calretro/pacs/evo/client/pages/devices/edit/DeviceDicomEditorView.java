/*
 * Adds the DICOM part of the device editor: AE title, resources, services, additional settings and
 * two data coercion groups, plus overridable settings for CD writer, passing job info and
 * migration mode. Each overridable setting pairs a widget with a label that shows the server
 * default. setStatics fills those defaults and the migration choices, setByDevice ticks an
 * override box only where the device has its own value, and populateDevice writes a value back
 * only when its box is ticked. Migration mode is handled only when the process mode stored by
 * setStatics is "Process", so setStatics has to run before the other two.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomConfig;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.MigrationMode;
import com.calretro.pacs.modules.gwt.descriptors.localization.EnumDescriptor;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.YesNoDropDown;
import com.calretro.pacs.modules.gwt.nyui.client.overridable.OverridableLabel;

import java.util.EnumSet;

public class DeviceDicomEditorView extends DeviceBaseDicomEditorView {

    //DICOM
    protected YesNoDropDown confCDWriter = new YesNoDropDown();
    protected YesNoDropDown confPassJobInfo;
    protected MultiChoiceWidget<MigrationMode> confMigration;
    protected String serverProcessMode;
    protected OverridableLabel migrationModeWidget;


    public DeviceDicomEditorView() {

        // Each widget is wrapped in an OverridableLabel and stored in configs under its
        // DeviceConfig key. The later methods look the wrappers up by that key.
        configs.put(DeviceConfig.CD_WRITER, new OverridableLabel(confCDWriter));
        confPassJobInfo = new YesNoDropDown();
        configs.put(DeviceConfig.PASS_JOB_INFO, new OverridableLabel(confPassJobInfo));
        confMigration = new MultiChoiceWidget<>(false);
        configs.put(DeviceConfig.MIGRATION_MODE, migrationModeWidget = new OverridableLabel(confMigration));
        
        // Dicom
        add(
            FormsBuilder.Form()
                .setCaption(DeviceType.DICOM.getLabel())
                .add(createAeTitle())
                .add(createResources(EnumSet.of(DicomResourceType.RESOURCE_NO,
                        DicomResourceType.RESOURCE_DBREG,
                        DicomResourceType.RESOURCE_REG)))
                .add(createServicesSettings())
                .add(createAdditionalDicomSettings())
                .add(createDataCoercion(false))
                .add(createDataCoercion(true))
                .build()
            );        
    }

    @Override
    public void setStatics(DeviceEditorInfo dei) {
        super.setStatics(dei);
        DicomConfig dicomConf = dei.getDicomConfig();
        // The label shows the server default and the dropdown is preset to it, so with the
        // override box unticked the dropdown displays the default.
        configs.get(DeviceConfig.CD_WRITER).changeLabelText(
                YesNoDropDown.getLabel(dicomConf.getCdWriter()));
        confCDWriter.setSelectedByValue(dicomConf.getCdWriter(), false);
        configs.get(DeviceConfig.PASS_JOB_INFO).changeLabelText(
                YesNoDropDown.getLabel(dicomConf.getPassJobInfo()));
        confPassJobInfo.setSelectedByValue(dicomConf.getPassJobInfo(), false);
        
        // Migration choices come from the editor info as display-name-to-enum pairs. The old
        // entries are cleared before the new list is set.
        KeyValueList<String, MigrationMode> items = new KeyValueList<>();
        for (EnumDescriptor<MigrationMode> descriptor : dei.getMigrationModes()) {
            items.add(descriptor.getDisplayName(), descriptor.getEnumValue());
        }
        configs.get(DeviceConfig.MIGRATION_MODE).changeLabelText(Messages.INSTANCE.MIGRATION_MODE_LABEL_USE_DEFAULT());
        confMigration.clear();
        confMigration.setValue(items);
        
        serverProcessMode = dei.getServerProcessMode();
        // Visibility changes only once the wrapper has a container parent. Both the container and
        // the wrapper are hidden unless the process mode is exactly "Process".
        if(migrationModeWidget.getContainerParent() != null){
            migrationModeWidget.getContainerParent().setVisible("Process".equals(serverProcessMode));
            migrationModeWidget.setVisible("Process".equals(serverProcessMode));
        }
    }


    @Override
    public void setByDevice(DicomDevice device) {
        super.setByDevice(device);
        // The override box mirrors whether the device stores its own value. A null value leaves
        // the dropdown at the default that setStatics preset.
        configs.get(DeviceConfig.CD_WRITER).setOverrideBox(device.getDicomConf().getCdWriter() != null);
        if (device.getDicomConf().getCdWriter() != null) {
            confCDWriter.setSelectedByValue(device.getDicomConf().getCdWriter(), false);
        }

        configs.get(DeviceConfig.PASS_JOB_INFO).setOverrideBox(device.getDicomConf().getPassJobInfo() != null);
        if (device.getDicomConf().getPassJobInfo() != null) {
            confPassJobInfo.setSelectedByValue(device.getDicomConf().getPassJobInfo(), false);
        }
        
        // Outside "Process" mode the migration setting is neither loaded here nor written in
        // populateDevice.
        if("Process".equals(serverProcessMode)){
            configs.get(DeviceConfig.MIGRATION_MODE).setOverrideBox(
                    device.getDicomConf().getMigrationMode() != null
            );
            if (device.getDicomConf().getMigrationMode() != null) {
                confMigration.setSelected(device.getDicomConf().getMigrationMode());
            }
        }
    }
    @Override
    public void populateDevice(DicomDevice device) {
        super.populateDevice(device);
        
        DicomConfig dicomConf = device.getDicomConf();
        // Values are copied only for ticked override boxes. With a box unticked, the existing
        // field in the device's DICOM config is left unchanged.
        if (configs.get(DeviceConfig.CD_WRITER).isOverride()) {
            dicomConf.setCdWriter(confCDWriter.getValue());
        }
        if (configs.get(DeviceConfig.PASS_JOB_INFO).isOverride()) {
            dicomConf.setPassJobInfo(confPassJobInfo.getValue());
        }
        if ("Process".equals(serverProcessMode) && configs.get(DeviceConfig.MIGRATION_MODE).isOverride()) {
            dicomConf.setMigrationMode(confMigration.getSelected());
        }
        device.setDicomConf(dicomConf);
    }
}
