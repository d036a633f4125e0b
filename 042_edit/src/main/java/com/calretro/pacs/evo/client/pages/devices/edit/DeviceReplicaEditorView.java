/*
 * Builds the replica-device editor, a form with one horizontal group of DICOM service toggles
 * (auto-forward and store "P"), and marks the store service as unchangeable. The toggles come from
 * the inherited servicesToggle map. setByDevice sets their states from a device through the base
 * class's setServiceButtons, and populateDevice writes them back through updateServices. validate
 * never rejects.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

import java.util.EnumSet;

public class DeviceReplicaEditorView
      extends BaseServiceDeviceEditorView
{

   public DeviceReplicaEditorView() {

      FormBuilder fb = FormsBuilder.Form();

      fb.styleName("Form");

      fb.setCaption(DeviceType.REPLICA.getLabel())
        .add(createServicesSettings());

      add(fb.build());

     // This runs after the form has been built and added, so the StrP toggle is already on the
     // panel when it is marked unchangeable.
     setUnchangeableService(EnumSet.of(DicomService.StrP), true);
   }

   /**
    * Reads AFwd and StrP toggles from servicesToggle while the constructor is still running, so
    * that map must already be filled by the time the base-class construction ends. The first inner
    * group has an empty caption, so the auto-forward toggle sits uncaptioned beside the captioned
    * store group.
    */
   protected Group createServicesSettings() {
      return FormsBuilder.FormGroup()
               .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_DICOM_SERVICES_SETTINGS())
               .addStyleName("DicomGroup")
               .addStyleName("Warp")
               .setHorizontal(true)
               .add(FormsBuilder.FormGroup()
                  .setCaption("")
                  .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_AUTOFWD())
                     .setControl(servicesToggle.get(DicomService.AFwd))
                     .build()
                  )
                  .build())
               .add(FormsBuilder.FormGroup()
                                .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_STORE())
                                    .add(FormsBuilder.KeyValuePair("P")
                                       .setControl(servicesToggle.get(DicomService.StrP))
                                       .build())
                                .build())
               .build();
   }

   /**
    * Only the service toggle states are taken from the device.
    */
   public void setByDevice(ReplicaDevice device) {
      Debug.console("DeviceReplicaEditorView.setByDevice()");
      setServiceButtons(device);
   }

   public void setStatics(DeviceEditorInfo dei) {
      Debug.console("DeviceReplicaEditorView.setStatics()");
   }

   /**
    * Copies only the toggle states back into the device; no other fields are written.
    */
   public void populateDevice(ReplicaDevice device) {
      updateServices(device);
   }

   /**
    * Always true; no toggle combination is rejected.
    */
   public boolean validate() {
      return true;
   }
}
