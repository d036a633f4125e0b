/*
 * Editor form for backup-source devices. It is built from the base DICOM sections with the
 * resource-number field as the only resource input, and it locks the StrU service on.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;

import java.util.EnumSet;

public class DeviceBSEditorView extends DeviceBaseDicomEditorView {
    
    public DeviceBSEditorView() {
        
        this.add(
            FormsBuilder.Form().
            setCaption(DeviceType.BACKUP_SOURCE.getLabel()).
            add(createAeTitle()).
            add(createResources(EnumSet.of(DicomResourceType.RESOURCE_NO))).
            add(createServicesSettings()).
            add(createAdditionalDicomSettings()).
            add(createDataCoercion(false)).
            add(createDataCoercion(true)).
        build());

        // StrU is checked and disabled, so the user cannot turn it off and updateServices always
        // includes it.
        setUnchangeableService(EnumSet.of(DicomService.StrU), true);
    }


}
