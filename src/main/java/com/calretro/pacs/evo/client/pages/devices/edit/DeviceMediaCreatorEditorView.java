/*
 * Configures the DICOM editor part for media creator devices. It builds a single form captioned
 * with the type's label, containing the AE title, a resource selection limited to RESOURCE_NO, and
 * the services, additional DICOM, two data coercion and redirect rule sections. Its services are
 * then fixed through setUnchangeableService, with StrP and QR_U forced on and the other listed
 * services forced off.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomResourceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;

import java.util.EnumSet;

public class DeviceMediaCreatorEditorView extends DeviceBaseDicomEditorView {

  public DeviceMediaCreatorEditorView() {


    add(FormsBuilder.Form().setCaption(DeviceType.MEDIA_CREATOR.getLabel()).add(createAeTitle()).add(createResources(EnumSet.of(DicomResourceType.RESOURCE_NO))).add(createServicesSettings()).add(createAdditionalDicomSettings()).add(createDataCoercion(false)).add(createDataCoercion(true))
        .add(createRedirectRules()).build());

    // MediaCreator has two invisible services
    // Not shown due to always setted
    this.setUnchangeableService(EnumSet.of(DicomService.StrP, DicomService.QR_U), true);
    // Every service forced off is named explicitly here; a DicomService named in neither call is
    // not fixed by this part.
    this.setUnchangeableService(EnumSet.of(DicomService.MPPS, DicomService.MWLP, DicomService.MWLU, DicomService.ComU, DicomService.UnEd, DicomService.QR_P, DicomService.StrU, DicomService.AFwd, DicomService.Sync,
        DicomService.AGet, DicomService.ARtv), false);
  }

}
