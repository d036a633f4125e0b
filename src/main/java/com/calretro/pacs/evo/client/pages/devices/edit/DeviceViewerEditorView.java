/*
 * Shows a single mandatory workstation-ID text field for a viewer device, inside a form captioned
 * with the viewer device-type label. setByDevice copies the device's station ID into the field,
 * validate checks the field through DeviceUtils, and populateDevice writes the field's text back
 * into the device.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ViewerDevice;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.FlowPanel;

public class DeviceViewerEditorView extends FlowPanel
{
  /**
   * The only input of this view; it is created once in the constructor and reused for every load
   * and save.
   */
  private final TextWidget stationId;

  public DeviceViewerEditorView()
  {
    stationId = new TextWidget();
    stationId.setFieldName(Messages.INSTANCE.MELVILOR_EDITDEVICE_WORKSTATION_ID());
    // Marked mandatory, and validate() checks this widget alone.
    stationId.setMandatory(true);

    add(FormsBuilder.Form()
                    .setCaption(DeviceType.VIEWER.getLabel())
                    .add(FormsBuilder.FormGroup()
                                     .setCaption(Messages.INSTANCE.MELVILOR_EDITDEVICE_VIEWER_SETTINGS())
                                     .setHorizontal(true)
                                     .add(FormsBuilder.LabeledControl(Messages.INSTANCE.MELVILOR_EDITDEVICE_WORKSTATION_ID())
                                                      .setControl(stationId)
                                     .build())
                                     .build())
                    .build());
  }

  public void setByDevice(ViewerDevice device)
  {
    stationId.setValue(device.getStationId());
  }

  public void populateDevice(ViewerDevice device)
  {
    // Copies the current text without any check; validation is the separate validate() call.
    device.setStationId(stationId.getValue());
  }

  public boolean validate()
  {
    return DeviceUtils.validateWidget(stationId);
  }
}
