/*
 * Configures the DICOM editor part for media PACS devices. It uses the same form sections as the
 * media creator part except for the redirect rules, and its resource selection is likewise limited
 * to RESOURCE_NO. Its fixed services are the opposite pair: StrU and QR_P are forced on.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;

import java.util.EnumSet;

public class DeviceMediaPacsEditorView extends DeviceBaseDicomEditorView {

  public DeviceMediaPacsEditorView() {

    add(FormsBuilder.Form().setCaption(DeviceType.MEDIA_PACS.getLabel()).add(createAeTitle()).add(createResources(EnumSet.of(DicomResourceType.RESOURCE_NO))).add(createServicesSettings()).add(createAdditionalDicomSettings()).add(createDataCoercion(false))
        .add(createDataCoercion(true)).build());

    // MediaPacs has two invisible services
    // Not shown due to always setted
    this.setUnchangeableService(EnumSet.of(DicomService.StrU, DicomService.QR_P), true);
    // The services forced off mirror the media creator part, with StrP and QR_U in place of StrU
    // and QR_P; a DicomService named in neither call is not fixed here.
    this.setUnchangeableService(EnumSet.of(DicomService.MPPS, DicomService.MWLP, DicomService.MWLU, DicomService.ComU, DicomService.UnEd, DicomService.StrP, DicomService.QR_U, DicomService.AFwd, DicomService.Sync, DicomService.AGet,
        DicomService.ARtv), false);
  }

}
