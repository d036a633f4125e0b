/*
 * Builds a form panel with a single captioned group containing one key/value table that maps
 * remote mount points to local ones, and copies an origin device's mount map into and out of that
 * table. setByDevice loads the device's map into the table widget, and populateDevice reads the
 * widget's current rows back into the device. The widget is created in the constructor, so both
 * methods depend on construction having finished. validate never rejects input.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.forms.PropertiesWidget;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.forms.builder.KeyValuePairBuilder;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProperties;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceOriginEditorView
      extends FlowPanel
{
   /**
    * Holds the mapping between setByDevice and populateDevice; the table is the only place edits
    * live until populateDevice copies them out.
    */
   private PropertiesWidget mountPointMapping;

   protected Label mountPointLabel;

   public DeviceOriginEditorView() {

      FormBuilder fb = FormsBuilder.Form();

      fb.styleName("Form");

      fb.setCaption(DeviceType.ORIGIN.getLabel());


      GroupBuilder gbMountMapping = FormsBuilder.FormGroup();

      gbMountMapping.setCaption(Messages.INSTANCE.ORIGIN_MOUNT_POINT_MAPPING_TITLE());

      mountPointMapping =  new PropertiesWidget();

      KeyValuePairBuilder kvpb = FormsBuilder.KeyValuePair(Messages.INSTANCE.ORIGIN_MOUNT_POINT_MAPPING_SETTING());

      kvpb.setControl(mountPointMapping);

      gbMountMapping.add(kvpb.build());

      fb.add(gbMountMapping.build());

      add(fb.build());
   }

   /**
    * Remote mount points become keys and local ones become values, matching the column labels set
    * here.
    */
   public void setByDevice(OriginDevice device) {
      Debug.console("DeviceMasterEditorView.setByDevice()");

      Map<String, String> map = device.getMountMap();
      SettingProperties properties = new SettingProperties();
      properties.setKeyLabel(Messages.INSTANCE.ORIGIN_REMOTE_MOUNT_POINT_LABEL());
      properties.setValueLabel(Messages.INSTANCE.ORIGIN_LOCAL_MOUNT_POINT_LABEL());
      // A null mount map gives an empty table that still shows both column labels.
      if (map!=null) {
         for (Map.Entry<String, String> entry : map.entrySet()) {
            properties.add(entry.getKey(), entry.getValue());
         }
      }
      mountPointMapping.setValue(properties);

   }

   public void setStatics(DeviceEditorInfo dei) {
      Debug.console("DeviceMasterEditorView.setStatics()");
   }

   /**
    * The rows go into a LinkedHashMap, so the device receives them in the order the widget lists
    * them. If a key appears twice, the later row wins: ("/a","/x") then ("/a","/y") gives
    * {"/a"="/y"}. The device's old map is replaced, not merged.
    */
   public void populateDevice(OriginDevice device) {
      SettingProperties properties = mountPointMapping.getValue();
      Map<String, String> map = new LinkedHashMap<>();
      for (SimpleEntry<String, String> se: properties.getList()) {
          map.put(se.getKey(), se.getValue());
      }
      device.setMountMap(map);
   }

   /**
    * Always true; the mount mapping is never checked.
    */
   public boolean validate() {
      return true;
   }
}
