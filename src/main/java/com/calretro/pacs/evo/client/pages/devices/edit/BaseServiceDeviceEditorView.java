/*
 * Base panel holding one checkbox toggle per DicomService. Subclasses lock some services to a
 * fixed state, setServiceButtons copies a device's services into the toggles that are still
 * enabled, and updateServices rebuilds the device's service set from every toggle that is down.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.modules.gwt.descriptors.devices.BaseServiceDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.EnumMap;
import java.util.EnumSet;

public class BaseServiceDeviceEditorView extends FlowPanel {

    /**
     * The constructor fills an entry for every DicomService, so a lookup by service always finds a
     * toggle.
     */
    protected EnumMap<DicomService, ImageButtonToggle> servicesToggle = new EnumMap<DicomService, ImageButtonToggle>(DicomService.class);

    public BaseServiceDeviceEditorView() {
        for (DicomService ds : DicomService.values()) {
            servicesToggle.put(ds, Builder.ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "").build());
        }
    }

    /**
     * A locked toggle is given a fixed state and disabled. setServiceButtons then leaves it alone,
     * but updateServices still reads it, so a service locked on is always written to the device
     * and one locked off never is.
     */
    protected void setUnchangeableService(EnumSet<DicomService> services, boolean set) {
        for (DicomService service : services) {
            servicesToggle.get(service).setDown(set);
            servicesToggle.get(service).setEnabled(false);
        }
    }

    protected void setServiceButtons(BaseServiceDevice device) {
        for (DicomService ds : DicomService.values()) {
            ImageButtonToggle button = servicesToggle.get(ds);
            // Disabled toggles are skipped so that a device's stored services cannot change a
            // locked state.
            if (button != null && button.isEnabled()) {
                button.setDown(device.getServices().contains(ds));
            }
        }
    }

    protected void updateServices(BaseServiceDevice device) {

        // The set is cleared first, so the device ends up with exactly the services whose toggles
        // are down; nothing from the earlier set is kept.
        device.getServices().clear();

        for (DicomService ds : DicomService.values()) {
            ImageButtonToggle button = servicesToggle.get(ds);
            if (button != null && button.isDown()) {
                device.getServices().add(ds);
            }
        }
    }
}
