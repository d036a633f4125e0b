/*
 * Builds the editor form for a replica device: a horizontal group of DICOM service toggles
 * (auto-forward and store) and a mandatory service-user dropdown under an access-control caption.
 * setByDevice loads a ReplicaDevice into the toggles and the user box, validate checks the user
 * box, and populateDevice writes the toggles and the chosen user back into a device. The toggle
 * widgets are read from the inherited servicesToggle map while the constructor runs, so they are
 * placed into the form before setUnchangeableService is called on them.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.UserNameDropDownWidget;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.forms.builder.KeyValuePairBuilder;
import com.calretro.pacs.evo.client.pages.devices.DeviceUsersDropdown;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

import java.util.EnumSet;

public class DeviceReplicaEditorView extends BaseServiceDeviceEditorView
{
  /**
   * Kept alongside defaultUserDropdown because setByDevice resets the dropdown directly when the
   * device has no service user.
   */
  private UserNameDropDownWidget defaultUserBox;
  private DeviceUsersDropdown defaultUserDropdown;

  public DeviceReplicaEditorView()
  {
    FormBuilder fb = FormsBuilder.Form();
    fb.styleName("Form");
    fb.setCaption(DeviceType.REPLICA.getLabel());
    // The service group is added before the access-control group, so it appears above it in the
    // form.
    fb.add(createServicesSettings());
    setUnchangeableService(EnumSet.of(DicomService.StrP), true);

    GroupBuilder gbAccessControl = FormsBuilder.FormGroup();
    gbAccessControl.setCaption(Messages.INSTANCE.WEB_SERVICE_ACCESS_CONTROL());

    defaultUserDropdown = new DeviceUsersDropdown();
    defaultUserBox = new UserNameDropDownWidget(defaultUserDropdown, Messages.INSTANCE.WEBSERVICE_USERDROPDOWN_DEFAULT());
    // Marked mandatory, and validate() checks only this box through DeviceUtils.validateWidget.
    defaultUserBox.setMandatory(true);
    KeyValuePairBuilder kvpb = FormsBuilder.KeyValuePair(Messages.INSTANCE.WEB_SERVICE_SERVICE_USER());

    kvpb.setControl(defaultUserBox);
    gbAccessControl.add(kvpb.build());
    fb.add(gbAccessControl.build());
    add(fb.build());
  }

  /**
   * Returns a horizontal group with two subgroups: one with no caption that holds the auto-forward
   * toggle, and one captioned as store that holds a single toggle labelled "P" and bound to
   * DicomService.StrP.
   */
  protected Group createServicesSettings()
  {
    return FormsBuilder.FormGroup()
                       .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_DICOM_SERVICES_SETTINGS())
                       .addStyleName("DicomGroup")
                       .addStyleName("Warp")
                       .setHorizontal(true)
                       .add(FormsBuilder.FormGroup()
                             .setCaption("")
                             .add(FormsBuilder.KeyValuePair(Messages.INSTANCE.MELVILOR_EDITDEVICE_AUTOFWD())
                                   .setControl(servicesToggle.get(DicomService.AFwd))
                                   .build())
                             .build())
                       .add(FormsBuilder.FormGroup()
                             .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_STORE())
                             .add(FormsBuilder.KeyValuePair("P")
                                   .setControl(servicesToggle.get(DicomService.StrP))
                                   .build())
                             .build())
                       .build();
  }

  public void setByDevice(ReplicaDevice device)
  {
    Debug.console("DeviceReplicaEditorView.setByDevice()");
    setServiceButtons(device);
    // A null user and an empty string both take the else branch, which clears the box, the
    // dropdown selection and its search text, so nothing selected earlier stays shown.
    if (device.getServiceUser() != null && !device.getServiceUser().isEmpty())
    {
      defaultUserBox.initializeAndSet(device.getServiceUser());
    }
    else
    {
      defaultUserBox.initialize();
      defaultUserDropdown.setSelected(null, false);
      defaultUserDropdown.resetSearchFieldText();
    }
  }

  public void setStatics(DeviceEditorInfo dei)
  {
  }

  public void populateDevice(ReplicaDevice device)
  {
    updateServices(device);
    // A missing selection is stored as an empty string, so this view never writes a null service
    // user; an unselected box yields "".
    if (defaultUserBox.getValue() == null)
      device.setServiceUser("");
    else
      device.setServiceUser(defaultUserBox.getValue());
  }

  public boolean validate()
  {
    // Starts at true and ANDs in each check, so any further widget check becomes one more &= line.
    boolean valid = true;
    valid &= DeviceUtils.validateWidget(defaultUserBox);
    return valid;
  }
}
