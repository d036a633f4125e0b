package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.PropertiesWidget;
import com.calretro.pacs.evo.client.forms.UserNameDropDownWidget;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.forms.builder.KeyValuePairBuilder;
import com.calretro.pacs.evo.client.pages.devices.DeviceUsersDropdown;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProperties;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Editor for origin devices: a mandatory service user and a remote-to-local mount point mapping.
 */
public class DeviceOriginEditorView extends FlowPanel {

  private PropertiesWidget mountPointMapping;
  protected Label mountPointLabel;
  private UserNameDropDownWidget defaultUserBox;
  private DeviceUsersDropdown defaultUserDropdown;

  public DeviceOriginEditorView() {
    FormBuilder fb = FormsBuilder.Form();
    fb.styleName("Form");

    // Set the header for the form
    fb.setCaption(DeviceType.ORIGIN.getLabel());

    // Create new FormGroupWidget
    GroupBuilder gbAccessControl = FormsBuilder.FormGroup();
    // Create and add header for new content
    gbAccessControl.setCaption(Messages.INSTANCE.WEB_SERVICE_ACCESS_CONTROL());

    // Dropdown for user
    defaultUserDropdown = new DeviceUsersDropdown();
    // Key/Value
    defaultUserBox = new UserNameDropDownWidget(defaultUserDropdown, Messages.INSTANCE.WEBSERVICE_USERDROPDOWN_DEFAULT());
    defaultUserBox.setMandatory(true);
    KeyValuePairBuilder kvpb = FormsBuilder.KeyValuePair(Messages.INSTANCE.WEB_SERVICE_SERVICE_USER());
    kvpb.setControl(defaultUserBox);

    // Add Key/Value
    gbAccessControl.add(kvpb.build());
    // Add group to the form
    fb.add(gbAccessControl.build());


    // Create new FormGroupWidget
    GroupBuilder gbMountMapping = FormsBuilder.FormGroup();
    // Create and add header for new content
    gbMountMapping.setCaption(Messages.INSTANCE.ORIGIN_MOUNT_POINT_MAPPING_TITLE());
    mountPointMapping = new PropertiesWidget();
    KeyValuePairBuilder kvpbMountMapping = FormsBuilder.KeyValuePair(Messages.INSTANCE.ORIGIN_MOUNT_POINT_MAPPING_SETTING());
    kvpbMountMapping.setControl(mountPointMapping);
    gbMountMapping.add(kvpbMountMapping.build());
    fb.add(gbMountMapping.build());

    // Add FormWidget to this view
    this.add(fb.build());
  }

  /**
   * @param device
   */
  public void setByDevice(final OriginDevice device) {
    // set default data user
    if (device.getServiceUser() != null && !device.getServiceUser().isEmpty()) {
      defaultUserBox.initializeAndSet(device.getServiceUser());
    } else {
      defaultUserBox.initialize();
      defaultUserDropdown.setSelected(null, false);
      defaultUserDropdown.resetSearchFieldText();
    }

    Map<String, String> map = device.getMountMap();
    // create properties
    SettingProperties properties = new SettingProperties();
    properties.setKeyLabel(Messages.INSTANCE.ORIGIN_REMOTE_MOUNT_POINT_LABEL());
    properties.setValueLabel(Messages.INSTANCE.ORIGIN_LOCAL_MOUNT_POINT_LABEL());
    // Add all data if map is != null
    if (map != null) {
      for (Map.Entry<String, String> entry : map.entrySet()) {
        properties.add(entry.getKey(), entry.getValue());
      }
    }
    // The properties object is rebuilt on each call, so earlier table content is replaced, not
    // merged.
    this.mountPointMapping.setValue(properties);
  }

  public void setStatics(final DeviceEditorInfo dei) {
    // clear users
    defaultUserBox.clear();
  }

  /**
   * Writes the user box and mapping table back into the device.
   */
  public void populateDevice(final OriginDevice device) {
    // get properties
    SettingProperties properties = mountPointMapping.getValue();
    // set default data user
    if (defaultUserBox.getValue() == null) {
      device.setServiceUser("");
    } else {
      device.setServiceUser(defaultUserBox.getValue());
    }
    // Create map for populate
    Map<String, String> map = new LinkedHashMap<String, String>();
    // Populate all by adding to map
    for (SimpleEntry<String, String> se : properties.getList()) {
      map.put(se.getKey(), se.getValue());
    }
    // Add map to the device
    device.setMountMap(map);
  }

  /**
   * validates the editor, in particular the service user setting
   *
   * @return <code>true</code> if the editor is valid, and <code>false</code> otherwise.
   */
  public boolean validate() {
    boolean valid = true;
    // Check is widget is mandatory and set correctly
    valid &= DeviceUtils.validateWidget(defaultUserBox);
    return valid;
  }

}
