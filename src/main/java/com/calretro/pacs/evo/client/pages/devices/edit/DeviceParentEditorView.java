/*
 * Configures the DICOM editor part for parent devices. Unlike the media parts, it offers every
 * DicomResourceType and includes redirect rules alongside the AE title, services, additional DICOM
 * and both data coercion sections. Five services are forced on through setUnchangeableService.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;

import java.util.EnumSet;

public class DeviceParentEditorView extends DeviceBaseDicomEditorView {

  public DeviceParentEditorView() {
    add(FormsBuilder.Form().setCaption(DeviceType.PARENT.getLabel()).add(createAeTitle()).add(createResources(EnumSet.allOf(DicomResourceType.class))).add(createServicesSettings()).add(createAdditionalDicomSettings()).add(createDataCoercion(false))
        .add(createDataCoercion(true)).add(createRedirectRules()).build());

    // Parent has five invisible services
    // Not shown due to always setted
    this.setUnchangeableService(EnumSet.of(DicomService.AFwd, DicomService.QR_U, DicomService.StrU, DicomService.StrP, DicomService.Sync), true);
    // Eight services are forced off, so the two calls fix thirteen in total; any DicomService
    // named in neither call is not fixed by this part.
    this.setUnchangeableService(EnumSet.of(DicomService.MPPS, DicomService.MWLP, DicomService.MWLU, DicomService.UnEd, DicomService.ComU, DicomService.ARtv, DicomService.AGet, DicomService.QR_P), false);
  }

}
